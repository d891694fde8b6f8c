/*
 * Checks the merchant's freight table against the server store. A freight row seeded in the store
 * shows on the page. A row added on screen is refused until its amount is filled in; once saved,
 * it lands in the store beside the untouched seeded row. Deleting the first row removes it from
 * both the page and the store. The private filter limits store lookups to the logged-in merchant,
 * so freight rows of any other user are not counted.
 */
package com.welritra.redwine.business;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.welritra.redwine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** D11 the freight table: saved rows shown, a row added and saved with the untouched one, a row deleted. */
@RunWith(RobolectricTestRunner.class)
public class FreightTest extends MerchantTestBase {

    private static List<Map<String, Object>> freights(Map<String, Object> merchant) {
        // Rows are matched on the "marchantId" key, the key the seeded row is given below; equals
        // is called on the merchant's id, so a row without that key just fails to match.
        return server.store.freights.stream().filter(f -> merchant.get("id").equals(f.get("marchantId")))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void freightRowsAreSavedAndDeleted() {
        Map<String, Object> merchant = loggedInMerchant();
        Map<String, Object> saved = new LinkedHashMap<String, Object>();
        saved.put("id", server.store.newId());
        saved.put("marchantId", merchant.get("id"));
        saved.put("min", 1);
        saved.put("max", 5);
        saved.put("amount", Map.of("value", 5.0));
        server.store.freights.add(saved);

        MainActivity home = home();
        View page = open(home, R.id.btn_setting_layout);
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.item_layout);
        // The page loads its rows from the server after it opens, so the test waits for exactly
        // the one seeded row before reading the minimum and amount fields.
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("1", text(rows.getChildAt(0), R.id.mix_EditText));
        assertEquals("5", text(rows.getChildAt(0), R.id.money_EditText));

        click(page, R.id.submit_button);
        // The submit button appends an empty row on screen. Index 1 holds only because exactly one
        // saved row is already above it.
        View added = rows.getChildAt(1);
        type(added, R.id.mix_EditText, "6");
        type(added, R.id.max_EditText, "10");
        // With minimum and maximum typed but no amount, saving is refused with a toast, so nothing
        // new reaches the store yet.
        click(page, R.id.right_btn);
        waitForToast("请填写完整区间");
        type(added, R.id.money_EditText, "8");
        click(page, R.id.right_btn);
        waitForToast("保存成功");
        List<Map<String, Object>> table = freights(merchant);
        assertEquals(2, table.size());
        // The store keeps insertion order: the seeded row stays first with amount 5.0 and the new
        // row is second with amount 8 and max kept as the integer 10.
        assertEquals(5.0, (Double) ((Map<?, ?>) table.get(0).get("amount")).get("value"), 0);
        assertEquals(8, (Double) ((Map<?, ?>) table.get(1).get("amount")).get("value"), 0);
        assertEquals(10, table.get(1).get("max"));
        assertEquals(2, rows.getChildCount());
        assertEquals("8", text(rows.getChildAt(1), R.id.money_EditText));

        // tap the first row, then its 删除
        rows.getChildAt(0).findViewById(R.id.item_layout).performClick();
        // The row is tapped first so its delete button acts. After the wait, the one row left is
        // the added one, whose minimum reads 6.
        click(rows.getChildAt(0), R.id.delete_button);
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("6", text(rows.getChildAt(0), R.id.mix_EditText));
        assertEquals(1, freights(merchant).size());
    }
}
