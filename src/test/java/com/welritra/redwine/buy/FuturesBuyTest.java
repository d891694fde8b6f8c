/*
 * Buys futures goods, sold whole (quantity 10 at 100 each), straight from the detail without the
 * cart: the buy button creates the order and opens the review, then the balance pays it and the
 * wallet's revenue list shows the return on it. The second test buys futures that another user put
 * up for transfer: a paid order of the seller is marked TRANSFER with a price, and the buyer opens
 * the detail with that order and pays on RedWineBuyChoiceWayFragment. buyer() and loginOnDevice
 * switch which user is logged in on the device, while both users' balances and orders stay in the
 * shared server.store.
 */
package com.welritra.redwine.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.shop.activity.BuySureOrderActivity;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.shop.activity.FuturesActivity;
import com.welritra.redwine.shop.activity.MyAccountActivity;
import com.welritra.redwine.shop.activity.RedWineBuyChoiceWayFragment;
import com.welritra.redwine.shop.activity.RevenueActivity;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** B9-B10, C22: ordering futures from the detail and its revenue; buying futures another user transfers. */
@RunWith(RobolectricTestRunner.class)
public class FuturesBuyTest extends BuyTestBase {

    private static Map<String, Object> futures(String name) {
        // A price of 100 for a quantity of 10 gives a total of 1000.
        Map<String, Object> g = goods(merchant("期酒庄"), name, 100, "FUTURES");
        g.put("quantity", "10");
        g.put("investment_amount", 1000.0);
        g.put("expect", 0.08);
        // The fixed rate is what the revenue list applies: 5% of the 1000 paid gives 50.
        g.put("fixed", 0.05);
        g.put("term", 1830297600000L);
        return g;
    }

    @Test
    public void futuresAreOrderedFromTheDetailAndPaid() {
        Map<String, Object> g = futures("2030年份期酒");
        Map<String, Object> me = buyer(1500);
        DetailActivity detail = CartOrderPayTest.openDetail(g);
        // The detail shows the unit price, the quantity and the total 100 × 10 = 1000.
        assertEquals("单价:￥100.0\n数量:10\n总价:￥1000.0", text(detail, R.id.now_price));
        // Futures hide the cart button, so they can only be bought whole.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.gouwuche_button).getVisibility());

        detail.findViewById(R.id.buy_button).performClick();
        // The order is created at once and the review screen follows, skipping the cart and the
        // confirm screen.
        Intent review = waitForNext(detail);
        assertEquals(BuySureOrderActivity.class.getName(), review.getComponent().getClassName());
        Map<String, Object> order = lastOrderOf(me);
        assertEquals("FUTURES", order.get("goodsType"));
        assertEquals(1000.0, ((Map<?, ?>) order.get("totalPrice")).get("value"));
        // The whole quantity of 10 is ordered.
        assertEquals(10, ((Map<?, ?>) ((List<?>) order.get("subOrderDetails")).get(0)).get("goodsCount"));

        android.app.Activity pay = CartOrderPayTest.openPayScreen(review);
        assertEquals("￥1000.0", text(pay, R.id.pay_price_edittext));
        payFromBalance(pay);
        assertEquals("支付成功", text(pay, R.id.status_textview));
        assertEquals("PAID", order.get("orderStatus"));
        // The balance of 1500 minus the 1000 paid leaves 500.
        assertEquals(500.0, balance(me), 0.001);
        pay.findViewById(R.id.order_button).performClick();
        // For futures the order button opens the futures list, not the shop order list.
        assertEquals(FuturesActivity.class.getName(), next(pay).getComponent().getClassName());

        // The wallet's 收益详情 lists the revenue of the futures paid: its fixed rate on the 1000 paid.
        MyAccountActivity wallet = start(MyAccountActivity.class, null);
        wallet.findViewById(R.id.tv_4).performClick();
        ListView revenue = list(start(RevenueActivity.class, next(wallet)));
        waitUntil(() -> rows(revenue) == 1);
        View row = row(revenue, 0);
        // The amount is 1000 × 0.05 = 50.0.
        assertTrue(text(row, R.id.item_tv_time).endsWith("金额：50.0"));
        // The fixed rate of 0.05 is shown as 5.0%.
        assertEquals("固定收益比例：5.0%", text(row, R.id.item_tv_name));
        assertEquals("收益类型：期货收益", text(row, R.id.item_tv_type));
    }

