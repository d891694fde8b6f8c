/*
 * Shows one goods item, chosen by the int extra "id", as a header banner, price block, store
 * details and a three-tab pager of picture, parameter and comment fragments. onCreate binds views,
 * builds the pager and then starts a detail request. A success response goes through updateView,
 * which fills the views and fragments by goods type. updateView also stores the item's coordinates
 * in lon and lat, which the address row's click handler reads. The init order matters because
 * initDatas needs mIndicator from initViews, and the request in initEvents uses the id that
 * initDatas reads.
 */
package com.welritra.redwine.shop.activity.my;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.amap.RouteActivity;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.GoodDetailData;
import com.welritra.redwine.dao.GoodDetailResult;
import com.welritra.redwine.shop.activity.DetailCommentFragment;
import com.welritra.redwine.shop.activity.DetailParamsFragment;
import com.welritra.redwine.shop.activity.DetailPicFragment;
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.DetailHeadViewPager;
import com.welritra.redwine.widget.PagerIndicatorTabOnClick;
import com.welritra.redwine.widget.SimpleViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * Acts as the click listener for its own buttons and as the tab-click callback for the indicator,
 * so one instance routes every user action.
 */
public class MyGoodsDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		PagerIndicatorTabOnClick {
	public static final String TAG = "DetailActivity";

	private ImageButton share_Button;
	private TextView title_View;
	private ImageButton favourite_Button;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * mFragments is sized from this array and the adapter's count comes from it, so title index i
	 * must match the fragment stored at mFragments[i].
	 */
	private String[] mTitles = new String[] { "图文详情", "商品参数", "产品评论" };
	private Fragment[] mFragments = new Fragment[mTitles.length];

	private SimpleViewPagerIndicator mIndicator;

	/**
	 * Stays 0 until initDatas reads the "id" extra, which also falls back to 0 when the extra is
	 * missing.
	 */
	private int id = 0;

	private TextView tv_addres, tv_tel, tv_distance, tv_linetwo, tv_lineone;

	private LinearLayout layout_tel, layout_add;

	private TextView title_textview, now_price, old_price, btn_businessinfo;

	/* 头部banner */
	private DetailHeadViewPager headViewPager;

