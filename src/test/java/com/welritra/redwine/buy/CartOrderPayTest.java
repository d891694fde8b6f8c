/*
 * Drives the whole buying path through Robolectric screens: goods detail, cart, confirm screen,
 * order review and pay screen, checking both what each screen shows and the records the server
 * keeps in server.store. Each step takes the intent the previous screen sent (next or waitForNext)
 * and starts the next screen with it, so a test can stop at any step. openDetail, placeOrder and
 * openPayScreen chain those steps so later tests, and the other buying test classes, can jump
 * straight to the pay screen. Merchant, goods and a logged-in buyer must exist before a detail
 * opens, because the detail asks the server for the goods. State outside a single screen is
 * shared: the cart kept on the device by CartUtils, the static terms flag MSystem.ARGEE, and the
 * order maps in server.store, which the tests read again after each server call.
 */
package com.welritra.redwine.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.ShopBean;
import com.welritra.redwine.dao.ShopBeanList;
import com.welritra.redwine.shop.activity.AccordWebViewActivity;
import com.welritra.redwine.shop.activity.BuyChoiceWayFragment;
import com.welritra.redwine.shop.activity.BuySureActivity;
import com.welritra.redwine.shop.activity.BuySureOrderActivity;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.shop.activity.HomeActivity;
import com.welritra.redwine.shop.activity.ShopCartActivity;
import com.welritra.redwine.shop.activity.ShopOrderActivity;
import com.welritra.redwine.utils.CartUtils;
import com.welritra.redwine.utils.CommonDialog;
import com.welritra.redwine.utils.MSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** B1, B6-B8, B11, B12, B14: from the goods detail through the cart and the confirm screen to paying. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderPayTest extends BuyTestBase {

    /**
     * Opens the goods detail as a list row does (the first test takes the user's way, from the home tab) and waits
     * until the server's detail is shown.
     */
    static DetailActivity openDetail(Map<String, Object> g) {
        // The row carries only id and name, so everything else the detail shows must come from its
        // own server request.
        return showDetail(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("data", listRow(g)));
    }

    private static DetailActivity showDetail(Intent intent) {
        DetailActivity detail = start(DetailActivity.class, intent);
        // The buy button turning enabled is the signal that the server's answer has been applied;
        // every caller reads texts or clicks only after this.
        waitUntil(() -> detail.findViewById(R.id.buy_button).isEnabled());
        return detail;
    }

    /** The rows the cart shows (one per shop), drawn as the list would draw them. */
    private static View cartRow(ShopCartActivity cart, int position) {
        ListView list = (ListView) cart.findViewById(R.id.listview);
        // A null convertView makes the adapter inflate a new row bound to the current data, so
        // callers fetch the row again after any click that redraws the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Places an order from the confirm screen (terms agreed before) for the goods, count times in the cart. */
    public static Intent placeOrder(Map<String, Object> g, int count) {
        DetailActivity detail = openDetail(g);
        // Each click adds one unit of the same goods, so a count of 3 leaves one shop row with
        // quantity 3.
        for (int i = 0; i < count; i++) {
            detail.findViewById(R.id.gouwuche_button).performClick();
        }
        ShopCartActivity cart = start(ShopCartActivity.class, null);
        // Selecting every row first is needed, since checking out with nothing selected only shows
        // a toast and starts no screen.
        cart.findViewById(R.id.all_check).performClick();
        cart.findViewById(R.id.checkOut).performClick();
        // With the flag set, submitting skips the terms screen; the flag is static, so it stays
        // set for whatever test runs next until a test resets it.
        MSystem.ARGEE = true;
        BuySureActivity sure = start(BuySureActivity.class, next(cart));
        fillAddress(sure);
        sure.findViewById(R.id.submit_button).performClick();
        // The review intent appears only after the server has answered the order request, hence
        // the wait rather than next.
        return waitForNext(sure);
    }

    private static void fillAddress(Activity sure) {
        type(sure, R.id.name_Edittext, "张三");
        type(sure, R.id.mobile_EditText, "13912345678");
        type(sure, R.id.address_EditText, "北京市朝阳区1号");
    }

    /** The pay screen the order review opens, with the user's balance loaded. */
    public static BuyChoiceWayFragment openPayScreen(Intent review) {
        BuySureOrderActivity order = start(BuySureOrderActivity.class, review);
        footerSubmit(order).performClick();
        final BuyChoiceWayFragment pay = start(BuyChoiceWayFragment.class, next(order));
        // The balance text is filled in by a request of its own, so the prefix check waits for it
        // before anyone chooses the balance.
        waitUntil(() -> text(pay, R.id.xianjin).startsWith("您的账户可用余额为"));
        return pay;
    }

    private static View footerSubmit(BuySureOrderActivity order) {
        ListView list = list(order);
        ListAdapter adapter = list.getAdapter();
        // The submit button sits in the adapter's last row (the footer), so it is taken from
        // position getCount() - 1.
        return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.submit_button);
    }

    @Test
    public void detailShowsTheGoodsAndAddsItToTheCart() {
        Map<String, Object> shop = merchant("红酒坊");
        Map<String, Object> g = goods(shop, "干红", 12.5, "ORDINARY");
        buyer(0);

        // The user's way: the home tab located at the shop; its free wine leads the gallery, 干红 is the first row.
        shop.put("latitude", -33.92);
        shop.put("longitude", 18.42);
        goods(shop, "店里的免费酒", 1, "REBATE");
        HomeActivity home = homeTab();
        // The reported position equals the shop's coordinates, so the home tab's nearby results
        // include this shop.
        locate(home, -33.92, 18.42, "开普敦");
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        waitUntil(() -> gallery.getAdapter().getCount() > 0);
        gallery.performItemClick(null, 0, 0);
        DetailActivity detail = showDetail(next(home));
        assertEquals("干红", text(detail, R.id.title_textview));
        // The ordinary goods' price 12.5 is shown as it is; the old price of 22.5 is not checked.
        assertEquals("价格：￥12.5", text(detail, R.id.now_price));
        assertEquals("商家地址:酒庄路1号", text(detail, R.id.tv_addres));
        // The merchant's userName is the phone number given to addUser, so the detail shows it as
        // the shop phone.
        assertEquals("商家电话:" + shop.get("userName"), text(detail, R.id.tv_tel));
        // The cart button is visible for ORDINARY goods; futures goods hide it.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gouwuche_button).getVisibility());

        detail.findViewById(R.id.gouwuche_button).performClick();
        detail.findViewById(R.id.gouwuche_button).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // The cart is kept on the device: another screen sees it.
        ArrayList<ShopBean> cart = CartUtils.getAll(Robolectric.buildActivity(Activity.class).get());
        // Two clicks on the same goods give one shop entry with quantity 2, not two entries.
        assertEquals(1, cart.size());
        assertEquals(shop.get("id"), cart.get(0).getShopId());
        assertEquals("红酒坊", cart.get(0).getShopName());
        assertEquals(2, cart.get(0).getGoods().get(0).getGoods().getNumber());
    }

    @Test
    public void cartSelectsCountsDeletesAndChecksOut() {
        Map<String, Object> g1 = goods(merchant("甲店"), "干白", 12.5, "ORDINARY");
        Map<String, Object> g2 = goods(merchant("乙店"), "桃红", 8, "ORDINARY");
        buyer(0);
        openDetail(g1).findViewById(R.id.gouwuche_button).performClick();
        openDetail(g2).findViewById(R.id.gouwuche_button).performClick();

        ShopCartActivity cart = start(ShopCartActivity.class, null);
        // Nothing is selected yet, so checkout only shows a toast and sends no intent.
        cart.findViewById(R.id.checkOut).performClick();
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
        assertNull(next(cart));

        // Rows follow the order goods were added: row 0 is 甲店, row 1 is 乙店, whose single bottle
        // makes the total ￥8.0.
        cartRow(cart, 1).findViewById(R.id.check_goods).performClick();
        assertEquals("￥8.0", text(cart, R.id.shopTotalPrice));
        // Delete removes the selected shop, so the total drops to 0 and one row remains.
        cart.findViewById(R.id.delete).performClick();
        assertEquals("￥0.0", text(cart, R.id.shopTotalPrice));
        assertEquals(1, ((ListView) cart.findViewById(R.id.listview)).getAdapter().getCount());

        View row = cartRow(cart, 0);
        assertEquals("甲店", text(row, R.id.name_textview));
        row.findViewById(R.id.check_goods).performClick();
        // The check click redraws the list, so the row is fetched again before its buttons are
        // used.
        row = cartRow(cart, 0);
        row.findViewById(R.id.btn_add).performClick();
        row.findViewById(R.id.btn_add).performClick();
        row.findViewById(R.id.btn_subtract).performClick();
        // Quantity 1, plus two, minus one gives 2; 2 × 12.5 gives the ￥25.0 total.
        assertEquals("2", text(row, R.id.number_edittext));
        assertEquals("￥25.0", text(cart, R.id.shopTotalPrice));
        // A cleared quantity is left as it is by the buttons.
        type(row, R.id.number_edittext, "");
        row.findViewById(R.id.btn_add).performClick();
        row.findViewById(R.id.btn_subtract).performClick();
        // The total stays at the last valid count, 2 bottles.
        assertEquals("￥25.0", text(cart, R.id.shopTotalPrice));

        cart.findViewById(R.id.checkOut).performClick();
        Intent sure = next(cart);
        assertEquals(BuySureActivity.class.getName(), sure.getComponent().getClassName());
        // The flag tells the confirm screen that it was opened from the cart.
        assertTrue(sure.getBooleanExtra("isfromShopCart", false));
        ShopBeanList chosen = (ShopBeanList) sure.getSerializableExtra("data");
        // Only the selected shop is passed on, with its quantity of 2.
        assertEquals(1, chosen.getList().size());
        assertEquals(2, chosen.getList().get(0).getGoods().get(0).getGoods().getNumber());
    }

    @Test
    public void confirmedOrderIsPaidFromTheBalanceAndTheScreensClose() {
        Map<String, Object> g = goods(merchant("丙店"), "赤霞珠", 12.5, "ORDINARY");
        Map<String, Object> me = buyer(100);
        openDetail(g).findViewById(R.id.gouwuche_button).performClick();
        openDetail(g).findViewById(R.id.gouwuche_button).performClick();
        ShopCartActivity cart = start(ShopCartActivity.class, null);
        cartRow(cart, 0).findViewById(R.id.check_goods).performClick();
        cart.findViewById(R.id.checkOut).performClick();

        // Confirm screen: address, then the purchase terms on the first order.
        MSystem.ARGEE = false;
        // With the flag cleared, the first submit opens the terms page before any address check.
        BuySureActivity sure = start(BuySureActivity.class, next(cart));
        assertEquals("￥25.0", text(sure, R.id.total_price_edittext));
        // The name is emptied so the address check fails after the terms are agreed.
        type(sure, R.id.name_Edittext, "");
        sure.findViewById(R.id.submit_button).performClick();
        Intent termsIntent = next(sure);
        AccordWebViewActivity terms = start(AccordWebViewActivity.class, termsIntent);
        terms.findViewById(R.id.btn_gono).performClick();
        // Robolectric does not return a result on its own, so the terms screen's result code and
        // intent are handed to the confirm screen by hand.
        shadowOf(sure).receiveResult(termsIntent, shadowOf(terms).getResultCode(),
                shadowOf(terms).getResultIntent());
        // Once the terms are agreed, the empty name is caught, and the toast asks for the
        // receiver's details.
        assertEquals("请输入收货人信息", ShadowToast.getTextOfLatestToast());
        fillAddress(sure);
        sure.findViewById(R.id.submit_button).performClick();
        // This time submitting creates the order on the server and yields the review intent.
        Intent reviewIntent = waitForNext(sure);

        Map<String, Object> order = lastOrderOf(me);
        assertEquals("INIT", order.get("orderStatus"));
        // Two bottles at 12.5 give the order total of 25.0.
        assertEquals(25.0, ((Map<?, ?>) order.get("totalPrice")).get("value"));
        assertEquals("张三", order.get("recUserName"));
        assertEquals(2, ((Map<?, ?>) ((List<?>) order.get("subOrderDetails")).get(0)).get("goodsCount"));
        // Placing the order empties the device cart.
        assertEquals(0, CartUtils.getAll(sure).size());

        // Review, then pay from the balance with the pay password.
        BuySureOrderActivity review = start(BuySureOrderActivity.class, reviewIntent);
        footerSubmit(review).performClick();
        Intent payIntent = next(review);
        BuyChoiceWayFragment pay = start(BuyChoiceWayFragment.class, payIntent);
        // The balance of 100 set up by buyer(100) is shown once the pay screen's request answers.
        waitUntil(() -> text(pay, R.id.xianjin).equals("您的账户可用余额为:100.0元"));
        assertEquals("￥25.0", text(pay, R.id.pay_price_edittext));
        pay.findViewById(R.id.xianjin_layout).performClick();
        pay.findViewById(R.id.submit_button).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getViewById(R.id.password_EditText)).setText("wrong");
        dialog.getViewById(R.id.submit_button).performClick();
        // A wrong pay password only shows a toast; the order stays INIT.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("INIT", order.get("orderStatus"));
        ((EditText) dialog.getViewById(R.id.password_EditText)).setText("pw123");
        dialog.getViewById(R.id.submit_button).performClick();
        // The result screen's status view appears only after the payment answer, so its presence
        // is awaited.
        waitUntil(() -> pay.findViewById(R.id.status_textview) != null);
        assertEquals("支付成功", text(pay, R.id.status_textview));
        assertEquals("PAID", order.get("orderStatus"));
        // The balance of 100 minus the 25.0 paid leaves 75.
        assertEquals(75.0, balance(me), 0.001);

        // Result screen: back home closes the pay, review and confirm screens.
        pay.findViewById(R.id.home_button).performClick();
        assertTrue(pay.isFinishing());
        // The home button finishes the pay screen with result code 11, which the review and
        // confirm screens take as a reason to close.
        assertEquals(11, shadowOf(pay).getResultCode());
        // The result is delivered by hand; the review finishes on 11 and passes its own result
        // code on.
        shadowOf(review).receiveResult(payIntent, 11, null);
        assertTrue(review.isFinishing());
        // The review's code is forwarded to the confirm screen, which then finishes too, closing
        // the whole chain.
        shadowOf(sure).receiveResult(reviewIntent, shadowOf(review).getResultCode(), null);
        assertTrue(sure.isFinishing());
    }

    @Test
    public void orderCostsItsGoodsInCentsAndTheFreightOfTheMerchantsTable() {
        Map<String, Object> shop = merchant("运费店");
        Map<String, Object> g = goods(shop, "佳美", 9.9, "ORDINARY");
        // A freight row of the merchant (keyed by marchantId) for quantities 1 to 5 costs 8; the 3
        // bottles ordered fall in that range.
        server.store.freights.add(new LinkedHashMap<String, Object>(Map.of("id", server.store.newId(),
                "marchantId", shop.get("id"), "min", 1, "max", 5, "amount", money(8))));
        Map<String, Object> me = buyer(100);
        BuyChoiceWayFragment pay = openPayScreen(placeOrder(g, 3));
        Map<String, Object> order = lastOrderOf(me);
        // The goods total is counted in cents: 990 × 3 = 2970 cents gives exactly 29.7, not a
        // summed double.
        assertEquals(29.7, ((Map<?, ?>) order.get("totalPrice")).get("value"));
        assertEquals(8.0, ((Map<?, ?>) order.get("freight")).get("value"));
        // The pay screen adds the freight: 29.7 + 8 gives ￥37.7.
        assertEquals("￥37.7", text(pay, R.id.pay_price_edittext));
    }

    @Test
    public void resultScreenOpensTheOrderList() {
        Map<String, Object> g = goods(merchant("丁店"), "雷司令", 30, "ORDINARY");
        Map<String, Object> me = buyer(50);
        BuyChoiceWayFragment pay = openPayScreen(placeOrder(g, 1));
        payFromBalance(pay);
        // The balance of 50 minus the 30 paid leaves 20.
        assertEquals(20.0, balance(me), 0.001);

        pay.findViewById(R.id.order_button).performClick();
        // The order button finishes the pay screen with result code 12 and opens the order list
        // instead.
        assertEquals(12, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        Intent list = next(pay);
        assertEquals(ShopOrderActivity.class.getName(), list.getComponent().getClassName());
        // The order list is opened with a left button, so it can be closed back to where the user
        // came from.
        assertTrue(list.getBooleanExtra("leftbutton", false));
    }

    @Test
    public void unionPayPageThatFailsLeavesTheOrderUnpaid() throws Exception {
        Map<String, Object> g = goods(merchant("银联店"), "白兰地", 60, "ORDINARY");
        Map<String, Object> me = buyer(0);
        BuyChoiceWayFragment pay = openPayScreen(placeOrder(g, 1));
        Map<String, Object> order = lastOrderOf(me);

        // Choosing the bank card way makes submit load the bank pay page in a WebView on the pay
        // screen.
        pay.findViewById(R.id.yinhang_layout).performClick();
        pay.findViewById(R.id.submit_button).performClick();
        WebView page = (WebView) pay.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL names the user, the order number and the amount of 60.0 to be paid.
        assertTrue(url, url.contains("/app/mobile/netPay.htm?userId=" + me.get("id") + "&orderNumber="
                + order.get("orderNumber") + "&amount=60.0"));
        // The page (fetched as the WebView does) says card payment is not available; its button reports a failure
        // through the screen's ClientView interface.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("银行卡支付在此不可用") && html.contains("ClientView.result('failse')"));
        Object clientView = shadowOf(page).getJavascriptInterface("ClientView");
        // The interface is reached by reflection, since its type is internal to the pay screen.
        Method result = clientView.getClass().getMethod("result", String.class);
        // The call passes the same argument the page's button passes.
        result.invoke(clientView, "failse");
        waitForToast("付款失败");
        // After the failure the WebView is removed from the pay screen and the order stays unpaid.
        assertNull(pay.findViewById(R.id.webview));
        assertEquals("INIT", order.get("orderStatus"));
    }
}
