package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.SearchActivity;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A18: searching the user's orders by goods name or order number. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest extends BrowseTestBase {

    private static Map<String, Object> value(double v) {
        return Collections.<String, Object>singletonMap("value", v);
    }

    private static void order(Map<String, Object> user, String number, String goodsName) {
        Map<String, Object> goods = new LinkedHashMap<String, Object>();
        goods.put("goodsName", goodsName);
        goods.put("goodsImg", Collections.emptyList());
        goods.put("price", value(50));
        goods.put("unitPrice", value(50));
        goods.put("goodsCount", 2);
        goods.put("scoreUpper", value(0));
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        synchronized (server.store) {
            o.put("id", server.store.newId());
            o.put("userId", user.get("id"));
            o.put("subOrderNumber", number);
            o.put("tourOrderId", o.get("id"));
            o.put("totalPrice", value(100));
            o.put("freight", value(8));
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
        order(other, "SO5402A", "搜单拉菲");
        loginOnDevice(user);

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        EditText key = (EditText) screen.findViewById(R.id.search_edittext);
        key.setText("拉菲");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = ((RefreshListViewLayout) screen.findViewById(R.id.listviewlayout)).getListView()
                .getRefreshableView();
        waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("SO5401A", ((TextView) card.findViewById(R.id.order_code)).getText());
        assertEquals("待付款", ((TextView) card.findViewById(R.id.state_textview)).getText());

        // The right button searches once text is typed: by order number this time.
        key.setText("SO5401B");
        waitUntil(() -> "搜索".contentEquals(((TextView) screen.findViewById(R.id.right_btn)).getText()));
        screen.findViewById(R.id.right_btn).performClick();
        waitUntil(() -> {
            TextView code = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.order_code);
            return code != null && "SO5401B".contentEquals(code.getText());
        });
    }
}
