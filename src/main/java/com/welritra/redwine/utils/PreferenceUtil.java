/*
 * Reads and writes strings and booleans in the private preferences file redwine_preference. Each
 * getInstance call wraps that file in a new object, so instances share data only through the file.
 */
package com.welritra.redwine.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class PreferenceUtil {
    private static final String NAME = "redwine_preference";
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        // Uses the application context, so the wrapper does not keep a passed activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
