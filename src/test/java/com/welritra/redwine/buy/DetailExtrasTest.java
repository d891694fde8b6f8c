/*
 * Checks what the goods detail offers beyond buying: its comment list and the full comment page,
 * the picture banner, favourites, the route to the shop, and the shop's own page. Each test seeds
 * server.store with goods, comments or coordinates, opens the detail through
 * CartOrderPayTest.openDetail, and then waits with waitUntil for the request that fills the part
 * it checks. fragment and fragmentOf find a tab's fragment by class among the fragments a fragment
 * manager holds, so tests can reach the views inside detail and shop tabs.
 */
package com.welritra.redwine.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welritra.redwine.R;
import com.welritra.redwine.amap.RouteActivity;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.MyLatLon;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.shop.activity.BusinessAllGoodsFragment;
import com.welritra.redwine.shop.activity.BusinessIntroFragment;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.shop.activity.DetailAllCommentFragment;
import com.welritra.redwine.shop.activity.DetailBusinessInfoActivity;
import com.welritra.redwine.shop.activity.DetailCommentFragment;
import com.welritra.redwine.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** B2-B5: comments, favourites, share and route, and the shop's page from the goods detail. */
@RunWith(RobolectricTestRunner.class)
public class DetailExtrasTest extends BuyTestBase {

