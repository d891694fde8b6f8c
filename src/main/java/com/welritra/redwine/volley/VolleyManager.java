package com.welritra.redwine.volley;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritra.redwine.MyApplication;

import java.io.File;

import bririvel.BasicNetwork;
import bririvel.ExecutorDelivery;
import bririvel.Request;
import bririvel.RequestQueue;
import bririvel.cache.DiskCache;

/**
 * The app's single request queue, plus image display through Universal Image Loader.
 */
public class VolleyManager {

    /** Number of worker threads of the request queue. */
    private static final int THREAD_POOL_SIZE = 4;

    private static VolleyManager sInstance;

    private final RequestQueue mRequestQueue;

    private VolleyManager(Context context) {
        DiskCache cache = new DiskCache(new File(context.getCacheDir(), "bririvel"));
        mRequestQueue = new RequestQueue(cache, new BasicNetwork(), new ExecutorDelivery(),
                THREAD_POOL_SIZE);
    }

    public static synchronized VolleyManager getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyManager(MyApplication.getApplication());
        }
        return sInstance;
    }

    /** Tags the request so it can be canceled by that tag, and queues it. */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }

    /** Cancels the pending requests with this tag; a null tag cancels nothing. */
    public void cancelPendingRequests(Object tag) {
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /** Loads the image at uri into imageView; UIL must have been initialised by the application. */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
