/*
 * Shows a paged list of futures goods orders in transfer status, fetched from the shop server, and
 * opens the detail screen for a tapped row. onCreateView inflates the layout and initViewAndDate
 * wires the pull-to-refresh list to an adapter over the shared data list, then starts the first
 * request. task(state) sends one request for the current page. Its callbacks replace data on the
 * initial load or a refresh, append to it on load-more, and switch the refresh layout between
 * loading, done and failed views. The page counter is shared between the pull handlers and the
 * callbacks, and a failed load-more decrements it again.
 */
package com.welritra.redwine.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.Goods;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class AuctionFragment extends BasicFragment implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "AuctionFragment";
	/**
	 * Orders backing the adapter; replaced on initial load and refresh, appended to on load-more.
	 */
	private ArrayList<GoodsInfoList> data = new ArrayList<GoodsInfoList>();
	private MyAdapter adapter;
	private int id = 0;
	private int child_id = 0;
	private RefreshListViewLayout refreshListViewLayout;

	private String title;
	private TextView title_View;
	/**
	 * 1-based page sent as curPage; reset to 1 on pull-down, incremented on pull-up, decremented
	 * when that load-more fails.
	 */
	private int page = 1;
	private boolean isRequirement = false;
	/**
	 * Screen width in pixels, read in onCreateView; getView sizes thumbnails from it.
	 */
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private String city;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		deviceWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		deviceHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		rootView = inflater.inflate(R.layout.common_listview_layout2, null);
		// Must run after rootView is assigned, because it looks up every view inside rootView.
		initViewAndDate();
		return rootView;
	}

	private void initViewAndDate() {
		// Clearing here keeps rows from an earlier view of this fragment instance from showing
		// before the first response arrives.
		data.clear();
		refreshListViewLayout = (RefreshListViewLayout) rootView
				.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		// The retry text re-runs the initial load (state 0) with page left as it is.
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						task(0);
					}
				});

		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A refresh always restarts from the first page, so the reset has to happen before
				// task reads page.
				page = 1;
				task(2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Only asks for another page once at least 10 rows are loaded. With 7 rows no
				// request is sent and the footer is just reset; with 20 rows and page 2, page
				// becomes 3 and is requested.
				if (data.size() >= 10) {
					page++;
					task(5);
				} else {
					refreshListViewLayout.First_loaded_Success();
				}
			}
		});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		// The initial load runs once the adapter is attached, so the callbacks can notify it.
		task(0);
	}

	/**
	 * @param state
	 *            : 0 初始化 2.刷新 5.加载更多
	 */
	private void task(final int state) {
		// Params are built on each call, so curPage carries the value of page at call time;
		// callers change page before calling.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curPage", page + "");
		String url = "http://203.0.113.10:8080/shop/mobile/myOrder.htm?";
		params.put("goodsType", "FUTURES");
		params.put("futuresStatus", "TRANSFER");

		// State is captured by the callbacks and decides whether a response replaces data, extends
		// it, or only changes the loading views.
		GsonRequest<Goods> gsonRequest = new GsonRequest<Goods>(url,
				Goods.class, new Listener<Goods>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						// Only the initial load clears the list and shows a loading view: the full
						// first-loading view when no cached copy exists, a lighter one when cached
						// data will come first.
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
					public void onSuccess(Goods response, boolean iscache) {
						// Code 0 marks success; any other code shows the server's msg as a toast.
						if (response.getCode() == 0) {

							if (state == 0) {
								// A cached response only fills the list. The loading view is
								// finished by the network response (iscache false), which also
								// shows the failed view when it brings no rows.
								if (iscache) {
									data.clear();
									if (response.getData() != null
											&& !"".equals(response.getData())) {
										data.addAll(response.getData());
									}
									adapter.notifyDataSetChanged();
								} else {
									refreshListViewLayout
											.First_loaded_Success();
									data.clear();
									if (response.getData() != null
											&& !"".equals(response.getData())) {
										data.addAll(response.getData());
									}
									adapter.notifyDataSetChanged();
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}

							// A refresh replaces every row with page 1 of the new response.
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								if (response.getData() != null) {
									data.addAll(response.getData());
								}
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout
											.First_loaded_Failed();
								}
							}

							// Load-more appends to the existing rows and shows a toast when the
							// page brings no items.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData() == null || response.getData().size() == 0) {
									ToastUtil.showToast(getActivity(),
											R.string.loadmoreNull);
								}
								if (response.getData() != null) {
									data.addAll(response.getData());
								}
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout
											.First_loaded_Failed();
								}
							}

						} else {
							ToastUtil.showToast(getActivity(),
									response.getMsg());
							if (state == 0) {
								// For the initial load, an error code in a cached response shows
								// the failed view at once. From the network it ends the loading
								// and shows the failed view only if no rows are left.
								if (iscache) {
									refreshListViewLayout.First_loaded_Failed();
								} else {
									refreshListViewLayout
											.UnFirst_loaded_done();
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								// Undoes the pull-up increment so the next pull-up asks for the
								// same page again; page 3 failing goes back to 2.
								if (state == 5) {
									page--;
								}
							}
						}
					};

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Network errors follow the same path for every state: end loading, roll
						// back a load-more page, show the failed view when empty, then toast the
						// error text.
						refreshListViewLayout.UnFirst_loaded_done();
						if (state == 5) {
							page--;
						}
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(getActivity(),
								VolleyErrorHelper
										.getMessage(error, getActivity()));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Refresh and load-more are marked force-update; the initial load is not, which is why its
		// callbacks handle cached responses.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		// Queued under TAG, the tag by which VolleyManager can cancel pending requests.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		if (title != null) {
			intent.putExtra("name", title);
		}
		// Position 0 of the list view is the pull-to-refresh header, so the data index is position
		// - 1; the first goods row has position 1 and index 0. Only the first sub-order detail of
		// an order is passed on; a row without one opens nothing.
		if (data.get(position - 1).subOrderDetails == null
				|| data.get(position - 1).subOrderDetails.isEmpty()) {
			return;
		}
		SubOrderDetails data2 = data.get(position - 1).subOrderDetails.get(0);
		intent.putExtra("twolevel_data", data2);
		intent.putExtra("id", data.get(position - 1).subOrderDetails.get(0)
				.getGoodsId());
		intent.putExtra("orderId", data.get(position - 1).getTourOrderId());
		// id here is the row id argument, which hides the field of the same name. For -1 the host
		// activity starts the detail screen, so the result goes to that activity; otherwise it
		// goes to this fragment. Both use request code 10.
		if (id == -1) {
			getActivity().startActivityForResult(intent, 10);
		} else {
			startActivityForResult(intent, 10);
		}
	}

	/**
	 * Reads straight from data, so its positions are data indices with no header offset.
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Row views are looked up once per inflated row and kept as the row's tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.goods_list_item_layout, null);
				holder.preview_imageView = (ImageView) convertView
						.findViewById(R.id.preview_imageview);
				holder.name_TextView = (TextView) convertView
						.findViewById(R.id.title_textview);
				holder.desc_TextView = (TextView) convertView
						.findViewById(R.id.desc_textview);
				holder.now_price_TextView = (TextView) convertView
						.findViewById(R.id.now_price);
				holder.old_price_TextView = (TextView) convertView
						.findViewById(R.id.old_price);
				holder.rating_level = (RatingBar) convertView
						.findViewById(R.id.rating_level);
				holder.tv_distance=(TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_yuanjia=(TextView) convertView.findViewById(R.id.tv_yuanjia);
				holder.rating_level.setVisibility(View.INVISIBLE);
				holder.tv_distance.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The thumbnail is a square a quarter of the screen wide: a 1080 px width gives 270 x
			// 270 px.
			ViewGroup.LayoutParams params = holder.preview_imageView.getLayoutParams();
			params.width = (int) (deviceWidth * 0.25);
			params.height = (int) (deviceWidth * 0.25);
			// Each order row shows only its first sub-order detail; an order without one is shown
			// with the default icon and empty text.
			if (data.get(position).subOrderDetails == null
					|| data.get(position).subOrderDetails.isEmpty()) {
				holder.preview_imageView
						.setBackgroundResource(R.drawable.default_icon_160159);
				holder.name_TextView.setText("");
				holder.tv_yuanjia.setText("");
				holder.now_price_TextView.setText("");
				holder.old_price_TextView.setText("");
				return convertView;
			}
			SubOrderDetails item = data.get(position).subOrderDetails.get(0);
			// The image URL is the shop base path followed by the item's thumbnail path.
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/shop/"+item.getThumbnail(), holder.preview_imageView);
			if (data.size() > 0 && data.get(position).subOrderDetails != null) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/"+item.getThumbnail(), holder.preview_imageView,
						ImageLoaderManager.getInstance().getNormalOptions());
			} else {
				holder.preview_imageView
						.setBackgroundResource(R.drawable.default_icon_160159);
			}
			holder.name_TextView.setText(item.getGoodsName());
			
			holder.rating_level.setVisibility(View.INVISIBLE);
			holder.tv_distance.setVisibility(View.INVISIBLE);
			holder.tv_yuanjia.setVisibility(View.VISIBLE);
			// Original price comes from the total price value, the asking price from
			// transferPrice.
			holder.tv_yuanjia.setText("原价：￥" + item.getTotalPrice().value);
			holder.now_price_TextView.setText("转让价格：￥" + item.transferPrice);
			// The count arrives as a string. Null or empty becomes 0; otherwise it is parsed as a
			// double and rounded to a whole number by the "0" pattern, so "2.0" shows as 2. A
			// non-numeric string throws NumberFormatException.
			String number = item.getGoodsCount();
			if (number == null || "".equals(number)) {
				number = "0";
			}
			Double count = Double.parseDouble(number);
			DecimalFormat df = new DecimalFormat("0");
			int countInt = Integer.parseInt(df.format(count));
			holder.old_price_TextView.setText("数量:" + countInt);

			return convertView;
		}

		/**
		 * Holds one row's looked-up views so recycled rows can be refilled directly.
		 */
		public class ViewHolder {
			public ImageView preview_imageView;
			private TextView name_TextView;
			public TextView desc_TextView;
			public TextView now_price_TextView;
			public TextView old_price_TextView;
			public RatingBar rating_level;
			public TextView tv_distance;
			public TextView tv_yuanjia;
		}
	}

	

}
