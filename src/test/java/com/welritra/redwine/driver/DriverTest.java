/*
 * Checks the driver's page: the list of deliveries assigned to one driver, and the in-place edit
 * of his name and avatar. The delivery helper writes an order and a delivery record straight into
 * the test server's store. It ties the delivery to a driver through driverId and to the order
 * through subOrderId, so the state a row shows comes from the linked order. Each test logs the
 * driver in through the role button and waits for the list to load before reading any rows.
 */
package com.welritra.redwine.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The driver's side: the deliveries handed to him and his profile. */
@RunWith(RobolectricTestRunner.class)
public class DriverTest extends RoleTestBase {

    /**
     * A delivery the merchant handed to the driver (kept as the replacement keeps it: DriverlogisticsData), whose
     * order is now in the given state (SUCCESS: the buyer has confirmed receipt).
     */
    private static void delivery(Map<String, Object> driver, String number, String status, String receiver) {
        // The order gets its own record and the delivery points to it by this id, so the status is
        // read through that link.
        int order = server.store.newId();
        server.store.orders.add(new LinkedHashMap<String, Object>(Map.of("id", order, "orderStatus", status)));
        Map<String, Object> sub = new LinkedHashMap<String, Object>();
        // The receiver's name, phone and address sit in a nested map and appear on the delivery
        // row.
        sub.put("recUserName", receiver);
        sub.put("recMobile", "13800138000");
        sub.put("recAddress", "北京市朝阳区建国路1号");
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("createDate", "2026-12-17 10:00:00");
        d.put("subOrderNumber", number);
        d.put("subOrderId", order);
        d.put("subOrder", sub);
        // Only deliveries whose driverId matches the logged-in driver appear on his page.
        d.put("driverId", driver.get("id"));
        server.store.deliveries.add(d);
    }

    /**
     * Fails unless the role button leads to this package's MainActivity, then starts that screen
     * from the intent.
     */
    private static MainActivity openDriverPage(Map<String, Object> driver) {
        Intent intent = tapRoleButton(driver);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return start(MainActivity.class, intent);
    }

    @Test
    public void driverSeesTheDeliveriesHandedToHim() {
        // Role type 7 is the one these tests use for drivers.
        Map<String, Object> driver = newUser(7, "王师傅");
        delivery(driver, "S1001", "SEND", "李四");
        delivery(driver, "S1002", "SUCCESS", "张三");
        // A delivery of another driver, which must not appear.
        delivery(newUser(7, "赵师傅"), "S1003", "SEND", "王五");

        MainActivity page = openDriverPage(driver);
        assertEquals("我是司机", text(page, R.id.title_text));
        final ListView list = list(page);
        // Three rows: a header, then this driver's two deliveries; the other driver's delivery
        // would make four.
        waitUntil(() -> rows(list) == 3);

        // Row 0 is the header, carrying the driver's name and his sn as the invitation code.
        View head = row(list, 0);
        assertEquals("王师傅", text(head, R.id.name_textview));
        assertEquals(driver.get("sn"), text(head, R.id.invitation_textview));
        View toDeliver = row(list, 1);
        assertEquals("S1001", text(toDeliver, R.id.code_textview));
        assertEquals("李四", text(toDeliver, R.id.name_textview));
        assertEquals("13800138000", text(toDeliver, R.id.mobile_textview));
        assertEquals("北京市朝阳区建国路1号", text(toDeliver, R.id.address_textview));
        // A SEND order leaves the row's button enabled, while the SUCCESS order further down shows
        // it disabled.
        Button state = (Button) toDeliver.findViewById(R.id.submit_button);
        assertEquals("待配送", state.getText().toString());
        assertTrue(state.isEnabled());
        View delivered = row(list, 2);
        assertEquals("S1002", text(delivered, R.id.code_textview));
        state = (Button) delivered.findViewById(R.id.submit_button);
        assertEquals("已配送", state.getText().toString());
        assertFalse(state.isEnabled());
    }

    @Test
    public void driverEditsHisNameAndAvatar() {
        Map<String, Object> driver = newUser(7, "王师傅");
        delivery(driver, "S2001", "SEND", "李四");
        MainActivity page = openDriverPage(driver);
        final ListView list = list(page);
        // The header plus one delivery.
        waitUntil(() -> rows(list) == 2);

        // Tapping the header's info area shows the profile form as a fragment of the same page.
        row(list, 0).findViewById(R.id.info_layout).performClick();
        View form = page.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG + "-InfoFragment").getView();
        TextView edit = (TextView) form.findViewById(R.id.right_btn);
        EditText name = (EditText) form.findViewById(R.id.name_Edittext);
        assertEquals("王师傅", name.getText().toString());
        assertEquals(driver.get("userName"), text(form, R.id.mobile_EditText));
        // Fields stay read-only until the edit button is pressed.
        assertFalse(name.isEnabled());

        // The first tap switches the right button into save mode; the second tap, after the
        // changes, sends them.
        edit.performClick();
        assertEquals("保存", edit.getText().toString());
        name.setText("王大力");
        // pickPhoto returns the stored picture path, which must become the driver's logoUrl.
        String picture = pickPhoto(page, form.findViewById(R.id.photo_layout), R.id.choose_album_button);
        edit.performClick();
        waitForToast("保存成功");

        // Saving writes both to the server's user map and to the locally cached user.
        assertEquals("王大力", driver.get("realName"));
        assertEquals(picture, driver.get("logoUrl"));
        assertEquals("王大力", Utils.getUser().getRealName());
        assertEquals("编辑", edit.getText().toString());
        assertFalse(name.isEnabled());

        // Going back and idling the main looper lets the header rebind and show the new name.
        form.findViewById(R.id.left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王大力", text(row(list, 0), R.id.name_textview));
    }
}
