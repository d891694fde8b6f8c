/*
 * Shows one product's detail page and starts the actions a shopper can take from it. onCreate runs
 * initViews, initDatas and initEvents in that order. Views and the transfer record from the intent
 * are read first, then the intent's goods fill the header and the three tabbed fragments, then the
 * pager is wired to its indicator. initDatas asks the server for full detail. The reply goes to
 * updateView, which lays the screen out by goods type and replaces the shared data field that the
 * favourite, cart, map, business-info and buy handlers read. Buying takes one of three routes: a
 * transfer order, a direct futures order, or the confirmation screen.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.amap.RouteActivity;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.BOTOrderDataResult;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.CartJson;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDetailData;
import com.welritra.redwine.dao.GoodDetailResult;
import com.welritra.redwine.dao.MyLatLon;
import com.welritra.redwine.dao.OrderDataResult;
import com.welritra.redwine.dao.ShopBean;
import com.welritra.redwine.dao.ShopBeanList;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.utils.CartUtils;
import com.welritra.redwine.utils.LogUtils;
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.utils.ShareUtils;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.DetailHeadViewPager;
import com.welritra.redwine.widget.PagerIndicatorTabOnClick;
import com.welritra.redwine.widget.SimpleViewPagerIndicator;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * Also acts as the click listener for every button it wires, and as the tab-click callback for the
 * pager indicator.
 */
public class DetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, PagerIndicatorTabOnClick {

	public static final String TAG = "DetailActivity";
	private DetailHeadViewPager headViewPager;
	private LinearLayout layout_tel, layout_add;

	private SimpleViewPagerIndicator mIndicator;
	private TextView tv_tel, tv_addres, tv_linetwo, tv_lineone;
	/**
	 * The fragment array below is sized from this array, and the adapter reports its length as the
	 * page count, so these three entries must stay in step with the three fragments created in
	 * initDatas.
	 */
	private String[] mTitles = new String[] { "图文详情", "产品参数", "产品评论" };
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private Fragment[] mFragments = new Fragment[mTitles.length];
	private DetailPicFragment picFragment;
	private DetailParamsFragment paramsFragment;
	private DetailCommentFragment commentFragment;
	private TextView btn_businessinfo, tv_distance;
	private TextView title_textview, now_price, old_price;
	private Button buy_button, gouwuche_button;
	private RelativeLayout loading_layout;
	private ImageButton share_Button, favourite_Button;
	/**
	 * Starts empty and holds only the goods passed in the intent until the detail reply arrives
	 * and replaces it; click handlers always read whichever object is current.
	 */
	private GoodDetailData data = new GoodDetailData();
	private TextView title_View;
	private GoodData goodData;

	@Override
	public String getMyTag() {
		return TAG;
	}

