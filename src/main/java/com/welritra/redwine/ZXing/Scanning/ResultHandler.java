/*
 * Wraps a ZXing ParsedResult and exposes its type and its display text.
 */
package com.welritra.redwine.ZXing.Scanning;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public class ResultHandler {

    private ParsedResult result;
    public ResultHandler(ParsedResult result) {
        this.result = result;
    }

    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        // Drops every \r, so a result of "a\r\nb" displays as "a\nb".
        contents = contents.replace("\r", "");
        return contents;
    }

    public final ParsedResultType getType() {
        return result.getType();
    }


}
