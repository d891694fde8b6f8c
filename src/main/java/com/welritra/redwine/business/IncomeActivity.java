/*
 * A fragment that shows a paged list of bill entries beneath a summary header row, loaded through
 * a queued Gson request. initview sets up the title bar, the pull-to-refresh list and the adapter,
 * then starts the first load. Pulls and header taps call task with a state code, and that code
 * decides whether results replace the shared data list or extend it. The request callbacks update
 * data, the summary object BillData and the refresh layout's loading state before notifying the
 * adapter. The adapter draws position 0 as the summary header and each later row from data,
 * shifted by one, and item clicks open a detail fragment for the tapped entry.
 */
package com.welritra.redwine.business;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.BillData;
import com.welritra.redwine.dao.BillListData;
import com.welritra.redwine.dao.BillResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.CircleImageView;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class IncomeActivity extends BaseFragment implements OnClickListener {
	private RefreshListViewLayout refreshListViewLayout;
	private MyAdapter adapter;
	private LayoutInflater mInflater;
	/**
	 * Page number sent as curPage. It is reset to 1 for a fresh load, raised before a load-more
	 * request, and lowered again when that request fails or returns a non-zero code.
	 */
	private int page = 1;
	public static final String TAG = "IncomeActivity";
	/**
	 * Rows shown after the header; the adapter shows entry i at adapter position i + 1.
	 */
	private List<BillListData> data = new ArrayList<BillListData>();
	/**
	 * Summary totals from the latest successful response, read by the header row; it starts as a
	 * new instance so the header has an object to read before any response arrives.
	 */
	private BillData BillData = new BillData();
	private LinearLayout income_Layout;
	/**
	 * Filter added to the request URL: the header's first two areas set it to 0 or 1, and the
	 * total area sets it to -1, which sends the comp parameter with no value.
	 */
	private int comp = 0;
	/**
	 * Stays false unless setType is called, and it decides how task maps the user's type to the
	 * userType parameter.
	 */
	private Boolean isBusiness = false;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept for the adapter, which inflates its header and rows with this inflater.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.common_listview_layout,
				container, false);
		// initview ends by starting the first load, so it runs only after the layout is inflated.
		initview(view);
		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);
		right_View.setText("我的账户");
		right_View.setOnClickListener(this);
		right_View.setVisibility(View.VISIBLE);
		TextView title_View = (TextView) view.findViewById(R.id.title_text);
		title_View.setText("我的账单");

		refreshListViewLayout = (RefreshListViewLayout) view
				.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);

		final PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		// The inner ListView gets the adapter and click listener; the pull-to-refresh wrapper only
		// raises the refresh callbacks.
		final ListView listview = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label shows the current date and time in abbreviated form as the
						// last-updated text.
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Page is reset before task(2) so the refresh requests page 1 and its
						// result replaces the list.
						page = 1;
						task(2);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page is raised before task(5); the callbacks lower it again if the
						// request fails, so the same page is retried next time.
						page++;
						task(5);
					}
				});
		// The adapter must exist before task(0), because the state-0 networking callback notifies
		// it.
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemListener());

		task(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backFragment();
			break;
		case R.id.right_btn:
			// The account screen is added into root_layout under this fragment's tag.
			IncomeMyAccountActivity incomeMyAccountActivity = new IncomeMyAccountActivity();
			addFragment(R.id.root_layout, incomeMyAccountActivity, TAG,
					"IncomeMyAccountActivity");
			break;
		}
	}

	// state: 0 = first load, 2 = pull down to refresh, 5 = pull up to load more
	private void task(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url;
		if (comp != -1) {
			url = "http://203.0.113.10:8080/Shengzhuli/mobile/CompOrderStat.htm?comp="
					+ comp;
		} else {
			url = "http://203.0.113.10:8080/Shengzhuli/mobile/CompOrderStat.htm?comp=";
		}
		// Utils.getUser() must return a user here, since both its id and its type are read.
		params.put("userId", String.valueOf(Utils.getUser().getId()));

		String usertype = String.valueOf(Utils.getUser().getTourUserType());
		// For a business user, types 2 and 4 become "4" and types 3 and 5 become "5", while other
		// types keep their own value; a non-business user always sends "6".
		if (isBusiness) {
			switch (Utils.getUser().getTourUserType()) {
			case 2:
				usertype = "4";
				break;
			case 3:
				usertype = "5";
				break;
			case 4:
				usertype = "4";
				break;
			case 5:
				usertype = "5";
				break;
			default:
				break;
			}
		} else{
			usertype = "6";
		}
		params.put("userType", usertype);

		params.put("curPage", page + "");

		// Each callback branches on the state captured by this call; iscache tells whether a
		// response came from cache.
		GsonRequest<BillResult> gsonRequest = new GsonRequest<BillResult>(url,
				BillResult.class, new Listener<BillResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						// A first load clears the list and switches the layout into its loading
						// state before the network answer arrives.
						if (state == 0) {
							data.clear();
							adapter.notifyDataSetChanged();
							refreshListViewLayout.UnFirst_loading();
						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onSuccess(BillResult response, boolean iscache) {
						if (response.getCode() == 0) {
							if (state == 0) {
								// A cached first-load response fills the list without touching the
								// loading layout; the network response that follows also marks the
								// first load as successful.
								if (iscache) {
									data.clear();
									BillData = response.getData();
									data.addAll(response.getData().getList());
									adapter.notifyDataSetChanged();
								} else {
									refreshListViewLayout
											.First_loaded_Success();
									data.clear();
									BillData = response.getData();
									data.addAll(response.getData().getList());
									adapter.notifyDataSetChanged();
									int size = data.size();
								}
							}

							// A pull-down refresh replaces the whole list with page 1.
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								BillData = response.getData();
								data.addAll(response.getData().getList());
								adapter.notifyDataSetChanged();
								int size = data.size();
							}

							// Load-more appends the page. An empty page only shows a toast, and
							// page is not lowered in that case.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData().getList().size() == 0) {
									ToastUtil.showToast(getActivity(),
											R.string.loadmoreNull);
								}
								BillData = response.getData();
								data.addAll(response.getData().getList());
								adapter.notifyDataSetChanged();
								int size = data.size();
							}
						} else {
							// A non-zero code shows the server's message and ends the loading
							// state for everything except a cached first-load response.
							ToastUtil.showToast(getActivity(), response.getMsg());

							if (state == 0) {
								if (!iscache) {
									refreshListViewLayout.UnFirst_loaded_done();
									int size = data.size();
								}
							}
							if (state == 2
									|| state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
							if (state == 5) {
								page--;
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Any error ends the loading state. For load-more, it also lowers page so
						// the failed page is requested again.
						refreshListViewLayout.UnFirst_loaded_done();
						if (state == 5) {
							page--;
						}
						int size = data.size();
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

		// Refresh and load-more force a network fetch, while a first load may be answered from
		// cache first.
		if (state == 2
				|| state == 5) {
			gsonRequest.setForceUpdate(true);
		}

		// The request is queued under TAG, which groups it with this fragment's other requests.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * This must be called before the view is created, because initview starts the first load with
	 * whatever isBusiness holds then.
	 */
	public void setType() {
		isBusiness = true;
	}

	/**
	 * Position 0 is the summary header, and each later position maps to data[position - 1].
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			// Two view types keep the header from being recycled into a bill row, and a row from
			// being recycled into the header.
			if (position > 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// One extra position for the header row, so an empty list still shows the totals.
			return data.size() + 1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = null;
			// The header is inflated fresh on every call, so its totals and tap handlers always
			// reflect the current BillData.
			if (position == 0) {
				view = mInflater.inflate(R.layout.juyouren_income_header_layout,
						null);

				TextView money_textview = (TextView) view
						.findViewById(R.id.money_textview);
				TextView already_income_textview = (TextView) view
						.findViewById(R.id.already_income_textview);
				TextView total_income_textview = (TextView) view
						.findViewById(R.id.total_income_textview);

				money_textview.setText(String.valueOf(BillData.getWdzTotal()));
				already_income_textview.setText(String.valueOf(BillData
						.getYdzTotal()));
				total_income_textview.setText(String.valueOf(BillData
						.getTcTotal()));

				RelativeLayout noalready_layout = (RelativeLayout) view
						.findViewById(R.id.noalready_layout);
				// Each header area sets its comp value, resets page to 1, clears the list and
				// reloads as a first load.
				noalready_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						comp = 0;
						page = 1;
						data.clear();
						task(0);
					}
				});
				LinearLayout already_layout = (LinearLayout) view
						.findViewById(R.id.already_layout);
				already_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						comp = 1;
						page = 1;
						data.clear();
						task(0);
					}
				});

				LinearLayout total_layout = (LinearLayout) view
						.findViewById(R.id.total_layout);
				total_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						comp = -1;
						page = 1;
						data.clear();
						task(0);
					}
				});
			} else {
				// Rows reuse a recycled view and its cached holder, so findViewById runs only when
				// a row view is first inflated.
				if (null == convertView) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.juyouren_income_item_layout, null);
					holder.head_imageview = (CircleImageView) convertView
							.findViewById(R.id.head_imageview);
					holder.name_textview = (TextView) convertView
							.findViewById(R.id.name_textview);
					holder.time_textview = (TextView) convertView
							.findViewById(R.id.time_textview);
					holder.income_textview = (TextView) convertView
							.findViewById(R.id.income_textview);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (position > 0) {
					// The logo path from the entry is appended to the server's base path.
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/Shengzhuli/" + data.get(position - 1).getLogoUrl(), holder.head_imageview, ImageLoaderManager.getInstance().getHeadOptions());
					
					holder.name_textview.setText(String.valueOf(data.get(
							position - 1).getRealName()));
					holder.time_textview.setText(String.valueOf(data.get(
							position - 1).getCreateTime()));
					// The amount always shows two decimals, for example 12.5 becomes "12.50".
					DecimalFormat df = new DecimalFormat("0.00");
					double price = data.get(position - 1).getExtAmount();

					holder.income_textview.setText(df.format(price));
				}
				view = convertView;
			}

			return view;
		}

		public class ViewHolder {
			public CircleImageView head_imageview;
			public TextView name_textview;
			public TextView time_textview;
			public TextView income_textview;

		}
	}

	class ItemListener implements OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// skip the pull-to-refresh header and the summary header row
			if (position > 1) {
				IncomeDetailFragment incomeDetailFragment = new IncomeDetailFragment();
				Bundle bundle =new Bundle();
				// List positions count the pull-to-refresh header and the summary row, so position
				// 2 maps to data[0].
				bundle.putInt("subOrderId", data.get(position - 2).getId());
				incomeDetailFragment.setArguments(bundle);;
				addFragment(R.id.root_layout, incomeDetailFragment, TAG,
						"IncomeOrderFragment");

			}

		}
	}

}
