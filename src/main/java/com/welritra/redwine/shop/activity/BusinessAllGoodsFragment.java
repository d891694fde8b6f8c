/*
 * Lists one shop's goods in a paged pull-to-refresh list. onCreate reads the shop id from the
 * arguments, and onCreateView keeps the inflater and wires the list through initview, which starts
 * the first load. task(state) sends the current page number, and its callbacks update the shared
 * data list and the loading views of RefreshListViewLayout: a first load (0) and a pull-down (2)
 * replace the list, a load-more (5) appends, and a failed load-more rolls page back. MyAdapter
 * draws each GoodData from data, and both a row click and a click on a row's description open
 * DetailActivity with that item.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.graphics.Paint;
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
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDataResult;
import com.welritra.redwine.utils.MSystem;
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
 * 商铺的全部宝贝
 * 
 */
public class BusinessAllGoodsFragment extends BaseFragment {

	/**
	 * Holds the pull-to-refresh list, the retry text and the loading-state views toggled by the
	 * First_ and UnFirst_ calls.
	 */
	private RefreshListViewLayout refreshListViewLayout;
	/**
	 * One-based page sent as curPage: reset to 1 before a pull-down refresh, raised before a
	 * load-more and lowered again if that load fails.
	 */
	private int page = 1;
	private int businessId;
	/**
	 * Backs the adapter and is read by both click listeners, so the positions they use must index
	 * into it.
	 */
	private List<GoodData> data = new ArrayList<GoodData>();
	private MyAdapter adapter;
	private int position = 0;
	/**
	 * Kept from onCreateView because getView inflates rows with it.
	 */
	private LayoutInflater mInflater;

