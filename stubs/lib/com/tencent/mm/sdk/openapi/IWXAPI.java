/*
 * Stand-in for IWXAPI of the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves. Written from the
 * app's callers only: they ask which WeChat API level the installed client supports before paying.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** The API level of the installed WeChat client; 0 when there is none. */
    int getWXAppSupportAPI();

    /** Hands a request to the WeChat client; false when it was not sent. */
    boolean sendReq(BaseReq req);

    /** Reads a WeChat callback intent; false when it carries no WeChat answer. */
    boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler);
}
