package com.welritra.redwine.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.BuyChoiceWayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

/** B12: the UnionPay page, a billing service whose stand-in ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServicesTest extends BuyTestBase {

    private static Map<String, Object> lastOrderOf(Map<String, Object> user) {
        Map<String, Object> found = null;
        for (Map<String, Object> o : server.store.orders) {
            if (String.valueOf(user.get("id")).equals(String.valueOf(o.get("userId")))) {
                found = o;
            }
        }
        return found;
    }

    @Test
    public void unionPayPageThatFailsLeavesTheOrderUnpaid() throws Exception {
        Map<String, Object> g = goods(merchant("银联店"), "白兰地", 60, "ORDINARY");
        Map<String, Object> me = buyer(0);
        BuyChoiceWayFragment pay = CartOrderPayTest.openPayScreen(CartOrderPayTest.placeOrder(g, 1));
        Map<String, Object> order = lastOrderOf(me);

        pay.findViewById(R.id.yinhang_layout).performClick();
        pay.findViewById(R.id.submit_button).performClick();
        WebView page = (WebView) pay.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/app/mobile/netPay.htm?userId=" + me.get("id") + "&orderNumber="
                + order.get("orderNumber") + "&amount=60.0"));
        // The bank page answers through the page's ClientView interface; this one reports a failure.
        Object clientView = shadowOf(page).getJavascriptInterface("ClientView");
        Method result = clientView.getClass().getMethod("result", String.class);
        result.invoke(clientView, "failse");
        waitUntil(() -> "付款失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pay.findViewById(R.id.webview));
        assertEquals("INIT", order.get("orderStatus"));
    }
}
