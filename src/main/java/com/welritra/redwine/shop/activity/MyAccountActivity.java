/*
 * Account screen. onCreate fills the avatar from the "ImageUrl" extra and the name from the cached
 * user, then wires the withdraw button and seven record rows. Every onResume sends a forced-update
 * request for the user's details and writes the balance and the balance plus frozen amount into
 * two labels. Most clicks open a record screen, and the withdraw screen receives the balance from
 * the last successful fetch.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.UserAccount;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.shop.activity.my.OutMenyLogActivity;
import com.welritra.redwine.shop.activity.my.WithdrawActivity;
import com.welritra.redwine.shop.activity.my.WithdrawMenyLogActivity;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import bririvel.BririvelError;
import bririvel.Listener;

/**
 * 我的账户：余额、总资产（余额与冻结金额），以及充值、提现、消费、收益等记录入口
 */
public class MyAccountActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Also used as the request-queue tag for this screen's network requests.
     */
    public static final String TAG = "MyAccountActivity";

    private TextView tv_account;
    private TextView tv_totalAssets;
    /**
     * Zero until the first successful fetch; it is the value passed to the withdraw screen.
     */
    private double balance;// 可提现金额

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);

        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setVisibility(View.VISIBLE);
        back_Button.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText("我的账户");

        ImageView head_ImageView = (ImageView) findViewById(R.id.head_imageview);
        String imageUrl = getIntent().getStringExtra("ImageUrl");
        // Without the extra the avatar keeps its layout default.
        if (imageUrl != null) {
            VolleyManager.getInstance().displayImage(imageUrl, head_ImageView,
                    ImageLoaderManager.getInstance().getHeadOptions());
        }
        TextView name_TextView = (TextView) findViewById(R.id.name_textview);
        // The name is null-checked here, but task() dereferences getUser() directly, so this
        // screen needs a logged-in user.
        if (Utils.getUser() != null) {
            name_TextView.setText(Utils.getUser().getRealName());
        }

        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_totalAssets = (TextView) findViewById(R.id.tv_totalAssets);

        // The withdraw button and the tv_1 to tv_7 rows all go to the single onClick below.
        Button withdraw_Button = (Button) findViewById(R.id.button2);
        withdraw_Button.setOnClickListener(this);
        findViewById(R.id.tv_1).setOnClickListener(this);
        findViewById(R.id.tv_2).setOnClickListener(this);
        findViewById(R.id.tv_3).setOnClickListener(this);
        findViewById(R.id.tv_4).setOnClickListener(this);
        findViewById(R.id.tv_5).setOnClickListener(this);
        findViewById(R.id.tv_6).setOnClickListener(this);
        findViewById(R.id.tv_7).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 提现等操作后回到本页时刷新金额
        task();
    }

    private void task() {
        // Asks for the cached user's own details, using their id as the userId parameter.
        GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(
                "http://203.0.113.10:8080/shop/mobile/uDetail.htm?userId=" + Utils.getUser().getId(),
                UserResult.class, new Listener<UserResult>() {

                    @Override
                    public void onNetworking(boolean ishavecache) {
                        // The loading dialog is shown from this callback, so it appears only once
                        // the request goes to the network.
                        ShowLoadDialog("正在加载，请稍后...");
                        super.onNetworking(ishavecache);
                    }

                    @Override
                    public void onSuccess(UserResult response, boolean iscache) {
                        DismissLoadDialog();
                        // Code 0 means success; any other code only shows the server's message and
                        // leaves the figures as they were.
                        if (response.getCode() == 0) {
                            UserAccount account = response.getData().getAccount();
                            // Stored in the field so a later withdraw tap passes the latest
                            // fetched amount.
                            balance = account.getBalance().getValue();
                            // A missing frozen amount counts as zero.
                            double freeze = account.getFreezeAmount() == null ? 0
                                    : account.getFreezeAmount().getValue();
                            tv_account.setText("￥" + balance);
                            // Total assets are balance plus frozen amount: balance 120.5 with
                            // frozen 30 shows "￥150.5", and with no frozen amount "￥120.5".
                            tv_totalAssets.setText("￥" + (balance + freeze));
                        } else {
                            ToastUtil.showToast(MyAccountActivity.this, response.getMsg());
                        }
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        // Dismissed before the toast so the dialog does not stay up after a failed
                        // request.
                        DismissLoadDialog();
                        ToastUtil.showToast(MyAccountActivity.this,
                                VolleyErrorHelper.getMessage(error, MyAccountActivity.this));
                        super.onError(error, iscache);
                    }
                });
        // Set on every refresh so the figures follow changes made on other screens.
        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    @Override
    public void onClick(View v) {
        // Stays null only on the back and default branches, and both return before startActivity.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            return;
        case R.id.button2:// 提现
            intent = new Intent(this, WithdrawActivity.class);
            // Sent as a double extra named "balance"; before any successful fetch it is 0.
            intent.putExtra("balance", balance);
            break;
        case R.id.tv_1:// 充值记录
            intent = new Intent(this, RechargeMoneyLogActivity.class);
            break;
        case R.id.tv_2:// 提现记录
            intent = new Intent(this, WithdrawMenyLogActivity.class);
            break;
        case R.id.tv_3:// 消费记录
            intent = new Intent(this, OutMenyLogActivity.class);
            break;
        case R.id.tv_4:// 收益详情
            intent = new Intent(this, RevenueActivity.class);
            break;
        case R.id.tv_5:// 我的期货
            intent = new Intent(this, FuturesActivity.class);
            break;
        case R.id.tv_6:// 免费喝红酒
            intent = new Intent(this, FreeActivity.class);
            break;
        case R.id.tv_7:// 我的拍卖
            intent = new Intent(this, RevenueInfoActivity.class);
            break;
        default:
            return;
        }
        startActivity(intent);
    }
}
