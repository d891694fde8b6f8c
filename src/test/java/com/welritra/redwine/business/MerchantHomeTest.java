/*
 * Checks the merchant home. A logged-in merchant's role button leads to MainActivity, which shows
 * the merchant's name and sn. Its about-us row starts WebViewActivity with the title "关于我们" and a
 * RedWindInfo item of id 98.
 */
package com.welritra.redwine.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.driver.RoleTestBase;
import com.welritra.redwine.shop.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** D1 the merchant home from the merchant's role button, D18 about us. */
@RunWith(RobolectricTestRunner.class)
public class MerchantHomeTest extends MerchantTestBase {

    @Test
    public void theRoleButtonOpensTheMerchantHome() {
        Map<String, Object> merchant = loggedInMerchant();
        // RoleTestBase.tapRoleButton returns the intent that the role button starts for this user.
        Intent next = RoleTestBase.tapRoleButton(merchant);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = start(MainActivity.class, next);
        View screen = home.getWindow().getDecorView();
        assertEquals("我是商家", text(screen, R.id.title_text));
        assertEquals(merchant.get("realName"), text(screen, R.id.name_textview));
        // The invitation field shows the sn value of the store's user.
        assertEquals(merchant.get("sn"), text(screen, R.id.invitation_textview));

        // D18: about us is article 98 in the web page screen
        click(screen, R.id.btn_aboutme_layout);
        Intent about = next(home);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        // The item extra is a serialized RedWindInfo, and only its id is checked.
        assertEquals(98, ((RedWindInfo) about.getSerializableExtra("item")).getId());
    }
}
