/*
 * Collects written reviews for every item of one order and posts them in a single request. The
 * order arrives as the serializable "data" extra. For each sub-order detail a review row is
 * inflated, with an EditText and a RatingBar, plus a nested goods summary showing the image, name,
 * description, price and count. The EditTexts are stored in editTexts in the same order as the
 * details, and task pairs them back by index. Every RatingBar reports to one listener that
 * overwrites grade, so one point value goes with the whole order. On success the result is set to
 * 11 and the screen closes.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.CreateOrderResult;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.dao.OrderGoodsData;
import com.welritra.redwine.utils.ScreenManager;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 订单评价
 */
public class OrderAppraiseActivity extends BaseFragmentActivity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener {
	
	/**
	 * Reassigned in each loop pass, so it ends up pointing at the last row's bar; the field is not
	 * used to read ratings.
	 */
	private RatingBar ratingBar1;
	
	private LayoutInflater mInflater;
	
	private OrderData data;
	
	/**
	 * Starts at 5 and is sent as-is if no bar is touched. It holds the last rating set on any row:
	 * rating row one 3 and then row two 4 sends "4.0".
	 */
	private float grade=5;

	/**
	 * Entry i is the review box for sub-order detail i; task depends on this index pairing.
	 */
	private ArrayList<EditText> editTexts=new ArrayList<EditText>();

	public static final String TAG = "OrderAppraiseActivity";
	@Override
	public String getMyTag() {
		return TAG;
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.order_appraise_layout);
		// initdata must run first, because initview reads data. A missing "data" extra leaves data
		// null and fails on the first getSubOrderDetails call.
		initdata();
		initview();
	}
	
	private void initdata() {
		data= (OrderData) getIntent().getSerializableExtra("data");
		
	}

	private void initview() {
		mInflater = LayoutInflater.from(this);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.VISIBLE);
		right_View.setText("发布");
		right_View.setOnClickListener(this);
		TextView title_View = (TextView) findViewById(R.id.title_text);
		title_View.setText("评价订单 ");
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout);
		for (int i = 0; i < data.getSubOrderDetails().size(); i++) {
			OrderGoodsData goodsData=(OrderGoodsData) data.getSubOrderDetails().get(i);
			final View view=mInflater.inflate(R.layout.order_appraise_item_layout, null);
			EditText appraise_EditText= (EditText) view.findViewById(R.id.appraise_EditText);
			editTexts.add(appraise_EditText);
			LinearLayout goodLayout=(LinearLayout) view.findViewById(R.id.goods_layout);
			ratingBar1=(RatingBar) view.findViewById(R.id.ratingBar1);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			@SuppressWarnings("unused")
			int width = dm.widthPixels;				//获取屏幕宽度
			@SuppressWarnings("unused")
			int height = dm.heightPixels;
			ratingBar1.setOnRatingBarChangeListener(this);
			layout.addView(view);
			
			// The goods summary is nested inside the review row's goods_layout, so each row shows
			// the item it reviews.
			final View good_view=mInflater.inflate(R.layout.order_appraise_goods_list_item_layout, null);
			goodLayout.addView(good_view);
			ImageView preview_imageview= (ImageView) good_view.findViewById(R.id.preview_imageview);
			TextView title_textview=(TextView) good_view.findViewById(R.id.title_textview);
			TextView desc_textview=(TextView) good_view.findViewById(R.id.desc_textview);
			TextView now_price=(TextView) good_view.findViewById(R.id.now_price);
			TextView number_textview=(TextView) good_view.findViewById(R.id.number_textview);
			// Only the first image is shown, as a path appended to the server base; an empty image
			// list falls back to the default drawable.
			if (goodsData.getGoodsImg().size()>0) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/redwine/"+goodsData.getGoodsImg().get(0),
						preview_imageview, ImageLoaderManager.getInstance().getNormalOptions());
			}else {
				preview_imageview.setBackgroundResource(R.drawable.default_icon_160159);
			}
			title_textview.setText(goodsData.getGoodsName()+"");
			desc_textview.setText(goodsData.getDesInfo());
			now_price.setText("￥"+goodsData.getPrice().getValue());
			// Appending "" turns the count into text. Passing an int directly would select
			// setText(int), which treats the value as a string resource id.
			number_textview.setText(goodsData.getGoodsCount()+"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			task();
			break;
		
		default:
			break;
		}
	}
	
	
	private void task(){
		ArrayList<Apparise> list=new ArrayList<OrderAppraiseActivity.Apparise>();
		int userId=Utils.getUser().getId();
		for (int i = 0; i < data.getSubOrderDetails().size(); i++) {
			OrderGoodsData goodsData=(OrderGoodsData) data.getSubOrderDetails().get(i);
			String content=editTexts.get(i).getText().toString();
			// One empty review aborts the whole submit with a toast, and nothing is sent. The
			// content is not trimmed, so spaces alone pass the check.
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast(OrderAppraiseActivity.this,"请输入评价内容");
				return;
			}else {
				Apparise apparise=new Apparise();
				// The server-side id of the sub-order detail, not the loop index, identifies which
				// item the review belongs to.
				apparise.subOrderDetailId=goodsData.getId();
				apparise.evaluation=content;
				list.add(apparise);
			}
		}
		Gson gson=new Gson();
		// Gson writes the private field names as keys, e.g.
		// [{"subOrderDetailId":12,"evaluation":"good"}], and the array is sent as one string
		// parameter.
		String raiseJson=gson.toJson(list);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		params.put("raiseJson", raiseJson);
		// The float is sent in its Java text form, so a rating of 4.5 becomes "4.5" and the
		// default becomes "5.0".
		params.put("point", grade+"");
		GsonRequest<CreateOrderResult> gsonRequest = new GsonRequest<CreateOrderResult>(
				"http://203.0.113.10:8080/redwine/mobile/appraise.htm", CreateOrderResult.class,
				new Listener<CreateOrderResult>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						OrderAppraiseActivity.this.ShowLoadDialog("正在提价评价，请稍后...", false);
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(CreateOrderResult response,
							boolean iscache) {
						OrderAppraiseActivity.this.DismissLoadDialog();
						if (response.getCode() == 0) {
							ToastUtil.showToast(OrderAppraiseActivity.this, "评价成功");
							// Result code 11 is set before finish() so the calling screen receives
							// it.
							OrderAppraiseActivity.this.setResult(11);
							finish();
							ScreenManager.getScreenManager().popAllActivityExceptOne(OrderAppraiseActivity.class);
						}else {
							ToastUtil.showToast(OrderAppraiseActivity.this, response.getMsg());
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						OrderAppraiseActivity.this.DismissLoadDialog();
						ToastUtil.showToast(OrderAppraiseActivity.this,
								VolleyErrorHelper.getMessage(error, OrderAppraiseActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * Holds one review per sub-order detail; it exists only to be serialized into raiseJson.
	 */
	class Apparise{
		private int subOrderDetailId;
		private  String evaluation;

		/**
		 * @return subOrderDetailId
		 */
		public int getSubOrderDetailId() {
			return subOrderDetailId;
		}

		/**
		 * @param subOrderDetailId the subOrderDetailId to set
		 */
		public void setSubOrderDetailId(int subOrderDetailId) {
			this.subOrderDetailId = subOrderDetailId;
		}

		/**
		 * @return evaluation
		 */
		public String getEvaluation() {
			return evaluation;
		}

		/**
		 * @param evaluation the evaluation to set
		 */
		public void setEvaluation(String evaluation) {
			this.evaluation = evaluation;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// fromUser is ignored, so ratings changed from code also update grade.
		grade=rating;
	}
	
}
