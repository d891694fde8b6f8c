/*
 * Writes orders straight into the test server's store and drives SearchActivity as their owner. A
 * keyword matching a goods name must return only that user's order, shown as awaiting payment. An
 * order number typed later must be found through the right button, which closes the screen instead
 * when nothing has been typed.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A18: searching the user's orders by goods name or order number. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest extends BrowseTestBase {

    /**
     * Money amounts are stored as maps with a single "value" entry.
     */
    private static Map<String, Object> value(double v) {
        return Collections.<String, Object>singletonMap("value", v);
    }

    /**
     * Each order has one line of two goods at 50, so 100 in all plus 8 freight.
     */
    private static void order(Map<String, Object> user, String number, String goodsName) {
        Map<String, Object> goods = new LinkedHashMap<String, Object>();
        goods.put("goodsName", goodsName);
        goods.put("goodsImg", Collections.emptyList());
        goods.put("price", value(50));
        goods.put("unitPrice", value(50));
        goods.put("goodsCount", 2);
        goods.put("scoreUpper", value(0));
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        // Id allocation and insertion happen under the store's monitor, as in the other tests that
        // write to it.
        synchronized (server.store) {
            o.put("id", server.store.newId());
            o.put("userId", user.get("id"));
            o.put("subOrderNumber", number);
            // The order's tourOrderId reuses its own id.
            o.put("tourOrderId", o.get("id"));
            o.put("totalPrice", value(100));
            o.put("freight", value(8));
            // INIT is shown as 待付款, as checked below.
            o.put("orderStatus", "INIT");
            o.put("appraiseStatus", 0);
            o.put("createDate", "2026-12-17 10:00");
            o.put("subOrderDetails", Arrays.asList(goods));
            server.store.orders.add(o);
        }
    }

    @Test
    public void ordersAreFoundByGoodsName() {
        Map<String, Object> user = server.store.addUser("13900005401", "123456", 1);
        Map<String, Object> other = server.store.addUser("13900005402", "123456", 1);
        order(user, "SO5401A", "搜单拉菲");
        order(user, "SO5401B", "搜单长城");
        // The other user's 拉菲 order must not count, so exactly one row matches.
        order(other, "SO5402A", "搜单拉菲");
        loginOnDevice(user);

        SearchActivity screen = start(SearchActivity.class, null);
        EditText key = (EditText) screen.findViewById(R.id.search_edittext);
        key.setText("拉菲");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = list(screen);
        waitUntil(() -> rows(list) == 1);
        View card = row(list, 0);
        assertEquals("SO5401A", text(card, R.id.order_code));
        assertEquals("待付款", text(card, R.id.state_textview));

        // The right button searches once text is typed: by order number this time.
        key.setText("SO5401B");
        // The right button changes to 搜索 once the field holds text.
        waitUntil(() -> "搜索".equals(text(screen, R.id.right_btn)));
        screen.findViewById(R.id.right_btn).performClick();
        waitUntil(() -> {
            TextView code = (TextView) row(list, 0).findViewById(R.id.order_code);
            // The null check lets the poll continue while row 0 is not yet an order card.
            return code != null && "SO5401B".contentEquals(code.getText());
        });

        // Before anything is typed, the right button closes the screen.
        SearchActivity closing = start(SearchActivity.class, null);
        closing.findViewById(R.id.right_btn).performClick();
        assertTrue(closing.isFinishing());
    }
}
