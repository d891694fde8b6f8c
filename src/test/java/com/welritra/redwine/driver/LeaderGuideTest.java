/*
 * Covers the pages that leaders, guides and leader managers reach from their role button: home,
 * profile form, customer list with its team filter, income list, feedback, and the avatar change
 * from the me page. Users are created by role type; these tests use 1 for customers, 2 for
 * leaders, 3 for managers and 4 for guides. A customer is tied to his inviter by storing the
 * inviter's sn as his inviteID. The openHome and open helpers log in through the role button,
 * check the page title, and find each page by the fragment tag MainActivity.TAG plus the page
 * name. Results are checked on the server's user, order and feedback maps and on the locally
 * cached user.
 */
package com.welritra.redwine.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.juyouren.MainActivity;
import com.welritra.redwine.juyouren.MyUploadingFragment;
import com.welritra.redwine.shop.activity.MyActivity;
import com.welritra.redwine.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The leader/guide side: home, profile, customers, feedback, and the avatar change. */
@RunWith(RobolectricTestRunner.class)
public class LeaderGuideTest extends RoleTestBase {

    /** The home the user's role button opens, titled with his role. */
    private static MainActivity openHome(Map<String, Object> user, String title) {
        // The role button must lead to the juyouren MainActivity, which is then started by hand
        // from the intent.
        Intent intent = tapRoleButton(user);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity home = start(MainActivity.class, intent);
        assertEquals(title, text(home, R.id.title_text));
        return home;
    }

