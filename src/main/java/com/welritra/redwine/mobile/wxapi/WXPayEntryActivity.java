/*
 * Receives WeChat's payment result. onCreate and onNewIntent hand the incoming intent to an SDK
 * API created with the same APP_ID used to send the request, and the SDK calls onResp. onResp
 * forwards the result code to the static payHandle, which the paying page sets beforehand, then
 * closes this screen.
 */
package com.welritra.redwine.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把结果码（0 成功，-1 错误，-2 取消）交给发起支付的页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** 发起支付的页面，在其初始化时设置 */
    public static PayHandle payHandle;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeiXinPayTool.APP_ID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps a later getIntent() consistent with the intent just
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // With no page registered the result code is dropped, but the screen still closes.
        if (payHandle != null) {
            payHandle.pay(resp.errCode);
        }
        // Closes after any response so this invisible entry point does not stay on the back stack.
        finish();
    }
}
