/*
 * Stand-in for PayService of the Alipay payment wrapper com.alipay.sdk.pay.demo, which no registry serves. Written
 * from the app's callers only. There is no Alipay client here: every payment ends unpaid, as one the user cancelled,
 * through the app's own PayCallBack (payResult(false)) on the main thread.
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class PayService {

    private final Activity activity;

    public PayService(Activity activity) {
        this.activity = activity;
    }

    public void startAlipayService(String subject, String body, String price, final PayCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
                callBack.payResult(false);
            }
        });
    }
}
