/*
 * Shows a driver's logistics orders in a pull-to-refresh list, topped by a header row with the
 * user's avatar, real name and sn, and lets the driver open an info fragment, go back, or log out.
 * task(state) sends the current user id and the shared page counter through the Volley queue, and
 * its callbacks fill or extend the shared data list and switch the refresh layout between its
 * loading, done and failed views. State 0 is the load at creation, state 2 a pull-down reload from
 * page 1, and state 5 a pull-up that fetches the next page. The adapter keeps row 0 for the
 * header, so list row n shows data index n-1.
 */
package com.welritra.redwine.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.base.fragment.control.DriverFragmentManager;
import com.welritra.redwine.dao.DriverLogisticsResult;
import com.welritra.redwine.dao.DriverlogisticsData;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.CircleImageView;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * The activity is its own click listener for the title buttons and header views, and the finish
 * listener for the InfoFragment it opens.
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnFinishListener {

	private CircleImageView head_ImageView;// 头像
	private RelativeLayout info_layout;
	private View infolayout;
	private LayoutInflater mInflater;// 布局加载器
	private MyAdapter adapter;// 适配器
	private UserData user;
	/**
	 * The 1-based page sent as curPage. Pull-down resets it to 1; pull-up raises it before the
	 * request, and a failed pull-up lowers it again, so it stays on the last page that loaded.
	 */
	private int page=1;
	/**
	 * These are the rows shown below the header: states 0 and 2 replace them, and state 5 appends
	 * to them.
	 */
	private List<DriverlogisticsData> data = new ArrayList<DriverlogisticsData>();// 数据源
	private RefreshListViewLayout refreshListViewLayout;

	@Override
	public String getMyTag() {
		return TAG;
	}

	/**
	 * The same tag names the fragment transaction in onClick and tags the Volley requests queued
	 * in task.
	 */
	public static final String TAG = "com.aiyg.travel.driver";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(MainActivity.this);
		setContentView(R.layout.driver_main_layout);
		DriverFragmentManager.getInstance().setFragmentActivity(this);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		ImageButton right_Button = (ImageButton) findViewById(R.id.right_btn);
		right_Button.setVisibility(View.GONE);
		right_Button.setOnClickListener(this);
		TextView t = (TextView) findViewById(R.id.title_text);
		t.setText("我是司机");
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);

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

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Pull-down always restarts from the first page, and task(2) then replaces
						// the whole list with that page.
						page = 1;
						task(2);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The page is advanced before the request is sent; if it fails, onSuccess
						// or onError undoes it, so a failed request for page 3 leaves page at 2.
						page++;
						task(5);

					}
				});

		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// This is the first load with state 0, the only mode that does not force an update and so
		// may get a cached response.
		task(0);

	}

	@Override
	protected void onResume() {
		// The user is re-read on every resume, and notifyDataSetChanged rebuilds the header row,
		// which reads this field.
		user = Utils.getUser();

		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_imageview:
		case R.id.info_layout:
			// Both the avatar and the info row open InfoFragment over root_layout; this activity
			// is passed as its finish listener, and onFinish re-runs onResume to redraw the
			// header.
			InfoFragment fragment = new InfoFragment();
			fragment.setOnFinishListener(this);
			addFragment(R.id.root_layout, fragment, TAG, "InfoFragment");
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			dialog();
			break;

		default:
			break;
		}
	}

	/*
	 * 弹出对话框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage("确认退出吗？");

		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cached myself.json entry is overwritten with an empty string before
						// the login screen opens and this activity finishes.
						ACache.get(MainActivity.this).put("myself.json", "");
						Intent intent = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.create().show();
	}

	/**
	 * 联网请求
	 */
	private void task(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:8080/app/mobile/logistics.htm";

		// The user id and page are sent as strings; Utils.getUser() is dereferenced here without a
		// null check.
		params.put("userId", Utils.getUser().getId() + "");
		params.put("curPage", page + "");

		GsonRequest<DriverLogisticsResult> gsonRequest = new GsonRequest<DriverLogisticsResult>(
				url, DriverLogisticsResult.class,
				new Listener<DriverLogisticsResult>() {

					@Override
					public void onNetworking(boolean isHaveCache) {
						// Only the first load clears the list before the answer arrives. It shows
						// the full first-loading view when there is no cache, and the lighter one
						// when cached data is available.
						if (state == 0) {
							data.clear();
							if (!isHaveCache) {
								refreshListViewLayout.First_loading();
							} else {
								refreshListViewLayout.UnFirst_loading();
							}
						}

						super.onNetworking(isHaveCache);
					}

					@Override
					public void onSuccess(DriverLogisticsResult response,
							boolean isCache) {
						// Code 0 takes the data path; any other code shows the server's msg as a
						// toast and only closes the loading views.
						if (response.getCode() == 0) {

							if (state == 0) {
								// A cached answer fills the list without ending the loading state.
								// The network answer calls First_loaded_Success and then falls
								// back to the failed view if it brought zero rows.
								if (isCache) {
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
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.addAll(response.getData());

								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								// An empty next page only shows the no-more toast; rows already
								// loaded stay, and the failed view appears only if the whole list
								// is still empty.
								if (response.getData().size() == 0) {
									ToastUtil
											.showToast(
													MainActivity.this,
													R.string.loadmoreNull);
								}
								data.addAll(response.getData());

								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}

						} else {
							ToastUtil.showToast(MainActivity.this,
									response.getMsg());
							if (state == 0) {
								// On the first load, a cached answer with an error code shows the
								// failed view at once, while a network one ends loading and shows
								// it only when no rows are shown.
								if (isCache) {
									refreshListViewLayout.First_loaded_Failed();
								} else {
									refreshListViewLayout.UnFirst_loaded_done();
									if (data.size() == 0) {
										refreshListViewLayout
												.First_loaded_Failed();
									}
								}
							}
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
							// This rolls back the page advanced in onPullUpToRefresh, so the next
							// pull-up asks for the same page again.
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
					public void onError(BririvelError error, boolean isCache) {
						// A network error also undoes a pull-up's page advance, ends loading in
						// every state, and shows the failed view only when the list is empty.
						if (state == 5) {
							page--;
						}
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(MainActivity.this,
								VolleyErrorHelper.getMessage(error,
										MainActivity.this));
						super.onError(error, isCache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, params);
		// Both refresh modes force a fresh request so that the pull gesture reflects the server.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	@Override
	public void onFinish(String tag, Bundle b) {
		onResume();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {

			// Row 0 gets view type 1 and every other row type 0, which, together with the two
			// types declared below, keeps ListView from handing a header view to an order row for
			// reuse.
			return position > 0 ? 0 : 1;

		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// The extra row is the header, so an empty list still shows one row, and three orders
			// give four rows.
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

			// The header is inflated anew on each call rather than recycled, and its views are
			// stored in fields so their clicks reach onClick.
			if (position == 0) {
				infolayout = mInflater.inflate(R.layout.driver_head_layout,
						null);
				head_ImageView = (CircleImageView) infolayout
						.findViewById(R.id.head_imageview);
				info_layout = (RelativeLayout) infolayout
						.findViewById(R.id.info_layout);
				TextView name_TextView = (TextView) infolayout
						.findViewById(R.id.name_textview);
				TextView invitation_TextView = (TextView) infolayout
						.findViewById(R.id.invitation_textview);
				head_ImageView.setOnClickListener(MainActivity.this);
				info_layout.setOnClickListener(MainActivity.this);

				// The user is assigned in onResume; while it is null the header keeps the layout's
				// own text and image.
				if (user != null) {

					VolleyManager.getInstance().displayImage(
							"http://203.0.113.10:8080/app/" + user.getLogoUrl(),
							head_ImageView,
							ImageLoaderManager.getInstance().getHeadOptions());

					name_TextView.setText(user.getRealName());

					invitation_TextView.setText(user.getSn());
				}

				return infolayout;
			} else {
				ViewHolder holder;
				// When no view is recycled, the item layout is inflated and its child views are
				// stored in a ViewHolder tag, so later reuse skips the lookups.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.driver_list_item_layout, null);
					holder.code_TextView = (TextView) convertView
							.findViewById(R.id.code_textview);
					holder.address_textview = (TextView) convertView
							.findViewById(R.id.address_textview);
					holder.name_TextView = (TextView) convertView
							.findViewById(R.id.name_textview);
					holder.mobile_TextView = (TextView) convertView
							.findViewById(R.id.mobile_textview);
					holder.time_TextView = (TextView) convertView
							.findViewById(R.id.time_textview);
					holder.submit_button = (Button) convertView
							.findViewById(R.id.submit_button);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (position > 0) {
					
					// Row n reads data[n-1]; for example, row 1 shows the first order's sub-order
					// number and receiver details.
					holder.code_TextView.setText(data.get(position - 1)
							.getSubOrderNumber()
							+ "");
					holder.name_TextView.setText(data.get(position - 1)
							.getSubOrder().getRecUserName()
							+ "");

					holder.mobile_TextView.setText(data.get(position - 1)
							.getSubOrder().getRecMobile()
							+ "");

					holder.address_textview.setText(data.get(position - 1)
							.getSubOrder().getRecAddress()
							+ "");

					// Status 2 shows an enabled button labelled as awaiting delivery, and status 3
					// a disabled one labelled as delivered.
					if (data.get(position - 1).getOderStuate() == 2) {
						holder.submit_button.setText("待配送");
						holder.submit_button.setEnabled(true);
					} else if (data.get(position - 1).getOderStuate() == 3) {
						holder.submit_button.setText("已配送");
						holder.submit_button.setEnabled(false);
					}
				}
				return convertView;

			}

		}

		/**
		 * The holder keeps the child views of one order row, found once when the row is inflated
		 * and reused when ListView recycles it.
		 */
		public class ViewHolder {

			private TextView code_TextView;// 订单编号

			public TextView address_textview;
			public TextView mobile_TextView;
			public TextView name_TextView;
			public TextView time_TextView;
			public Button submit_button;
		}

	}
}
