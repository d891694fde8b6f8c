/*
 * Shop home screen: a banner pager above a grid of top-level goods categories, both fetched
 * through VolleyManager, with a pull-down refresh that fetches both again. A state code passed to
 * task_Banner and task_gridview sets the behaviour: 0 is the first load, and 2 is the pull
 * refresh, which marks the request with setForceUpdate. Tapping a banner opens the goods detail;
 * tapping a category opens either a requirements screen or a goods list through the parent
 * activity, whose result returns in onTabActivityResult. The banner list data and the category
 * list goodsCatesDatas are shared by the network callbacks, the adapter and the click handlers.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.control.TabHomeFragmentManager;
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.BannerResult;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodsCatesData;
import com.welritra.redwine.dao.GoodsCatesResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.CircleImageView;
import com.welritra.redwine.widget.InputMethodRelativeLayout;
import com.welritra.redwine.widget.MyHeadViewPager.OnSingleTouchListener;
import com.welritra.redwine.widget.ShopHomeHeadViewPager;

import java.util.ArrayList;

import bririvel.Listener;
import bririvel.BririvelError;

public class ShopHomeActivity extends BaseFragmentActivity implements
		OnClickListener, OnSingleTouchListener,
		AdapterView.OnItemClickListener {

	private InputMethodRelativeLayout root_layout;
	private RelativeLayout title_layout;
	private ImageButton location_Button;
	private CircleImageView head_ImageView;

	public static final String TAG = "ShopHomeActivity";
	private ShopHomeHeadViewPager headViewPager;
	private PullToRefreshScrollView scrollView;
	/**
	 * Banners shown by the pager; refilled only on a first load (state 0), and indexed by the
	 * pager's current item in onSingleTouch.
	 */
	private ArrayList<BannerData> data = new ArrayList<BannerData>();
	/**
	 * Categories behind the grid; cleared and refilled on a successful fetch and indexed by grid
	 * position in onItemClick and getView.
	 */
	private ArrayList<GoodsCatesData> goodsCatesDatas = new ArrayList<GoodsCatesData>();

	private GridView gridView;
	private MyGridAdapter adapter;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_home_layout);
		TabHomeFragmentManager.getInstance().setFragmentActivity(this);
		title_layout = (RelativeLayout) findViewById(R.id.title);
		location_Button = (ImageButton) findViewById(R.id.left_btn);
		location_Button.setOnClickListener(this);

		head_ImageView = (CircleImageView) findViewById(R.id.head_ImageView);
		head_ImageView.setOnClickListener(this);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pull-down from the top is enabled, so the pull-down callback is the one that does
		// work.
		scrollView.setMode(Mode.PULL_FROM_START);
		headViewPager = (ShopHomeHeadViewPager) findViewById(R.id.head_viewpager);
		headViewPager.setListener(this);
		scrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Refresh uses state 2 for both requests, which forces fresh fetches; the banner
				// state 2 result only ends the refresh indicator.
				task_Banner(2);
				task_gridview(2);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}
		});
		gridView = (GridView) findViewById(R.id.grid_main);
		gridView.setOnItemClickListener(this);
		adapter = new MyGridAdapter();
		gridView.setAdapter(adapter);
		// The first load uses state 0, which does not set setForceUpdate on either request.
		task_Banner(0);
		task_gridview(0);
		// The user's logo path from Utils.getUser() is appended to the server base address and
		// shown with the head image options.
		VolleyManager.getInstance().displayImage(
				"http://203.0.113.10:8080/app/" + Utils.getUser().getLogoUrl(),
				head_ImageView,
				ImageLoaderManager.getInstance().getHeadOptions());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Categories whose name contains this text open the requirements screen with ismyself set
		// to false; every other category opens the goods list.
		if (goodsCatesDatas.get(position).getName().contains("需求")) {
			Intent needIntent = new Intent(this, RequirementsActivity.class);
			needIntent.putExtra("ismyself", false);
			startActivity(needIntent);
		}else{
			Intent intent = new Intent(this,
					ShopGoodsListActivity.class);
			intent.putExtra("id", goodsCatesDatas.get(position).getId());
			intent.putExtra("pid", goodsCatesDatas.get(position).getpId());
			intent.putExtra("name", goodsCatesDatas.get(position).getName());
			intent.putExtra("need_tab", true);
			// Started from the parent activity, and the result for request code 10 comes back
			// through onTabActivityResult.
			getParent().startActivityForResult(intent, 10);
		}
	}

	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 with result 12 opens the order screen with type 0 and leftbutton set; other
		// results only go on to the superclass.
		if(requestCode == 10&&resultCode==12){
			Intent allIntent = new Intent(this, ShopOrderActivity.class);
			allIntent.putExtra("leftbutton", true);
			allIntent.putExtra("type", 0);
			startActivity(allIntent);
		}
		super.onTabActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_ImageView:
			Intent myself_intent = new Intent(this, MyActivity.class);
			startActivity(myself_intent);
			break;
		case R.id.left_btn:
			Intent CityListActivity = new Intent(this, CityList.class);
			// Opens the city list with request code 102.
			startActivityForResult(CityListActivity, 102);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onSingleTouch(int currentItem) {

		Intent intent = new Intent(this, DetailActivity.class);
		// currentItem indexes data, so the pager's items must come from this same list; only the
		// goods name and id are copied into the GoodData sent to the detail screen.
		BannerData bannerData = data.get(currentItem);
		GoodData data = new GoodData();
		data.setGoodsName(bannerData.getGoodsName());
		data.setId(bannerData.getGoodsId());
		intent.putExtra("data", data);
		startActivity(intent);
	}

	/**
	 * Fetches banners. On state 0, a success with code 0 replaces data and reloads the pager; with
	 * state 2 the list stays as it is and only the refresh indicator is stopped.
	 */
	private void task_Banner(final int state) {
		GsonRequest<BannerResult> gsonRequest = new GsonRequest<BannerResult>(
				"http://203.0.113.10:8080/app/mobile/banner.htm", BannerResult.class,
				new Listener<BannerResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						if (state == 0) {

						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(BannerResult response, boolean iscache) {
						// The pull-refresh indicator is stopped first on success and on error
						// alike.
						scrollView.onRefreshComplete();
						if (response.getCode() == 0) {
							if (state == 0) {
								data.clear();
								data.addAll(response.getData());
								headViewPager.Loading(data);
							}

						} else {
							ToastUtil.showToast(ShopHomeActivity.this,
									response.getMsg());
							// On a first load, a non-zero code still loads the banners when the
							// response came from cache, after the message toast.
							if (state == 0)
								if (iscache) {
									data.clear();
									data.addAll(response.getData());
									headViewPager.Loading(data);
								}
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						scrollView.onRefreshComplete();
						ToastUtil
								.showToast(
										ShopHomeActivity.this,
										VolleyErrorHelper.getMessage(error,
												ShopHomeActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				});

		// States 2 and 5 force a fresh request; every request is queued under TAG.
		if (state == 2 | state == 5)
			gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance()
				.addToRequestQueue(gsonRequest, ShopHomeActivity.TAG);
	}

	/**
	 * Fetches top-level categories. Unlike banners, both state 0 and state 2 replace the grid data
	 * on code 0, whether or not the response is cached; this callback does not stop the refresh
	 * indicator.
	 */
	private void task_gridview(final int state) {
		GsonRequest<GoodsCatesResult> gsonRequest = new GsonRequest<GoodsCatesResult>(
				"http://203.0.113.10:8080/app/mobile/goodsCates.htm?pCateId=0",
				GoodsCatesResult.class, new Listener<GoodsCatesResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						if (state == 0)
							;
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(GoodsCatesResult response,
							boolean iscache) {
						if (response.getCode() == 0) {
							if (state == 0) {
								if (iscache) {
									goodsCatesDatas.clear();
									// A response without data or goodsEntity leaves the grid
									// cleared and empty rather than throwing.
									if (response.data != null && response.data.goodsEntity != null) {
										goodsCatesDatas.addAll(response.data.goodsEntity);
									}
									adapter.notifyDataSetChanged();
								} else {
									goodsCatesDatas.clear();
									if (response.data != null && response.data.goodsEntity != null) {
										goodsCatesDatas.addAll(response.data.goodsEntity);
									}
									adapter.notifyDataSetChanged();
								}
							}
							if (state == 2) {
								goodsCatesDatas.clear();
								if (response.data != null && response.data.goodsEntity != null) {
									goodsCatesDatas.addAll(response.data.goodsEntity);
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							ToastUtil.showToast(ShopHomeActivity.this,
									response.getMsg());
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						ToastUtil
								.showToast(
										ShopHomeActivity.this,
										VolleyErrorHelper.getMessage(error,
												ShopHomeActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				});

		if (state == 2 | state == 5)
			gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance()
				.addToRequestQueue(gsonRequest, ShopHomeActivity.TAG);
	}

	/**
	 * Grid adapter over goodsCatesDatas; click handling reads that list by position instead of
	 * through getItem.
	 */
	protected class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsCatesDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call, ignoring convertView, then filled with
			// the category name and icon.
			View view = View.inflate(ShopHomeActivity.this,
					R.layout.shop_home_gridview_item_layout, null);
			TextView title = (TextView) view.findViewById(R.id.name_textview);
			title.setText(goodsCatesDatas.get(position).getName());
			ImageView imageView = (ImageView) view
					.findViewById(R.id.icon_imageview);
			VolleyManager.getInstance().displayImage(
					"http://203.0.113.10:8080/app/" + goodsCatesDatas.get(position).getGoodsPics(),
					imageView,
					ImageLoaderManager.getInstance().getGridOptions());
			return view;
		}
	}
}
