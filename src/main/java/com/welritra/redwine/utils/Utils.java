/*
 * Small stateless helpers: reading the logged-in user from the cached "myself.json" value,
 * converting dp to pixels, distance between coordinates and its display text, millisecond time
 * formatting, and joining request parameters for logs.
 */
package com.welritra.redwine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritra.redwine.MyApplication;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.dao.UserResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 工具方法
 */
public class Utils {
    /** 地球半径(米) */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 当前登录用户, 未登录时返回null
     */
    public static UserData getUser() {
        // Empty, missing or unparsable JSON, or a parsed result of null, all give null.
        String json = ACache.get(MyApplication.getApplication()).getAsString("myself.json");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            UserResult result = new Gson().fromJson(json, UserResult.class);
            return result == null ? null : result.getData();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * dp转像素
     */
    public static int DipToPixels(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 pixels rather than 4.
        return (int) (dip * density + 0.5f);
    }

    /**
     * 两点间距离(米)
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Uses the haversine formula with EARTH_RADIUS in metres: two points one degree of
        // latitude apart on the same meridian give about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * 距离文字: 不到1公里显示米, 否则显示公里
     */
    public static String getFriendlyLength(int length) {
        if (length < 1000) {
            return length + "m";
        }
        // For example, 999 gives "999m" and 1530 gives "1.5km"; Locale.US keeps the decimal
        // separator a dot.
        return String.format(Locale.US, "%.1fkm", length / 1000.0);
    }

    /**
     * 毫秒转日期时间 yyyy-MM-dd HH:mm
     */
    public static String LongToData(long time) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe, and
        // the time is shown in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 毫秒转日期 yyyy-MM-dd
     */
    public static String LongToDataDD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 请求参数转为文字, 用于日志
     */
    public static String SystemOutPrintl(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries appear in the map's iteration order as key=value pairs joined by "&" with no
            // URL encoding, and an empty map gives "".
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return builder.toString();
    }
}
