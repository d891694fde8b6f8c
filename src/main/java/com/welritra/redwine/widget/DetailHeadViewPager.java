/*
 * Shows a banner carousel: a pager of image views with a row of dot indicators, filled from
 * BannerData by Loading and advanced by a scheduled timer. Until Loading receives a non-empty
 * list, one placeholder image and one dot are shown. Loading rebuilds the pages and the dots
 * together, so the i-th dot marks the i-th page, and then restarts the timer. The timer thread
 * only computes the next index in currentItem and posts message 1; the handler moves the pager on
 * the thread that built the view. The page listener then moves the selected dot and writes the
 * real position back into currentItem.
 */
package com.welritra.redwine.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.utils.LogUtils;
import com.welritra.redwine.utils.PreferenceUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DetailHeadViewPager extends FrameLayout {
    private String Tag = "HomeHeadViewPager";
    /**
     * Pager taken from the inflated layout. ScrollTask also uses it as the lock while updating
     * currentItem.
     */
    private MyHeadViewPager viewPager;
    /**
     * Page views in display order. The adapter reads this list directly, so every change is
     * followed by notifyDataSetChanged, as Loading does.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Dot views, kept index-aligned with imageViews.
     */
    private List<View> dots = new ArrayList<View>();
    private List<BannerData> newFocusImages;
    private LinearLayout dot_Layout;
    private MyAdapter adapter;
    private Context context;
    /**
     * Index of the page to show next. The page listener writes it on selection and ScrollTask
     * writes it on each tick.
     */
    private int currentItem = 0;
    /**
     * Null until Start first runs, then replaced on each Start.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private String[] url;

    int i = 0;
    /**
     * Message 1 shows currentItem. The handler is bound to the thread that constructs the view, so
     * the pager is touched there and never on the timer thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                while (i < url.length - 1) {
                    ImageLoader.getInstance().displayImage(url[i], imageViews.get(i));
                    i++;
                }
                adapter.notifyDataSetChanged();
            }
            if (msg.what == 1) {
                viewPager.setCurrentItem(currentItem);
            }
        }
    };

    public DetailHeadViewPager(Context context) {
        super(context);
    }

    public DetailHeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflation and pager setup are skipped in the layout editor, which leaves viewPager,
        // dot_Layout and adapter null there.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.detail_banner_head_layout, this, true);
            viewPager = (MyHeadViewPager) findViewById(R.id.vp);
            dot_Layout = (LinearLayout) findViewById(R.id.dot_layout);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            viewPager.setLayoutParams(params);
            // Runs once, creating a single placeholder page and its selected dot, 10dp square with
            // 2dp side margins.
            for (int i = 0; i < 1; i++) {
                ImageView imageView = new ImageView(this.context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(R.drawable.default_icon_640325);
                imageViews.add(imageView);

                View view = new View(context);
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.banner_point_selected);
                } else {
                    view.setBackgroundResource(R.drawable.banner_point_unselected);
                }
                LinearLayout.LayoutParams params_dot = new LinearLayout.LayoutParams(Utils.DipToPixels(context, 10),
                        Utils.DipToPixels(context, 10));
                params_dot.setMargins(Utils.DipToPixels(context, 2), 0, Utils.DipToPixels(context, 2), 0);
                view.setLayoutParams(params_dot);
                dot_Layout.addView(view);
                dots.add(view);
            }
            // The adapter is attached once here. Loading later reuses it and only refreshes the
            // data behind it.
            adapter = new MyAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
        }
    }

    public void setListener(MyHeadViewPager.OnSingleTouchListener listener) {
        viewPager.setOnSingleTouchListener(listener);
    }

    /**
     * Replaces all pages with one per banner. An empty list leaves the current pages and the timer
     * as they were, and a null list throws at size().
     */
    public void Loading(List<BannerData> FocusImageList) {
        this.newFocusImages = FocusImageList;
        LogUtils.d("-------------banner刷新------------");
        if (newFocusImages.size() > 0) {

            // All three are cleared together so that pages and dots stay index-aligned.
            imageViews.clear();
            dots.clear();
            dot_Layout.removeAllViews();

            for (int i = 0; i < newFocusImages.size(); i++) {
                ImageView imageView = new ImageView(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(p);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // When the load_image preference is true, the download is skipped and the page is
                // left without an image.
                if (!PreferenceUtil.getInstance(context).getBoolean("load_image", false)) {
                    // Each banner's relative URL is appended to a fixed server base before
                    // loading.
                    VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/" + newFocusImages.get(i).getUrl(), imageView, ImageLoaderManager.getInstance().getLagerOptions());
                }
                imageViews.add(imageView);

                View view = new View(context);
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.banner_point_selected);
                } else {
                    view.setBackgroundResource(R.drawable.banner_point_unselected);
                }
                // Loaded dots are 5dp, half the size of the placeholder dot.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.DipToPixels(context, 5), Utils.DipToPixels(context, 5));
                params.setMargins(Utils.DipToPixels(context, 2), 0, Utils.DipToPixels(context, 2), 0);
                view.setLayoutParams(params);
                dot_Layout.addView(view);
                dots.add(view);
            }

            // Must come after both lists are rebuilt, because the adapter reads imageViews for
            // both the page count and the pages themselves.
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
            // Each call creates a new executor. Start() shuts down the earlier one first.
            Start();
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns the view itself as the page key, which isViewFromObject then matches by
            // identity.
            ImageView imageView = imageViews.get(position);
            ((ViewPager) container).addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {

            // Reporting every page as gone makes the pager re-create all pages after
            // notifyDataSetChanged, and this is what lets Loading swap in a whole new list.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {

            // No state is saved, so the pager keeps no page data across a state restore.
            return null;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Index of the dot currently shown as selected, starting at the first.
         */
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            currentItem = index;
            // Guards against a stale index after Loading shrinks the dot list. For example, an old
            // position of 4 with 3 new dots is skipped.
            if (oldPosition < dots.size()) {
                dots.get(oldPosition).setBackgroundResource(R.drawable.banner_point_unselected);
            }
            dots.get(index).setBackgroundResource(R.drawable.banner_point_selected);
            oldPosition = index;
        }
    }

    public void Start() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 1 second, then one every 7 seconds. Shutting down an executor
        // cancels its periodic task, so only the newest timer keeps ticking.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
                1, 7, TimeUnit.SECONDS);
    }

    protected void Stop() {
        // Cancels the periodic scroll. A later Start builds a fresh executor.
        scheduledExecutorService.shutdown();
    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // Advances with wrap-around: for example, 3 pages at index 2 gives (2 + 1) % 3 =
                // 0. The visible change is left to the handler.
                currentItem = (currentItem + 1) % imageViews.size();
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer on re-attach only if banners have been loaded, so the placeholder
        // never auto-scrolls.
        if (newFocusImages != null && newFocusImages.size() > 0) {
            Start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the timer thread from running while the view is off screen.
        if (scheduledExecutorService != null) {
            Stop();
        }
        super.onDetachedFromWindow();
    }

}
