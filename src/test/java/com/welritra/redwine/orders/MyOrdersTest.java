/*
 * Tests the customer's order screens, the merchant's returns screen, and the actions on orders and
 * refunds, all against the in-memory server store. Orders and refunds are seeded as plain maps
 * through order and refund. Each order holds exactly one goods entry, so goods and goodsButton
 * always reach that entry. The order list is opened in one of two ways: as the tab host's content,
 * or as the me page opens it with a type filter. Each action goes through a confirm dialog or a
 * form started for result code 11. The test then checks the status the server wrote back into the
 * same seeded map, and waits for the list to show it. The merchant test enters the shop through
 * the role button, and the @After hook leaves it again.
 */
package com.welritra.redwine.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.control.BusinessFragmentManager;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.driver.RoleTestBase;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.shop.activity.MainActivity;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.shop.activity.MyAccountActivity;
import com.welritra.redwine.shop.activity.OrderAppraiseActivity;
import com.welritra.redwine.shop.activity.OrderReturnExpressageActivity;
import com.welritra.redwine.shop.activity.OrderWantReturnActivity;
import com.welritra.redwine.shop.activity.ShopOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The customer's orders after purchase (B15-B21): the lists, cancel, receipt, appraisal, returns and refunds. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends BackendTestBase {

    @After
    public void leaveTheShop() {
        // Clears the entered-shop flag on the shared BusinessFragmentManager singleton after every
        // test, so the next test starts on the customer side.
        BusinessFragmentManager.getInstance().setIsentryBuess(false);
    }

    private static Map<String, Object> newUser(int tourUserType) {
        // Adds a user with a fresh phone number and a fixed password. In these tests, type 1 is
        // used for customers and type 6 for merchants.
        return server.store.addUser(phone(), "123456", tourUserType);
    }

    /** An order as the buying side keeps it (OrderData shape + userId, merchantId), one goods in it. */
    private static Map<String, Object> order(Map<String, Object> user, Map<String, Object> merchant, String status) {
        // This one id serves as the order id and tourOrderId, and builds the S and T numbers. Rows
        // are therefore found by "S" plus the id, while the goods entries draw their own ids.
        int id = server.store.newId();
        Map<String, Object> goods = new LinkedHashMap<String, Object>();
        goods.put("id", server.store.newId());
        goods.put("goodsId", server.store.newId());
        goods.put("goodsName", "干红" + id);
        goods.put("thumbnail", "");
        // Two bottles at 88 give the 176 totalPrice below. Adding the freight of 10 makes the
        // 186.0 that the unpaid row shows.
        goods.put("unitPrice", money(88));
        goods.put("scoreUpper", money(0));
        goods.put("goodsCount", 2);
        goods.put("goodsImg", new ArrayList<String>());
        goods.put("userId", user.get("id"));
        goods.put("merchantId", merchant.get("id"));
        // INIT means no return has been asked for yet. refund overwrites this with the refund's
        // own status.
        goods.put("refundStatus", "INIT");
        Map<String, Object> logistics = new LinkedHashMap<String, Object>();
        logistics.put("logisticsType", "EXPRESS");
        logistics.put("logisticsPartment", "顺丰");
        logistics.put("logisticsNumber", "SF" + id);
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("id", id);
        o.put("subOrderNumber", "S" + id);
        o.put("orderNumber", "T" + id);
        o.put("tourOrderId", id);
        o.put("orderStatus", status);
        o.put("appraiseStatus", 0);
        o.put("totalPrice", money(176));
        o.put("freight", money(10));
        o.put("createDate", "2026-12-17 10:00:00");
        o.put("logistics", logistics);
        // The single goods entry is wrapped in a resizable ArrayList copy.
        o.put("subOrderDetails", new ArrayList<Object>(Arrays.asList(goods)));
        o.put("userId", user.get("id"));
        o.put("merchantId", merchant.get("id"));
        // The same map is returned after being added to the store. Tests read status changes from
        // it, such as orderStatus becoming CANCEL.
        server.store.orders.add(o);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> goods(Map<String, Object> order) {
        // Returns the first sub-order detail. order always puts exactly one there.
        return ((List<Map<String, Object>>) order.get("subOrderDetails")).get(0);
    }

    /** A return (type 0) or exchange (1) the customer asked for, in the given state. */
    private static Map<String, Object> refund(Map<String, Object> order, String status) {
        // Every refund is stored with type 0. It is linked to the order and to its one goods entry
        // by id, and it copies the order's userId and merchantId.
        int id = server.store.newId();
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("id", id);
        r.put("note", "酒塞漏了");
        r.put("logisticsCompany", "");
        r.put("logisticsNumber", "");
        r.put("totalPrice", money(176));
        r.put("refundOrderNumber", "R" + id);
        r.put("refundStatus", status);
        r.put("type", 0);
        r.put("subOrderId", order.get("id"));
        r.put("subOrderDetailId", goods(order).get("id"));
        r.put("userId", order.get("userId"));
        r.put("merchantId", order.get("merchantId"));
        server.store.refundOrders.add(r);
        // The goods entry gets the same status, so the customer's list and the merchant's list
        // show one state for the refund.
        goods(order).put("refundStatus", status);
        return r;
    }

    /** The order tab as the tab host gives it (no extras), for a logged-in customer. */
    private static ShopOrderActivity openOrderTab(Map<String, Object> user) {
        loginOnDevice(user);
        // MainTabActivity is fully set up so that its static tabHost exists. The order tab's
        // content intent is then read from the B_TAB spec and used to start the list. That intent
        // has no extras, so the title is the all-orders one and the back button is hidden.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        Robolectric.buildActivity(MainTabActivity.class, main).setup();
        Intent tab = shadowOf(shadowOf(MainTabActivity.tabHost).getSpecByTag(MainTabActivity.B_TAB))
                .getContentAsIntent();
        return start(ShopOrderActivity.class, tab);
    }

    /** The list as the "me" page opens it: with a back button and a type (0 all, 1 unpaid ... 7 returns). */
    private static ShopOrderActivity openOrderList(Map<String, Object> user, int type) {
        loginOnDevice(user);
        // The leftbutton extra shows the back button. type picks the filter: 1 for unpaid, 3 for
        // sent, 4 for done and 7 for returns, as the tests use them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopOrderActivity.class)
                .putExtra("leftbutton", true).putExtra("type", type);
        return start(ShopOrderActivity.class, intent);
    }

    /** Waits until the list holds n rows, the first being the given order's. */
    private static View waitForRows(final ListView list, final int n, final String number) {
        // Waits for exactly n rows, and, when n > 0, for row 0's order code to equal number. When
        // n is 0, number may be null and the method returns null.
        waitUntil(() -> rows(list) == n && (n == 0 || number.equals(text(row(list, 0), R.id.order_code))));
        return n == 0 ? null : row(list, 0);
    }

    /** The button of the first goods of a row (return, waybill, handling...). */
    private static TextView goodsButton(View row) {
        // Takes the first child of order_layout, which is the row's first goods entry, and returns
        // its return button. That button's label changes with the refund state.
        return (TextView) ((LinearLayout) row.findViewById(R.id.order_layout)).getChildAt(0)
                .findViewById(R.id.submit_button_returning);
    }

    private static void answerDialog(int which) {
        // Takes the latest dialog as an AlertDialog and checks that it is showing before clicking
        // the button given by a DialogInterface constant.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
    }

    @Test
    public void myOrdersTabListsEveryStateAndTheMePageByState() {
        // There are four orders for this customer in four states. A fifth order belongs to another
        // customer and must stay out of the list, which keeps the count at 4.
        Map<String, Object> me = newUser(1);
        Map<String, Object> shop = newUser(6);
        Map<String, Object> unpaid = order(me, shop, "INIT");
        order(me, shop, "PAID");
        Map<String, Object> sent = order(me, shop, "SEND");
        Map<String, Object> received = order(me, shop, "SUCCESS");
        order(newUser(1), shop, "PAID");

        ShopOrderActivity tab = openOrderTab(me);
        assertEquals("全部订单", text(tab, R.id.title_text));
        assertEquals(View.GONE, tab.findViewById(R.id.left_btn).getVisibility());
        ListView list = list(tab);
        // The orders were created unpaid, paid, sent, received, and they are listed newest first.
        // Received is therefore row 0, and unpaid is row 3.
        View first = waitForRows(list, 4, "S" + received.get("id"));
        assertEquals("待评价", text(first, R.id.state_textview));
        assertEquals(View.VISIBLE, first.findViewById(R.id.submit_button_appraise).getVisibility());
        assertEquals("退换货", goodsButton(first).getText().toString());
        View shipped = row(list, 1);
        assertEquals("已发货", text(shipped, R.id.state_textview));
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.submit_button_Receiving).getVisibility());
        assertEquals("待发货", text(row(list, 2), R.id.state_textview));
        View toPay = row(list, 3);
        assertEquals("待付款", text(toPay, R.id.state_textview));
        // 176 for the goods plus 10 freight gives 186.0.
        assertEquals("￥186.0", text(toPay, R.id.total_price));
        assertEquals(View.VISIBLE, toPay.findViewById(R.id.submit_button_pay).getVisibility());
        assertEquals(View.VISIBLE, toPay.findViewById(R.id.submit_button_delete).getVisibility());
        assertEquals("干红" + unpaid.get("id"), text(toPay, R.id.title_textview));

        // A goods row opens that goods' detail page.
        ((LinearLayout) toPay.findViewById(R.id.order_layout)).getChildAt(0).performClick();
        Intent detail = next(tab);
        assertEquals(goods(unpaid).get("goodsId"), ((GoodData) detail.getSerializableExtra("data")).getId());
        DetailActivity goodsPage = start(DetailActivity.class, detail);
        assertEquals("干红" + unpaid.get("id"), text(goodsPage, R.id.title_textview));

        // The order's details fold out: the sent order's waybill.
        shipped.findViewById(R.id.fold_btn).performClick();
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.fold_layout).getVisibility());
        assertEquals("隐藏详情", text(shipped, R.id.fold_btn));
        assertEquals("快递配送", text(shipped, R.id.way_textview));
        assertEquals("顺丰", text(shipped, R.id.way_companyname_textview));
        assertEquals("SF" + sent.get("id"), text(shipped, R.id.way_code_textview));

        // The type 3 list holds only the sent order, and type 1 holds only the unpaid one.
        ShopOrderActivity toReceive = openOrderList(me, 3);
        assertEquals("待收货", text(toReceive, R.id.title_text));
        assertEquals("已发货", text(waitForRows(list(toReceive), 1, "S" + sent.get("id")), R.id.state_textview));
        ShopOrderActivity unpaidOnly = openOrderList(me, 1);
        waitForRows(list(unpaidOnly), 1, "S" + unpaid.get("id"));
    }

    @Test
    public void cancellingAnUnpaidOrderTakesItOffTheList() {
        Map<String, Object> me = newUser(1);
        Map<String, Object> unpaid = order(me, newUser(6), "INIT");

        ShopOrderActivity tab = openOrderTab(me);
        View row = waitForRows(list(tab), 1, "S" + unpaid.get("id"));
        // Cancelling goes through a confirm dialog. After that, the seeded map reads CANCEL and
        // the list refreshes down to no rows.
        row.findViewById(R.id.submit_button_delete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("取消成功");
        assertEquals("CANCEL", unpaid.get("orderStatus"));
        waitForRows(list(tab), 0, null);
    }

    @Test
    public void confirmingReceiptLetsTheOrderBeAppraised() {
        Map<String, Object> me = newUser(1);
        Map<String, Object> sent = order(me, newUser(6), "SEND");

        ShopOrderActivity tab = openOrderTab(me);
        View row = waitForRows(list(tab), 1, "S" + sent.get("id"));
        // Confirming receipt also needs a dialog. It turns SEND into SUCCESS, and the row then
        // shows the to-appraise state and its appraise button.
        row.findViewById(R.id.submit_button_Receiving).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("确认收货成功");
        assertEquals("SUCCESS", sent.get("orderStatus"));
        final ListView list = list(tab);
        waitUntil(() -> "待评价".equals(text(row(list, 0), R.id.state_textview)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.submit_button_appraise).getVisibility());
    }

    @Test
    public void appraisingAReceivedOrderKeepsTheCommentForTheGoods() {
        Map<String, Object> me = newUser(1);
        me.put("realName", "李四");
        Map<String, Object> received = order(me, newUser(6), "SUCCESS");

        ShopOrderActivity tab = openOrderTab(me);
        waitForRows(list(tab), 1, "S" + received.get("id")).findViewById(R.id.submit_button_appraise).performClick();
        Intent intent = next(tab);
        assertEquals(OrderAppraiseActivity.class.getName(), intent.getComponent().getClassName());
        OrderAppraiseActivity appraise = start(OrderAppraiseActivity.class, intent);
        View form = appraise.getWindow().getDecorView();
        assertEquals("干红" + received.get("id"), text(form, R.id.title_textview));

        // An empty comment is refused with a toast before any submission.
        form.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        type(form, R.id.appraise_EditText, "口感醇厚");
        form.findViewById(R.id.right_btn).performClick();
        waitForToast("评价成功");
        assertTrue(appraise.isFinishing());
        // The form finishes with result code 11, and the order's appraiseStatus goes from 0 to 1.
        assertEquals(11, shadowOf(appraise).getResultCode());
        assertEquals(1, received.get("appraiseStatus"));
        // The comment is stored against the goods' goodsId and the user, as the newest appraisal
        // entry.
        Map<String, Object> comment = server.store.appraises.get(server.store.appraises.size() - 1);
        assertEquals("口感醇厚", comment.get("content"));
        assertEquals(goods(received).get("goodsId"), comment.get("goodsId"));
        assertEquals(me.get("id"), comment.get("userId"));

        // The type 4 list shows the appraised order as a successful trade.
        ShopOrderActivity done = openOrderList(me, 4);
        assertEquals("交易成功", text(waitForRows(list(done), 1, "S" + received.get("id")), R.id.state_textview));
    }

    @Test
    public void askingToReturnGoodsWaitsForTheMerchant() {
        Map<String, Object> me = newUser(1);
        Map<String, Object> received = order(me, newUser(6), "SUCCESS");

        ShopOrderActivity all = openOrderList(me, 0);
        goodsButton(waitForRows(list(all), 1, "S" + received.get("id"))).performClick();
        // The return form is started for a result. The test starts it with the captured intent,
        // and the same intent is used again when handing the result back.
        ShadowActivity.IntentForResult asked = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(OrderWantReturnActivity.class.getName(), asked.intent.getComponent().getClassName());
        OrderWantReturnActivity form = start(OrderWantReturnActivity.class, asked.intent);

        type(form, R.id.case_EditText, "酒塞漏了");
        form.findViewById(R.id.right_btn).performClick();
        // A reason alone is not enough: the form also asks for the return or exchange choice.
        assertEquals("请选择退换货方式", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.check_return)).setChecked(true);
        form.findViewById(R.id.right_btn).performClick();
        waitForToast("提交成功");
        assertEquals(11, shadowOf(form).getResultCode());
        assertEquals("REFUND_APPLY", goods(received).get("refundStatus"));
        Map<String, Object> r = server.store.refundOrders.get(server.store.refundOrders.size() - 1);
        assertEquals("酒塞漏了", r.get("note"));
        // The refund carries the order's total of 176.
        assertEquals(176.0, ((Map<?, ?>) r.get("totalPrice")).get("value"));
        assertEquals(received.get("merchantId"), r.get("merchantId"));

        // Handing result 11 back to the list makes it reload, and the goods button then shows the
        // applying label.
        shadowOf(all).receiveResult(asked.intent, 11, null);
        final ListView list = list(all);
        waitUntil(() -> "申请中".equals(goodsButton(row(list, 0)).getText().toString()));
    }

    @Test
    public void merchantAgreesToAReturnAndConfirmsTheGoodsCameBack() {
        Map<String, Object> shop = newUser(6);
        Map<String, Object> buyer = newUser(1);
        Map<String, Object> received = order(buyer, shop, "SUCCESS");
        Map<String, Object> asked = refund(received, "REFUND_APPLY");

        // The merchant logs in, enters his shop with the role button of the 我的 tab and opens its returns.
        Intent shopIntent = RoleTestBase.tapRoleButton(shop);
        com.welritra.redwine.business.MainActivity home = start(com.welritra.redwine.business.MainActivity.class,
                shopIntent);
        home.findViewById(R.id.btn_returning_layout).performClick();
        ShopOrderActivity returns = start(ShopOrderActivity.class, next(home));
        assertEquals("退换货", text(returns, R.id.title_text));

        final ListView list = list(returns);
        // The merchant's returns list is keyed by the refund number R plus the id, not by the S
        // order number.
        View row = waitForRows(list, 1, "R" + asked.get("id"));
        assertEquals("等待处理", text(row, R.id.state_textview));
        assertEquals("退货处理", goodsButton(row).getText().toString());
        goodsButton(row).performClick();
        assertEquals("是否同意买家退货", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("处理成功");
        // Agreeing changes the refund and the goods entry together, from REFUND_APPLY to REFUND.
        assertEquals("REFUND", asked.get("refundStatus"));
        assertEquals("REFUND", goods(received).get("refundStatus"));

        waitUntil(() -> "确认收货".equals(goodsButton(row(list, 0)).getText().toString()));
        // The next action ends in the same success text. Without the reset, waitForToast would
        // already see the earlier toast.
        ShadowToast.reset();
        goodsButton(row(list, 0)).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("处理成功");
        // Confirming that the goods came back moves the refund on to REFUNDED.
        assertEquals("REFUNDED", asked.get("refundStatus"));
        waitUntil(() -> "已退货".equals(text(row(list, 0), R.id.state_textview)));

        // the refund is back in the buyer's wallet
        loginOnDevice(buyer);
        MyAccountActivity wallet = start(MyAccountActivity.class, null);
        // The buyer had no seeded account, so a wallet showing 176.0 comes from the refunded
        // total.
        waitUntil(() -> "￥176.0".equals(text(wallet, R.id.tv_account)));
    }

    @Test
    public void customerEntersTheWaybillOfAnAgreedReturn() {
        Map<String, Object> me = newUser(1);
        Map<String, Object> received = order(me, newUser(6), "SUCCESS");
        Map<String, Object> agreed = refund(received, "REFUND");

        // On the customer's type 7 returns list, the row is keyed by the S order number. An agreed
        // refund shows as returning, with a prompt to send the goods back.
        ShopOrderActivity returns = openOrderList(me, 7);
        final ListView list = list(returns);
        View row = waitForRows(list, 1, "S" + received.get("id"));
        assertEquals("退货中", text(row, R.id.state_textview));
        assertEquals("请退货", goodsButton(row).getText().toString());
        goodsButton(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(returns).getNextStartedActivityForResult();
        OrderReturnExpressageActivity form = start(OrderReturnExpressageActivity.class, started.intent);

        // Submitting with no company and no waybill number is refused first.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.pulldown_textview_company).performClick();
        ListView companies = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listview);
        // The first entry of the company popup is picked, and its text is read back from the field
        // rather than fixed in the test.
        companies.performItemClick(null, 0, 0);
        String company = text(form, R.id.pulldown_textview_company);
        type(form, R.id.code_EditText, "YT2026121701");
        form.findViewById(R.id.submit_button).performClick();
        waitForToast("提交成功");
        assertEquals(11, shadowOf(form).getResultCode());
        // The form's result code is 11, and the company and number are written into the seeded
        // refund map.
        assertEquals(company, agreed.get("logisticsCompany"));
        assertEquals("YT2026121701", agreed.get("logisticsNumber"));

        shadowOf(returns).receiveResult(started.intent, 11, null);
        waitUntil(() -> "退货中".equals(goodsButton(row(list, 0)).getText().toString()));
        // After the result is handed back, the row shows the company and the waybill number joined
        // by two spaces.
        assertEquals(company + "  YT2026121701", text(row(list, 0), R.id.refund_company_textview));
    }
}
