/*
 * Loads a merchant's orders page by page and shows them in a pull-to-refresh list, titled and
 * labelled as waiting-to-ship or shipped according to the "type" argument. initview wires the
 * refresh listener and adapter, then starts the first load with task(0). The callbacks in task
 * update the shared data list, the page counter and the loading states of RefreshListViewLayout,
 * and MyAdapter renders data by position. For waiting orders, each row's button opens
 * SendOrderActivity with request code 10. A result code of 11 posts message 10 to the handler,
 * which reloads from page 1.
 */
package com.welritra.redwine.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.dao.OrderDataResult;
import com.welritra.redwine.dao.OrderGoodsData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class OrderWaitSendFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Shared by the request callbacks, which replace or append to it, and by MyAdapter, which
	 * reads it by position; each filled change is followed by notifyDataSetChanged.
	 */
	private List<OrderData> data = new ArrayList<OrderData>();

	private LayoutInflater mInflater;
	/**
	 * Stays -1 when there are no arguments, and becomes 0 when arguments lack a "type" entry; it
	 * is sent as the type query parameter, and only WAITSEND and ALREADSEND give a title and row
	 * labels.
	 */
	private int type = -1;
	// 待发货
	public static final int WAITSEND = 2;
	// 已发货
	public static final int ALREADSEND = 3;
	private RefreshListViewLayout refreshListViewLayout;

	private MyAdapter adapter;
	/**
	 * One-based page sent as curPage. Pull-down and the handler reset it to 1, and pull-up
	 * increments it before requesting. A failed load-more decrements it, so page 3 failing drops
	 * back to 2 and the next pull-up asks for 3 again.
	 */
	private int page = 1;
	public static final String TAG = "OrderWaitSendFragment";
	/**
	 * Message 10 comes from onActivityResult; WAITSEND's value 2 equals state_refresh, so this
	 * reload runs as a refresh that bypasses the cache and replaces the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				page = 1;
				task(WAITSEND);
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the arguments before anything else so type is already set when onCreateView builds
		// the title.
		initdata();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.common_listview_layout, container,
				false);
		initview(view);
		return view;
	}

	private void initdata() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type", 0);
		}
	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);

		TextView title_View = (TextView) view.findViewById(R.id.title_text);
		// Only types 2 and 3 set a title; any other value leaves the layout's own text.
		if (type == WAITSEND) {
			title_View.setText("待发货订单");
		} else {
			if (type == ALREADSEND) {
				title_View.setText("已发货订单");
			}
		}

		refreshListViewLayout = (RefreshListViewLayout) view
				.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);

		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Current date and time shown as the last-updated label in the pull-down header.
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 1;
				// The value 2 is also state_refresh, so a pull-down always replaces the list with
				// page 1, whatever the order type.
				task(WAITSEND);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page = page + 1;
				// 5 is state_push, so the response is appended to data rather than replacing it.
				task(5);
			}
		});

		adapter = new MyAdapter();

		listview.setAdapter(adapter);

		// First load uses state_pull, which is not forced past the cache, so a cached response may
		// fill the list first.
		task(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backFragment();
			break;
		}
	}

	/**
	 * Request states that the task callbacks branch on: 0 for the first load, 5 for load more and
	 * 2 for refresh.
	 */
	static final int state_pull = 0;
	static final int state_push = 5;
	static final int state_refresh = 2;

	/**
	 * Requests page `page` of orders of `type` for the current user's merchant id. Every callback
	 * reads the captured state to decide whether to replace the list, append to it, or only adjust
	 * the loading indicators.
	 */
	private void task(final int state) {
		String url = "http://203.0.113.10:8080/shop/mobile/myOrder.htm?type="+type;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", "");
		params.put("merchantId", Utils.getUser().getId() + "");
		params.put("curPage", page + "");
		params.put("goodsType", "ORDINARY");

		GsonRequest<OrderDataResult> gsonRequest = new GsonRequest<OrderDataResult>(
				url, OrderDataResult.class,
				new Listener<OrderDataResult>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						// Only the first load clears the list here, before any response arrives;
						// whether a cache exists picks the first-time or repeat loading indicator.
						if (state == state_pull) {
							data.clear();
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
						int code = response.getCode();
						// Code 0 means the response carries orders; any other code shows the
						// response message instead.
						if (code == 0) {
							// 进入
							if (state == state_pull) {
								// A cached result only fills the list and leaves the indicator as
								// it is; only the non-cache branch ends it with
								// First_loaded_Success.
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
									// An empty first page switches the layout to its failed state
									// so the empty list is not shown bare.
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							// 下拉刷新
							if (state == state_refresh) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
							// 加载更多
							if (state == state_push) {
								refreshListViewLayout.UnFirst_loaded_done();
								// An empty extra page only shows a toast; page keeps the empty
								// page's number.
								if (response.getData().size() == 0) {
									ToastUtil.showToast(getActivity(),
											R.string.loadmoreNull);
								}
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
						} else {
							ToastUtil.showToast(getActivity(), response.getMsg());
							// For the first load, a cached error response shows the failed state
							// at once, while a network one ends loading and shows failure only
							// when nothing is listed.
							if (state == state_pull) {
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
							if (state == state_refresh || state == state_push) {
								refreshListViewLayout.UnFirst_loaded_done();
								// Undoes the increment made in onPullUpToRefresh so the same page
								// is requested next time.
								if (state == state_push) {
									page = page - 1;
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
						// Any transport error ends the indicator, rolls back a load-more page, and
						// shows the failed state if the list is still empty, then toasts a message
						// built from the error.
						refreshListViewLayout.UnFirst_loaded_done();
						if (state == state_push) {
							page = page - 1;
						}
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(getActivity(),
								VolleyErrorHelper.getMessage(error,
										getActivity()));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, params);
		//刷新进入和加载更多时强制取最新的数据
		if (state == state_refresh || state == state_push) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * Renders one row per entry of data; getView rebuilds the goods sub-list on every bind.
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
			// A row is inflated and its views looked up only once; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.business_order_list_item_layout, null);
				holder.order_code_TextView = (TextView) convertView.findViewById(R.id.order_code);
				holder.state_textview = (TextView) convertView.findViewById(R.id.state_textview);
				holder.total_price_TextView = (TextView) convertView.findViewById(R.id.total_price);
				holder.submit_Button = (TextView) convertView.findViewById(R.id.submit_button);
				holder.order_layout = (LinearLayout) convertView.findViewById(R.id.order_layout);

				holder.time_textview = (TextView) convertView
						.findViewById(R.id.time_textview);
				holder.name_textview = (TextView) convertView
						.findViewById(R.id.name_textview);
				holder.adress_textview = (TextView) convertView
						.findViewById(R.id.adress_textview);
				holder.mobile_textview = (TextView) convertView
						.findViewById(R.id.mobile_textview);
				holder.freight_layout = (LinearLayout) convertView
						.findViewById(R.id.freight_layout);
				holder.freight_textview = (TextView) convertView
						.findViewById(R.id.freight_textview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.order_code_TextView.setText(String.valueOf(data.get(position).getSubOrderNumber()));
			// Clears the goods views of whatever order this recycled row showed before, then
			// inflates one child per goods item.
			holder.order_layout.removeAllViews();
			ArrayList<OrderGoodsData> subOrderDetails = data.get(position).getSubOrderDetails();
			for (int i = 0; i < subOrderDetails.size(); i++) {
				OrderGoodsData goodsData = subOrderDetails.get(i);
				View view = mInflater.inflate(R.layout.order_goods_list_item2_layout, null);
				holder.order_layout.addView(view);
				ImageView preview_imageview = (ImageView) view.findViewById(R.id.preview_imageview);
				TextView title_textview = (TextView) view.findViewById(R.id.title_textview);
				TextView now_price = (TextView) view.findViewById(R.id.now_price);
				TextView old_price = (TextView) view.findViewById(R.id.old_price);
				old_price.setVisibility(View.GONE);
				TextView number_textview = (TextView) view.findViewById(R.id.number_textview);
				// Only the first image path is shown, prefixed with the shop server's base path;
				// goods without images get the default drawable.
				if (goodsData.getGoodsImg().size() > 0) {
					VolleyManager.getInstance().displayImage(
							"http://203.0.113.10:8080/shop/"+goodsData.getGoodsImg().get(0),
							preview_imageview,
							ImageLoaderManager.getInstance().getNormalOptions());
				} else {
					preview_imageview.setBackgroundResource(R.drawable.default_icon_160159);
				}
				title_textview.setText(goodsData.getGoodsName());
				// With a null price, the freshly inflated now_price keeps its layout text.
				if(goodsData.getPrice() != null){
					now_price.setText("￥" + goodsData.getPrice().getValue());
				}
				number_textview.setText(goodsData.getGoodsCount()+"");
			}

			holder.time_textview.setText(data.get(position).getCreateDate());
			holder.name_textview.setText(data.get(position).getRecUserName());
			holder.adress_textview.setText(data.get(position).getRecAddress());
			holder.mobile_textview.setText(data.get(position).getRecMobile());
			// Freight counts as 0 when absent, so freight 10.0 and a total of 98.5 display
			// "￥108.5"; getTotalPrice() is dereferenced without a null check.
			double total = (data.get(position).getFreight() != null ? data.get(position).getFreight().getValue() : 0)
					+ data.get(position).getTotalPrice().getValue();
			holder.total_price_TextView.setText("￥" + total);
			// The freight row is shown only when a freight object exists, and hidden again on
			// recycled rows that had one.
			if (data.get(position).getFreight()!= null) {
				holder.freight_layout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(String.valueOf(data.get(position).getFreight().getValue()))) {
					holder.freight_textview.setText("0元");
				} else {
					holder.freight_textview.setText(data.get(position)
							.getFreight().getValue() + "元");
				}
			} else {
				holder.freight_layout.setVisibility(View.GONE);
			}
			if (type == WAITSEND) {
				holder.state_textview.setText("待发货");
				holder.submit_Button.setEnabled(true);
				holder.submit_Button.setText("发货");
				holder.submit_Button.setTextColor(getResources().getColor(R.color.text_red));
				// The tag carries this row's order to the click handler, which passes it to
				// SendOrderActivity; request code 10 is matched in onActivityResult.
				holder.submit_Button.setTag(data.get(position));
				holder.submit_Button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderData data = (OrderData) v.getTag();
								Intent intent = new Intent(getActivity(),SendOrderActivity.class);
								intent.putExtra("data",data);
								startActivityForResult(intent, 10);
							}
						});
			}
			// Shipped orders get a disabled button; no click listener is set for them.
			if (type == ALREADSEND) {
				holder.state_textview.setText("已发货");
				holder.submit_Button.setEnabled(false);
				holder.submit_Button.setText("已发货");
				holder.submit_Button.setTextColor(getResources().getColor(R.color.black));
			}

			return convertView;
		}

		/**
		 * Holds the views looked up once per inflated row so getView can rebind without calling
		 * findViewById again.
		 */
		public class ViewHolder {
			private TextView order_code_TextView;
			private TextView state_textview;
			public TextView total_price_TextView;
			public TextView submit_Button;

			LinearLayout order_layout;

			public TextView time_textview;
			public TextView name_textview;
			public TextView adress_textview;
			public TextView mobile_textview;
			private LinearLayout freight_layout;
			private TextView freight_textview;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from SendOrderActivity (request 10) with result code 11 triggers a reload,
		// routed through the handler's message 10.
		switch (requestCode) {
		case 10:
			if(resultCode == 11){
				handler.sendEmptyMessage(10);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
