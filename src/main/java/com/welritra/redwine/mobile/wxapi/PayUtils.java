/*
 * Reports whether the IWXAPI's supported API level reaches the fixed minimum that the code treats
 * as supporting payment.
 */
package com.welritra.redwine.mobile.wxapi;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class PayUtils {
	/** 判断是否安装了微信app */
	public static boolean isInstallWeiXin(IWXAPI WxApi) {
		boolean isSupport = WxApi.getWXAppSupportAPI() >= 0x22000001;// 判断 API 是否支持微信支付功能
		return isSupport;
	}
}
