/*
 * Runs a payment screen for one order passed in through the Intent, where the user can apply
 * points and must pick one payment channel. onCreate reads the order. For non-VIP orders it then
 * sends two requests that fill in account_balance, normal_enable_score and scoreRule, which are
 * read later at submit time. Pressing submit computes realmoney as the order total minus the value
 * of the points and hands it to the checked channel. When that channel reports success, task() or
 * task_vip() records the payment with the server. Child fragments report back through onFinish,
 * the payment handle reports back through pay(), and the screen then sets a result code and
 * finishes.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class RedWineBuyChoiceWayFragment extends BaseFragmentActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnFinishListener,PayHandle {
	public static final String TAG = "BuyChoiceWayFragment";

	/**
	 * Built during construction with this activity as its context; it is used only for the
	 * client-installed check in the check_weixin branch of onClick.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,
			"YOUR_WX_APP_ID", true);

	@Override
	public String getMyTag() {
		return TAG;
	}

	private TextView want_socre_textview, xianjin, pay_price_edittext,
			pay_real_price_edittext, rule_textview,normal_enable_textview,money_textview;
	private CheckBox check_zhifubao, check_yinlian, check_weixin, check_vip,
			check_xianjin,check_integral;
	private Button submit_button;
	private LinearLayout integral_layout,vip_layout,zhifubao_layout,yinhang_layout,weixin_layout,xianjin_layout;
	private CreateOrderData data;
	/**
	 * normal_enable_score holds the user's points balance from InitUserInfo and stays 0 until that
	 * request succeeds, so the points checkbox's touch check refuses while it is unknown.
	 * realscore is the number of points spent by the current submit, and task() sends it.
	 */
	private double normal_enable_score = 0,realscore;
	private boolean isviporder = false;
	/**
	 * scoreRule is money per point and stays 0.01 until InitScoreRul replaces it. realmoney is the
	 * amount left to pay after points; onClick sets it, and task() and the channel calls read it.
	 */
	private double scoreRule = 0.01,realmoney;
	/**
	 * Filled from the user-info response and compared with realmoney to decide whether the balance
	 * branch can pay directly.
	 */
	private double account_balance = 0;
	/**
	 * A type of "充值" hides the balance-payment row. goodsType is only forwarded to the success
	 * fragment.
	 */
	private String type = "",goodsType;
	/**
	 * Formats to a whole number with no grouping, so 150.4 points display as "150".
	 */
	DecimalFormat df = new DecimalFormat("######0");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_choice_way_layout);
		// The order must be present, because initview reads it at once to fill the price fields.
		data = (CreateOrderData) getIntent().getSerializableExtra("data");
		isviporder = getIntent().getBooleanExtra("isviporder", false);
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		goodsType = getIntent().getStringExtra("goodsType");
		initview();
		// VIP orders skip both requests and keep the points row hidden, so scoreRule keeps its
		// default and account_balance stays 0.
		if (!isviporder) {
			InitUserInfo();
			InitScoreRul();
		} else
			integral_layout.setVisibility(View.GONE);
	}

	private void initview() {
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("支付订单 ");
		// Registers this screen to receive the payment result through pay(). onDestroy clears the
		// registration only while it still points here.
		WXPayEntryActivity.payHandle=this;
		vip_layout=(LinearLayout) findViewById(R.id.vip_layout);
		vip_layout.setOnClickListener(this);
		zhifubao_layout=(LinearLayout) findViewById(R.id.zhifubao_layout);
		zhifubao_layout.setOnClickListener(this);
		yinhang_layout=(LinearLayout) findViewById(R.id.yinhang_layout);
		yinhang_layout.setOnClickListener(this);
		weixin_layout=(LinearLayout) findViewById(R.id.weixin_layout);
		weixin_layout.setOnClickListener(this);
		xianjin_layout=(LinearLayout) findViewById(R.id.xianjin_layout);
		xianjin_layout.setOnClickListener(this);
		// type defaults to an empty string, so this comparison works when the extra is absent.
		if(type.equals("充值"))
			xianjin_layout.setVisibility(View.GONE);
		else
			xianjin_layout.setVisibility(View.VISIBLE);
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
		normal_enable_textview = (TextView) findViewById(R.id.enable_textview);
		want_socre_textview = (TextView) findViewById(R.id.want_socre_textview);
		check_integral = (CheckBox) findViewById(R.id.check_integral);
		// Updates only the displayed amount; submit recomputes it. With scoreRule 0.01, 500 points
		// and a total of 100, the display becomes "￥95.0".
		check_integral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					double scoremoney = ScoreToMoney(data.getTotalscore());
					double realmoney = data.getGoodsTotalPrice() - scoremoney;
					pay_real_price_edittext.setText("￥" + String.valueOf(realmoney));
				} else {
					pay_real_price_edittext.setText("￥" + data.getGoodsTotalPrice());
				}
			}
		});
		// Returning true consumes the touch so the checkbox never toggles. That happens when the
		// points balance is zero or below what the order needs, or when the points are worth more
		// than the total.
		check_integral.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean iserror = false;
				// For example, a balance of 300 points against an order needing 500 blocks the
				// toggle with the "积分不足" toast.
				if (normal_enable_score <= 0
						|| normal_enable_score < data.getTotalscore()) {
					ToastUtil.showToast(RedWineBuyChoiceWayFragment.this, "积分不足");
					iserror = true;
				} else {
					double scoremoney = ScoreToMoney(data.getTotalscore());
					double realmoney = data.getGoodsTotalPrice() - scoremoney;
					if (realmoney < 0) {
						ToastUtil.showToast(RedWineBuyChoiceWayFragment.this,
								"使用积分不可大于订单总价");
						iserror = true;
					}
				}
				return iserror;
			}
		});
		money_textview=(TextView) findViewById(R.id.money_textview);
		// Both amounts start at the full total; the discount appears only after the points box is
		// checked.
		pay_price_edittext.setText("￥"+data.getGoodsTotalPrice());
		pay_real_price_edittext.setText("￥"+data.getGoodsTotalPrice());
		want_socre_textview.setText(String.valueOf(df.format(data.getTotalscore())));
	}

	/**
	 * Keeps the five channel boxes mutually exclusive. When one turns on, the other four are
	 * cleared, and the unchecked events those calls fire fail the isChecked test, so nothing
	 * cascades. check_integral has its own listener and is unaffected.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
		click_return();
		switch (buttonView.getId()) {
		case R.id.check_vip:
			// check_vip is checked at this point, so each !isChecked() is false and these calls
			// only clear the other boxes.
			check_xianjin.setChecked(!check_vip.isChecked());
			check_weixin.setChecked(!check_vip.isChecked());
			check_yinlian.setChecked(!check_vip.isChecked());
			check_zhifubao.setChecked(!check_vip.isChecked());
			break;
		case R.id.check_zhifubao:
			check_xianjin.setChecked(!check_zhifubao.isChecked());
			check_yinlian.setChecked(!check_zhifubao.isChecked());
			check_vip.setChecked(!check_zhifubao.isChecked());
			check_weixin.setChecked(!check_zhifubao.isChecked());
			break;
		case R.id.check_yinlian:
			check_xianjin.setChecked(!check_yinlian.isChecked());
			check_weixin.setChecked(!check_yinlian.isChecked());
			check_zhifubao.setChecked(!check_yinlian.isChecked());
			check_vip.setChecked(!check_yinlian.isChecked());
			break;
		case R.id.check_weixin:
			check_xianjin.setChecked(!check_weixin.isChecked());
			check_yinlian.setChecked(!check_weixin.isChecked());
			check_zhifubao.setChecked(!check_weixin.isChecked());
			check_vip.setChecked(!check_weixin.isChecked());
			break;
		case R.id.check_xianjin:
			check_weixin.setChecked(!check_xianjin.isChecked());
			check_yinlian.setChecked(!check_xianjin.isChecked());
			check_zhifubao.setChecked(!check_xianjin.isChecked());
			check_vip.setChecked(!check_xianjin.isChecked());
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		click_return();
		switch (v.getId()) {
		case R.id.left_btn:
			// Result codes used by this screen: 10 for back, 11 for returning home, 12 for the
			// order list and 13 for a successful VIP payment.
			setResult(10);
			finish();
			break;
		case R.id.submit_button:
			// Points are reset on every submit, so an unchecked points box sends 0 and charges the
			// full total.
			double score_money = 0;
			realscore = 0;
			if (check_integral.isChecked()) {
				realscore = data.getTotalscore();
				score_money = ScoreToMoney(realscore);
			}
			// With a total of 100 and 5.0 worth of points, 95.0 is charged through the chosen
			// channel.
			realmoney = data.getGoodsTotalPrice() - score_money;
			// Only one box can be checked, so at most one branch runs; if none is checked, submit
			// does nothing.
			if (check_zhifubao.isChecked()) {
				PayService service = new PayService(this);
				// The order number fills both of the first two arguments and the amount goes as a
				// string such as "95.0". On success the server record is made; a failed payment is
				// ignored here.
				service.startAlipayService(data.getOrderNumber(), data.getOrderNumber(),
						realmoney + "", new PayCallBack() {

							@Override
							public void payResult(Boolean isPay) {

								if (isPay) {
									if (!isviporder)
										task();
									else
										task_vip();
								}
							}
						});
			} else if (check_yinlian.isChecked()) {
				// The web fragment gets the full total as amount and the post-points sum as
				// extAmount. It reports back through onFinish with the flag "BuyWebViewFragment".
				BuyWebViewFragment buyWebViewFragment = new BuyWebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("orderNumber", data.getOrderNumber());
				bundle.putDouble("amount", data.getGoodsTotalPrice());
				bundle.putDouble("extAmount", realmoney);
				buyWebViewFragment.setArguments(bundle);
				buyWebViewFragment.setOnFinishListener(this);
				addFragment(R.id.root_layout, buyWebViewFragment,
						TAG,
						"BuyWebViewFragment");

			} else if (check_weixin.isChecked()) {
				boolean isInstall = PayUtils.isInstallWeiXin(msgApi);
				if (!isInstall) {
					ToastUtil.showToast(this, "未安装微信客户端或版本过低");
					return;
				}
				// amount in fen, fractional part cut off
				String priceResult = (Double.valueOf(realmoney) * 100) + "";
				// Double's string form always has a decimal point, so cutting at it leaves digits
				// that Long.valueOf accepts: 95.5 becomes "9550.0" and then "9550".
				if (priceResult.indexOf(".") >= 0) {
					priceResult = priceResult.substring(0,
							priceResult.indexOf("."));
				}
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = null;
				int ipAddress = 0;
				if (wifiManager != null) {
					wifiInfo = wifiManager.getConnectionInfo();
					ipAddress = wifiInfo.getIpAddress();
				}
				String ip = int2ip(ipAddress);
				// The outcome of this payment comes back through pay(), since this screen is the
				// registered handle.
				WeiXinPayTool weixin = new WeiXinPayTool(this,data.getOrderNumber(),data.getOrderNumber(), Long.valueOf(priceResult), ip);
				weixin.pay();
			} else if (check_xianjin.isChecked()) {
				// Balance payment needs the balance to cover realmoney in full; otherwise
				// showDialog offers a recharge instead.
				if (account_balance >= realmoney) {
					final CommonDialog dialog = CommonDialog.createDialog(this, R.layout.buy_choice_way_vip_layout);
					final EditText password_EditText = (EditText) dialog.getViewById(R.id.password_EditText);
					Button cancle_button = (Button) dialog.getViewById(R.id.cancle_button);
					Button submit_button = (Button) dialog.getViewById(R.id.submit_button);
					submit_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							click_return();
							// The trimmed input must equal the stored "password" preference. An
							// empty stored value rejects every attempt.
							String password = PreferenceUtil.getInstance(
									RedWineBuyChoiceWayFragment.this).getString(
									"password", "");
							if (TextUtils.isEmpty(password)
									|| !password_EditText.getText()
											.toString().trim().equals(password)) {
								ToastUtil.showToast(
										RedWineBuyChoiceWayFragment.this, "密码错误");
							} else {
								close_key();
								dialog.cancel();
								// task() sees check_xianjin checked, so it books realmoney against
								// the account and sends extPrice as "0".
								task();
							}
						}
					});
					cancle_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.show();
				} else {
					showDialog();
				}
			}
			break;
		// Tapping a row toggles its checkbox, and onCheckedChanged then clears the other channels.
		case R.id.vip_layout:
			check_vip.setChecked(!check_vip.isChecked());
			break;
		case R.id.zhifubao_layout:
			check_zhifubao.setChecked(!check_zhifubao.isChecked());
			break;
		case R.id.yinhang_layout:
			check_yinlian.setChecked(!check_yinlian.isChecked());
			break;
		case R.id.weixin_layout:
			check_weixin.setChecked(!check_weixin.isChecked());
			break;
		case R.id.xianjin_layout:
			check_xianjin.setChecked(!check_xianjin.isChecked());
			break;
		}
	}

	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 初始化用户信息
	 */
	private void InitUserInfo() {
		// On code 0 the VIP row is shown only when the vip flag equals 1, and the balance and
		// points are stored. Any other code, or an exception, hides the points and VIP rows. A
		// null response leaves the views unchanged.
		String url = "http://203.0.113.10:8080/shop/mobile/uDetail.htm?userId="
				+ Utils.getUser().getId();
		GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(url,
				UserResult.class, new Listener<UserResult>() {

					@Override
					public void onSuccess(UserResult response, boolean iscache) {
						DismissLoadDialog();
						try {
							if (response != null) {
								if (response.getCode() == 0) {
									if(response.getData().getVip()==1)
										vip_layout.setVisibility(View.VISIBLE);
									else
										vip_layout.setVisibility(View.GONE);
									// A null anywhere in this chain throws into the catch below,
									// which hides both rows and shows "获取用户信息失败".
									account_balance=response.getData().getAccount().getBalance().getValue();
									xianjin.setText("您的账户可用余额为:"+account_balance+"元");
									normal_enable_score = response.getData()
											.getScore();
									integral_layout.setVisibility(View.VISIBLE);
									normal_enable_textview.setText(String.valueOf(df.format(normal_enable_score)));
								} else {
									integral_layout.setVisibility(View.GONE);
									vip_layout.setVisibility(View.GONE);
									ToastUtil.showToast(
											RedWineBuyChoiceWayFragment.this
													, "获取信息失败，可重新进入付款页面");
								}
							}
						} catch (Exception e) {
							normal_enable_textview.setText("0");
							integral_layout.setVisibility(View.GONE);
							vip_layout.setVisibility(View.GONE);
							ToastUtil.showToast(
									RedWineBuyChoiceWayFragment.this, "获取用户信息失败");
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						normal_enable_textview.setText("0");
						integral_layout.setVisibility(View.GONE);
						vip_layout.setVisibility(View.GONE);
						ToastUtil.showToast(RedWineBuyChoiceWayFragment.this,
								VolleyErrorHelper.getMessage(error,
										RedWineBuyChoiceWayFragment.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						// The loading dialog opens when the network call starts and closes in
						// onSuccess or onError.
						ShowLoadDialog("正在获取，请稍后...");
						super.onNetworking(ishavecache);
					}

				});
		gsonRequest.setForceUpdate(true);
		VolleyManager
				.getInstance()
				.addToRequestQueue(gsonRequest,
						RedWineBuyChoiceWayFragment.TAG);
	}

	/**
	 * 获取兑换率
	 */
	private void InitScoreRul() {
		// The rule is read as points per unit of money, and its reciprocal gives money per point.
		// A consume of 100 makes scoreRule 0.01, shown as "0.01" with two fraction digits at most.
		// A zero consume is skipped, which avoids dividing by zero, and any failure silently keeps
		// the default.
		String url = "http://203.0.113.10:8080/shop/mobile/scoreRule.htm";
		GsonRequest<SoreRuleResult> gsonRequest = new GsonRequest<SoreRuleResult>(
				url, SoreRuleResult.class, new Listener<SoreRuleResult>() {

					@Override
					public void onSuccess(SoreRuleResult response,
							boolean iscache) {
						if (response != null && response.getCode() == 0
								&& response.getData() != null
								&& response.getData().getConsume() != 0) {
							double sonsume = response.getData().getConsume()*1.0;
							 NumberFormat  ddf1=NumberFormat.getNumberInstance() ;
							 ddf1.setMaximumFractionDigits(2);
							scoreRule = 1 / sonsume;
							rule_textview.setText("提示:  1积分折合人民币="
									+ ddf1.format(scoreRule) + "元");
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
		VolleyManager
				.getInstance()
				.addToRequestQueue(gsonRequest,
						RedWineBuyChoiceWayFragment.TAG);
	}

	/**
	 * 付款
	 */
	private void task() {
		// orderId is filled from tourOrderId, while the order's own id goes out as subOrderId only
		// when it is nonzero.
		int orderID = data.getId();
		int tourOrderId=data.getTourOrderId();
		int userId = Utils.getUser().getId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		params.put("orderId", String.valueOf(tourOrderId));
		if (orderID != 0)
			params.put("subOrderId", String.valueOf(orderID));
		params.put("status", "0");
		// Sent as a double string, so "500.0" when points were used and "0.0" when they were not.
		params.put("score", String.valueOf(realscore));
		// The amount goes either to accout when paying by balance or to extPrice when an outside
		// channel paid, and the other field is sent as "0".
		if (check_xianjin.isChecked()) {
			params.put("accout", String.valueOf(realmoney));
			params.put("extPrice", "0");
		} else {
			params.put("accout", "0");
			params.put("extPrice", String.valueOf(realmoney));
		}
		params.put("outOrderNumber", "");
		GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(
				"http://203.0.113.10:8080/shop/mobile/pay.htm", MyResult.class,
				new Listener<MyResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在支付，请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(MyResult response, boolean iscache) {
						DismissLoadDialog();
						// A zero code opens BuySuccessFragment; its backhome or orderlist flags
						// come back through onFinish and close this screen.
						if (response.getCode() == 0) {
							BuySuccessFragment buySuccessFragment = new BuySuccessFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("issuccess", true);
							bundle.putString("goodsType", goodsType);
							buySuccessFragment.setArguments(bundle);
							buySuccessFragment
									.setOnFinishListener(RedWineBuyChoiceWayFragment.this);
							addFragment(
									R.id.root_layout,
									buySuccessFragment,
									TAG,
									"BuySuccessFragment");
						} else {
							ToastUtil.showToast(RedWineBuyChoiceWayFragment.this,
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
						ToastUtil.showToast(RedWineBuyChoiceWayFragment.this,
								VolleyErrorHelper.getMessage(error,
										RedWineBuyChoiceWayFragment.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, params);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,
				TAG);
	}

	/**
	 * 会员付款
	 */
	private void task_vip() {
		// VIP payments are identified only by order number and user, without the points or amount
		// fields that task() sends.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		params.put("status", "0");
		params.put("orderNumber", String.valueOf(data.getOrderNumber()));
		GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(
				"http://203.0.113.10:8080/shop/mobile/buyVipScore.htm", MyResult.class,
				new Listener<MyResult>() {
					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在支付，请稍后...");
						super.onNetworking(ishavecache);
					}

					@Override
					public void onSuccess(MyResult response, boolean iscache) {
						DismissLoadDialog();
						if (response.getCode() == 0) {
							ToastUtil.showToast(RedWineBuyChoiceWayFragment.this, "充值成功");
							// Code 13 tells the caller that the VIP payment succeeded.
							setResult(13);
							finish();
						} else {
							ToastUtil.showToast(RedWineBuyChoiceWayFragment.this,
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
						ToastUtil.showToast(RedWineBuyChoiceWayFragment.this,
								VolleyErrorHelper.getMessage(error,
										RedWineBuyChoiceWayFragment.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, params);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest,
				TAG);
	}

	/**
	 * The Bundle parameter named data hides the order field inside this method. The recharge flag
	 * reloads the user info so the new balance is used; posting it to a Handler runs the reload
	 * after the current callback returns.
	 */
	@Override
	public void onFinish(String flag, Bundle data) {
		if (flag.equals("MyVipRechargeFragment")) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					InitUserInfo();
				}
			});
		} else {
			if (flag.equals("BuyWebViewFragment")) {
				// A true result records the payment on the server just as a successful PayService
				// callback does; false shows "付款失败".
				boolean result = data.getBoolean("result");
				if (result) {
					if (!isviporder)
						task();
					else
						task_vip();
				}
				else
					ToastUtil.showToast(this, "付款失败");
			}
			// Missing flags default to false, so a bundle without them leaves the screen open.
			boolean isbackhome = data.getBoolean("backhome", false);
			if (isbackhome) {
				setResult(11);
				finish();
			}
			boolean orderlist = data.getBoolean("orderlist", false);
			if (orderlist) {
				setResult(12);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same code 10 as the left button, so the caller cannot tell the two apart.
		setResult(10);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Checking identity first keeps a newer screen's registration from being cleared when an
		// older one is destroyed.
		if (WXPayEntryActivity.payHandle == this)
			WXPayEntryActivity.payHandle = null;
		super.onDestroy();
	}

	/**
	 * The recharge fragment is added with the tag "MyVipRechargeFragment", and onFinish matches
	 * that same flag to refresh the balance afterward. Cancelling only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("vip积分余额不足，是否充值");
		builder.setTitle("提示");
		builder.setPositiveButton("充值",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						VipRechargeFragment rechargeFragment = new VipRechargeFragment();
						rechargeFragment
								.setOnFinishListener(RedWineBuyChoiceWayFragment.this);
						addFragment(
								R.id.root_layout,
								rechargeFragment,
								TAG,
								"MyVipRechargeFragment");
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Converts points into money at the current rate: 500 points at 0.01 gives 5.0.
	 */
	private double ScoreToMoney(double score) {
		return scoreRule * score;
	}

	@Override
	public void check(Object result) {

	}

	/**
	 * Any result that parses as an int finishes the screen, whatever its value. A non-numeric
	 * result makes parseInt throw before finish is reached.
	 */
	@Override
	public void pay(Object result) {
		if(Integer.parseInt(result.toString())!=1)
		{
			Integer.parseInt(result.toString());
		}
		finish();
	}

}
