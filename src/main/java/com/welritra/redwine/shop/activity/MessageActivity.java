/*
 * Message center list. It pages through the user's messages from the server and shows each
 * message's date and content in a pull-to-refresh list. initview sets up the title bar and the
 * list, then loads with state 0. A pull-down resets page to 1 and calls task(2), a pull-up
 * advances page and calls task(5), and the retry text calls task(0) again. Each successful reply
 * adds the server's public messages and then its private ones to the shared data list that
 * MyAdapter renders. Meanwhile the RefreshListViewLayout calls switch between first-load, loaded
 * and failed views. Tapping a row opens MessageDetailFragment over the list with that message.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.MessageData;
import com.welritra.redwine.dao.MessageResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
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
 * 消息中心列表
 * 
 */
public class MessageActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String TAG = "MessageFragment";
	private RefreshListViewLayout refreshListViewLayout;
	private LayoutInflater mInflater;
	private MyAdapter adapter;
	/**
	 * Shared by the adapter, the item click handler and task. States 0 and 2 replace its contents,
	 * while state 5 appends to them.
	 */
	private List<MessageData> data = new ArrayList<MessageData>();
	/** 页码 */
	private int page = 1;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_layout);
		initview();
		// MyAdapter.getView inflates rows with mInflater, so it has to be set before the list lays
		// out its first row.
		mInflater = LayoutInflater.from(MessageActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_btn: {
			finish();
		}
			break;
		}
	}

	/**
	 * 加载界面
	 */
	private void initview() {
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		// 设置右按钮
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		// 设置标题
		TextView title_View = (TextView) findViewById(R.id.title_text);
		title_View.setText("消息中心 ");

		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry reruns the first-load request with page as it currently stands.
				task(0);
			}
		});
		final ListView listview = mPullRefreshListView.getRefreshableView();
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
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// 下拉，刷新第一页
						page = 1;
						task(2);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉，加载下一页
						page = page + 1;
						// page is raised before the request so that params carry the next page.
						// The failure paths of state 5 lower it back.
						task(5);
					}
				});

		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemListener());

		task(0);
	}

	/**
	 * 调数据
	 * 
	 * @param state
	 *            0是第一次调数据，2是下拉刷新，5是上拉加载
	 */
	private void task(final int state) {
		// page is read here when the request is built, so callers must set it first. Only states 2
		// and 5 force an update; states 0 and the retry may be answered from cache.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:8080/shop/mobile/message.htm";
		params.put("userId", Utils.getUser().getId() + "");
		params.put("curPage", page + "");
		GsonRequest<MessageResult> gsonRequest = new GsonRequest<MessageResult>(
				url, MessageResult.class, new Listener<MessageResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						// On a first load the list is emptied before any reply arrives.
						// First_loading is used when no cache exists, and UnFirst_loading when one
						// does.
						if (state == 0) {
							data.clear();
							if (!ishavecache) {
								refreshListViewLayout.First_loading();
							}else {
								refreshListViewLayout.UnFirst_loading();
							}
						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(MessageResult response,
							boolean iscache) {
						if (response.getCode() == 0) {
							// 加载成功
							if (state == 0) {
								// A cached first-load reply only fills the list. A network reply
								// also switches the layout to loaded, and then to the failed view
								// when both lists are empty; for example, pub 0 and pri 0 gives a
								// size of 0.
								if(iscache){
									data.clear();
									data.addAll(response.getData().getPub());
									data.addAll(response.getData().getPri());
									adapter.notifyDataSetChanged();
								}else {
									refreshListViewLayout.First_loaded_Success();
									data.clear();
									data.addAll(response.getData().getPub());
									data.addAll(response.getData().getPri());
									adapter.notifyDataSetChanged();
									if (data.size()==0) {
										refreshListViewLayout.First_loaded_Failed();
									}
								}
								
							}
							// A pull-down replaces the list with page 1. The failed view appears
							// when that page holds no messages.
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.addAll(response.getData().getPub());
								data.addAll(response.getData().getPri());
								adapter.notifyDataSetChanged();
								if (data.size()==0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}
							// Load-more appends to the list. The "no more" toast shows only when
							// both the public and private lists are empty.
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (response.getData().getPub().size() == 0
										&& response.getData().getPri().size() == 0) {
									ToastUtil.showToast(MessageActivity.this,
											R.string.loadmoreNull);
								}
								data.addAll(response.getData().getPub());
								data.addAll(response.getData().getPri());
								adapter.notifyDataSetChanged();
								// Old rows stay after a load-more, so the failed view shows only
								// if the list held nothing before. For example, with 20 rows and
								// an empty reply, the toast shows, the size stays 20 and no failed
								// view appears.
								if (data.size()==0) {
									refreshListViewLayout.First_loaded_Failed();
								}
							}

						} else {
							// 加载失败
							ToastUtil.showToast(MessageActivity.this,
									response.getMsg());
							// With a failing code on a first load, a cached reply shows the failed
							// view, while a network reply shows it only when the list is still
							// empty.
							if (state == 0 ) {
								
								if(iscache){
									refreshListViewLayout.First_loaded_Failed();
								}
								else {
									refreshListViewLayout.UnFirst_loaded_done();
									if (data.size()==0) {
										refreshListViewLayout.First_loaded_Failed();
									}
								}
								
							}
							if (state == 2 || state==5) {
								refreshListViewLayout.UnFirst_loaded_done();
								if (state == 5) {
									// Undoing the pull-up increment makes the next pull-up ask for
									// the same page again. For example, if page 3 fails, page
									// returns to 2 and the next pull-up requests 3 once more.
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
						// For any state, an error ends loading and shows the failed view only when
						// no rows are held. Like a failing code, a state 5 error steps page back.
						refreshListViewLayout.UnFirst_loaded_done();
						if (state == 5) {
							page = page - 1;
						}
						if (data.size()==0) {
							refreshListViewLayout.First_loaded_Failed();
						}
						ToastUtil.showToast(MessageActivity.this,
								VolleyErrorHelper.getMessage(error,
										MessageActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		if (state == 2 || state==5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance()
				.addToRequestQueue(gsonRequest, TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键时关闭页面
		boolean isreturn;
		// The back key closes the whole activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isreturn = true;

		} else {
			isreturn = super.onKeyDown(keyCode, event);
		}
		return isreturn;
	}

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
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once and its two text views are cached in the row's tag. A
			// recycled row reuses that holder and only has its text refilled from data at the new
			// position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.new_list_item_layout,
						null);

				holder.time_TextView = (TextView) convertView
						.findViewById(R.id.time_textview);
				holder.message_TextView = (TextView) convertView
						.findViewById(R.id.message_textview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.time_TextView.setText(data.get(position).getCreateDate());
			holder.message_TextView.setText(data.get(position).getContent());
			return convertView;
		}

		public class ViewHolder {

			private TextView time_TextView;
			public TextView message_TextView;
		}

	}

	/**
	 * Item点击事件
	 * 
	 * 
	 */
	class ItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
			Bundle bundle = new Bundle();
			// position - 1 maps the tapped row onto data, so position 1 shows index 0. The item
			// goes into the bundle under "data", which MessageDetailFragment reads in onCreate.
			bundle.putSerializable("data", (Serializable) data.get(position - 1));
			messageDetailFragment.setArguments(bundle);
			// The detail fragment is placed in root_layout, with this activity's TAG and the
			// fragment's own TAG.
			addFragment(R.id.root_layout, messageDetailFragment,
					MessageActivity.TAG, MessageDetailFragment.TAG);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
