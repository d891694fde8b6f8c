/*
 * Seeds a paid futures order in server.store, turns it into the GoodsInfoList row the edit screen
 * receives, and drives EditFuturesActivity through pricing and submitting a transfer offer. The
 * order map is the very object in the store, so the final assertions read the fields the server
 * wrote back after the edit.
 */
package com.welritra.redwine.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.shop.activity.EditFuturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Offering a futures order for transfer from "my futures". */
@RunWith(RobolectricTestRunner.class)
public class FuturesTest extends MeTestBase {

    @Test
    public void transferOfferIsPriced() {
        Map<String, Object> u = newLoggedInUser("吕八");
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("goodsName", "波尔多期酒2025");
        item.put("counterfee", 2.0);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(item);
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        // Both the order id and tourOrderId come from the store's id sequence so they cannot clash
        // with other records.
        order.put("id", server.store.newId());
        order.put("tourOrderId", server.store.newId());
        order.put("userId", u.get("id"));
        order.put("orderStatus", "PAID");
        order.put("futuresStatus", "NORMAL");
        order.put("subOrderDetails", items);
        server.store.orders.add(order);

        // The futures list hands the row it read (GoodsInfoList) to the edit screen.
        Gson gson = new Gson();
        // A round trip through JSON builds the row from exactly the keys the order map holds;
        // fields of GoodsInfoList absent from the map keep their defaults.
        GoodsInfoList row = gson.fromJson(gson.toJson(order), GoodsInfoList.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFuturesActivity.class);
        intent.putExtra("data", row);
        EditFuturesActivity edit = start(EditFuturesActivity.class, intent);
        assertEquals("波尔多期酒2025", text(edit, R.id.tv_title));

        type(edit, R.id.ed_price, "150");
        // With price 150 and the item's counterfee 2.0 the tip must show a fee of 3.0, matching
        // 150 × 2.0 ÷ 100.
        assertTrue(text(edit, R.id.tv_tip).contains("手续费:3.0元"));
        edit.findViewById(R.id.btn_sure).performClick();
        // Without the expected yield the submit is refused at once with a toast, before any
        // request.
        assertEquals("请输入预期收益率", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.ed_price_percent, "8");
        edit.findViewById(R.id.btn_sure).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // The server marks the order for transfer and stores the price as the string "150".
        assertEquals("TRANSFER", order.get("futuresStatus"));
        assertEquals("150", order.get("transferPrice"));
    }
}
