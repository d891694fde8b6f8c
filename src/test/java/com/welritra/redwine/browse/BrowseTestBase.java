/*
 * Seeds the replacement's store with merchants and goods directly, and drives and reads the
 * pull-to-refresh lists of browse screens. addMerchant creates a user and adds shop fields to its
 * map; addGoods links each goods to a merchant through that user's id. Both write to the store
 * while synchronized on the store object. pull scrolls the list to its end if needed and then
 * sends a drag of touch events. names reads the adapter wrapped under the header rows.
 */
package com.welritra.redwine.browse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.dao.GoodData;

/** Puts goods into the replacement's catalogue as a merchant's adding them leaves them. */
public abstract class BrowseTestBase extends BackendTestBase {

    /**
     * The price is wrapped as {"value": price}, like money(), and the category ids are meant to
     * come from categoryId().
     */
    static Map<String, Object> addGoods(Map<String, Object> merchant, String name, String goodsType, String city,
            double price, int firstCateId, int secondCateId) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        // The fresh id from newId() also names the thumbnail; for example, id 42 gives
        // "upload/goods42.jpg".
        int id = server.store.newId();
        g.put("id", id);
        g.put("goodsName", name);
        g.put("goodsType", goodsType);
        g.put("city", city);
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        value.put("value", price);
        g.put("price", value);
        g.put("thumbnail", "upload/goods" + id + ".jpg");
        g.put("firstCateId", firstCateId);
        g.put("secondCateId", secondCateId);
        g.put("merchantId", merchant.get("id"));
        // The lock covers only the add, so the list is never changed while other code holds the
        // store's lock.
        synchronized (server.store) {
            server.store.goods.add(g);
        }
        return g;
    }

    /** A merchant whose shop is at the given point. */
    static Map<String, Object> addMerchant(String phone, String shopName, double lat, double lon) {
        // The lock spans creating the user and adding the shop fields, so the merchant's fields
        // appear together.
        synchronized (server.store) {
            Map<String, Object> m = server.store.addUser(phone, "123456", 6);
            m.put("realName", shopName);
            m.put("shopAddress", shopName + "地址");
            m.put("latitude", lat);
            m.put("longitude", lon);
            return m;
        }
    }

    /** Drags the list down (refresh) or, scrolled to its end, up (load more), as a finger would. */
    public static void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        if (up) {
            // Scrolls in 200 px steps until the last row is visible. The cap of 50 steps ends the
            // loop for a list that never reaches its end.
            for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                list.scrollListBy(200);
            }
        }
        // Lets the scroll and layout finish before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The finger starts at y 700 and moves to 100 (up) or 1300 (down), passing the halfway
        // point at 400 or 1000 first.
        float dy = up ? -600 : 600;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 700 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700 + dy, 0));
    }

    /** The goods names a list shows, in order. */
    static List<String> names(PullToRefreshListView view) {
        // The cast assumes the list's adapter is a HeaderViewListAdapter. Reading the wrapped
        // adapter leaves out the header and footer rows, so item i is the i-th goods.
        ListAdapter adapter = ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((GoodData) adapter.getItem(i)).getGoodsName());
        }
        return names;
    }
}
