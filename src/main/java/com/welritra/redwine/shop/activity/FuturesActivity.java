/*
 * Shows the signed-in user's futures orders as a paged, pull-to-refresh list and lets the user ask
 * to redeem an order or open it for editing. Every list load goes through getDate, which sends the
 * page number and user id to the order endpoint and, depending on a state code, replaces or
 * appends to the shared data list before the adapter redraws. The adapter reads data by row
 * position and binds buttons to a listener that either opens the redeem dialog or starts the edit
 * screen with that row's order. The dialog stores the row position in count, and its confirm
 * button sends that order id and the typed reason through getFutures, which reloads page 1 when
 * the server accepts.
 */
package com.welritra.redwine.shop.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.Goods;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.InfoList;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 我的期货列表
 *
 */
public class FuturesActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "FuturesActivity";
	/**
	 * One-based page index sent as curPage. It is reset to 1 before each full load, raised before
	 * a load-more and lowered again when that load fails, so it matches the last page actually
	 * appended.
	 */
	private int page = 1; // 分页编码
	private RefreshListViewLayout refreshListViewLayout;
	/**
	 * Rows shown by the adapter. getDate fills this list, and the adapter and both click handlers
	 * index into it by row position.
	 */
	private ArrayList<GoodsInfoList> data = new ArrayList<GoodsInfoList>();
	private MyAdapter adapter;
	private LayoutInflater mInflater;
	private UserData userData ; 
	private List<InfoList> infoLists = new ArrayList<InfoList>(); 
	private List<SubOrderDetails> details = new ArrayList<SubOrderDetails>();
	/**
	 * Row position of the order the redeem dialog was opened for. onClick reads it when the
	 * confirm button is pressed.
	 */
	private int count ;
	@Override
	public String getMyTag() {
		return TAG;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_free);
		userData = Utils.getUser();
		ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);
		TextView right_View = (TextView) this.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		TextView title_textview = (TextView) this.findViewById(R.id.title_text);
		title_textview.setText("我的期货");
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		// Tapping the retry text repeats a first load (state 0 is STATE_FIRST_LOAD) with whatever
		// page value is current.
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDate(0);
					}
				});
		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Stamps the pull-down header with the current date and time as the last-updated
				// label.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down starts again from page 1 in the refresh state, so the result replaces
				// the rows and skips the cache.
				page = 1;
				getDate(STATE_UNFIRST_LOAD);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Another page is requested only when at least 10 rows are held. For example, with
				// 7 rows the pull just ends the refresh indicator and sends no request.
				if (data.size() >= 10) {
					page = page + 1;
					getDate(STATE_UNFIRST_MORE);
				} else {
					refreshListViewLayout.First_loaded_Success();
				}
			}
		});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	private EditText ed_content;
	private TextView btn_cancle,btn_sure;
	private Dialog dialog;
	/**
	 * The three load states are read by getDate's listener. States 2 and 5 also force a network
	 * fetch instead of a cached answer.
	 */
	private static final int STATE_FIRST_LOAD = 0; // 第一次加载
	private static final int STATE_UNFIRST_LOAD = 2; // 刷新状态
	private static final int STATE_UNFIRST_MORE = 5;// 加载更多
	@Override
	public void onClick(View v) {
		// click_return runs for every click before the id is matched.
		click_return();
		switch (v.getId()) {
		case R.id.btn_cancle:
			dialog.cancel();
			dialog.dismiss();
			break;
		case R.id.btn_sure:
			// An empty or whitespace-only reason shows a toast and keeps the dialog open, so no
			// redeem request is sent.
			if("".equals(ed_content.getText().toString().trim())){
				ToastUtil.showToast(this, "请输入赎回原因");
				break;
			}
			String content = ed_content.getText().toString().trim();
			// The dialog was opened for row count, so that row's order id goes with the reason.
			getFutures(0,count,content);
			break;
		case R.id.left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads page 1 as a first load, so coming back from another screen refreshes
		// the list.
		page = 1;
		getDate(STATE_FIRST_LOAD);
	}
	
	/**
	 * 快速赎回请求
	 * */
	public void getFutures(final int state,int position,final String content){
		// position must be a valid index into data, because the order id comes from that row. The
		// only caller passes state 0, so this request is not forced past the cache.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userData.getId()));
		params.put("orderId", data.get(position).getTourOrderId());
		params.put("content", content);
		String url = "http://203.0.113.10:8080/shop/mobile/applyRedeem.htm?";// 服务器获取数据
		GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(url,MyResult.class,
				new Listener<MyResult>() {
					@Override
					public void onSuccess(MyResult response, boolean iscache) {
						// Code 0 means the request was accepted: the message is shown, the dialog
						// is closed and page 1 is reloaded with state 2 (STATE_UNFIRST_LOAD) to
						// fetch the new order status. Any other code shows the server message and
						// leaves the dialog open for another try.
						if (response.getCode() == 0) {
							Log.d(TAG, "快速赎回请求成=====code=0");
							ToastUtil.showToast(FuturesActivity.this, response.getMsg());
							dialog.cancel();
							dialog.dismiss();
							page = 1;
							getDate(2);
						}else {
							ToastUtil.showToast(FuturesActivity.this, response.getMsg());
							Log.d(TAG, "快速赎回请求成=====code!=0");
						}
					}
					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}
					@Override
					public void onError(BririvelError error, boolean iscache) {
						ToastUtil.showToast(FuturesActivity.this,
								VolleyErrorHelper.getMessage(error,FuturesActivity.this));
						super.onError(error, iscache);
					}
					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		if (state == STATE_UNFIRST_LOAD
				|| state == STATE_UNFIRST_MORE)
			gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}
	/**
	 * Requests one page of the user's futures orders (type 2, goods type FUTURES) for the current
	 * page, then applies the answer according to state: a first load or refresh replaces the rows,
	 * and a load-more appends them. Each path ends the loading indicator and shows the failed view
	 * when no rows remain.
	 */
	public void getDate(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		params.put("curPage", String.valueOf(page));
		params.put("goodsType", "FUTURES");
		params.put("userId", String.valueOf(userData.getId()));
		String url = "http://203.0.113.10:8080/shop/mobile/myOrder.htm?";// 服务器获取数据
		GsonRequest<Goods> gsonRequest = new GsonRequest<Goods>(url,Goods.class,
				new Listener<Goods>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						if (state == STATE_FIRST_LOAD) {
						}
						super.onNetworking(ishavecache);
					}
					@Override
					public void onSuccess(Goods response, boolean iscache) {
						if (response.getCode() == 0) {
							if (state == STATE_FIRST_LOAD) {
								// A first load may be answered from the cache (iscache true) and
								// then again from the network. The cached answer only replaces the
								// rows, while the network answer also ends the loading state and
								// shows the failed view if no rows came back.
								if (iscache) {
									data.clear();
									if (response.getData()!= null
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
							// A refresh drops the old rows before adding the new page, so an empty
							// page leaves the list empty and shows the failed view.
							if (state == STATE_UNFIRST_LOAD) {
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
							// Load-more keeps the existing rows. An empty page shows the no-more
							// toast and leaves data unchanged. For example, if page 3 returns
							// nothing, the 20 rows already held stay on screen.
							if (state == STATE_UNFIRST_MORE) {
								refreshListViewLayout.UnFirst_loaded_done();
								if(response.getData() == null || response.getData().size() == 0){
									ToastUtil.showToast(FuturesActivity.this, R.string.loadmoreNull);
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
							ToastUtil.showToast(FuturesActivity.this, response.getMsg());
							// If the server rejects a first load, a cached rejection shows the
							// failed view at once. A network rejection ends the loading state and
							// shows the failed view only when no rows are held.
							if (state == STATE_FIRST_LOAD) {
								if (iscache) {
									Log.d(TAG, "4");
									refreshListViewLayout.First_loaded_Failed();
								} else {
									refreshListViewLayout.UnFirst_loaded_done();
									if (data.size() == 0) {
										Log.d(TAG, "5");
										refreshListViewLayout.First_loaded_Failed();
									}
								}
							}
							if (state == STATE_UNFIRST_LOAD
									|| state == STATE_UNFIRST_MORE) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
							// Undoes the increment made in onPullUpToRefresh so the next pull-up
							// asks for the same page again. For example, page goes from 2 to 3,
							// the request fails, and page returns to 2.
							if (state == STATE_UNFIRST_MORE) {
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
						// A network error on load-more also rolls the page back, for the same
						// reason as a rejected answer.
						if (state == STATE_UNFIRST_MORE) {
							page = page - 1;
						}
						// After any error the indicator is stopped, and the failed view appears
						// only when no rows are held, so rows from an earlier load stay visible.
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(FuturesActivity.this,
								VolleyErrorHelper.getMessage(error,FuturesActivity.this));
						super.onError(error, iscache);
					}
					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Refresh and load-more skip the cache. A first load may deliver a cached page before the
		// network one.
		if (state == STATE_UNFIRST_LOAD
				|| state == STATE_UNFIRST_MORE)
			gsonRequest.setForceUpdate(true);
		// Requests are queued under TAG, the same tag the redeem request uses.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request code, the result code is passed on to this screen's caller and this
		// screen closes.
		setResult(resultCode);
		this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 快速赎回弹出框
	 * 
	 * @param position
	 */
	public void creatNormalDialogLayout(final int position) {
		// Remembers the row position for onClick. A new Dialog is built on every call, replacing
		// the dialog, ed_content and button fields that onClick and getFutures use.
		this.count = position;
		dialog = new Dialog(this);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_back);
		window.setGravity(Gravity.CENTER);
		dialog.setTitle("快速赎回");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		ed_content = (EditText) window.findViewById(R.id.ed_content);
		btn_cancle = (TextView) window.findViewById(R.id.btn_cancle);
		btn_sure = (TextView) window.findViewById(R.id.btn_sure);
		// Both dialog buttons route to the activity's onClick, which dispatches on btn_cancle and
		// btn_sure.
		btn_cancle.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		dialog.show();
	}
	
	
	
	
	
	/**
	 * One row per entry in data, with the item id equal to the position.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A row is inflated only when no recycled view is given. Its child views are looked up
			// once and kept in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_futures_new, null);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_price_amount = (TextView) convertView
						.findViewById(R.id.tv_price_amount);
				holder.tv_start_date = (TextView) convertView
						.findViewById(R.id.tv_start_date);
				holder.btn_get1 = (TextView) convertView
						.findViewById(R.id.btn_get1);
				holder.btn_put2 = (TextView) convertView
						.findViewById(R.id.btn_put2);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_end_date = (TextView) convertView.findViewById(R.id.tv_end_date);
				holder.tv_orderStatus = (TextView) convertView.findViewById(R.id.tv_orderStatus);
				holder.tv_ordernumber = (TextView) convertView.findViewById(R.id.tv_ordernumber);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				}
			// 复用的视图也要绑定当前行的位置
			holder.btn_get1.setOnClickListener(new MyonClickListener(
					position, holder));
			holder.btn_put2.setOnClickListener(new MyonClickListener(
					position, holder));
			// Name, price, dates and image all come from the first sub-order detail, so each order
			// needs at least one.
			SubOrderDetails item = data.get(position).subOrderDetails.get(0);
			holder.tv_title.setText(item.getGoodsName());
			holder.tv_price_amount.setText("总价:"+item.getTotalPrice().value+"  数量:"+item.getGoodsCount());
			holder.tv_start_date.setText("购买日期:"+item.getCreateDate());
			holder.tv_end_date.setText("到期日期:"+Utils.LongToDataDD(item.getTerm()));
			holder.tv_ordernumber.setText("订单号:"+data.get(position).getSubOrderNumber());
			String statusOrder = "";
			// For NORMAL futures, PAID enables both buttons, while SUCCESS, REDEEM and APPLYREDEEM
			// disable both and mark them selected. For any other futures status, only the redeem
			// button stays enabled.
			if("NORMAL".equals(data.get(position).getFuturesStatus())){
				String status = data.get(position).getOrderStatus();
				if("PAID".equals(status)){
					statusOrder = "收益中";
					holder.btn_get1.setEnabled(true);
					holder.btn_get1.setSelected(false);
					holder.btn_put2.setEnabled(true);
					holder.btn_put2.setSelected(false);
				}else if("SUCCESS".equals(status)){
					statusOrder = "收益完成";
					holder.btn_get1.setEnabled(false);
					holder.btn_get1.setSelected(true);
					holder.btn_put2.setEnabled(false);
					holder.btn_put2.setSelected(true);
				}else if("REDEEM".equals(status)){
					statusOrder = "已经赎回";
					holder.btn_get1.setEnabled(false);
					holder.btn_get1.setSelected(true);
					holder.btn_put2.setEnabled(false);
					holder.btn_put2.setSelected(true);
				}else if("APPLYREDEEM".equals(status)){
					statusOrder = "申请赎回";
					holder.btn_get1.setEnabled(false);
					holder.btn_get1.setSelected(true);
					holder.btn_put2.setEnabled(false);
					holder.btn_put2.setSelected(true);
				}
			}
			else{
				statusOrder = "已申请转让";
				holder.btn_get1.setEnabled(true);
				holder.btn_get1.setSelected(false);
				holder.btn_put2.setEnabled(false);
				holder.btn_put2.setSelected(true);
			}
			holder.tv_orderStatus.setText("状态:"+statusOrder);
			// The thumbnail path is appended to the shop server's base URL, and the goods image
			// options from ImageLoaderManager are applied.
			VolleyManager.getInstance().displayImage(
					"http://203.0.113.10:8080/shop/" + item.getThumbnail(),
					holder.iv_pic,
					ImageLoaderManager.getInstance().getGoods());
		
			return convertView;
		}
		/**
		 * Holds the row views found once per inflated row, so recycled rows skip the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			public TextView name_textview; // 名称
			public TextView tv_title; // 名称
			public ImageView iv_pic; // 产品图片
			public TextView tv_price_amount; // 价格 数量
			public TextView tv_start_date; // 开始时间
			public TextView tv_end_date; // 结束时间
			public TextView tv_ordernumber; // 订单号
			public TextView tv_orderStatus; // 订单状态
			public TextView btn_get1; // 快速赎回
			public TextView btn_put2; // 编辑
			public TextView tv_status;
			LinearLayout order_layout;
			private CheckBox check_shop;
		}
	}

	/**
	 * Click handler for one row's buttons, bound to the position the adapter gave it at bind time.
	 */
	class MyonClickListener implements View.OnClickListener {
		private MyAdapter.ViewHolder holder;
		private int position;
		public MyonClickListener(int position, MyAdapter.ViewHolder holder) {
			this.holder = holder;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			click_return();
			switch (v.getId()) {
			case R.id.btn_get1:
				// Opens the redeem dialog for this row. The confirm button then sends the redeem
				// request for it.
				creatNormalDialogLayout(position);
				break;
			case R.id.btn_put2: // 编辑期货
				Intent intent = new Intent(FuturesActivity.this,EditFuturesActivity.class);
				// The whole order goes to the edit screen as the "data" extra. The cast throws
				// ClassCastException if the row object is not Serializable.
				intent.putExtra("data", (Serializable) data.get(position));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Pairs a shop id with a goods id.
	 */
	class goodsTag{
		private int shopId;
		private int goodsId;
	}
}
