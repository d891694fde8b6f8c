/*
 * Shows a paged, pull-to-refresh list of the user's revenue or order entries, fetched as JSON from
 * one of two server endpoints chosen by the "type" intent extra. onCreate wires the back button,
 * the retry label and the pull listeners, then starts the first load. Every load goes through
 * getDate, whose state argument decides how the response is merged into the shared data list and
 * which loading-status calls the RefreshListViewLayout receives. The page field is shared between
 * the pull listeners and the request callbacks: a pull-up raises it before the request and a
 * failed pull-up lowers it again. MyAdapter renders the data rows, labelling each with its income
 * status and a time-and-amount line.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.Goods;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class RevenueInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	public static final String TAG = "RevenueInfoActivity";

	@Override
	public String getMyTag() {
		return TAG;
	}

	/**
	 * Set in onCreate; its id is sent as userId on every request, so getDate must not run before
	 * onCreate has assigned it.
	 */
	private UserData userData;
	private LayoutInflater mInflater;
	/**
	 * Read from the intent extra with a default of 0, which sends no goodsType and uses the order
	 * endpoint.
	 */
	private int type;//type=1--期货  type=2--消费 type=7--普通
	private MyAdapter adapter;
	private RefreshListViewLayout refreshListViewLayout;
	/**
	 * One-based page number sent as curPage; pull-down resets it to 1, pull-up increments it, and
	 * a failed pull-up rolls it back.
	 */
	private int page = 1;
	/**
	 * Backing list read directly by MyAdapter; states 0 and 2 replace its contents, state 5
	 * appends to them.
	 */
	private ArrayList<GoodsInfoList> data = new ArrayList<GoodsInfoList>();


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_revenueinfo);
		userData = Utils.getUser();
		type = getIntent().getIntExtra("type", 0);

		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);

		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("我的拍卖");

		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		// The retry label reloads as a first load (state 0), so the cache-dependent loading views
		// in onNetworking apply again.
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getDate(0);
					}
				});
		final ListView listview = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Restarts from the first page before the forced refresh, e.g. after
						// reaching page 3 the next request sends curPage=1 and the list is
						// replaced.
						page = 1;
						getDate(2);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Incremented before the request so curPage names the next page; if the
						// request fails, the callbacks decrement it so the next pull asks for the
						// same page again.
						page++;
						getDate(5);
					}
				});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);

		getDate(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:// 左边按钮
			this.finish();
			break;

		default:
			break;
		}
	}

	// state: 0 = first load, 2 = forced refresh, 5 = load next page
	public void getDate(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		// goodsType is FUTURES for type 1 and ORDINARY for type 7; type 2 and any other value send
		// no goodsType at all.
		if(type == 1){
			params.put("goodsType", "FUTURES");
		}else if(type == 2){
		}else if(type == 7){
			params.put("goodsType", "ORDINARY");
		}  
		params.put("curPage", page + "");
		params.put("userId",String.valueOf(userData.getId()));
		String url = null;
		// Only type 1 uses the earnings endpoint; every other type, including the default 0, uses
		// the order endpoint.
		if(type == 1){
			url = "http://203.0.113.10:8080/shop/mobile/earningList.htm?";
		}else{
			url = "http://203.0.113.10:8080/shop/mobile/myOrder.htm?";
		}
		
		GsonRequest<Goods> gsonRequest = new GsonRequest<Goods>(url, Goods.class,
				new Listener<Goods>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						// Only the first load touches the loading views here: with no cache the
						// full first-loading view is shown, otherwise the lighter one.
						if (state == 0) {
							if (!ishavecache) {
								refreshListViewLayout.First_loading();
							} else {
								refreshListViewLayout.UnFirst_loading();
							}
						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(Goods response, boolean iscache) {
						// A code of 0 marks success; any other code shows the server's msg as a
						// toast and takes the failure path below.
						if (response.getCode() == 0) {
							if (state == 0) {
								// A cached response only replaces the rows, while a network
								// response also ends the first-loading view before replacing them.
								if (iscache) {
									data.clear();
									data.addAll(response.getData());
									adapter.notifyDataSetChanged();
								} else {
									refreshListViewLayout
											.First_loaded_Success();
									data.clear();
									data.addAll(response.getData());
									adapter.notifyDataSetChanged();
									// An empty result after the load switches the layout to its
									// failed view, which serves as the empty state.
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout
											.First_loaded_Failed();
								}
							}
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								// An empty extra page only shows the "load more" toast; the rows
								// already in data are kept.
								if (response.getData().size() == 0) {
									ToastUtil.showToast(
											RevenueInfoActivity.this,
											R.string.loadmoreNull);
								}
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout
											.First_loaded_Failed();
								}
							}
						} else {
							ToastUtil.showToast(RevenueInfoActivity.this,
									response.getMsg());
							if (state == 0) {
								if (iscache) {
									refreshListViewLayout
											.First_loaded_Failed();
								} else {
									refreshListViewLayout
											.UnFirst_loaded_done();

									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							// Rolls back the increment made by the pull-up listener, since that
							// page was not delivered.
							if (state == 5) {
								page--;
							}
							if (state == 2
									|| state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
						}
						
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Same rollback as the failure branch of onSuccess; the failed view is
						// shown only when no rows are displayed.
						if (state == 5) {
							page--;
						}
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(RevenueInfoActivity.this,
								VolleyErrorHelper.getMessage(error,RevenueInfoActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				},params);
		// Only the two pull states mark the request force-update; the first load leaves the
		// default, which is the case where the callbacks distinguish cached responses.
		if (state == 2
				|| state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		// Requests are queued under TAG, grouping every request from this screen.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child activity's result code is passed on as this activity's own result, and this
		// screen then closes.
		setResult(resultCode);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads the outer data list directly, so each change to data is followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the four row views on the inflated row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			ImageView item_iv_img;
			TextView item_tv_name;
			TextView item_tv_type;
			TextView item_tv_time;

			public ViewHolder(View view) {
				item_iv_img = (ImageView) view.findViewById(R.id.item_iv_img);
				item_tv_name = (TextView) view.findViewById(R.id.item_tv_name);
				item_tv_type = (TextView) view.findViewById(R.id.item_tv_type);
				item_tv_time = (TextView) view.findViewById(R.id.item_tv_time);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_revenueinfo, null);
				holder = new ViewHolder(convertView);
				// Visibility is set only when a row is inflated; this is enough because type is
				// fixed for the activity's lifetime.
				if(type == 2){
					holder.item_tv_type.setVisibility(View.INVISIBLE);
				}else{
					holder.item_tv_type.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_tv_name.setText(data.get(position).getGoodsInfo());
			// The bare prefix is kept for a null, empty or unrecognised status; e.g. "REBATE"
			// becomes the rebate label and "UNKNOWN" stays as the prefix alone.
			String statusType = "收益类型：";
			if(data.get(position).getIncome_status()!=null){
				if("".equals(data.get(position).getIncome_status())){
				}else{
					if(data.get(position).getIncome_status().equals("NORMAL")){
						statusType = "收益类型：普通";
					}else if(data.get(position).getIncome_status().equals("FUTURES")){
						statusType = "收益类型：期货收益";
					}else if(data.get(position).getIncome_status().equals("REBATE")){
						statusType = "收益类型：返利收益";
					}else if(data.get(position).getIncome_status().equals("REDEEM")){
						statusType = "收益类型：赎回(返还金额)";
					}else if(data.get(position).getIncome_status().equals("REDEEM_FEE")){
						statusType = "收益类型：赎回（手续费） ";
					}else if(data.get(position).getIncome_status().equals("TRANSACTION")){
						statusType = "收益类型：转让 ";
					}else if(data.get(position).getIncome_status().equals("TRANSACTION_FEE")){
						statusType = "收益类型：转让(费用) ";
					}
				}
			}
			holder.item_tv_type.setText(statusType);
			// Type 2 labels the date as consumption time, other types as revenue time; both append
			// the entry's total price value as the amount.
			if(type == 2){
				holder.item_tv_time.setText("消费时间："
						+ data.get(position).getCreateDate()+"    金额："+data.get(position).getTotalPrice().value);
			}else{
				holder.item_tv_time.setText("收益时间："
						+ data.get(position).getCreateDate()+"    金额："+data.get(position).getTotalPrice().value);
			}			return convertView;
		}
	}
	
	class goodsTag{
		private int shopId;
		private int goodsId;
	}
}
