/*
 * Lets the user spend points on a prize draw. onCreate starts a user-detail request; when it
 * succeeds, the available score is stored and a prize-list request for curPage is queued. Each
 * non-empty list is split into ViewPager pages of two prizes each, and every prize button carries
 * its PrizeData as a tag. A tap runs a draw only when the local score covers the prize. A
 * successful draw lowers the score, plays the ErinieShow animation in a dialog, and opens a result
 * dialog when the animation ends. The right header button moves to the next prize page, and an
 * empty page resets curPage to 1.
 */
package com.welritra.redwine.shop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxl.lotteries.show.ErinieShow;
import com.lxl.lotteries.show.OverListener;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.LuckResult;
import com.welritra.redwine.dao.LuckyDraw;
import com.welritra.redwine.dao.PrizeData;
import com.welritra.redwine.dao.PrizeResult;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.utils.CommonDialog;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class SpecialFeedActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG = "SpecialFeedActivity";
	private TextView enable_score_textview;
	/**
	 * btn01 and btn02 end up holding only the last page built; onClick reads the prize from the
	 * tapped view's tag, not from these fields.
	 */
	private TextView pager_textview,btn01,btn02;
	private ViewPager vp;
	/**
	 * One page view per pair of prizes, rebuilt by updataViewpager and read directly by the pager
	 * adapter.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private MyViewPagerAdapter adapter;
	private LayoutInflater mInflater ;
	/**
	 * 1-based page index sent to the prize request; the right button raises it, and an empty reply
	 * with a page above 1 sets it back to 1.
	 */
	private int curPage = 1;
	private ArrayList<PrizeData> data = new ArrayList<PrizeData>();
	/**
	 * Local copy of the user's available score: set from the user-detail reply, lowered after each
	 * successful draw, and checked before a draw is sent.
	 */
	private double enable_score;
	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.special_feed_layout);
		ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) this.findViewById(R.id.right_btn);
		right_View.setVisibility(View.VISIBLE);
		right_View.setText("换手气");
		right_View.setOnClickListener(this);
		TextView title_TextView = (TextView) this.findViewById(R.id.title_text);
		title_TextView.setText("特别回馈");
		enable_score_textview = (TextView) this.findViewById(R.id.enable_score_textview);
		pager_textview = (TextView) this.findViewById(R.id.pager_textview);
		vp = (ViewPager) this.findViewById(R.id.vp);
		vp.setOnPageChangeListener(this);
		adapter = new MyViewPagerAdapter();
		vp.setAdapter(adapter);
		InitUserInfo();
	}

	/**
	 * 每页显示两个奖品
	 */
	private void updataViewpager() {
		// Old pages are dropped first so the list holds only the new prizes.
		views.clear();
		// i moves by two per page, once inside the body and once in the loop header. Example with
		// five prizes: pages (0,1), (2,3), then 4 alone, so three pages.
		for (int i = 0; i < data.size(); i++) {
			View view = mInflater.inflate(R.layout.special_list_item_layout, null);
			TextView name1_textview = (TextView) view.findViewById(R.id.name1_textview);
			TextView number_textview01 = (TextView) view.findViewById(R.id.number_textview01);
			btn01 = (TextView) view.findViewById(R.id.btn_01);
			LinearLayout item02_layout = (LinearLayout) view.findViewById(R.id.item02_layout);
			TextView name2_textview = (TextView) view.findViewById(R.id.name2_textview);
			TextView number_textview02 = (TextView) view.findViewById(R.id.number_textview02);
			btn02 = (TextView) view.findViewById(R.id.btn_02);
			number_textview01.setText(String.valueOf(data.get(i).getScore()));
			name1_textview.setText(String.valueOf(data.get(i).getName()));
			btn01.setTag(data.get(i));
			btn01.setOnClickListener(this);
			// With an odd count the last prize has no partner: the second slot is made INVISIBLE,
			// which keeps its space so the first slot stays put, and the loop ends.
			if (i + 1 >= data.size()) {
				item02_layout.setVisibility(View.INVISIBLE);
				views.add(view);
				break;
			}
			name2_textview.setText(String.valueOf(data.get(i + 1).getName()));
			number_textview02.setText(String.valueOf(data.get(i + 1).getScore()));
			btn02.setTag(data.get(i + 1));
			btn02.setOnClickListener(this);
			i = i + 1;
			views.add(view);
		}
		// The counter is set here because setCurrentItem(0) does not call onPageSelected when the
		// pager is already on page 0.
		pager_textview.setText("1/" + views.size());
		// The old views are gone from the list, so getItemPosition answers POSITION_NONE for them
		// and the pager rebuilds every page.
		adapter.notifyDataSetChanged();
		vp.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.right_btn:
			// The page number is raised before task() so the request asks for the next page.
			curPage = curPage + 1;
			task();
			break;
		case R.id.btn_01:
			PrizeData luck01 = (PrizeData) v.getTag();
			// The tapped prize's score is compared with the local score, so a draw request is sent
			// only when the points appear enough.
			if (enable_score >= luck01.getScore()) {
				luckyDraw(luck01);
			} else {
				ToastUtil.showToast(SpecialFeedActivity.this, "对不起积分不足");
			}
			break;
		case R.id.btn_02:
			PrizeData luck02 = (PrizeData) v.getTag();
			if (enable_score >= luck02.getScore()) {
				luckyDraw(luck02);
			} else {
				ToastUtil.showToast(SpecialFeedActivity.this, "对不起积分不足");
			}
			break;

		}
	}

	/**
	 * 查找用户信息
	 */
	private void InitUserInfo() {
		// The user id comes from the logged-in user held by Utils.
		String GET_URI = "http://203.0.113.10:8080/app/mobile/uDetail.htm?userId=" + Utils.getUser().getId();
		GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(GET_URI, UserResult.class,
				new Listener<UserResult>() {

					// 请求成功
					@Override
					public void onSuccess(UserResult response, boolean iscache) {
						DismissLoadDialog();
						if (response != null) {
							if (response.getCode() == 0) {// 请求成功
								enable_score = response.getData().getScore();
								enable_score_textview.setText(String.valueOf(enable_score));
								// task() is queued instead of called, so the prize request starts
								// only after this callback returns.
								Handler handler = new Handler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										task();
									}
								});
							} else {// 请求失败
								ToastUtil.showToast(SpecialFeedActivity.this, "获取可用积分失败");
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(SpecialFeedActivity.this, VolleyErrorHelper.getMessage(error,SpecialFeedActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在获取积分数据，请稍后...");
						super.onNetworking(ishavecache);
					}
				});
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,SpecialFeedActivity.TAG);
	}

	private void task() {
		String GET_URI = "http://203.0.113.10:8080/app/mobile/luckyPros.htm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		params.put("curPage", String.valueOf(curPage));
		GsonRequest<PrizeResult> gsonRequest = new GsonRequest<PrizeResult>(GET_URI, PrizeResult.class,
				new Listener<PrizeResult>() {

					// 请求成功
					@Override
					public void onSuccess(PrizeResult response, boolean iscache) {
						DismissLoadDialog();
						if (response != null) {
							if (response.getCode() == 0) {// 请求成功
								// A non-empty list replaces data as a whole and rebuilds every
								// page.
								if (response.getData().size() > 0) {
									data = response.getData();
									updataViewpager();
								} else if (curPage > 1) {
									// 已无更多奖品，回到第一页
									curPage = 1;
									Handler handler = new Handler();
									handler.post(new Runnable() {
										@Override
										public void run() {
											task();
										}
									});
								}
							} else {// 请求失败
								ToastUtil.showToast(SpecialFeedActivity.this, "获取失败");
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(SpecialFeedActivity.this, VolleyErrorHelper.getMessage(error,SpecialFeedActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在获取数据，请稍后...");
						super.onNetworking(ishavecache);
					}
				}, params);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,SpecialFeedActivity.TAG);
	}

	/**
	 * 抽奖
	 */
	private void luckyDraw(PrizeData luck) {
		String GET_URI = "http://203.0.113.10:8080/app/mobile/luckyDraw.htm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		params.put("luckId", String.valueOf(luck.getId()));
		params.put("score", String.valueOf(luck.getScore()));
		GsonRequest<LuckResult> gsonRequest = new GsonRequest<LuckResult>(GET_URI, LuckResult.class,
				new Listener<LuckResult>() {

					// 请求成功
					@Override
					public void onSuccess(LuckResult response, boolean iscache) {
						DismissLoadDialog();
						if (response != null) {
							if (response.getCode() == 0) {// 请求成功
								// The amount taken off is the prize score in the server's reply,
								// not the score of the button that was tapped.
								enable_score = enable_score - response.getData().getScoreGoods().getScore();
								enable_score_textview.setText(String.valueOf(enable_score));
								final CommonDialog commonDialog = new CommonDialog(SpecialFeedActivity.this, R.layout.special_feed_dialog_layout);
								ErinieShow erinieShow = (ErinieShow) commonDialog.getViewById(R.id.erinieshow);
								// The draw result is handed to the animation, and the same result
								// comes back through OverListener when the animation finishes.
								erinieShow.setLevel(response.getData());
								erinieShow.StartPlay(new OverListener() {
									
									@Override
									public void result(LuckyDraw result) {
										// The animation dialog is closed before the result dialog
										// opens, so only one dialog is shown at a time.
										commonDialog.cancel();
										dialog(result);
									}
								});
								// The dialog cannot be dismissed by back or by an outside touch,
								// so the animation always runs until its listener fires.
								commonDialog.setCancelable(false);
								commonDialog.setCanceledOnTouchOutside(false);
								commonDialog.show();
							} else {// 请求失败
								ToastUtil.showToast(SpecialFeedActivity.this, response.getMsg());
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(SpecialFeedActivity.this, VolleyErrorHelper.getMessage(error,SpecialFeedActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("抽奖中，请稍后...");
						super.onNetworking(ishavecache);
					}
				}, params);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,SpecialFeedActivity.TAG);
	}

	/**
	 * 抽奖结果dialog
	 * 
	 * @param result
	 */
	protected void dialog(LuckyDraw result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A hit of 0 means no prize. Otherwise the message uses the goods name from prizeParam, or
		// else prizeInfo; if neither is set, the dialog shows only its title and buttons.
		if (result.getHit() == 0) {
			builder.setMessage("很遗憾，未中奖");
		} else {
			if(result.getScoreGoods().getPrizeParam()!=null){
				builder.setMessage("恭喜您，获取 " + " " + result.getScoreGoods().getPrizeParam().getGoodsName() + "  " + "奖品，请等待工作人员与您联系");
			}else if(!TextUtils.isEmpty(result.getScoreGoods().getPrizeInfo())){
				builder.setMessage("恭喜您，获取 " + " " + result.getScoreGoods().getPrizeInfo() + "  " + "奖品，请等待工作人员与您联系");
			}
		}
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Both buttons only dismiss the dialog; neither one triggers any further action.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// The page view is added to the container and also returned as the key object, which
			// isViewFromObject then compares by identity.
			container.addView(views.get(position), 0);// 添加页卡
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * A page still in views keeps its index, and any other page gets POSITION_NONE so the
		 * pager destroys it after notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			int index = views.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The counter is 1-based: with three pages, selecting position 0 shows "1/3".
		pager_textview.setText(new StringBuilder(String.valueOf(1 + arg0)).append("/").append(views.size()).toString());
	}
}
