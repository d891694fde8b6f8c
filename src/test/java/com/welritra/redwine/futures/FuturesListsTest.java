/*
 * Exercises the wine and futures lists against orders written straight into the test server's
 * store. The screens covered are the transfer market, the user's futures with the quick-redeem
 * dialog, free rebate wine, bought orders with their income type, and one goods detail. The goods
 * helper makes goods priced 100 with an investment amount of 1000 under a fresh merchant. The
 * order helper makes an order of ten units at 100, total 1000, in a given state and copies the
 * goods type onto it. Each test logs a user in, starts the screen, waits for its list, and checks
 * which orders appear and what text their rows carry.
 */
package com.welritra.redwine.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.shop.activity.FreeActivity;
import com.welritra.redwine.shop.activity.FuturesActivity;
import com.welritra.redwine.shop.activity.RevenueInfoActivity;
import com.welritra.redwine.shop.activity.TwoLevelActivity;
import com.welritra.redwine.shop.activity.my.MyGoodsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The futures lists: transfer market, my futures with quick redeem, free wine, my auctions, my goods detail. */
@RunWith(RobolectricTestRunner.class)
public class FuturesListsTest extends BackendTestBase {
    /**
     * A millisecond timestamp stored as every goods item's term; the futures row shows it
     * formatted as yyyy-MM-dd.
     */
    private static final long TERM = 1830297600000L;

    private static Map<String, Object> user() {
        // Role type 1 with password "pw", used alike for buyers, sellers and merchants.
        return server.store.addUser(phone(), "pw", 1);
    }

