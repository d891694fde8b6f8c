/*
 * Seeds a Chengdu shop with a near, a far and a free wine, plus a message with userId 0. It then
 * opens the home tab as a guest and feeds it a location fix. The checks cover the ticker, the big
 * free-wine picture, the gallery, keyword search, the city button, the four category buttons and
 * the message button. Each is judged by the intent the tap starts or the toast it shows.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.shop.activity.CombineActivity;
import com.welritra.redwine.shop.activity.HomeActivity;
import com.welritra.redwine.shop.activity.RedWineActivity;
import com.welritra.redwine.shop.activity.ShopGoodsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** A11: the home tab as a guest, fed a location fix through the listener it registers with the Amap client. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BrowseTestBase {

    @Test
    public void homeShowsTheCatalogueAroundTheFix() {
        Map<String, Object> shop = addMerchant("13900005001", "成都酒庄", 30.6601, 104.0601);
        // Moving this goods to latitude 31.5, about 0.84 degrees north of the fix, makes it the
        // farther of the two ordinary wines.
        addGoods(shop, "成都远处红酒", "ORDINARY", "成都市", 50, 0, 0).put("latitude", 31.5);
        addGoods(shop, "成都近处红酒", "ORDINARY", "成都市", 80, 0, 0);
        // The REBATE goods is the free wine that takes the big picture.
        addGoods(shop, "成都免费红酒", "REBATE", "成都市", 10, 0, 0);
        server.store.messages.add(new LinkedHashMap<String, Object>(Map.of("id", server.store.newId(), "userId", 0,
                "content", "成都店周末品鉴会", "createDate", "2026-12-01 10:00:00")));

        HomeActivity home = homeTab();
        // The fix sits about 0.0001 degrees from the shop and names 成都市 as its city.
        locate(home, 30.66, 104.06, "成都市");

        TextView ticker = (TextView) home.findViewById(R.id.tv_info);
        // The ticker fills only after loading, so the views below are read after this wait.
        waitUntil(() -> ticker.getText().toString().contains("成都店周末品鉴会"));
        // The free wine leads as the big picture; the gallery holds the rest, nearest first.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_gallery_first).getVisibility());
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        assertTrue(gallery.getAdapter().getCount() >= 2);
        // Gallery position 0 is the nearest ordinary wine.
        gallery.performItemClick(null, 0, 0);
        Intent detail = next(home);
        assertEquals("成都近处红酒", detail.getStringExtra("name"));
        home.findViewById(R.id.iv_gallery_first).performClick();
        assertEquals("成都免费红酒", next(home).getStringExtra("name"));

        // Search: empty asks for a keyword, a keyword opens the search list.
        EditText search = (EditText) home.findViewById(R.id.title_text);
        // An empty search field only raises a toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入查询商品关键字", ShadowToast.getTextOfLatestToast());
        search.setText("免费");
        // The search icon submits like the keyboard action, passing the keyword as "content".
        home.findViewById(R.id.iv_search).performClick();
        Intent list = next(home);
        assertEquals(ShopGoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("免费", list.getStringExtra("content"));

        home.findViewById(R.id.left_btn_b).performClick();
        assertEquals(CityList.class.getName(), next(home).getComponent().getClassName());
        // radioButton1 opens the mall list, radioButton2 the wine articles and radioButton3 spot
        // trading; radioButton4 only shows a not-yet-open toast.
        home.findViewById(R.id.radioButton1).performClick();
        assertEquals("商城", next(home).getStringExtra("name"));
        home.findViewById(R.id.radioButton2).performClick();
        assertEquals(RedWineActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.radioButton3).performClick();
        assertEquals(CombineActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.radioButton4).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        // A guest's message button leads to the login.
        home.findViewById(R.id.right_btn_b).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
