/*
 * Shows the income detail of one sub-order as a single list row. The sub-order id comes from the
 * fragment arguments and is sent to the server with the current user's id and type. The request
 * callback fills the shared data list and billDetailData, then notifies MyAdapter, which builds
 * the row, its goods lines and the commission labels from those two fields. The task state decides
 * how the refresh layout reacts: 0 for the first load, 2 for pull-down and 5 for pull-up.
 * mInflater must be set in onCreateView before the adapter draws any row.
 */
package com.welritra.redwine.business;

import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.base.fragment.control.JuyourenFragmentManager;
import com.welritra.redwine.dao.BillDetailData;
import com.welritra.redwine.dao.BillDetailResult;
import com.welritra.redwine.dao.OrderData;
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

import bririvel.Listener;
import bririvel.BririvelError;

// 收益详情：展示子订单及抽成信息
public class IncomeDetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Returned by getMyTag and also used as the tag of the network request in the Volley queue.
	 */
	public final static String TAG = "IncomeOrderFragment";

	@Override
	public String getMyTag() {
		return TAG;
	}

	private RefreshListViewLayout refreshListViewLayout;
	private MyAdapter adapter;
	/**
	 * Rows shown by MyAdapter. The first load and pull-down clear it and add the response's
	 * sub-order, so afterwards it holds one entry.
	 */
	private ArrayList<OrderData> data = new ArrayList<OrderData>();
	private LayoutInflater mInflater;
	/**
	 * Read once in initdata. getView compares it against 2, 3, 4, 5 and 6 to pick which commission
	 * label to show.
	 */
	private int userType;
	/**
	 * Taken from the "subOrderId" argument and stays 0 when the fragment has no arguments.
	 */
	private int subOrderId;
	
	/**
	 * Payload of the latest successful response, whose extract and planExtract strings getView
	 * reads. It starts as an empty instance, so getView has an object to read before the first
	 * response.
	 */
	private BillDetailData billDetailData = new BillDetailData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so userType and subOrderId are set before any view or
		// request uses them.
		initdata();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// With a null root, layout parameters declared on the layout's root element are not
		// applied against the container.
		View view = inflater.inflate(R.layout.common_listview_layout, null,
				false);
		initview(view);
		return view;
	}

	private void initdata() {
		userType = Utils.getUser().getTourUserType();
		if (getArguments() != null)
			subOrderId = getArguments().getInt("subOrderId");
	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		TextView title_textView = (TextView) view.findViewById(R.id.title_text);
		title_textView.setText("收益详情");

		refreshListViewLayout = (RefreshListViewLayout) view
				.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		// Pull gestures are disabled. Data normally arrives through the task(0) call at the end of
		// this method, even though the refresh listener below is still registered.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time in abbreviated
						// form before reloading with state 2.
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						task(2);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						task(5);
					}
				});
		ListView listview = mPullRefreshListView.getRefreshableView();
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// The first load starts once the views exist. Its callbacks rely on refreshListViewLayout
		// and adapter, which are assigned above.
		task(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backFragment();
			break;
		default:
			break;
		}
	}

	// state: 0 首次加载, 2 下拉刷新, 5 上拉加载
	private void task(final int state) {
		// User id and type are read from Utils.getUser() at call time rather than from the cached
		// userType field.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:8080/shop/mobile/viewSubOrderInfo.htm";
		
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		params.put("userType", String.valueOf(Utils.getUser().getTourUserType()));
		params.put("subOrderId", String.valueOf(subOrderId));
		GsonRequest<BillDetailResult> gsonRequest = new GsonRequest<BillDetailResult>(
				url, BillDetailResult.class,
				new Listener<BillDetailResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						if (state == 0) {
							data.clear();
							if (ishavecache) {
								refreshListViewLayout.UnFirst_loading();
							}
						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(BillDetailResult response,
							boolean iscache) {
						// Code 0 means success. Any other code shows the server's message as a
						// toast and only updates the loading state.
						if (response.getCode() == 0) {
							// On the first load a cached response fills the list quietly. The
							// network response then marks the first load successful and replaces
							// that content.
							if (state == 0) {
								if (iscache) {
									data.clear();
									data.add(response.getData().getSubOrder());
									billDetailData = response.getData();
									adapter.notifyDataSetChanged();
								} else {
									refreshListViewLayout
											.First_loaded_Success();
									data.clear();
									data.add(response.getData().getSubOrder());
									billDetailData = response.getData();
									adapter.notifyDataSetChanged();
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							// Pull-down replaces the list content with the fresh sub-order, as the
							// first load does.
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.add(response.getData().getSubOrder());
								billDetailData = response.getData();
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
							// Pull-up appends the sub-order to the existing list instead of
							// clearing it. A null sub-order shows the loadmoreNull toast.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData().getSubOrder() == null) {
									ToastUtil.showToast(getActivity(),
											R.string.loadmoreNull);
								}
								data.add(response.getData().getSubOrder());
								billDetailData = response.getData();
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
						} else {
							ToastUtil.showToast(getActivity(), response.getMsg());
							// A failed cached first load shows the failed state right away. A
							// failed network first load shows it only when nothing is already
							// listed.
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
						// Ends loading and shows the failed state only while the list is empty, so
						// content from a cache stays visible. It then toasts a message built by
						// VolleyErrorHelper.
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(
								getActivity(),
								VolleyErrorHelper.getMessage(error,
										getActivity()));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Pull refreshes force a network fetch. The first load keeps the default, which is why
		// onSuccess may be called with a cached response first.
		if ((state == 2) || (state == 5)) {
			gsonRequest.setForceUpdate(true);
		}
		// Queued under TAG, so this fragment's requests share one tag in the queue.
		VolleyManager.getInstance()
				.addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * Row count follows data. Each row is an order_list_item_layout, and its goods lines are
	 * rebuilt on every bind.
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

		/**
		 * Holds the row's child views and is stored as the row's tag, so recycled rows skip
		 * findViewById.
		 */
		public class ViewHolder {
			private TextView order_code_TextView;
			private TextView state_textview;
			private LinearLayout way_layout;
			private LinearLayout freight_layout;
			private TextView freight_textview;
			private TextView time_textview;
			private TextView way_textview;
			private LinearLayout location_way_layout;
			private TextView location_mobile_textview;
			private LinearLayout express_way_layout;
			private TextView way_companyname_textview;
			private TextView way_price_textview;
			private TextView way_code_textview;
			public TextView total_price_TextView;
			private RelativeLayout btn_layout;
			public TextView submit_button_appraise;
			public TextView submit_button_pay;
			public TextView submit_button_Receiving;
			LinearLayout order_layout;
			private TextView syAmount_textview;
			private RelativeLayout extract_layout;
			private TextView extract_textview;
			private TextView planExtract_textview;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only for a new row. A recycled convertView returns
			// its holder through getTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.order_list_item_layout, null);
				holder.order_code_TextView = (TextView) convertView
						.findViewById(R.id.order_code);
				holder.state_textview = (TextView) convertView
						.findViewById(R.id.state_textview);
				holder.freight_layout = (LinearLayout) convertView
						.findViewById(R.id.freight_layout);
				holder.way_layout = (LinearLayout) convertView
						.findViewById(R.id.way_layout);
				holder.freight_textview = (TextView) convertView
						.findViewById(R.id.freight_textview);
				holder.time_textview = (TextView) convertView
						.findViewById(R.id.time_textview);
				holder.way_textview = (TextView) convertView
						.findViewById(R.id.way_textview);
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
				holder.order_layout = (LinearLayout) convertView
						.findViewById(R.id.order_layout);
				holder.extract_layout = (RelativeLayout) convertView
						.findViewById(R.id.extract_layout);
				holder.planExtract_textview = (TextView) convertView
						.findViewById(R.id.planExtract_textview);
	            holder.syAmount_textview = (TextView) convertView
	                    .findViewById(R.id.syAmount_textview);
				holder.extract_textview = (TextView) convertView
						.findViewById(R.id.extract_textview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Every bind resets visibility, because a recycled row may keep states from earlier
			// binds. Order buttons and the way section are hidden here, and the extract section is
			// shown.
			holder.btn_layout.setVisibility(View.GONE);
			holder.way_layout.setVisibility(View.GONE);
			holder.submit_button_pay.setVisibility(View.GONE);
			holder.submit_button_appraise.setVisibility(View.GONE);
			holder.submit_button_Receiving.setVisibility(View.GONE);
			holder.planExtract_textview.setVisibility(View.GONE);
			holder.extract_layout.setVisibility(View.VISIBLE);

			holder.freight_layout.setVisibility(View.VISIBLE);
			// The freight value is shown as its plain string form. getFreight must return non-null
			// for this line to work.
			holder.freight_textview.setText(String.valueOf(data.get(position)
					.getFreight().getValue()));

			holder.order_code_TextView.setText(data.get(position)
					.getSubOrderNumber());
			// The total price is prefixed with a full-width yen sign, so a value of 128.5 shows as
			// ￥128.5.
			holder.total_price_TextView.setText(new StringBuilder("￥").append(
					data.get(position).getTotalPrice().getValue()).toString());
			// Removes goods lines from the previous bind before adding one inflated line per entry
			// in getSubOrderDetails.
			holder.order_layout.removeAllViews();
			final ArrayList<OrderGoodsData> orderdata = data.get(position)
					.getSubOrderDetails();
			for (int i = 0; i < orderdata.size(); i++) {
				final OrderGoodsData orderGoodsData = orderdata.get(i);
				View view = mInflater.inflate(
						R.layout.order_goods_list_item2_layout, null);
				holder.order_layout.addView(view);

				LinearLayout note_layout = (LinearLayout) view
						.findViewById(R.id.note_layout);
				TextView view1 = (TextView) view
						.findViewById(R.id.note_textview);
				LinearLayout refund_layout = (LinearLayout) view
						.findViewById(R.id.refund_layout);
				TextView view2 = (TextView) view
						.findViewById(R.id.refund_company_textview);
				TextView submit_button_returning = (TextView) view
						.findViewById(R.id.submit_button_returning);

				ImageView preview_imageview = (ImageView) view
						.findViewById(R.id.preview_imageview);
				TextView title_textview = (TextView) view
						.findViewById(R.id.title_textview);
				TextView now_price = (TextView) view.findViewById(R.id.now_price);
				TextView old_price = (TextView) view.findViewById(R.id.old_price);
				// Goods lines show only the current price, and notes, refunds and the returning
				// button are hidden below.
				old_price.setVisibility(View.GONE);
				TextView number_textview = (TextView) view
						.findViewById(R.id.number_textview);

				// The first goods image path is appended to the server's base path. With no
				// images, the default icon is set as the background instead.
				if (orderGoodsData.getGoodsImg().size() > 0) {
					VolleyManager
							.getInstance()
							.displayImage(
									"http://203.0.113.10:8080/shop/" + (String) orderGoodsData.getGoodsImg().get(0),
									preview_imageview,
									ImageLoaderManager.getInstance()
											.getNormalOptions());
				} else {
					preview_imageview.setBackgroundResource(R.drawable.default_icon_160159);
				}
				title_textview.setText(orderGoodsData.getGoodsName());
				// When the price is null, the freshly inflated price view keeps its text from the
				// layout.
				if (orderGoodsData.getPrice() != null)
					now_price.setText("￥" + orderGoodsData.getPrice().getValue());
				number_textview.setText(""
						+ orderGoodsData.getGoodsCount());
				note_layout.setVisibility(View.GONE);
				refund_layout.setVisibility(View.GONE);
				submit_button_returning.setVisibility(View.GONE);
			}
			
			// Because && binds tighter than ||, the extract label shows for types 4 and 5 whatever
			// isIsentryBuess returns, and for types 2 and 3 only when it returns false. For
			// example, userType 3 with isIsentryBuess true hides it. A null or empty extract
			// string always hides it.
			if (billDetailData != null) {
				if (!TextUtils.isEmpty(billDetailData.getExtract())
						&& (userType == 4 || userType == 5 || (userType == 2 || userType == 3)
								&& !JuyourenFragmentManager.getInstance()
										.isIsentryBuess())) {
	                holder.extract_textview.setText("聚游人抽成：" + billDetailData.getExtract());
	                holder.extract_textview.setVisibility(View.VISIBLE);
				} else {
	                holder.extract_textview.setVisibility(View.GONE);
				}
				// The mirror case for the platform label: type 6 always qualifies, and types 2 and
				// 3 qualify only when isIsentryBuess is true. So for types 2 and 3 at most one of
				// the two labels can show.
				if (!TextUtils.isEmpty(billDetailData.getPlanExtract())
						&& (userType == 6 || (userType == 2 || userType == 3)
								&& JuyourenFragmentManager.getInstance()
										.isIsentryBuess())) {
					holder.planExtract_textview.setText("平台抽成："
							+ billDetailData.getPlanExtract());
					holder.planExtract_textview.setVisibility(View.VISIBLE);
				} else {
					holder.planExtract_textview.setVisibility(View.GONE);
				}
				// The syAmount label is hidden on every bind that reaches this block.
				holder.syAmount_textview.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
