/*
 * Stores strings as UTF-8 files in an ACache folder under the app cache directory, one file per
 * key. get hands out one shared instance per directory path, and put and getAsString lock on that
 * instance, so reads and writes through it never overlap. Failures are printed and swallowed: put
 * gives no sign that it failed, and getAsString returns null.
 */
package com.welritra.redwine.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存: 每个key对应缓存目录ACache下的一个文件
 */
public class ACache {
    private static final String DIR_NAME = "ACache";
    /**
     * Keyed by absolute directory path and guarded by synchronizing on the map itself.
     */
    private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), DIR_NAME);
        synchronized (sInstances) {
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private File newFile(String key) {
        // The file name is the decimal hashCode of the key; for example, "cart" maps to a file
        // named 3046176.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * 保存字符串
     */
    public synchronized void put(String key, String value) {
        if (!cacheDir.exists()) {
            // The folder is created on demand at the first put.
            cacheDir.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file, so put replaces any earlier value for the key.
            out = new FileOutputStream(newFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取字符串, 不存在时返回null
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Bytes are copied in 1024-byte chunks until read returns -1, then decoded all at
            // once. This keeps multi-byte UTF-8 characters intact when they are split across
            // chunks.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
