/*
 * Collects an account name, account number and amount for a withdrawal of type "0", checks the
 * amount against the known balance and posts it to the withdraw endpoint. onCreate takes the
 * starting balance from the "balance" argument. initview displays it and immediately starts a
 * forced user-detail request; a code-0 reply from that request overwrites both the field and the
 * label. SaveInfo checks against whatever value the field holds when the user clicks. On success
 * code 0 it toasts and returns to the previous fragment.
 */
package com.welritra.redwine.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class WithdrawalsZhifubaoFragment extends BaseFragment implements
		OnClickListener {
	public static final String TAG = "WithdrawalsZhifubaoFragment";

	private TextView enable_money_textview;
	private EditText name_Edittext;
	private EditText code_Edittext;
	private EditText monry_Edittext;
	private Button submit_button;
	/**
	 * Starts from the arguments, may be overwritten by InitUserInfo, and is the upper bound that
	 * SaveInfo enforces.
	 */
	private double balance;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.juyouren_income_myaccount_tixian_zhifubao_layout,
				container, false);
		initview(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Bundle.getDouble yields 0.0 when the key is missing, which makes every positive amount
		// fail the balance check until the detail request succeeds.
		balance = getArguments().getDouble("balance");
		super.onCreate(savedInstanceState);
	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_btn = (TextView) view.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		TextView textid = (TextView) view.findViewById(R.id.title_text);
		textid.setText("支付宝提现");

		enable_money_textview = (TextView) view
				.findViewById(R.id.enable_money_textview);
		name_Edittext = (EditText) view.findViewById(R.id.name_Edittext);
		code_Edittext = (EditText) view.findViewById(R.id.code_Edittext);
		monry_Edittext = (EditText) view.findViewById(R.id.monry_Edittext);
		submit_button = (Button) view.findViewById(R.id.submit_button);
		submit_button.setOnClickListener(this);
		// Fills the label with the argument value so it shows something before the detail reply
		// arrives.
		enable_money_textview.setText(String.valueOf(balance));
		InitUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backFragment();
			break;
		case R.id.submit_button:
			// Runs close_key ahead of validation, so it happens even when SaveInfo rejects the
			// input.
			close_key();
			SaveInfo();
			break;
		}
	}

	/**
	 * On code 0, both balance and the label take data.account.balance.value. On a network error a
	 * toast shows the helper's message and the earlier value stays.
	 */
	private void InitUserInfo() {
		String info_url = "http://203.0.113.10:8080/redwine/mobile/uDetail.htm?userId="
				+ Utils.getUser().getId();
		GsonRequest<UserResult> Request = new GsonRequest<UserResult>(info_url,
				UserResult.class, new Listener<UserResult>() {
					@Override
					public void onSuccess(UserResult response, boolean iscache) {
						if (response != null) {
							if (response.getCode() == 0) {
								balance = response.getData().getAccount()
										.getBalance().getValue();
								enable_money_textview.setText(String
										.valueOf(response.getData()
												.getAccount().getBalance()
												.getValue()));
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						ToastUtil.showToast(
								getActivity(),
								VolleyErrorHelper.getMessage(error,
										getActivity()));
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
		Request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(Request, TAG);
	}

	/**
	 * Only three fields are required here. An empty field shows the generic toast. A non-numeric
	 * amount such as "abc" shows the format toast and clears the field. An amount above balance,
	 * for example 10.5 against 10.0, shows the limit toast and clears the field. Any other input
	 * sends the request.
	 */
	private void SaveInfo() {
		String accountName = name_Edittext.getText().toString().trim();
		String bankCardNum = code_Edittext.getText().toString().trim();
		String amount = monry_Edittext.getText().toString().trim();
		if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(bankCardNum)
				&& !TextUtils.isEmpty(amount)) {
			double amout;
			try {
				amout = Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				ToastUtil.showToast(getActivity(), "请输入正确的提现金额！");
				monry_Edittext.setText("");
				return;
			}
			if (amout > balance) {
				ToastUtil.showToast(getActivity(), "提现金额超出可提现金额，请重新输入！");
				monry_Edittext.setText("");
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", String.valueOf(Utils.getUser().getId()));
				params.put("accountName", accountName);
				params.put("bankCardNum", bankCardNum);
				// Sends the raw trimmed string, not the parsed value.
				params.put("amount", amount);
				// withdrawal type "0": Alipay
				params.put("type", "0");
				String url = "http://203.0.113.10:8080/redwine/mobile/withdraw.htm";
				GsonRequest<MyResult> Request = new GsonRequest<MyResult>(url,
						MyResult.class, new Listener<MyResult>() {
							@Override
							public void onSuccess(MyResult response,
									boolean iscache) {
								// Closes the dialog opened in onNetworking before the response is
								// examined.
								DismissLoadDialog();
								if (response != null) {
									if (response.getCode() == 0) {
										ToastUtil.showToast(getActivity(),
												"提交成功，1-7个工作日到账");
										// Goes back only on code 0; a non-zero code shows the
										// server's msg and keeps the inputs.
										backFragment();
									} else {
										ToastUtil.showToast(getActivity(),
												response.getMsg());
									}
								}
							}

							@Override
							public void onError(BririvelError error,
									boolean iscache) {
								DismissLoadDialog();
								ToastUtil.showToast(
										getActivity(),
										VolleyErrorHelper.getMessage(error,
												getActivity()));
								super.onError(error, iscache);
							}

							@Override
							public void onCancel() {
								super.onCancel();
							}

							@Override
							public void onNetworking(boolean ishavecache) {
								// Shown when the request reaches the network; onSuccess and
								// onError both dismiss it.
								ShowLoadDialog("正在提交，请稍后...");
								super.onNetworking(ishavecache);
							}
						}, params);
				// Forced like the detail request and queued under this fragment's TAG.
				Request.setForceUpdate(true);
				VolleyManager.getInstance().addToRequestQueue(Request, TAG);
			}
		} else {
			ToastUtil.showToast(getActivity(), "请输入完整信息");
		}
	}
}
