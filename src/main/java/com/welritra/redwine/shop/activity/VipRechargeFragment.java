/*
 * Lets the user type a recharge amount, asks the server to create a recharge order, then opens the
 * payment screen with that order and waits for its answer. onClick sends the submit button to
 * task, whose network callback starts the payment screen under REQUEST_PAY. onActivityResult
 * notifies the caller through callOnFinish and leaves only when that screen answers
 * RESULT_RECHARGED. The EditText set up in onCreateView is the only state task reads.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.VipOrderResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.BririvelError;
import bririvel.Listener;

/**
 * vip积分充值：输入金额，生成充值订单后进入支付页面，支付成功（结果 13）后通知调用方
 */
public class VipRechargeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "MyVipRechargeFragment";
    /** 支付页面充值成功的返回码 */
    private static final int RESULT_RECHARGED = 13;
    private static final int REQUEST_PAY = 13;

    private EditText money_EditText;

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vip_recharge_layout, container, false);
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title_text)).setText("充值");
        money_EditText = (EditText) view.findViewById(R.id.money_edittext);
        Button submit_Button = (Button) view.findViewById(R.id.submit_button);
        submit_Button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            backFragment();
            break;
        case R.id.submit_button:
            close_key();
            task();
            break;
        default:
            break;
        }
    }

    /**
     * 生成充值订单
     */
    private void task() {
        // Empty, non-numeric and non-positive input all end at the toast and send nothing. For
        // example, "abc" throws NumberFormatException and becomes 0, and "-5" parses to -5.
        String money = money_EditText.getText().toString().trim();
        double amount = 0;
        if (!TextUtils.isEmpty(money)) {
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                amount = 0;
            }
        }
        if (amount <= 0) {
            ToastUtil.showToast(getActivity(), "请输入充值金额");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(Utils.getUser().getId()));
        // The trimmed text is sent, not the parsed double, so "50.0" goes out exactly as typed.
        params.put("amount", money);
        GsonRequest<VipOrderResult> gsonRequest = new GsonRequest<VipOrderResult>(
                "http://203.0.113.10:8080/app/mobile/addRechargeOrder.htm", VipOrderResult.class,
                new Listener<VipOrderResult>() {

                    @Override
                    public void onNetworking(boolean ishavecache) {
                        // The loading dialog is shown only when the request goes to the network;
                        // both onSuccess and onError dismiss it.
                        ShowLoadDialog("正在提交，请稍后...");
                        super.onNetworking(ishavecache);
                    }

                    @Override
                    public void onSuccess(VipOrderResult response, boolean iscache) {
                        DismissLoadDialog();
                        // A code of 0 means the order was created. Its number and amount become a
                        // CreateOrderData passed as "data", along with the "isviporder" and "type"
                        // extras. Any other code shows the server's msg, and ToastUtil shows
                        // nothing when that is null.
                        if (response.getCode() == 0) {
                            CreateOrderData order = new CreateOrderData();
                            order.setOrderNumber(response.getData().getRechargeOrderNumber());
                            order.setGoodsTotalPrice(response.getData().getAmount().getValue());
                            Intent intent = new Intent(getActivity(), BuyChoiceWayFragment.class);
                            intent.putExtra("data", order);
                            intent.putExtra("isviporder", true);
                            intent.putExtra("type", "充值");
                            startActivityForResult(intent, REQUEST_PAY);
                        } else {
                            ToastUtil.showToast(getActivity(), response.getMsg());
                        }
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        DismissLoadDialog();
                        ToastUtil.showToast(getActivity(),
                                VolleyErrorHelper.getMessage(error, getActivity()));
                        super.onError(error, iscache);
                    }
                }, params);
        gsonRequest.setForceUpdate(true);
        // The request is queued under TAG, the same tag that getMyTag returns.
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both constants are 13, so the request code and the result code must each match. Any
        // other result, such as RESULT_CANCELED when the user backs out of payment, leaves this
        // screen open.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_RECHARGED) {
            // The Bundle is empty, so the caller learns only that the recharge finished.
            callOnFinish(TAG, new Bundle());
            backFragment();
        }
    }
}
