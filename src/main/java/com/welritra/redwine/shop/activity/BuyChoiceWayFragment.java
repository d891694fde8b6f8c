/*
 * Lets the user choose one payment method for an order passed in the launching intent, optionally
 * take part of the price off with points, and then pay. onCreate reads the order, a VIP-order flag
 * and a type string, builds the views and, for non-VIP orders, loads the user's balance, points
 * and the points-to-money rule from the server into fields. The submit button computes realscore
 * and realmoney, then routes to the Alipay SDK, a web-view fragment, WeChat pay, or a balance
 * payment behind a password dialog. Successful routes end in task() or task_vip(), which report
 * the payment to the server; child fragments and the WeChat entry activity call back through
 * onFinish and pay.
 */
package com.welritra.redwine.shop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayCallBack;
import com.alipay.sdk.pay.demo.PayService;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.SoreRuleResult;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.mobile.wxapi.PayHandle;
import com.welritra.redwine.mobile.wxapi.PayUtils;
import com.welritra.redwine.mobile.wxapi.WXPayEntryActivity;
import com.welritra.redwine.mobile.wxapi.WeiXinPayTool;
import com.welritra.redwine.utils.CommonDialog;
import com.welritra.redwine.utils.PreferenceUtil;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class BuyChoiceWayFragment extends BaseFragmentActivity implements
		OnClickListener, OnCheckedChangeListener, OnFinishListener,
		PayHandle {
	public static final String TAG = "BuyChoiceWayFragment";
	private LinearLayout vip_layout;
	private LinearLayout zhifubao_layout;
	private LinearLayout yinhang_layout;
	private LinearLayout weixin_layout;
	private LinearLayout xianjin_layout;
	private TextView pay_price_edittext;
	private CheckBox check_zhifubao;
	private CheckBox check_yinlian;
	private CheckBox check_weixin;
	private CheckBox check_vip;
	private CheckBox check_xianjin;
	private Button submit_button;
	private LinearLayout integral_layout;
	private TextView enable_textview;
	private TextView want_socre_textview;
	private CheckBox check_integral;
	private TextView money_textview;
	private TextView rule_textview;
	/**
	 * Points spent on the current submit; reset on every submit and read later by task() when the
	 * server call is built.
	 */
	private double realscore;
	/**
	 * Amount left to pay after the points discount, set on submit and read by task(), possibly
	 * after a child fragment returns.
	 */
	private double realmoney;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,
			"YOUR_WECHAT_APP_ID", true);
	/**
	 * Points the user owns, filled by InitUserInfo; stays 0 for VIP orders, so the points checkbox
	 * then always refuses to toggle.
	 */
	private double enable_score = 0;
	private boolean isviporder = false;
	private CreateOrderData data;
	private String goodsType;
	private TextView pay_real_price_edittext;
	private TextView xianjin;
	/**
	 * Money per point; the default 0.01 means 100 points are worth 1 until InitScoreRul replaces
	 * it with 1/consume.
	 */
	private double scoreRule = 0.01;
	/**
	 * Available account balance from InitUserInfo; stays 0 until that response arrives, so a
	 * balance payment before then opens the recharge prompt.
	 */
	private double account_balance = 0;
	/**
	 * Empty by default so the equals check in initview works when the intent carries no type
	 * extra.
	 */
	private String type = "";

	/**
	 * Formats with no fraction digits, so 123.6 points show as "124".
	 */
	DecimalFormat df = new DecimalFormat("######0");

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_choice_way_layout);
		// The order must be present in the intent; initview reads it right away and has no null
		// handling.
		data = (CreateOrderData) getIntent().getSerializableExtra("data");
		isviporder = getIntent().getBooleanExtra("isviporder", false);
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		goodsType = getIntent().getStringExtra("goodsType");
		initview();
		// VIP orders skip both server loads and hide the points section, leaving enable_score and
		// account_balance at 0.
		if (!isviporder) {
			InitUserInfo();
			InitScoreRul();
		} else {
			integral_layout.setVisibility(View.GONE);
		}
	}

	private void initview() {
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("支付订单 ");
		// Registers this screen as the static pay handler so the WeChat result activity can call
		// pay(); onDestroy clears it.
		WXPayEntryActivity.payHandle = this;

		vip_layout = (LinearLayout) findViewById(R.id.vip_layout);
		vip_layout.setOnClickListener(this);
		zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
		zhifubao_layout.setOnClickListener(this);
		yinhang_layout = (LinearLayout) findViewById(R.id.yinhang_layout);
		yinhang_layout.setOnClickListener(this);

		weixin_layout = (LinearLayout) findViewById(R.id.weixin_layout);
		weixin_layout.setOnClickListener(this);

		xianjin_layout = (LinearLayout) findViewById(R.id.xianjin_layout);
		xianjin_layout.setOnClickListener(this);

		// For the recharge type string the balance option is hidden.
		if (type.equals("充值")) {
			xianjin_layout.setVisibility(View.GONE);
		} else {
			xianjin_layout.setVisibility(View.VISIBLE);
		}
		pay_price_edittext = (TextView) findViewById(R.id.pay_price_edittext);
		pay_real_price_edittext = (TextView) findViewById(R.id.pay_real_price_edittext);
		rule_textview = (TextView) findViewById(R.id.rule_textview);
		xianjin = (TextView) findViewById(R.id.xianjin);
		check_zhifubao = (CheckBox) findViewById(R.id.check_zhifubao);
		check_zhifubao.setOnCheckedChangeListener(this);

		check_yinlian = (CheckBox) findViewById(R.id.check_yinlian);
		check_yinlian.setOnCheckedChangeListener(this);

		check_weixin = (CheckBox) findViewById(R.id.check_weixin);
		check_weixin.setOnCheckedChangeListener(this);

		check_vip = (CheckBox) findViewById(R.id.check_vip);
		check_vip.setOnCheckedChangeListener(this);

		check_xianjin = (CheckBox) findViewById(R.id.check_xianjin);
		check_xianjin.setOnCheckedChangeListener(this);

		submit_button = (Button) findViewById(R.id.submit_button);
		submit_button.setOnClickListener(this);
		integral_layout = (LinearLayout) findViewById(R.id.integral_layout);
		enable_textview = (TextView) findViewById(R.id.enable_textview);
		want_socre_textview = (TextView) findViewById(R.id.want_socre_textview);
		check_integral = (CheckBox) findViewById(R.id.check_integral);
		check_integral
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only updates the displayed price; the local realmoney shadows the field,
						// which is computed again on submit. Example: price 100, 500 points, rule
						// 0.01 gives 100 - 5.0 = 95.0.
						if (isChecked) {
							double scoremoney = ScoreToMoney(data
									.getTotalscore());
							double realmoney = data.getGoodsTotalPrice()
									- scoremoney;
							pay_real_price_edittext.setText("￥"
									+ String.valueOf(realmoney));
						} else {
							pay_real_price_edittext.setText("￥"
									+ data.getGoodsTotalPrice());
						}

					}
				});
		// Returning true consumes the touch, so the checkbox never toggles when the user lacks
		// points or the discount would exceed the price.
		check_integral.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean b = false;
				click_return();
				// Rejects when the owned points are zero or fewer than the order's totalscore; the
				// order always spends exactly totalscore, never a partial amount.
				if (enable_score <= 0 || enable_score < data.getTotalscore()) {
					b = true;
					ToastUtil.showToast(BuyChoiceWayFragment.this, "积分不足");
				} else {
					double scoremoney = ScoreToMoney(data.getTotalscore());
					double realmoney = data.getGoodsTotalPrice() - scoremoney;
					// Example: rule 0.01 and 500 points give 5.0; on a 3.0 order the result is
					// -2.0, so the toggle is blocked.
					if (realmoney < 0) {
						b = true;
						ToastUtil.showToast(BuyChoiceWayFragment.this,
								"使用积分不可大于订单总价");
					} else {
						b = false;
					}
				}
				return b;
			}
		});
		money_textview = (TextView) findViewById(R.id.money_textview);
		pay_price_edittext.setText("￥" + data.getGoodsTotalPrice());
		pay_real_price_edittext.setText("￥" + data.getGoodsTotalPrice());
		want_socre_textview.setText(String.valueOf(df.format(data
				.getTotalscore())));

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Makes the five payment checkboxes mutually exclusive: checking one sets the other four
		// to false. Unchecking fires this listener again with isChecked false, which does nothing,
		// so the changes never recurse.
		if (isChecked) {
			click_return();
			switch (buttonView.getId()) {
			case R.id.check_vip:
				// The checked box is already true here, so each call passes false.
				check_xianjin.setChecked(!check_vip.isChecked());
				check_weixin.setChecked(!check_vip.isChecked());
				check_yinlian.setChecked(!check_vip.isChecked());
				check_zhifubao.setChecked(!check_vip.isChecked());
				break;
			case R.id.check_zhifubao:
				check_xianjin.setChecked((!check_zhifubao.isChecked()));
				check_yinlian.setChecked(!check_zhifubao.isChecked());
				check_vip.setChecked(!check_zhifubao.isChecked());
				check_weixin.setChecked(!check_zhifubao.isChecked());
				break;
			case R.id.check_yinlian:
				check_xianjin.setChecked((!check_yinlian.isChecked()));
				check_weixin.setChecked(!check_yinlian.isChecked());
				check_zhifubao.setChecked(!check_yinlian.isChecked());
				check_vip.setChecked(!check_yinlian.isChecked());
				break;
			case R.id.check_weixin:
				check_xianjin.setChecked((!check_weixin.isChecked()));
				check_yinlian.setChecked(!check_weixin.isChecked());
				check_zhifubao.setChecked(!check_weixin.isChecked());
				check_vip.setChecked(!check_weixin.isChecked());
				break;
			case R.id.check_xianjin:
				check_weixin.setChecked((!check_xianjin.isChecked()));
				check_yinlian.setChecked(!check_xianjin.isChecked());
				check_zhifubao.setChecked(!check_xianjin.isChecked());
				check_vip.setChecked(!check_xianjin.isChecked());
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Row clicks toggle their checkbox, which in turn runs onCheckedChanged to clear the others.
	 */
	@Override
	public void onClick(View v) {

		click_return();
		switch (v.getId()) {
		case R.id.vip_layout: {
			check_vip.setChecked((!check_vip.isChecked()));
		}
			break;
		case R.id.zhifubao_layout: {
			check_zhifubao.setChecked((!check_zhifubao.isChecked()));
		}
			break;
		case R.id.yinhang_layout: {
			check_yinlian.setChecked(!check_yinlian.isChecked());
		}
			break;
		case R.id.weixin_layout: {
			check_weixin.setChecked((!check_weixin.isChecked()));
		}
			break;
		case R.id.xianjin_layout: {
			check_xianjin.setChecked((!check_xianjin.isChecked()));
		}
			break;
		case R.id.left_btn:
			// 返回
			this.setResult(10);
			finish();
			break;
		case R.id.submit_button: {
			// 提交订单
			double score_money = 0;
			// Reset first so an unchecked points box sends score 0 even after an earlier submit
			// that used points.
			realscore = 0;
			if (check_integral.isChecked()) {
				realscore = data.getTotalscore();
				score_money = ScoreToMoney(realscore);
			}
			// Example: price 50.0 with 1000 points at rule 0.01 gives 50.0 - 10.0 = 40.0.
			realmoney = data.getGoodsTotalPrice() - score_money;

			// Only the first checked method in this order is used; with none checked, submit does
			// nothing.
			if (check_zhifubao.isChecked()) {
				// 支付宝
				PayService alipay = new PayService(this);
				alipay.startAlipayService(data.getOrderNumber(),
						data.getOrderNumber(),
						String.valueOf(realmoney),
						new PayCallBack() {

							@Override
							public void payResult(Boolean isSuccess) {
								// A failed or cancelled Alipay payment does nothing, so the user
								// can submit again; success reports through task() or task_vip()
								// depending on the order kind.
								if (isSuccess) {
									if (!isviporder) {
										task();
									} else {
										task_vip();
									}
								}
							}

						});

			} else if (check_yinlian.isChecked()) {
				// 银联
				BuyWebViewFragment buyWebViewFragment = new BuyWebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("orderNumber", data.getOrderNumber());
				// The fragment gets both the full price and the post-discount amount; its outcome
				// comes back in onFinish under the flag BuyWebViewFragment.
				bundle.putDouble("amount", data.getGoodsTotalPrice());
				bundle.putDouble("extAmount", realmoney);
				buyWebViewFragment.setArguments(bundle);
				buyWebViewFragment.setOnFinishListener(this);
				addFragment(R.id.root_layout, buyWebViewFragment,
						BuyChoiceWayFragment.TAG,
						"BuyWebViewFragment");

			} else if (check_weixin.isChecked()) {
				// 微信
				if (PayUtils.isInstallWeiXin(msgApi)) {
					// WeChat amounts are whole cents, so the decimal part is cut off: 12.5 becomes
					// "1250.0" and then "1250".
					String priceResult = String.valueOf(Double.valueOf(realmoney) * 100);
					if (priceResult.indexOf(".")>=0) {
						priceResult=	priceResult.substring(0, priceResult.indexOf("."));
					}
					WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
					int ipAddress = 0;
							if (wifiManager!=null) {
								WifiInfo wifiInfo = wifiManager.getConnectionInfo();
								  ipAddress = wifiInfo.getIpAddress();
							}

				//获取当前的IP地址
				String ip = int2ip(ipAddress);
					WeiXinPayTool weixin = new WeiXinPayTool(this, data.getOrderNumber(),
						data.getOrderNumber(), Long.valueOf(priceResult),ip);
					weixin.pay();
			} else {
					ToastUtil.showToast(this, "未安装微信客户端或版本过低");
				}
			} else if (check_xianjin.isChecked()) {
				// 先判断用户余额是否足够
				if (account_balance >= realmoney) {
					// 获取输入的密码和本地的密码是否一致 一致跳转
					final CommonDialog dialog = CommonDialog.createDialog(this,
							R.layout.buy_choice_way_vip_layout);
					final EditText password_EditText = (EditText) dialog
							.getViewById(R.id.password_EditText);
					Button cancle_button = (Button) dialog
							.getViewById(R.id.cancle_button);
					Button submit_button = (Button) dialog
							.getViewById(R.id.submit_button);
					submit_button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							click_return();
							// 校验密码
							String password = PreferenceUtil.getInstance(
									BuyChoiceWayFragment.this).getString(
									"password", "");

							// An empty stored password never matches, so a balance payment needs a
							// saved password; input is trimmed before the comparison.
							if (!TextUtils.isEmpty(password)
									&& password_EditText.getText().toString()
											.trim().equals(password)) {
								close_key();
								dialog.cancel();
								task();

							} else {
								ToastUtil.showToast(BuyChoiceWayFragment.this,
										"密码错误");
							}
						}
					});
					cancle_button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.show();
				} else {
					// Not enough balance: offer a recharge instead of paying.
					showDialog();
				}
			}
		}
			break;
		}

	}
	//从int类型ip到string
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 获取用户信息
	 */
	private void InitUserInfo() {
		// Requires a logged-in user, since the id is read from Utils.getUser() without a check.
		String url = "http://203.0.113.10:8080/app/mobile/uDetail.htm?userId="
				+ Utils.getUser().getId();
		GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(url,
				UserResult.class, new Listener<UserResult>() {

					@Override
					public void onSuccess(UserResult response, boolean iscache) {
						DismissLoadDialog();
						try {
							if (response != null) {

								// A null response changes nothing except closing the loading
								// dialog; a non-zero code hides the points and VIP sections.
								if (response.getCode() == 0) {

									// 是vip
									if (response.getData().getVip() == 1) {
										vip_layout.setVisibility(View.VISIBLE);
									} else {
										vip_layout.setVisibility(View.GONE);
									}
									account_balance = response.getData()
											.getAccount().getBalance()
											.getValue();
									xianjin.setText("您的账户可用余额为:"
											+ account_balance + "元");
									enable_score = response.getData()
											.getScore();
									integral_layout.setVisibility(View.VISIBLE);
									enable_textview.setText(String.valueOf(df
											.format(enable_score)));

								} else {
									integral_layout.setVisibility(View.GONE);
									vip_layout.setVisibility(View.GONE);
									ToastUtil
											.showToast(BuyChoiceWayFragment.this,
													"获取信息失败，可重新进入付款页面");
								}

							}
						} catch (Exception e) {
							enable_textview.setText("0");
							integral_layout.setVisibility(View.GONE);
							vip_layout.setVisibility(View.GONE);
							ToastUtil.showToast(BuyChoiceWayFragment.this,
									"获取用户信息失败");
						}

					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						enable_textview.setText("0");
						integral_layout.setVisibility(View.GONE);
						vip_layout.setVisibility(View.GONE);
						ToastUtil.showToast(BuyChoiceWayFragment.this,
								VolleyErrorHelper.getMessage(error,
										BuyChoiceWayFragment.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					// The loading dialog appears only when a network request starts, and the
					// success and error callbacks both close it.
					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在获取，请稍后...");
						super.onNetworking(ishavecache);
					}
				});
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * 获取积分规则
	 */
	private void InitScoreRul() {
		String url = "http://203.0.113.10:8080/app/mobile/scoreRule.htm";
		GsonRequest<SoreRuleResult> gsonRequest = new GsonRequest<SoreRuleResult>(
				url, SoreRuleResult.class, new Listener<SoreRuleResult>() {

					@Override
					public void onSuccess(SoreRuleResult response,
							boolean iscache) {
						if (response != null) {
							// Responses with a non-zero code, no data or a consume of 0 leave
							// scoreRule at its previous value, which also avoids dividing by zero.
							if (response.getCode() == 0) {
								// 1积分折合 1/sonsume 元
								if (response.getData() != null
										&& response.getData().getConsume() != 0) {
									double sonsume = response.getData()
											.getConsume() * 1.0;
									NumberFormat ddf1 = NumberFormat
											.getNumberInstance();
									ddf1.setMaximumFractionDigits(2);
									// Example: consume 200 gives 1/200 = 0.005, shown as 0.01
									// because the display keeps at most two fraction digits.
									scoreRule = 1 / sonsume;

									rule_textview
											.setText("提示:  1积分折合人民币="
													+ ddf1.format(scoreRule) + "元");
								}

							}

						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						super.onNetworking(ishavecache);
					}
				});
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

	}

	/**
	 * 提交订单
	 */
	private void task() {
		// Depends on realscore and realmoney having been set by the submit handler beforehand.
		int orderID = data.getId();
		int tourOrderId = data.getTourOrderId();
		int userId = Utils.getUser().getId();
		String url = "http://203.0.113.10:8080/app/mobile/pay.htm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		// 旅游单号
		params.put("orderId", tourOrderId + "");

		// An id of 0 means no sub-order, so the parameter is left out.
		if (orderID != 0) {
			params.put("subOrderId", orderID + "");
		}
		params.put("status", "0");
		params.put("score", String.valueOf(realscore));
		// The balance route charges the amount to the account; every other route reports it as an
		// external payment.
		if (check_xianjin.isChecked()) {
			params.put("accout", String.valueOf(realmoney));
			params.put("extPrice", "0");
		} else {
			params.put("accout", "0");
			params.put("extPrice", String.valueOf(realmoney));
		}

		params.put("outOrderNumber", "");
		GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(url,
				MyResult.class, new Listener<MyResult>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在支付，请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(MyResult response, boolean iscache) {
						DismissLoadDialog();
						// On success the result fragment is shown over root_layout, and its choice
						// comes back through onFinish.
						if (response.getCode() == 0) {
							BuySuccessFragment buySuccessFragment = new BuySuccessFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("issuccess", true);
							bundle.putString("goodsType", goodsType);
							buySuccessFragment.setArguments(bundle);
							buySuccessFragment
									.setOnFinishListener(BuyChoiceWayFragment.this);
							addFragment(R.id.root_layout,
									buySuccessFragment,
									BuyChoiceWayFragment.TAG,
									"BuySuccessFragment");
						} else {
							ToastUtil.showToast(BuyChoiceWayFragment.this,
									response.getMsg());
						}

					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(BuyChoiceWayFragment.this,
								VolleyErrorHelper.getMessage(error,
										BuyChoiceWayFragment.this));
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
	 * 提交订单_vip
	 */
	private void task_vip() {
		// Used only for VIP orders after a successful Alipay payment; it sends just the order
		// number, not the amounts.
		String url = "http://203.0.113.10:8080/app/mobile/buyVipScore.htm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		params.put("status", "0");
		params.put("orderNumber", String.valueOf(data.getOrderNumber()));

		GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(url,
				MyResult.class, new Listener<MyResult>() {

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在支付，请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(MyResult response, boolean iscache) {
						DismissLoadDialog();
						if (response.getCode() == 0) {
							ToastUtil.showToast(BuyChoiceWayFragment.this,
									"充值成功");
							// Result code 13 tells the caller the VIP purchase succeeded.
							BuyChoiceWayFragment.this.setResult(13);
							BuyChoiceWayFragment.this.finish();
						} else {
							ToastUtil.showToast(BuyChoiceWayFragment.this,
									response.getMsg());
						}

					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(BuyChoiceWayFragment.this,
								VolleyErrorHelper.getMessage(error,
										BuyChoiceWayFragment.this));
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

	@Override
	public void onFinish(String flag, Bundle data) {
		// After a recharge the balance is loaded again; posting the reload through a Handler runs
		// it after the current callback returns.
		if (flag.equals("MyVipRechargeFragment")) {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					InitUserInfo();
				}
			});

		} else {
			// For every other flag the bundle must be non-null, because it is read without a
			// check. A successful web payment still has to be reported through task().
			if (flag.equals("BuyWebViewFragment")) {
				if (data.getBoolean("result")) {
					task();
				} else {
					ToastUtil.showToast(this, "付款失败");
				}
			}

			// Result codes 11 (return home) and 12 (order list) tell the caller where to go after
			// closing.
			boolean isbackhome = data.getBoolean("backhome", false);
			if (isbackhome) {
				// 返回首页
				setResult(11);
				this.finish();
			}
			boolean orderlist = data.getBoolean("orderlist", false);
			if (orderlist) {
				// 返回列表
				setResult(12);
				this.finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cleared only if this instance still owns the static handler, so a newer screen's
		// registration is kept.
		if (WXPayEntryActivity.payHandle == this) {
			WXPayEntryActivity.payHandle = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		setResult(10);
		super.onBackPressed();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BuyChoiceWayFragment.this);
		builder.setMessage("余额不足，是否充值");
		builder.setTitle("提示");
		builder.setPositiveButton("充值",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the recharge screen under the flag MyVipRechargeFragment, which
						// onFinish answers by loading the user info again.
						VipRechargeFragment rechargeFragment = new VipRechargeFragment();
						rechargeFragment.setOnFinishListener(BuyChoiceWayFragment.this);
						addFragment(
								R.id.root_layout,
								rechargeFragment,
								BuyChoiceWayFragment.TAG,
								"MyVipRechargeFragment");
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * 积分换算成金额
	 */
	private double ScoreToMoney(double score) {

		// Example: 300 points at the default rule 0.01 give 3.0.
		return scoreRule * score;
	}

	@Override
	public void pay(Object result) {
		// The result must be an integer string or parseInt throws; whatever the value, the screen
		// closes afterwards.
		switch (Integer.parseInt(result.toString())) {
		case -1:
			break;
		case 1:
			break;
		}
		finish();
	}

	@Override
	public void check(Object result) {

	}

}
