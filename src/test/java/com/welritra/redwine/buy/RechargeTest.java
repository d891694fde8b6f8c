/*
 * Takes a buyer whose balance is short of an order through the recharge question, a recharge paid
 * on a second pay screen, and then the balance payment of the first order. The shadow class
 * replaces Alipay's payment start with an immediate success callback, so the recharge completes
 * with no outside billing. The recharge screen's result code is handed back to the first pay
 * screen by hand. That screen then reloads the balance and hides the recharge form, and the order
 * is paid with a password.
 */
package com.welritra.redwine.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.pay.demo.PayCallBack;
import com.alipay.sdk.pay.demo.PayService;
import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.BuyChoiceWayFragment;
import com.welritra.redwine.utils.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * B13: recharging a short balance, then paying the order from it. The recharge is paid through Alipay, a billing
 * service whose stand-in never pays; here, and only here, a test shadow makes it report the payment made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RechargeTest.ShadowPaidAlipay.class)
public class RechargeTest extends BuyTestBase {

    /** Test-only: an Alipay that reports the payment made, through the app's own callback. */
    @Implements(PayService.class)
    public static class ShadowPaidAlipay {
        /**
         * Replaces PayService.startAlipayService for every test in this class; the subject, body
         * and price passed in are ignored.
         */
        @Implementation
        protected void startAlipayService(String subject, String body, String price, PayCallBack callBack) {
            // Calls back at once with success, so the app's own success path runs without waiting
            // on any payment.
            callBack.payResult(true);
        }
    }

    @Test
    public void shortBalanceIsRechargedThenTheOrderIsPaidFromIt() {
        // The goods cost 80 and the buyer holds 30, so paying from the balance falls 50 short.
        Map<String, Object> g = goods(merchant("充值店"), "波特", 80, "ORDINARY");
        Map<String, Object> me = buyer(30);
        // Places an order for one unit and opens its pay screen.
        BuyChoiceWayFragment pay = CartOrderPayTest.openPayScreen(CartOrderPayTest.placeOrder(g, 1));
        Map<String, Object> order = lastOrderOf(me);

        // Picks balance payment; submitting 30 against 80 brings up the recharge question instead
        // of the password dialog.
        pay.findViewById(R.id.xianjin_layout).performClick();
        pay.findViewById(R.id.submit_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足，是否充值", shadowOf(ask).getMessage().toString());
        // Accepting adds the recharge form to the pay screen itself, so the wait below polls that
        // screen for its amount field.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> pay.findViewById(R.id.money_edittext) != null);
        // The recharge form is found by its fragment tag, which is built from the pay screen's
        // TAG.
        View recharge = pay.getSupportFragmentManager()
                .findFragmentByTag(BuyChoiceWayFragment.TAG + "-MyVipRechargeFragment").getView();
        type(recharge, R.id.money_edittext, "50");
        recharge.findViewById(R.id.submit_button).performClick();
        // Submitting a recharge of 50 starts a new screen; its intent is captured so it can be
        // launched by hand.
        Intent rechargeIntent = waitForNext(pay);

        // The recharge is paid on a second instance of the same pay screen class, started from
        // that intent.
        BuyChoiceWayFragment rechargePay = start(BuyChoiceWayFragment.class, rechargeIntent);
        // Alipay is chosen so the shadow above answers the payment.
        rechargePay.findViewById(R.id.zhifubao_layout).performClick();
        rechargePay.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> rechargePay.isFinishing());
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // The recharge pay screen finishes with result code 13, and the first pay screen is later
        // handed the same code.
        assertEquals(13, shadowOf(rechargePay).getResultCode());
        // 30 + 50 = 80, which now covers the order exactly.
        assertEquals(80.0, balance(me), 0.001);

        // Delivered by hand because the recharge screen was started separately rather than by this
        // screen.
        shadowOf(pay).receiveResult(rechargeIntent, 13, null);
        waitUntil(() -> text(pay, R.id.xianjin).equals("您的账户可用余额为:80.0元"));
        // After the refresh the recharge form is gone, so submit now leads to the password dialog.
        assertNull(pay.findViewById(R.id.money_edittext));
        pay.findViewById(R.id.submit_button).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getViewById(R.id.password_EditText)).setText("pw123");
        dialog.getViewById(R.id.submit_button).performClick();
        waitUntil(() -> pay.findViewById(R.id.status_textview) != null);
        // Paying 80 out of 80 marks the order PAID and leaves the balance at 0.
        assertEquals("PAID", order.get("orderStatus"));
        assertEquals(0.0, balance(me), 0.001);
    }
}
