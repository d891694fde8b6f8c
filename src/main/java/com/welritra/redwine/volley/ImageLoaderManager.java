package com.welritra.redwine.volley;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.redwine.R;

/**
 * Display options for Universal Image Loader, one set per kind of picture. Each shows its
 * placeholder while loading, for an empty uri and on failure.
 */
public class ImageLoaderManager {

    private static ImageLoaderManager sInstance;

    private final DisplayImageOptions mNormalOptions;

    private final DisplayImageOptions mHeadOptions;

    private final DisplayImageOptions mLagerOptions;

    private final DisplayImageOptions mGoodsOptions;

    private final DisplayImageOptions mGridOptions;

    private ImageLoaderManager() {
        mNormalOptions = buildOptions(R.drawable.default_icon_160159);
        mHeadOptions = buildOptions(R.drawable.default_icon_head);
        mLagerOptions = buildOptions(R.drawable.default_icon_640325);
        mGoodsOptions = buildOptions(R.drawable.default_icon_640325);
        mGridOptions = buildOptions(R.drawable.default_icon_gridview_item);
    }

    public static synchronized ImageLoaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoaderManager();
        }
        return sInstance;
    }

    private static DisplayImageOptions buildOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** Ordinary pictures (list items, goods thumbnails). */
    public DisplayImageOptions getNormalOptions() {
        return mNormalOptions;
    }

    /** User head pictures. */
    public DisplayImageOptions getHeadOptions() {
        return mHeadOptions;
    }

    /** Large banner pictures. */
    public DisplayImageOptions getLagerOptions() {
        return mLagerOptions;
    }

    /** Goods pictures of the home gallery. */
    public DisplayImageOptions getGoods() {
        return mGoodsOptions;
    }

    /** Grid item pictures. */
    public DisplayImageOptions getGridOptions() {
        return mGridOptions;
    }
}
