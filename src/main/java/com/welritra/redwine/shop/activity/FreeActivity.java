/*
 * Shows the user's rebate orders as a paged pull-to-refresh list, fetched with goodsType REBATE.
 * getDate(state) is the only loader: state 0 is the first load or a retry, 2 is a pull-down reload
 * from page 1, and 5 is a pull-up load of the next page. The refresh listener and the response
 * callbacks share the page counter and the data list, and MyAdapter reads that list to draw the
 * rows. Pull requests are sent with a forced update. When a pull-up fails or returns a non-zero
 * code, page is decremented back.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.Goods;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class FreeActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 1-based page sent as curPage; a pull-up raises it before the request, and a failure on state
	 * 5 lowers it again.
	 */
	private int page = 1;// 订单页数
	private UserData userData;// 用户信息类
	private MyAdapter adapter;// 适配器
	private RefreshListViewLayout refreshListViewLayout;// 自定义下拉刷新控件
	/**
	 * Backs MyAdapter; states 0 and 2 replace its contents, and state 5 appends to them.
	 */
	private ArrayList<GoodsInfoList> data = new ArrayList<GoodsInfoList>();
	private LayoutInflater mInflater;// 布局填充器
	public static final String TAG = "FreeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_free);
		userData = Utils.getUser();
		// 返回按钮
		ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);

		mInflater = LayoutInflater.from(FreeActivity.this);

		// 右上角显示
		TextView right_View = (TextView) this.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		// 标题显示
		TextView title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText("免费喝红酒");

		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the current page value, which is not reset here.
				getDate(0);
			}
		});

		ListView listview = mPullRefreshListView.getRefreshableView();
		// 设置下拉刷新监听器
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// 往刷新头部中添加文字提示
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				page = 1;
				getDate(2);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				if (data.size() >= 10) {
					page = page + 1;
					getDate(5);
				} else {
					refreshListViewLayout.First_loaded_Success();
				}
			}
		});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		getDate(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	// 免费赠酒列表
	public void getDate(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		params.put("curPage", page + "");
		params.put("goodsType", "REBATE");
		params.put("userId", String.valueOf(userData.getId()));

		String url = "http://203.0.113.10:8080/appserver/mobile/myOrder.htm?";
		GsonRequest<Goods> gsonRequest = new GsonRequest<Goods>(url, Goods.class, new Listener<Goods>() {

			@Override
			public void onNetworking(boolean ishavecache) {
				if (state == 0) {
				}
				super.onNetworking(ishavecache);
			}

			@Override
			public void onSuccess(Goods response, boolean iscache) {
				if (response.getCode() == 0) {
					if (state == 0) {
						// Both the iscache and non-iscache results replace the list. Only the
						// non-iscache result ends the first-load indicator and shows the empty
						// state when no rows came back.
						if (iscache) {
							data.clear();
							if (response.getData().size() > 0) {
								data.addAll(response.getData());
							}
							adapter.notifyDataSetChanged();
						} else {
							refreshListViewLayout.First_loaded_Success();
							data.clear();
							if (response.getData().size() > 0) {
								data.addAll(response.getData());
							}
							adapter.notifyDataSetChanged();
							if (data.size() == 0) {
								Log.d(TAG, "1");
								refreshListViewLayout.First_loaded_Failed();
							}
						}
					}

					if (state == 2) {// 下拉刷新
						refreshListViewLayout.UnFirst_loaded_done();
						data.clear();
						if (response.getData().size() > 0) {
							data.addAll(response.getData());
						}
						adapter.notifyDataSetChanged();
						if (data.size() == 0) {
							Log.d(TAG, "2");
							refreshListViewLayout.First_loaded_Failed();
						}
					}
					if (state == 5) {// 上推加载
						refreshListViewLayout.UnFirst_loaded_done();
						// The "no more" toast is keyed on the first returned order having no
						// sub-order details, not on an empty page.
						if (response.getData().size() > 0 && ((GoodsInfoList) response.getData().get(0)).subOrderDetails.size() == 0) {
							ToastUtil.showToast(FreeActivity.this, R.string.loadmoreNull);
						}
						// Appended, so earlier pages stay in the list.
						if (response.getData().size() > 0) {
							data.addAll(response.getData());
						}
						adapter.notifyDataSetChanged();
						if (data.size() == 0) {
							Log.d(TAG, "3");
							refreshListViewLayout.First_loaded_Failed();
						}
					}
				} else {
					// A non-zero code always shows the server message; the branches below only
					// settle the indicators.
					ToastUtil.showToast(FreeActivity.this, response.getMsg());
					if (state == 0) {
						if (iscache) {

							Log.d(TAG, "4");
							refreshListViewLayout.First_loaded_Failed();
						} else {
							refreshListViewLayout.UnFirst_loaded_done();
							if (data.size() == 0) {
								Log.d(TAG, "5");
								refreshListViewLayout.First_loaded_Failed();
							}
						}
					}

					if (state == 2 || state == 5) {
						refreshListViewLayout.UnFirst_loaded_done();
					}
					// Undoes the increment from onPullUpToRefresh; if page 2 fails, page returns
					// to 1, and the next pull-up asks for 2 again.
					if (state == 5) {
						page = page - 1;
					}

				}
			}

			@Override
			public void onUsedCache() {
				super.onUsedCache();
			}

			@Override
			public void onError(BririvelError error, boolean iscache) {
				// Any error ends the refresh indicator for every state; the failed state is shown
				// only when the list is empty.
				refreshListViewLayout.UnFirst_loaded_done();
				if (data.size() == 0) {
					refreshListViewLayout.First_loaded_Failed();
				}
				if (state == 5) {
					page = page - 1;
				}
				ToastUtil.showToast(FreeActivity.this, VolleyErrorHelper.getMessage(error, FreeActivity.this));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}
		}, params);
		// Only pull requests are marked to force an update; the first load and retries are not.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	// 适配器
	class MyAdapter extends BaseAdapter {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row inflates item_free and stores its three views in a ViewHolder tag; a recycled
		 * row reuses that holder.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_free, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_price_back = (TextView) convertView.findViewById(R.id.tv_price_back);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row reads the first sub-order detail. Any exception is caught so one malformed
			// entry does not stop the list from drawing; that row's texts are then cleared.
			try {
				SubOrderDetails item = data.get(position).subOrderDetails.get(0);
				
				holder.tv_title.setText(data.get(position).getGoodsInfo());
				holder.tv_price_back.setText("总价：" + item.unitPrice.value + "      每日返点：" + item.counterfee + "%");
				holder.tv_time.setText("购买日期：" + item.getCreateDate());
			} catch (Exception e) {
				holder.tv_title.setText("");
				holder.tv_price_back.setText("");
				holder.tv_time.setText("");
				e.printStackTrace();
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView tv_title;// 标题
			public TextView tv_price_back;// 返点率
			public TextView tv_time;// 时间
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes this screen's result code on to its own caller and closes, whatever the request
		// code.
		setResult(resultCode);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 标识类
	class goodsTag {
		private int goodsId;
		private int shopId;
	}

	@Override
	public String getMyTag() {
		return TAG;
	}
}
