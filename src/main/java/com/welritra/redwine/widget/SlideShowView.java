/*
 * A banner carousel: setData turns each BannerData into a full-size ImageView page and a matching
 * dot, the pager adapter serves those prebuilt views, and a page-change listener moves the dot
 * highlight. Auto-advance is one Runnable on a Handler that reschedules itself every five seconds;
 * it runs only while the view is attached and holds at least two pages, and each start first
 * removes any pending copy so at most one is queued. A tap on a page opens the detail screen for
 * that banner's goods.
 */
package com.welritra.redwine.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.utils.PreferenceUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义轮播控件: 每条BannerData一页图片, 底部小圆点, 每5秒自动切换; 点击进入对应商品详情
 */
public class SlideShowView extends FrameLayout {

    /**
     * Delay between automatic page changes, in milliseconds.
     */
    private static final int INTERVAL = 5000;

    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private List<BannerData> bannerList = new ArrayList<BannerData>();
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<View> dots = new ArrayList<View>();
    private SlideAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Tracks window attachment so setData never starts the timer on a detached view.
     */
    private boolean attached = false;

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                // Wraps from the last page to the first: with 3 pages, item 2 becomes (2 + 1) % 3
                // = 0. Once the page count drops below two the task stops rescheduling itself.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        adapter = new SlideAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * 填充数据; 可多次调用, 每次按当前列表重建所有页面 (空列表时不显示也不滚动)
     */
    public void setData(List<BannerData> data) {
        // Stops the timer before the lists are rebuilt so no queued step runs against a half-built
        // page list.
        stopPlay();
        // Takes a copy, so later changes to the caller's list do not reach the pages.
        bannerList = new ArrayList<BannerData>();
        if (data != null) {
            bannerList.addAll(data);
        }
        imageViews.clear();
        dots.clear();
        dotLayout.removeAllViews();
        // When the load_image preference is true, pages keep only the local placeholder and no
        // network load is started.
        boolean noImage = PreferenceUtil.getInstance(context).getBoolean("load_image", false);
        for (int i = 0; i < bannerList.size(); i++) {
            final BannerData banner = bannerList.get(i);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.default_icon_640325);
            if (!noImage) {
                VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/" + banner.getUrl(),
                        imageView, ImageLoaderManager.getInstance().getLagerOptions());
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGoods(banner);
                }
            });
            imageViews.add(imageView);

            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.DipToPixels(context, 6),
                    Utils.DipToPixels(context, 6));
            params.setMargins(Utils.DipToPixels(context, 2), 0, Utils.DipToPixels(context, 2), 0);
            dot.setLayoutParams(params);
            dotLayout.addView(dot);
            dots.add(dot);
        }
        adapter.notifyDataSetChanged();
        // Returns to the first page without animation; selectDot is also called directly because
        // the pager fires no page-selected event when it is already on page 0.
        viewPager.setCurrentItem(0, false);
        selectDot(0);
        startPlay();
    }

    /**
     * 进入轮播图对应的商品详情 (与其它轮播图一致: 只带商品名和商品id)
     */
    private void openGoods(BannerData banner) {
        Intent intent = new Intent(context, DetailActivity.class);
        // Only the goods name and id are filled in; the detail screen receives this object under
        // the data extra.
        GoodData data = new GoodData();
        data.setGoodsName(banner.getGoodsName());
        data.setId(banner.getGoodsId());
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundResource(i == position ? R.drawable.banner_point_selected
                    : R.drawable.banner_point_unselected);
        }
    }

    private void startPlay() {
        handler.removeCallbacks(scrollTask);
        // Clearing first keeps a second call from queuing a second task, which would page twice as
        // fast.
        if (attached && imageViews.size() > 1) {
            handler.postDelayed(scrollTask, INTERVAL);
        }
    }

    private void stopPlay() {
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag and the queued task here stops the handler from paging a view that is
        // no longer in a window.
        attached = false;
        stopPlay();
        super.onDetachedFromWindow();
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt views from setData, so each is added to the container when
            // shown and removed in destroyItem, as a view can have only one parent.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop every current page and instantiate again
         * from the new list; otherwise the pager would keep showing the old ImageViews.
         */
        @Override
        public int getItemPosition(Object object) {
            // setData 重建了全部页面
            return POSITION_NONE;
        }
    }
}
