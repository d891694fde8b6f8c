/*
 * Stand-in for WXAPIFactory of the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves. Written from
 * the app's callers only. There is no WeChat client here: the api reports none installed, so the app takes its own
 * "未安装微信客户端" path and a WeChat payment never happens.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /** Called from field initializers of Activities, before they are attached: the context is not touched. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // No WeChat client: nothing is sent, nothing is paid.
                return false;
            }

            @Override
            public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
                // No WeChat client ever calls back, so no intent carries an answer.
                return false;
            }
        };
    }
}
