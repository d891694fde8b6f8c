/*
 * Shows a pull-to-refresh list of the current user's earnings records, fetched page by page
 * through a Gson-parsed request that sends goodsType, curPage and userId. onCreate wires the retry
 * view and the pull-down and pull-up gestures to getDate, using state codes 0 (first load or
 * retry), 2 (refresh) and 5 (next page). getDate's listener replaces or appends rows in the shared
 * data list, then drives the loading layout. The page field is shared state: codes 0 and 2 reset
 * it to 1, code 5 increments it first and rolls it back when that fetch fails.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.Info;
import com.welritra.redwine.dao.InfoList;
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

/**
 * ClassName: RevenueActivity
 * Function: 收益详情
 */
public class RevenueActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "RevenueActivity";
	private RefreshListViewLayout refreshListViewLayout;
	/**
	 * 1-based page number sent as curPage; getDate reads it when called, so callers must set it
	 * beforehand.
	 */
	private int page = 1;
	/**
	 * Rows shown by MyAdapter; codes 0 and 2 replace its contents, while code 5 appends, so it
	 * grows across pages.
	 */
	private ArrayList<InfoList> data = new ArrayList<InfoList>();
	private MyAdapter adapter;
	private LayoutInflater mInflater;
	private UserData userData;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revenueinfo);
		// Read once here; every getDate call sends its id, so it must be set before the first
		// getDate(0) below.
		userData = Utils.getUser();
		// 返回按钮
		ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);

		mInflater = LayoutInflater.from(this);

		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);

		TextView title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText("收益详情");

		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Retry starts again from page 1 with code 0, so the first-load success
						// and failure branches apply again.
						RevenueActivity.this.page = 1;
						getDate(0);
					}
				});
		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Builds a date-and-time label with abbreviated fields for the pull
						// header's "last updated" text.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down always restarts from page 1 with code 2, which also sets
						// force-update on the request further down.
						RevenueActivity.this.page = 1;
						getDate(2);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Asks for another page only when at least 10 rows are loaded; with 7
						// rows, page stays 1 and the gesture just ends via First_loaded_Success.
						if (data.size() >= 10) {
							RevenueActivity.this.page++;
							getDate(5);
						} else {
							refreshListViewLayout.First_loaded_Success();
						}
					}
				});
		adapter = new MyAdapter();
		data.clear();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// First load of page 1, using code 0.
		getDate(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	// 收益详情列表
	public void getDate(final int state) {
		// Builds the request for the current page and queues it; state picks how the listener
		// treats the reply. On success, values other than 0, 2 and 5 change nothing.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goodsType", "FUTURES");
		params.put("curPage", page + "");
		params.put("userId", userData.getId() + "");
		String url = "http://203.0.113.10:8080/shop/mobile/earningList.htm?";
		GsonRequest<Info> gsonRequest = new GsonRequest<Info>(url, Info.class,
				new Listener<Info>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						// Only the first load (state 0) changes the loading layout here, and the
						// call it makes depends on whether a cached copy exists.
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
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onSuccess(Info response, boolean iscache) {
						// A code of 0 marks a successful reply; any other code shows the server's
						// msg text in a toast instead.
						if (response.getCode() == 0) {
							if (state == 0) {
								// A cached reply for state 0 fills the list without ending the
								// first-load state; only a non-cache reply calls
								// First_loaded_Success, and it shows the failure view if no rows
								// came back.
								if (iscache) {
									data.clear();
									if (response.getData() != null
											&& response.getData().size() > 0) {
										data.addAll(response.getData());
									}
									adapter.notifyDataSetChanged();
								} else {
									refreshListViewLayout.First_loaded_Success();
									data.clear();
									if (response.getData() != null
											&& response.getData().size() > 0) {
										data.addAll(response.getData());
									}
									adapter.notifyDataSetChanged();
									if (data.size() == 0) {
										Log.d(TAG, "1");
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							// Refresh replaces every row with page 1's data, discarding any
							// appended pages.
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								if (response.getData() != null
										&& response.getData().size() > 0) {
									data.addAll(response.getData());
								}
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									Log.d(TAG, "2");
									refreshListViewLayout.First_loaded_Failed();
								}
							}
							// Next page is appended; for example, page 2 returning 10 rows on top
							// of 10 makes 20. An empty page shows the loadmoreNull toast and
							// leaves page incremented.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData() == null
										|| response.getData().size() == 0) {
									ToastUtil.showToast(RevenueActivity.this,
											R.string.loadmoreNull);
								}
								if (response.getData() != null
										&& response.getData().size() > 0) {
									data.addAll(response.getData());
								}
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									Log.d(TAG, "3");
									refreshListViewLayout.First_loaded_Failed();
								}
							}
						} else {
							ToastUtil.showToast(RevenueActivity.this,
									response.getMsg());
							// For state 0, a cached error reply goes straight to the failure view.
							// A live one shows the failure view only when no rows are loaded.
							if (state == 0) {
								if (iscache) {
									Log.d(TAG, "4");
									refreshListViewLayout.First_loaded_Failed();
								} else {
									refreshListViewLayout.UnFirst_loaded_done();
									if (data.size() == 0) {
										Log.d(TAG, "5");
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (state == 5) {
									// Rolls back the increment made before the pull-up, so a
									// failed page 2 returns page to 1 and the next pull-up asks
									// for page 2 again.
									RevenueActivity.this.page--;
								}
							}
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Network errors end any loading state for every code. The failure view is
						// shown only when the list is still empty, so rows already loaded stay
						// visible.
						refreshListViewLayout.UnFirst_loaded_done();
						if (state == 5) {
							RevenueActivity.this.page--;
						}
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(RevenueActivity.this,
								VolleyErrorHelper.getMessage(error,
										RevenueActivity.this));
						super.onError(error, iscache);
					}

				}, params);
		// Refresh and next-page requests set force-update; the first load does not, so it can be
		// answered from cache.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		// Queued under this activity's TAG.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,
				RevenueActivity.TAG);
	}

	class goodsTag {
		private int goodsId;
		private int shopId;
	}

	/**
	 * Renders data row by row; the item id is just the position.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflates a row and builds its holder only for new views; recycled views reuse
				// the holder stored in their tag.
				convertView = mInflater.inflate(R.layout.item_revenueinfo, null);
				holder = new ViewHolder(convertView);
				holder.item_tv_type.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both the earnings time and the expiry time below are formatted from the same term
			// field.
			holder.item_tv_time.setText("收益时间："
					+ Utils.LongToDataDD(data.get(position).getTerm())
					+ "    金额："
					+ data.get(position).getAmount().value);
			holder.item_iv_img.setVisibility(View.GONE);
			String statusType = "收益类型：";
			// FUTURES rows show expiry and the fixed ratio, parsed from a string and scaled by
			// 100, so "0.5" displays as "50.0%". REBATE rows hide expiry and scale returnRatio by
			// 100 in the same way.
			if (data.get(position).getGoodsType().equals("FUTURES")) {
				holder.item_tv_gotime.setVisibility(View.VISIBLE);
				holder.item_tv_gotime.setText("到期时间："
						+ Utils.LongToDataDD(data.get(position).getTerm()));
				double fixde = Double.parseDouble(data.get(position).getFixed()) * 100;
				holder.item_tv_name.setText("固定收益比例：" + fixde + "%");
			} else if (data.get(position).getGoodsType().equals("REBATE")) {
				double fanlibili = data.get(position).getReturnRatio() * 100;
				holder.item_tv_gotime.setVisibility(View.GONE);
				holder.item_tv_name.setText("每日返利：" + fanlibili + "%");
			}
			// Maps each known income_status code to a label after the "收益类型：" prefix; an unmatched
			// status shows the prefix alone.
			if (data.get(position).getIncome_status().equals("NORMAL")) {
				statusType += "普通";
			} else if (data.get(position).getIncome_status()
					.equals("FUTURES")) {
				statusType += "期货收益";
			} else if (data.get(position).getIncome_status()
					.equals("REBATE")) {
				statusType += "返利收益";
			} else if (data.get(position).getIncome_status()
					.equals("REDEEM")) {
				statusType += "赎回(返还金额)";
			} else if (data.get(position).getIncome_status()
					.equals("REDEEM_FEE")) {
				statusType += "赎回（手续费） ";
			} else if (data.get(position).getIncome_status()
					.equals("TRANSACTION")) {
				statusType += "转让 ";
			} else if (data.get(position).getIncome_status()
					.equals("TRANSACTION_FEE")) {
				statusType += "转让(费用) ";
			}
			holder.item_tv_type.setText(statusType);
			return convertView;
		}

		/**
		 * Holds the row's views, looked up once per inflated layout.
		 */
		public class ViewHolder {
			ImageView item_iv_img;
			TextView item_tv_name, item_tv_time, item_tv_gotime, item_tv_type;

			public ViewHolder(View view) {
				item_iv_img = (ImageView) view.findViewById(R.id.item_iv_img);
				item_tv_name = (TextView) view.findViewById(R.id.item_tv_name);
				item_tv_type = (TextView) view.findViewById(R.id.item_tv_type);
				item_tv_time = (TextView) view.findViewById(R.id.item_tv_time);
				item_tv_gotime = (TextView) view
						.findViewById(R.id.item_tv_gotime);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the returned result code on as this activity's own result and closes this screen
		// as well.
		setResult(resultCode);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
