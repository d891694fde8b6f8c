/*
 * Stand-in for PayReq of the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the fields
 * WeiXinPayTool fills for a payment.
 */
package com.tencent.mm.sdk.openapi;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
