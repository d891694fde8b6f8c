/*
 * Shows the user's account balance and a paged list of withdrawal requests. task(state) sends the
 * user id and the current page to the withdraw-list endpoint. Its callbacks fill or extend the
 * shared data list, keep the latest response in accountlistdata, and tell the adapter to redraw.
 * State 0 is the first load, which may be served from cache. State 2 is pull-down, which reloads
 * from page 1. State 5 is pull-up, which appends the next page. The adapter shows a balance header
 * at row 0 and maps each later row to data[position - 1].
 */
package com.welritra.redwine.business;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.MyAccountData;
import com.welritra.redwine.dao.MyAccountListData;
import com.welritra.redwine.dao.MyAccountResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class IncomeMyAccountActivity extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "IncomeMyAccountActivity";
	private LayoutInflater mInflater;
	private LinearLayout income_Layout;
	private RefreshListViewLayout refreshListViewLayout;
	/**
	 * Page number sent as curPage; it starts at 1, pull-down resets it and pull-up moves it
	 * forward.
	 */
	private int page = 1;
	/**
	 * Rows below the header. The request callbacks write to it and the adapter reads it, so every
	 * change is followed by notifyDataSetChanged.
	 */
	private List<MyAccountData> data = new ArrayList<MyAccountData>();
	private MyAdapter adapter;
	/**
	 * Created up front so the header can show a balance before the first response arrives; each
	 * successful response replaces it.
	 */
	private MyAccountListData accountlistdata = new MyAccountListData();

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.common_listview_layout, container,false);
		initview(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Sets up the title bar and the pull listeners, and attaches the adapter before task(0) so the
	 * first callbacks have an adapter to notify.
	 */
	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		TextView titleView = (TextView) view.findViewById(R.id.title_text);
		titleView.setText("我的账户");

		refreshListViewLayout = (RefreshListViewLayout) view.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}

				});
		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						String label = DateUtils
								.formatDateTime(
										getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Goes back to page 1 because state 2 replaces the whole list rather than
						// adding to it.
						page = 1;
						task(2);
					}

					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Moves forward before the request; a failed state-5 request moves it
						// back, so page 3 failing returns page to 2 and the next pull-up asks for
						// 3 again.
						page++;
						task(5);
					}
				});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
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

	/**
	 * state selects the callback branches: 0 is the initial load, 2 is a pull-down reload, 5 is a
	 * pull-up append.
	 */
	private void task(final int state) {
		String url = "http://203.0.113.10:8080/Shengzhuli/mobile/withdrawList.htm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUser().getId() + "");
		params.put("curPage", page + "");
		GsonRequest<MyAccountResult> gsonRequest = new GsonRequest<MyAccountResult>(url, MyAccountResult.class, new Listener<MyAccountResult>() {
			@Override
			public void onNetworking(boolean ishavecache) {
				// On the initial load, old rows are dropped as soon as the request starts; if a
				// cached copy exists, the layout switches to its non-first loading look.
				if (state == 0) {
					data.clear();
					if (ishavecache) {
						refreshListViewLayout.UnFirst_loading();
					}
				}
				super.onNetworking(ishavecache);
			}

			@Override
			public void onSuccess(MyAccountResult response, boolean iscache) {
				// A code of 0 means success; any other code shows the server's msg as a toast and
				// leaves data as it was.
				if (response.getCode() == 0) {
					if (state == 0) {
						// A cached response fills the list without ending the first-load state;
						// only a network response calls First_loaded_Success.
						if (iscache) {
							data.clear();
							accountlistdata = response.getData();
							data.addAll(response.getData().getList());
							adapter.notifyDataSetChanged();
						} else {
							refreshListViewLayout.First_loaded_Success();
							data.clear();
							accountlistdata = response.getData();
							data.addAll(response.getData().getList());
							adapter.notifyDataSetChanged();
							int size = data.size();
						}
					}
					if (state == 2) {
						refreshListViewLayout.UnFirst_loaded_done();
						data.clear();
						accountlistdata = response.getData();
						data.addAll(response.getData().getList());
						adapter.notifyDataSetChanged();
						int size = data.size();
					}
					// Appends without clearing, so existing rows stay above the new page; an empty
					// page only adds the toast.
					if (state == 5) {
						refreshListViewLayout.UnFirst_loaded_done();
						if (response.getData().getList().size() == 0) {
							ToastUtil.showToast(getActivity(), R.string.loadmoreNull);
						}
						accountlistdata = response.getData();
						data.addAll(response.getData().getList());
						adapter.notifyDataSetChanged();
						int size = data.size();
					}
				} else {
					ToastUtil.showToast(getActivity(), response.getMsg());
					if (state == 0) {
						if (!iscache) {
							refreshListViewLayout.UnFirst_loaded_done();
							int size = data.size();
						}
					}
					if (state == 2 || state == 5) {
						refreshListViewLayout.UnFirst_loaded_done();
					}
					// Undoes the page++ from the pull-up, so the same page is asked for again next
					// time.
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
			public void onError(BririvelError error, boolean ishavecache) {
				// A transport error also rolls back a pull-up's page++, then shows the error
				// message and ends the loading indicator whatever the state.
				if (state == 5) {
					page--;
				}
				refreshListViewLayout.UnFirst_loaded_done();
				int size = data.size();
				ToastUtil.showToast(getActivity(),
						VolleyErrorHelper.getMessage(error, getActivity()));
				super.onError(error, ishavecache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}
		}, params);
		// State 0 keeps the cache so a cached list can appear before the network answer.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);// 不使用缓存，强制上网查找
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * Header at row 0 and data rows from row 1 onward.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {
			// Row 0 is type 1 and every other row is type 0, so the ListView recycles headers and
			// items in separate pools and an item row's convertView carries a ViewHolder tag.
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
			// One extra row for the header: 3 records give a count of 4, and an empty list still
			// shows the header.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// The header is inflated again on each call, and its balance and click handler read
			// accountlistdata as it is at that moment.
			if (position == 0) {
				view = mInflater.inflate(R.layout.juyouren_income_myaccount_header_layout, null);
				TextView money_textview = (TextView) view.findViewById(R.id.money_textview);
				TextView submit_textview = (TextView) view.findViewById(R.id.submit_textview);
				submit_textview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The balance is checked when the button is clicked: above 0 it opens
						// WithdrawalsFragment with the amount as "balance", otherwise it shows a
						// toast.
						if (accountlistdata.getBalance() > 0) {
							WithdrawalsFragment withdrawalsFragment = new WithdrawalsFragment();
							Bundle bundle = new Bundle();
							bundle.putDouble("balance", accountlistdata.getBalance());
							withdrawalsFragment.setArguments(bundle);
							addFragment(R.id.root_layout, withdrawalsFragment, TAG, "WithdrawalsFragment");
						} else {
							ToastUtil.showToast(getActivity(), "无可提现金额");
						}
					}
				});
				money_textview.setText(String.valueOf(accountlistdata.getBalance()));
			} else {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					view = mInflater.inflate(R.layout.juyouren_income_myaccount_item_layout, null);
					holder.name_textview = (TextView) view.findViewById(R.id.name_textview);
					holder.time_textview = (TextView) view.findViewById(R.id.time_textview);
					holder.state_textview = (TextView) view.findViewById(R.id.state_textview);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				if (position > 0) {
					// Row positions are one ahead of data indexes because of the header, so row 1
					// shows data[0].
					holder.name_textview.setText("申请提现" + data.get(position - 1).getAmount().getValue() + "元");
					holder.time_textview.setText(String.valueOf(data.get(position - 1).getCreateDate()));
					// Approval codes 0, 1 and -1 each get their own label; any other code gets the
					// fallback label.
					if (data.get(position - 1).getApprovalStatus() == 0) {
						holder.state_textview.setText("申请中");
					} else if (data.get(position - 1).getApprovalStatus() == 1) {
						holder.state_textview.setText("提现中");
					} else if (data.get(position - 1).getApprovalStatus() == -1) {
						holder.state_textview.setText("拒绝");
					} else {
						holder.state_textview.setText("未知");
					}
				}

			}
			return view;
		}

		public class ViewHolder {
			public TextView state_textview;
			public TextView time_textview;
			public TextView name_textview;
		}

	}

}
