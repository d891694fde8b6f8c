/*
 * Keeps the running Application in a static field and sets up Universal Image Loader once in
 * onCreate, so it is ready before any screen calls ImageLoader.getInstance().
 */
package com.welritra.redwine;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口, 保存全局实例并初始化图片加载
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;

    public static MyApplication getApplication() {
        // Returns null until onCreate has run.
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        initImageLoader();
    }

    /**
     * 初始化Universal Image Loader, 有页面直接调用ImageLoader.getInstance()
     */
    private void initImageLoader() {
        // Memory and disk caching become the default for every display call that passes no options
        // of its own.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
