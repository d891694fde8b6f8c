/*
 * Stand-in for PayCallBack of the Alipay payment wrapper com.alipay.sdk.pay.demo, which no registry serves. Written
 * from the app's callers only: PayService tells it on the main thread whether the payment went through.
 */
package com.alipay.sdk.pay.demo;

public interface PayCallBack {
    void payResult(Boolean isSuccess);
}
