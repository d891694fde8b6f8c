/*
 * Shows a paged, pull-to-refresh list of the signed-in user's shop orders, or their refund orders,
 * and the actions available on each one. The integer extra "type" picks the title, the endpoint
 * and the query, while the user's tour type, together with the isIsentryBuess flags of two
 * fragment managers, decides whether the list is requested and drawn as a buyer's or as a
 * merchant's. task fills the shared data list that MyAdapter renders, and `page` tracks the
 * paging. Actions such as paying, cancelling, confirming receipt, appraising and handling refunds
 * go through confirmation dialogs, further requests or other activities. After a successful
 * change, each one posts REQUESTREFRESH to the handler, which reloads page 1.
 */
package com.welritra.redwine.shop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnTabActivityResultListener;
import com.welritra.redwine.base.fragment.control.BusinessFragmentManager;
import com.welritra.redwine.base.fragment.control.JuyourenFragmentManager;
import com.welritra.redwine.base.fragment.control.TabOrderFragmentManager;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDetailResult;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.dao.OrderDataResult;
import com.welritra.redwine.dao.OrderGoodsData;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.DialogTool;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * Implements OnTabActivityResultListener so that results delivered to a parent tab host can also
 * reach onTabActivityResult, not only onActivityResult.
 */
public class ShopOrderActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnTabActivityResultListener {
	/**
	 * Tags every request added to the Volley queue, and is also returned by getMyTag.
	 */
	public static final String TAG = "ShopOrderActivity";
	private LayoutInflater mInflater;
	/**
	 * Read from the "leftbutton" extra. True means the activity was started on its own, with a
	 * back button. False means it is embedded in a tab, so some results have to be requested
	 * through getParent().
	 */
	private boolean leftbutton_show;
	private RefreshListViewLayout refreshListViewLayout;
	private MyAdapter adapter;
	/**
	 * Shared backing list for MyAdapter. task clears or extends it, and getView reads it by
	 * position. It must only change on the UI thread, followed by notifyDataSetChanged.
	 */
	private List<OrderData> data = new ArrayList<OrderData>();

