/*
 * Covers two screens started from seeded store data. The only shop is at 0,0 and the fix is at
 * -45,-120, so the home map's untitled marker at the fix leads to NotFindActivity. That screen
 * shows its article text, and its store button opens the mall and sets a lock flag both in memory
 * and in preferences. Spot trading lists FUTURES goods and opens their detail titled 现货交易.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.CombineActivity;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.shop.activity.HomeActivity;
import com.welritra.redwine.shop.activity.NotFindActivity;
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** A17 the franchise prompt, A15 spot trading, A20-A22 the small pages. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends BrowseTestBase {

    /** No shop within 10 km: the warning marker on the home map leads to the franchise prompt. */
    @Test
    public void lonelyPlaceLeadsToTheFranchisePrompt() {
        // Both lists are filled under the store's monitor; the article with id 96 supplies the
        // prompt text checked later.
        synchronized (server.store) {
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("id", 96);
            a.put("title", "加盟协议");
            a.put("descInfo", "<p>附近还没有<b>酒庄</b></p>");
            server.store.articles.add(a);
            server.store.messages.add(new LinkedHashMap<String, Object>(Map.of("id", server.store.newId(), "userId", 0,
                    "content", "远方酒庄开业", "createDate", "2026-12-01 10:00:00")));
        }
        addGoods(addMerchant("13900005602", "远方酒庄", 0, 0), "远方红酒", "ORDINARY", "北京市", 5, 0, 0);
        HomeActivity home = homeTab();
        // The fix is thousands of kilometres from the only shop, and its city is left empty.
        locate(home, -45.0, -120.0, "");
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        TextView ticker = (TextView) home.findViewById(R.id.tv_info);
        // Waiting for the ticker ensures the home screen has loaded before its markers are
        // scanned.
        waitUntil(() -> ticker.getText().toString().contains("远方酒庄开业"));
        Marker warning = null;
        for (Marker m : map.getMapScreenMarkers()) {
            // The warning is the marker with no title at the fix's latitude.
            if (m.getTitle() == null && Math.abs(m.getPosition().latitude + 45.0) < 1e-6) {
                warning = m;
            }
        }
        ((AMap.OnMarkerClickListener) home).onMarkerClick(warning);
        Intent prompt = next(home);
        assertEquals(NotFindActivity.class.getName(), prompt.getComponent().getClassName());

        NotFindActivity screen = start(NotFindActivity.class, prompt);
        TextView content = (TextView) screen.findViewById(R.id.tv_content);
        // The HTML is rendered, so the tags drop out and the text reads 附近还没有酒庄.
        waitUntil(() -> content.getText().toString().contains("附近还没有酒庄"));
        screen.findViewById(R.id.btn_store).performClick();
        assertEquals("商城", next(screen).getStringExtra("name"));
        // The store button finishes the prompt and sets the lock both in MSystem and under the
        // preference "lock".
        assertTrue(screen.isFinishing());
        assertTrue(MSystem.LOCK);
        assertTrue(SystemPreferences.getinstance().getBoolean("lock", false));
    }

    @Test
    public void spotTradingListsFutures() {
        Map<String, Object> shop = addMerchant("13900005601", "现货酒庄", 39.9, 116.4);
        Map<String, Object> futures = addGoods(shop, "现货期酒", "FUTURES", "北京市", 300, 0, 0);
        futures.put("investment_amount", 3000.0);
        futures.put("quantity", "10");
        CombineActivity screen = start(CombineActivity.class, null);
        PullToRefreshListView list = ((RefreshListViewLayout) screen.findViewById(R.id.listviewlayout)).getListView();
        waitUntil(() -> names(list).contains("现货期酒"));
        assertTrue(!names(list).contains("现货酒庄红酒"));
        // One is added to skip the list header at position 0.
        int row = names(list).indexOf("现货期酒") + 1;
        list.getRefreshableView().performItemClick(null, row, 0);
        Intent detail = next(screen);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is titled 现货交易 rather than with the goods name.
        assertEquals("现货交易", detail.getStringExtra("name"));
    }

}
