/*
 * Shows an order search screen: the user types a keyword, and the screen posts it with the user id
 * and a 1-based page number to a search endpoint. It lists the matching orders with per-order and
 * per-item action buttons. The single task method serves three request kinds, all sharing the data
 * list, key and page: a new search (state 0), a pull-down refresh (state 2) and a pull-up next
 * page (state 5). Row buttons open payment, appraisal and return screens, or confirm receipt and
 * cancel orders after a dialog. A successful confirm or cancel re-runs the search from page 1
 * through handler message 10.
 */
package com.welritra.redwine.shop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.control.BusinessFragmentManager;
import com.welritra.redwine.base.fragment.control.JuyourenFragmentManager;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.GoodDetailResult;
import com.welritra.redwine.dao.GoodsList;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.dao.OrderDataResult;
import com.welritra.redwine.dao.OrderGoodsData;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.DialogTool;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class SearchActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Orders shown by the adapter; every request callback replaces or extends this list and then
	 * notifies the adapter.
	 */
	private List<OrderData> data = new ArrayList<OrderData>();
	private ArrayList<GoodsList> data_more = new ArrayList<GoodsList>();
	private RefreshListViewLayout refreshListViewLayout;
	private LayoutInflater mInflater;
	private MyAdapter adapter;
	private UserData userData;
	private TextView right_View;
	private EditText search_EditTex;
	/**
	 * Last submitted search text; pull-down and pull-up reuse it so paging stays on the same query
	 * even if the box was edited since.
	 */
	private String key;
	/**
	 * 1-based page sent as curPage; reset to 1 for new searches and refreshes, incremented only by
	 * pull-up.
	 */
	private int page = 1;
	/**
	 * Which mode the right button is in (true means search); setRightButton compares against it so
	 * listeners are only rebound on a real change.
	 */
	private boolean mIssearch;

	/**
	 * Message 10 is sent after a successful receive-confirm or cancel, so the list reloads with
	 * the order's new state.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==10){
				// Reads the box again rather than reusing key, so the reload uses whatever text is
				// currently entered.
				key=search_EditTex.getText().toString().trim();
				page=1;
				task(0,key);
			}
		
			super.handleMessage(msg);
		}
		
	};
	@Override
	public String getMyTag() {
		return TAG;
	}

	public static final String TAG = "SearchActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.search_layout);
		// Cached once here; row rendering and the receive and cancel requests read the user type
		// and id from it, while task fetches the user again on each call.
		userData = Utils.getUser();
		right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setOnClickListener(this);
		search_EditTex = (EditText) findViewById(R.id.search_edittext);
		search_EditTex.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Switches the right button to search mode as soon as any text exists, and back to
			// cancel mode when the box is emptied.
			@Override
			public void afterTextChanged(final Editable s) {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {
					public void run() {
						if (s.length() > 0) {

							setRightButton(true);

						} else if (s.length() == 0) {
							setRightButton(false);
						}
					}
				});

			}
		});
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		// Hides the layout's pop view, which this screen does not use.
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		final ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					// Stamps the pull header with the current date and time, then reloads page 1
					// of the current key as state 2.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						page = 1;
						task(2,key);
					}

					// The page is advanced before the request; onError moves it back for state 5
					// so a failed page is requested again on the next pull.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page += 1;
						task(5,key);
					}
				});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemListener());
		search_EditTex.setFocusable(true);
		// Keeps the soft keyboard shown whenever the search box gains focus.
		search_EditTex.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean gainFocus) {
				if (gainFocus) {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		// The keyboard's search action hides the keyboard through close_key and starts a new
		// state-0 search from page 1; other actions return false so default handling still runs.
		search_EditTex.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					close_key();
					key=search_EditTex.getText().toString().trim();
					page = 1;
					task(0,key);
					return true;
				}
				return false;
			}
		});
	}



	/**
	 * Swaps the right button's label and listener between search mode (run a new search) and
	 * cancel mode (close the screen). Until the first text is typed, the listener set in onCreate
	 * is still active, and that listener also finishes the activity.
	 */
	private void setRightButton(boolean issearch) {
		if (mIssearch != issearch) {
			if (issearch) {
				mIssearch = true;
				right_View.setText("搜索");
				right_View.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						key=search_EditTex.getText().toString().trim();
						page = 1;
						task(0,key);
									}
				});
			

            } else {
            	mIssearch = false;
            	right_View.setText("取消");
            	// mIssearch is already false when this clears the box, so the text-change callback
            	// it triggers finds no mode change and does not loop.
            	search_EditTex.setText("");
            	right_View.setOnClickListener(new OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			 finish();
            		}
            	});
            }
        }
	}



	/**
	 * state selects how the response is merged: 0 replaces the list and drives the first-load
	 * indicators, 2 replaces it after a refresh, and 5 appends a further page. The page field must
	 * be set before calling, because it is read here when the params are built.
	 */
	private void task(final int state,String searchKey) {
		HashMap<String,String> params = new HashMap<String, String>();
		String url="";
		url = "http://203.0.113.10:8080/app/mobile/searchOrder.htm";
		// The user is fetched again for each request rather than read from userData.
		params.put("userId", Utils.getUser().getId()+"");
		params.put("searchKey", searchKey+"");
		params.put("curPage", page+"");
		GsonRequest<OrderDataResult> gsonRequest = new GsonRequest<OrderDataResult>(url, OrderDataResult.class,
				new Listener<OrderDataResult>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						refreshListViewLayout.setVisibility(View.VISIBLE);
						// Only a new search empties the list up front. Refresh and load-more keep
						// the old rows visible until the response arrives.
						if (state == 0) {
							data.clear();
							adapter.notifyDataSetChanged();
							// Shows the full first-load indicator when nothing is cached, and the
							// lighter one when a cached result is expected first.
							if (!ishavecache)
								refreshListViewLayout.First_loading();
							else {
								refreshListViewLayout.UnFirst_loading();
							}
						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(OrderDataResult response, boolean iscache) {
						// A code of 0 marks success; any other code is reported with the server's
						// message.
						if (response.getCode() == 0) {
							if (state == 0) {
								// A cached response only fills the list, leaving the indicator
								// alone. The network response that may follow marks the load done
								// and shows the failed or empty view if it holds no orders.
								if (iscache) {
									data.clear();
									data.addAll(response.getData());
									adapter.notifyDataSetChanged();
								} else {
									refreshListViewLayout.First_loaded_Success();
									data.clear();
									data.addAll(response.getData());
									adapter.notifyDataSetChanged();
									if (data.size() == 0) {
										refreshListViewLayout.First_loaded_Failed();
									}
								}
							}
							// Refresh replaces all rows with page 1; an empty result falls back to
							// the failed or empty view.
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
							// Load-more appends. An empty page only shows a toast, while the list
							// keeps its earlier rows; the failed view appears only if nothing is
							// shown at all.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData().size() == 0) {
									ToastUtil.showToast(SearchActivity.this, R.string.loadmoreNull);
								}
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
						} else {
							ToastUtil.showToast(SearchActivity.this, response.getMsg());
							// On a non-zero code for a new search, a cached answer shows the
							// failed view. A network answer ends the loading indicator and shows
							// the failed view only if the list is empty.
							if (state == 0) {
								if (iscache) {
									refreshListViewLayout.First_loaded_Failed();
								} else {
									refreshListViewLayout.UnFirst_loaded_done();
									if (data.size() == 0) {
										refreshListViewLayout.First_loaded_Failed();
									}
								}
							}
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
							if (state == 5) {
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
						// Example: pulling up from page 2 sets page to 3; if that request fails,
						// page returns to 2, so the next pull asks for 3 again.
						if (state == 5) {
							page -= 1;
						}
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(SearchActivity.this,
								VolleyErrorHelper.getMessage(error, SearchActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, params);
		// Only refresh and load-more set the force-update flag. A new search goes out without it,
		// which is why its callbacks handle both cached and network responses.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		// Requests are tagged with this screen's TAG.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * Handles the right button only while it still has the listener set in onCreate.
	 * setRightButton replaces that listener once text is typed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
		case R.id.right_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles a row's detail section and its button label between hide-details and show-details.
	 * The holder comes from the tag that getView puts on the fold button.
	 */
	private void stationListDesClick(View v) {
		final ViewHolder holder = (ViewHolder) v.getTag();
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
	 * 去付款
	 * 
	 * @param data
	 */
	private void DealPay(OrderData data) {
		// Sums each sub-item's score upper value; e.g. items with 5 and 3 give a total score of 8.
		double goodsTotalScore = 0;
		ArrayList<OrderGoodsData> sub=data.getSubOrderDetails();
		for (int j = 0; j <sub.size(); j++) {
			goodsTotalScore+= sub.get(j).getScoreUpper().getValue();
		}
		CreateOrderData createOrderData = new CreateOrderData();
		// The amount to pay includes freight: a total price of 100 with freight of 10 gives 110.
		createOrderData.setGoodsTotalPrice(data.getTotalPrice().getValue()+data.getFreight().getValue());
		createOrderData.setTotalscore(goodsTotalScore);
		createOrderData.setId(data.getId());
		createOrderData.setTourOrderId(data.getTourOrderId());
		createOrderData.setOrderNumber(data.getSubOrderNumber());
		// Opens payment with request code 10; onActivityResult acts on the result code only.
		Intent intent = new Intent(this, BuyChoiceWayFragment.class);
		intent.putExtra("data", createOrderData);
		startActivityForResult(intent, 10);

	}

	/**
	 * 确认收货
	 * 
	 * @param data
	 */
	private void MakeSureReceive(final OrderData data) {
		// Asks for confirmation first; only the confirm button sends the receive request, and the
		// other button does nothing beyond closing.
		DialogTool
				.createNormalDialog(
						this,
						"确认收货",
						"是否确认收货",
						"确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Posting the request defers it to a later pass of the message
								// loop, after the dismiss call has run.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										task_received(data.getId());
									}
								});
							}
						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	/**
	 * 确认收货
	 * 
	 * @param subOrderId
	 */
	private void task_received(final int subOrderId) {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("subOrderId", subOrderId+"");
		params.put("userId", userData.getId()+"");
		String url = "http://203.0.113.10:8080/app/mobile/received.htm";
		GsonRequest<GoodDetailResult> gsonRequest = new GsonRequest<GoodDetailResult>(url, GoodDetailResult.class,
				new Listener<GoodDetailResult>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(GoodDetailResult response, boolean iscache) {
						DismissLoadDialog();
						if (response.getCode() == 0) {
						    ToastUtil.showToast(SearchActivity.this,"确认收货成功");
						    // Triggers a fresh page-1 search so the confirmed order is shown in
						    // its new state.
						    handler.sendEmptyMessage(10);
						} else {
							ToastUtil.showToast(SearchActivity.this, "确认收货失败");
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						 DismissLoadDialog();
						ToastUtil.showToast(SearchActivity.this,
								VolleyErrorHelper.getMessage(error, SearchActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						DismissLoadDialog();
						super.onCancel();
					}

				}, params);
		// Always forced, so the confirmation is never answered from cache.
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * 去评价
	 * 
	 * @param data
	 */
	private void DealAppraise(OrderData data) {
		// Passes the whole order to the appraisal screen with request code 10.
		Intent intent = new Intent(this, OrderAppraiseActivity.class);
		intent.putExtra("data", data);
		startActivityForResult(intent, 10);
	}

	/**
	 * 退回物流
	 * 
	 * @param id
	 */
	private void DealOrderReturnEcpressage(int id) {
		// The id passed here is the refund order id taken from the tag of the return button in
		// getView.
		Intent intent = new Intent(this, OrderReturnExpressageActivity.class);
		intent.putExtra("id", id);
		startActivityForResult(intent, 10);
	}

	/**
	 * 退换货
	 * 
	 * @param data
	 */
	private void DealOrderWantReturn(OrderGoodsData data) {
		// Passes the single order item whose return or exchange is being requested.
		Intent intent = new Intent(this, OrderWantReturnActivity.class);
		intent.putExtra("data", data);
		startActivityForResult(intent, 10);
	}

	/**
	 * 取消订单
	 * 
	 * @param data
	 */
	private void Delete(final OrderData data) {
		// Same dialog flow as MakeSureReceive; only the first button sends the cancel request.
		DialogTool
				.createNormalDialog(
						this,
						"取消订单",
						"是否确认取消订单",
						"取消订单",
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
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}
	/**
	 * 取消订单
	 * @param subOrderId
	 */
	private void task_delete(final int subOrderId) {
		HashMap<String,String> params = new HashMap<String, String>();
		// The id is sent under the key orderId, even though the parameter is named subOrderId.
		params.put("orderId", subOrderId+"");
		params.put("userId", userData.getId()+"");
		String url = "http://203.0.113.10:8080/app/mobile/delMyOrder.htm";
		GsonRequest<GoodDetailResult> gsonRequest = new GsonRequest<GoodDetailResult>(url, GoodDetailResult.class,
				new Listener<GoodDetailResult>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(GoodDetailResult response, boolean iscache) {
						DismissLoadDialog();
						if (response.getCode() == 0) {
						    ToastUtil.showToast(SearchActivity.this,"取消成功");
						    handler.sendEmptyMessage(10);
						} else {
							ToastUtil.showToast(SearchActivity.this, "取消失败");
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						 DismissLoadDialog();
						ToastUtil.showToast(SearchActivity.this,
								VolleyErrorHelper.getMessage(error, SearchActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						DismissLoadDialog();
						super.onCancel();
					}

				}, params);
		// Forced like the receive request, so the cancel result always comes from the server.
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * Caches the views of one recycled order row so getView can look them up once per row
	 * instance; the fold button's tag points back to its holder.
	 */
	public class ViewHolder {
		private TextView fold_btn;
		private LinearLayout fold_layout;
		private LinearLayout way_layout;
		private LinearLayout note_layout;
		private LinearLayout freight_layout;
		private TextView freight_textview;
		private TextView way_textview;
		private TextView note_textview;
		private TextView time_textview;
		private RelativeLayout btn_layout;
		private LinearLayout express_way_layout;
		private LinearLayout location_way_layout;
		private TextView way_companyname_textview;
		private TextView way_price_textview;
		private TextView way_code_textview;
		private TextView location_mobile_textview;
		public TextView total_price_TextView;
		public TextView submit_button_delete;
		public TextView submit_button_appraise;
		public TextView submit_button_pay;
		public TextView submit_button_Receiving;
		LinearLayout order_layout;
		private TextView order_code_TextView;
		private TextView state_textview;
	};

	/**
	 * Adapts data to order rows. getItem and getItemId return placeholders, so click handlers read
	 * data directly instead.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views looked up only when no recycled view is offered;
			// otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.order_list_item_layout, null);
				holder.order_code_TextView = (TextView) convertView
						.findViewById(R.id.order_code);
				holder.state_textview = (TextView) convertView
						.findViewById(R.id.state_textview);
				holder.fold_layout = (LinearLayout) convertView
						.findViewById(R.id.fold_layout);
				holder.fold_btn = (TextView) convertView
						.findViewById(R.id.fold_btn);
				holder.way_layout = (LinearLayout) convertView
						.findViewById(R.id.way_layout);
				holder.note_layout = (LinearLayout) convertView
						.findViewById(R.id.note_layout);
				holder.freight_layout = (LinearLayout) convertView
						.findViewById(R.id.freight_layout);
				holder.freight_textview = (TextView) convertView
						.findViewById(R.id.freight_textview);
				holder.time_textview = (TextView) convertView
						.findViewById(R.id.time_textview);
				holder.way_textview = (TextView) convertView
						.findViewById(R.id.way_textview);
				holder.note_textview = (TextView) convertView
						.findViewById(R.id.note_textview);
				holder.location_way_layout = (LinearLayout) convertView
						.findViewById(R.id.location_way_layout);
				holder.location_mobile_textview = (TextView) convertView
						.findViewById(R.id.location_mobile_textview);
				holder.express_way_layout = (LinearLayout) convertView
						.findViewById(R.id.express_way_layout);
				holder.way_companyname_textview = (TextView) convertView
						.findViewById(R.id.way_companyname_textview);
				holder.way_price_textview = (TextView) convertView
						.findViewById(R.id.way_price_textview);
				holder.way_code_textview = (TextView) convertView
						.findViewById(R.id.way_code_textview);
				holder.total_price_TextView = (TextView) convertView
						.findViewById(R.id.total_price);
				holder.btn_layout = (RelativeLayout) convertView
						.findViewById(R.id.btn_layout);
				holder.submit_button_appraise = (TextView) convertView
						.findViewById(R.id.submit_button_appraise);
				holder.submit_button_pay = (TextView) convertView
						.findViewById(R.id.submit_button_pay);
				holder.submit_button_Receiving = (TextView) convertView
						.findViewById(R.id.submit_button_Receiving);
				holder.submit_button_delete = (TextView) convertView
						.findViewById(R.id.submit_button_delete);
				holder.order_layout = (LinearLayout) convertView
						.findViewById(R.id.order_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener and tag are set on every call, because a recycled row may now show a
			// different order.
			holder.fold_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stationListDesClick(v);
				}
			});
			 holder.fold_btn.setTag(holder);
			// All optional sections and buttons are hidden first, because a recycled row may still
			// show them from its previous order; the branches below re-show what this order needs.
			holder.way_layout.setVisibility(View.GONE);
			holder.submit_button_delete.setVisibility(View.GONE);
			holder.submit_button_pay.setVisibility(View.GONE);
			holder.submit_button_appraise.setVisibility(View.GONE);
			holder.submit_button_Receiving.setVisibility(View.GONE);
			holder.note_layout.setVisibility(View.GONE);
			holder.order_code_TextView.setText(data.get(position)
					.getSubOrderNumber());
			holder.total_price_TextView.setText("￥"
					+ data.get(position).getTotalPrice().getValue());
			if (!TextUtils.isEmpty(data.get(position).getNote())) {
				holder.note_layout.setVisibility(View.VISIBLE);
				holder.note_textview.setText(data.get(position).getNote() + "");
			}
			// Item views are rebuilt from scratch for each bind, so the per-item views and their
			// listeners are created fresh each time and never recycled.
			holder.order_layout.removeAllViews();
			ArrayList<OrderGoodsData> subOrderDetails = data.get(position)
					.getSubOrderDetails();
			for (int i = 0; i < subOrderDetails.size(); i++) {
				final OrderGoodsData goodsData = subOrderDetails.get(i);
				View view = mInflater.inflate(
						R.layout.order_goods_list_item2_layout, null);
				holder.order_layout.addView(view);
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
				// Only the first image path is shown, appended to the image server prefix; items
				// without images get the default drawable.
				if (goodsData.getGoodsImg().size() > 0) {
					VolleyManager.getInstance().displayImage(
							"http://203.0.113.10:8080/app/"
									+ goodsData.getGoodsImg().get(0),
							preview_imageview,
							ImageLoaderManager.getInstance().getNormalOptions());
				} else {
					preview_imageview
							.setBackgroundResource(R.drawable.default_icon_160159);
				}
				title_textview.setText(goodsData.getGoodsName());
				if (goodsData.getPrice() != null)
					now_price.setText("￥" + goodsData.getPrice().getValue());
				number_textview.setText(goodsData.getGoodsCount() + "");
				// The item note comes from the first refund order only, and is shown only when
				// that note is non-empty.
				if(goodsData.getRefundOrder()!=null&&goodsData.getRefundOrder().size()>0){
					if(!TextUtils.isEmpty(goodsData.getRefundOrder().get(0).getNote())){
						note_layout.setVisibility(View.VISIBLE);
						note_textview.setText(goodsData.getRefundOrder().get(0).getNote()+"");
					}
				}else {
					note_layout.setVisibility(View.GONE);
				}
				
				// Refund logistics are shown as company and tracking number when the first refund
				// order names a company.
				if (goodsData.getRefundOrder() != null
						&& goodsData.getRefundOrder().size() > 0) {
					if (!TextUtils.isEmpty(goodsData.getRefundOrder().get(0)
							.getLogisticsCompany())) {
						refund_layout.setVisibility(View.VISIBLE);
						refund_company_textview.setText(goodsData
								.getRefundOrder().get(0).getLogisticsCompany()
								+ "  "
								+ goodsData.getRefundOrder().get(0)
										.getLogisticsNumber());
					} else {
						refund_layout.setVisibility(View.GONE);
					}
				} else {
					refund_layout.setVisibility(View.GONE);
				}
				// Return actions appear for user types 1, 4, 5 and 7 in all cases. For types 2 and
				// 3 they appear only when the JuyourenFragmentManager flag is false, and for type
				// 6 only when the BusinessFragmentManager flag is false. Because && binds tighter
				// than ||, each flag check applies only to its own types.
				if (userData.getTourUserType() == 1
						|| userData.getTourUserType() == 4
						|| userData.getTourUserType() == 5
						|| userData.getTourUserType() == 7
						|| ((userData.getTourUserType() == 2 || userData
								.getTourUserType() == 3)
								&& !JuyourenFragmentManager.getInstance()
										.isIsentryBuess()
								|| userData.getTourUserType() == 6
								&& !BusinessFragmentManager.getInstance()
										.isIsentryBuess())) {
					// Item return states are shown only for completed orders (state 3). Codes 7,
					// 9, 6 and 10 just show a status label, while 8 and 0 can also open a screen.
					if (data.get(position).getOderStuate() == 3) {
						if (goodsData.getRefundStuate() == 7) {
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("申请中");
						} else if (goodsData.getRefundStuate() == 8 && refund_layout.getVisibility() == View.VISIBLE) {
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("退货中");
						}else if (goodsData.getRefundStuate() == 8){
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("请退货");
							// Stores the first refund order's id so the click can read it back as
							// an Integer.
							submit_button_returning.setTag(goodsData.getRefundOrder().get(0).getId());
							submit_button_returning
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											int id=(Integer) v.getTag();
											DealOrderReturnEcpressage(id);
										}

									});
						} else if (goodsData.getRefundStuate() == 9) {
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("已退货");
						} else if (goodsData.getRefundStuate() == 6) {
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("退货成功");
						}else if (goodsData.getRefundStuate() == 10) {
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("退货失败");
						}  else if (goodsData.getRefundStuate() == 0) {
							submit_button_returning.setVisibility(View.VISIBLE);
							submit_button_returning.setText("退换货");
							// Tags the button with this exact item, so the click starts a return
							// request for the right product.
							submit_button_returning.setTag(data.get(position)
									.getSubOrderDetails().get(i));
							submit_button_returning
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											OrderGoodsData data = (OrderGoodsData) v
													.getTag();
											DealOrderWantReturn(data);
										}

									});
						}
					}
				}
			}
			// The button bar is shown by default and hidden only for awaiting-shipment orders and
			// appraised completed orders.
			holder.btn_layout.setVisibility(View.VISIBLE);
			holder.freight_layout.setVisibility(View.GONE);
			// 待支付
			if (data.get(position).getOderStuate() == 0) {
				// Awaiting payment (state 0): shows freight plus pay and cancel buttons, each
				// tagged with the order its click handler will read.
				holder.freight_layout.setVisibility(View.VISIBLE);
				holder.freight_textview.setText(data.get(position).getFreight()
						.getValue()
						+ "");
				holder.submit_button_pay.setVisibility(View.VISIBLE);
				holder.submit_button_delete.setVisibility(View.VISIBLE);
				holder.submit_button_delete.setTag(data.get(position));
				holder.submit_button_pay.setTag(data.get(position));
				holder.submit_button_appraise.setVisibility(View.GONE);
				holder.submit_button_Receiving.setVisibility(View.GONE);
				holder.state_textview.setText("待付款");
				holder.submit_button_pay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 去支付
						OrderData data = (OrderData) v.getTag();
						DealPay(data);
					}
				});
				holder.submit_button_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 取消订单
						OrderData data = (OrderData) v.getTag();
						Delete(data);
					}
				});
			}
			// 待发货
			else if (data.get(position).getOderStuate() == 1) {
				// Awaiting shipment (state 1) has no actions, so the whole button bar is hidden.
				holder.freight_layout.setVisibility(View.VISIBLE);
				holder.freight_textview.setText(data.get(position).getFreight()
						.getValue()
						+ "");
				holder.submit_button_pay.setVisibility(View.GONE);
				holder.submit_button_appraise.setVisibility(View.GONE);
				holder.submit_button_Receiving.setVisibility(View.GONE);
				holder.state_textview.setText("待发货");
				holder.btn_layout.setVisibility(View.GONE);
			}
			// 待收货
			else if (data.get(position).getOderStuate() == 2) {
				// Shipped (state 2) offers only the confirm-receipt button.
				holder.submit_button_pay.setVisibility(View.GONE);
				holder.submit_button_appraise.setVisibility(View.GONE);
				holder.submit_button_Receiving.setVisibility(View.VISIBLE);
				holder.submit_button_Receiving.setTag(data.get(position));
				holder.state_textview.setText("已发货");
				holder.submit_button_Receiving
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderData data = (OrderData) v.getTag();
								MakeSureReceive(data);
							}
						});
			}
			// 已完成
			else if (data.get(position).getOderStuate() == 3) {
				// Completed orders show the appraise button while appraisal status is 0. Status 1
				// hides the bar and reads as trade complete, and any other status leaves the state
				// label as it was before.
				if (data.get(position).getAppraiseStatus() == 0) {
					holder.submit_button_appraise.setVisibility(View.VISIBLE);
					holder.state_textview.setText("待评价");
				} else if (data.get(position).getAppraiseStatus() == 1) {
					holder.btn_layout.setVisibility(View.GONE);
					holder.submit_button_appraise.setVisibility(View.GONE);
					holder.state_textview.setText("交易成功");
				}
				holder.submit_button_pay.setVisibility(View.GONE);
				holder.submit_button_Receiving.setVisibility(View.GONE);
				holder.submit_button_appraise.setTag(data.get(position));
				holder.submit_button_appraise
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderData data = (OrderData) v.getTag();
								DealAppraise(data);
							}
						});
			}
			// Shipped and completed orders show delivery details. Orders in other states keep
			// way_layout hidden from the reset above, so their time and logistics fields are not
			// updated.
			if (data.get(position).getOderStuate() == 3
					|| data.get(position).getOderStuate() == 2) {
				holder.way_layout.setVisibility(View.VISIBLE);
				// A log type equal to the local-delivery string shows the driver's mobile; any
				// other type shows the express company and tracking number.
				if (data.get(position).getLogistics().getLogType()
						.equals("本地物流")) {
					holder.express_way_layout.setVisibility(View.GONE);
					holder.location_way_layout.setVisibility(View.VISIBLE);
					holder.location_mobile_textview.setText(data.get(position)
							.getLogistics().getDriverMobile()
							+ "");
				} else {
					holder.location_way_layout.setVisibility(View.GONE);
					holder.express_way_layout.setVisibility(View.VISIBLE);
					holder.way_companyname_textview.setText(data.get(position)
							.getLogistics().getLogisticsPartment());
					holder.way_code_textview.setText(data.get(position)
							.getLogistics().getLogisticsNumber()
							+ "");
				}
				holder.time_textview.setText(data.get(position).getCreateDate());
				holder.way_textview.setText(data.get(position).getLogistics()
						.getLogType());
				holder.way_price_textview.setText(data.get(position).getFreight()
						.getValue()
						+ "");
			}

			// The same row view is returned whether it was newly inflated or recycled.
			return convertView;
		}
	}

	/**
	 * Opens the order detail screen for a tapped row.
	 */
	class ItemListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
			// Subtracts one from the clicked position before indexing data, so the row at position
			// 1 maps to data index 0.
			intent.putExtra("data", (Serializable) data.get(position - 1));
			startActivity(intent);

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each child screen is started with request code 10, and only the result code matters
		// here: 11 just closes this screen, while 12 also passes that code on to this screen's
		// caller before closing.
		if(resultCode==11){
			SearchActivity.this.finish();
		}else if (resultCode==12) {
			setResult(resultCode);
			SearchActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
