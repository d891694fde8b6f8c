/*
 * Covers the merchant's order shipping. PAID orders show on the to-ship list and SEND orders on
 * the shipped list. Tapping ship opens SendOrderActivity, which is started by hand from the
 * captured intent; its express and local-driver tabs are found by fragment class. A successful
 * ship sets the order to SEND with its logistics, finishes with result code 11, and for a driver
 * adds a delivery that the driver's own home then lists.
 */
package com.welritra.redwine.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welritra.redwine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** D8 orders to ship / shipped, D9 ship by a local driver, D10 ship by logistics. */
@RunWith(RobolectricTestRunner.class)
public class ShipOrdersTest extends MerchantTestBase {

    /** An order of the merchant's shop as the ordering side keeps it. */
    private static Map<String, Object> order(Map<String, Object> merchant, String status) {
        // Ids are stored as strings here, with userId "0". The total of 88.5 with a freight of 10
        // is what the list row shows as 98.5.
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        int id = server.store.newId();
        o.put("id", id);
        o.put("subOrderNumber", "S" + id);
        o.put("userId", "0");
        o.put("merchantId", String.valueOf(merchant.get("id")));
        o.put("orderStatus", status);
        o.put("recUserName", "张三");
        o.put("recAddress", "北京市朝阳路1号");
        o.put("recMobile", "13800000000");
        o.put("createDate", "2026-12-01 10:00:00");
        o.put("totalPrice", Map.of("value", 88.5));
        o.put("freight", Map.of("value", 10));
        List<Object> goods = new ArrayList<Object>();
        // One goods line with count 2 at 44.25 gives 2 × 44.25 = 88.5, matching totalPrice.
        goods.add(Map.of("goodsName", "拉菲", "goodsCount", 2, "goodsImg", List.of(), "unitPrice", Map.of("value", 44.25)));
        o.put("subOrderDetails", goods);
        server.store.orders.add(o);
        return o;
    }

    /**
     * Opens a home row's order page and waits until the list has at least one row.
     */
    private static ListView orders(MainActivity home, int row) {
        ListView list = list(open(home, row));
        waitUntil(() -> rows(list) > 0);
        return list;
    }

    /** Taps 发货 on the first order to ship and opens the ship screen it starts. */
    private static SendOrderActivity ship(MainActivity home, ListView list) {
        // Tapping ship starts SendOrderActivity. next(home) reads the intent it started, and the
        // test launches the activity itself from that intent.
        row(list, 0).findViewById(R.id.submit_button).performClick();
        Intent intent = next(home);
        assertEquals(SendOrderActivity.class.getName(), intent.getComponent().getClassName());
        SendOrderActivity send = start(SendOrderActivity.class, intent);
        waitUntil(() -> true);
        return send;
    }

