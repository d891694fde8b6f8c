/*
 * Shows the current user's goods in a paged pull-to-refresh list and lets them add, edit or delete
 * goods. The `task(state)` method fetches one page from the server, and its callbacks refill or
 * extend the shared `data` list before telling `MyAdapter` to redraw. Tapping a row or the add
 * button opens `AddGoodsFragment`; when that fragment finishes, `onFinish` reloads from page 1. A
 * long press offers a delete, which runs only after the user confirms it and then removes the row
 * locally. The state codes for `task` are 0 for the first load, which may use the cache, 2 for a
 * pull-down refresh and 5 for loading the next page.
 */
package com.welritra.redwine.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDataResult;
import com.welritra.redwine.dao.MyResult;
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

public class ManagerGoodsFragment extends BaseFragment implements
		OnClickListener, OnFinishListener {

	/**
	 * Returned by getMyTag, and also passed as the tag both for queued requests and for
	 * addFragment.
	 */
	public static final String TAG = "ManagerGoodsFragment";

	@ Override
	public String getMyTag() {
		return TAG;
	}

	private LayoutInflater mInflater;
	/**
	 * Backing list shared by the adapter, the task callbacks, Delete and ItemListener. Row
	 * positions in the list view are turned into indexes here by subtracting one.
	 */
	private List<GoodData> data = new ArrayList<GoodData>();
	/**
	 * Set once in onCreate and read by task for the userId query value, so onCreate must run
	 * before the first task call in initview.
	 */
	private UserData user;// 用户资料数据

	@ Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = Utils.getUser();
	}

	@ Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_manager_layout,
				container, false);
		initview(view);
		return view;
	}

	private RefreshListViewLayout refreshListViewLayout;

	/**
	 * Wires the buttons, the retry text and the pull-to-refresh callbacks, then starts the first
	 * load. task(0) comes last because its callbacks call adapter.notifyDataSetChanged, and the
	 * adapter is only created just above it.
	 */
	private void initview(View view) {
		mInflater = LayoutInflater.from(getActivity());

		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		ImageButton add_Button = (ImageButton) view
				.findViewById(R.id.right_add_btn);
		ImageButton delete_Button = (ImageButton) view
				.findViewById(R.id.right_delete_btn);
		// The delete button is hidden, so deletion is offered only through the list's long-press
		// context menu.
		delete_Button.setVisibility(View.GONE);
		back_Button.setOnClickListener(this);
		add_Button.setOnClickListener(this);
		delete_Button.setOnClickListener(this);
		((TextView) view.findViewById(R.id.title_text)).setText("商品管理");

		refreshListViewLayout = (RefreshListViewLayout) view
				.findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);

		final PullToRefreshListView mPullRefreshListView = refreshListViewLayout
				.getListView();

		// The retry text repeats the first load with state 0, which clears the list and may show
		// cached data.
		refreshListViewLayout.getAgain_textView().setOnClickListener(
				new OnClickListener() {

					@ Override
					public void onClick(View v) {
						task(0);
					}
				});

		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				// 直接在这里更新上次刷新时间
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// page must be reset before task(2) because task reads page when it builds the
				// curPage parameter.
				page = 1;
				task(2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				// page moves forward before the request is sent, and the state 5 failure paths
				// step it back. For example, from page 3 this asks for page 4, and an error sets
				// page back to 3.
				page += 1;
				task(5);
			}
		});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemListener());
		listview.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@ Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				// Item id 0 is the value that onContextItemSelected matches to start a delete.
				menu.add(0, 0, 0, "删除");
			}
		});
		task(0);

	}

	@ Override
	public boolean onContextItemSelected(MenuItem item) {

		item.getMenuInfo();
		// The position is turned into a data index by subtracting one, the same way ItemListener
		// does.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
			case 0 :
				Deletedialog(info.position - 1);
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Takes a data index. Only the confirm button calls Delete, and cancel just closes the dialog.
	 */
	protected void Deletedialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@ Override
			public void onClick(DialogInterface dialog, int which) {
				Delete(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@ Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Posts the user id and goods id. On code 0 it removes the row at position locally instead of
	 * reloading, so page and the other rows stay as they are.
	 */
	private void Delete(final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		params.put("goodsId", String.valueOf(data.get(position).getId()));

		GsonRequest<MyResult> addGoods = new GsonRequest<MyResult>(
				"http://203.0.113.10:8080/Shengzhuli/mobile/delGoods.htm", MyResult.class,
				new Listener<MyResult>() {

					@ Override
					public void onSuccess(MyResult response, boolean iscache) {

						// The loading dialog shown in onNetworking is closed in both onSuccess and
						// onError.
						DismissLoadDialog();
						if ((response != null)) {
							if (response.getCode() == 0) {

								data.remove(position);
								adapter.notifyDataSetChanged();
								ToastUtil.showToast(getActivity(), "删除成功");
							} else
								ToastUtil.showToast(getActivity(),
										response.getMsg());
						}
					}

					@ Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(
								getActivity(),
								VolleyErrorHelper.getMessage(error,
										getActivity()));
						super.onError(error, iscache);
					}

					@ Override
					public void onCancel() {
						super.onCancel();
					}

					@ Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在删除，请稍后...");

						super.onNetworking(ishavecache);
					}
				}, params);
		// Forcing an update keeps a cached response from standing in for the delete result.
		addGoods.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(addGoods, TAG);
	}

	@ Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn :
				backFragment();
				break;
			case R.id.right_add_btn :

				AddGoodsFragment addGoodsFragment = new AddGoodsFragment();
				addGoodsFragment.setOnFinishListener(this);
				addFragment(R.id.root_layout, addGoodsFragment, TAG,
						"AddGoodsFragment");

				break;
			default :
				break;
		}
	}

	/**
	 * Reports data.size() rows. getView reuses row views through a ViewHolder stored in the view's
	 * tag.
	 */
	class MyAdapter extends BaseAdapter {

		@ Override
		public int getCount() {
			return data.size();
		}

		@ Override
		public Object getItem(int position) {
			return null;
		}

		@ Override
		public long getItemId(int position) {
			return 0;
		}

		@ Override
		public View getView(final int position, View convertView,

		ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.add_goods_list_item_layout, null);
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
				// The strike-through flag is set only when the holder is created, because a reused
				// view keeps its paint flags.
				holder.old_price_TextView.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			if (data.get(position).getGoodsPicArray().size() > 0)
				VolleyManager.getInstance().displayImage(
						("http://203.0.113.10:8080/Shengzhuli/" + data.get(position).getThumbnail()),
						holder.preview_imageView,
						ImageLoaderManager.getInstance().getNormalOptions());
			else {
				// 默认图片
				holder.preview_imageView.setImageDrawable(null);
				holder.preview_imageView
						.setBackgroundResource(R.drawable.default_icon_160159);
			}
			holder.name_TextView.setText(data.get(position).getGoodsName());
			holder.desc_TextView.setText(data.get(position).getDesInfo());
			holder.now_price_TextView
					.setText("￥:" + data.get(position).getPrice().getValue());
			// The old price is hidden, but its text is still filled in below.
			holder.old_price_TextView.setVisibility(View.GONE);
			holder.old_price_TextView.setText(""
					+ data.get(position).getPrePrice().getValue()); // 原价
			return convertView;
		}

		public class ViewHolder {
			public ImageView preview_imageView;
			private TextView name_TextView;
			public TextView desc_TextView;
			public TextView now_price_TextView;
			public TextView old_price_TextView;
		}

	}

	private int page = 1;
	private MyAdapter adapter;

	/**
	 * Loads page `page` of the user's goods. State 0 is the first load and may serve cache, 2
	 * replaces the list from page 1, and 5 appends the next page. Every state branch in the
	 * callbacks also drives the loading and failed views of refreshListViewLayout.
	 */
	private void task(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();

		// curPage goes in the request parameters, while userId is appended to the URL as a query
		// string.
		params.put("curPage", String.valueOf(page) + "");
		String businessId = String.valueOf(user.getId()) + "";
		GsonRequest<GoodDataResult> all = new GsonRequest<GoodDataResult>(
				"http://203.0.113.10:8080/Shengzhuli/mobile/goodsFshop.htm" + "?userId="
						+ businessId, GoodDataResult.class,
				new Listener<GoodDataResult>() {

					@ Override
					public void onNetworking(boolean ishavecache) {
						// Only the first load empties the list before the request. First_loading
						// is used when no cache exists and UnFirst_loading when cached data will
						// be shown.
						if (state == 0) {
							data.clear();
							adapter.notifyDataSetChanged();

							if (!ishavecache) {
								refreshListViewLayout.First_loading();
							}

							else {// 显示缓冲
								refreshListViewLayout.UnFirst_loading();

							}
						}

						super.onNetworking(ishavecache);
					}

					@ Override
					public void onSuccess(GoodDataResult response,
							boolean iscache) {

						if (response.getCode() == 0) {
							// For state 0 the list is replaced whether the response came from
							// cache or the network. Only the network branch marks the first load
							// as succeeded, and it marks it failed when the result is empty.
							if (state == 0) {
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
									if (data.size() == 0)
										refreshListViewLayout
												.First_loaded_Failed();
								}
							}
							// A refresh replaces the whole list. If nothing comes back, the failed
							// view is shown.
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								if (data.size() == 0)
									refreshListViewLayout
											.First_loaded_Failed();
							}

							// Loading more appends to the list. An empty page shows the
							// loadmoreNull toast and leaves the existing rows unchanged.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData().size() == 0)
									ToastUtil
											.showToast(
													getActivity(),
													R.string.loadmoreNull);
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();

								if (data.size() == 0)
									refreshListViewLayout
											.First_loaded_Failed();
							}
						} else {
							// A non-zero code shows the server message, and for state 5 the page
							// counter is rolled back so the same page is requested next time.
							ToastUtil.showToast(getActivity(),
									response.getMsg());
							if (state == 0) {
								if (iscache)
									refreshListViewLayout
											.First_loaded_Failed();
								else {
									refreshListViewLayout
											.UnFirst_loaded_done();
									if (data.size() == 0)
										refreshListViewLayout
												.First_loaded_Failed();
								}
							}
							if (state == 2 || state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
							}
							if (state == 5) {
								page -= 1;
							}
						}
					}

					@ Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@ Override
					public void onError(BririvelError error, boolean iscache) {

						// This undoes the increment from onPullUpToRefresh, so a failed page can
						// be fetched again. When the list is still empty, the failed view is
						// shown.
						if (state == 5) {
							page -= 1;
						}
						refreshListViewLayout.UnFirst_loaded_done();
						if (data.size() == 0)
							refreshListViewLayout.First_loaded_Failed();
						ToastUtil.showToast(
								getActivity(),
								VolleyErrorHelper.getMessage(error,
										getActivity()));
						super.onError(error, iscache);
					}

					@ Override
					public void onCancel() {

						super.onCancel();
					}
				}, params);
		// Refresh and load-more always go to the network. Only state 0 may be answered from the
		// cache.
		if (state == 2 || state == 5) {// 刷新不显示缓存
			all.setForceUpdate(true);
		}

		VolleyManager.getInstance().addToRequestQueue(all, TAG);
	}

	/**
	 * Opens AddGoodsFragment with the tapped good as its "data" argument, after subtracting one
	 * from the row position to get the data index.
	 */
	class ItemListener implements OnItemClickListener {

		@ Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			AddGoodsFragment addGoodsFragment = new AddGoodsFragment();
			Bundle bundle = new Bundle();
			// Adds the thumbnail to the good's detail picture list when it is missing, and the
			// contains check stops it being added twice. This changes the object held in data
			// itself.
			if (!data.get(position - 1).getGoodsDetailsArray()
					.contains(data.get(position - 1).getThumbnail()))
				data.get(position - 1).getGoodsDetailsArray()
						.add(data.get(position - 1).getThumbnail());
			// The cast throws ClassCastException unless GoodData implements Serializable.
			bundle.putSerializable("data", (Serializable) data.get(position - 1));
			addGoodsFragment.setArguments(bundle);

			addGoodsFragment.setOnFinishListener(ManagerGoodsFragment.this);
			addFragment(R.id.root_layout, addGoodsFragment, TAG,
					"AddGoodsFragment");
		}
	}

	@ Override
	public void onFinish(String flag, Bundle data) {
		page = 1;
		task(2);
	}
}
