/*
 * Shows the signed-in user's consumption history as a paged pull-to-refresh list. Every load goes
 * through task(state), which posts a paged request; its listener updates the shared data list, the
 * adapter and the loading and empty states of RefreshListViewLayout. State 0 is a full reload, 2 a
 * pull-down refresh and 5 a pull-up for the next page. The page field is shared between the
 * refresh callbacks and the listener, which rolls it back when a next-page load fails. A full
 * reload runs on every onResume, on the retry text and on a tab selection.
 */
package com.welritra.redwine.shop.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.adapte.ExpenseLogAdapter;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.Order;
import com.welritra.redwine.dao.OrderLog;
import com.welritra.redwine.utils.ACache;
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

public class OutMenyLogActivity extends BaseFragmentActivity implements
		View.OnClickListener, RefreshListViewLayout.popItemSelect {
	public static final String TAG = "TwoLevelActivity";
	private TextView title_View;
	private String city;
	private LayoutInflater mInflater;
	private ExpenseLogAdapter adapter;
	/**
	 * Backing list given to the adapter once in onCreate; later loads change this same list in
	 * place and then notify the adapter.
	 */
	private ArrayList<Order> data = new ArrayList<Order>();
	/**
	 * One-based page sent as curPage; full reloads and pull-down reset it to 1, and pull-up raises
	 * it before its request.
	 */
	private int page = 1;// 页码
	private boolean isRequirement = false;
	
	private RefreshListViewLayout refreshListViewLayout;// 列表

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		// need_tab decides whether the layout's tab bar reports selections to ItemSelect or is
		// hidden.
		boolean need_tab = mIntent.getBooleanExtra("need_tab", false);
		city = TextUtils.isEmpty(ACache.get(this).getAsString("city")) ? "北京市"
				: ACache.get(this).getAsString("city");
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.common_listview_layout);

		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		title_View = (TextView) findViewById(R.id.title_text);
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		title_View.setText("消费记录");
		
		if (need_tab) {
			refreshListViewLayout.setpopItemSelect(this);
		} else {
			refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		}
		
		final PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						task(0);
					}
				});
		final ListView listview = mPullRefreshListView.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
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

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down always starts again at page 1 with state 2, which replaces the
						// list on success.
						page = 1;
						task(2);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page moves forward before the request so the next page is asked for.
						// If that load fails, the listener subtracts one again: page 3 becomes 4,
						// the request fails, page goes back to 3, and the next pull-up again asks
						// for page 4.
						page = page + 1;
						task(5);
					}
				});

		adapter = new ExpenseLogAdapter(this, data);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here fetches the list again each time the screen returns to the foreground,
		// not only when it is first created.
		task(0);
	}
    /**
     * state picks how results are merged: 0 clears the list and resets the page before sending, 2
     * replaces the list, and 5 appends to it.
     */
    private void task(final int state) {
		if (state == 0) {
			data.clear();
			page = 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curPage", new StringBuilder(String.valueOf(page)).toString());
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		String url = "http://203.0.113.10:8080/wineshop/mobile/consumptionDetails.htm?";
		GsonRequest<OrderLog> gsonRequest = new GsonRequest<OrderLog>(url,
				OrderLog.class, new Listener<OrderLog>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						// Only a full reload empties the visible list while it waits; the
						// first-loading state is shown when there is no cached copy, and the
						// lighter one when there is.
						if (state == 0) {
							data.clear();
							adapter.notifyDataSetChanged();
							if (!ishavecache) {
								refreshListViewLayout.First_loading();
							} else {
								refreshListViewLayout.UnFirst_loading();
							}
						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(OrderLog response, boolean iscache) {
						// A code of 0 marks a successful reply; any other code shows the server's
						// message instead.
						if(response.getCode() == 0){
							if (state == 0) {
								// A cached reply to a full reload fills the list through setData
								// without touching the loading state.
								if (iscache) {
									data.clear();
									if (response.getData() != null) {
										data.addAll(response.getData());
									}
									adapter.setData(data);
								} else {
									refreshListViewLayout.First_loaded_Success();
									data.clear();
									if (response.getData() != null) {
										data.addAll(response.getData());
									}
									adapter.notifyDataSetChanged();
									// An empty first page switches the layout to its failure or
									// empty state.
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								if(response.getData() != null){
									data.addAll(response.getData());
									adapter.notifyDataSetChanged();
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							if (state == 5) {//上拉加载更多
								refreshListViewLayout.UnFirst_loaded_done();
								// A missing or empty page shows the no-more-data toast and leaves
								// the list as it was.
								if (response.getData() == null || response.getData().size() == 0) {//没有更多数据弹出提示
									ToastUtil.showToast(
											OutMenyLogActivity.this,
											R.string.loadmoreNull);
								}
								if(response.getData() != null){
									data.addAll(response.getData());
								}
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}

						} else {
							ToastUtil.showToast(
									OutMenyLogActivity.this, response.getMsg());
							// On a failed full reload, a cached reply goes straight to the failure
							// state; a network reply ends loading and shows failure only if
							// nothing is listed.
							if (state == 0) {
								if (iscache) {
									refreshListViewLayout.First_loaded_Failed();
								} else {
									refreshListViewLayout.UnFirst_loaded_done();
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
							// Undoes the increment from onPullUpToRefresh, so the same page is
							// asked for next time.
							if (state == 5) {
								page = page - 1;
							}
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Same rollback for a transport error on a next-page load; every state
						// then ends loading and shows the failure state if the list is empty.
						if (state == 5) {
							page = page - 1;
						}
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}  
						ToastUtil.showToast(OutMenyLogActivity.this,
								VolleyErrorHelper.getMessage(error,
										OutMenyLogActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Refresh and next-page requests set force update. Full reloads leave it unset and may get
		// a cached reply, which the listener handles through iscache.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}
	
	@Override
	public void onClick(View v) {
		click_return();
		switch (v.getId()) {
		case R.id.left_btn:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void ItemSelect(int type) {
		task(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