	public static final String TAG = "BusinessAllGoodsFragment";

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass the shop id under exactly the key "bussinessId".
		businessId = getArguments().getInt("bussinessId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.common_listview_layout,
				container, false);
		initview(view);
		return view;
	}

	private void initview(View view) {
		view.findViewById(R.id.title).setVisibility(View.GONE);
		refreshListViewLayout = (RefreshListViewLayout) view
				.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		// Retry re-runs the first-load path with whatever value page holds at that moment.
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						task(0);
					}
				});
		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// page must be reset before task(2), because task copies it into curPage
						// when it builds the request.
						page = 1;
						task(2);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raised before task(5) reads it; for example page 2 becomes 3, and a
						// failed request brings it back to 2.
						page++;
						task(5);
					}

				});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemListener());
		task(0);
	}

	/** state: 0 first load, 2 pull-down refresh, 5 load more */
	private void task(final int state) {
		String Url = "http://203.0.113.10:8080/Shengzhuli/mobile/goodsFshop.htm?userId="
				+ businessId;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curPage", page + "");

		GsonRequest<GoodDataResult> request = new GsonRequest<GoodDataResult>(
				Url, GoodDataResult.class, new Listener<GoodDataResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						// Before the response arrives, a first load empties the list and shows
						// First_loading when no cache exists, or UnFirst_loading when one does.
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
					public void onSuccess(GoodDataResult response,
							boolean iscache) {

						if (response.getCode() == 0) {
							if (state == 0) {
								// For state 0 a cached result only swaps the list contents, while
								// a network result first ends the loading view and shows
								// First_loaded_Failed when the page is empty.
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

							// Pull-down refresh replaces the whole list with page 1.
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
							// Load-more appends the new page and toasts loadmoreNull when it is
							// empty; the failed view appears only if the whole list is still
							// empty.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData().size() == 0) {
									ToastUtil.showToast(getActivity(),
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
							// A non-zero code shows the server message; on a first load a cached
							// reply goes straight to the failed view, and a network reply does so
							// only when nothing is listed.
							ToastUtil.showToast(getActivity(),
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
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								// Rolls back the increment made in onPullUpToRefresh so the next
								// pull-up asks for the same page again.
								if (state == 5) {
									page--;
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
						// Any network error ends the loading indicator, rolls back a load-more
						// page, and shows the failed view only when the list holds nothing.
						if (state == 5) {
							page--;
						}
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
		// Refresh and load-more set setForceUpdate(true); a first load leaves it unset.
		if (state == 2 || state == 5) {
			request.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * getItem returns null and getItemId returns 0, so the click handlers read from data directly
	 * instead of through the adapter.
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
			// A new row is inflated once and its views cached in the tag; recycled rows reuse the
			// cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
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
				holder.tv_yuanjia = (TextView) convertView
						.findViewById(R.id.tv_yuanjia);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				holder.rating_level = (RatingBar) convertView
						.findViewById(R.id.rating_level);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The old-price view stays hidden on every row even though its text and strike-through
			// are set below.
			holder.old_price_TextView.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = holder.preview_imageView
					.getLayoutParams();
			// The preview is a square a quarter of deviceWidth on each side; on a width of 1080
			// pixels that is 270 by 270.
			layoutParams.width = (int) (deviceWidth * 0.25);
			layoutParams.height = (int) (deviceWidth * 0.25);

			// Only the first picture path is shown, appended to the server base; with no pictures
			// the drawable is cleared so a recycled row doesn't keep the previous item's image,
			// and a default background is shown.
			if (data.get(position).getGoodsPicArray().size() > 0) {
				VolleyManager.getInstance().displayImage(
						"http://203.0.113.10:8080/Shengzhuli/"
								+ data.get(position).getGoodsPicArray().get(0),
						holder.preview_imageView,
						ImageLoaderManager.getInstance().getNormalOptions());
			} else {
				holder.preview_imageView.setImageDrawable(null);
				holder.preview_imageView
						.setBackgroundResource(R.drawable.default_icon_160159);
			}
			holder.rating_level
					.setRating((float) data.get(position).getNewPoint());

			// The distance from the item's coordinates to the user position held in MSystem is
			// truncated to an int before getFriendlyLength formats it.
			int longDis = (int) Utils.getDistance(data.get(position)
					.getLatitude(), data.get(position).getLongitude(),
					MSystem.USERLAT, MSystem.USERLON);
			String dis = Utils.getFriendlyLength(longDis);
			holder.tv_distance.setText(dis);
			holder.name_TextView.setText(data.get(position).getGoodsName());

			holder.now_price_TextView.setText("￥"
					+ data.get(position).getPrice().getValue());

			holder.old_price_TextView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			if (data.get(position).getPrePrice() != null) {
				holder.old_price_TextView.setText("￥:"
						+ data.get(position).getPrePrice().getValue());
			}
			// A new listener on each bind captures this row's data index.
			holder.desc_TextView.setOnClickListener(new OnClickTextListener(position));
			holder.tv_yuanjia.setVisibility(View.GONE);
			return convertView;
		}

		public class ViewHolder {
			public TextView now_price_TextView;
			public TextView old_price_TextView;
			private TextView name_TextView;
			public TextView desc_TextView;
			public ImageView preview_imageView;
			public RatingBar rating_level;
			public TextView tv_distance;
			public TextView tv_yuanjia;
		}
	}

	/**
	 * List positions are one ahead of data indices, so a click at position 1 opens data.get(0).
	 */
	class ItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("data", (Serializable) data.get((position - 1)));
			startActivity(intent);

		}
	}

	/**
	 * Opens DetailActivity on a description click, passing the item's name and the GoodData in a
	 * bundle; itemPosition is already a data index, unlike the list position in ItemListener.
	 */
	class OnClickTextListener implements View.OnClickListener {

		private final int itemPosition;

		OnClickTextListener(int itemPosition) {
			this.itemPosition = itemPosition;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("name", data.get(itemPosition).getGoodsName());
			GoodData gooddata = data.get(itemPosition);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", gooddata);
			intent.putExtras(bundle);

			startActivity(intent);
		}

	}

}
