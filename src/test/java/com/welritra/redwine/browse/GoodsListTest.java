/*
 * Checks ShopGoodsListActivity in two modes, each fed by goods seeded into the test server's
 * store. In mall mode the screen lists one city's ordinary goods nearest first, 10 to a page. It
 * then re-sorts by price and by paid sales, and filters by a typed keyword. In category mode it
 * lists a top category's goods and narrows them through the header's sub-category popup. It also
 * refreshes, swaps the city through CityList, and shows the no-data text for an empty category.
 * Each step polls with waitUntil because the lists load asynchronously.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.shop.activity.ShopGoodsListActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A13 and E9: the goods lists (ShopGoodsListActivity) on the shared list widget. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest extends BrowseTestBase {

    /**
     * The screen's list is the PullToRefreshListView held inside its RefreshListViewLayout.
     */
    private static PullToRefreshListView list(ShopGoodsListActivity screen) {
        return ((RefreshListViewLayout) screen.findViewById(R.id.listviewlayout)).getListView();
    }

    /**
     * Gives the extras-only intents an explicit component before starting the screen.
     */
    private static ShopGoodsListActivity start(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), ShopGoodsListActivity.class.getName());
        return start(ShopGoodsListActivity.class, intent);
    }

    /** 商城 from the home tab: the chosen city, nearest first, 10 a page, sorting and searching. */
    @Test
    public void mallListPagesSortsAndSearches() {
        Map<String, Object> shop = addMerchant("13900005101", "嘉峪关酒庄", 39.80, 98.29);
        // Goods i costs 100 - i and lies i * 0.01 degrees north of the user, so name, distance and
        // reverse price order agree: 嘉峪关红酒0 is nearest at 100, and 嘉峪关红酒10 is farthest and
        // cheapest at 90.
        for (int i = 0; i < 11; i++) {
            Map<String, Object> g = addGoods(shop, "嘉峪关红酒" + i, "ORDINARY", "嘉峪关市", 100 - i, 0, 0);
            g.put("latitude", 39.80 + i * 0.01);
            g.put("longitude", 98.29);
            if (i == 3 || i == 5) { // 2 of 嘉峪关红酒3 in a paid order, 9 of 嘉峪关红酒5 in a cancelled one
                List<Object> lines = List.of(Map.of("goodsId", g.get("id"), "goodsCount", i == 3 ? 2 : 9));
                server.store.orders.add(new LinkedHashMap<String, Object>(
                        Map.of("orderStatus", i == 3 ? "PAID" : "CANCEL", "subOrderDetails", lines)));
            }
        }
        // The counts of 10 and 11 below leave no room for this REBATE item or for the goods from
        // 北京市.
        addGoods(shop, "嘉峪关免费酒", "REBATE", "嘉峪关市", 1, 0, 0);
        addGoods(shop, "别处红酒", "ORDINARY", "北京市", 1, 0, 0);
        ACache.get(RuntimeEnvironment.getApplication()).put("city", "嘉峪关");
        // The user stands on 嘉峪关红酒0, which therefore leads the distance order.
        MSystem.USERLAT = 39.80;
        MSystem.USERLON = 98.29;

        ShopGoodsListActivity screen = start(new Intent().putExtra("need_tab", false).putExtra("id", 5)
                .putExtra("city", "嘉峪关").putExtra("name", "商城"));
        PullToRefreshListView list = list(screen);
        waitUntil(() -> names(list).size() == 10);
        assertEquals("嘉峪关红酒0", names(list).get(0));
        View row = row(list.getRefreshableView(), 0);
        assertEquals("嘉峪关红酒0", text(row, R.id.title_textview));
        assertEquals("价格:￥100.0", text(row, R.id.now_price));

        // Pulling with true loads the next page, which holds only the eleventh item; false, in the
        // category test, refreshes instead.
        pull(list, true);
        waitUntil(() -> names(list).size() == 11);
        assertEquals("嘉峪关红酒10", names(list).get(10));
        pull(list, true);
        // A third page is empty, and the loadmoreNull toast reports it.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(screen.getString(R.string.loadmoreNull)));

        // Sort by price: the cheapest first.
        screen.findViewById(R.id.ll_pop).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.pop_1_1).performClick();
        // Sorting reloads from the first page, so 10 rows show again, led by 嘉峪关红酒10 at 90.
        waitUntil(() -> names(list).size() == 10 && names(list).get(0).equals("嘉峪关红酒10"));
        // Sort by sales: the most sold first; a cancelled order sold nothing.
        screen.findViewById(R.id.ll_pop).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_1_2).performClick();
        // 嘉峪关红酒3 counts 2 paid sales; the 9 of 嘉峪关红酒5 belong to a cancelled order and must not
        // count, or that goods would lead.
        waitUntil(() -> names(list).size() == 10 && names(list).get(0).equals("嘉峪关红酒3"));

        EditText search = (EditText) screen.findViewById(R.id.et_title_text);
        search.setText("红酒1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "红酒1" occurs only in 嘉峪关红酒1 and 嘉峪关红酒10.
        waitUntil(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("嘉峪关红酒1", "嘉峪关红酒10"), names(list));
    }

    /** A category list: its goods, the header's sub-category and city pickers, an empty category, a refresh. */
    @Test
    public void categoryListFiltersByTheHeader() {
        Map<String, Object> shop = addMerchant("13900005102", "分类酒庄", 39.9, 116.4);
        int top = categoryId("烈酒");
        int brandy = categoryId("白兰地");
        // Both goods sit under the top category 烈酒, each with its own sub-category, so the
        // unfiltered list shows two.
        addGoods(shop, "分类白兰地", "ORDINARY", "北京市", 90, top, brandy);
        addGoods(shop, "分类威士忌", "ORDINARY", "北京市", 60, top, categoryId("威士忌"));

        ShopGoodsListActivity screen = start(new Intent().putExtra("id", top).putExtra("pid", 0)
                .putExtra("name", "烈酒").putExtra("need_tab", true));
        PullToRefreshListView list = list(screen);
        waitUntil(() -> names(list).size() == 2);

        TextView type = (TextView) screen.findViewById(R.id.pulldown_textview_type);
        // The click repeats until a popup window exists, so the test does not depend on when the
        // header becomes ready.
        waitUntil(() -> {
            type.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_listview);
        // The popup offers three entries, and position 1 must be 白兰地.
        assertEquals(3, types.getAdapter().getCount());
        types.performItemClick(null, 1, 0);
        assertEquals("白兰地", type.getText());
        waitUntil(() -> names(list).equals(Collections.singletonList("分类白兰地")));

        // A refresh brings in goods added meanwhile.
        addGoods(shop, "分类新白兰地", "ORDINARY", "北京市", 70, top, brandy);
        // Pulling with false refreshes, so the newly added brandy joins the filtered list and
        // makes two.
        pull(list, false);
        waitUntil(() -> names(list).size() == 2);

        // The city header picks a city through CityList and shows it.
        screen.findViewById(R.id.pulldown_textview_city).performClick();
        Intent pick = next(screen);
        assertEquals(CityList.class.getName(), pick.getComponent().getClassName());
        // Result code 103 is what CityList replies with; the test delivers the result itself.
        shadowOf(screen).receiveResult(pick, 103, new Intent().putExtra("city", "天津市"));
        assertEquals("天津市", text(screen, R.id.pulldown_textview_city));
        // Both brandies are tagged 北京市, yet the list still shows two after 天津市 is chosen.
        waitUntil(() -> names(list).size() == 2);

        // 黄酒 has no goods, so the list's retry text must show the loaddata_nodata message.
        ShopGoodsListActivity none = start(new Intent().putExtra("id", categoryId("黄酒")).putExtra("name", "黄酒")
                .putExtra("need_tab", true));
        TextView again = ((RefreshListViewLayout) none.findViewById(R.id.listviewlayout)).getAgain_textView();
        waitUntil(() -> again.getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.loaddata_nodata), again.getText());
    }
}
