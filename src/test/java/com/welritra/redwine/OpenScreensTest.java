/*
 * Opens every activity the app's manifest declares, under Robolectric, with a user of the
 * replacement logged in on the device, and fails with the class name of any screen that throws
 * while opening or has no content view. callerExtras maps each class name, taken without the
 * package prefix, to an intent carrying the extras that screen reads. The test copies that intent,
 * or an empty one, and sets the component on the copy. The extras are built by parsing JSON with
 * Gson into the app's own data classes, so they carry the fields those classes declare.
 */
package com.welritra.redwine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.Order;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.dao.ShopBeanList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Every Activity of the manifest opens, with the extras its callers give it, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreensTest extends BackendTestBase {

    /**
     * One Gson instance serves every extra; Gson's fromJson on a String reads leniently, so the
     * single-quoted JSON below parses.
     */
    private static final Gson GSON = new Gson();

    private static <T> T json(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** The extras each screen's callers put, by class name; screens not listed are started without extras. */
    private static Map<String, Intent> callerExtras() {
        // One order serves several screens. Its single line holds goods id 3, which the other
        // extras also use, and its totals agree: 1 × 20 = 20 for the goods, plus a freight of 0,
        // gives a total of 20.
        String order = "{'id':7,'orderNumber':'T7','subOrderNumber':'S7','orderStatus':'INIT','totalPrice':{'value':20},"
                + "'goodsTotalPrice':{'value':20},'freight':{'value':0},'createDate':'2026-12-01','recUserName':'张三',"
                + "'recMobile':'13900000001','recAddress':'北京','subOrderDetails':[{'goodsId':3,'goodsName':'干红',"
                + "'goodsCount':1,'unitPrice':{'value':20},'totalPrice':{'value':20}}]}";
        // Here goodsTotalPrice is a bare number, not a {'value': …} amount as in the order,
        // because this is the shape CreateOrderData is parsed from.
        String created = "{'id':7,'orderNumber':'T7','goodsTotalPrice':20}";
        Map<String, Intent> m = new HashMap<String, Intent>();
        // Keys are class names with "com.welritra.redwine." cut off, matching the substring taken
        // at the lookup in the test.
        m.put("business.SendOrderActivity", new Intent().putExtra("data", json(order, OrderData.class)));
        m.put("shop.activity.AccordWebViewActivity", new Intent().putExtra("title", "商品购买条款")
                .putExtra("item", json("{'id':95,'title':'商品购买条款'}", RedWindInfo.class)));
        m.put("shop.activity.WebViewActivity", new Intent().putExtra("title", "关于我们")
                .putExtra("item", json("{'id':1,'title':'关于我们','descInfo':'<p>关于</p>'}", RedWindInfo.class)));
        m.put("shop.activity.BuyChoiceWayFragment",
                new Intent().putExtra("data", json(created, CreateOrderData.class)));
        m.put("shop.activity.RedWineBuyChoiceWayFragment",
                new Intent().putExtra("data", json(created, CreateOrderData.class)));
        // The cart flag is set together with a ShopBeanList holding one checked shop with one
        // checked goods.
        m.put("shop.activity.BuySureActivity", new Intent().putExtra("isfromShopCart", true).putExtra("data",
                json("{'list':[{'shopId':2,'shopName':'酒庄','ischeck':true,'goods':[{'ischeck':true,'goods':"
                        + "{'id':3,'goodsName':'干红','goodsType':'ORDINARY','number':1,'price':{'value':20}}}]}]}", ShopBeanList.class)));
        // A one-element ArrayList of the same order goes in as the "data" extra.
        m.put("shop.activity.BuySureOrderActivity", new Intent().putExtra("data",
                new ArrayList<OrderData>(Arrays.asList(json(order, OrderData.class)))));
        m.put("shop.activity.DetailActivity", new Intent().putExtra("data",
                json("{'id':3,'goodsName':'干红','price':{'value':20}}", GoodData.class)));
        m.put("shop.activity.EditFuturesActivity", new Intent().putExtra("data", json(
                "{'tourOrderId':'7','subOrderDetails':[{'goodsId':3,'goodsName':'干红','goodsCount':1}]}",
                GoodsInfoList.class)));
        m.put("shop.activity.OrderAppraiseActivity", new Intent().putExtra("data", json(order, OrderData.class)));
        m.put("shop.activity.ShopGoodsListActivity", new Intent().putExtra("id", -3).putExtra("name", "最近浏览"));
        // The invoice is parsed once, so the separate id, rise and user extras always agree with
        // the whole object put under "item".
        Order invoice = json("{'id':'7','rise':'公司','approvalStatus':'1','user':{'id':1,'realName':'张三',"
                + "'userName':'13800000001'},'tourOrder':{'subOrders':[{'recAddress':'北京'}]}}", Order.class);
        m.put("shop.activity.TicketActivity", new Intent().putExtra("id", invoice.getId())
                .putExtra("rise", invoice.getRise()).putExtra("address", (Serializable) invoice.getUser())
                .putExtra("item", invoice));
        return m;
    }

    @Test
    public void everyActivityOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The login is written before any screen is built, so every screen opens for a logged-in
        // user.
        loginOnDevice(server.store.addUser("13900000001", "123456", 1));
        Map<String, Intent> extras = callerExtras();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // This guards against an empty or short activity list, which would let the loop below pass
        // without opening anything.
        assertTrue(activities.length > 50);
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = extras.get(info.name.substring("com.welritra.redwine.".length()));
            // The stored intent is copied, so the map is not changed by setting the component.
            intent = new Intent(intent == null ? new Intent() : intent).setClass(app, type);
            try {
                // setup() takes the screen through create, start, post-create, resume and visible.
                Activity screen = Robolectric.buildActivity(type, intent).setup().get();
                // A condition that is already true idles the main looper once, so work the screen
                // posted on opening runs inside the try.
                waitUntil(() -> true);
                ViewGroup content = (ViewGroup) screen.getWindow().getDecorView()
                        .findViewById(android.R.id.content);
                assertNotNull(info.name, content);
            } catch (RuntimeException | Error e) {
                // Both RuntimeException and Error are caught, including the AssertionError from
                // assertNotNull, so each failure names the screen that caused it.
                throw new AssertionError(info.name + " does not open", e);
            }
        }
    }
}
