/*
 * Seeds two goods, a view history and a favourites list for one user in the test server's store,
 * signs that user in, and opens ShopGoodsListActivity with only an id and a title. Id -3 must list
 * the viewed goods, most recently viewed first, and a row tap must start DetailActivity with that
 * goods. Id -2 must list the favourites.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.shop.activity.ShopGoodsListActivity;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** A13: the user's recently viewed goods (最近浏览) and favourites (我的关注), as the Me page opens them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndFavouritesTest extends BrowseTestBase {

    /**
     * Builds the intent from id and name alone; both lists are opened this way.
     */
    private static PullToRefreshListView open(int id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsListActivity.class)
                .putExtra("id", id).putExtra("name", name);
        ShopGoodsListActivity screen = start(ShopGoodsListActivity.class, intent);
        return ((RefreshListViewLayout) screen.findViewById(R.id.listviewlayout)).getListView();
    }

    @Test
    public void viewedAndFavouriteGoodsAreListedNewestFirst() {
        Map<String, Object> shop = addMerchant("13900005201", "浏览酒庄", 39.9, 116.4);
        Map<String, Object> first = addGoods(shop, "浏览红酒一", "ORDINARY", "北京市", 10, 0, 0);
        Map<String, Object> second = addGoods(shop, "浏览红酒二", "ORDINARY", "北京市", 20, 0, 0);
        Map<String, Object> user = server.store.addUser("13900005202", "123456", 1);
        int userId = (Integer) user.get("id");
        // Goods are viewed in the order 一, 二, 一.
        server.store.browse(userId, (Integer) first.get("id"));
        server.store.browse(userId, (Integer) second.get("id"));
        // Viewing 浏览红酒一 again makes it the latest; the list shows it once, ahead of 浏览红酒二.
        server.store.browse(userId, (Integer) first.get("id"));
        // Only 浏览红酒二 is a favourite.
        server.store.favourites.put(userId, new ArrayList<Integer>(Arrays.asList((Integer) second.get("id"))));
        loginOnDevice(user);

        PullToRefreshListView recent = open(-3, "最近浏览");
        waitUntil(() -> names(recent).size() == 2);
        assertEquals(Arrays.asList("浏览红酒一", "浏览红酒二"), names(recent));
        // A row opens the goods' detail with its id.
        recent.getRefreshableView().performItemClick(null, 2, 0);
        // The list's context is the screen that started the detail.
        Intent detail = shadowOf((android.app.Activity) recent.getContext()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second.get("id"), ((GoodData) detail.getSerializableExtra("data")).getId());

        PullToRefreshListView favourites = open(-2, "我的关注");
        waitUntil(() -> names(favourites).size() == 1);
        assertEquals("浏览红酒二", names(favourites).get(0));
    }
}
