/*
 * Opens the phone dialer with the number filled in; with ACTION_DIAL the user places the call,
 * rather than the app calling directly.
 */
package com.welritra.redwine.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话
 */
public class PhoneUtil {

    /**
     * 打开拨号界面
     */
    public static void makeCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }
}
