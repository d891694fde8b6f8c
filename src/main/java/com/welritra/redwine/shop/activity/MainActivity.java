/*
 * Home screen of the shop. It shows a banner pager filled from the server, four bottom buttons
 * that open other screens, and a role button whose label and destination depend on the logged-in
 * user's tour user type. initview wires the views, sets up the role button from usertype and
 * starts the first banner request with task(0). Pulling the scroll view down calls task(2). Both
 * requests refill the shared data list, which onSingleTouch later reads by pager index to open a
 * goods detail. onResume schedules a delayed update check on updateHandler and onPause removes it,
 * so the check runs only if the screen stays in front for five seconds.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.control.BusinessFragmentManager;
import com.welritra.redwine.base.fragment.control.ShopfragmentManager;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.BannerResult;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.HomeHeadViewPager;
import com.welritra.redwine.widget.MyHeadViewPager;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 主页面
 * 
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, MyHeadViewPager.OnSingleTouchListener {

	/**
	 * Returned by getMyTag and passed as the queue tag with every banner request this activity
	 * sends.
	 */
	public static final String TAG = "com.aiyg.travel.shop.main";

	/** 头部viewpager */
	private HomeHeadViewPager HomeHeadViewPager;
	/** 底部按钮 */
	private ImageButton home1_button, home2_button, home3_button, home4_button;
	/** 上部的滚动layout */
	private PullToRefreshScrollView scrollView;

	/** 数据 */
	private ArrayList<BannerData> data = new ArrayList<BannerData>();
	/** 友盟更新延时检查 */
	private final Handler updateHandler = new Handler();
	/** 领队按钮 */
	private TextView btn_lead;
	// 用户身份
	private int usertype;

	@Override
	public String getMyTag() {
		return TAG;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.travel_main_layout);

		// The shop fragment manager singleton is given this activity before any view is built or
		// any request is sent.
		ShopfragmentManager.getInstance().setFragmentActivity(this);
		initview();
	}

	/**
	 * 初始化界面
	 */
	private void initview() {

		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pull-down is enabled, so the empty onPullUpToRefresh below is not reached by a
		// gesture.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		btn_lead = (TextView) findViewById(R.id.btn_lead);
		btn_lead.setOnClickListener(this);

		HomeHeadViewPager = (HomeHeadViewPager) findViewById(R.id.head_viewpager);
		HomeHeadViewPager.setListener(this);

		home1_button = (ImageButton) findViewById(R.id.home1_button);
		home1_button.setOnClickListener(this);

		home2_button = (ImageButton) findViewById(R.id.home2_button);
		home2_button.setOnClickListener(this);

		home3_button = (ImageButton) findViewById(R.id.home3_button);
		home3_button.setOnClickListener(this);

		home4_button = (ImageButton) findViewById(R.id.home4_button);
		home4_button.setOnClickListener(this);

		// 刷新
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-down reloads the banners with state 2. The spinner is stopped in
						// onSuccess or onError, whichever reply arrives.
						task(2);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		// 用户身份：2 领队，3 领队经理，4 导游，5 导游经理，6 商家，7 司机；1 时不显示带队按钮
		usertype = Utils.getUser().getTourUserType();
		// Type 1 hides the button. Any other value shows it, and a value outside 2 to 7 shows it
		// with whatever text the layout already gives it.
		if (usertype != 1) {
			btn_lead.setVisibility(View.VISIBLE);
			if (usertype == 2) {
				btn_lead.setText("我是领队");
			} else if (usertype == 3) {
				btn_lead.setText("我是领队经理");
			} else if (usertype == 4) {
				btn_lead.setText("我是导游");
			} else if (usertype == 5) {
				btn_lead.setText("我是导游经理");
			} else if (usertype == 6) {
				btn_lead.setText("我是商家");
			} else if (usertype == 7) {
				btn_lead.setText("我是司机");
			}
		} else {
			btn_lead.setVisibility(View.GONE);
		}
		// First banner load. States 0 and 2 replace data on a successful result.
		task(0);
	}

	@Override
	public void onSingleTouch(int currentItem) {
		// currentItem is used directly as an index into data, which holds the banners in the order
		// last passed to HomeHeadViewPager.Loading. A tap does nothing while data is empty. The
		// detail screen gets a GoodData carrying only the banner's goods name and goods id, under
		// the extra key "data". From the next line on, the local data shadows the field.
		if (data != null && data.size() > 0) {
			Intent intent = new Intent(this, DetailActivity.class);
			BannerData bannerData = data.get(currentItem);
			GoodData data = new GoodData();
			data.setGoodsName(bannerData.getGoodsName());
			data.setId(bannerData.getGoodsId());
			intent.putExtra("data", data);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// 友盟更新，进入页面五秒后检查一次
		updateHandler.postDelayed(new Runnable() {
			public void run() {
				// 友盟更新
				UmengUpdateAgent.update(MainActivity.this);
			}
		}, 5000);
		super.onResume();
	}

	@Override
	protected void onPause() {
		updateHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 带队按钮
		case R.id.btn_lead:
			// usertype is read once in initview. Types 2 to 5 share one destination. Type 6 also
			// sets the entry flag on the business fragment manager before starting its screen, and
			// type 7 opens the driver screen. Type 1 cannot click here because the button is gone,
			// and any other value does nothing.
			if (usertype == 2 || usertype == 3 || usertype == 4 || usertype == 5) {
				// 进入领队，经理，导游 跳转
				Intent intent_lead = new Intent(this,
						com.welritra.redwine.juyouren.MainActivity.class);
				startActivity(intent_lead);
			} else if (usertype == 6) {
				// 进入商家
				BusinessFragmentManager.getInstance().setIsentryBuess(true);
				Intent intent = new Intent(this,
						com.welritra.redwine.business.MainActivity.class);
				startActivity(intent);

			} else if (usertype == 7) {
				// 进入司机
				Intent intent = new Intent(this,
						com.welritra.redwine.driver.MainActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.home1_button: {
			// This button only shows a notice and opens no screen.
			ToastUtil.showToast(this, "还没有开放哦");
		}
			break;
		case R.id.home2_button:
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			break;
		case R.id.home3_button: {
			Intent myself_intent = new Intent(this, MyActivity.class);
			startActivity(myself_intent);
		}
			break;
		case R.id.home4_button:
			Intent specialintent = new Intent(this, SpecialFeedActivity.class);
			startActivity(specialintent);
			break;
		}
	}

	/**
	 * 调轮播图数据
	 * 
	 * @param state
	 *            0是第一次调，2是刷新调
	 */
	private void task(final int state) {

		// The state flag is not sent to the server; it only matters in the callbacks, where it
		// decides which replies replace data.
		GsonRequest<BannerResult> gsonRequest = new GsonRequest<BannerResult>(
				"http://203.0.113.10:8080/shop/mobile/banner.htm", BannerResult.class,
				new Listener<BannerResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						if (state == 0) {

						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(BannerResult response,
							boolean iscache) {
						// The spinner is stopped on every reply, before the code is checked, so a
						// reply with a failing code also ends a pull-down.
						scrollView.onRefreshComplete();
						if (response.getCode() == 0) {
							// 加载成功
							if (state == 0 || state == 2) {
								data.clear();
								data.addAll(response.getData());
								HomeHeadViewPager.Loading(data);
							}
						} else {
							// 加载失败
							ToastUtil.showToast(MainActivity.this,
									response.getMsg());
							// With a non-zero code, only a cached first-load reply still fills the
							// pager. A refresh that gets a bad code keeps the banners already
							// shown.
							if (state == 0 && iscache) {
								data.clear();
								data.addAll(response.getData());
								HomeHeadViewPager.Loading(data);
							}
						}

					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// An error ends the refresh and shows a message, but leaves data and the
						// pager as they were.
						scrollView.onRefreshComplete();
						ToastUtil.showToast(MainActivity.this,
								VolleyErrorHelper.getMessage(error,
										MainActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				});
		// 强制刷新
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {

			// With no fragments on the back stack, the back key goes to the inherited doubleClick
			// handler. Otherwise the default key handling runs.
			return doubleClick.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
