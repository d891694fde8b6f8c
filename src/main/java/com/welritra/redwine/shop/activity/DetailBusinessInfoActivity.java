/*
 * Shows a shop's page with two tabs, all goods and an introduction, swiped in a ViewPager under a
 * SimpleViewPagerIndicator. onCreate reads the shop id and name from the intent. initViews then
 * finds the views, initDatas builds both fragments with the same id argument plus the pager
 * adapter, and initEvents links scrolling to the indicator. This order matters because the later
 * two use mIndicator and mViewPager, which the first sets. Tab taps and page scrolls keep
 * indicator and pager in step from both sides.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.widget.PagerIndicatorTabOnClick;
import com.welritra.redwine.widget.SimpleViewPagerIndicator;

/**
 * 商铺信息
 */
public class DetailBusinessInfoActivity extends BaseFragmentActivity implements View.OnClickListener,
        PagerIndicatorTabOnClick {

    public static final String TAG = "DetailBusinessInfoActivity";
    private String bussinessName; // 商铺名称

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_business_info_layout);
        // The id is read with the extra key as spelled here, 0 when missing, and passed straight
        // to initDatas rather than kept in a field.
        int businessId = getIntent().getIntExtra("bussinessId", 0);
        bussinessName = getIntent().getStringExtra("bussinessName");
        initViews();
        initDatas(businessId);
        initEvents();
    }

    private void initEvents() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passing position and offset lets the indicator follow the finger during a swipe,
                // not only when the page changes.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initDatas(int businessId) {
        mIndicator.setTitles(mTitles);
        // One Bundle is shared by both fragments, so both receive the same bussinessId.
        Bundle bundle = new Bundle();
        bundle.putInt("bussinessId", businessId);
        BusinessAllGoodsFragment allGoodsFragment = new BusinessAllGoodsFragment();
        allGoodsFragment.setArguments(bundle);
        mFragments[0] = allGoodsFragment;
        BusinessIntroFragment businessInfoFragment = new BusinessIntroFragment();
        businessInfoFragment.setArguments(bundle);
        mFragments[1] = businessInfoFragment;

        // getItem hands back the fragments built above instead of creating new ones.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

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

    /**
     * These initializers run at construction, before onCreate; mFragments is sized from mTitles,
     * so two titles give two fragment slots, and getCount reports the same length.
     */
    private String[] mTitles = new String[] { "全部商品", "简介" };
    private Fragment[] mFragments = new Fragment[mTitles.length];
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private void initViews() {
        ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        TextView right_View = (TextView) this.findViewById(R.id.right_btn);
        right_View.setVisibility(View.GONE);
        TextView title_View = (TextView) this.findViewById(R.id.title_text);
        title_View.setText(bussinessName + "的店铺");
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mIndicator.setOnPagerIndicatorTabOnClick(this);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

    }

    @Override
    public void OnTabOnClick(int index) {
        // A tab tap selects the matching page; the scroll listener then moves the indicator.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
        }
    }
}
