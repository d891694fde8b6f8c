/*
 * Drives the merchant's bills, income detail, account page and both withdrawal forms against
 * orders and withdrawals seeded directly in the server store. The private order builder adds an
 * order of the merchant in a chosen status. merchantPaidForAnOrder switches the device login to a
 * buyer, confirms receipt of a sent order and logs the merchant back in, which leaves a balance of
 * 200 to withdraw. The withdrawal tests check the form's validation toasts in order, then read the
 * request the app posted from the last entry of the store's withdrawals.
 */
package com.welritra.redwine.business;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.ShopOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** D12 bills, D13 income detail, D14 account and withdrawals, D15 withdraw to Alipay, D16 to a bank card. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends MerchantTestBase {

    /**
     * Money is stored as {"value": n} maps, the same shape the tests read amounts back from. The
     * sub-order number is "S" followed by the store's new id, which keeps it unique per order.
     */
    private static Map<String, Object> order(Map<String, Object> merchant, String status, double total, int freight) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        int id = server.store.newId();
        o.put("id", id);
        o.put("subOrderNumber", "S" + id);
        o.put("merchantId", merchant.get("id"));
        o.put("orderStatus", status);
        // The day digit is id % 9 + 1, so it always stays between 1 and 9; for id 12 it is 12 % 9
        // + 1 = 4.
        o.put("createDate", "2026-12-0" + (id % 9 + 1) + " 10:00:00");
        o.put("totalPrice", Map.of("value", total));
        o.put("freight", Map.of("value", freight));
        o.put("subOrderDetails", List.of(Map.of("goodsName", "拉菲", "goodsCount", 1, "goodsImg", List.of())));
        server.store.orders.add(o);
        return o;
    }

    /** A merchant whose buyer confirmed receipt of his sent order (190 + 10 freight): 200 yuan to withdraw. */
    private static Map<String, Object> merchantPaidForAnOrder() {
        Map<String, Object> merchant = loggedInMerchant();
        // The buyer is added with role code 1; loggedInMerchant uses 6 for merchants.
        Map<String, Object> buyer = server.store.addUser(phone(), "123456", 1);
        // The order belongs to the merchant but carries the buyer's id, so it shows in the buyer's
        // own order list.
        order(merchant, "SEND", 190, 10).put("userId", buyer.get("id"));
        loginOnDevice(buyer);
        // The buyer's order screen is opened with type 3, the list this sent order appears in; the
        // wait below expects exactly one row.
        ListView orders = list(start(ShopOrderActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ShopOrderActivity.class).putExtra("leftbutton", true)
                .putExtra("type", 3)));
        waitUntil(() -> rows(orders) == 1);
        click(row(orders, 0), R.id.submit_button_Receiving);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming receipt is what credits the merchant with 190 + 10 = 200, the balance both
        // withdrawal tests expect on the account page.
        waitForToast("确认收货成功");
        // The merchant is logged back in because every caller opens the merchant home next.
        loginOnDevice(merchant);
        return merchant;
    }

    /** The merchant's account page. */
    private static View myAccount(MainActivity home) {
        // The account page is reached from the bills page's right button, not straight from the
        // home.
        View bills = open(home, R.id.btn_my_income);
        click(bills, R.id.right_btn);
        View page = shown(home);
        assertEquals("我的账户", text(page, R.id.title_text));
        return page;
    }

    private static Map<String, Object> lastWithdrawal() {
        // Requests are appended, so the last entry is the one the form just posted; with no entry
        // the index is -1 and the get throws.
        return server.store.withdraws.get(server.store.withdraws.size() - 1);
    }

    @Test
    public void billsListTheShopsIncomeAndOneOpensItsDetail() {
        Map<String, Object> merchant = loggedInMerchant();
        Map<String, Object> done = order(merchant, "SUCCESS", 88.5, 10);
        order(merchant, "SEND", 50, 0);
        order(merchant, "INIT", 1000, 0);
        MainActivity home = home();

        // Only the SEND and SUCCESS orders count toward the bills; the INIT order of 1000 appears
        // in none of the totals below.
        ListView bills = list(open(home, R.id.btn_my_income));
        // 未到账 first: the sent order
        waitUntil(() -> rows(bills) == 2);
        View totals = row(bills, 0);
        assertEquals("50.0", text(totals, R.id.money_textview));
        assertEquals("98.5", text(totals, R.id.already_income_textview));
        assertEquals("148.5", text(totals, R.id.total_income_textview));
        // Bill rows format to two decimals, unlike the totals row.
        assertEquals("50.00", text(row(bills, 1), R.id.income_textview));

        // Tapping the received section swaps the bill row to the SUCCESS order: 98.50 with its
        // create time.
        totals.findViewById(R.id.already_layout).performClick();
        waitUntil(() -> rows(bills) == 2 && "98.50".equals(text(row(bills, 1), R.id.income_textview)));
        assertEquals(done.get("createDate"), text(row(bills, 1), R.id.time_textview));

        // The position skips the list's header views plus the totals row, which lands on the bill
        // row.
        bills.performItemClick(row(bills, 1), bills.getHeaderViewsCount() + 1, 0);
        ListView detail = list(shown(home));
        waitUntil(() -> rows(detail) == 1);
        View order = row(detail, 0);
        assertEquals(done.get("subOrderNumber"), text(order, R.id.order_code));
        // Freight shows as the stored integer 10, and the total price shows 88.5 without the
        // freight added.
        assertEquals("10", text(order, R.id.freight_textview));
        assertEquals("￥88.5", text(order, R.id.total_price));
    }

    @Test
    public void theMerchantAsksToWithdrawToAlipay() {
        Map<String, Object> merchant = merchantPaidForAnOrder();
        // An earlier request of 30.0 with status PAID and approval status 1 is seeded, so the
        // history has a second row.
        Map<String, Object> earlier = new LinkedHashMap<String, Object>(Map.of("userId", merchant.get("id"),
                "amount", Map.of("value", 30.0), "createDate", "2026-11-30 09:00:00", "status", "PAID", "approvalStatus", 1));
        server.store.withdraws.add(earlier);
        MainActivity home = home();
        View page = myAccount(home);
        ListView history = list(page);
        waitUntil(() -> rows(history) == 2);
        // Row 0 is the balance row showing the 200 earned; row 1 is the seeded request.
        assertEquals("200.0", text(row(history, 0), R.id.money_textview));
        assertEquals("申请提现30.0元", text(row(history, 1), R.id.name_textview));
        assertEquals("提现中", text(row(history, 1), R.id.state_textview));

        click(row(history, 0), R.id.submit_textview);
        click(shown(home), R.id.btn_zhifubao);
        View form = shown(home);
        waitUntil(() -> "200.0".equals(text(form, R.id.enable_money_textview)));
        type(form, R.id.name_Edittext, "张三");
        type(form, R.id.code_Edittext, "zhangsan@example.com");
        // The checks run in order: 300 exceeds the 200 balance, a lone "." is not an amount, and
        // 150 passes. The first two toasts are read at once without waiting, so they are raised
        // before any request is sent.
        type(form, R.id.monry_Edittext, "300");
        click(form, R.id.submit_button);
        assertEquals("提现金额超出可提现金额，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.monry_Edittext, ".");
        click(form, R.id.submit_button);
        assertEquals("请输入正确的提现金额！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.monry_Edittext, "150");
        click(form, R.id.submit_button);
        waitForToast("提交成功，1-7个工作日到账");

        Map<String, Object> asked = lastWithdrawal();
        assertEquals(merchant.get("id"), asked.get("userId"));
        // Type 0 marks the Alipay form; the account typed into the code field is stored under
        // bankCardNum.
        assertEquals(0, asked.get("type"));
        assertEquals("zhangsan@example.com", asked.get("bankCardNum"));
        assertEquals(150.0, (Double) ((Map<?, ?>) asked.get("amount")).get("value"), 0);
        assertEquals("INIT", asked.get("status"));
        // The merchant map is the store's own user entry, so its balance of 200 − 150 = 50 shows
        // the amount was taken off when the request was made.
        assertEquals(50.0, (Double) ((Map<?, ?>) ((Map<?, ?>) merchant.get("account")).get("balance")).get("value"), 0);
    }

    @Test
    public void theMerchantAsksToWithdrawToABankCard() {
        merchantPaidForAnOrder();
        MainActivity home = home();
        View page = myAccount(home);
        // The account page loads its balance from the server, so the test waits for the 200.0
        // before tapping withdraw.
        waitUntil(() -> "200.0".equals(text(row(list(page), 0), R.id.money_textview)));
        click(row(list(page), 0), R.id.submit_textview);
        click(shown(home), R.id.btn_yinhangka);
        View form = shown(home);
        type(form, R.id.name_Edittext, "张三");
        type(form, R.id.code_Edittext, "6222000011112222");
        type(form, R.id.monry_Edittext, "120.5");
        type(form, R.id.yinhang_name_Edittext, "工商银行");
        // The bank-card form also requires the branch field; with it empty, submitting is refused.
        click(form, R.id.submit_button);
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        type(form, R.id.info_Edittext, "北京朝阳支行");
        click(form, R.id.submit_button);
        waitForToast("提交成功，1-7个工作日到账");

        Map<String, Object> asked = lastWithdrawal();
        // Type 1 marks the bank-card form; the bank name and branch are stored under bankName and
        // registBank.
        assertEquals(1, asked.get("type"));
        assertEquals("工商银行", asked.get("bankName"));
        assertEquals("北京朝阳支行", asked.get("registBank"));
        assertEquals(120.5, (Double) ((Map<?, ?>) asked.get("amount")).get("value"), 0);
    }
}