    /** Goods of a merchant as the catalogue keeps them; futures cost their investment amount. */
    private static Map<String, Object> goods(String name, String type) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put("id", server.store.newId());
        g.put("goodsName", name);
        g.put("goodsType", type);
        // Price and prePrice go through money(), while investment_amount and counterfee are stored
        // as plain numbers.
        g.put("price", money(100));
        g.put("prePrice", money(110));
        g.put("quantity", "10");
        g.put("investment_amount", 1000.0);
        g.put("term", TERM);
        g.put("counterfee", 0.5);
        g.put("goodsParams", "产地: 波尔多");
        g.put("goodsPicArray", new ArrayList<String>(Arrays.asList("upload/" + name + ".jpg")));
        // Each goods item gets its own fresh merchant.
        g.put("merchantId", user().get("id"));
        server.store.goods.add(g);
        return g;
    }

    /** An order of the user for ten of the goods, stored as makeOrder.htm stores one, in the state given. */
    private static Map<String, Object> order(Map<String, Object> u, Map<String, Object> g, String status) {
        // One order line: 10 units at 100, total 1000.
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("id", server.store.newId());
        line.put("goodsId", g.get("id"));
        line.put("userId", u.get("id"));
        line.put("goodsCount", 10);
        line.put("goodsName", g.get("goodsName"));
        line.put("unitPrice", money(100));
        line.put("totalPrice", money(1000));
        line.put("thumbnail", "upload/" + g.get("goodsName") + ".jpg");
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        // id and tourOrderId are distinct ids; subOrderNumber is "T" + id + "-" + id, so id 42
        // gives T42-42.
        int id = server.store.newId();
        o.put("id", id);
        o.put("tourOrderId", server.store.newId());
        o.put("subOrderNumber", "T" + id + "-" + id);
        o.put("userId", u.get("id"));
        o.put("merchantId", g.get("merchantId"));
        o.put("orderStatus", status);
        o.put("goodsType", g.get("goodsType"));
        o.put("createDate", "2026-12-01 10:00:00");
        o.put("totalPrice", money(1000));
        o.put("subOrderDetails", new ArrayList<Object>(Arrays.asList(line)));
        server.store.orders.add(o);
        return o;
    }

    /**
     * Linear search over the activity's current rows, re-reading the list each step; returns null
     * when no row shows the text.
     */
    private static View rowShowing(Activity a, String text) {
        for (int i = 0; i < rows(list(a)); i++) {
            if (shows(row(list(a), i), text)) {
                return row(list(a), i);
            }
        }
        return null;
    }

    @Test
    public void transferMarketListsTheOffersNotYetSold() {
        Map<String, Object> seller = user();
        // A unique name keeps rows of other goods out of the count below.
        Map<String, Object> g = goods("转让市场期酒" + server.store.newId(), "FUTURES");
        Map<String, Object> offer = order(seller, g, "PAID");
        // Offered for transfer at 1200, so it must be listed.
        offer.put("futuresStatus", "TRANSFER");
        offer.put("transferPrice", "1200");
        // Held as NORMAL and not offered, so it must not be listed.
        order(seller, g, "PAID").put("futuresStatus", "NORMAL");
        Map<String, Object> soldOffer = order(seller, g, "PAID");
        soldOffer.put("futuresStatus", "TRANSFER");
        soldOffer.put("transferPrice", "900");
        // Another user's order whose transferOf names this offer's tourOrderId marks the offer as
        // sold, so it drops out of the market.
        order(user(), g, "PAID").put("transferOf", soldOffer.get("tourOrderId"));
        loginOnDevice(user());

        TwoLevelActivity market = start(TwoLevelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TwoLevelActivity.class).putExtra("name", "二级市场"));
        waitUntil(() -> rowShowing(market, (String) g.get("goodsName")) != null);
        View row = rowShowing(market, (String) g.get("goodsName"));
        // The original price is the order total, 1000.0; the transfer price is shown as stored,
        // 1200.
        assertTrue(shows(row, "原价：￥1000.0"));
        assertTrue(shows(row, "转让价格：￥1200"));
        assertTrue(shows(row, "数量：10"));
        int listed = 0;
        for (int i = 0; i < rows(list(market)); i++) {
            listed += shows(row(list(market), i), (String) g.get("goodsName")) ? 1 : 0;
        }
        // Exactly one row for these goods, because the NORMAL order and the sold offer are both
        // absent.
        assertEquals(1, listed);

        // Tapping the row's description opens the detail, with the offer passed as the serialized
        // twolevel_data extra.
        row.findViewById(R.id.desc_textview).performClick();
        Intent detail = next(market);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        SubOrderDetails item = (SubOrderDetails) detail.getSerializableExtra("twolevel_data");
        assertEquals("1200", item.transferPrice);
        assertEquals("FUTURES", item.goodsType);
        assertEquals(String.valueOf(g.get("id")), detail.getStringExtra("id"));
        // The orderId extra carries tourOrderId, not the order's own id.
        assertEquals(String.valueOf(offer.get("tourOrderId")), detail.getStringExtra("orderId"));
    }

    @Test
    public void myFuturesAreListedAndRedeemedQuickly() {
        Map<String, Object> me = user();
        Map<String, Object> g = goods("我的期酒", "FUTURES");
        Map<String, Object> mine = order(me, g, "PAID");
        // An INIT order of the same user and a PAID order of another user must both be left out.
        order(me, g, "INIT");
        order(user(), g, "PAID");
        loginOnDevice(me);

        FuturesActivity futures = start(FuturesActivity.class, null);
        ListView list = list(futures);
        waitUntil(() -> rows(list) == 1 && shows(row(list, 0), "我的期酒"));
        View row = row(list, 0);
        // The PAID order shows its running status, and the order's total of 1000.0 and quantity of
        // 10 appear on the next line.
        assertTrue(shows(row, "状态:收益中"));
        assertTrue(shows(row, "总价:1000.0  数量:10"));
        assertTrue(shows(row, "到期日期:" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(TERM))));
        assertTrue(shows(row, "订单号:" + mine.get("subOrderNumber")));

        // The quick-redeem button opens a dialog asking for a reason.
        row.findViewById(R.id.btn_get1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_sure).performClick();
        // Confirming without a reason is rejected with a toast and leaves the dialog open.
        assertEquals("请输入赎回原因", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.ed_content)).setText("急用钱");
        dialog.findViewById(R.id.btn_sure).performClick();
        // The server sets APPLYREDEEM on the order map and stores the reason, and the dialog
        // closes.
        waitUntil(() -> "APPLYREDEEM".equals(mine.get("orderStatus")) && !dialog.isShowing());
        assertEquals("急用钱", mine.get("redeemReason"));
        // The list reloads with the order's status label changed to the redeem-applied one.
        waitUntil(() -> rows(list) == 1 && shows(row(list, 0), "状态:申请赎回"));
    }

    @Test
    public void freeWineListsMyRebateOrders() {
        Map<String, Object> me = user();
        order(me, goods("免费红酒", "REBATE"), "PAID");
        // A PAID futures order must not appear among the free wine.
        order(me, goods("不是免费的期酒", "FUTURES"), "PAID");
        loginOnDevice(me);

        FreeActivity free = start(FreeActivity.class, null);
        waitUntil(() -> rows(list(free)) == 1);
        View row = row(list(free), 0);
        assertTrue(shows(row, "免费红酒"));
        // Shows the goods price, 100.0, rather than the order total, and counterfee 0.5 as a daily
        // percentage.
        assertTrue(shows(row, "总价：100.0      每日返点：0.5%"));
        assertTrue(shows(row, "购买日期：2026-12-01 10:00:00"));
    }

    @Test
    public void myAuctionsListMyBoughtOrdersWithTheirIncomeType() {
        Map<String, Object> me = user();
        // SUCCESS and PAID orders are listed as bought, while the INIT order must be absent.
        order(me, goods("拍得期酒", "FUTURES"), "SUCCESS");
        order(me, goods("普通红酒", "ORDINARY"), "PAID");
        order(me, goods("未付款红酒", "ORDINARY"), "INIT");
        loginOnDevice(me);

        RevenueInfoActivity auctions = start(RevenueInfoActivity.class, null);
        ListView list = list(auctions);
        waitUntil(() -> rows(list) == 2);
        // The ordinary PAID order comes first, then the futures SUCCESS order showing its
        // createDate and amount 1000.0.
        assertTrue(shows(row(list, 0), "普通红酒"));
        assertTrue(shows(row(list, 0), "收益类型：普通"));
        assertTrue(shows(row(list, 1), "拍得期酒"));
        assertTrue(shows(row(list, 1), "收益类型：期货收益"));
        assertTrue(shows(row(list, 1), "收益时间：2026-12-01 10:00:00    金额：1000.0"));
        assertFalse(shows(list, "未付款红酒"));
    }

    @Test
    public void myGoodsDetailShowsTheGoods() {
        Map<String, Object> me = user();
        Map<String, Object> g = goods("详情期酒", "FUTURES");
        loginOnDevice(me);

        // Opens on the goods id, passed as an Integer extra.
        MyGoodsDetailActivity detail = start(MyGoodsDetailActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), MyGoodsDetailActivity.class).putExtra("id", (Integer) g.get("id")));
        // Waits for the loaded title field; the header title must carry the same name.
        waitUntil(() -> "详情期酒".equals(text(detail, R.id.title_textview)));
        assertEquals("详情期酒", text(detail, R.id.title_text));
        // Unit price 100.0, quantity 10 and total 1000.0, which equals 100 × 10.
        assertEquals("单价:￥100.0\n数量:10\n总价：￥1000.0", text(detail, R.id.now_price));
        // The add section stays hidden on this page.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_add).getVisibility());
        // Opening the detail records the goods id under the user's id in the server's browsed map.
        assertTrue(server.store.browsed.get((Integer) me.get("id")).contains((Integer) g.get("id")));
    }
}