    /** Taps a button of the home page and returns the view of the page it opens. */
    private static View open(MainActivity home, int button, String page) {
        home.findViewById(button).performClick();
        // Pages open as fragments of the home, tagged with MainActivity.TAG, a dash and the page
        // name.
        return home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG + "-" + page).getView();
    }

    /** An order of the buyer in the given state (OrderData shape, as ordering keeps it). */
    private static void order(Map<String, Object> buyer, String status, double total) {
        // Prices are stored as maps holding a value key; freight is always 0 here.
        server.store.orders.add(new LinkedHashMap<String, Object>(Map.of("id", server.store.newId(), "userId",
                buyer.get("id"), "orderStatus", status, "totalPrice", Map.of("value", total), "freight", Map.of("value", 0), "createDate",
                "2026-12-01 10:00:00")));
    }

    @Test
    public void leaderHomeShowsWhoHeIsAndHisPages() {
        Map<String, Object> leader = newUser(2, "刘领队");
        // Role 2 gives the home the leader's title.
        MainActivity home = openHome(leader, "我是领队");

        assertEquals("刘领队", text(home, R.id.name_textview));
        assertEquals(leader.get("sn"), text(home, R.id.invitation_textview));
        // The my-shop button is shown on a leader's home.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_myshop).getVisibility());
        assertEquals("资料填写", text(open(home, R.id.info_layout, "InfoFragment"), R.id.title_text));
    }

    @Test
    public void guideFillsInHisProfileWithAvatarAndCard() {
        Map<String, Object> guide = newUser(4, "陈导");
        MainActivity home = openHome(guide, "我是导游");
        // Tapping the avatar opens the same profile form; for a guide it also carries the
        // guide-card upload.
        View form = open(home, R.id.head_imageview, "InfoFragment");
        assertEquals("导游证", text(form, R.id.upload_layout_name_textview));
        TextView edit = (TextView) form.findViewById(R.id.right_btn);

        edit.performClick();
        type(form, R.id.name_Edittext, "陈大导");
        type(form, R.id.code_EditText, "D-110101");
        form.findViewById(R.id.sex_EditText).performClick();
        // Choosing item 0 of the sex picker stores the value checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(form, R.id.age_EditText, "35");
        type(form, R.id.like_EditText, "爬山");
        type(form, R.id.language_EditText, "英语");
        type(form, R.id.desc_EditText, "十年导游");
        type(form, R.id.old_team_EditText, "老年团");
        type(form, R.id.like_team_EditText, "亲子团");
        // Two separate uploads, the avatar through the photo area and the guide card through the
        // upload image; each returns its stored path.
        String avatar = pickPhoto(home, form.findViewById(R.id.photo_layout), R.id.choose_album_button);
        String card = pickPhoto(home, form.findViewById(R.id.upload_image), R.id.choose_album_button);
        edit.performClick();
        waitForToast("保存成功");

        assertEquals("陈大导", guide.get("realName"));
        // Each typed field lands under its own server key; for example, the liked-team field ends
        // up under wantTourCarType.
        assertEquals("D-110101", guide.get("guideCardNumber"));
        assertEquals("男", guide.get("sex"));
        assertEquals("35", guide.get("age"));
        assertEquals("英语", guide.get("languageServices"));
        assertEquals("亲子团", guide.get("wantTourCarType"));
        assertEquals(avatar, guide.get("logoUrl"));
        assertEquals(card, guide.get("guideCardUrl"));
        assertEquals(card, Utils.getUser().getGuideCardUrl());
        // After saving, the button reverts and the form is read-only again.
        assertEquals("编辑", edit.getText().toString());
        assertTrue(!form.findViewById(R.id.name_Edittext).isEnabled());
    }

    @Test
    public void leaderManagerSeesHisCustomersAndFiltersHisTeam() {
        Map<String, Object> manager = newUser(3, "周经理");
        Map<String, Object> traveller = newUser(1, "游客甲");
        Map<String, Object> leader = newUser(2, "领队乙");
        Map<String, Object> stranger = newUser(1, "路人丙");
        // The traveller and the leader give the manager's sn as their inviteID; the stranger gives
        // another manager's, so he is left out.
        traveller.put("inviteID", manager.get("sn"));
        traveller.put("createDate", "2026-12-01 09:00:00");
        leader.put("inviteID", manager.get("sn"));
        leader.put("createDate", "2026-12-02 09:00:00");
        stranger.put("inviteID", newUser(3, "别的经理").get("sn"));

        View page = open(openHome(manager, "我是领队经理"), R.id.btn_myclient, "MyClientActivity");
        final ListView list = list(page);
        // Two customers are listed, the traveller first, with his createDate shown as the row
        // time.
        waitUntil(() -> rows(list) == 2);
        assertEquals("游客甲", text(row(list, 0), R.id.name_textview));
        assertEquals("2026-12-01 09:00:00", text(row(list, 0), R.id.time_textview));
        assertEquals("领队乙", text(row(list, 1), R.id.name_textview));

        // The team pulldown opens a popup with three filter choices.
        page.findViewById(R.id.pulldown_textview_team).performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listview);
        assertEquals(3, choices.getAdapter().getCount());
        // Choice 2 sets the label and reloads the list with only the leader; the role-1 traveller
        // drops out.
        choices.performItemClick(null, 2, 0);
        assertEquals("我的团队", text(page, R.id.pulldown_textview_team));
        // The list must also be visible again after the reload, not just hold one row.
        waitUntil(() -> rows(list) == 1 && list.getVisibility() == View.VISIBLE);
        assertEquals("领队乙", text(row(list, 0), R.id.name_textview));
    }

    @Test
    public void guideBillsListTheOrdersOfTheCustomersHeBrought() {
        Map<String, Object> guide = newUser(4, "孙导");
        Map<String, Object> customer = newUser(1, "游客丁");
        customer.put("inviteID", guide.get("sn"));
        // Three orders of the guide's customer in different states, plus one order of an uninvited
        // user that must not count.
        order(customer, "SUCCESS", 100);
        order(customer, "SEND", 30);
        order(customer, "INIT", 70);
        order(newUser(1, "路人戊"), "SUCCESS", 500);

        MainActivity home = openHome(guide, "我是导游");
        final ListView list = list(open(home, R.id.btn_my_income, "IncomeActivity"));
        // the header with the totals, then what is on the way: the sent order
        waitUntil(() -> rows(list) == 2);
        // In transit is the SEND order, 30; received is the SUCCESS order, 100; the total is 30 +
        // 100 = 130. Neither the INIT order of 70 nor the stranger's 500 counts anywhere.
        assertEquals("30.0", text(row(list, 0), R.id.money_textview));
        assertEquals("100.0", text(row(list, 0), R.id.already_income_textview));
        assertEquals("130.0", text(row(list, 0), R.id.total_income_textview));
        assertEquals("游客丁", text(row(list, 1), R.id.name_textview));
        // The customer's row shows the sent order's amount with two decimals.
        assertEquals("30.00", text(row(list, 1), R.id.income_textview));

        // The position passed adds the list's header views ahead of the customer row.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        // The detail opens as a fragment tagged IncomeActivity-IncomeOrderFragment and lists only
        // the customer's sent order.
        final ListView detail = list(home.getSupportFragmentManager()
                .findFragmentByTag("IncomeActivity-IncomeOrderFragment").getView());
        waitUntil(() -> rows(detail) == 1);
        assertEquals("￥30.0", text(row(detail, 0), R.id.total_price));
    }

    @Test
    public void leaderSendsFeedback() {
        Map<String, Object> leader = newUser(2, "吴领队");
        View page = open(openHome(leader, "我是领队"), R.id.btn_feedback, "FeedBackActivity");
        View send = page.findViewById(R.id.right_btn);

        send.performClick();
        // Sending empty feedback is rejected with a toast.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        type(page, R.id.feedback_EditText, "  希望多些线路  ");
        // The padded text is sent, and the content stored below has the spaces trimmed.
        send.performClick();
        waitForToast("发送成功");

        // The newest feedback is the last entry in the store.
        Map<String, Object> sent = server.store.feedbacks.get(server.store.feedbacks.size() - 1);
        assertEquals(leader.get("id"), sent.get("userId"));
        assertEquals("希望多些线路", sent.get("content"));
    }

    @Test
    public void userChangesHisAvatarFromTheMePage() {
        Map<String, Object> user = newUser(4, "郑导");
        // Logs the user in without the login screen, so the me page can be opened directly.
        loginOnDevice(user);
        MyActivity me = start(MyActivity.class, null);
        me.findViewById(R.id.head_imageview).performClick();
        // Tapping the avatar starts MyUploadingFragment, which is launched here from the captured
        // intent.
        Intent intent = next(me);
        assertEquals(MyUploadingFragment.class.getName(), intent.getComponent().getClassName());
        MyUploadingFragment page = start(MyUploadingFragment.class, intent);

        // Picking a photo saves it with no separate save tap, and the toast confirms it.
        String avatar = pickPhoto(page, page.findViewById(R.id.photo_layout), R.id.choose_album_button);
        waitForToast("保存成功");

        // The path reaches both the server's user and the cached user.
        assertEquals(avatar, user.get("logoUrl"));
        assertEquals(avatar, Utils.getUser().getLogoUrl());
    }
}
