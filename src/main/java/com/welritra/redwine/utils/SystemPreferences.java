/*
 * Wraps the private preferences file redwine_system, opened through the application object,
 * storing strings, booleans and doubles. Doubles are saved as their String.valueOf text and parsed
 * back in getDouble. Each getinstance call creates a new wrapper over the same file, and every
 * save commits at once.
 */
package com.welritra.redwine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritra.redwine.MyApplication;

/**
 * 系统设置: 用户类型, 定位, 加盟锁, 条款同意
 */
public class SystemPreferences {
    private static final String NAME = "redwine_system";
    private final SharedPreferences preferences;

    private SystemPreferences() {
        preferences = MyApplication.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SystemPreferences getinstance() {
        return new SystemPreferences();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void save(String key, double value) {
        // The double is stored as text, so 31.2304 becomes "31.2304"; getDouble reads it back as a
        // number, while getString would return the text.
        preferences.edit().putString(key, String.valueOf(value)).commit();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 没有保存时返回""
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public double getDouble(String key, double defValue) {
        String value = preferences.getString(key, null);
        // A missing or unparsable value gives defValue.
        if (value == null) {
            return defValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