	/**
	 * 1-based page index sent as curPage. Load-more increments it before requesting and rolls it
	 * back when that request fails, so a failed page can be fetched again.
	 */
	private int page = 1;
	/**
	 * List selector from the intent: 0, 1, 3, 4 and 6 list orders, while 5 and 7 list refund
	 * orders. 6 also switches goodsType to REBATE and shows an expiry date next to the freight.
	 */
	private int type = 0;
	private UserData userData;
	/**
	 * Both a message code for the handler and the request code used when starting child activities
	 * whose result should trigger a reload.
	 */
	public static final int REQUESTREFRESH = 10;
	/**
	 * Result code that a child activity returns when this list should reload.
	 */
	public static final int ONRESULTREFRESH = 11;
	/**
	 * Created on the UI thread, so callbacks from network listeners and dialogs can safely post
	 * REQUESTREFRESH here. Each such message restarts at page 1 with a forced refresh, state 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REQUESTREFRESH) {
				page = 1;
				task(2);
			}
			super.handleMessage(msg);
		}

		;
	};

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_layout);
		// Must be read before the title and right-button setup below, and before the first task
		// call, because all of them branch on type.
		type = getIntent().getIntExtra("type", 0);
		// userData must be set before the first task call. Both task and getView dereference it
		// without a null check.
		userData = Utils.getUser();
		leftbutton_show = getIntent().getBooleanExtra("leftbutton", false);
		mInflater = LayoutInflater.from(this);
		ImageButton back_Button = ((ImageButton) findViewById(R.id.left_btn));
		if (leftbutton_show) {
			back_Button.setVisibility(View.VISIBLE);
			back_Button.setOnClickListener(this);

		} else {
			// When embedded in a tab, registers this activity with the tab order manager instead
			// of showing a back button.
			TabOrderFragmentManager.getInstance().setFragmentActivity(this);
			back_Button.setVisibility(View.GONE);
		}
		TextView right_View = ((TextView) findViewById(R.id.right_btn));
		right_View.setVisibility(View.GONE);
		ImageButton right_Button = ((ImageButton) findViewById(R.id.right_imageview_btn));
		right_Button.setBackgroundResource(R.drawable.btn_search_select);
		right_Button.setOnClickListener(this);
		TextView title_View = (TextView) this.findViewById(R.id.title_text);
		// Only the "all orders" list (type 0) keeps the search button visible. Every other type
		// hides it and sets its own title. A type value with no branch here keeps the layout's
		// default title.
		if (type == 0) {
			title_View.setText("全部订单");
			right_Button.setVisibility(View.VISIBLE);
		}
		if (type == 1) {
			title_View.setText("待付款");
			right_Button.setVisibility(View.GONE);
		}
		if (type == 3) {
			title_View.setText("待收货");
			right_Button.setVisibility(View.GONE);
		}
		if (type == 4) {
			title_View.setText("已收货");
			right_Button.setVisibility(View.GONE);
		}
		if (type == 5) {
			title_View.setText("退换货");
			right_Button.setVisibility(View.GONE);
		}
		if(type==6){
			title_View.setText("免费喝红酒");
			right_Button.setVisibility(View.GONE);
		}
		if (type == 7) {
			title_View.setText("退换货");
			right_Button.setVisibility(View.GONE);
		}
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		// Hides the layout's pop view so only the list and its loading and retry views are used.
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		final PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		TextView againload_Button = refreshListViewLayout
				.getAgain_textView();
		// The retry text repeats the initial load (state 0), which clears the list and shows the
		// first-load indicator again.
		againload_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task(0);
			}

		});
		final ListView listview = (mPullRefreshListView.getRefreshableView());
		// 设置监听器
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull header shows the time of this refresh as its last-updated
						// label.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down resets paging and uses state 2, which forces a network update
						// and replaces the whole list.
						page = 1;
						task(2);
						// 刷新操作
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up advances the page before task(5) reads it. If the request fails,
						// task's callbacks decrement it again.
						page++;
						task(5);
					}

				});
		// The adapter is created before the first task call, because onNetworking for state 0
		// calls adapter.notifyDataSetChanged.
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemClickListener());
		// Initial load, state 0: may show cached data first, then the network result.
		task(0);
	}

	// 拓展时间
	public Calendar extendDate(Calendar src, int extendedDate) {
		// Adds whole days as a fixed millisecond offset and returns a new Calendar, leaving src
		// untouched. For example, extendedDate 3 adds 1000*60*60*24*3 = 259,200,000 ms. Because
		// the offset is fixed, a day is always counted as exactly 24 hours.
		Calendar out = Calendar.getInstance();
		long offset = 1000L * 60 * 60 * 24 * extendedDate; // 增加扩展的天数
		out.setTimeInMillis((src.getTimeInMillis() + offset));
		return out;
	}

	@Override
	public void onClick(View v) {
		// click_return runs before the switch, so it runs for every click handled here.
		click_return();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// Opens search for a result. When embedded (leftbutton_show false), the parent activity
		// starts it, so the result goes to the parent rather than to this activity.
		case R.id.right_imageview_btn:
			Intent intent = new Intent(this, SearchActivity.class);
			if (!leftbutton_show) {

				getParent().startActivityForResult(intent, REQUESTREFRESH);
			} else {
				startActivityForResult(intent, REQUESTREFRESH);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Requests one page of orders. state selects how the reply is merged: 0 is the initial load
	 * (clear, may use cache), 2 is a refresh (force network, replace the list), and 5 is load-more
	 * (force network, append, roll back page on failure). Every state writes only the shared data
	 * list and refreshListViewLayout's indicators.
	 */
	private void task(final int state) {
		String url = null;
		// Refund lists (5 and 7) use the refund endpoint. Type 6 queries the order endpoint with
		// type=2 and relies on goodsType REBATE. Every other type is passed through as the order
		// type.
		if (type == 5 || type == 7) {
			url = "http://203.0.113.10:8080" + "/redwine/"
					+ "mobile/refundOrders.htm";
		} else {
			if(type==6){
				url = "http://203.0.113.10:8080" + "/redwine/"
						+ "mobile/myOrder.htm?type=" + 2; 
			}else{
				url = "http://203.0.113.10:8080" + "/redwine/"
						+ "mobile/myOrder.htm?type=" + type; 
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Stored user type from preferences. It is compared only against "6" and must not be null
		// here.
		String userTyep = SystemPreferences.getinstance().getString("usertype");
		// Buyer branch: tour types 1, 4, 5 and 7, types 2 and 3 when JuyourenFragmentManager is
		// not in business mode, and type 6 when BusinessFragmentManager is not. These send userId.
		// The exception is a stored usertype "6" on the type-5 list, which sends merchantId
		// instead.
		if (userData.getTourUserType() == 1 || userData.getTourUserType() == 4
				|| userData.getTourUserType() == 5
				|| userData.getTourUserType() == 7
				|| ((userData.getTourUserType() == 2 || userData
						.getTourUserType() == 3) && (!JuyourenFragmentManager
						.getInstance().isIsentryBuess()))
				|| (userData.getTourUserType() == 6 && (!BusinessFragmentManager
						.getInstance().isIsentryBuess()))) {
			if (userTyep.equals("6") && type == 5) {
				params.put("merchantId", userData.getId() + "");
				params.put("userId", "");
			} else {
				params.put("userId", userData.getId() + "");
				params.put("merchantId", "");
			}
		} else if ((userData.getTourUserType() == 3 && JuyourenFragmentManager
				.getInstance().isIsentryBuess())
				|| (userData.getTourUserType() == 6
						&& BusinessFragmentManager.getInstance()
								.isIsentryBuess() && userTyep.equals("6"))) {
			params.put("userId", "");
			params.put("merchantId", userData.getId() + "");
		}
		params.put("curPage", page + "");
		// Type 6 asks for REBATE goods. Every other list asks for ORDINARY goods.
		if (type == 6) {
			params.put("goodsType", "REBATE");
		} else {
			params.put("goodsType", "ORDINARY");
		}
		// 实例化一个GsonRequest对象
		GsonRequest<OrderDataResult> gsonRequest = new GsonRequest<OrderDataResult>(
				url, OrderDataResult.class,
				new Listener<OrderDataResult>() {
					// Only the initial load clears the list before the request. It shows the
					// full-screen loading view when no cache exists, and the lighter indicator
					// otherwise.
					@Override
					public void onNetworking(boolean ishavecache) {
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
					public void onSuccess(OrderDataResult response,
							boolean iscache) {
						// A code of 0 means the server accepted the request. Any other code shows
						// the server's message and never touches the list.
						if (response.getCode() == 0) {
							// For state 0, a cached reply only fills the list. The later network
							// reply clears the loading state and replaces it. An empty network
							// result switches to the failed or empty view.
							if (state == 0) {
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
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							// Refresh replaces the list wholesale, so items deleted on the server
							// disappear. An empty reply shows the empty view.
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
							// Load-more appends, and an empty page only shows a "no more" toast.
							// The empty view appears only if the whole list is still empty.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData().size() == 0) {
									ToastUtil.showToast(ShopOrderActivity.this,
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
							ToastUtil.showToast(ShopOrderActivity.this,
									response.getMsg());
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
							// Stops the pull indicator for refresh and load-more. Leaving it
							// running would keep the list stuck in its refreshing state.
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
							// Rolls back the increment made in onPullUpToRefresh, so the next pull
							// requests the same page again.
							if (state == 5) {
								page--;
							}
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Network errors roll back load-more paging the same way as a non-zero
						// server code. For any state, they show the empty view only if nothing is
						// listed.
						if (state == 5) {
							page--;
						}
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(ShopOrderActivity.this,
								VolleyErrorHelper.getMessage(error,
										ShopOrderActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Refresh and load-more bypass the cache. The initial load (state 0) may be answered from
		// it first.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		// 添加到请求队列
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	// 商城订单确认收货
	private void task_received(int subOrderId) {
		// Confirms receipt of one sub-order for the current user. On code 0 it reloads page 1
		// through the handler, and on failure it only toasts. The loading dialog opens in
		// onNetworking and is dismissed in onSuccess, onError and onCancel.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subOrderId", subOrderId + "");
		params.put("userId", userData.getId() + "");
		String url = "http://203.0.113.10:8080" + "/redwine/"
				+ "mobile/received.htm";
		// 实例化一个GsonRequest对象
		GsonRequest<GoodDetailResult> gsonRequest = new GsonRequest<GoodDetailResult>(
				url, GoodDetailResult.class, new Listener<GoodDetailResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(GoodDetailResult response,
							boolean iscache) {
						DismissLoadDialog();
						if (response.getCode() == 0) {
							ToastUtil.showToast(ShopOrderActivity.this, "确认收货成功");
							handler.sendEmptyMessage(REQUESTREFRESH);
						} else {
							ToastUtil.showToast(ShopOrderActivity.this, "确认收货失败");
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(ShopOrderActivity.this,
								VolleyErrorHelper.getMessage(error,
										ShopOrderActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						DismissLoadDialog();
						super.onCancel();
					}
				}, params);
		// A state-changing call, so it is always sent over the network and never answered from
		// cache.
		gsonRequest.setForceUpdate(true);
		// 添加到请求队列
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

	}

	// 订单取消
	private void task_delete(int subOrderId) {
		// Cancels an order. The id argument is sent under the key orderId. Dialog and refresh
		// handling mirror task_received.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", subOrderId + "");
		params.put("userId", userData.getId() + "");
		String url = "http://203.0.113.10:8080" + "/redwine/"
				+ "mobile/delMyOrder.htm";
		// 实例化一个GsonRequest对象
		GsonRequest<GoodDetailResult> gsonRequest = new GsonRequest<GoodDetailResult>(
				url, GoodDetailResult.class, new Listener<GoodDetailResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(GoodDetailResult response,
							boolean iscache) {
						DismissLoadDialog();
						if (response.getCode() == 0) {
							ToastUtil.showToast(ShopOrderActivity.this, "取消成功");
							handler.sendEmptyMessage(REQUESTREFRESH);
						} else {
							ToastUtil.showToast(ShopOrderActivity.this, "取消失败");
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(ShopOrderActivity.this,
								VolleyErrorHelper.getMessage(error,
										ShopOrderActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						DismissLoadDialog();
						super.onCancel();
					}
				}, params);
		gsonRequest.setForceUpdate(true);
		// 添加到请求队列
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

	}

	/**
	 * Renders each OrderData as a card: order number, totals, freight, optional logistics, one
	 * inflated row per sub-order with its refund controls, and the order-level action buttons. The
	 * chosen branch depends on type, the user's tour type and the business-mode flags.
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
		public View getView(final int position, View converView, ViewGroup parent) {
			ViewHolder holder = null;
			// Standard view-holder reuse: the findViewById lookups run only for new views, and the
			// holder travels on the view's tag. stationListDesClick relies on that tag to toggle
			// the details.
			if (converView == null) {
				holder = new ViewHolder();
				converView = mInflater.inflate(
						R.layout.order_list_item_layout, null);
				holder.order_code_TextView = ((TextView) converView
						.findViewById(R.id.order_code));
				holder.state_textview = (TextView) converView
						.findViewById(R.id.state_textview);
				holder.fold_layout = (LinearLayout) converView
						.findViewById(R.id.fold_layout);
				holder.fold_btn = (TextView) converView
						.findViewById(R.id.fold_btn);
				holder.way_layout = (LinearLayout) converView
						.findViewById(R.id.way_layout);
				holder.note_layout = (LinearLayout) converView
						.findViewById(R.id.note_layout);
				holder.freight_layout = (LinearLayout) converView
						.findViewById(R.id.freight_layout);
				holder.freight_textview = (TextView) converView
						.findViewById(R.id.freight_textview);
				holder.time_textview = (TextView) converView
						.findViewById(R.id.time_textview);
				holder.way_textview = (TextView) converView
						.findViewById(R.id.way_textview);
				holder.note_textview = (TextView) converView
						.findViewById(R.id.note_textview);
				holder.location_way_layout = (LinearLayout) converView
						.findViewById(R.id.location_way_layout);
				holder.location_mobile_textview = (TextView) converView
						.findViewById(R.id.location_mobile_textview);
				holder.express_way_layout = (LinearLayout) converView
						.findViewById(R.id.express_way_layout);
				holder.way_companyname_textview = (TextView) converView
						.findViewById(R.id.way_companyname_textview);
				holder.way_price_textview = (TextView) converView
						.findViewById(R.id.way_price_textview);
				holder.way_code_textview = (TextView) converView
						.findViewById(R.id.way_code_textview);
				holder.total_price_TextView = (TextView) converView
						.findViewById(R.id.total_price);
				holder.btn_layout = (RelativeLayout) converView
						.findViewById(R.id.btn_layout);
				holder.submit_button_appraise = (TextView) converView
						.findViewById(R.id.submit_button_appraise);
				holder.submit_button_pay = (TextView) converView
						.findViewById(R.id.submit_button_pay);
				holder.submit_button_delete = (TextView) converView
						.findViewById(R.id.submit_button_delete);
				holder.submit_button_Receiving = (TextView) converView
						.findViewById(R.id.submit_button_Receiving);
				holder.order_layout = (LinearLayout) converView
						.findViewById(R.id.order_layout);
				converView.setTag(holder);

			} else {
				holder = (ViewHolder) converView.getTag();
			}
			// 详情处理
			holder.fold_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stationListDesClick(v);
				}
			});
			// The fold button carries the holder as its tag, so a tap on the button and a tap on
			// the row both reach the same fold_layout.
			holder.fold_btn.setTag(holder);

			// Recycled views keep the previous row's visibility, so every optional section and
			// button is reset to GONE before this row decides what to show.
			holder.way_layout.setVisibility(View.GONE);
			holder.submit_button_delete.setVisibility(View.GONE);
			holder.submit_button_pay.setVisibility(View.GONE);
			holder.submit_button_appraise.setVisibility(View.GONE);
			holder.submit_button_Receiving.setVisibility(View.GONE);
			holder.note_layout.setVisibility(View.GONE);
			// The type-5 refund list shows the refund order number. All other lists show the
			// sub-order number.
			if (type == 5) {
				holder.order_code_TextView.setText(data.get(position)
						.getRefundOrderNumber());
			} else {
				holder.order_code_TextView.setText(data.get(position)
						.getSubOrderNumber());
			}
			// Total is freight plus goods price, e.g. 10 + 100 gives "￥110.0". If getting the
			// freight value throws (for example when freight is null), the catch shows the goods
			// price alone.
			double total;
			try {
				total = data.get(position).getFreight().getValue()
						+ data.get(position).getTotalPrice().getValue();
			} catch (Exception e) {
				total = data.get(position).getTotalPrice().getValue();
			}
			holder.total_price_TextView.setText("￥" + total);
			if (!TextUtils.isEmpty(data.get(position).getNote())) {
				holder.note_layout.setVisibility(View.VISIBLE);
				holder.note_textview
						.setText(data.get(position).getNote() + "");
			}

			// The freight row is shown only when a freight object exists. Type 6 appends an expiry
			// date computed from the first sub-order's return ratio.
			if (data.get(position).getFreight() != null) {
				holder.freight_layout.setVisibility(View.VISIBLE);

				if (TextUtils.isEmpty(data.get(position).getFreight()
						.getValue() + "")) {
					if (type == 6) {
						String toDay = "";
						// Days left is 1 / return_ratio of the first sub-order. Any fractional
						// part rounds up below. For example, a ratio of 0.3 gives 3.33, so number
						// becomes 4. A ratio of 0.25 gives exactly 4.0, so number stays 4.
						double tedayNumber = 1
								/ data.get(position).getSubOrderDetails()
										.get(0).getReturn_ratio(); // 还可以喝几天
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat dateFormat;
						Date date;
						try {
							// The creation date is parsed with a non-padded year-month-day pattern
							// and formatted back zero-padded. On a parse error toDay stays empty,
							// and only the "0元" part carries information.
							dateFormat = new SimpleDateFormat("yyyy-M-d");
							date = dateFormat.parse(data.get(position)
									.getCreateDate());
							calendar.setTime(date);
							extendDate(calendar, (int) tedayNumber);
							int number = 0;
							if ((int) tedayNumber < tedayNumber) {
								number = (int) tedayNumber + 1;
							} else {
								number = (int) tedayNumber;
							}
							SimpleDateFormat Dateformat = new SimpleDateFormat(
									"yyyy-MM-dd");
							toDay = Dateformat.format(extendDate(calendar,
									number).getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}
						holder.freight_textview.setText("0元" + ";  到期时间:"
								+ toDay);
					} else {
						holder.freight_textview.setText("0元");
					}

				} else {
					// Same expiry calculation as above, but the freight amount is printed before
					// the date.
					if (type == 6) {
						String toDay = "";
						double tedayNumber = 1
								/ data.get(position).getSubOrderDetails()
										.get(0).getReturn_ratio(); // 还可以喝几天
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat dateFormat;
						Date date;
						try {
							dateFormat = new SimpleDateFormat("yyyy-M-d");
							date = dateFormat.parse(data.get(position)
									.getCreateDate());
							calendar.setTime(date);
							int number = 0;
							if ((int) tedayNumber < tedayNumber) {
								number = (int) tedayNumber + 1;
							} else {
								number = (int) tedayNumber;
							}
							SimpleDateFormat Dateformat = new SimpleDateFormat(
									"yyyy-MM-dd");
							toDay = Dateformat.format(extendDate(calendar,
									number).getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}
						holder.freight_textview.setText(data.get(position)
								.getFreight().getValue()
								+ "元" + ";  到期时间:" + toDay);
					} else {
						holder.freight_textview.setText(data.get(position)
								.getFreight().getValue() + "元");
					}
				}
			} else {
				holder.freight_layout.setVisibility(View.GONE);
			}
			// Sub-order rows are rebuilt from scratch on every bind. Removing the old ones stops a
			// recycled card from showing another order's goods.
			holder.order_layout.removeAllViews();
			ArrayList<OrderGoodsData> subOrderDetails = data.get(position)
					.getSubOrderDetails();
			for (int i = 0; i < subOrderDetails.size(); i++) {
				final OrderGoodsData subOrderdetail = subOrderDetails.get(i);
				View view = mInflater
						.inflate(R.layout.order_goods_list_item2_layout, null);
				holder.order_layout.addView(view);
				// Each row carries its own OrderGoodsData as a tag, so the click handler opens the
				// detail page for the item tapped rather than for the last item in the loop.
				view.setTag(subOrderdetail);
				view.setClickable(true);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderGoodsData orderGoodsData = (OrderGoodsData) v
								.getTag();
						// Builds a minimal GoodData from the sub-order, always typed ORDINARY, and
						// opens DetailActivity with it.
						GoodData data = new GoodData();
						data.setId(orderGoodsData.getGoodsId());
						data.setGoodsName(orderGoodsData.getGoodsName());
						data.setPrice(orderGoodsData.getPrice());
						data.setGoodsPicArray(orderGoodsData.getGoodsImg());
						data.setGoodsType("ORDINARY");
						Intent intent = new Intent(ShopOrderActivity.this,
								DetailActivity.class);
						intent.putExtra("data", data);
						intent.putExtra("name", "商城");
						startActivity(intent);
					}
				});
				LinearLayout note_layout = (LinearLayout) view
						.findViewById(R.id.note_layout);
				TextView note_textview = (TextView) view
						.findViewById(R.id.note_textview);

				LinearLayout refund_layout = (LinearLayout) view
						.findViewById(R.id.refund_layout);
				TextView refund_company_textview = (TextView) view
						.findViewById(R.id.refund_company_textview);

				TextView submit_button_returning = (TextView) view
						.findViewById(R.id.submit_button_returning);
				ImageView preview_imageview = (ImageView) view
						.findViewById(R.id.preview_imageview);
				TextView title_textview = (TextView) view
						.findViewById(R.id.title_textview);
				TextView now_price = (TextView) view
						.findViewById(R.id.now_price);
				TextView old_price = (TextView) view
						.findViewById(R.id.old_price);
				old_price.setVisibility(View.GONE);
				TextView number_textview = (TextView) view
						.findViewById(R.id.number_textview);
				// Thumbnails are loaded from the server's base path plus the relative path
				// returned for each item.
				VolleyManager.getInstance().displayImage(
						"http://203.0.113.10:8080"
								+ "/redwine/"
								+ subOrderdetail.getThumbnail(),
						preview_imageview,
						ImageLoaderManager.getInstance().getNormalOptions());
				title_textview.setText(subOrderdetail.getGoodsName());
				if (subOrderdetail.getPrice() != null) {
					now_price.setText("￥"
							+ subOrderdetail.getPrice().getValue());
				}
				number_textview.setText(subOrderdetail.getGoodsCount() + "");

				// Only the first refund record of an item is shown: its note, and its logistics
				// company and number when present. Items without refund records hide both
				// sections.
				if ((subOrderdetail.getRefundOrder() != null)
						&& subOrderdetail.getRefundOrder().size() > 0) {
					if (!TextUtils.isEmpty(subOrderdetail.getRefundOrder()
							.get(0).getNote())) {
						note_layout.setVisibility(View.VISIBLE);
						note_textview.setText(subOrderdetail.getRefundOrder()
								.get(0).getNote()
								+ "");
					} else {
						note_layout.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(subOrderdetail.getRefundOrder()
							.get(0).getLogisticsCompany())) {
						refund_layout.setVisibility(View.VISIBLE);
						refund_company_textview.setText(subOrderdetail
								.getRefundOrder()
								.get(0)
								.getLogisticsCompany()
								+ "  "
								+ subOrderdetail.getRefundOrder().get(0)
										.getLogisticsNumber());
					} else {
						refund_layout.setVisibility(View.GONE);
					}
				} else {
					note_layout.setVisibility(View.GONE);
					refund_layout.setVisibility(View.GONE);
				}
				// Buyer view, using the same user-type test as task. Refund controls appear only
				// on refund lists (5 and 7) or on orders with state 3. Each refund state picks a
				// label, and only states 8 (without return logistics) and 0 attach a click action.
				if (userData.getTourUserType() == 1
						|| userData.getTourUserType() == 4
						|| userData.getTourUserType() == 5
						|| userData.getTourUserType() == 7
						|| ((userData.getTourUserType() == 2 || userData
								.getTourUserType() == 3) && (!JuyourenFragmentManager
								.getInstance().isIsentryBuess()))
						|| (userData.getTourUserType() == 6 && (!BusinessFragmentManager
								.getInstance().isIsentryBuess()))) {
					if (type == 5
							|| type == 7
							|| data.get(position).getOderStuate() == 3) {
						// 退货中
						if (type == 6) {
							// For type 6, continue skips the refund button for this item. The loop
							// moves on to the next sub-order.
							continue;
						}
						// Several branches below read getRefundOrder().get(0) without checking it.
						// They assume that an item in refund state 8, 9, 6 or 10 has at least one
						// refund record.
						if (subOrderdetail.getRefundStuate() == 7) {
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("申请中");
						} else if (subOrderdetail.getRefundStuate() == 8
								&& refund_layout.getVisibility() == View.VISIBLE) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("换货中");
							} else {
								submit_button_returning.setText("退货中");
							}
						} else if (subOrderdetail.getRefundStuate() == 8) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("请换货");
							} else {
								submit_button_returning.setText("请退货");
							}
							// Refund lists use the row's own id, because there the row is the
							// refund order. Order lists use the id of the item's first refund
							// record. The click handler casts the tag to Integer.
							if (type == 5 || type == 7) {
								submit_button_returning.setTag(data
										.get(position).getId());
							} else {
								submit_button_returning.setTag(subOrderdetail
										.getRefundOrder().get(0).getId());
							}
							submit_button_returning
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int id = (Integer) v.getTag();
											DealOrderReturnEcpressage(id);
										}
									});
						} else if (subOrderdetail.getRefundStuate() == 9) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("已换货");
							} else {
								submit_button_returning.setText("已退货");
							}
						} else if (subOrderdetail.getRefundStuate() == 6) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("换货成功");
							} else {
								submit_button_returning.setText("退货成功");
							}
						} else if (subOrderdetail.getRefundStuate() == 10) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("退换失败");
							} else {
								submit_button_returning.setText("换退失败");
							}
						} else if (subOrderdetail.getRefundStuate() == 0) {
							// State 0 means the item can still be returned or exchanged. The
							// button carries the OrderGoodsData itself, and tapping it opens the
							// return request screen.
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("退换货");
							submit_button_returning.setTag(data.get(position)
									.getSubOrderDetails().get(i));
							submit_button_returning
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											OrderGoodsData data = (OrderGoodsData) v
													.getTag();
											DealOrderWantReturn(data);
										}
									});
						}
					}
				} else if (userData.getTourUserType() == 2
						|| userData.getTourUserType() == 3) {

					// Merchant view for tour types 2 and 3, active only in Juyouren business mode.
					// States 7 and 8 become actions, agree or refuse in dealRefundApply and
					// confirm receipt in DealRefundRecive. 9, 6 and 10 are labels only.
					if (JuyourenFragmentManager.getInstance().isIsentryBuess()) {
						// On order lists the tag is the first refund record's id. Refund lists
						// overwrite it with the row id inside the branches below.
						if ((type != 5 && type != 7)
								&& (subOrderdetail.getRefundStuate() == 7 || subOrderdetail
										.getRefundStuate() == 8)) {
							submit_button_returning.setTag(subOrderdetail
									.getRefundOrder().get(0).getId());
						}

						if (subOrderdetail.getRefundStuate() == 7) {

							submit_button_returning.setVisibility(View.VISIBLE);
							boolean orderOrChange = false;
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								orderOrChange = true;
							} else {
								orderOrChange = false;
							}
							if (orderOrChange) {
								submit_button_returning.setText("换货处理");
							} else {
								submit_button_returning.setText("退货处理");
							}
							if (type == 5 || type == 7) {
								submit_button_returning.setTag(data
										.get(position).getId());
							}
							// Copied into a final local so the click listener can capture whether
							// this is an exchange (zero refund total) or a return.
							final boolean z = orderOrChange;
							submit_button_returning
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int id = (Integer) v.getTag();
											dealRefundApply(z, id);
										}
									});
						} else if (subOrderdetail.getRefundStuate() == 8) {

							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("确认收货");
							if (type == 5 || type == 7) {
								submit_button_returning.setTag(data
										.get(position).getId());
							}
							submit_button_returning
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int id = (Integer) v.getTag();
											DealRefundRecive(id);
										}
									});
						} else if (subOrderdetail.getRefundStuate() == 9) {

							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("已换货");
							} else {
								submit_button_returning.setText("已退货");
							}
						} else if (subOrderdetail.getRefundStuate() == 6) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("换货成功");
							} else {
								submit_button_returning.setText("退货成功");
							}
						} else if (subOrderdetail.getRefundStuate() == 10) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("换货失败");
							} else {
								submit_button_returning.setText("退货失败");
							}
						}

					}
				} else if (userData.getTourUserType() == 6) {
					// Same merchant handling as the Juyouren branch, for tour type 6 while
					// BusinessFragmentManager reports business mode.
					if (BusinessFragmentManager.getInstance().isIsentryBuess()) {
						if ((type != 5 && type != 7)
								&& (subOrderdetail.getRefundStuate() == 7 || subOrderdetail
										.getRefundStuate() == 8)) {
							submit_button_returning.setTag(subOrderdetail
									.getRefundOrder().get(0).getId());
						}
						if (subOrderdetail.getRefundStuate() == 7) {
							submit_button_returning.setVisibility(View.VISIBLE);
							boolean orderOrChange = false;
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								orderOrChange = true;
							} else {
								orderOrChange = false;
							}
							if (orderOrChange) {
								submit_button_returning.setText("换货处理");
							} else {
								submit_button_returning.setText("退货处理");
							}
							if (type == 5 || type == 7) {
								submit_button_returning.setTag(data
										.get(position).getId());
							}
							final boolean z = orderOrChange;
							submit_button_returning
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int id = (Integer) v.getTag();
											dealRefundApply(z, id);
										}
									});
						} else if (subOrderdetail.getRefundStuate() == 8) {

							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("确认收货");
							if (type == 5 || type == 7) {
								submit_button_returning.setTag(data
										.get(position).getId());
							}
							submit_button_returning
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int id = (Integer) v.getTag();
											DealRefundRecive(id);
										}
									});
						} else if (subOrderdetail.getRefundStuate() == 9) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("已换货");
							} else {
								submit_button_returning.setText("已退货");
							}
						} else if (subOrderdetail.getRefundStuate() == 6) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("换货成功");
							} else {
								submit_button_returning.setText("退货成功");
							}
						} else if (subOrderdetail.getRefundStuate() == 10) {
							submit_button_returning.setVisibility(View.VISIBLE);
							if (subOrderdetail.getRefundOrder().get(0)
									.getTotalPrice().getValue() == 0) {
								submit_button_returning.setText("换货失败");
							} else {
								submit_button_returning.setText("退货失败");
							}
						}
					}
				}

			}
			// Order-level buttons apply only to order lists. Refund lists hide the button bar and
			// only set the state text further down.
			if ((type != 5 && type != 7)) {
				holder.btn_layout.setVisibility(View.VISIBLE);
				// Order state 0 shows pay and cancel. Both buttons carry the OrderData as a tag,
				// so their handlers act on this row's order.
				if (data.get(position).getOderStuate() == 0) {
					holder.submit_button_pay.setVisibility(View.VISIBLE);
					holder.submit_button_delete.setVisibility(View.VISIBLE);
					holder.submit_button_pay.setTag(data.get(position));
					holder.submit_button_delete.setTag(data.get(position));

					holder.submit_button_appraise.setVisibility(View.GONE);
					holder.submit_button_Receiving.setVisibility(View.GONE);
					holder.state_textview.setText("待付款");
					holder.submit_button_pay
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									OrderData data = ((OrderData) view.getTag());
									DealPay(data);
								}
							});
					holder.submit_button_delete
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									OrderData data = ((OrderData) view.getTag());
									Delete(data);
								}
							});

				} else if (data.get(position).getOderStuate() == 1) {

					// State 1 has no action, so the whole button bar is hidden.
					holder.submit_button_pay.setVisibility(View.GONE);
					holder.submit_button_delete.setVisibility(View.GONE);

					holder.submit_button_appraise.setVisibility(View.GONE);
					holder.submit_button_Receiving.setVisibility(View.GONE);
					holder.state_textview.setText("待发货");

					holder.btn_layout.setVisibility(View.GONE);
				} else if (data.get(position).getOderStuate() == 2) {
					// State 2 offers only confirm receipt.
					holder.submit_button_pay.setVisibility(View.GONE);
					holder.submit_button_delete.setVisibility(View.GONE);
					holder.submit_button_appraise.setVisibility(View.GONE);
					holder.submit_button_Receiving.setVisibility(View.VISIBLE);
					holder.submit_button_Receiving.setTag(data.get(position));
					holder.state_textview.setText("已发货");
					holder.submit_button_Receiving
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									OrderData data = ((OrderData) view.getTag());
									MakeSureReceive(data);
								}
							});
				} else if (data.get(position).getOderStuate() == 3) {
					// State 3 shows the appraise button while appraiseStatus is 0. At 1 the bar is
					// hidden and the order reads as completed.
					if (data.get(position).getAppraiseStatus() == 0) {
						holder.submit_button_appraise
								.setVisibility(View.VISIBLE);
						holder.state_textview.setText("待评价");
					} else if (data.get(position).getAppraiseStatus() == 1) {
						holder.btn_layout.setVisibility(View.GONE);
						holder.submit_button_appraise.setVisibility(View.GONE);
						holder.state_textview.setText("交易成功");
					}

					holder.submit_button_delete.setVisibility(View.GONE);
					holder.submit_button_pay.setVisibility(View.GONE);
					holder.submit_button_Receiving.setVisibility(View.GONE);
					holder.submit_button_appraise.setTag(data.get(position));
					holder.submit_button_appraise
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									OrderData data = ((OrderData) view.getTag());
									DealAppraise(data);
								}
							});
				}
				// Logistics details appear for states 2 and 3 when a logistics type is set. The
				// local-delivery type shows the driver's mobile, and any other type shows the
				// company and tracking number.
				if (((data.get(position).getOderStuate() == 3)
						|| (data.get(position).getOderStuate() == 2))
						&& (data.get(position).getLogistics().getLogType() != null)) {
					holder.way_layout.setVisibility(View.VISIBLE);
					if (data.get(position).getLogistics().getLogType()
							.equals("本地物流")) {
						holder.express_way_layout.setVisibility(View.GONE);
						holder.location_way_layout.setVisibility(View.VISIBLE);
						holder.location_mobile_textview.setText(data.get(
								position).getLogistics().getDriverMobile()
								+ "");
					} else {
						holder.location_way_layout.setVisibility(View.GONE);
						holder.express_way_layout.setVisibility(View.VISIBLE);
						holder.way_companyname_textview
								.setText(data.get(position).getLogistics()
										.getLogisticsPartment());
						holder.way_code_textview.setText(data.get(position)
								.getLogistics().getLogisticsNumber()
								+ "");
					}
					holder.time_textview.setText(data.get(position)
							.getCreateDate());
					holder.way_textview
							.setText(data.get(position).getLogistics()
									.getLogType());
					holder.way_price_textview.setText(data.get(position)
							.getFreight().getValue()
							+ "");
				}
			} else {
				// Refund-list rows: the state text depends on the viewer. Buyers and merchants get
				// different wording for states 7 and 8.
				holder.btn_layout.setVisibility(View.GONE);
				if (userData.getTourUserType() == 1
						|| userData.getTourUserType() == 4
						|| userData.getTourUserType() == 5
						|| userData.getTourUserType() == 7
						|| ((userData.getTourUserType() == 2 || userData
								.getTourUserType() == 3) && (!JuyourenFragmentManager
								.getInstance().isIsentryBuess()))
						|| (userData.getTourUserType() == 6 && (!BusinessFragmentManager
								.getInstance().isIsentryBuess()))) {
					// 退货中
					if (data.get(position).getRefundStuate() == 7) {
						holder.state_textview.setText("申请中");
					} else if (data.get(position).getRefundStuate() == 8) {
						if (data.get(position).getTotalPrice().getValue() == 0) {
							holder.state_textview.setText("换货中");
						} else {
							holder.state_textview.setText("退货中");
						}
					}
				} else if (userData.getTourUserType() == 2
						|| userData.getTourUserType() == 3) {
					if (JuyourenFragmentManager.getInstance().isIsentryBuess()) {
						if (data.get(position).getRefundStuate() == 7) {
							holder.state_textview.setText("等待处理");
						} else if (data.get(position).getRefundStuate() == 8) {
							holder.state_textview.setText("待收货");
						}
					}
				} else if (userData.getTourUserType() == 6) {
					if (BusinessFragmentManager.getInstance().isIsentryBuess()) {
						if (data.get(position).getRefundStuate() == 7) {
							holder.state_textview.setText("等待处理");
						} else if (data.get(position).getRefundStuate() == 8) {
							holder.state_textview.setText("待收货");
						}
					}
				}
				// These final states are labelled the same for everyone. A zero total on the
				// refund row selects the exchange wording.
				if (data.get(position).getRefundStuate() == 9) {
					if (data.get(position).getTotalPrice().getValue() == 0) {
						holder.state_textview.setText("已换货");
					} else {
						holder.state_textview.setText("已退货");
					}
				}
				if (data.get(position).getRefundStuate() == 6) {
					if (data.get(position).getTotalPrice().getValue() == 0) {
						holder.state_textview.setText("换货成功");
					} else {
						holder.state_textview.setText("退货成功");
					}
				}
				if (data.get(position).getRefundStuate() == 10) {
					if (data.get(position).getTotalPrice().getValue() == 0) {
						holder.state_textview.setText("换货失败");
					} else {
						holder.state_textview.setText("退货失败");
					}
				}
			}

			// The row is returned for the ListView to reuse. Its holder stays attached as its tag.
			return converView;
		}
	}

	/**
	 * Caches a card's child views. Holders are created only by getView and are found again through
	 * the view's tag.
	 */
	public class ViewHolder {
		private LinearLayout fold_layout;
		private TextView fold_btn;
		private TextView order_code_TextView;
		private TextView state_textview;

		private LinearLayout way_layout;
		private LinearLayout note_layout;
		private LinearLayout freight_layout;
		private TextView freight_textview;

		private TextView time_textview;
		private TextView way_textview;
		private TextView note_textview;
		private LinearLayout location_way_layout;
		private TextView location_mobile_textview;
		private LinearLayout express_way_layout;
		private TextView way_companyname_textview;
		private TextView way_price_textview;
		private TextView way_code_textview;

		public TextView total_price_TextView;
		private RelativeLayout btn_layout;
		public TextView submit_button_appraise;
		public TextView submit_button_delete;
		public TextView submit_button_pay;
		public TextView submit_button_Receiving;
		/**
		 * Container that getView empties and refills with one inflated row per sub-order on each
		 * bind.
		 */
		LinearLayout order_layout;
	}

	/**
	 * Row taps toggle details the same way as the fold button, because each row view's tag is also
	 * its ViewHolder.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			stationListDesClick(v);
		}
	}

	/**
	 * Toggles the details panel and flips the button text to match. Views with no ViewHolder tag
	 * are ignored.
	 */
	private void stationListDesClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder != null) {
			if (holder.fold_layout.getVisibility() == View.GONE) {

				holder.fold_layout.setVisibility(View.VISIBLE);
				holder.fold_btn.setText("隐藏详情");
			} else {
				holder.fold_layout.setVisibility(View.GONE);
				holder.fold_btn.setText("显示详情");
			}
		}
	}

	/**
	 * Asks before cancelling. On confirm, the dialog is dismissed first and task_delete is posted
	 * to run on a later pass of the UI thread's message loop.
	 */
	private void Delete(final OrderData data) {
		DialogTool
				.createNormalDialog(this, "取消订单", "是否确认取消订单", "取消订单",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										task_delete(data.getId());

									}
								});
							}
						}, "再想想吧", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
	}

	/**
	 * Builds the payment payload: the sum of every sub-order's score upper limit, the order total
	 * plus freight, and the order's ids and number. It then opens the payment choice screen with
	 * it.
	 */
	private void DealPay(OrderData data) {
		double goodsTotalScore = 0;
		try {
			ArrayList<OrderGoodsData> sub = data.getSubOrderDetails();
			// A sub-order with no score upper limit, or an order with no freight, throws here. The
			// catch reports it as an order-data error and nothing is launched.
			for (int j = 0; j < sub.size(); j++) {
				goodsTotalScore += sub.get(j).getScoreUpper().getValue();
			}
			CreateOrderData createOrderData = new CreateOrderData();
			createOrderData.setGoodsTotalPrice(data.getTotalPrice().getValue()
					+ data.getFreight().getValue());
			createOrderData.setTotalscore(goodsTotalScore);
			createOrderData.setId(data.getId());
			createOrderData.setTourOrderId(data.getTourOrderId());
			createOrderData.setOrderNumber(data.getSubOrderNumber());
			Intent intent = new Intent(ShopOrderActivity.this,
					BuyChoiceWayFragment.class);
			intent.putExtra("data", createOrderData);
			if (!leftbutton_show) {
				startActivity(intent);
			} else {
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(ShopOrderActivity.this, "订单信息异常");
		}

	}

	/**
	 * Confirm-receipt dialog. Like Delete, it dismisses first, then posts the request with
	 * task_received.
	 */
	private void MakeSureReceive(final OrderData data) {
		DialogTool.createNormalDialog(this, "确认收货", "是否确认收货", "确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								task_received(data.getId());
							}
						});
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void DealAppraise(OrderData data) {
		Intent intent = new Intent(ShopOrderActivity.this,
				OrderAppraiseActivity.class);
		intent.putExtra("data", data);
		// Only a standalone activity asks for a result. When embedded, the appraise screen's
		// result is not routed back here.
		if (leftbutton_show) {
			startActivityForResult(intent, REQUESTREFRESH);
		} else {
			startActivity(intent);
		}

	}

	/**
	 * Sends a merchant's refund decision. REFUND maps to refundStatus 2, REFUND_FALSE to 1 and
	 * REFUNDED to 0. Any other status string sends only refundOrderId.
	 */
	private void DealReturn(int detailId, String status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("refundOrderId", detailId + "");
		if (status.equals("REFUND")) {
			params.put("refundStatus", "2");
		}
		if (status.equals("REFUND_FALSE")) {
			params.put("refundStatus", "1");
		}
		if (status.equals("REFUNDED")) {
			params.put("refundStatus", "0");
		}
		// Logs the request parameters before sending.
		Log.d("GsonRequest", "===数据参数：===" + Utils.SystemOutPrintl(params));
		GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(
				"http://203.0.113.10:8080" + "/redwine/"
						+ "mobile/refundStatus.htm", MyResult.class,
				new Listener<MyResult>() {

					@Override
					public void onSuccess(MyResult response, boolean iscache) {
						DismissLoadDialog();
						// A null response only dismisses the dialog. A code of 0 triggers a page-1
						// reload, and any other code toasts the server's message.
						if (response != null) {
							if (response.getCode() == 0) {
								ToastUtil.showToast(ShopOrderActivity.this,
										"处理成功");
								handler.sendEmptyMessage(REQUESTREFRESH);
							} else {
								ToastUtil.showToast(ShopOrderActivity.this,
										response.getMsg());
							}
						}

					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(ShopOrderActivity.this,
								VolleyErrorHelper.getMessage(error,
										ShopOrderActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在提交，请稍后...");
						super.onNetworking(ishavecache);
					}
				}, params);
		// The decision must reach the server, so any cached response is bypassed.
		gsonRequest.setForceUpdate(true);

		// 添加到请求队列
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

	}

	/**
	 * Opens the return-logistics entry screen for the given id. When embedded, the parent starts
	 * it, so the REQUESTREFRESH result arrives at the tab host.
	 */
	private void DealOrderReturnEcpressage(int id) {
		Intent intent = new Intent(ShopOrderActivity.this,
				OrderReturnExpressageActivity.class);
		intent.putExtra("id", id);
		if (leftbutton_show) {
			startActivityForResult(intent, REQUESTREFRESH);
		} else {
			getParent().startActivityForResult(intent, REQUESTREFRESH);
		}

	}

	/**
	 * Opens the return or exchange request screen for one sub-order, using the same
	 * standalone-versus-embedded routing as above.
	 */
	private void DealOrderWantReturn(OrderGoodsData data) {
		Intent intent = new Intent(ShopOrderActivity.this,
				OrderWantReturnActivity.class);
		intent.putExtra("data", data);
		if (leftbutton_show) {
			startActivityForResult(intent, REQUESTREFRESH);
		} else {
			getParent().startActivityForResult(intent, REQUESTREFRESH);
		}

	}

	/**
	 * True means an exchange and false a return. Only the dialog wording differs. Agree sends
	 * REFUND and refuse sends REFUND_FALSE.
	 */
	private void dealRefundApply(final boolean returnOrchange, final int id) {
		String title = "";
		String message = "";
		if (returnOrchange) {
			title = "换货处理";
			message = "是否同意买家换货";
		} else {
			title = "退货处理";
			message = "是否同意买家退货";
		}
		DialogTool.createNormalDialog(this, title, message, "同意",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DealReturn(id, "REFUND");
					}
				}, "拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DealReturn(id, "REFUND_FALSE");
					}
				}).show();
	}

	/**
	 * Merchant receipt check for returned goods. "Received" sends REFUNDED, and "not received or
	 * problem" sends REFUND_FALSE.
	 */
	private void DealRefundRecive(final int id) {
		String title = "退货处理";
		String message = "是否收到退货";
		DialogTool.createNormalDialog(this, title, message, "已收到",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DealReturn(id, "REFUNDED");
					}
				}, "未收到或有问题", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DealReturn(id, "REFUND_FALSE");
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Direct results go through the same handling as results forwarded from a tab host.
		onTabActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

		// ONRESULTREFRESH reloads the list from page 1.
		if (resultCode == ONRESULTREFRESH) {
			handler.sendEmptyMessage(REQUESTREFRESH);
		} else if (resultCode == ONRESULTREFRESH) {
			if (leftbutton_show) {
				finish();
			}
		} else if (resultCode == 12) {
			// Result code 12 reloads the all-orders list in place. A standalone filtered list
			// passes 12 on to its own caller and closes.
			if (type == 0) {
				handler.sendEmptyMessage(REQUESTREFRESH);
			} else if (type != 0) {
				if (leftbutton_show) {
					setResult(resultCode);
					finish();
				}
			}
		}
		super.onTabActivityResult(requestCode, resultCode, data);
	}
}
