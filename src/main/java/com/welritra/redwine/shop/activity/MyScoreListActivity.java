/*
 * Shows the user's score balance and a paged list of score records, either common or VIP, chosen
 * by the "type" intent extra. onCreate builds the pull-to-refresh list and calls InitUserInfo.
 * InitUserInfo fetches the user's balance into enable_score and then posts task(2) to reload page
 * 1 of the records. Pulling up increments page and calls task(5) to append the next page. Both
 * requests share the page counter, the data list and the loading dialog, which InitUserInfo opens
 * and the task callbacks close; MyAdapter draws the balance as a header row above one row per
 * record.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.dao.OrderGoodsData;
import com.welritra.redwine.dao.ScoreRecList;
import com.welritra.redwine.dao.ScoreRecListResult;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * Acts as the click handler for the back button, the right image button and the header's submit
 * button. It also acts as the finish listener of the VIP recharge fragment, so that a recharge can
 * refresh the balance.
 */
public class MyScoreListActivity extends BaseFragmentActivity implements View.OnClickListener, OnFinishListener {
	public static final String TAG = "MyScoreListActivity";
	private PullToRefreshListView mPullRefreshListView;
	private RefreshListViewLayout refreshListViewLayout;
	private ListView listview;
	/**
	 * Records shown below the header row. Adapter positions are shifted by one against this list.
	 * task(2) replaces its contents and task(5) appends to it.
	 */
	private List<ScoreRecList> data = new ArrayList<ScoreRecList>();
	private MyAdapter adapter;
	/**
	 * Page number sent as curPage. It is reset to 1 before each full reload, raised before each
	 * load-more, and lowered again when a load-more fails or comes back empty.
	 */
	private int page = 1;
	private RelativeLayout info_layout;
	private TextView score_textview;
	private TextView submit_textview;
	private View infolayout;
	private LayoutInflater mInflater;
	/**
	 * 0 selects common scores; any other value selects VIP scores. It drives the title, which
	 * balance field is read, the scoreType query value and whether the header's submit button is
	 * visible.
	 */
	private int type = 0;
	/**
	 * Balance from the last successful InitUserInfo, shown in the header row; it stays 0.0 until
	 * that call succeeds.
	 */
	private double enable_score;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_layout);
		mInflater = LayoutInflater.from(this);
		type = getIntent().getIntExtra("type", 0);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		ImageButton right_imageview_btn = (ImageButton) findViewById(R.id.right_imageview_btn);
		right_imageview_btn.setOnClickListener(this);
		TextView title_View = (TextView) findViewById(R.id.title_text);
		// The right image button is hidden for both known types, so its click case only applies
		// when type is some other value.
		if (type == 0) {
			title_View.setText("我的积分");
			right_imageview_btn.setVisibility(View.GONE);
		} else if (type == 1) {
			title_View.setText("我的vip积分");
			right_imageview_btn.setVisibility(View.GONE);

		}
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
		refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		mPullRefreshListView = refreshListViewLayout.getListView();
		refreshListViewLayout.getAgain_textView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down does not reload the list directly. It refreshes the balance first,
				// and that success callback then reloads page 1 of the records.
				InitUserInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is raised before the request is sent, so task(5) asks for the next
				// page; the callbacks in task undo this when nothing new arrives.
				page++;
				task(5);
			}
		});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// The first load follows the same path as a pull-down: balance first, then records.
		InitUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// The submit view lives in the header row and is made invisible for type 0, so the VIP
		// recharge fragment can only be opened from the VIP list.
		case R.id.submit_textview:
			VipRechargeFragment myVipRechargeFragment = new VipRechargeFragment();
			myVipRechargeFragment.setOnFinishListener(this);
			addFragment(R.id.root_layout, myVipRechargeFragment, MyScoreListActivity.TAG, "MyVipRechargeFragment");
			break;
		case R.id.right_imageview_btn:
			VipPassWordFragment myVipPassWordFragment = new VipPassWordFragment();
			addFragment(R.id.root_layout, myVipPassWordFragment, MyScoreListActivity.TAG, "MyVipPassWordFragment");
			break;

		default:
			break;
		}
	}

	/**
	 * 更新用户数据
	 */
	private void InitUserInfo() {
		// Fetches the current user's details so that the header can show either the common score
		// or the VIP score value, depending on type.
		String url = "http://203.0.113.10:8080/Shengzhuli/mobile/uDetail.htm?userId="
				+ Utils.getUser().getId();
		GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(url,
				UserResult.class, new Listener<UserResult>() {

					@Override
					public void onSuccess(UserResult response, boolean iscache) {
						if (response != null) {
							if (response.getCode() == 0) {
								// Type 0 reads the plain score; any other type reads the VIP
								// score's value.
								if (type == 0) {
									enable_score = response.getData().getScore();
								} else {
									enable_score = response.getData().getVipScore().getValue();
								}
								// The record reload is posted as a new message instead of being
								// run inside this callback, so page is reset and task(2) starts
								// after the current response handling has returned.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										page = 1;
										task(2);
									}
								});
							} else {
								// On a non-zero code the loading dialog is closed here, because no
								// record request will follow to close it.
								DismissLoadDialog();
								ToastUtil.showToast(MyScoreListActivity.this, "获取数据失败");
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(MyScoreListActivity.this,
								VolleyErrorHelper.getMessage(error, MyScoreListActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						// The dialog opened here stays up through the chained record request and
						// is closed by task's success or error callback.
						ShowLoadDialog("正在获取积分数据，请稍后...");
						super.onNetworking(ishavecache);
					}

				});
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, MyScoreListActivity.TAG);
	}

	/**
	 * Loads one page of score records. state tells the callbacks how to merge the result: 2
	 * replaces the list with page 1, 5 appends a further page, and 0 replaces the list while
	 * driving the first-load indicator. Example: with page 3 and state 5, page 3 is requested and
	 * its rows are added after the existing ones.
	 */
	private void task(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", Utils.getUser().getId() + "");
		String url = null;
		if (type == 0) {
			url = "http://203.0.113.10:8080/Shengzhuli/mobile/scoreRecList.htm?scoreType=COMMON";
		} else {
			url = "http://203.0.113.10:8080/Shengzhuli/mobile/scoreRecList.htm?scoreType=VIP";
		}
		params.put("curPage", page + "");
		GsonRequest<ScoreRecListResult> gsonRequest = new GsonRequest<ScoreRecListResult>(url,
				ScoreRecListResult.class, new Listener<ScoreRecListResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						// Only state 0 clears the list before the request completes; states 2 and
						// 5 keep the old rows on screen until a response arrives.
						if (state == 0) {
							data.clear();
							if (!ishavecache) {
								refreshListViewLayout.First_loading();
							} else {
								refreshListViewLayout.UnFirst_loading();
							}
						}
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(ScoreRecListResult response, boolean iscache) {
						DismissLoadDialog();
						// Code 0 means success; any other code shows the server's message and
						// leaves the data as it was.
						if (response.getCode() == 0) {
							if (state == 0) {
								if (iscache) {
									data.clear();
									data.addAll(response.getData());
									adapter.notifyDataSetChanged();
								} else {
									refreshListViewLayout.First_loaded_Success();
									data.clear();
									data.addAll(response.getData());
									adapter.notifyDataSetChanged();
									int size = data.size();
								}
							}
							if (state == 2) {
								refreshListViewLayout.UnFirst_loaded_done();
								data.clear();
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								int size = data.size();
							}
							if (state == 5) {
								refreshListViewLayout.UnFirst_loaded_done();
								// An empty page means there is nothing more to load. page is
								// stepped back so that the next pull-up asks for the same page
								// again. Example: page 3 comes back empty, page returns to 2, and
								// the next pull requests 3 again.
								if (response.getData().size() == 0) {
									page--;
									ToastUtil.showToast(MyScoreListActivity.this, R.string.loadmoreNull);
								}
								data.addAll(response.getData());
								adapter.notifyDataSetChanged();
								int size = data.size();
							}
						} else {
							ToastUtil.showToast(MyScoreListActivity.this, response.getMsg());
							adapter.notifyDataSetChanged();
							if (state == 0) {
								if (!iscache) {
									refreshListViewLayout.UnFirst_loaded_done();
									int size = data.size();
								}
							}
							// A failed load-more undoes the increment made in onPullUpToRefresh,
							// keeping page equal to the last page actually shown.
							if (state == 5) {
								page--;
							}
							if (state == 2 || state == 5) {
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
						DismissLoadDialog();
						if (state == 5) {
							// As in onSuccess, only a load-more rolls the page back on error; a
							// full reload keeps page at 1.
							page--;
						}
						refreshListViewLayout.UnFirst_loaded_done();
						adapter.notifyDataSetChanged();
						int size = data.size();
						ToastUtil.showToast(MyScoreListActivity.this,
								VolleyErrorHelper.getMessage(error, MyScoreListActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Only the reload and load-more requests are marked as forced updates; state 0 requests
		// are not.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, MyScoreListActivity.TAG);
	}

	@Override
	public void onFinish(String flag, Bundle data) {
		// Only the recharge fragment triggers a refresh, because a recharge changes the balance.
		// The call is posted so it runs after onFinish returns.
		if (flag.equals("MyVipRechargeFragment")) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					InitUserInfo();
				}
			});
		}
	}

	/**
	 * Lists a header row at position 0 holding the balance, followed by one row per entry in data.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * 重写getViewTypeCount()和getItemViewType()这两个方法实现一个ListView展示多种布局
		 */
		@Override
		public int getItemViewType(int position) {
			// Position 0 is the header (view type 1) and every later position is a record row
			// (view type 0), so recycled record views are never handed to the header.
			return position > 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// One extra row for the header. Example: 3 records give a count of 4, and position 3
			// shows data.get(2).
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
			if (position == 0) {
				// The header is inflated again each time it is drawn. The activity's
				// score_textview and submit_textview fields therefore always point at the header
				// that was drawn last.
				infolayout = mInflater.inflate(R.layout.myscore_header_layout, null);
				score_textview = (TextView) infolayout.findViewById(R.id.score_textview);
				submit_textview = (TextView) infolayout.findViewById(R.id.submit_textview);
				submit_textview.setOnClickListener(MyScoreListActivity.this);
				// The pattern has no fraction digits, so the balance is shown as a whole number;
				// for example, 123.6 is shown as "124".
				DecimalFormat df = new DecimalFormat("######0");
				score_textview.setText(String.valueOf(df.format(enable_score)));
				if (type == 0) {
					submit_textview.setVisibility(View.INVISIBLE);
				}
				convertView = infolayout;
			} else {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.myscore_list_item_layout, null);
					holder.preview_imageview = (ImageView) convertView.findViewById(R.id.preview_imageview);
					holder.type_textview = (TextView) convertView.findViewById(R.id.type_textview);
					holder.channel_textview = (TextView) convertView.findViewById(R.id.channel_textview);
					holder.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
					holder.score_textview = (TextView) convertView.findViewById(R.id.score_textview);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (position > 0) {
					// Types 0 and 2 are order-based records. The label and product come from
					// subTourOrder when it is present, and from tourOrder otherwise.
					if (data.get(position - 1).getType() == 0 || data.get(position - 1).getType() == 2) {
						if (data.get(position - 1).getSubTourOrder() != null) {
							// More than one detail line in the sub order is labelled as combined
							// shopping; otherwise the row is labelled as shopping.
							if (data.get(position - 1).getSubTourOrder().getSubOrderDetails() != null
									&& data.get(position - 1).getSubTourOrder().getSubOrderDetails().size() > 1) {
								holder.channel_textview.setText("组合购物");
							} else {
								holder.channel_textview.setText("购物");
							}
							if (data.get(position - 1).getSubTourOrder().getSubOrderDetails() != null
									&& data.get(position - 1).getSubTourOrder().getSubOrderDetails().size() > 0) {
								// The first detail line supplies the product name and, when it has
								// images, the first image; its path is appended to the server base
								// URL.
								OrderGoodsData goodsData = data.get(position - 1).getSubTourOrder().getSubOrderDetails()
										.get(0);
								String name = goodsData.getGoodsName();
								holder.type_textview.setText(name + "");
								if (goodsData.getGoodsImg().size() > 0) {
									String image = goodsData.getGoodsImg().get(0);
									VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/Shengzhuli/" + image,
											holder.preview_imageview, ImageLoaderManager.getInstance().getNormalOptions());
								}
							} else {
								holder.type_textview.setText("未知" + "");
							}
						} else if (data.get(position - 1).getTourOrder() != null) {
							// For a full order: no sub orders means shopping, and more than one
							// sub order means combined shopping. A single sub order with at least
							// one detail line is also labelled combined shopping.
							if (data.get(position - 1).getTourOrder().getSubOrders() == null
									|| data.get(position - 1).getTourOrder().getSubOrders().size() == 0) {
								holder.channel_textview.setText("购物");
							} else if (data.get(position - 1).getTourOrder().getSubOrders().size() > 1) {
								holder.channel_textview.setText("组合购物");
							} else if (data.get(position - 1).getTourOrder().getSubOrders()
									.get(0).getSubOrderDetails() != null
									&& data.get(position - 1).getTourOrder().getSubOrders()
											.get(0).getSubOrderDetails().size() > 0) {
								holder.channel_textview.setText("组合购物");
							} else {
								holder.channel_textview.setText("购物");
							}
							if (data.get(position - 1).getTourOrder().getSubOrders() != null
									&& data.get(position - 1).getTourOrder().getSubOrders().size() > 0
									&& data.get(position - 1).getTourOrder().getSubOrders()
											.get(0).getSubOrderDetails() != null
									&& data.get(position - 1).getTourOrder().getSubOrders()
											.get(0).getSubOrderDetails().size() > 0) {
								OrderGoodsData goodsData = data.get(position - 1).getTourOrder().getSubOrders()
										.get(0).getSubOrderDetails().get(0);
								String name = goodsData.getGoodsName();
								holder.type_textview.setText(name + "");
								if (goodsData.getGoodsImg().size() > 0) {
									String image = goodsData.getGoodsImg().get(0);
									VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/Shengzhuli/" + image,
											holder.preview_imageview, ImageLoaderManager.getInstance().getNormalOptions());
								}
							} else {
								holder.type_textview.setText("未知" + "");
							}
						}

						// Type 2 keeps the product name and image found above, but replaces the
						// channel label with the shopping-reward label.
						if (data.get(position - 1).getType() == 2) {
							holder.channel_textview.setText("购物奖励");
						}

					}
					if (data.get(position - 1).getType() == 1) {
						holder.type_textview.setText("积分抽奖");
						if (data.get(position - 1).getGoodsScoreSet() != null) {
							// The default message has no prize name. When the prize has a name, or
							// there is prize info text, that text is placed between the fixed
							// five-character prefix and the two-character suffix.
							String strs = "恭喜您获得奖品";
							if (data.get(position - 1).getGoodsScoreSet().getPrizeParam() != null) {
								strs = "恭喜您获得"
										+ data.get(position - 1).getGoodsScoreSet().getPrizeParam().getGoodsName()
										+ "奖品";
								if (data.get(position - 1).getGoodsScoreSet().getPrizeParam()
										.getGoodsPicArray() != null
										&& data.get(position - 1).getGoodsScoreSet().getPrizeParam()
												.getGoodsPicArray().size() > 0) {
									String image = data.get(position - 1).getGoodsScoreSet().getPrizeParam()
											.getGoodsPicArray().get(0);
									VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/Shengzhuli/" + image,
											holder.preview_imageview, ImageLoaderManager.getInstance().getNormalOptions());
								} else {
									// A prize without pictures falls back to the default score
									// image.
									holder.preview_imageview
											.setImageDrawable(getResources().getDrawable(R.drawable.default_score));
								}
							} else if (!TextUtils.isEmpty(
									data.get(position - 1).getGoodsScoreSet().getPrizeInfo())) {
								holder.preview_imageview
										.setImageDrawable(getResources().getDrawable(R.drawable.default_score));
								strs = "恭喜您获得" + data.get(position - 1).getGoodsScoreSet().getPrizeInfo()
										+ "奖品";
							}
							// Seven characters is the length of the default message, so only a
							// message with an inserted prize name gets a highlight. The span runs
							// from index 5 up to length-2, which covers just the inserted name.
							// Example: a two-character name gives a length of 9 and highlights
							// indices 5 to 7.
							if (strs.length() > 7) {
								SpannableStringBuilder style = new SpannableStringBuilder(strs);
								// 设置部分文字的前景色，这里仅仅是简单示例，其他对于CharacterStyle的子类均适用
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), 5,
										strs.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.channel_textview.setText(style);
							} else {
								holder.channel_textview.setText(strs);
							}

						}
					}
					// Type 5 is a score draw with no prize; types 3 and 4 below are fixed labels
					// with the default image.
					if (data.get(position - 1).getType() == 5) {
						holder.type_textview.setText("积分抽奖");
						holder.channel_textview.setText("未中奖");
						holder.preview_imageview.setImageDrawable(getResources().getDrawable(R.drawable.default_score));
					}
					if (data.get(position - 1).getType() == 3) {
						holder.type_textview.setText("赠送");
						holder.channel_textview.setText("");
						holder.preview_imageview.setImageDrawable(getResources().getDrawable(R.drawable.default_score));
					}
					if (data.get(position - 1).getType() == 4) {
						holder.type_textview.setText("充值");
						holder.channel_textview.setText("");
						holder.preview_imageview.setImageDrawable(getResources().getDrawable(R.drawable.default_score));
					}
					// Channel 0 is a deduction, shown with a minus sign in green. Channel 1 is a
					// credit, shown with a plus sign in red. Any other channel leaves the score
					// text unchanged.
					if (data.get(position - 1).getChannel() == 0) {
						holder.score_textview.setText("-" + data.get(position - 1).getScore().getValue());
						holder.score_textview.setTextColor(getResources().getColor(R.color.main_green));
					}
					if (data.get(position - 1).getChannel() == 1) {
						holder.score_textview.setText("+" + data.get(position - 1).getScore().getValue());
						holder.score_textview.setTextColor(getResources().getColor(R.color.text_red));
					}
					holder.time_textview.setText(data.get(position - 1).getCreateDate());
				}
			}

			return convertView;
		}

		/**
		 * Caches a record row's child views on the row itself through setTag, so recycled rows
		 * skip findViewById. The header row does not use it.
		 */
		public class ViewHolder {
			public TextView type_textview;
			public TextView channel_textview;
			public TextView time_textview;
			public TextView score_textview;
			private TextView code_TextView;
			private ImageView preview_imageview;

		}
	}
}