    /**
     * Returns the view of the first fragment of the given class on the ship screen, and throws if
     * there is none.
     */
    private static View tab(SendOrderActivity send, Class<? extends Fragment> type) {
        for (Fragment f : send.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void ordersToShipAndShippedOrdersAreListed() {
        Map<String, Object> merchant = loggedInMerchant();
        Map<String, Object> paid = order(merchant, "PAID");
        Map<String, Object> sent = order(merchant, "SEND");
        MainActivity home = home();

        ListView toShip = orders(home, R.id.btn_wait_send);
        // Only the PAID order is on the to-ship list; the SEND order is left out.
        assertEquals(1, rows(toShip));
        View row = row(toShip, 0);
        assertEquals(paid.get("subOrderNumber"), text(row, R.id.order_code));
        assertEquals("待发货", text(row, R.id.state_textview));
        assertEquals("发货", text(row, R.id.submit_button));
        assertEquals("张三", text(row, R.id.name_textview));
        // The shown total is 88.5 + 10 freight = 98.5.
        assertEquals("￥98.5", text(row, R.id.total_price));
        assertEquals("拉菲", text(row, R.id.title_textview));

        // Going back closes the to-ship page, so the home row can be tapped again.
        home.onBackPressed();
        ListView shipped = orders(home, R.id.btn_already_send);
        assertEquals(1, rows(shipped));
        assertEquals(sent.get("subOrderNumber"), text(row(shipped, 0), R.id.order_code));
        assertEquals("已发货", text(row(shipped, 0), R.id.state_textview));
    }

    @Test
    public void anOrderIsShippedByLogistics() {
        Map<String, Object> merchant = loggedInMerchant();
        Map<String, Object> paid = order(merchant, "PAID");
        MainActivity home = home();
        ListView list = orders(home, R.id.btn_wait_send);
        SendOrderActivity send = ship(home, list);

        View express = tab(send, SendExpressageFragment.class);
        type(express, R.id.code_EditText, "YT123456");
        // A tracking number without a company is refused with a toast.
        click(express, R.id.submit_button);
        waitForToast("请输入完整信息");
        click(express, R.id.pulldown_textview_company);
        PopupWindow companies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView names = (ListView) companies.getContentView().findViewById(R.id.pop_listview);
        // Position 2 of the company popup is picked, with no row view passed.
        names.performItemClick(null, 2, 0);
        assertEquals("圆通速递", text(express, R.id.pulldown_textview_company));
        click(express, R.id.submit_button);
        waitForToast("发货成功");
        assertTrue(send.isFinishing());
        // The ship screen finishes with result code 11, which the home uses to reload the to-ship
        // list.
        assertEquals(11, shadowOf(send).getResultCode());

        assertEquals("SEND", paid.get("orderStatus"));
        Map<?, ?> logistics = (Map<?, ?>) paid.get("logistics");
        assertEquals("EXPRESS", logistics.get("logisticsType"));
        assertEquals("圆通速递", logistics.get("logisticsPartment"));
        assertEquals("YT123456", logistics.get("logisticsNumber"));

        // the list of orders to ship reloads without it
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 11, null);
        // Replaying result 11 to the home reloads the list; the order is now SEND, so no row is
        // left.
        waitUntil(() -> rows(list) == 0);
    }

    @Test
    public void anOrderIsShippedByALocalDriver() {
        Map<String, Object> merchant = loggedInMerchant();
        // The driver is added with role code 7, and his phone is what the local form needs.
        Map<String, Object> driver = server.store.addUser(phone(), "123456", 7);
        Map<String, Object> paid = order(merchant, "PAID");
        MainActivity home = home();
        SendOrderActivity send = ship(home, orders(home, R.id.btn_wait_send));

        View local = tab(send, SendLocationFragment.class);
        type(local, R.id.name_Edittext, "李师傅");
        type(local, R.id.mobile_EditText, "13000000000");
        click(local, R.id.submit_button);
        // A mobile number that belongs to no driver is refused, and the order is not shipped.
        waitForToast("该手机号不是司机");
        type(local, R.id.mobile_EditText, (String) driver.get("userName"));
        click(local, R.id.submit_button);
        waitForToast("发货成功");
        assertEquals(11, shadowOf(send).getResultCode());

        assertEquals("SEND", paid.get("orderStatus"));
        assertEquals("LOCAL", ((Map<?, ?>) paid.get("logistics")).get("logisticsType"));
        // Deliveries are appended, so the last one is this shipment's and must carry the driver's
        // id.
        Map<String, Object> delivery = server.store.deliveries.get(server.store.deliveries.size() - 1);
        assertEquals(driver.get("id"), delivery.get("driverId"));

        // the delivery is on that driver's list (the driver's home, whose first row is his header)
        loginOnDevice(driver);
        com.welritra.redwine.driver.MainActivity driverHome = start(com.welritra.redwine.driver.MainActivity.class,
                null);
        ListView deliveries = list(driverHome);
        // Two rows means the driver's header plus this one delivery.
        waitUntil(() -> rows(deliveries) == 2);
        assertEquals(paid.get("subOrderNumber"), text(row(deliveries, 1), R.id.code_textview));
        assertEquals("北京市朝阳路1号", text(row(deliveries, 1), R.id.address_textview));
    }
}
