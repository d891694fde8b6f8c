/*
 * Covers four uses of the user's score, each against the in-memory server store. The score history
 * is tested first: a header row with the current score, followed by one row per score record.
 * Paying part of an order with score lowers the score and adds a shopping record. A VIP recharge
 * entered on the VIP score screen creates an INIT recharge order and moves on to the payment
 * screen. The lottery screen spends score on a scratch card draw and reports the prize. The first
 * three open their screen through openScores, while the lottery activity is started directly.
 */
package com.welritra.redwine.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lxl.lotteries.show.ErinieShow;
import com.welritra.redwine.R;
import com.welritra.redwine.buy.BuyTestBase;
import com.welritra.redwine.buy.CartOrderPayTest;
import com.welritra.redwine.dao.PrizeData;
import com.welritra.redwine.shop.activity.BuyChoiceWayFragment;
import com.welritra.redwine.shop.activity.MyActivity;
import com.welritra.redwine.shop.activity.MyScoreListActivity;
import com.welritra.redwine.shop.activity.SpecialFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Scores: the score history, score paid for an order, a VIP recharge order, the lottery that spends the score. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest extends MeTestBase {

    /**
     * Logs the user in on the device and opens the me screen. It then clicks the given button and
     * starts the score list from the intent that the me screen fired. btn_myscore and
     * btn_myvipscore lead to the same activity.
     */
    private static MyScoreListActivity openScores(Map<String, Object> u, int button) {
        loginOnDevice(u);
        MyActivity me = start(MyActivity.class, null);
        me.findViewById(button).performClick();
        return start(MyScoreListActivity.class, next(me));
    }

    @Test
    public void scoreHistoryShowsTheScoreAndItsRecords() {
        Map<String, Object> u = newLoggedInUser("冯二");
        u.put("score", 30.0);
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("userId", u.get("id"));
        rec.put("scoreType", "COMMON");
        rec.put("type", 3);
        rec.put("channel", 1);
        rec.put("score", money(30));
        rec.put("createDate", "2026-12-04 12:00:00");
        server.store.scoreRecs.add(rec);

        MyScoreListActivity scores = openScores(u, R.id.btn_myscore);
        ListView rows = list(scores);
        // There are two rows: the header with the current score of 30, then the single seeded
        // record shown with a plus sign.
        waitUntil(() -> rows(rows) == 2);
        assertEquals("我的积分", text(scores, R.id.title_text));
        assertTrue(shows(row(rows, 0).findViewById(R.id.score_textview), "30"));
        assertTrue(shows(row(rows, 1), "赠送"));
        assertTrue(shows(row(rows, 1), "+30.0"));
    }

    @Test
    public void scorePaidForAnOrderIsListed() {
        // The buyer has a balance of 100 and a score of 30, and orders one bottle priced 20.
        Map<String, Object> g = BuyTestBase.goods(BuyTestBase.merchant("积分店"), "积分干红", 20, "ORDINARY");
        Map<String, Object> u = BuyTestBase.buyer(100);
        u.put("score", 30.0);
        BuyChoiceWayFragment pay = CartOrderPayTest.openPayScreen(CartOrderPayTest.placeOrder(g, 1));
        // The integral check box puts score toward the order before the rest is paid from the
        // balance.
        pay.findViewById(R.id.check_integral).performClick();
        BuyTestBase.payFromBalance(pay);
        // The score falls from 30 to 25, so 5 points went to this order. The shopping row below
        // shows them as -5.0.
        assertEquals(25.0, (Double) u.get("score"), 0);

        MyScoreListActivity scores = openScores(u, R.id.btn_myscore);
        ListView rows = list(scores);
        // The header row comes first, then the one shopping record created by the payment.
        waitUntil(() -> rows(rows) == 2);
        assertTrue(shows(row(rows, 1), "积分干红"));
        assertTrue(shows(row(rows, 1), "购物"));
        assertTrue(shows(row(rows, 1), "-5.0"));
    }

    @Test
    public void vipRechargeMakesAnOrderAndGoesToPay() {
        Map<String, Object> u = newLoggedInUser("陈三");
        u.put("vip", 1);
        // With vip set and a vipScore of 50, the VIP list shows only the header row, and it
        // carries 50.
        u.put("vipScore", money(50));
        MyScoreListActivity scores = openScores(u, R.id.btn_myvipscore);
        ListView rows = list(scores);
        waitUntil(() -> rows(rows) == 1);
        waitUntil(() -> shows(row(rows, 0).findViewById(R.id.score_textview), "50"));
        View header = row(rows, 0);

        // The header's submit text opens the recharge form as a fragment tagged with the activity
        // and fragment names.
        header.findViewById(R.id.submit_textview).performClick();
        View form = scores.getSupportFragmentManager()
                .findFragmentByTag("MyScoreListActivity-MyVipRechargeFragment").getView();
        type(form, R.id.money_edittext, "100");
        form.findViewById(R.id.submit_button).performClick();
        // The typed amount leads to a started activity whose intent targets the payment screen and
        // is flagged as a VIP order.
        Intent pay = waitForNext(scores);
        assertEquals(BuyChoiceWayFragment.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isviporder", false));
        // The recharge order is the newest entry in the store. Its amount is a money map whose
        // value matches the typed 100.
        Map<String, Object> order = server.store.rechargeOrders.get(server.store.rechargeOrders.size() - 1);
        assertEquals(u.get("id"), order.get("userId"));
        assertEquals("INIT", order.get("status"));
        assertEquals(100.0, (Double) ((Map<?, ?>) order.get("amount")).get("value"), 0);
    }

    @Test
    public void lotteryDrawSpendsTheScoreAndTellsTheWin() {
        Map<String, Object> u = newLoggedInUser("褚四");
        u.put("score", 100.0);
        loginOnDevice(u);
        // The cheap prize costs 40, which a score of 100 covers. The dear prize copies every field
        // of the cheap one and then gets its own id and a cost of 1000.
        Map<String, Object> cheap = new LinkedHashMap<String, Object>();
        cheap.put("id", server.store.newId());
        cheap.put("name", "开瓶器");
        cheap.put("score", 40.0);
        cheap.put("prizeInfo", "开瓶器一个");
        cheap.put("winRate", 1.0);
        Map<String, Object> dear = new LinkedHashMap<String, Object>(cheap);
        dear.put("id", server.store.newId());
        dear.put("score", 1000.0);
        // Both prizes go to the front of the list. Cheap is added last, so it ends up at index 0,
        // ahead of dear.
        server.store.prizes.add(0, dear);
        server.store.prizes.add(0, cheap);

        SpecialFeedActivity lottery = start(SpecialFeedActivity.class, null);
        TextView score = (TextView) lottery.findViewById(R.id.enable_score_textview);
        ViewPager pager = (ViewPager) lottery.findViewById(R.id.vp);
        // Pages and score load asynchronously, so the test waits until the pager has pages and the
        // score reads 100.
        waitUntil(() -> pager.getAdapter().getCount() > 0 && score.getText().toString().startsWith("100"));
        View page = null;
        // Each attached pager page tags btn_01 with its PrizeData. The cheap prize's page is found
        // by comparing ids, not by child position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object prize = pager.getChildAt(i).findViewById(R.id.btn_01).getTag();
            if (((PrizeData) prize).getId() == (Integer) cheap.get("id")) {
                page = pager.getChildAt(i);
            }
        }

        // btn_02 on the cheap prize's page is refused with the not-enough-score toast.
        page.findViewById(R.id.btn_02).performClick();
        assertEquals("对不起积分不足", ShadowToast.getTextOfLatestToast());

        // A draw through btn_01 costs the prize's 40 points, so the shown score goes from 100 to
        // 60.
        page.findViewById(R.id.btn_01).performClick();
        waitUntil(() -> score.getText().toString().startsWith("60"));
        Dialog card = ShadowDialog.getLatestDialog();
        ErinieShow scratch = (ErinieShow) card.findViewById(R.id.erinieshow);
        // The card has to be laid out before its size can drive the strokes.
        waitUntil(() -> scratch.getWidth() > 0);
        // This scratches the whole card. Every 10 pixels down, the loop sends a down event at the
        // left edge and a move event to the full width.
        for (int y = 0; y < scratch.getHeight(); y += 10) {
            long t = SystemClock.uptimeMillis();
            scratch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            scratch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, scratch.getWidth(), y, 0));
        }
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("开瓶器一个"));
        // The store's score matches the screen: 100 minus 40.
        assertEquals(60.0, (Double) u.get("score"), 0);
        Map<String, Object> rec = server.store.scoreRecs.get(server.store.scoreRecs.size() - 1);
        // The draw leaves a new score record of type 1 for this user, as the last entry in
        // scoreRecs.
        assertEquals(1, rec.get("type"));
        assertEquals(u.get("id"), rec.get("userId"));
    }
}