    private static <T extends Fragment> T fragment(DetailActivity a, Class<T> type) {
        // Searches the detail's fragment manager, which holds the tabs of the detail page.
        return fragmentOf(a.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T fragmentOf(java.util.List<Fragment> list, Class<T> type) {
        for (Fragment f : list) {
            if (type.isInstance(f)) {
                // The first fragment of the type is returned, and a missing one fails the test
                // with its class name.
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void comment(Map<String, Object> g, Map<String, Object> by, String content) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("goodsId", g.get("id"));
        a.put("userId", by.get("id"));
        a.put("content", content);
        // Every comment gets the same createDate, so the expected order below (好喝12 first, 好喝3
        // tenth) is reverse insertion order.
        a.put("createDate", "2026-12-01 10:00:00");
        server.store.appraises.add(a);
    }

    @Test
    public void commentsShowOnTheDetailAndInTheFullList() {
        Map<String, Object> g = goods(merchant("评论店"), "西拉", 20, "ORDINARY");
        Map<String, Object> me = buyer(0);
        me.put("realName", "老王");
        for (int i = 1; i <= 12; i++) {
            comment(g, me, "好喝" + i);
        }
        DetailActivity detail = CartOrderPayTest.openDetail(g);
        ListView list = (ListView) fragment(detail, DetailCommentFragment.class).getView()
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
        ListAdapter rows = list.getAdapter();
        // the footer text is set only when the comment list's own request answers
        waitUntil(() -> rows.getCount() > 1
                && "查看全部评论".equals(text(rows.getView(rows.getCount() - 1, null, list), R.id.tips_textview)));
        // Of the 12 comments the detail shows only five, and the sixth row is the footer.
        assertEquals(6, rows.getCount()); // five comments and the footer
        View first = rows.getView(0, null, list);
        assertEquals("老王", text(first, R.id.name_textview));
        assertEquals("好喝12", text(first, R.id.comment_textview));
        View footer = rows.getView(5, null, list);
        assertEquals("查看全部评论", text(footer, R.id.tips_textview));
        // The footer opens the full comment page.
        footer.performClick();
        Intent all = next(detail);
        assertEquals(DetailAllCommentFragment.class.getName(), all.getComponent().getClassName());

        DetailAllCommentFragment allComments = start(DetailAllCommentFragment.class, all);
        ListView allList = list(allComments);
        waitUntil(() -> allList.getAdapter().getCount() >= 10);
        // The first page holds 10 of the 12 comments, 好喝12 down to 好喝3, so row 9 is 好喝3.
        assertEquals(10, rows(allList)); // the first page
        assertEquals("好喝3", text(row(allList, 9), R.id.comment_textview));
    }

    @Test
    public void theBannerTakesTheDetailsFewerPicturesWhileOnALaterPage() {
        Map<String, Object> g = goods(merchant("图片店"), "雷司令", 30, "ORDINARY");
        GoodData row = listRow(g);
        // The row brings three pictures, while the server's goods have only the one set by
        // goods().
        row.setGoodsPicArray(new ArrayList<String>(Arrays.asList("upload/1.jpg", "upload/2.jpg", "upload/3.jpg")));
        DetailActivity detail;
        ViewPager pager;
        // The store's lock is held while the detail starts and the pager moves to index 2, so the
        // refetch answers only after that.
        synchronized (server.store) { // the detail's refetch answers only once the user is on the third picture
            detail = start(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                    .putExtra("data", row));
            pager = (ViewPager) detail.findViewById(R.id.head_viewpager).findViewById(R.id.vp);
            // Index 2 is valid only while the three pictures of the row are shown.
            pager.setCurrentItem(2);
        }
        waitUntil(() -> detail.findViewById(R.id.buy_button).isEnabled());
        // After the refetch the banner holds the server's single picture and its position is reset
        // to 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void favouriteIsMarkedAndUnmarkedAndNeedsALogin() {
        Map<String, Object> g = goods(merchant("收藏店"), "黑皮诺", 66, "ORDINARY");
        Map<String, Object> me = buyer(0);
        DetailActivity detail = CartOrderPayTest.openDetail(g);
        detail.findViewById(R.id.favourite_button).performClick();
        waitForToast("收藏成功");
        // Favourites are kept per user id as a set of goods ids.
        assertTrue(server.store.favourites.get(me.get("id")).contains(g.get("id")));

        // A new detail sees the goods as already favourited, so the same button now removes it.
        DetailActivity again = CartOrderPayTest.openDetail(g);
        again.findViewById(R.id.favourite_button).performClick();
        waitForToast("取消收藏成功");
        assertFalse(server.store.favourites.get(me.get("id")).contains(g.get("id")));

        // An empty cached profile counts as logged out for the detail.
        ACache.get(RuntimeEnvironment.getApplication()).put("myself.json", ""); // logged out
        DetailActivity loggedOut = CartOrderPayTest.openDetail(g);
        loggedOut.findViewById(R.id.favourite_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(loggedOut).getComponent().getClassName());
        // The detail sends the user to login and closes itself.
        assertTrue(loggedOut.isFinishing());
    }

    @Test
    public void theRouteOpensTheMapToTheShop() {
        Map<String, Object> g = goods(merchant("路线店"), "马尔贝克", 50, "ORDINARY");
        // The coordinates are put on the goods record, and the detail passes them to the route
        // screen.
        g.put("latitude", 39.9);
        g.put("longitude", 116.4);
        buyer(0);
        DetailActivity detail = CartOrderPayTest.openDetail(g);
        detail.findViewById(R.id.layout_add).performClick();
        Intent route = next(detail);
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        MyLatLon point = (MyLatLon) route.getSerializableExtra("point");
        assertEquals(39.9, point.getLat(), 1e-9);
        assertEquals(116.4, point.getLon(), 1e-9);
        // Starting the route screen with this intent must not throw.
        Robolectric.buildActivity(RouteActivity.class, route).setup();
    }

    @Test
    public void shopPageListsItsGoodsAndItsIntro() {
        Map<String, Object> shop = merchant("庄园酒行");
        // The shop's remark is what the intro tab shows.
        shop.put("remark", "三代酿酒世家");
        Map<String, Object> g = goods(shop, "梅洛", 88, "ORDINARY");
        goods(shop, "霞多丽", 77, "ORDINARY");
        // Goods of another merchant, which must not appear in this shop's list.
        goods(merchant("别家"), "别家酒", 1, "ORDINARY");
        buyer(0);
        DetailActivity detail = CartOrderPayTest.openDetail(g);
        detail.findViewById(R.id.btn_businessinfo).performClick();
        Intent page = next(detail);
        assertEquals(DetailBusinessInfoActivity.class.getName(), page.getComponent().getClassName());

        DetailBusinessInfoActivity info = start(DetailBusinessInfoActivity.class, page);
        assertEquals("庄园酒行的店铺", text(info, R.id.title_text));
        java.util.List<Fragment> tabs = info.getSupportFragmentManager().getFragments();
        ListView goodsList = list(fragmentOf(tabs, BusinessAllGoodsFragment.class).getView());
        View intro = fragmentOf(tabs, BusinessIntroFragment.class).getView();
        // Both tabs fill from their own requests, so the test waits until each has its data.
        waitUntil(() -> rows(goodsList) == 2 && "三代酿酒世家".equals(text(intro, R.id.intro_textview)));
        // Compared as sets because the order of the two rows is not checked.
        assertEquals(java.util.Set.of("梅洛", "霞多丽"),
                java.util.Set.of(text(row(goodsList, 0), R.id.title_textview), text(row(goodsList, 1), R.id.title_textview)));
    }
}