    @Test
    public void transferredFuturesAreBoughtAtTheTransferPrice() {
        Map<String, Object> g = futures("转让期酒");
        Map<String, Object> seller = buyer(1000);
        DetailActivity sellerDetail = CartOrderPayTest.openDetail(g);
        sellerDetail.findViewById(R.id.buy_button).performClick();
        // Only the order the seller's buy creates is needed here; its review screen is not opened.
        waitUntil(() -> next(sellerDetail) != null);
        Map<String, Object> sold = lastOrderOf(seller);
        // The seller's order is set to paid and put up for transfer at 1200; his balance of 1000
        // is untouched.
        sold.put("orderStatus", "PAID");
        sold.put("futuresStatus", "TRANSFER");
        sold.put("transferPrice", "1200");

        // The buyer now logs in on the device in place of the seller.
        Map<String, Object> me = buyer(2000);
        SubOrderDetails item = new SubOrderDetails();
        item.setGoodsName("转让期酒");
        item.setGoodsPics("upload/转让期酒.jpg");
        item.setGoodsId(String.valueOf(g.get("id")));
        item.transferPrice = "1200";
        item.goodsType = "FUTURES";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("name", "期酒转让").putExtra("twolevel_data", item)
                .putExtra("id", item.getGoodsId()).putExtra("orderId", String.valueOf(sold.get("tourOrderId")));
        DetailActivity detail = start(DetailActivity.class, intent);
        // The text changes to the transfer form only once the server answers, so that change is
        // awaited.
        waitUntil(() -> text(detail, R.id.now_price).startsWith("数量:"));
        // The transfer shows the quantity and the transfer price instead of unit price and total.
        assertEquals("数量:10\n转让价格:￥1200", text(detail, R.id.now_price));

        detail.findViewById(R.id.buy_button).performClick();
        Intent payIntent = waitForNext(detail);
        // A transfer buy goes straight to RedWineBuyChoiceWayFragment, skipping the review, with
        // the goods total set to the transfer price.
        assertEquals(RedWineBuyChoiceWayFragment.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(1200.0, ((CreateOrderData) payIntent.getSerializableExtra("data")).getGoodsTotalPrice(), 0.001);
        Map<String, Object> bought = lastOrderOf(me);
        // The new order of the buyer is created unpaid.
        assertEquals("INIT", bought.get("orderStatus"));

        RedWineBuyChoiceWayFragment pay = start(RedWineBuyChoiceWayFragment.class, payIntent);
        waitUntil(() -> text(pay, R.id.xianjin).equals("您的账户可用余额为:2000.0元"));
        payFromBalance(pay);
        assertEquals("支付成功", text(pay, R.id.status_textview));
        assertEquals("PAID", bought.get("orderStatus"));
        // The balance of 2000 minus the 1200 paid leaves 800.
        assertEquals(800.0, balance(me), 0.001);
        pay.findViewById(R.id.order_button).performClick();
        assertEquals(12, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        assertEquals(FuturesActivity.class.getName(), next(pay).getComponent().getClassName());

        // The seller is paid the price, and his sold futures leave his list.
        assertEquals(2200.0, balance(seller), 0.001);
        // The seller logs in again so that the futures list is his.
        loginOnDevice(seller);
        RefreshListViewLayout his = (RefreshListViewLayout) start(FuturesActivity.class, null)
                .findViewById(R.id.listviewlayout);
        // The test reads his list's again text becoming visible as the list holding no futures.
        waitUntil(() -> his.getAgain_textView().getVisibility() == View.VISIBLE);
    }
}
