/*
 * Shows a list of red wine articles under a banner slideshow and lets the user filter them by
 * category. Three header buttons each open a dropdown popup of four checkboxes. Tapping a checkbox
 * stores a fixed pair of category ids and calls task(INIT). task closes any open popup, builds the
 * request parameters and queues a GsonRequest. On a successful INIT response, the shared
 * bannerdata and list fields are replaced and pushed to the slideshow and adapter. onResume
 * repeats the load with the current ids, and every onClick passes through the clickInterval
 * debounce first.
 */
package com.welritra.redwine.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.adapte.RedWineAdapter;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.dao.RedWindResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class RedWineActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;

	private RedWineAdapter redWineAdapter;

	private RelativeLayout parent_rl;
	private LinearLayout ll_pop, ll_pop1, ll_pop2;
	/**
	 * Screen size in pixels, read once in onCreate: it sets the banner area to a quarter of the
	 * height and each popup to a third of the width.
	 */
	private int deviceWidth = 0;
	private int deviceHeight = 0;

	/**
	 * Time of the last accepted click in milliseconds. Zero means no click has been accepted yet;
	 * only clickInterval reads or updates it.
	 */
	public long  ontclicksTime=0;
	private PopupWindow popupWindow2;
	private CheckBox pop_1_1,pop_1_2,pop_1_3,pop_1_4;
	private CheckBox pop_2_1,pop_2_2,pop_2_3,pop_2_4;
	private CheckBox pop_3_1,pop_3_2,pop_3_3,pop_3_4;
	@SuppressLint("NewApi")
	private PopupWindow popupWindow1,popupWindow3;

	private SlideShowView slideshowView;

	public static final String TAG = "IndexActivity";
	@Override
	public String getMyTag() {
		return TAG;
	}
	/**
	 * Start with firstCateId "2". secondCateId "11111" means no second category is chosen, so task
	 * sends firstCateId. After any checkbox pick secondCateId holds a real id and is never set
	 * back to "11111", so from then on only secondCateId is sent.
	 */
	private String firstCateId="2";
	private String secondCateId="11111";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_wine);
		((TextView) this.findViewById(R.id.title_text)).setText("红酒文化");
		ImageButton back_Button = (ImageButton) this
				.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		listView = (PullToRefreshListView) this
				.findViewById(R.id.listviewlayout);
		ll_pop=(LinearLayout)this.findViewById(R.id.ll_pop_1);
		ll_pop.setOnClickListener(this);
		ll_pop1=(LinearLayout)this.findViewById(R.id.ll_pop1);
		ll_pop1.setOnClickListener(this);
		ll_pop2=(LinearLayout)this.findViewById(R.id.ll_pop2);
		ll_pop2.setOnClickListener(this);
		// The adapter starts with the empty list field. onSuccess later points the field at the
		// response list and hands that to the adapter through setData.
		redWineAdapter = new RedWineAdapter(RedWineActivity.this, list);
		listView.setAdapter(redWineAdapter);
		listView.setOnItemClickListener(this); // 列表跳转
		deviceWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		deviceHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		parent_rl = (RelativeLayout) this.findViewById(R.id.parent_rl);
		// Full width and 25% of the screen height, e.g. a 1920 px tall screen gives a 480 px
		// banner area.
		parent_rl
				.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth,
						(int) (deviceHeight * 0.25)));

		// The slideshow gets the still-empty bannerdata here; task(INIT) refills that same list
		// and calls setData again once the response arrives.
		if (slideshowView == null)
			slideshowView = (SlideShowView) this.findViewById(R.id.slideshowView);
		slideshowView.setData(bannerdata);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Loads on every resume, not only on the first start, so returning from an article reloads
		// the list with the category ids already chosen.
		task(INIT);
		super.onResume();
	}

	/**
	 * Debounce window in milliseconds for clickInterval.
	 */
	private final int CLICKINTERVAL_TIME = 250;


	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == 12) {
			Intent allIntent = new Intent(this, ShopOrderActivity.class);
			allIntent.putExtra("leftbutton", true);
			allIntent.putExtra("type", 0);
			this.startActivity(allIntent);
		}
		super.onTabActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// clickInterval returns true for a click within 250 ms of the last accepted one, so such
		// clicks, including back-button taps, are dropped.
		if (!clickInterval(CLICKINTERVAL_TIME)) {
			switch (v.getId()) {
			case R.id.left_btn:
				this.finish();
				break;
			case R.id.ll_pop_1:
				initPopWindow("红酒知识");
				break;
			case R.id.ll_pop1:
				initPopWindow1("红酒品鉴");
				break;
			case R.id.ll_pop2:
				initPopWindow2("红酒时尚");
				break;

			// Each checkbox sets fixed category ids and reloads the list. The popup it sits in is
			// closed by task rather than here.
			case R.id.pop_1_1:
				firstCateId="1";
				secondCateId="11";
				task(INIT);
				break;
			case R.id.pop_1_2:
				firstCateId="1";
				secondCateId="9";
				task(INIT);
				break;
			case R.id.pop_1_3:
				firstCateId="1";
				secondCateId="10";
				task(INIT);
				break;
			case R.id.pop_1_4:
				firstCateId="1";
				secondCateId="8";
				task(INIT);
				break;

			case R.id.pop_2_1:
				firstCateId="2";
				secondCateId="7";
				task(INIT);
				break;
			case R.id.pop_2_2:
				firstCateId="2";
				secondCateId="6";
				task(INIT);
				break;
			case R.id.pop_2_3:
				firstCateId="2";
				secondCateId="5";
				task(INIT);
				break;
			case R.id.pop_2_4:
				firstCateId="2";
				secondCateId="4";
				task(INIT);
				break;

			case R.id.pop_3_1:
				firstCateId="3";
				secondCateId="15";
				task(INIT);
				break;
			case R.id.pop_3_2:
				firstCateId="3";
				secondCateId="14";
				task(INIT);
				break;
			case R.id.pop_3_3:
				firstCateId="3";
				secondCateId="13";
				task(INIT);
				break;
			case R.id.pop_3_4:
				firstCateId="3";
				secondCateId="12";
				task(INIT);
				break;


			default:
				break;
			}
		}
	}
	/**
	 * INIT replaces the banners and the article list. REFRFESHING only forces a network fetch; its
	 * data is ignored in onSuccess. Only INIT is passed by the calls in this class.
	 */
	private static final int INIT = 0;// 首次读取
	private static final int REFRFESHING = 2;// 上拉加载
	/**
	 * 任务获取后台
	 *
	 * @param state
	 */
	private void task(final int state) {
		final HashMap<String, String> params = new HashMap<String, String>();
		// Closes whichever popup is open, so picking a category or resuming always leaves the
		// menus shut before the request goes out.
		if (popupWindow1 != null && popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		}
		if (popupWindow2 != null && popupWindow2.isShowing()) {
			popupWindow2.dismiss();
		}
		if (popupWindow3 != null && popupWindow3.isShowing()) {
			popupWindow3.dismiss();
		}
		String url = "http://203.0.113.10:8080/shop/mobile/getArticle.htm";
		params.put("needBanner","true");
		params.put("curPage", "1");
		// A chosen second category takes priority, and the two ids are never sent together.
		if(!secondCateId.equals("11111"))
		{
			params.put("secondCateId", secondCateId);
		}
		else
		{
			params.put("firstCateId", firstCateId);
		}

		GsonRequest<RedWindResult> gsonRequest = new GsonRequest<RedWindResult>(
				url, RedWindResult.class, new Listener<RedWindResult>() {

			@Override
			public void onNetworking(boolean ishavecache) {
				super.onNetworking(ishavecache);
			}

			@Override
			public void onSuccess(RedWindResult response, boolean iscache) {
				// Only a code of 0 counts as success, and only the INIT state copies data into the
				// view. Any other state leaves the banners and the list unchanged.
				if (response.getCode() == 0) {// 0 成功
					if (state == INIT) {
						bannerdata.clear();
						bannerdata.addAll(response.getData().bannerList);
						slideshowView.setData(bannerdata);

						// The old list is cleared before the field is pointed at the response
						// list, so no stale reference keeps the previous articles.
						list.clear();
						list = response.getData().articleEntity;
						redWineAdapter.setData(list);
					}
				} else { // 返回码非0时调用
					// A nonzero code shows the server's message and keeps the current list on
					// screen.
					ToastUtil.showToast(RedWineActivity.this, response.getMsg());
					if(state != REFRFESHING){
					}
				}
			}

			@Override
			public void onUsedCache() {
				super.onUsedCache();
			}

			@Override
			public void onError(BririvelError error, boolean iscache) { // 失败调用
				ToastUtil.showToast(RedWineActivity.this, VolleyErrorHelper
						.getMessage(error, RedWineActivity.this));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}
		}, params);
		// For REFRFESHING or state 5 the request skips the cache. INIT requests keep the default
		// cache behaviour.
		if (state == REFRFESHING || state == 5) { // 强制刷新，不检查缓存，直接从网上获取
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,
				RedWineActivity.TAG);
	}

	private ArrayList<BannerData> bannerdata = new ArrayList<BannerData>();
	private ArrayList<RedWindInfo> list =new  ArrayList<RedWindInfo>();
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int postion,
							long id) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The position is shifted by one because the pull-to-refresh list puts its header at
		// position 0, so the first article arrives as position 1. The same article is passed whole
		// as a Serializable extra for WebViewActivity.
		intent.putExtra("title",list.get(postion-1).getTitle());
		Bundle bundle = new Bundle();
		bundle.putSerializable("item",
				list.get(postion-1));
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen at once. Because true is returned, the default back handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Builds a new popup on every tap and replaces the previous popupWindow1 reference. The popup
	 * is a third of the screen wide, wraps its content height and is shown 15 px below the header
	 * button. Setting it focusable lets it take key events such as back while it is open.
	 */
	private void initPopWindow(String first) {

		ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.popuwindow_1,
				null, true);

		popupWindow1 = new PopupWindow(group,  (int) (deviceWidth * 0.33), ViewGroup.LayoutParams.WRAP_CONTENT, false);

		pop_1_1 = (CheckBox)group.findViewById(R.id.pop_1_1);
		pop_1_2 = (CheckBox)group.findViewById(R.id.pop_1_2);
		pop_1_3 = (CheckBox)group.findViewById(R.id.pop_1_3);
		pop_1_4 = (CheckBox)group.findViewById(R.id.pop_1_4);
		pop_1_1.setOnClickListener(this);
		pop_1_2.setOnClickListener(this);
		pop_1_3.setOnClickListener(this);
		pop_1_4.setOnClickListener(this);
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(false);
		popupWindow1.setBackgroundDrawable(new ColorDrawable());
		popupWindow1.showAsDropDown(ll_pop, 0, 15,Gravity.LEFT);
	}
	/**
	 * Same as initPopWindow, using the second layout, the pop_2 checkboxes and the ll_pop1 anchor.
	 */
	private void initPopWindow1(String first) {

		ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.popuwindow_2,
				null, true);

		popupWindow2 = new PopupWindow(group,  (int) (deviceWidth * 0.33), ViewGroup.LayoutParams.WRAP_CONTENT, false);

		pop_2_1 = (CheckBox)group.findViewById(R.id.pop_2_1);
		pop_2_2 = (CheckBox)group.findViewById(R.id.pop_2_2);
		pop_2_3 = (CheckBox)group.findViewById(R.id.pop_2_3);
		pop_2_4 = (CheckBox)group.findViewById(R.id.pop_2_4);
		pop_2_1.setOnClickListener(this);
		pop_2_2.setOnClickListener(this);
		pop_2_3.setOnClickListener(this);
		pop_2_4.setOnClickListener(this);
		popupWindow2.setFocusable(true);
		popupWindow2.setOutsideTouchable(false);
		popupWindow2.setBackgroundDrawable(new ColorDrawable());
		popupWindow2.showAsDropDown(ll_pop1,0, 15,Gravity.LEFT);
	}

	/**
	 * Same as initPopWindow, using the third layout, the pop_3 checkboxes and the ll_pop2 anchor.
	 */
	private void initPopWindow2(String first) {

		ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.popuwindow_3,
				null, true);

		popupWindow3 = new PopupWindow(group,  (int) (deviceWidth * 0.33), ViewGroup.LayoutParams.WRAP_CONTENT, false);

		pop_3_1 = (CheckBox)group.findViewById(R.id.pop_3_1);
		pop_3_2 = (CheckBox)group.findViewById(R.id.pop_3_2);
		pop_3_3 = (CheckBox)group.findViewById(R.id.pop_3_3);
		pop_3_4 = (CheckBox)group.findViewById(R.id.pop_3_4);
		pop_3_1.setOnClickListener(this);
		pop_3_2.setOnClickListener(this);
		pop_3_3.setOnClickListener(this);
		pop_3_4.setOnClickListener(this);
		popupWindow3.setFocusable(true);
		popupWindow3.setOutsideTouchable(false);
		popupWindow3.setBackgroundDrawable(new ColorDrawable());
		popupWindow3.showAsDropDown(ll_pop2,0, 15,Gravity.LEFT);
	}
	/**
	 * Timing is measured from the last accepted click, not from the last attempt. For example, a
	 * first call at t stores t and returns false; a call at t+100 returns true and leaves t in
	 * place; a call at t+300 stores t+300 and returns false.
	 */
	public Boolean clickInterval(int time){
		if(ontclicksTime == 0){
			ontclicksTime = System.currentTimeMillis();
		}else{
			if(System.currentTimeMillis()-ontclicksTime <= time){
				return true;
			}else{
				ontclicksTime = System.currentTimeMillis();
			}
		}
		return false;
	}
}