	/**
	 * The three init calls depend on their order: initDatas reads views and the details field that
	 * initViews sets up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goods_detail_layout);

		initViews();

		initDatas();

		initEvents();

	}

	private void initViews() {
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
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
		// This extra marks a transfer listing; details set here is read later by initDatas,
		// updateView and creat, and its presence switches each of them to the transfer layout.
		if (getIntent().hasExtra("twolevel_data")) {
			details = (SubOrderDetails) getIntent().getSerializableExtra(
					"twolevel_data");
			title_View.setText(details.getGoodsName());
		}
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		mIndicator.setOnPagerIndicatorTabOnClick(this);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		// With three pages, a limit of 2 keeps every fragment alive while any page is shown, so
		// updateView can push data into all three at any time.
		mViewPager.setOffscreenPageLimit(2);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		headViewPager = (DetailHeadViewPager) findViewById(R.id.head_viewpager);
		// Starts at zero, so the display width is always read here.
		int screenWidth = 0;
		if (screenWidth == 0) {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			getWindowManager().getDefaultDisplay().getHeight();
		}

		// The header height is the width scaled by a fixed factor; for a 1080-pixel-wide screen
		// that is (int) (1080 * 0.667640) = 721 pixels.
		ViewGroup.LayoutParams params = headViewPager.getLayoutParams();
		params.height = (int) (screenWidth * 0.667640);
		params.width = screenWidth;
		headViewPager.setLayoutParams(params);
		title_textview = (TextView) findViewById(R.id.title_textview);
		now_price = (TextView) findViewById(R.id.now_price);
		old_price = (TextView) findViewById(R.id.old_price);
		old_price.setVisibility(View.GONE);
		// setFlags replaces the paint's flags outright, so anti-aliasing must be listed again next
		// to the strike-through.
		old_price.getPaint().setFlags(
				Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

		buy_button = (Button) findViewById(R.id.buy_button);
		gouwuche_button = (Button) findViewById(R.id.gouwuche_button);

		btn_businessinfo = (TextView) findViewById(R.id.btn_businessinfo);
		btn_businessinfo.setOnClickListener(this);
		buy_button.setOnClickListener(this);
		gouwuche_button.setOnClickListener(this);
		// For three booking category labels the buy button reads as a reservation; updateView
		// applies the same rule later using the goods' first category name.
		if (getIntent().hasExtra("name")) {
			String name = getIntent().getStringExtra("name");
			if (name.equals("订房") || name.equals("订车") || name.equals("订导游")) {
				buy_button.setText("立即预约");
			}
		}
	}

	/**
	 * Expects either a twolevel_data extra or a data extra carrying GoodData; the non-transfer
	 * branches read goodData directly.
	 */
	private void initDatas() {

		// Wrapping the intent's goods lets favourite and buy clicks find a goods id before the
		// server reply arrives.
		if (getIntent().hasExtra("data")) {
			goodData = (GoodData) getIntent().getSerializableExtra("data");
			data.setGoods(goodData);
			title_View.setText(data.getGoods().getGoodsName());

		}

		mIndicator.setTitles(mTitles);

		picFragment = new DetailPicFragment();
		mFragments[0] = picFragment;
		paramsFragment = new DetailParamsFragment();
		mFragments[1] = paramsFragment;
		commentFragment = new DetailCommentFragment();
		mFragments[2] = commentFragment;
		// getItem returns the prebuilt fragments rather than creating new ones, so the
		// picFragment, paramsFragment and commentFragment fields refer to the very pages shown.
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

		// Buying and business info need the customer record from the detail reply, so both stay
		// disabled until updateView enables them.
		buy_button.setEnabled(false);
		btn_businessinfo.setEnabled(false);

		// A transfer listing shows its transfer price and hides the original-price strike line and
		// the phone and address rows.
		if (getIntent().hasExtra("twolevel_data")) {
			if (!TextUtils.isEmpty(details.getGoodsName())) {
				title_textview.setText(details.getGoodsName());
			}
			if (details.transferPrice != null) {
				now_price.setText("转让价格：￥" + details.transferPrice);
			}
			old_price.setText(" ");
			old_price.setVisibility(View.GONE);
			tv_linetwo.setVisibility(View.GONE);
			tv_lineone.setVisibility(View.GONE);
			layout_tel.setVisibility(View.GONE);
			layout_add.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(goodData.getGoodsName())) {
				title_textview.setText(goodData.getGoodsName());
			}

		}

		// A transfer record carries one picture, while normal goods carry a list; either way each
		// URL becomes a BannerData with an empty remark.
		ArrayList<String> bannerList = new ArrayList<String>();
		if (getIntent().hasExtra("twolevel_data")) {
			bannerList.add(details.getGoodsPics());
		} else {
			bannerList = goodData.getGoodsPicArray();
		}

		ArrayList<BannerData> list = new ArrayList<BannerData>();
		for (int i = 0; i < bannerList.size(); i++) {
			BannerData data = new BannerData();
			data.setUrl(bannerList.get(i));
			data.setRemark("");
			list.add(data);
		}
		headViewPager.Loading(list);

