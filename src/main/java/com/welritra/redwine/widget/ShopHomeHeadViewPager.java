/*
 * Shows a banner strip of images in a MyHeadViewPager, with a row of dots marking the current
 * page, and moves to the next page every five seconds. Loading builds one ImageView and one dot
 * per BannerData, starts the image downloads and restarts the timer. The timer runs ScrollTask on
 * a background thread, which only computes the next index into the shared currentItem and posts a
 * message; the handler then moves the pager on the thread that created this view. The page-change
 * listener writes currentItem back and moves the dot highlight, and attaching to or detaching from
 * the window starts or stops the timer.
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

public class ShopHomeHeadViewPager extends LinearLayout {

    private String Tag = "HomeHeadViewPager";
    private List<BannerData> newFocusImages;
    private MyHeadViewPager viewPager;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<View> dots = new ArrayList<View>();
    private LinearLayout dot_Layout;
    private MyAdapter adapter;
    private Context context;
    private ScheduledExecutorService scheduledExecutorService;
    private int currentItem = 0;
    private String[] url;

    /**
     * Passes the listener to the pager, so taps arrive with the current page index. Needs the
     * two-argument constructor, which creates viewPager.
     */
    public void setListener(
            MyHeadViewPager.OnSingleTouchListener onSingleTouchListener) {
        viewPager.setOnSingleTouchListener(onSingleTouchListener);
    }

    public ShopHomeHeadViewPager(Context context) {
        super(context);
    }

    public ShopHomeHeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.shop_home_banner_head_layout, this, true);
        viewPager = (MyHeadViewPager) findViewById(R.id.vp);
        dot_Layout = (LinearLayout) findViewById(R.id.dot_layout);
        // Until Loading runs, the pager shows one placeholder image with one selected dot. These
        // dots are 10 dp, twice the size Loading uses.
        for (int i = 0; i < 1; i++) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.default_icon_640325);
            imageViews.add(imageView);
            // 每个小点点
            View view1 = new View(context);
            if (i == 0)
                view1.setBackgroundResource(R.drawable.banner_point_selected);
            else
                view1.setBackgroundResource(R.drawable.banner_point_unselected);
            LinearLayout.LayoutParams params_dot = new LinearLayout.LayoutParams(
                    Utils.DipToPixels(context, 10), Utils.DipToPixels(
                    context, 10));
            params_dot.setMargins(Utils.DipToPixels(context, 2), 0, Utils.DipToPixels(context, 2), 0);// 4个参数按顺序分别是左上右下
            view1.setLayoutParams(params_dot);
            dot_Layout.addView(view1);
            dots.add(view1);
        }
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Created on the thread that constructs this view and bound to its Looper, so messages sent
     * from the timer thread are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                while (i < url.length - 1) {
                    ImageLoader.getInstance().displayImage(
                            url[i],
                            imageViews.get(i));
                    i++;
                }
                adapter.notifyDataSetChanged();
            }
            // Message 1 applies the index ScrollTask chose; the page listener then updates the
            // dots.
            if (msg.what == 1) {
                viewPager.setCurrentItem(currentItem);
            }
        }
    };

    /**
     * 填充数据
     *
     * @param focusImageList
     */
    public void Loading(List<BannerData> focusImageList) {
        newFocusImages = focusImageList;
        LogUtils.d("-------------banner刷新------------");
        // An empty list leaves the current pages, dots and timer untouched.
        if (newFocusImages.size() > 0) {
            // Pages and dots are rebuilt from scratch, so their indexes in both lists always
            // follow the banner order.
            imageViews.clear();
            dots.clear();
            dot_Layout.removeAllViews();
            for (int i = 0; i < newFocusImages.size(); i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(p);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // When the load_image preference is true, no download starts and the page stays
                // blank. A failed display call is only printed, which also leaves that page blank.
                if (!PreferenceUtil.getInstance(context).getBoolean("load_image", false)) {
                    try {
                        // Each banner url is appended to a fixed server base path.
                        VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/" + newFocusImages.get(i).getUrl(), imageView, ImageLoaderManager.getInstance().getLagerOptions());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                imageViews.add(imageView);
                // 每个小点点
                View view = new View(context);
                if (i == 0)
                    view.setBackgroundResource(R.drawable.banner_point_selected);
                else
                    view.setBackgroundResource(R.drawable.banner_point_unselected);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Utils.DipToPixels(context, 5), Utils.DipToPixels(
                        context, 5));
                params.setMargins(Utils.DipToPixels(context, 2), 0, Utils.DipToPixels(context, 2), 0);// 4个参数按顺序分别是左上右下
                view.setLayoutParams(params);
                dot_Layout.addView(view);
                dots.add(view);
            }
            adapter.notifyDataSetChanged();
            // Goes back to the first page and restarts the timer, which shuts down any earlier
            // schedule.
            viewPager.setCurrentItem(0);
            Start();
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Gives the pager the prebuilt ImageView for this index instead of creating a new one.
            ImageView imageView = imageViews.get(position);
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page. This is
            // needed because Loading replaces the ImageView objects.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Index of the dot that is currently highlighted.
         */
        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            // Guards against a shorter dot list. For example, after 4 banners are replaced by 2,
            // old index 3 no longer exists and is skipped.
            if (oldPosition < dots.size())
                dots.get(oldPosition).setBackgroundResource(
                        R.drawable.banner_point_unselected);
            dots.get(position).setBackgroundResource(
                    R.drawable.banner_point_selected);
            oldPosition = position;
        }
    }

    int i = 0;

    /**
     * 自动切换页面任务
     */
    private class ScrollTask implements Runnable {
        public void run() {
            // Runs on the executor thread, so it only updates currentItem and posts to the
            // handler; it never touches views.
            synchronized (viewPager) {
                // Wraps around: with 3 images, 2 → 0. With zero images this tick is skipped.
                int size = imageViews.size();
                if (size > 0) {
                    currentItem = (currentItem + 1) % size;
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }


    /**
     * 开始自动滚动
     */
    public void Start() {
        // 停掉上一次的定时任务，避免重复滚动
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        // The first advance comes 5 s after starting, then one every 5 s.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
                TimeUnit.SECONDS);
    }

    /**
     * 中止自动滚动
     */
    protected void Stop() {
        // shutdown stops future ticks, but a message already posted still moves the page once. The
        // executor must be non-null, which onDetachedFromWindow checks.
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when banners have been loaded, so the placeholder never scrolls.
        if (newFocusImages != null && newFocusImages.size() > 0) {
            Start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scheduledExecutorService != null) {
            Stop();
        }
        super.onDetachedFromWindow();
    }

}
