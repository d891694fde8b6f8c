/*
 * Opens the two older landing pages with seeded data and checks them once their banners have
 * pages. MainActivity, signed in as a merchant, must show the 我是商家 button, which opens the
 * merchant-side MainActivity. ShopHomeActivity must fill its banner and list 葡萄酒 among its
 * category cells.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.MainActivity;
import com.welritra.redwine.shop.activity.ShopHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A10 the old main page (banners, the role button), A12 the old shop home (banners, category grid). */
@RunWith(RobolectricTestRunner.class)
public class OldHomePagesTest extends BrowseTestBase {

    /**
     * Counts the pages of the banner's ViewPager.
     */
    private static int pages(View banner) {
        return ((ViewPager) banner.findViewById(R.id.vp)).getAdapter().getCount();
    }

    @Test
    public void mainPageShowsBannersAndTheMerchantSide() {
        Map<String, Object> merchant = addMerchant("13900005501", "旧首页酒庄", 39.9, 116.4);
        addGoods(merchant, "旧首页红酒", "ORDINARY", "北京市", 30, 0, 0);
        // The visible 我是商家 button is checked against this merchant sign-in.
        loginOnDevice(merchant);

        MainActivity main = start(MainActivity.class, null);
        View banner = main.findViewById(R.id.head_viewpager);
        waitUntil(() -> pages(banner) > 0);
        TextView lead = (TextView) main.findViewById(R.id.btn_lead);
        assertEquals(View.VISIBLE, lead.getVisibility());
        assertEquals("我是商家", lead.getText());
        lead.performClick();
        // Two classes are named MainActivity, so the merchant one is written out in full.
        assertEquals(com.welritra.redwine.business.MainActivity.class.getName(),
                next(main).getComponent().getClassName());
    }

    @Test
    public void shopHomeShowsBannersAndTopCategories() {
        Map<String, Object> merchant = addMerchant("13900005502", "店首页酒庄", 39.9, 116.4);
        addGoods(merchant, "店首页红酒", "ORDINARY", "北京市", 30, 0, 0);
        // Here the signed-in user is an ordinary user, not the merchant.
        loginOnDevice(server.store.addUser("13900005503", "123456", 1));

        ShopHomeActivity home = start(ShopHomeActivity.class, null);
        GridView grid = (GridView) home.findViewById(R.id.grid_main);
        waitUntil(() -> grid.getAdapter().getCount() > 0 && pages(home.findViewById(R.id.head_viewpager)) > 0);
        boolean shown = false;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are built from the adapter instead of read from laid-out children, so every
            // position is checked.
            View cell = grid.getAdapter().getView(i, null, grid);
            shown |= "葡萄酒".equals(text(cell, R.id.name_textview));
        }
        assertTrue(shown);
    }
}