		// The transfer path enables buying at once and hides the spinner; the id extra must be a
		// numeric string or parseInt throws.
		if (getIntent().hasExtra("twolevel_data")) {
			buy_button.setEnabled(true);
			loading_layout.setVisibility(View.GONE);
			int id = Integer.parseInt(getIntent().getStringExtra("id"));
			task(id);
		} else {
			task(goodData.getId());
		}

	}

	/**
	 * Only scrolling is handled: the position and fraction are forwarded so the indicator tracks
	 * the swipe as it happens.
	 */
	private void initEvents() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mIndicator.scroll(position, positionOffset);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Index 2 is the comment tab; its onResume is called directly so it refreshes before the pager
	 * switches to it.
	 */
	@Override
	public void OnTabOnClick(int param) {
		if (param == 2) {
			commentFragment.onResume();
		}
		mViewPager.setCurrentItem(param);
	}

	@Override
	public void onClick(View v) {
		click_return();
		Intent intent;
		switch (v.getId()) {
		case R.id.left_btn: {

			finish();
			break;
		}
		// Guests are sent to login and this screen closes. Otherwise the request sends the
		// opposite of the current favourite flag, so each click toggles it.
		case R.id.favourite_button: {
			UserData user = Utils.getUser();
			if (user == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				if (data.getGoods() != null) {
					task_favourite(data.getGoods().getId(), !data.isFavourite());
				}
			}
			break;
		}
		// Sets four share platforms and empty share content before the share panel opens.
		case R.id.share_button: {
			ShareUtils.getInstance(this)
					.getmController()
					.getConfig()
					.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
							SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
			ShareUtils.getInstance(this).setShareContent("");
			ShareUtils.getInstance(this).getmController()
					.openShare(this, false);
			break;
		}
		// lat and lon are set only by updateView for ORDINARY goods; before that, or for other
		// types, the route screen receives 0 and 0.
		case R.id.layout_add: {
			intent = new Intent(this, RouteActivity.class);
			MyLatLon point = new MyLatLon();
			point.setLon(lon);
			point.setLat(lat);
			Log.e("Amap", "ddd详情：" + lat + "=1111=" + lon);
			Bundle bundle = new Bundle();
			bundle.putSerializable("point", point);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}
		// Reads the customer record from the detail reply; this button is enabled only after
		// updateView runs.
		case R.id.btn_businessinfo: {
			UserData user = Utils.getUser();
			if (user == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				intent = new Intent(this, DetailBusinessInfoActivity.class);
				intent.putExtra("bussinessId", data.getCustomer().getId());
				LogUtils.debug("DetailActivity",
						"bussinessId:" + data.getCustomer().getId());
				intent.putExtra("bussinessName", data.getCustomer()
						.getRealName());
				startActivity(intent);
			}
			break;
		}
		// The cart entry is one ShopBean for the merchant holding this one good, left unchecked.
		// Nothing is added until the detail reply has supplied a customer.
		case R.id.gouwuche_button:
			UserData user = Utils.getUser();
			if (user == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else if (data.getCustomer() != null) {

				ArrayList<GoodDetailData> goods = new ArrayList<GoodDetailData>();
				goods.add(data);
				ShopBean shopgoods = new ShopBean();
				shopgoods.setShopId(data.getCustomer().getId());
				shopgoods.setShopName(data.getCustomer().getRealName());
				shopgoods.setGoods(goods);
				shopgoods.setIscheck(false);
				CartUtils.add(this, shopgoods);
			}

			break;
		case R.id.buy_button:
			// user is the variable declared in the previous case; cases of one switch share a
			// scope, so it is reassigned here instead of redeclared.
			user = Utils.getUser();
			if (user == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intents = new Intent(this, BuySureActivity.class);
				ShopBeanList shopBeans = new ShopBeanList();
				ShopBean shop = new ShopBean();
				ArrayList<GoodDetailData> datas = new ArrayList<GoodDetailData>();
				// The good is marked checked so the confirmation screen counts it as selected.
				data.getGoods().setIscheck(true);
				datas.add(data);
				shop.setShopName(data.getCustomer().getRealName());
				shop.setShopId(data.getCustomer().getId());
				shop.setGoods(datas);
				ArrayList<ShopBean> sbsl = new ArrayList<ShopBean>();
				sbsl.add(shop);
				shopBeans.setList(sbsl);

				// A transfer listing always goes to creat and skips the routes below.
				if (getIntent().hasExtra("twolevel_data")) {
					creat();
					break;
				}

				// Futures place their order at once through task(); every other type opens the
				// confirmation screen with the one-shop, one-good bundle built above.
				if ("FUTURES".equals(data.getGoods().getGoodsType())
						&& !getIntent().hasExtra("twolevel_data")) {

					task();

				} else {

					// The shop-name marker is passed on only when this screen itself was opened
					// with it.
					if ("商城".equals(getIntent().getStringExtra("name"))) {
						intents.putExtra("name", "商城");
					}
					intents.putExtra("type", "新商品");
					shopBeans.getList().get(0).getGoods().get(0).getGoods()
							.setGoodsType(data.getGoods().getGoodsType());
					intents.putExtra("data", shopBeans);
					intents.putExtra("goodsType", data.getGoods().getGoodsType());
					startActivityForResult(intents, 10);

				}

				break;
			}

		}

	}

	/**
	 * Called from the detail reply before the data field is replaced, so it works only from its
	 * parameter and the details field. Goods types other than the three handled leave the price
	 * and contact rows as initDatas set them.
	 */
	private void updateView(GoodDetailData data) {
		if (!TextUtils.isEmpty(data.getGoods().getFirstCateName())) {
			String firstvatename = data.getGoods().getFirstCateName();
			if (firstvatename.equals("订房") || firstvatename.equals("订车")
					|| firstvatename.equals("订导游")) {
				buy_button.setText("立即预约");
			}
		}

		// Re-enabling here is what makes buying and business info usable for non-transfer goods.
		buy_button.setEnabled(true);
		btn_businessinfo.setEnabled(true);
		title_textview.setText(data.getGoods().getGoodsName());
		// The selected state follows the goods count, while the background image set near the end
		// follows isFavourite; the two are set independently.
		if (data.getGoods().getCount() > 0) {
			favourite_Button.setSelected(true);
		} else {
			favourite_Button.setSelected(false);
		}
		// Only ORDINARY goods show the shop address, phone, map link and cart button.
		if (data.getGoods().getGoodsType().equals("ORDINARY")) {
			title_View.setText(data.getGoods().getGoodsName());
			old_price.setText("￥" + data.getGoods().getPrePrice().getValue());
			old_price.setVisibility(View.GONE);
			tv_linetwo.setVisibility(View.VISIBLE);
			tv_lineone.setVisibility(View.VISIBLE);
			layout_tel.setVisibility(View.VISIBLE);
			layout_add.setVisibility(View.VISIBLE);
			gouwuche_button.setVisibility(View.VISIBLE);
			buy_button.setVisibility(View.VISIBLE);
			tv_addres.setText("商家地址:" + data.getGoods().getShopAddress());
			// The account name admin is replaced by a fixed phone number; any other user name is
			// shown as the phone itself.
			if (data.getGoods().getUserName().equals("admin")) {
				tv_tel.setText("商家电话:010-55550100");
			} else {
				tv_tel.setText("商家电话:" + data.getGoods().getUserName());
			}

			// Stored in fields so the address click can pass them to the route screen.
			lon = data.getGoods().getLongitude();
			lat = data.getGoods().getLatitude();

			// The distance is measured from the user position held in MSystem; casting truncates,
			// so 1234.9 shows as 1234 before formatting.
			double d = Utils.getDistance(MSystem.USERLAT, MSystem.USERLON, lat,
					lon);
			tv_distance.setText(Utils.getFriendlyLength((int) d));
			now_price.setText("价格：￥" + data.getGoods().getPrice().getValue());
		} else if (data.getGoods().getGoodsType().equals("FUTURES")) {

			// Futures hide the contact rows and the cart button, leaving buying as the only
			// action.
			title_View.setText(data.getGoods().getGoodsName());
			old_price.setVisibility(View.GONE);
			tv_linetwo.setVisibility(View.GONE);
			tv_lineone.setVisibility(View.GONE);
			layout_tel.setVisibility(View.GONE);
			layout_add.setVisibility(View.GONE);
			buy_button.setVisibility(View.VISIBLE);
			gouwuche_button.setVisibility(View.INVISIBLE);

			// DecimalFormat("0") rounds half to even, so a quantity of "2.5" shows as 2, "3.5" as
			// 4 and "3.6" as 4; an empty or null quantity shows as 0.
			if (getIntent().hasExtra("twolevel_data")) {
				String number = data.getGoods().getQuantity();

				if (number == null || "".equals(number)) {
					number = "0";
				}
				Double a = Double.parseDouble(number);
				DecimalFormat df = new DecimalFormat("0");
				int n = Integer.parseInt(df.format(a));

				now_price.setText("数量:" + n + "\n转让价格:￥"
						+ details.transferPrice);
			} else {
				String number = data.getGoods().getQuantity();

				if (number == null || "".equals(number)) {
					number = "0";
				}
				Double a = Double.parseDouble(number);
				DecimalFormat df = new DecimalFormat("0");
				int n = Integer.parseInt(df.format(a));

				now_price.setText("单价:￥" + data.getGoods().getPrice().getValue()
						+ "\n数量:" + n + "\n总价:￥"
						+ data.getGoods().getInvestment_amount());
			}
		} else if (data.getGoods().getGoodsType().equals("REBATE")) {
			// 红酒返利
			title_View.setText(data.getGoods().getGoodsName());
			now_price.setText("价格：￥" + data.getGoods().getPrice().getValue());
			old_price.setVisibility(View.GONE);
			tv_linetwo.setVisibility(View.GONE);
			tv_lineone.setVisibility(View.GONE);
			layout_tel.setVisibility(View.GONE);
			layout_add.setVisibility(View.GONE);
			buy_button.setVisibility(View.VISIBLE);
			gouwuche_button.setVisibility(View.INVISIBLE);
		}

		// The header is reloaded with the server's picture list, replacing what initDatas showed
		// from the intent.
		ArrayList<String> bannerList = data.getGoods().getGoodsPicArray();
		ArrayList<BannerData> list = new ArrayList<BannerData>();
		for (int i = 0; i < bannerList.size(); i++) {
			BannerData data1 = new BannerData();
			data1.setUrl(bannerList.get(i));
			data1.setRemark("");
			list.add(data1);
		}
		headViewPager.Loading(list);

		// Plain parameters are shown only for non-futures goods outside a transfer listing;
		// otherwise an info block of rates, quantity and due date is placed above them in larger
		// text.
		if (!(data.getGoods().getGoodsType().equals("FUTURES")) && !getIntent().hasExtra("twolevel_data")) {
			paramsFragment.setText("" + data.getGoods().getGoodsParams());
		} else {
			String number = data.getGoods().getQuantity();

			if (number == null || "".equals(number)) {
				number = "0";
			}
			Double a = Double.parseDouble(number);
			DecimalFormat df = new DecimalFormat("0");
			int n = Integer.parseInt(df.format(a));

			// Each rate is multiplied by 100 before the percent sign, so a stored fraction is
			// shown as a percentage.
			String goodsinfo = "\t预期收益:" + data.getGoods().getExpect() * 100 + "%"
					+ "\n\t固定收益:" + data.getGoods().getFixed() * 100 + "%"
					+ "\n\t转让手续费:" + data.getGoods().getCounterfee() * 100
					+ "%" + "\n\t赎回费率:" + data.getGoods().getRedeemcost() * 100
					+ "%" + "\n\t数量:" + n + "\n\t到期时间:"
					+ Utils.LongToData(data.getGoods().getTerm());

			paramsFragment.setText(goodsinfo + "\n"
					+ data.getGoods().getGoodsParams());
			paramsFragment.setTextSize(20);
		}

		// The background drives the visible favourite state, and task_favourite swaps the same two
		// images on success.
		if (data.isFavourite()) {
			favourite_Button.setBackgroundResource(R.drawable.btn_favourite_pressed);
		} else {
			favourite_Button.setBackgroundResource(R.drawable.btn_favourite_normal);
		}

		// The picture and comment tabs get the same detail object, so all three pages reflect one
		// reply.
		picFragment.updata(data);
		commentFragment.setData(data);
	}

	/**
	 * Posts a transfer order built from the intent's orderId, the current user and the details
	 * record. On success it opens the payment choice screen as a futures purchase.
	 */
	private void creat() {
		/**
		 * 商家原订单id ,用户id，当前价格，货物类型
		 * 
		 */
		HashMap<String, String> map = new HashMap<String, String>();
		// A logged-in user is assumed, since getUser() is dereferenced without a check; onClick
		// only reaches here after its own null check.
		map.put("orderId", getIntent().getStringExtra("orderId"));
		map.put("userId", Utils.getUser().getId() + "");
		map.put("transferPrice", details.transferPrice);
		map.put("goodsType", details.goodsType);
		Log.d("GsonRequest", "===数据参数：===" + Utils.SystemOutPrintl(map));
		// setForceUpdate and the TAG queue tag match every request in this class.
		GsonRequest<BOTOrderDataResult> request = new GsonRequest<BOTOrderDataResult>(
				"http://203.0.113.10:8080/app/mobile/makeTransferFuturesOrder.htm?",
				BOTOrderDataResult.class, new Listener<BOTOrderDataResult>() {

					@Override
					public void onNetworking(boolean isHasCache) {
						loading_layout.setVisibility(View.VISIBLE);
						super.onNetworking(isHasCache);
					}

					@Override
					public void onSuccess(BOTOrderDataResult response,
							boolean isFormCache) {
						loading_layout.setVisibility(View.GONE);
						if (response.getCode() == 0) {
							// 获取下单成功
							CreateOrderData data = new CreateOrderData();
							data.setOrderNumber(response.getData()
									.getOrderNumber());
							data.setTourOrderId(response.getData().getId());
							// transferPrice must parse as a double here, or the success handler
							// throws.
							double price = Double.parseDouble(details.transferPrice);
							data.setGoodsTotalPrice(price);
							data.setTotalscore(1);
							Intent intent = new Intent(DetailActivity.this,
									RedWineBuyChoiceWayFragment.class);
							intent.putExtra("data", data);
							intent.putExtra("goodsType", "FUTURES");
							// Request code 10 is shared by all screens launched from here;
							// onActivityResult does not distinguish them.
							startActivityForResult(intent, 10);
						} else {
							ToastUtil.showToast(DetailActivity.this,
									response.getMsg());
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean isFormCache) {
						loading_layout.setVisibility(View.GONE);
						ToastUtil.showToast(DetailActivity.this,
								VolleyErrorHelper.getMessage(error,
										DetailActivity.this));
						super.onError(error, isFormCache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, map);

		request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(request, TAG);

	}

	/**
	 * Places a direct order for the current goods as a one-item Gson array. It opens the order
	 * confirmation screen on success and shows the server's message otherwise.
	 */
	private void task() {

		int userId = Utils.getUser().getId();
		ArrayList<CartJson> list = new ArrayList<CartJson>();
		CartJson json = new CartJson();
		json.setUserId(userId);

		json.setGoodsId(data.getGoods().getId());
		json.setMerchantId(0);
		// An empty or null quantity counts as 0. The cast truncates, so "2.9" orders 2, while
		// updateView rounds the same value to 3 for display.
		String quantity = data.getGoods().getQuantity();
		if (quantity == null || "".equals(quantity)) {
			quantity = "0";
		}
		double number = Double.parseDouble(quantity);
		json.setCnt((int) number);
		list.add(json);
		Gson gson = new Gson();
		// Gson output is an array of one element because the endpoint takes a list of cart
		// entries.
		String orderjson = gson.toJson(list);

		// Built by hand: a user id 7 with name u1 gives {mobile:7,contacts:'u1',address:…}; the
		// contact name is inserted unescaped inside single quotes.
		String wherejson = "{mobile:" + Utils.getUser().getId()
				+ ",contacts:'" + Utils.getUser().getUserName()
				+ "',address:'beijing'}";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId + "");
		map.put("ordersJson", orderjson);
		map.put("whereJson", wherejson);
		// Futures are priced at their investment amount, other types at their unit price.
		if (data.getGoods().getGoodsType().equals("FUTURES")) {
			map.put("price", data.getGoods().getInvestment_amount() + "");
		} else {
			map.put("price", data.getGoods().getPrice().getValue() + "");
		}
		map.put("goodsType", data.getGoods().getGoodsType());
		GsonRequest<OrderDataResult> request = new GsonRequest<OrderDataResult>(
				"http://203.0.113.10:8080/app/mobile/makeOrder.htm",
				OrderDataResult.class, new Listener<OrderDataResult>() {

					@Override
					public void onNetworking(boolean isHasCache) {
						ShowLoadDialog("正在提交订单，请稍后...");
						super.onNetworking(isHasCache);
					}

					@Override
					public void onSuccess(OrderDataResult response,
							boolean isFormCache) {
						DismissLoadDialog();
						// A code of 0 means success; anything else shows the server's message and
						// stays on this screen.
						if (response.getCode() == 0) {

							Intent intent = new Intent(DetailActivity.this,
									BuySureOrderActivity.class);
							intent.putExtra("data", response.getData());
							intent.putExtra("goodsType", "FUTURES");
							startActivityForResult(intent, 10);
						} else {
							ToastUtil.showToast(DetailActivity.this,
									response.getMsg());
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean isFormCache) {
						DismissLoadDialog();
						ToastUtil.showToast(DetailActivity.this,
								VolleyErrorHelper.getMessage(error,
										DetailActivity.this));
						super.onError(error, isFormCache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, map);

		request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(request, TAG);

	}

	/**
	 * Sends the same transfer-order request as creat. On success it opens the payment choice
	 * screen without the goodsType extra.
	 */
	private void wainecreat() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderId", getIntent().getStringExtra("orderId"));
		map.put("userId", Utils.getUser().getId() + "");
		map.put("transferPrice", details.transferPrice);
		map.put("goodsType", details.goodsType);
		Log.d("GsonRequest", "===数据参数：===" + Utils.SystemOutPrintl(map));
		GsonRequest<BOTOrderDataResult> request = new GsonRequest<BOTOrderDataResult>(
				"http://203.0.113.10:8080/app/mobile/makeTransferFuturesOrder.htm?",
				BOTOrderDataResult.class, new Listener<BOTOrderDataResult>() {

					@Override
					public void onNetworking(boolean isHasCache) {
						loading_layout.setVisibility(View.VISIBLE);
						super.onNetworking(isHasCache);
					}

					@Override
					public void onSuccess(BOTOrderDataResult response,
							boolean isFormCache) {
						loading_layout.setVisibility(View.GONE);
						if (response.getCode() == 0) {
							// 获取下单成功
							CreateOrderData data = new CreateOrderData();
							data.setOrderNumber(response.getData()
									.getOrderNumber());
							data.setTourOrderId(response.getData().getId());
							double price = Double.parseDouble(details.transferPrice);
							data.setGoodsTotalPrice(price);
							data.setTotalscore(1);
							Intent intent = new Intent(DetailActivity.this,
									RedWineBuyChoiceWayFragment.class);
							intent.putExtra("data", data);
							startActivityForResult(intent, 10);
						} else {
							ToastUtil.showToast(DetailActivity.this,
									response.getMsg());
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean isFormCache) {
						loading_layout.setVisibility(View.GONE);
						LogUtils.debug("DetailActivity", "这一行L741");
						ToastUtil.showToast(DetailActivity.this,
								VolleyErrorHelper.getMessage(error,
										DetailActivity.this));
						super.onError(error, isFormCache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, map);

		request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(request, TAG);

	}

	/**
	 * Loads full detail for one goods id and hands a successful reply to updateView.
	 */
	private void task(int good_id) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("goodsId", good_id + "");

		// userId is added only for a logged-in user; guests send the goods id alone.
		UserData user = Utils.getUser();
		if (user != null) {
			map.put("userId", Utils.getUser().getId() + "");
		}

		Log.d("GsonRequest", "===数据参数：===" + Utils.SystemOutPrintl(map));
		GsonRequest<GoodDetailResult> request = new GsonRequest<GoodDetailResult>(
				"http://203.0.113.10:8080/app/mobile/goodsDetail.htm?",
				GoodDetailResult.class, new Listener<GoodDetailResult>() {

					@Override
					public void onNetworking(boolean isHasCache) {
						loading_layout.setVisibility(View.VISIBLE);
						super.onNetworking(isHasCache);
					}

					@Override
					public void onSuccess(GoodDetailResult response,
							boolean isFormCache) {
						loading_layout.setVisibility(View.GONE);
						if (response.getCode() == 0) {
							// updateView runs before the field is replaced; it reads only its
							// argument, so the order is harmless, but handlers see the new object
							// only after this line.
							updateView(response.getData());
							data = response.getData();
						} else {
							ToastUtil.showToast(DetailActivity.this,
									response.getMsg());
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean isFormCache) {
						loading_layout.setVisibility(View.GONE);
						ToastUtil.showToast(DetailActivity.this,
								VolleyErrorHelper.getMessage(error,
										DetailActivity.this));
						super.onError(error, isFormCache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, map);

		request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * isfavourite selects the endpoint and the dialog text, and on success becomes the stored
	 * favourite flag. That flag decides what the next click sends.
	 */
	private void task_favourite(int goodsId, final boolean isfavourite) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("goodsId", goodsId + "");

		map.put("userId", Utils.getUser().getId() + "");
		String url = "";
		if (isfavourite) {
			url = "http://203.0.113.10:8080/app/mobile/favourite.htm";
		} else {
			url = "http://203.0.113.10:8080/app/mobile/unfavourite.htm";
		}
		GsonRequest<GoodDetailResult> request = new GsonRequest<GoodDetailResult>(
				url, GoodDetailResult.class, new Listener<GoodDetailResult>() {

					@Override
					public void onNetworking(boolean isHasCache) {
						if (isfavourite) {
							ShowLoadDialog("正在收藏，请稍后...");
						} else {
							ShowLoadDialog("正在取消收藏，请稍后...");
						}
						super.onNetworking(isHasCache);

					}

					@Override
					public void onSuccess(GoodDetailResult response,
							boolean isFormCache) {
						DismissLoadDialog();
						// Only on code 0 are the button image and stored flag changed; a failure
						// leaves both as they were.
						if (response.getCode() == 0) {

							if (isfavourite) {
								ToastUtil.showToast(DetailActivity.this, "收藏成功");
								favourite_Button
										.setBackgroundResource(R.drawable.btn_favourite_pressed);
								data.setFavourite(true);
							} else {
								ToastUtil.showToast(DetailActivity.this,
										"取消收藏成功");
								favourite_Button
										.setBackgroundResource(R.drawable.btn_favourite_normal);
								data.setFavourite(false);
							}
						} else {
							ToastUtil.showToast(DetailActivity.this, "收藏失败");
						}

					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean isFormCache) {
						DismissLoadDialog();
						ToastUtil.showToast(DetailActivity.this,
								VolleyErrorHelper.getMessage(error,
										DetailActivity.this));
						super.onError(error, isFormCache);
					}

					@Override
					public void onCancel() {
						DismissLoadDialog();
						super.onCancel();
					}

				}, map);

		request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Default to 0 until ORDINARY goods supply coordinates in updateView.
	 */
	private double lon = 0;
	private double lat = 0;
	/**
	 * Set only when the intent carries twolevel_data; transfer-only code reads it after checking
	 * that extra.
	 */
	private SubOrderDetails details;

	/**
	 * Any result except RESULT_CANCELED from a launched screen is passed on to this screen's
	 * caller, and this screen closes. A finished purchase therefore unwinds past the detail page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
