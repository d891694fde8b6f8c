/*
 * Lets the user set a transfer price and an expected return rate for one order, shows the transfer
 * fee live as the price is typed, and sends both values to the server. onCreate reads the order
 * from the intent's "data" extra and the current user, and getFutures later uses them for orderId
 * and userId. The text watcher recomputes the fee line on every edit of the price field.
 * Submitting checks that both fields are non-empty, then queues one request; a code of 0 closes
 * the screen, and any other code shows the server's message.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.MyRelust;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class EditFuturesActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText ed_price_percent;// 预期收益率
	private EditText ed_price;// 出售价格
	private TextView btn_sure;// 提交按钮
	private TextView tv_title;// 标题
	private TextView tv_tip;// 手续费后自动附属的话语
	private TextView tv_timeout;

	private UserData userData;// 用户信息类
	private GoodsInfoList data;// 商品信息类
	public static final String TAG = "EditFuturesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_editfutures);
		userData = Utils.getUser();

		// 返回按钮
		ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);

		// 右上角显示
		TextView right_View = (TextView) this.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		// 标题显示
		TextView title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText("编辑期货");

		// The intent must carry a GoodsInfoList under "data"; it is kept for the title, the fee
		// watcher and the submitted orderId.
		data = (GoodsInfoList) getIntent().getSerializableExtra("data");

		ed_price_percent = (EditText) findViewById(R.id.ed_price_percent);
		ed_price = (EditText) findViewById(R.id.ed_price);

		tv_timeout = (TextView) findViewById(R.id.tv_timeout);

		btn_sure = (TextView) findViewById(R.id.btn_sure);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		// Assumes at least one sub-order detail; the fee watcher reads the same first entry.
		tv_title.setText(data.subOrderDetails.get(0).getGoodsName());

		btn_sure.setOnClickListener(this);

		ed_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Empty or non-numeric text, such as "" after clearing the field or a lone
					// ".", throws NumberFormatException, which is caught below to show a zero fee.
					double money = Double.parseDouble(s.toString());
					// counterfee is a percent, so fee = counterfee × price / 100; with counterfee
					// 2 and price 500, tips is 1000 and "10.0元" is shown.
					double tips = data.subOrderDetails.get(0).counterfee * money;
					tv_tip.setText("转让手续费率：" + data.subOrderDetails.get(0).counterfee + "%，成功后将扣除手续费:" + tips / 100 + "元");

				} catch (NumberFormatException e) {
					tv_tip.setText("转让手续费率：0%，成功后将扣除手续费：0元");
					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void btn_ok(View view) {
		finish();
	}

	@Override
	public String getMyTag() {
		return TAG;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_sure:
			getFutures();
			break;
		default:
			break;
		}
	}

	//提交出售申请
	public void getFutures() {
		// Only emptiness is checked; the price and rate are sent exactly as the trimmed text.
		String price = ed_price.getText().toString().trim();
		String price_percent = ed_price_percent.getText().toString().trim();

		if ("".equals(price)) {
			ToastUtil.showToast(this, "请输入价格");
		} else if ("".equals(price_percent)) {
			ToastUtil.showToast(this, "请输入预期收益率");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(userData.getId()));
			params.put("orderId", data.getTourOrderId());
			params.put("transferPrice", price);
			params.put("transferExpect", price_percent);

			String url = "http://203.0.113.10:8080/appserver/mobile/applicationTransfer.htm?";
			GsonRequest<MyRelust> gsonRequest = new GsonRequest<MyRelust>(url, MyRelust.class, new Listener<MyRelust>() {

				@Override
				public void onNetworking(boolean ishavecache) {
					super.onNetworking(ishavecache);
				}

				@Override
				public void onSuccess(MyRelust response, boolean iscache) {
					// A null response shows no toast and leaves the screen open.
					if (response != null) {
						if (response.getCode() == 0) {
							ToastUtil.showToast(EditFuturesActivity.this, "编辑成功");
							EditFuturesActivity.this.finish();
						} else {
							ToastUtil.showToast(EditFuturesActivity.this, response.getMsg());
						}
					}
				}

				@Override
				public void onUsedCache() {
					super.onUsedCache();
				}

				@Override
				public void onError(BririvelError error, boolean iscache) {
					super.onError(error, iscache);
				}

				@Override
				public void onCancel() {
					super.onCancel();
				}
			}, params);
			// Queued under TAG, the same value getMyTag returns.
			VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
		}
	}
}
