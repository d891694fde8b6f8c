/*
 * Shows the current user's customers in a pull-to-refresh list, loaded page by page, under a popup
 * filter whose entries depend on the user's tour user type. Every load goes through task(state).
 * State 0 is an initial, retry or filter-change load that clears the list first. State 2 is a
 * pull-down refresh that resets page to 1, and state 5 is a pull-up that appends the next page.
 * The shared fields page and userType feed each request; picking a popup entry changes userType,
 * resets page and reloads with state 0. MyAdapter draws the shared data list, and PullDownAdapter
 * draws types with the center_select row highlighted.
 */
package com.welritra.redwine.juyouren;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.dao.UserListResult;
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

public class MyClientActivity extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "MyClientActivity";
	private RefreshListViewLayout refreshListViewLayout;
	/**
	 * Saved in onCreateView so both adapters and the popup can inflate their layouts later, after
	 * the view exists.
	 */
	private LayoutInflater mInflater;

	private LinearLayout pulldown_layout;
	private TextView pulldown_textview_team;
	private PopupWindow popupWindow_pulldown;
	private PullDownAdapter pullDownAdapter;
	private LinearLayout list_layout;
	private ListView pulldown_listView;
	private ProgressBar pop_ProgressBar;

	private MyAdapter adapter;
	/**
	 * Backing list for MyAdapter. States 0 and 2 replace its contents, and state 5 appends to it.
	 */
	private List<UserData> data = new ArrayList<UserData>();
	/**
	 * One-based page sent as curPage. Pull-up increments it before requesting, and task decrements
	 * it again if that request errors or returns a non-zero code, so the same page is asked for
	 * next time.
	 */
	private int page = 1;
	/**
	 * Sent as the userType parameter on every request; a popup selection replaces it with the
	 * chosen entry's params.
	 */
	private String userType = "";
	/**
	 * Index into types of the chosen filter entry. PullDownAdapter colours this row, and it starts
	 * at the first entry.
	 */
	private int center_select = 0;

	/**
	 * One popup filter entry: the label shown in the list and the params string copied into
	 * userType when it is chosen.
	 */
	class Client {
		private String name;
		private String params;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getParams() {
			return params;
		}

		public void setParams(String params) {
			this.params = params;
		}

	}

	/**
	 * Filled once in initview. If the tour user type is not 2, 3, 4 or 5 it stays empty and the
	 * popup lists no rows.
	 */
	private List<Client> types = new ArrayList<Client>();

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.juyouren_myclient_layout,
				container, false);
		initview(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		TextView titletext = (TextView) view.findViewById(R.id.title_text);
		titletext.setText("我的客户");
		pulldown_layout = (LinearLayout) view
				.findViewById(R.id.pulldown_team_layout);
		pulldown_textview_team = (TextView) view
				.findViewById(R.id.pulldown_textview_team);
		pulldown_textview_team.setOnClickListener(new Pop_Listener());
		refreshListViewLayout = (RefreshListViewLayout) view
				.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();
		// The retry text reloads with state 0, which clears the list and goes through the
		// first-load states again.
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

						// The current date and time, abbreviated, becomes the last-updated label
						// in the pull-down header.
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down restarts from page 1, and state 2 replaces the whole list with
						// that page.
						page = 1;
						task(2);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request. For example, from page 2 it
						// asks for curPage 3; on an error or a non-zero code task sets page back
						// to 2.
						page++;
						task(5);
					}

				});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemListener());
		// The first load runs with page 1 and the initial userType, before the filter entries
		// below are built.
		task(0);

		// filter choices depend on the tour user type
		UserData user = Utils.getUser();
		// Types 4 and 2 get the same two entries. Types 5 and 3 add a third team entry whose
		// params are "4" for type 5 and "2" for type 3.
		if (user.getTourUserType() == 4) {
			Client client1 = new Client();
			client1.setName("全部");
			client1.setParams("");
			Client client2 = new Client();
			client2.setName("我的游客");
			client2.setParams("1,6,7");
			types.add(client1);
			types.add(client2);
		} else if (user.getTourUserType() == 2) {
			Client client1 = new Client();
			client1.setName("全部");
			client1.setParams("");
			Client client2 = new Client();
			client2.setName("我的游客");
			client2.setParams("1,6,7");
			types.add(client1);
			types.add(client2);
		} else if (user.getTourUserType() == 5) {
			Client client1 = new Client();
			client1.setName("全部");
			client1.setParams("");
			Client client2 = new Client();
			client2.setName("我的游客");
			client2.setParams("1,6,7");
			Client client3 = new Client();
			client3.setName("我的团队");
			client3.setParams("4");
			types.add(client1);
			types.add(client2);
			types.add(client3);
		} else if(user.getTourUserType() == 3){
			Client client1 = new Client();
			client1.setName("全部");
			client1.setParams("");
			Client client2 = new Client();
			client2.setName("我的游客");
			client2.setParams("1,6,7");
			Client client3 = new Client();
			client3.setName("我的团队");
			client3.setParams("2");
			types.add(client1);
			types.add(client2);
			types.add(client3);
			
		}
	}

	/**
	 * Builds the popup on first use and reuses it afterwards, anchored under pulldown_layout. Each
	 * call makes a new PullDownAdapter, so the rows reflect the current center_select.
	 */
	public void showPopupWindow_second(View parent) {
		if (popupWindow_pulldown == null) {
			pullDownAdapter = new PullDownAdapter();
			View view = mInflater.inflate(R.layout.popup_city_layout, null);
			list_layout = (LinearLayout) view.findViewById(R.id.listview_Layout);
			pulldown_listView = (ListView) view.findViewById(R.id.pop_listview);
			pop_ProgressBar = (ProgressBar) view
					.findViewById(R.id.pop_progressbar);
			pulldown_listView.setAdapter(pullDownAdapter);

			popupWindow_pulldown = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable together with outside-touchable lets a touch outside the popup
			// dismiss it.
			popupWindow_pulldown.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_pulldown.setOutsideTouchable(true);
			popupWindow_pulldown.setFocusable(true);
			popupWindow_pulldown.showAsDropDown(pulldown_layout, 0, 0);
		} else {
			pullDownAdapter = new PullDownAdapter();
			pulldown_listView.setAdapter(pullDownAdapter);
			popupWindow_pulldown.showAsDropDown(pulldown_layout, 0, 0);
		}
		// The arrow points up while the popup shows, and the dismiss listener below turns it down
		// again, so the arrow follows the popup's state.
		if (popupWindow_pulldown.isShowing()) {
			pulldown_textview_team.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.title_arrow_up, 0);
		}
		// The dismiss and item listeners are set again on every call, replacing the ones from the
		// previous showing.
		popupWindow_pulldown
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						pulldown_textview_team
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.title_arrow_down, 0);
					}
				});
		pulldown_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Selecting an entry stores its index for highlighting, shows its label,
						// copies its params into userType and resets page to 1. It then reloads
						// with state 0, so the old rows are cleared before the filtered results
						// arrive.
						center_select = position;
						pulldown_textview_team.setText(types.get(position)
								.getName());
						pullDownAdapter.notifyDataSetChanged();
						popupWindow_pulldown.dismiss();
						userType = types.get(position).getParams();
						page = 1;
						task(0);
					}
				});
	}

	/**
	 * Queues one request for the current page and userType, tagged with TAG. state decides how the
	 * listener merges the result: 0 clears and replaces the list with first-load states, 2
	 * replaces it after a refresh, and 5 appends a page. Any other value queues the request but
	 * changes neither the list nor the loading states.
	 */
	private void task(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curPage", page + "");
		params.put("userType", userType);
		String url = "http://203.0.113.10:8080/Shengzhuli/mobile/myCustomers.htm";
		params.put("userId", Utils.getUser().getId() + "");
		GsonRequest<UserListResult> gsonRequest = new GsonRequest<UserListResult>(
				url, UserListResult.class,
				new Listener<UserListResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						// Only state 0 empties the list up front. The ishavecache flag picks which
						// loading view the layout shows.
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
					public void onSuccess(UserListResult response,
							boolean iscache) {
						if (response.getCode() == 0) {
							if (state == 0) {
								// A cached result for state 0 only fills the list; the first-load
								// success and empty-state calls run only for the non-cached
								// result.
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
									// An empty result after a successful load shows the same
									// First_loaded_Failed state as a failed load.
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
									refreshListViewLayout
											.First_loaded_Failed();
								}
							}
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								// An empty page shows the load-more-null toast, ends loading and
								// leaves the existing rows in place.
								if (response.getData().size() == 0) {
									ToastUtil
											.showToast(
													getActivity(),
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
							ToastUtil.showToast(getActivity(),
									response.getMsg());
							if (state == 0) {
								// With a non-zero code, state 0 shows the failed view for a cached
								// result. For a network result it ends loading and shows failed
								// only when no rows are on screen.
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
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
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
						// Errors end loading for every state and roll back the page for load more.
						// The failed view appears only when the list is empty, so a failed refresh
						// keeps the rows already shown.
						refreshListViewLayout.UnFirst_loaded_done();
						if (state == 5) {
							page--;
						}
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(getActivity(), VolleyErrorHelper
								.getMessage(error, getActivity()));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Only refresh and load-more force an update. The state 0 path handles cached results
		// through its iscache branches.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn: {
			backFragment();
			break;
		}
		default:
			break;
		}
	}

	class ItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

		}
	}

	/**
	 * Draws one row per entry of the shared data list, reusing recycled rows through the
	 * ViewHolder stored in each row's tag.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.juyouren_myclient_list_item_layout, null);
				viewHolder.head_imageview = (ImageView) convertView
						.findViewById(R.id.head_imageview);
				viewHolder.name_TextView = (TextView) convertView
						.findViewById(R.id.name_textview);
				viewHolder.type_TextView = (TextView) convertView
						.findViewById(R.id.type_textview);
				viewHolder.time_TextView = (TextView) convertView
						.findViewById(R.id.time_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The head image URL is a fixed server prefix followed by the entry's logoUrl path.
			VolleyManager.getInstance().displayImage(
					"http://203.0.113.10:8080/Shengzhuli/"
							+ data.get(position).getLogoUrl(),
					viewHolder.head_imageview,
					ImageLoaderManager.getInstance().getHeadOptions());
			// Appending an empty string makes a null name or date display as the text "null"
			// instead of passing null to setText.
			viewHolder.name_TextView.setText(data.get(position).getRealName()
					+ "");
			viewHolder.time_TextView.setText(data.get(position).getCreateDate()
					+ "");
			return convertView;
		}

		public class ViewHolder {
			private TextView name_TextView;
			public TextView type_TextView;
			public ImageView head_imageview;
			public TextView time_TextView;
		}
	}

	/**
	 * Lists the filter entries from types. It is rebuilt each time the popup opens, and the
	 * selection handler in showPopupWindow_second notifies it.
	 */
	class PullDownAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return types.size();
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
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.popup_city_layout_item_city, null);
				viewHolder.name_TextView = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.mark_imageview = (TextView) convertView
						.findViewById(R.id.mark_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The selected row is drawn in main_green and the others in black; the mark view is
			// hidden in both cases.
			if (position == center_select) {
				viewHolder.name_TextView.setTextColor(getResources().getColor(
						R.color.main_green));
				viewHolder.mark_imageview.setVisibility(View.GONE);
			} else {
				viewHolder.name_TextView.setTextColor(getResources().getColor(
						R.color.black));
				viewHolder.mark_imageview.setVisibility(View.GONE);
			}
			viewHolder.name_TextView.setText(types.get(position).getName());

			return convertView;
		}

		public class ViewHolder {
			public TextView name_TextView;
			public TextView mark_imageview;
		}
	}

	/**
	 * Opens the filter popup when the team label is tapped; this listener is attached only to that
	 * view.
	 */
	class Pop_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pulldown_textview_team: {
				showPopupWindow_second(v);
				break;
			}
			default:
				break;
			}
		}
	}
}
