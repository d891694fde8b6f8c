/*
 * Checks three screens that show article HTML held in server.store.articles: "about us" opened
 * from MyActivity, the purchase terms in AccordWebViewActivity, and the shop-joining page. Each
 * test seeds an article under the id its screen is expected to load, logs in a new customer
 * through MeTestBase, and waits until that article's text reaches the page. WebView content is
 * read back through ShadowWebView's record of the last loadDataWithBaseURL call.
 */
package com.welritra.redwine.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.shop.activity.AccordWebViewActivity;
import com.welritra.redwine.shop.activity.MyActivity;
import com.welritra.redwine.shop.activity.ToJoinActivity;
import com.welritra.redwine.shop.activity.WebViewActivity;
import com.welritra.redwine.utils.MSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.Map;

/** Article pages: "about us", the purchase terms to agree to, the shop-joining page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends MeTestBase {

    private static void article(int id, String html) {
        // The title is derived from the id; only descInfo, the HTML body, is checked by the tests.
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("id", id);
        a.put("title", "文章" + id);
        a.put("descInfo", html);
        server.store.articles.add(a);
    }

    private static String shownHtml(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // Before anything is loaded there is no record, so an empty string is returned and the
        // waits see false instead of failing on null.
        return data == null ? "" : data.data;
    }

    @Test
    public void aboutUsShowsTheArticle() {
        article(98, "<p>百年酒庄，只做好酒</p>");
        newLoggedInUser("韩一");
        MyActivity me = start(MyActivity.class, null);
        me.findViewById(R.id.btn_aboutme).performClick();
        // The WebViewActivity is started with the intent MyActivity fired, so it receives the same
        // extras as in the app.
        WebViewActivity page = start(WebViewActivity.class, next(me));
        assertEquals("关于我们", text(page, R.id.title_text));
        WebView web = (WebView) page.findViewById(R.id.webview);
        waitUntil(() -> shownHtml(web).contains("百年酒庄"));
    }

    @Test
    public void agreeingToThePurchaseTermsIsRemembered() {
        article(95, "<p>购买条款：七天无理由退货</p>");
        newLoggedInUser("杨二");
        // The terms page is handed a RedWindInfo with id 95 under the "item" extra, matching the
        // seeded article id.
        RedWindInfo info = new RedWindInfo();
        info.setId(95);
        info.setTitle("商品购买条款");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccordWebViewActivity.class);
        intent.putExtra("title", "商品购买条款");
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", info);
        intent.putExtras(bundle);
        AccordWebViewActivity terms = start(AccordWebViewActivity.class, intent);
        WebView web = (WebView) terms.findViewById(R.id.webview);
        waitUntil(() -> shownHtml(web).contains("七天无理由退货"));

        // Agreeing sets the static MSystem.ARGEE, returns result code 1 with "type" "xieyi", and
        // finishes the activity.
        terms.findViewById(R.id.btn_gono).performClick();
        assertTrue(MSystem.ARGEE);
        assertEquals(1, shadowOf(terms).getResultCode());
        assertEquals("xieyi", shadowOf(terms).getResultIntent().getStringExtra("type"));
        assertTrue(terms.isFinishing());
        MSystem.ARGEE = false; // a static: later tests start as a new process would
    }

    @Test
    public void joinPageShowsTheTermsThenTheShopForm() {
        article(96, "<h1>加盟协议</h1><p>加盟商须持有营业执照</p>");
        newLoggedInUser("朱三");
        ToJoinActivity join = start(ToJoinActivity.class, null);
        TextView text = (TextView) join.findViewById(R.id.textView2);
        // The join article reaches both the TextView, checked by its plain sentence, and the
        // WebView, checked with its tags.
        waitUntil(() -> text.getText().toString().contains("加盟商须持有营业执照"));
        assertTrue(shownHtml((WebView) join.findViewById(R.id.webView)).contains("<h1>加盟协议</h1>"));

        join.findViewById(R.id.btn_join).performClick();
        // The join button adds the shop form fragment under the tag "ToJoinActivity-InfoFragment".
        assertNotNull(join.getSupportFragmentManager().findFragmentByTag("ToJoinActivity-InfoFragment"));
    }
}
