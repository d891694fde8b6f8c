/*
 * Hosts the two shipping forms for one order in a swipeable pager, with local delivery first and
 * courier second, under a tab indicator. onCreate reads the OrderData extra "data" and then calls
 * initViews, initDatas and initEvents in that order, because the later two use the views that
 * initViews finds. initDatas builds both fragments with the order id and sets this activity as
 * their finish listener. When either form reports success, onFinish returns SENDSUCCESSED to the
 * caller and closes.
 */
package com.welritra.redwine.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.widget.PagerIndicatorTabOnClick;
import com.welritra.redwine.widget.SimpleViewPagerIndicator;

/**
 * 订单的配送
 */
public class SendOrderActivity extends BaseFragmentActivity implements View.OnClickListener, PagerIndicatorTabOnClick, OnFinishListener {
    public static final String TAG = "SendOrderActivity";
    @Override
    public String getMyTag() {
        return TAG;
    }

    public static final int SENDGOODSREQUEST = 10;
    /**
     * Result code set when a shipment is submitted successfully from either tab.
     */
    public static final int SENDSUCCESSED = 11;

    /**
     * Its length fixes both the tab count and the fragment array size: two.
     */
    private String[] mTitles = new String[]
            {"本地配送", "物流配送"};
    private Fragment[] mFragments = new Fragment[mTitles.length];

    private FragmentPagerAdapter mAdapter;
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;

    private OrderData data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_send_layout);
        // Must be present: initDatas calls data.getId() to pass the id to both forms.
        data = (OrderData)getIntent().getSerializableExtra("data");

        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The indicator follows the fractional scroll; halfway between the tabs it
                // receives position 0 and offset 0.5.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initDatas() {
        mIndicator.setTitles(mTitles);

        // One Bundle is shared as the arguments of both fragments; each reads only "id".
        Bundle bundle = new Bundle();
        bundle.putInt("id",data.getId());

        SendLocationFragment SendLocationFragment = new SendLocationFragment();
        SendLocationFragment.setArguments(bundle);
        SendLocationFragment.setOnFinishListener(this);
        mFragments[0] = SendLocationFragment;

        SendExpressageFragment SendExpressageFragment = new SendExpressageFragment();
        SendExpressageFragment.setArguments(bundle);
        SendExpressageFragment.setOnFinishListener(this);
        mFragments[1] = SendExpressageFragment;

        // Returns the prebuilt instances by position, 0 for local and 1 for courier, instead of
        // creating new ones.
        mAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

        };

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }

    private void initViews() {
        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        TextView save_TextView = (TextView) findViewById(R.id.right_btn);
        save_TextView.setVisibility(View.GONE);
        TextView title_textview = (TextView) findViewById(R.id.title_text);
        title_textview.setText("发货");

        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mIndicator.setOnPagerIndicatorTabOnClick(this);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
    }

    // 顶部pagerIndicator的点击事件
    @Override
    public void OnTabOnClick(int index) {
        // A tab index maps directly onto the page index.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    //fragment回调方法finish
    @Override
    public void onFinish(String flag, Bundle data) {
        // The flag and bundle are ignored, so both forms produce the same result.
        setResult(SENDSUCCESSED);
        finish();
    }
}
