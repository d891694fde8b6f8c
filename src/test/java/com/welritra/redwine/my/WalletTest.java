/*
 * Exercises the wallet screen and the money screens it starts, all against the in-memory server
 * store. A withdrawal is first refused above the available amount, then accepted. That moves money
 * from balance to freezeAmount and adds a row to the withdraw log. The withdraw log is paged 10 at
 * a time, with pull-up loading the next page. The recharge log lists a seeded unpaid order. An
 * order paid by the third-party option appears in the consumption log, where an invoice can be
 * requested, and the request is shown on the next visit.
 */
package com.welritra.redwine.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.browse.BrowseTestBase;
import com.welritra.redwine.buy.BuyTestBase;
import com.welritra.redwine.buy.CartOrderPayTest;
import com.welritra.redwine.buy.RechargeTest;
import com.welritra.redwine.shop.activity.BuyChoiceWayFragment;
import com.welritra.redwine.shop.activity.MyAccountActivity;
import com.welritra.redwine.shop.activity.MyActivity;
import com.welritra.redwine.shop.activity.RechargeMoneyLogActivity;
import com.welritra.redwine.shop.activity.TicketActivity;
import com.welritra.redwine.shop.activity.my.OutMenyLogActivity;
import com.welritra.redwine.shop.activity.my.WithdrawActivity;
import com.welritra.redwine.shop.activity.my.WithdrawMenyLogActivity;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The wallet hub and the money screens it starts: withdraw, withdraw log, recharge log, consumption log. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends MeTestBase {

    /**
     * Reads `u.account[key].value` as a double, for keys such as balance and freezeAmount. If the
     * account or key is missing, the result is a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static double balance(Map<String, Object> u, String key) {
        return (Double) ((Map<String, Object>) ((Map<String, Object>) u.get("account")).get(key)).get("value");
    }

    @Test
    public void withdrawFromTheWalletThenSeeItInTheLog() {
        Map<String, Object> u = newLoggedInUser("孙八");
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("balance", money(100));
        // The account starts with only a balance of 100. freezeAmount is read only after the
        // withdrawal, when the server is expected to have set it.
        u.put("account", account);

        MyActivity me = start(MyActivity.class, null);
        me.findViewById(R.id.btn_myaccount).performClick();
        MyAccountActivity wallet = start(MyAccountActivity.class, next(me));
        TextView shown = (TextView) wallet.findViewById(R.id.tv_account);
        // The wallet shows the balance with a yen sign and one decimal place.
        waitUntil(() -> "￥100.0".equals(shown.getText().toString()));

        wallet.findViewById(R.id.button2).performClick();
        Intent toWithdraw = next(wallet);
        // The withdraw screen gets the balance as a double extra, not from its own request.
        assertEquals(100.0, toWithdraw.getDoubleExtra("balance", 0), 0);
        WithdrawActivity withdraw = start(WithdrawActivity.class, toWithdraw);
        withdraw.findViewById(R.id.btn_zhifubao).performClick();
        View form = withdraw.getSupportFragmentManager()
                .findFragmentByTag("WithdrawActivity-WithdrawalsZhifubaoFragment").getView();
        // The form waits until the available amount shows 100.0, so the over-limit check below has
        // a limit to compare against.
        waitUntil(() -> shows(form.findViewById(R.id.enable_money_textview), "100.0"));
        type(form, R.id.name_Edittext, "孙八");
        type(form, R.id.code_Edittext, "sunba@example.com");
        EditText amount = (EditText) form.findViewById(R.id.monry_Edittext);
        amount.setText("120");
        form.findViewById(R.id.submit_button).performClick();
        // Entering 120 against 100 available is refused with a toast before any submission.
        assertEquals("提现金额超出可提现金额，请重新输入！", ShadowToast.getTextOfLatestToast());

        amount.setText("30");
        form.findViewById(R.id.submit_button).performClick();
        waitForToast("提交成功，1-7个工作日到账");
        // Withdrawing 30 leaves 100 - 30 = 70 in balance and moves 30 to freezeAmount.
        assertEquals(70.0, balance(u, "balance"), 0);
        assertEquals(30.0, balance(u, "freezeAmount"), 0);

        // Back in the wallet: the balance is refreshed and the withdraw log lists the request.
        wallet = start(MyAccountActivity.class, new Intent(me, MyAccountActivity.class));
        TextView left = (TextView) wallet.findViewById(R.id.tv_account);
        waitUntil(() -> "￥70.0".equals(left.getText().toString()));
        assertEquals("￥100.0", text(wallet, R.id.tv_totalAssets));
        wallet.findViewById(R.id.tv_2).performClick();
        WithdrawMenyLogActivity log = start(WithdrawMenyLogActivity.class, next(wallet));
        ListView rows = list(log);
        waitUntil(() -> rows(rows) == 1);
        assertTrue(shows(row(rows, 0), "金额:￥30.0元"));
        assertTrue(shows(row(rows, 0), "sunba@example.com"));
    }

    @Test
    public void pullingUpTheWithdrawLogAddsTheNextPage() {
        Map<String, Object> u = newLoggedInUser("郑十");
        // The test seeds 12 withdrawals with amounts 1 to 12, one more page's worth than the first
        // page of 10.
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> w = new LinkedHashMap<String, Object>();
            w.put("userId", u.get("id"));
            w.put("amount", money(i));
            w.put("bankCardNum", "zheng" + i + "@example.com");
            w.put("createDate", "2026-12-03 09:00:00");
            server.store.withdraws.add(w);
        }

        MyAccountActivity wallet = start(MyAccountActivity.class, new Intent());
        wallet.findViewById(R.id.tv_2).performClick();
        WithdrawMenyLogActivity log = start(WithdrawMenyLogActivity.class, next(wallet));
        ListView rows = list(log);
        // The first load fills 10 rows. Pulling up then appends the other 2, for 12 in all.
        waitUntil(() -> rows(rows) == 10);
        BrowseTestBase.pull(((RefreshListViewLayout) log.findViewById(R.id.listviewlayout)).getListView(), true);
        waitUntil(() -> rows(rows) == 12);
        // The newest row comes first: row 0 is the last one seeded, and row 11 is the first.
        assertTrue(shows(row(rows, 0), "zheng12@example.com"));
        assertTrue(shows(row(rows, 11), "zheng1@example.com"));
    }

    @Test
    public void rechargeLogListsTheUsersRechargeOrders() {
        Map<String, Object> u = newLoggedInUser("周九");
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("userId", u.get("id"));
        order.put("rechargeOrderNumber", "R-zhoujiu-1");
        order.put("amount", money(50));
        order.put("status", "INIT");
        order.put("createDate", "2026-12-02 09:00:00");
        server.store.rechargeOrders.add(order);

        MyAccountActivity wallet = start(MyAccountActivity.class, new Intent());
        wallet.findViewById(R.id.tv_1).performClick();
        RechargeMoneyLogActivity log = start(RechargeMoneyLogActivity.class, next(wallet));
        // This log is built on a PullToRefreshListView, so its rows come from getRefreshableView
        // and not from list().
        ListView rows = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                log.findViewById(R.id.listviewlayout)).getRefreshableView();
        waitUntil(() -> rows(rows) == 1);
        assertTrue(shows(row(rows, 0), "R-zhoujiu-1"));
        // The INIT status of the seeded recharge order is shown as the unpaid label.
        assertTrue(shows(row(rows, 0), "未支付"));
    }

    @Test
    @Config(shadows = RechargeTest.ShadowPaidAlipay.class)
    public void consumptionLogShowsHowAnOrderWasPaidAndAsksItsInvoice() {
        Map<String, Object> g = BuyTestBase.goods(BuyTestBase.merchant("发票店"), "干红", 88, "ORDINARY");
        // The buyer has a zero balance, so the order is paid through the third-party option with
        // the RechargeTest shadow registered.
        Map<String, Object> u = BuyTestBase.buyer(0);
        BuyChoiceWayFragment pay = CartOrderPayTest.openPayScreen(CartOrderPayTest.placeOrder(g, 1));
        pay.findViewById(R.id.zhifubao_layout).performClick();
        pay.findViewById(R.id.submit_button).performClick();
        // The pay screen has finished once its status text view exists.
        waitUntil(() -> pay.findViewById(R.id.status_textview) != null);

        MyAccountActivity wallet = start(MyAccountActivity.class, null);
        wallet.findViewById(R.id.tv_3).performClick();
        OutMenyLogActivity log = start(OutMenyLogActivity.class, next(wallet));
        ListView rows = list(log);
        waitUntil(() -> rows(rows) == 1);
        // The single consumption row carries the order's 88 and the third-party payment method.
        assertTrue(shows(row(rows, 0), "金额:￥88.0元"));
        assertTrue(shows(row(rows, 0), "支付方式:三方支付"));
        row(rows, 0).findViewById(R.id.tv_gettickit).performClick();
        TicketActivity ticket = start(TicketActivity.class, next(log));
        // The invoice screen comes with the address already filled in.
        assertEquals("北京市朝阳区1号", text(ticket, R.id.ed_address));
        type(ticket, R.id.ed_info, "某某贸易有限公司");
        ticket.findViewById(R.id.btn_sure).performClick();
        waitForToast("操作成功");
        Map<String, Object> invoice = server.store.invoices.get(server.store.invoices.size() - 1);
        // The invoice is keyed by the order id as a string. Its address joins the buyer label, the
        // user name and the delivery address.
        assertEquals(String.valueOf(BuyTestBase.lastOrderOf(u).get("id")), invoice.get("id"));
        assertEquals("买家" + u.get("userName") + "北京市朝阳区1号", invoice.get("address"));

        // The log again: the row's invoice is asked, and its screen says so.
        log = start(OutMenyLogActivity.class, new Intent(wallet, OutMenyLogActivity.class));
        ListView again = list(log);
        // On the second visit, the row's invoice button is selected once the request is known.
        // Opening it again shows the applied label and the saved invoice title.
        waitUntil(() -> rows(again) == 1 && row(again, 0).findViewById(R.id.tv_gettickit).isSelected());
        row(again, 0).findViewById(R.id.tv_gettickit).performClick();
        TicketActivity asked = start(TicketActivity.class, next(log));
        assertEquals("已申请", text(asked, R.id.btn_sure));
        assertEquals("某某贸易有限公司", text(asked, R.id.ed_info));
    }
}
