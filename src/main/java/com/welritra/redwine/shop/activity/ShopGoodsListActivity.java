/*
 * Shows a paged, pull-to-refresh list of goods and opens a detail screen for the tapped row. The
 * request endpoint and filters are picked from the "id" and "name" extras. onCreate reads the
 * extras and sets up the header for the mall, recently browsed (-1), followed (-2) or browse (-3)
 * modes. It then wires the search, sort, tab and refresh listeners and calls task(0). task builds
 * the query from the shared fields id, title, content, type, child_id, city and page, then queues
 * a GsonRequest whose callbacks fill data and move refreshListViewLayout between its loading,
 * loaded and failed views. Results from the detail screen can close this screen or open the order
 * list.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.control.TabRecentFragmentManager;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDataResult;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.LogUtils;
import com.welritra.redwine.utils.MSystem;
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

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 商城列表
 */
public class ShopGoodsListActivity extends BaseFragmentActivity implements View.OnClickListener, RefreshListViewLayout.popItemSelect, AdapterView.OnItemClickListener {

	/**
	 * Backs MyAdapter: a first load or a refresh replaces its contents, while load-more appends to
	 * it.
	 */
	private ArrayList<GoodData> data = new ArrayList<GoodData>();
	private ArrayList<GoodData> data_more = new ArrayList<GoodData>();
	private LayoutInflater mInflater;
	private MyAdapter adapter;
	private RefreshListViewLayout refreshListViewLayout;
	public static final String TAG = "ShopGoodsListActivity";
	private PopupWindow popupWindow1;
	private LinearLayout ll_pop;
	private CheckBox pop_1_1, pop_1_2, pop_1_3, pop_1_4;
	/**
	 * Every new query resets page to 1 before calling task(0); load-more increments it and the
	 * error path decrements it. type 0 means no sort parameter is sent.
	 */
	private int id = 0, child_id = 0, page = 1, type = 0; // id=列表类型(-1 最近浏览, -2 我的关注, -3 浏览列表)
															// child_id=选中的子类id
															// page=当前页
															// type=排序类型, 1~3 与 4~6 为正反两种状态
	private String title, content;
	/**
	 * Set from the intent, then overwritten by the cached city in onCreate, and later by a
	 * city-picker result.
	 */
	private String city;
	private TextView title_View;
	private LinearLayout layout_title;
	private EditText et_title_text;
	/**
	 * Handles only the keyboard search action; any other action returns false so the editor keeps
	 * its default handling. A query that is empty after trimming shows a toast and sends no
	 * request. Setting title to "搜索" makes task send the query as the content parameter.
	 */
	private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = true;
			String searchStr = et_title_text.getText().toString().trim();
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (searchStr != null && !"".equals(searchStr)) {
					title = "搜索";
					// 搜索功能
					content = et_title_text.getText().toString().trim();
					// A new search always starts from the first page.
					page = 1;
					task(0);
				} else {
					ToastUtil.showToast(ShopGoodsListActivity.this, "请输入查询商品关键字");
				}
			} else {
				handled = false;
			}
			return handled;
		}

	};

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取屏幕长宽值
		deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
		deviceHeight = getWindowManager().getDefaultDisplay().getHeight();

		// Defaults to 0 when the extra is absent, which makes task use the generic category branch
		// with goodsCateId 0.
		id = getIntent().getIntExtra("id", 0);
		// -1 最近浏览进入
		city = getIntent().getStringExtra("city");
		title = getIntent().getStringExtra("name");
		content = getIntent().getStringExtra("content");

		final boolean need_tab = this.getIntent().getBooleanExtra("need_tab", false);

		// The "city" extra read above is replaced here by the cached city, or by "北京市" when
		// nothing is cached.
		city = TextUtils.isEmpty(ACache.get(this).getAsString("city")) ? "北京市" : ACache.get(this).getAsString("city");

		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.common_listview_layout);
		title_View = (TextView) findViewById(R.id.title_text);
		final ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);

		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		ll_pop = (LinearLayout) findViewById(R.id.ll_pop);
		ll_pop.setOnClickListener(this);
		et_title_text = (EditText) findViewById(R.id.et_title_text);
		et_title_text.setOnEditorActionListener(listener);
		// The "name" extra must be present, because title is dereferenced here. The mall title
		// swaps the plain header for the search box and the sort dropdown; a value of 0 is
		// View.VISIBLE.
		if (title.equals("商城")) {
			ll_pop.setVisibility(0);
			layout_title.setVisibility(0);
			title_View.setVisibility(View.GONE);
		} else {
			layout_title.setVisibility(View.GONE);
			title_View.setVisibility(View.VISIBLE);
			ll_pop.setVisibility(View.GONE);
		}
		final TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		data.clear();
		refreshListViewLayout = (RefreshListViewLayout) this.findViewById(R.id.listviewlayout);

		// These negative ids select the special lists. -1 and -2 hide the back button, and all
		// three hide the category tab bar.
		if (id == -1) { // 最近浏览
			TabRecentFragmentManager.getInstance().setFragmentActivity(this);
			title_View.setText("最近浏览");
			back_Button.setVisibility(View.GONE);
			refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		} else if (id == -2) {
			title_View.setText("我的关注");
			back_Button.setVisibility(View.GONE);
			refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		} else if (id == -3) {
			title_View.setText(title);
			refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		} else {
			title_View.setText(title);
		}

		// Without the need_tab extra the category tab bar stays hidden even for ordinary
		// categories. With it, tab picks reach ItemSelect.
		if (need_tab) {
			refreshListViewLayout.setpopItemSelect(this);
		} else {
			refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
		}

		PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();

		// The retry view re-runs a first load with the current page.
		refreshListViewLayout.getAgain_textView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				task(0);
			}
		});

		ListView listview = mPullRefreshListView.getRefreshableView();
		listview.setOnItemClickListener(this);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts from page 1 using state 2, which marks the request for a
				// forced update.
				page = 1;
				task(2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A next page is requested only when at least 10 items are loaded. With fewer, for
				// example 7, no request is sent and the pull state is just ended.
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

		if (need_tab) {
			// Asks the layout to load the sub-category tabs for this category id.
			refreshListViewLayout.getTypes(id);
		}

		task(0);

	}

	/**
	 * 加载数据
	 * 
	 * @param state 0 第一次加载数据，2 刷新，5 加载更多
	 */
	private void task(final int state) {
		// A first load empties the list at once; onNetworking clears it again before the response
		// arrives.
		if (state == 0) {
			data.clear();
		}

		// Closes the sort popup, so choosing a sort option also dismisses it.
		if (popupWindow1 != null && popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		}

		String url = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curPage", page + "");
		params.put("longitude", MSystem.USERLON + "");
		params.put("latitude", MSystem.USERLAT + "");

		// 先判断id -1||-3 最近浏览 或者 -2 我的关注
		if (id == -1 || id == -3) {
			url = "http://203.0.113.10:8080/shop/mobile/browseList.htm?";
			params.put("userId", Utils.getUser().getId() + "");
			params.put("goodsCateId", "");
			params.put("pid", "");
		} else if (id == -2) {
			url = "http://203.0.113.10:8080/shop/mobile/favouriteList.htm?";
			params.put("type", type + "");
			params.put("userId", Utils.getUser().getId() + "");
		} else {
			// Any other id uses the search endpoint with a goods filter picked by title, except
			// "二级市场", which switches to the order endpoint.
			url = "http://203.0.113.10:8080/shop/mobile/searchGoods.htm?";
			if (title.equals("商城")) {
				// No sort parameter is sent until a sort option has been picked.
				if (type != 0) {
					params.put("type", type + "");
				}
				params.put("city", city);
				params.put("goodsType", "ORDINARY");
			} else if (title.equals("免费喝红酒")) {
				params.put("goodsType", "REBATE");
			} else if (title.equals("现货交易")) {
				params.put("goodsType", "FUTURES");
			} else if (title.equals("二级市场")) {
				url = "http://203.0.113.10:8080/shop/mobile/myOrder.htm?";
				params.put("goodsType", "FUTURES");
				params.put("futuresStatus", "TRANSFER");
			} else if (title.equals("搜索")) {
				params.put("content", content);
			} else {
				// 分类列表：选中的子类，否则本分类
				params.put("goodsCateId", (child_id != 0 ? child_id : id) + "");
			}
		}

		// For a first load the callbacks treat cached results (iscache true) and network results
		// differently. Refresh and load-more only distinguish success from failure.
		GsonRequest<GoodDataResult> gsonRequest = new GsonRequest<GoodDataResult>(url, GoodDataResult.class, new Listener<GoodDataResult>() {

			@Override
			public void onNetworking(boolean ishavecache) {
				// With no cache the first load shows the full loading view, otherwise the lighter
				// indicator. Either way the list is emptied first.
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
			public void onSuccess(GoodDataResult response, boolean iscache) {
				// A code of 0 means success; any other code shows the server's msg.
				if (response.getCode() == 0) {

					if (state == 0) {
						// A cached result replaces the list but leaves the loading state running.
						// A network result ends the first-load state and shows the failed view
						// when it brings no items.
						if (iscache) {
							data.clear();
							if (response.getData() != null && !"".equals(response.getData())) {
								data.addAll(response.getData());
							}
							adapter.notifyDataSetChanged();
						} else {
							refreshListViewLayout.First_loaded_Success();
							data.clear();
							if (response.getData() != null && !"".equals(response.getData())) {
								data.addAll(response.getData());
							}
							adapter.notifyDataSetChanged();
							if (data.size() == 0) {
								refreshListViewLayout.First_loaded_Failed();
							}
						}

					}
					// Refresh replaces the whole list with page 1.
					if (state == 2) {
						refreshListViewLayout.UnFirst_loaded_done();
						data.clear();
						if (response.getData() != null) {
							data.addAll(response.getData());
						}
						adapter.notifyDataSetChanged();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
					}
					// Load-more appends the page. An empty page shows a toast but keeps page
					// advanced.
					if (state == 5) {
						refreshListViewLayout.UnFirst_loaded_done();
						if (response.getData() == null || response.getData().size() == 0) {
							ToastUtil.showToast(ShopGoodsListActivity.this, R.string.loadmoreNull);
						}
						if (response.getData() != null) {
							data.addAll(response.getData());
						}
						adapter.notifyDataSetChanged();
						if (data.size() == 0) {
							refreshListViewLayout.First_loaded_Failed();
						}
					}
				} else {
					ToastUtil.showToast(ShopGoodsListActivity.this, response.getMsg());
					// On a non-zero code during a first load, a cached result shows the failed
					// view. A network result ends loading and shows the failed view only when
					// nothing is listed.
					if (state == 0) {
						if (iscache) {
							refreshListViewLayout.First_loaded_Failed();
						} else {
							refreshListViewLayout.UnFirst_loaded_done();
							if (data.size() == 0) {
								refreshListViewLayout.First_loaded_Failed();
							}
						}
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
				// On a failed load-more, page is stepped back so the next pull-up asks for the
				// same page again. For example, page 3 fails, page returns to 2, and the next
				// pull-up requests 3.
				refreshListViewLayout.UnFirst_loaded_done();
				if (state == 5) {
					page--;
				}
				if (data.size() == 0) {
					refreshListViewLayout.First_loaded_Failed();
				}
				ToastUtil.showToast(ShopGoodsListActivity.this, VolleyErrorHelper.getMessage(error, ShopGoodsListActivity.this));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

		}, params);

		// Only refresh and load-more set force update; a first load keeps the request's default.
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		// Queued under this screen's TAG.
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		// Each sort option alternates between two codes on repeated taps: pop_1_1 sends 1, then 4,
		// then 1 again. Each option keeps its own flag, so switching options keeps each one's last
		// direction.
		case R.id.pop_1_1:
			if (one) {
				type = 1;
			} else {
				type = 4;
			}
			one = !one;
			page = 1;
			task(0);
			break;
		case R.id.pop_1_2:
			if (two) {
				type = 2;
			} else {
				type = 5;
			}
			two = !two;
			page = 1;
			task(0);
			break;
		case R.id.pop_1_3:
			if (three) {
				type = 3;
			} else {
				type = 6;
			}
			three = !three;
			page = 1;
			task(0);
			break;
		// Opens the sort popup below the dropdown.
		case R.id.ll_pop:
			initPopWindow("红酒知识");
			break;
		default:
			break;
		}
	}

	/**
	 * The next state for each sort option; true means the next tap sends the code from 1 to 3.
	 */
	boolean one = true;
	boolean two = true;
	boolean three = true;
	private int deviceWidth = 0;
	private int deviceHeight = 0;

	/**
	 * Builds a new popup and binds its checkboxes on every open, replacing popupWindow1. The popup
	 * is 30% of the screen width and drops 15 pixels below ll_pop.
	 */
	private void initPopWindow(String popTitle) {
		LayoutInflater inflator = LayoutInflater.from(this);
		ViewGroup group = (ViewGroup) inflator.inflate(R.layout.popuwindow_4, null, true);

		popupWindow1 = new PopupWindow(group, (int) (deviceWidth * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT, false);

		pop_1_1 = (CheckBox) group.findViewById(R.id.pop_1_1);
		pop_1_2 = (CheckBox) group.findViewById(R.id.pop_1_2);
		pop_1_3 = (CheckBox) group.findViewById(R.id.pop_1_3);
		pop_1_4 = (CheckBox) group.findViewById(R.id.pop_1_4);
		pop_1_4.setVisibility(View.GONE);

		pop_1_1.setOnClickListener(this);
		pop_1_2.setOnClickListener(this);
		pop_1_3.setOnClickListener(this);
		pop_1_4.setOnClickListener(this);

		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(false);
		popupWindow1.setBackgroundDrawable(new ColorDrawable());
		popupWindow1.showAsDropDown(ll_pop, 0, 15, Gravity.LEFT);
	}

	@Override
	public void ItemSelect(int type) {
		child_id = type;
		page = 1;
		task(0);
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Shared across getView calls, so it only refers to the row currently being bound.
		 */
		ViewHolder holder = null;

		public MyAdapter() {
		}

		public class ViewHolder {
			public ImageView preview_imageView;
			private TextView name_TextView;
			public TextView desc_TextView;
			public TextView now_price_TextView;
			public TextView old_price_TextView;
			public RatingBar rating_level;
			public TextView tv_distance;
			public TextView all_price;
			public TextView tv_yuanjia;
			public TextView button;
			public LinearLayout layout_but;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their holder is stored in the tag. Recycled rows reuse
			// that holder, so the visibilities set here apply only when a row is first created.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.goods_list_item_layout, null);
				holder = new ViewHolder();
				holder.preview_imageView = (ImageView) convertView.findViewById(R.id.preview_imageview);
				holder.name_TextView = (TextView) convertView.findViewById(R.id.title_textview);
				holder.desc_TextView = (TextView) convertView.findViewById(R.id.desc_textview);
				holder.now_price_TextView = (TextView) convertView.findViewById(R.id.now_price);
				holder.old_price_TextView = (TextView) convertView.findViewById(R.id.old_price);
				holder.rating_level = (RatingBar) convertView.findViewById(R.id.rating_level);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.all_price = (TextView) convertView.findViewById(R.id.all_price);
				holder.tv_distance.setVisibility(View.INVISIBLE);
				holder.tv_yuanjia = (TextView) convertView.findViewById(R.id.tv_yuanjia);
				holder.tv_yuanjia.setVisibility(View.GONE);
				holder.button = (TextView) convertView.findViewById(R.id.button);
				holder.layout_but = (LinearLayout) convertView.findViewById(R.id.layout_but);
				// The mere presence of the "go_type" extra hides the rating on every new row.
				if (getIntent().hasExtra("go_type")) {
					holder.rating_level.setVisibility(View.INVISIBLE);
				}

				holder.desc_TextView.setFocusable(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 复用的行也要绑定当前位置
			holder.button.setOnClickListener(new MyOnclickListener((int) getItemId(position)));

			ViewGroup.LayoutParams params = holder.preview_imageView.getLayoutParams();
			// Keeps the thumbnail square at a quarter of the screen width.
			params.width = (int) (deviceWidth * 0.25);
			params.height = (int) (deviceWidth * 0.25);
			// The thumbnail is loaded only when the pic array has entries; otherwise any previous
			// image is cleared and the default icon is shown.
			if (data.get(position).getGoodsPicArray().size() > 0) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/" + data.get(position).getThumbnail(), holder.preview_imageView,
						ImageLoaderManager.getInstance().getNormalOptions());
			} else {
				holder.preview_imageView.setImageDrawable(null);
				holder.preview_imageView.setBackgroundResource(R.drawable.default_icon_160159);
			}
			holder.name_TextView.setText(data.get(position).getGoodsName());
			// The layout is chosen by header text, which stays as set in onCreate. So mall
			// searches, whose header still reads "商城", use the mall layout.
			if (title_View.getText().toString().trim().equals("商城") || title_View.getText().toString().trim().equals("搜索")) {
				holder.layout_but.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.GONE);
				holder.tv_yuanjia.setVisibility(View.GONE);
				holder.now_price_TextView.setText("价格:￥" + data.get(position).getPrice().getValue());
				// The old price is drawn struck through whenever it is shown.
				holder.old_price_TextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.old_price_TextView.setVisibility(View.GONE);
				holder.rating_level.setRating((float) data.get(position).getNewPoint());
				LogUtils.debug("SSSS", "评分:" + data.get(position).getNewPoint());
				if (data.get(position).getPrePrice() != null) {
					holder.old_price_TextView.setText("￥:" + data.get(position).getPrePrice().getValue());
				}
				holder.tv_distance.setVisibility(View.VISIBLE);
				// The distance between the item and the user's location is truncated to an int
				// before getFriendlyLength formats it.
				String dis = Utils.getFriendlyLength((int) Utils.getDistance(data.get(position).getLatitude(),
						data.get(position).getLongitude(), MSystem.USERLAT, MSystem.USERLON));
				holder.tv_distance.setText(dis);

			} else

			if (title_View.getText().toString().trim().equals("最近浏览") || title_View.getText().toString().trim().equals("我的关注")) {
				holder.old_price_TextView.setVisibility(View.GONE);
				holder.now_price_TextView.setText("价格:￥" + data.get(position).getPrice().getValue());
				holder.layout_but.setVisibility(View.GONE);
				holder.button.setVisibility(View.VISIBLE);
			} else if (title_View.getText().toString().trim().equals("免费喝红酒")) {
				holder.old_price_TextView.setVisibility(View.GONE);
				holder.tv_yuanjia.setVisibility(View.GONE);
				holder.all_price.setVisibility(View.GONE);
				holder.layout_but.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.GONE);
				holder.tv_distance.setVisibility(View.GONE);
				holder.rating_level.setVisibility(View.INVISIBLE);
			} else if (title_View.getText().toString().trim().equals("我的1关注")) {
				holder.old_price_TextView.setVisibility(View.GONE);
				holder.now_price_TextView.setText("价格:￥" + data.get(position).getPrice().getValue());
				holder.layout_but.setVisibility(View.GONE);
				holder.button.setVisibility(View.VISIBLE);
				holder.tv_distance.setVisibility(View.GONE);
				holder.rating_level.setVisibility(View.INVISIBLE);
			} else {
				// Other categories show unit price and total, and reuse the old-price view for the
				// quantity.
				holder.layout_but.setVisibility(View.GONE);
				holder.button.setVisibility(View.VISIBLE);
				holder.all_price.setVisibility(View.VISIBLE);
				holder.now_price_TextView.setText("单价:￥" + data.get(position).getPrice().getValue());
				holder.all_price.setText("总价:￥" + data.get(position).getInvestment_amount());
				holder.old_price_TextView.setVisibility(View.VISIBLE);
				String number = data.get(position).getQuantity();
				if (number == null || "".equals(number)) {
					number = "0";
				}
				// A null or empty quantity counts as 0; non-numeric text makes parseDouble throw.
				// DecimalFormat("0") rounds half-even, so "2.5" shows 2 and "3.6" shows 4.
				Double quantityValue = Double.parseDouble(number);
				int quantityInt = Integer.parseInt(new DecimalFormat("0").format(quantityValue));
				holder.old_price_TextView.setText("数量:" + quantityInt + "");
				holder.tv_distance.setVisibility(View.GONE);
				holder.rating_level.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Holds the row position captured when the row was bound.
	 */
	class MyOnclickListener implements View.OnClickListener {
		private int position;

		public MyOnclickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			click_return();
			Intent intent = new Intent(ShopGoodsListActivity.this, DetailActivity.class);
			intent.putExtra("name", title);
			GoodData gooddata = (GoodData) data.get(position);
			// For recent and followed lists, the entry's goodsId is copied into its id before it
			// is sent. This changes the object held in data itself.
			if (title.equals("最近浏览") || "我的关注".equals(title)) {
				gooddata.setId(gooddata.getGoodsId());
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", gooddata);
			intent.putExtras(bundle);
			// Request code 10 is what both result handlers below match.
			startActivityForResult(intent, 10);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		click_return();
		Intent intent = new Intent(ShopGoodsListActivity.this, DetailActivity.class);
		intent.putExtra("name", title);
		// Positions count one row ahead of the data, so index 0 of data is position 1.
		GoodData gooddata = (GoodData) data.get(position - 1);
		if (title.equals("最近浏览") || "我的关注".equals(title)) {
			gooddata.setId(gooddata.getGoodsId());
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", gooddata);
		intent.putExtras(bundle);
		startActivityForResult(intent, 10);

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			// Result 11 closes this screen unless it is the recently browsed tab (id -1). Result
			// 12 passes the code back and closes, or in that tab opens the order list with
			// leftbutton true and type 0.
			if (resultCode == 11) {
				if (id != -1) {
					finish();
				}
			} else if (resultCode == 12) {
				if (id != -1) {
					setResult(resultCode);
					finish();
				} else {
					Intent allIntent = new Intent(this, ShopOrderActivity.class);
					allIntent.putExtra("leftbutton", true);
					allIntent.putExtra("type", 0);
					startActivity(allIntent);
				}
			}
		}
		super.onTabActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			if (resultCode == 11) {
				if (id != -1) {
					finish();
				}
			} else if (resultCode == 12) {
				if (id != -1) {
					setResult(resultCode);
					finish();
				} else {
					// Posting to the current thread's looper starts the order list only after this
					// callback has returned.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							Intent allIntent = new Intent(ShopGoodsListActivity.this, ShopOrderActivity.class);
							allIntent.putExtra("leftbutton", true);
							allIntent.putExtra("type", 0);
							startActivity(allIntent);
						}
					});
				}
			}
		}

		// A city-picker result updates the layout's city name and reloads from page 1 with the new
		// city.
		if (requestCode == 102 && resultCode == 103 && data != null) {
			city = data.getStringExtra("city");
			refreshListViewLayout.setcityName(city);
			page = 1;
			task(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
