/*
 * Holds app-wide location, city and two flags in static fields that any code can read or set.
 * restData refills them from SystemPreferences and keeps the current value for any key that was
 * never saved.
 */
package com.welritra.redwine.utils;

import android.text.TextUtils;

/**
 * 全局状态: 用户位置, 城市, 加盟提示锁, 是否已同意购买条款
 */
public class MSystem {
    /** 用户纬度 */
    public static double USERLAT;
    /** 用户经度 */
    public static double USERLON;
    /** 定位城市 */
    public static String CITY;
    /** 加盟提示锁 */
    public static boolean LOCK;
    /** 已同意购买条款 */
    public static boolean ARGEE;

    /**
     * 从SystemPreferences恢复保存的值, 没有保存的保持当前值
     */
    public static void restData() {
        SystemPreferences preferences = SystemPreferences.getinstance();
        USERLAT = preferences.getDouble("userlat", USERLAT);
        USERLON = preferences.getDouble("userlon", USERLON);
        String city = preferences.getString("city");
        // getString returns "" for a missing key, so this emptiness check is what keeps the
        // existing CITY.
        if (!TextUtils.isEmpty(city)) {
            CITY = city;
        }
        LOCK = preferences.getBoolean("lock", LOCK);
        ARGEE = preferences.getBoolean("argee", ARGEE);
    }
}
