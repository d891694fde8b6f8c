package com.welritra.redwine.volley;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * A multipart/form-data body with its own boundary, written by {@link MultipartRequest}.
 */
public class MultipartEntity {

    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String mBoundary;

    public MultipartEntity() {
        StringBuilder boundary = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 30; i++) {
            boundary.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
        }
        mBoundary = boundary.toString();
    }

    /** The Content-Type of the body, naming its boundary. */
    public ContentType getContentType() {
        return new ContentType("multipart/form-data; boundary=" + mBoundary);
    }

    /** Writes the body; with no parts added it is just the closing delimiter. */
    public void writeTo(OutputStream out) throws IOException {
        out.write(("--" + mBoundary + "--\r\n").getBytes("US-ASCII"));
        out.flush();
    }

    /** The value of a Content-Type header. */
    public static class ContentType {

        private final String mValue;

        ContentType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
