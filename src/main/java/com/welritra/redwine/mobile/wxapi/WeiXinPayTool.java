/*
 * Sends a payment request to the WeChat client. The constructor stores the order fields and builds
 * an SDK API for APP_ID; pay() fills a PayReq with the fixed app and partner ids, a fresh nonce
 * and the current time in seconds, attaches the merchant order number as extData, and hands it to
 * the SDK. The outcome comes back asynchronously through WXPayEntryActivity, not as a return
 * value.
 */
package com.welritra.redwine.mobile.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：把订单交给微信客户端支付，支付结果由微信回调 WXPayEntryActivity
 */
public class WeiXinPayTool {

    /**
     * Also used by WXPayEntryActivity to create its API, so both sides must stay the same.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    private final IWXAPI msgApi;
    /** 统一下单的参数：商品描述、商户订单号、金额（分）、终端 IP */
    private final String body;
    private final String outTradeNo;
    private final Long totalFee;
    private final String spbillCreateIp;

    /**
     * Only stores arguments and creates the API; nothing is sent until pay() is called.
     */
    public WeiXinPayTool(Context context, String body, String outTradeNo, Long totalFee,
            String spbillCreateIp) {
        this.body = body;
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.spbillCreateIp = spbillCreateIp;
        msgApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
    }

    /**
     * 发起支付。预支付单号 prepayId 和签名 sign 由微信支付服务器按统一下单参数（body、outTradeNo、
     * totalFee、spbillCreateIp）和商户密钥生成；这是计费服务，这里取不到，所以两者留空，
     * 支付由微信一方以未支付结束，结果经 WXPayEntryActivity 回到支付页面。
     */
    public void pay() {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = "";
        // Fixed package value that the WeChat app-pay request format expects.
        req.packageValue = "Sign=WXPay";
        // A random UUID with its four dashes removed gives a 32-character hex nonce, new on every
        // call.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Milliseconds divided by 1000 gives whole seconds; for example 1500000000999 ms becomes
        // "1500000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.sign = "";
        // 回调时带回商户订单号
        req.extData = outTradeNo;
        msgApi.sendReq(req);
    }
}
