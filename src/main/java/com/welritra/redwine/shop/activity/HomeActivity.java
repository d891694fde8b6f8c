/*
 * Drives the home screen: a map with the device location and shop markers, a banner slideshow, a
 * goods gallery, a scrolling message line, and buttons that open the search, city list, messages
 * and category screens. Location fixes arrive in onLocationChanged, which stores the coordinates
 * in preferences and MSystem statics, redraws the markers and, while no shops are loaded, requests
 * home data. gethomeData sends those coordinates to the server, or fixed fallback ones before the
 * first fix. Its success callback refills the banners, goods, message text and shop list, then
 * calls addMarks. addMarks clears earlier markers and draws one per shop, plus a warning marker at
 * the user when no shop is within range. MSystem.LOCK is set true on create and resume and is
 * cleared once the warning marker has opened the join page.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.welritra.redwine.R;
import com.welritra.redwine.adapte.HomeGoodsAdapter;
import com.welritra.redwine.amap.RouteActivity;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.control.TabHomeFragmentManager;
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.BusinessInfoData;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodsCatesData;
import com.welritra.redwine.dao.GoodsCatesResult;
import com.welritra.redwine.dao.HomeDataModel;
import com.welritra.redwine.dao.MessageData;
import com.welritra.redwine.dao.MyLatLon;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.LogUtils;
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.AlwaysMarqueeTextView;
import com.welritra.redwine.widget.MyGallery;
import com.welritra.redwine.widget.SlideShowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter {
	/**
	 * Returned by getMyTag and used as the queue tag for every home data request.
	 */
	public final static String TAG = "HomeActivity";
	private EditText title_text;
	private ImageButton iv_search;

	/**
	 * Shops currently drawn, replaced by the server list on each successful response; if it is
	 * empty, addMarks draws only the user marker and each location fix asks for home data again.
	 */
	private List<BusinessInfoData> mData = new ArrayList<BusinessInfoData>();
	private AMap aMap;
	private MapView mapView;
	/**
	 * Warning marker at the user position, drawn when there are no shops or none is in range;
	 * onMarkerClick compares against it to decide whether the join page may open.
	 */
	private Marker markernoInShop;
	/**
	 * Holds the last shop marker added, which is also kept in shopMarkers.
	 */
	private Marker marker2;
	private List<Marker> shopMarkers = new ArrayList<Marker>();
	private MarkerOptions markerOption;
	/**
	 * Static, so the screen size is measured once in the first onCreate while the width is still
	 * 0, and later instances reuse it to size the first gallery image.
	 */
	public static int deviceWidth = 0, deviceHeight;

	private LinearLayout radiogroup_home;
	private Button radio1;
	private Button radio2;

	private Button radio3;
	private Button radio4;

	private Button left_btn_b;
	private Button right_btn_b;

	private TextView tv_more;
	private TextView tv_hotActivity;
	private MyGallery gallery;
	private HomeGoodsAdapter homeGoodsAdapter;
	private SlideShowView slideshowView;// 自定义轮播控件

	private ImageView iv_gallery_first;
	private AlwaysMarqueeTextView tv;// 自定义跑马灯控件

	/**
	 * Marquee text built from all message contents, each followed by three tabs.
	 */
	private String info = "";
	/**
	 * Copied from MSystem.LOCK for ordinary users and forced false for merchants; only when true
	 * does tapping the warning marker open the join page.
	 */
	private boolean lock = true;
	/**
	 * Becomes true after the first successful fix; it switches gethomeData from fixed coordinates
	 * to the MSystem ones and makes onResume refresh the home data.
	 */
	private boolean isSucceed = false;
	/** 是否有商家距离在十公里以内 */
	private boolean isShow = false;
	/**
	 * Options for the user-position marker, recreated each time addMarks draws that marker.
	 */
	private MarkerOptions myMarkerOption;
	/**
	 * Map callback stored by activate; onLocationChanged ignores all fixes while it is null, so
	 * updates are handled only between activate and deactivate.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	private ArrayList<BannerData> bannerdata = new ArrayList<BannerData>();
	private ArrayList<GoodsCatesData> goods = new ArrayList<GoodsCatesData>();
	private ArrayList<BusinessInfoData> businessInfolist = new ArrayList<BusinessInfoData>();
	private HomeDataModel homeData = new HomeDataModel();
	private List<MessageData> infolist = new ArrayList<MessageData>();

	/**
	 * Handles the keyboard search action; only IME_ACTION_SEARCH is consumed (true even when the
	 * field is empty), so other actions keep their default handling.
	 */
	private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean lis = false;
			String searchStr = title_text.getText().toString().trim();
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// The emptiness check uses the trimmed text, but the untrimmed text is sent as the
				// search content.
				if (searchStr != null && !"".equals(searchStr)) {
					Intent search = new Intent(HomeActivity.this, ShopGoodsListActivity.class);
					search.putExtra("need_tab", false);
					search.putExtra("id", 5);
					search.putExtra("content", title_text.getText().toString());
					search.putExtra("name", "搜索");
					startActivity(search);
				} else {
					ToastUtil.showToast(HomeActivity.this, "请输入查询商品关键字");
				}
				lis = true;
			}

			return lis;
		}
	};

	/** 经度 */
	private double lon = 0;
	/** 维度 */
	private double lat = 0;
	// 当前定位的城市
	private String city = "北京";

	/**
	 * Creates and starts the location client before wiring the map, so when setLocationSource
	 * later makes the map call activate, that method finds an existing client and only stores the
	 * listener.
	 */
	private void setUpMap() {
		mlocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		// 设置定位监听
		mlocationClient.setLocationListener(this);
		// 设置为高精度定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		mLocationOption.setGpsFirst(true);
		// Asks for a new fix every 3000 ms.
		mLocationOption.setInterval(3000);
		// 启动定位
		mlocationClient.startLocation();

		// Location dot uses a custom icon with a red 1-pixel outline and a red fill at alpha 50
		// out of 255.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 点
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		// 设置圆形的边框颜色
		myLocationStyle.strokeColor(Color.RED);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(Color.argb(
				// alpha透明度
				50,
				// red
				255,
				// green
				0,
				// blue
				0));
		// 设置圆形的边框粗细
		myLocationStyle.strokeWidth(1.0f);

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Enabling my-location makes the map call activate and start forwarding fixes; the
		// built-in locate button stays hidden.
		aMap.setMyLocationEnabled(true);
		// Zoom level 15 is applied once at setup.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

	}

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// Reset to true on each create so a first tap on the warning marker can open the join
		// page.
		MSystem.LOCK = true;
		TabHomeFragmentManager.getInstance().setFragmentActivity(this);
		iv_search = (ImageButton) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		title_text = (EditText) findViewById(R.id.title_text);
		title_text.setOnEditorActionListener(listener);
		mapView = (MapView) findViewById(R.id.map);
		// Must run before init, because init reads the map from this view.
		mapView.onCreate(savedInstanceState);
		init();
		tv_hotActivity = (TextView) findViewById(R.id.tv_hotActivity);
		mData.clear();
		if (deviceWidth == 0) {
			deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
			deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
		}
		businessInfolist.clear();
		if (slideshowView == null) {
			slideshowView = (SlideShowView) findViewById(R.id.slideshowView);
		}

		slideshowView.setData(bannerdata);

		iv_gallery_first = (ImageView) findViewById(R.id.iv_gallery_first);
		iv_gallery_first.setOnClickListener(this);
		ViewGroup.LayoutParams params = iv_gallery_first.getLayoutParams();
		// Example: a 1920 by 1080 display gives a height of 384 - 20 = 364 and a width of 1080 / 4
		// = 270.
		params.height = (int) (deviceHeight * 0.2) - 20;
		params.width = deviceWidth / 4;
		iv_gallery_first.setLayoutParams(params);
		iv_gallery_first.setPadding(10, 20, 0, 20);

		gallery = (MyGallery) findViewById(R.id.gallery);

		homeGoodsAdapter = new HomeGoodsAdapter(this, goods);
		// Selection 1 is set here before the adapter and set again after data loads.
		gallery.setSelection(1);

		gallery.setAdapter(homeGoodsAdapter);
		gallery.setGravity(1);
		gallery.setOnItemClickListener(this);
		left_btn_b = (Button) findViewById(R.id.left_btn_b);
		left_btn_b.setOnClickListener(this);
		right_btn_b = (Button) findViewById(R.id.right_btn_b);
		right_btn_b.setOnClickListener(this);

		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setOnClickListener(this);

		tv = (AlwaysMarqueeTextView) this.findViewById(R.id.tv_info);
		radiogroup_home = (LinearLayout) findViewById(R.id.radiogroup_home);
		radio1 = (Button) findViewById(R.id.radioButton1);
		radio2 = (Button) findViewById(R.id.radioButton2);
		radio3 = (Button) findViewById(R.id.radioButton3);
		radio4 = (Button) findViewById(R.id.radioButton4);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		radio3.setOnClickListener(this);
		radio4.setOnClickListener(this);
		tv_hotActivity.setOnClickListener(this);

		// The touch listener returns false, so the map keeps handling every gesture.
		View v = mapView.getChildAt(0);
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	private void init() {
		// Guard so the map and the location client are set up only once per activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		MSystem.restData();
		MSystem.LOCK = true;
		MobclickAgent.onPause(this);

		try {
			// The city label comes from ACache; an exception or an empty value falls back to
			// Beijing.
			left_btn_b.setText(ACache.get(this).getAsString("city"));
		} catch (Exception e) {
			left_btn_b.setText("北京");
		}
		if (left_btn_b.getText() == null || left_btn_b.getText().equals("")) {
			left_btn_b.setText("北京");
		}
		// Once a fix has succeeded, every resume reloads the home data with the stored
		// coordinates.
		if (isSucceed) {
			gethomeData(0);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 with result 12 opens the order list with type 0.
		if (requestCode == 10 && resultCode == 12) {
			Intent allIntent = new Intent(HomeActivity.this, ShopOrderActivity.class);
			allIntent.putExtra("leftbutton", true);
			allIntent.putExtra("type", 0);
			startActivity(allIntent);
		}
		super.onTabActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// click_return runs first for every click, before the view id is dispatched.
		click_return();
		switch (v.getId()) {
		case R.id.iv_gallery_first:
			// The first gallery image opens the detail page for goods index 0, only after goods
			// are loaded.
			if (goods != null && goods.size() > 0) {
				Intent intent = new Intent(this, DetailActivity.class);
				GoodsCatesData goosdItem = goods.get(0);
				GoodData data = new GoodData();
				intent.putExtra("name", goosdItem.getName() + "");
				data.setGoodsName(goosdItem.getName());
				data.setId(goosdItem.getId());
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.left_btn_b:
			Intent getListCity = new Intent(this, CityList.class);
			// The city list is started with request 102; onActivityResult accepts it only with
			// result 103.
			startActivityForResult(getListCity, 102);

			break;
		case R.id.iv_search:
			// The button path checks the text untrimmed, so only a fully empty field is rejected
			// here.
			if (title_text.getText().toString().equals("")) {
				ToastUtil.showToast(this, "请输入查询商品关键字");
				return;
			}
			Intent search = new Intent(this, ShopGoodsListActivity.class);
			search.putExtra("need_tab", false);
			search.putExtra("id", 5);
			search.putExtra("content", title_text.getText().toString());
			search.putExtra("name", "搜索");
			startActivity(search);
			break;
		case R.id.right_btn_b:
			// With no logged-in user the login screen opens and this screen finishes; otherwise
			// messages open.
			if (Utils.getUser() == null) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
				finish();
			} else {
				Intent getMessage = new Intent(this, MessageActivity.class);
				startActivity(getMessage);
			}
			break;
		case R.id.tv_more:
			Intent more = new Intent(this, ShopGoodsListActivity.class);
			more.putExtra("need_tab", false);
			more.putExtra("id", 5);
			more.putExtra("name", "商城");
			startActivity(more);

			break;
		case R.id.radioButton1:
			Intent goodsshop = new Intent(this, ShopGoodsListActivity.class);
			goodsshop.putExtra("need_tab", false);
			goodsshop.putExtra("id", 5);
			// The category screen receives the city shown on the left button.
			goodsshop.putExtra("city", left_btn_b.getText().toString().trim());
			goodsshop.putExtra("name", "商城");
			startActivity(goodsshop);
			break;
		case R.id.radioButton2:
			Intent culture = new Intent(this, RedWineActivity.class);
			startActivity(culture);
			break;
		case R.id.radioButton3:
			startActivity(new Intent(this, CombineActivity.class));
			break;
		case R.id.radioButton4:
			ToastUtil.showToast(this, "暂未开放");
			break;
		default:
			break;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("HomeActivity", "resultCode:" + resultCode + "=====" + "requestCode:" + requestCode + (data != null));
		if (data != null && requestCode == 102 && resultCode == 103) {
			data.getStringExtra("city");
			// The label is refreshed from the ACache "city" entry.
			left_btn_b.setText(ACache.get(this).getAsString("city"));
		}
	};

	/**
	 * Only state 0 applies a successful response to the views; states 2 and 5 set force update on
	 * the request. Every caller shown passes 0.
	 */
	private void gethomeData(final int state) {
		String url = "http://203.0.113.10:8080/shop/mobile/home.htm?";
		String urlinek = "";
		// Before the first fix, fixed coordinates are sent instead of the MSystem values.
		if (isSucceed) {
			urlinek = "longitude=" + MSystem.USERLON + "&latitude=" + MSystem.USERLAT;
		} else {
			urlinek = "longitude=116.059688&latitude=40.085777";
		}
		url = url + urlinek;
		GsonRequest<GoodsCatesResult> gsonRequest = new GsonRequest<GoodsCatesResult>(url, GoodsCatesResult.class,
				new Listener<GoodsCatesResult>() {

					@Override
					public void onSuccess(GoodsCatesResult response, boolean iscache) {
						// Code 0 means success; any other code shows the server message as a
						// toast.
						if (response.getCode() == 0) {
							if (state == 0) {
								{
									bannerdata.clear();

									businessInfolist.clear();
									homeData = response.data;

									// With null data the method returns after both lists have been
									// cleared, so no views are updated.
									if (homeData == null) {
										return;
									}
									bannerdata.addAll(response.data.bannerList);

									slideshowView.setData(bannerdata);

									// Goods are replaced only when the response has them; the
									// first item is shown separately only if its goods type is
									// "REBATE", otherwise the image is hidden and given a null
									// URL.
									if (homeData.goodsEntity != null) {
										goods = homeData.goodsEntity;

										if (null != goods && goods.size() != 0
												&& "REBATE".equals(goods.get(0).getGoodsType())) {
											iv_gallery_first.setVisibility(View.VISIBLE);
											VolleyManager.getInstance()
													.displayImage(
															"http://203.0.113.10:8080/shop/"
																	+ goods.get(0).getGoodsPics(),
															iv_gallery_first,
															ImageLoaderManager.getInstance().getGoods());
										} else {
											iv_gallery_first.setVisibility(View.GONE);
											VolleyManager.getInstance().displayImage(null, iv_gallery_first,
													ImageLoaderManager.getInstance().getGoods());
										}
									}
									// The adapter gets the raw goods list, even when it is null.
									homeGoodsAdapter.setData(homeData.goodsEntity);
									businessInfolist = homeData.loginUserEntityList;
									infolist = homeData.messagerEntityList;
									info = "";
									// Example: messages "A" and "B" give "A\t\t\tB\t\t\t".
									for (int i = 0; i < infolist.size(); i++) {
										info = info + infolist.get(i).getContent() + "\t\t\t";
									}
									tv.setText(info);
									mData = businessInfolist;

									// Marker errors are caught so the rest of the response
									// handling still runs.
									try {
										addMarks();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
								// The gallery is reset to position 1 only when goods exist.
								if (goods == null || goods.size() == 0) {
								} else {
									gallery.setSelection(1);
								}
							}
						} else {
							ToastUtil.showToast(HomeActivity.this, response.getMsg());
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						ToastUtil.showToast(HomeActivity.this, VolleyErrorHelper.getMessage(error, HomeActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				});
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}

		// Requests are queued under TAG.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * 在地图上添加marker
	 * 
	 * @throws Exception
	 */
	private void addMarks() throws Exception {
		// Every earlier marker is removed first, so each call leaves exactly the set for the
		// current data and position.
		if (marker2 != null) {
			marker2.remove();
		}
		for (Marker m : shopMarkers) {
			m.remove();
		}
		shopMarkers.clear();
		if (markernoInShop != null) {
			markernoInShop.remove();
		}

		// No shops: draw a draggable warning marker at the user position and stop.
		if (mData == null || mData.isEmpty()) {
			myMarkerOption = new MarkerOptions();
			// 定位我的位置
			myMarkerOption.position(new LatLng(MSystem.USERLAT, MSystem.USERLON));
			myMarkerOption.draggable(true);
			myMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.jinggao_icon2));
			markernoInShop = aMap.addMarker(myMarkerOption);
			return;
		}

		myMarkerOption.visible(false);
		isShow = false;
		// Each shop gets a marker titled with its role name and its address as the snippet.
		for (int i = 0; i < mData.size(); i++) {
			markerOption = new MarkerOptions();
			markerOption.position(new LatLng(mData.get(i).getLatitude(), mData.get(i).getLongitude()));
			markerOption.title(mData.get(i).getRoleName()).snippet(mData.get(i).getShopAddress());
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_red_mark));
			marker2 = aMap.addMarker(markerOption);
			shopMarkers.add(marker2);
			// One shop with Utils.getDistance under 10000 is enough to set isShow; later shops
			// cannot clear it.
			if (Utils.getDistance(mData.get(i).getLatitude(), mData.get(i).getLongitude(), MSystem.USERLAT,
					MSystem.USERLON) < 10000) {
				isShow = true;
				LogUtils.debug(TAG, "十公里内有商家");
			}
		}
		// No shop in range: draw the warning marker at the user, this time not draggable.
		if (!isShow) {
			myMarkerOption = new MarkerOptions();
			// 十公里内没有商家时标出我的位置
			myMarkerOption.position(new LatLng(MSystem.USERLAT, MSystem.USERLON));
			myMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.jinggao_icon2));
			markernoInShop = aMap.addMarker(myMarkerOption);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DetailActivity.class);
		// The goods index is offset by one: tapping gallery position 0 opens goods.get(1), since
		// index 0 belongs to the separate first image.
		GoodsCatesData goosdItem = goods.get(position + 1);

		GoodData data = new GoodData();
		intent.putExtra("name", goosdItem.getName() + "");
		data.setGoodsName(goosdItem.getName());
		data.setId(goosdItem.getId());
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean lis = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms end the process. Example: presses at 0 and 1500 ms
			// exit; at 0 and 2500 ms the second one only shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showToast(this, "再按一次将退出" + getResources().getString(R.string.app_name) + "!");
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}

			lis = true;
		} else {
			lis = super.onKeyDown(keyCode, event);
		}
		return lis;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are ignored while the map listener is null; error code 0 means a valid fix.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				lat = amapLocation.getLatitude();// 获取纬度
				lon = amapLocation.getLongitude();// 获取经度
				city = amapLocation.getCity();
				// The fix is saved to preferences and the MSystem statics before addMarks, which
				// reads the MSystem coordinates.
				SystemPreferences.getinstance().save("city", amapLocation.getCity());
				SystemPreferences.getinstance().save("userlon", lon);
				SystemPreferences.getinstance().save("userlat", lat);
				MSystem.USERLAT = lat;
				MSystem.USERLON = lon;
				MSystem.CITY = city;
				try {
					addMarks();
				} catch (Exception e) {
					e.printStackTrace();
				}

				isSucceed = true;
				// Home data is requested only while no shops are loaded; later fixes just redraw
				// the markers.
				if (mData == null || mData.size() == 0) {
					gethomeData(0);
				}
				// Forwarding the fix to the map moves the location dot.
				mListener.onLocationChanged(amapLocation);
			} else {
				// A failed fix is only logged; coordinates and markers stay as they were.
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}

	}

	@Override
	public void deactivate() {
		// Stops and destroys the client and clears the field, so the next activate builds a new
		// one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an info window opens the route screen with the marker position as a MyLatLon.
		marker.hideInfoWindow();

		Intent intent3 = new Intent(HomeActivity.this, RouteActivity.class);
		MyLatLon point = new MyLatLon();
		point.setLat(marker.getPosition().latitude);
		point.setLon(marker.getPosition().longitude);

		Bundle bundle = new Bundle();
		Log.e("Amap", "home point.setLon：" + marker.getPosition().latitude + "==" + marker.getPosition().longitude);
		bundle.putSerializable("point", point);
		intent3.putExtras(bundle);
		startActivity(intent3);

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The info window is shown for any marker; only the warning marker leads on to the join
		// logic.
		marker.showInfoWindow();
		if (marker.equals(markernoInShop)) {
			String userTyep = SystemPreferences.getinstance().getString("usertype");
			boolean isMerchant = Utils.getUser() != null && "MARCHANT".equals(Utils.getUser().getUserType());

			LogUtils.debug(
					TAG,
					"用户类型"
							+ isMerchant);

			// Ordinary users take lock from MSystem.LOCK; user type "6" or a "MARCHANT" user gets
			// a toast and lock false.
			if (!"6".equals(userTyep) && !isMerchant) {
				lock = MSystem.LOCK;
				LogUtils.debug(TAG, lock + "是否被锁");
			} else {
				lock = false;
				ToastUtil.showToast(this, "您已是商家用户,无需重复再次加盟！");
				LogUtils.debug(TAG, lock + "是否被锁" + ",商家用户不能进入申请加盟页面");
			}

			// Clearing MSystem.LOCK lets the join page open only once until onCreate or onResume
			// sets it true again.
			if (lock) {
				MSystem.LOCK = false;
				startActivity(new Intent(this, NotFindActivity.class));
			}
		}
		// Returning false lets the map also apply its default marker click behaviour.
		return false;
	}

}
