/*
 * Seeds three articles with first and second category ids into the test server's store and opens
 * RedWineActivity. The unfiltered list must put 醒酒时间 before 品鉴之道. A category option picked from
 * the header popup must leave only 品鉴之道, and a row tap must start WebViewActivity with that
 * article's title and HTML.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.shop.activity.RedWineActivity;
import com.welritra.redwine.shop.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A16: the wine culture articles, by category, opened from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class RedWineTest extends BrowseTestBase {

    /**
     * Each article gets a fresh id, its title wrapped in a paragraph as its HTML description, and
     * two category ids.
     */
    private static void article(String title, int firstCateId, int secondCateId) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        synchronized (server.store) {
            a.put("id", server.store.newId());
            a.put("title", title);
            a.put("descInfo", "<p>" + title + "</p>");
            a.put("firstCateId", firstCateId);
            a.put("secondCateId", secondCateId);
            server.store.articles.add(a);
        }
    }

    /**
     * Unwraps the header adapter so only article items are read, in list order.
     */
    private static List<String> titles(PullToRefreshListView list) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((RedWindInfo) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void articlesAreListedByCategory() {
        // Two articles share first category 2, with second categories 7 and 6; the third is in
        // category 3.
        article("品鉴之道", 2, 7);
        article("醒酒时间", 2, 6);
        article("时尚搭配", 3, 15);

        RedWineActivity screen = start(RedWineActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listviewlayout);
        waitUntil(() -> titles(list).contains("醒酒时间"));
        assertEquals(List.of("醒酒时间", "品鉴之道"), titles(list).subList(0, 2));

        screen.findViewById(R.id.ll_pop1).performClick();
        // Clicks within 250 ms of the last one are ignored by the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test.
            throw new AssertionError(e);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_2_1).performClick();
        // pop_2_1 must narrow the list to 品鉴之道 alone.
        waitUntil(() -> titles(list).equals(List.of("品鉴之道")));

        // Position 1 is the first row after the header.
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent web = next(screen);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("品鉴之道", web.getStringExtra("title"));
        // The whole article travels as the "item" extra, HTML description included.
        assertEquals("<p>品鉴之道</p>", ((RedWindInfo) web.getSerializableExtra("item")).getDescInfo());
    }
}
