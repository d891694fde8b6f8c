/*
 * Exercises MyActivity, the "Me" tab, and the screens it opens: the profile header with VIP marks
 * and unread badge, nickname editing, log out, the phone and exchange-rate rows, and the VIP
 * application form. Users come from MeTestBase.newLoggedInUser, which adds a customer to
 * server.store and logs it in on the device; messages are seeded with message(). Screens opened by
 * a click are started with the intent MyActivity fired, so they get the same extras as in the app.
 * Results are checked in the store maps, in Utils.getUser, in toasts and in started intents.
 */
package com.welritra.redwine.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.shop.activity.AboutMeActivity;
import com.welritra.redwine.shop.activity.MyActivity;
import com.welritra.redwine.shop.activity.MyselfNickNameFragment;
import com.welritra.redwine.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The "Me" tab: profile, unread badge, nickname, log out and its help rows. */
@RunWith(RobolectricTestRunner.class)
public class MeScreenTest extends MeTestBase {

    private static Map<String, Object> message(int toUserId, String content) {
        // Each message gets a fresh store id and is addressed to toUserId; sender and date are
        // fixed values.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", server.store.newId());
        m.put("userId", toUserId);
        m.put("content", content);
        m.put("createName", "客服");
        m.put("createDate", "2026-12-01 10:00:00");
        server.store.messages.add(m);
        return m;
    }

    @Test
    public void meTabShowsProfileVipAndUnreadCount() {
        Map<String, Object> u = newLoggedInUser("王小红");
        u.put("vip", 1);
        // Logged in again after setting vip, because newLoggedInUser stored the device copy before
        // the flag existed.
        loginOnDevice(u);
        int id = (Integer) u.get("id");
        message(id, "订单已发货");
        message(id, "欢迎加入");
        // Two messages go to the user and one to id 0; the badge must read 2, so the id-0 message
        // is not counted.
        message(0, "全场包邮");

        MyActivity me = start(MyActivity.class, null);
        TextView badge = (TextView) me.findViewById(R.id.message_number_textview);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals("王小红", text(me, R.id.name_textview));
        assertEquals(View.VISIBLE, me.findViewById(R.id.vip_icon).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.btn_myvipscore).getVisibility());
    }

    @Test
    public void nicknameIsSavedAndKeptAsTheLoggedInUser() {
        Map<String, Object> u = newLoggedInUser("");
        MyActivity me = start(MyActivity.class, null);
        me.findViewById(R.id.editer_button).performClick();
        Intent next = next(me);
        MyselfNickNameFragment edit = start(MyselfNickNameFragment.class, next);
        EditText name = (EditText) edit.findViewById(R.id.name_edittext);

        // A nickname of only spaces is refused, so the check ignores surrounding blanks.
        name.setText("   ");
        edit.findViewById(R.id.submit_button).performClick();
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());

        name.setText("李四");
        edit.findViewById(R.id.submit_button).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The new nickname must reach both the stored user and the device copy, with the user id
        // unchanged.
        assertEquals("李四", u.get("realName"));
        assertEquals("李四", Utils.getUser().getRealName());
        assertEquals((Integer) u.get("id"), (Integer) Utils.getUser().getId());
    }

    @Test
    public void logOutForgetsTheUserAndOpensLogin() {
        newLoggedInUser("赵六");
        MyActivity me = start(MyActivity.class, null);
        me.findViewById(R.id.exit_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is run until idle so work posted by the dialog button completes before
        // the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(Utils.getUser());
        assertTrue(me.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                next(me).getComponent().getClassName());
    }

    @Test
    public void callAndExchangeRateRows() {
        newLoggedInUser("钱七");
        MyActivity me = start(MyActivity.class, null);

        me.findViewById(R.id.btn_mobile).performClick();
        Intent call = next(me);
        // The call row fires a "tel:" intent ending in the service_mobile string resource.
        assertTrue(call.getData().toString().startsWith("tel:"));
        assertTrue(call.getData().toString().endsWith(me.getString(R.string.service_mobile)));

        me.findViewById(R.id.btn_calculator).performClick();
        AboutMeActivity rates = start(AboutMeActivity.class, next(me));
        WebView web = (WebView) rates.findViewById(R.id.webview);
        // The exchange-rate row opens AboutMeActivity on a page whose URL contains
        // compute_forex.htm.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("compute_forex.htm"));
    }

    @Test
    public void vipApplicationIsSentForTheAdmin() {
        Map<String, Object> u = newLoggedInUser("蒋五");
        MyActivity me = start(MyActivity.class, null);
        // The row is hidden by the app for every user (left as written); its handler still opens the form.
        me.findViewById(R.id.apply_vip_textview).performClick();
        // The click adds the form fragment under the tag "MyActivity-VipApplyFragment", prefilled
        // with the user's real name; submitting it empty is refused.
        View form = me.getSupportFragmentManager().findFragmentByTag("MyActivity-VipApplyFragment").getView();
        assertEquals("蒋五", text(form, R.id.name_Edittext));
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.sex_EditText).performClick();
        // Item 1, the second sex option, must be sent as "女".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The birthday field opens a date dialog; accepting its default date fills the field,
        // which the next line waits for.
        form.findViewById(R.id.birthday_EditText).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ((TextView) form.findViewById(R.id.birthday_EditText)).length() > 0);
        int[] ids = {R.id.code_EditText, R.id.school_EditText, R.id.company_EditText, R.id.post_EditText,
                R.id.address_EditText, R.id.have_EditText, R.id.need_EditText};
        // The remaining fields get distinct non-empty texts built from their ids, so the
        // completeness check passes.
        for (int id : ids) {
            ((EditText) form.findViewById(id)).setText("填写" + id);
        }
        form.findViewById(R.id.submit_button).performClick();
        // Applications are kept in the store keyed by user id; the request must carry status
        // "INIT" and a birthday formatted as yyyy-MM-dd.
        waitUntil(() -> server.store.vipApplies.containsKey((Integer) u.get("id")));
        Map<String, String> sent = server.store.vipApplies.get((Integer) u.get("id"));
        assertEquals("INIT", sent.get("userStatus"));
        assertEquals("女", sent.get("sex"));
        assertTrue(sent.get("birthday").matches("\\d{4}-\\d{2}-\\d{2}"));
        waitForToast("提交成功，等待管理员审核");
    }
}
