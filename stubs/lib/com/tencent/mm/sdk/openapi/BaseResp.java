/*
 * Stand-in for BaseResp of the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the answer
 * WXPayEntryActivity reads (errCode 0 paid, -1 error, -2 cancelled).
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
}