	private DetailPicFragment picFragment;
	private DetailParamsFragment paramsFragment;
	DetailCommentFragment commentFragment;
	private RelativeLayout loading_layout;
	/**
	 * task_favourite's success handler records the new favourite state on this instance.
	 */
	private GoodDetailData data = new GoodDetailData();

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before initDatas, which calls mIndicator.setTitles.
		setContentView(R.layout.my_goods_detail);
		initViews();
		initDatas();
		initEvents();
	}

	private ImageButton back_Button;

	private void initViews() {
		back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		share_Button = (ImageButton) findViewById(R.id.share_button);
		favourite_Button = (ImageButton) findViewById(R.id.favourite_button);
		tv_addres = (TextView) findViewById(R.id.tv_addres);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_linetwo = (TextView) findViewById(R.id.tv_linetwo);
		tv_lineone = (TextView) findViewById(R.id.tv_lineone);
		layout_tel = (LinearLayout) findViewById(R.id.layout_tel);
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		layout_add.setOnClickListener(this);
		share_Button.setOnClickListener(this);
		favourite_Button.setOnClickListener(this);
		title_View = (TextView) findViewById(R.id.title_text);
		title_View.setText("商品详情");
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

		mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		mIndicator.setOnPagerIndicatorTabOnClick(this);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		// With three pages, a limit of 2 keeps every page's fragment attached whichever tab is
		// shown.
		mViewPager.setOffscreenPageLimit(2);

		tv_distance = (TextView) findViewById(R.id.tv_distance);
		headViewPager = (DetailHeadViewPager) findViewById(R.id.head_viewpager);
		title_textview = (TextView) findViewById(R.id.title_textview);
		now_price = (TextView) findViewById(R.id.now_price);
		old_price = (TextView) findViewById(R.id.old_price);
		// setFlags replaces the whole flag set, so anti-aliasing is added back next to the
		// strike-through.
		old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		btn_businessinfo = (TextView) findViewById(R.id.btn_businessinfo);
		btn_businessinfo.setOnClickListener(this);

	}

	private void initDatas() {
		// Read before task(id) runs in initEvents, so the request carries this value.
		id = getIntent().getIntExtra("id", 0);
		mIndicator.setTitles(mTitles);

		picFragment = new DetailPicFragment();
		mFragments[0] = picFragment;
		paramsFragment = new DetailParamsFragment();
		mFragments[1] = paramsFragment;
		commentFragment = new DetailCommentFragment();
		mFragments[2] = commentFragment;

		// getItem hands out the instances built above instead of creating new ones, so later calls
		// on picFragment, paramsFragment and commentFragment reach the pages in the pager.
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

	private void initEvents() {
		// The request starts before the page listener is attached; its response arrives
		// asynchronously through the listener callbacks in task.
		task(id);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Passes the page index plus the fractional drag, so a swipe halfway from tab 0 to
				// tab 1 calls scroll(0, 0.5f) and the indicator tracks the finger.
				mIndicator.scroll(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public void OnTabOnClick(int position) {
		// Tab 2 holds the comment fragment, whose onResume is called directly before the pager
		// switches to it.
		if (position == 2) {
			commentFragment.onResume();
		}
		mViewPager.setCurrentItem(position);
		
	}

	/**
	 * Both stay 0.0 until an ORDINARY response sets them in updateView.
	 */
	private double lon = 0.0;
	private double lat = 0.0;

	@Override
	public void onClick(View view) {
		// Runs for every click before the switch, whichever view was pressed.
		click_return();
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.layout_add:
			// Sends the coordinates stored by updateView as the double extras "lon" and "lat".
			Intent intent = new Intent(this, RouteActivity.class);
			intent.putExtra("lon", lon);
			intent.putExtra("lat", lat);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	/**
	 * The goods type string picks the layout. ORDINARY shows the old price, store address, phone
	 * and distance. FUTURES hides those and lists unit price, quantity and total. REBATE shows
	 * only the current price. Any other type changes none of these views but still gets the
	 * banner, parameters and favourite icon. getGoodsType is called with equals, so it must not be
	 * null.
	 */
	private void updateView(GoodDetailData data) {
		title_textview.setText(data.getGoods().getGoodsName());
		if (data.getGoods().getGoodsType().equals("ORDINARY")) {

			title_View.setText(data.getGoods().getGoodsName());

			old_price.setText("￥" + data.getGoods().getPrePrice().getValue()
					+ "");
			old_price.setVisibility(View.VISIBLE);
			tv_linetwo.setVisibility(View.VISIBLE);
			tv_lineone.setVisibility(View.VISIBLE);
			layout_tel.setVisibility(View.VISIBLE);
			layout_add.setVisibility(View.VISIBLE);

			tv_addres.setText("商家地址:" + data.getGoods().getShopAddress());

			tv_tel.setText("商家电话:" + data.getGoods().getUserName());

			lon = data.getGoods().getLongitude();
			lat = data.getGoods().getLatitude();
			// The user's position comes first, latitude before longitude, then the goods' own lat
			// and lon. intValue truncates, so 1234.9 becomes 1234 before formatting.
			Double distance = Utils.getDistance(MSystem.USERLAT,
					MSystem.USERLON, lat, lon);
			tv_distance.setText(Utils.getFriendlyLength(distance.intValue()));
			now_price.setText("现价：￥" + data.getGoods().getPrice().getValue() + "");

		} else if (data.getGoods().getGoodsType().equals("FUTURES")) {

			title_View.setText(data.getGoods().getGoodsName());

			old_price.setVisibility(View.GONE);
			tv_linetwo.setVisibility(View.GONE);
			tv_lineone.setVisibility(View.GONE);
			layout_tel.setVisibility(View.GONE);
			layout_add.setVisibility(View.GONE);

			{
				// Opening the screen with a "twolevel_data" extra adds a trailing transfer-price
				// label to the futures price text.
				if (getIntent().hasExtra("twolevel_data")) {
					now_price.setText("单价:￥"
							+ data.getGoods().getPrice().getValue() + "\n数量:"
							+ data.getGoods().getQuantity() + "\n总价：￥"
							+ data.getGoods().getInvestment_amount()
							+ "\n转让价格:￥");
				} else {
					now_price.setText("单价:￥"
							+ data.getGoods().getPrice().getValue() + "\n数量:"
							+ data.getGoods().getQuantity() + "\n总价：￥"
							+ data.getGoods().getInvestment_amount());
				}

			}

		} else if (data.getGoods().getGoodsType().equals("REBATE")) {
			title_View.setText(data.getGoods().getGoodsName());

			now_price.setText("现价："+"￥"+ data.getGoods().getPrice().getValue() + "");
			old_price.setVisibility(View.GONE);
			tv_linetwo.setVisibility(View.GONE);
			tv_lineone.setVisibility(View.GONE);

			layout_tel.setVisibility(View.GONE);
			layout_add.setVisibility(View.GONE);

		}
		// For every type other than ORDINARY, the address row shows the recipient address instead
		// of the store address.
		if (!data.getGoods().getGoodsType().equals("ORDINARY")) {
			tv_addres.setText(data.getGoods().getRecAddress());
		}
		// Each picture URL becomes a BannerData with an empty remark, in list order. An empty
		// picture list gives an empty banner list.
		ArrayList<String> pics = data.getGoods().getGoodsPicArray();
		ArrayList<BannerData> banners = new ArrayList<BannerData>();
		for (int i = 0; i < pics.size(); i++) {
			BannerData bannerData = new BannerData();
			bannerData.setUrl(pics.get(i));
			bannerData.setRemark("");
			banners.add(bannerData);
		}
		headViewPager.Loading(banners);
		// The extended parameter text is used for FUTURES goods, and also for any type when the
		// screen was opened with "twolevel_data".
		if (data.getGoods().getGoodsType().equals("FUTURES")||getIntent().hasExtra("twolevel_data")) {

			// Each rate is appended as returned with a "%" after it. The term goes through
			// Utils.LongToData before display.
			String goodsinfo="\t预期收益:"+data.getGoods().getExpect()+"%"+"\t\t\t"+
					"固定收益:"+data.getGoods().getFixed()+"%"+"\n\t"+
					"转让手续费:"+data.getGoods().getCounterfee()+"%"+"\t\t\t"+
					"赎回费率:"+data.getGoods().getRedeemcost()+"%"+"\n\t"+
					"数量:"+data.getGoods().getQuantity()+"\n\t"+
					"到期时间:"+Utils.LongToData(data.getGoods().getTerm());
					paramsFragment.setText(goodsinfo+"\n"+data.getGoods().getGoodsParams());
					paramsFragment.setTextSize(20);
		}	else {
			paramsFragment.setText(data.getGoods().getGoodsParams() + "");
		}

		// 收藏
		if (data.isFavourite()) {
			favourite_Button.setBackgroundResource(R.drawable.btn_favourite_pressed);
		} else {
			favourite_Button.setBackgroundResource(R.drawable.btn_favourite_normal);
		}
		// The picture and comment fragments receive the full data object last, after the
		// activity's own views are filled.
		picFragment.updata(data);
		commentFragment.setData(data);
	}

	/**
	 * Sends the goods id and the current user's id as string parameters and shows the loading
	 * overlay while the request is in flight.
	 */
	private void task(int id) {
		HashMap<String, String> params = new HashMap<String, String>();
		// String concatenation turns the int into text, so 42 is sent as "42".
		params.put("goodsId", id + "");
		params.put("userId", Utils.getUser().getId() + "");
		Log.d("GsonRequest", "===数据参数：===" + Utils.SystemOutPrintl(params));
		GsonRequest<GoodDetailResult> gsonRequest = new GsonRequest<GoodDetailResult>(
				"http://203.0.113.10:8080/app/mobile/goodsDetail.htm?", GoodDetailResult.class,
				new Listener<GoodDetailResult>() {

					@Override
					public void onNetworking(boolean fromCache) {
						loading_layout.setVisibility(View.VISIBLE);
						super.onNetworking(fromCache);
					}

					@Override
					public void onSuccess(GoodDetailResult response,
							boolean fromCache) {
						loading_layout.setVisibility(View.GONE);
						// A code of 0 marks success. Any other code leaves the views unchanged and
						// shows the server's msg.
						if (response.getCode() == 0) {
							updateView(response.getData());
						} else {
							ToastUtil.showToast(MyGoodsDetailActivity.this,
									response.getMsg());
						}

					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean fromCache) {
						// The overlay is hidden on error as well as on success, so a failed load
						// does not leave it covering the screen.
						loading_layout.setVisibility(View.GONE);
						ToastUtil.showToast(MyGoodsDetailActivity.this,
								VolleyErrorHelper.getMessage(error,
										MyGoodsDetailActivity.this));
						super.onError(error, fromCache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		gsonRequest.setForceUpdate(true);
		// The request is queued under TAG, the same tag the favourite requests use.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * isfavourite picks the favourite or unfavourite endpoint and the dialog text. It is final
	 * because the anonymous listener reads it.
	 */
	private void task_favourite(int goodsId, final boolean isfavourite) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goodsId", goodsId + "");
		params.put("userId", Utils.getUser().getId() + "");
		String url = "";
		if (isfavourite) {
			// 收藏
			url = "http://203.0.113.10:8080/app/mobile/favourite.htm";
		} else {
			// 取消收藏
			url = "http://203.0.113.10:8080/app/mobile/unfavourite.htm";
		}
		GsonRequest<GoodDetailResult> gsonRequest = new GsonRequest<GoodDetailResult>(
				url, GoodDetailResult.class,
				new Listener<GoodDetailResult>() {

					@Override
					public void onNetworking(boolean fromCache) {
						if (isfavourite) {
							ShowLoadDialog("正在收藏，请稍后...");
						} else {
							ShowLoadDialog("正在取消收藏，请稍后...");
						}
						super.onNetworking(fromCache);
					}

					@Override
					public void onSuccess(GoodDetailResult response,
							boolean fromCache) {
						DismissLoadDialog();
						// Only code 0 changes the button icon and the stored favourite flag. Any
						// other code shows one failure toast for both favouriting and
						// unfavouriting.
						if (response.getCode() == 0) {
							if (isfavourite) {
								ToastUtil.showToast(MyGoodsDetailActivity.this,
										"收藏成功");
								favourite_Button
										.setBackgroundResource(R.drawable.btn_favourite_pressed);
								data.setFavourite(true);
							} else {
								ToastUtil.showToast(MyGoodsDetailActivity.this,
										"取消收藏成功");
								favourite_Button
										.setBackgroundResource(R.drawable.btn_favourite_normal);
								data.setFavourite(false);
							}
						} else {
							ToastUtil
									.showToast(MyGoodsDetailActivity.this, "收藏失败");
						}

					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean fromCache) {
						// Each end state dismisses the dialog shown in onNetworking: success,
						// error and cancel.
						DismissLoadDialog();
						ToastUtil.showToast(MyGoodsDetailActivity.this,
								VolleyErrorHelper.getMessage(error,
										MyGoodsDetailActivity.this));
						super.onError(error, fromCache);
					}

					@Override
					public void onCancel() {
						DismissLoadDialog();
						super.onCancel();
					}
				}, params);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is passed back to this screen's caller and the
		// screen closes. A cancelled child leaves the screen open.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
