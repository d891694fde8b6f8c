/*
 * Drives LoginActivity under Robolectric through the account flows: customer and merchant login,
 * two-step registration for customers, merchants and a chosen role, password recovery and the
 * agreement page. Each test seeds users in server.store, opens the login screen, then types and
 * clicks on whatever fragment currently sits in R.id.root_layout, waiting for the next fragment,
 * toast or started activity. registerSteps serves registration and password recovery alike, and it
 * reads the SMS code the server stored for the phone. Outcomes are checked in the started intent,
 * in Utils.getUser and the "usertype" preference, and in the stored user map.
 */
package com.welritra.redwine.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.business.InfoFragment;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Accounts: login (customer, merchant), registration in two steps, forgotten password, role choice, agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends BackendTestBase {

    /** LoginActivity as its callers start it: a plain intent. */
    private static LoginActivity openLogin() {
        // The intent carries no extras, so the activity opens in its default mode, which the tests
        // use for customers; merchant login is reached by clicking juyouren_button afterwards.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return start(LoginActivity.class, intent);
    }

    /** The view of the fragment shown in the login screen's container (the screen itself when none is). */
    private static View shown(LoginActivity a) {
        // Looking up by container id returns the fragment added last to root_layout, so helpers
        // always act on the current step.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        // When the container is empty, for example after password recovery pops its fragments, the
        // decor view is searched instead, which is the activity's own login form.
        return f == null ? a.getWindow().getDecorView() : f.getView();
    }

    private static void waitFor(LoginActivity a, Class<?> fragment) {
        // Waiting rather than asserting is needed because the fragment changes only after a server
        // reply; isInstance on a null lookup is false, so an empty container keeps it waiting.
        waitUntil(() -> fragment.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.root_layout)));
    }

    private static void click(View screen, int id) {
        // performClick returns true only when a click listener is set, so this also fails when the
        // view has no handler.
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Waits until the activity starts the tab host and finishes. */
    private static void waitForTabHost(Activity a) {
        // The next started intent must target MainTabActivity, and the login activity must have
        // called finish.
        Intent started = waitForNext(a);
        assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static void login(View screen, String phone, String password) {
        type(screen, R.id.login_usename, phone);
        type(screen, R.id.login_password, password);
        click(screen, R.id.login_button);
    }

    /** Step 1 (phone, agreement when shown) and step 2 (the code the SMS brought, passwords, invitation). */
    private static void registerSteps(LoginActivity a, String phone, String password, String invitation) {
        type(shown(a), R.id.phone_edittext, phone);
        // The agreement row (R.id.user) is checked only when visible, because the merchant path
        // hides it while the customer path shows it and refuses to continue until the checkbox is
        // ticked.
        if (shown(a).findViewById(R.id.user).getVisibility() == View.VISIBLE) {
            ((CheckBox) shown(a).findViewById(R.id.cb_experience)).setChecked(true);
        }
        click(shown(a), R.id.submit_button);
        waitFor(a, RegisterSecondStepFragment.class);
        View second = shown(a);
        // The code is read from server.store.smsCodes by phone; the entry exists only after the
        // first step's submit, so this must follow the wait for the second step.
        type(second, R.id.verify_edittext, server.store.smsCodes.get(phone));
        type(second, R.id.password_edittext, password);
        type(second, R.id.password_sure_edittext, password);
        // A null invitation leaves the invitation field untouched.
        if (invitation != null) {
            type(second, R.id.invitation_edittext, invitation);
        }
        click(second, R.id.submit_button);
    }

    @Test
    public void customerLogsIn() {
        String phone = phone();
        // The third argument is the user type; 1 is the customer type, later seen as the
        // "usertype" preference "1", while 6 is used for merchants.
        Map<String, Object> user = server.store.addUser(phone, "wine123", 1);
        LoginActivity a = openLogin();

        login(shown(a), phone, "wine123");

        waitForTabHost(a);
        // After a successful login Utils.getUser holds the user, so its id must equal the id the
        // store generated.
        assertEquals(user.get("id"), Utils.getUser().getId());
        assertEquals(phone, Utils.getUser().getUserName());
    }

    @Test
    public void loginRefusesEmptyFieldsUnknownUsersWrongPasswordsAndNonMerchants() {
        String phone = phone();
        server.store.addUser(phone, "wine123", 1);
        LoginActivity a = openLogin();

        // Three refusals follow in turn on the same screen: an empty password, a fresh phone()
        // number that no stored user has, and a wrong password; the toast texts must match the
        // app's exactly.
        login(shown(a), phone, "");
        waitForToast("请输入用户名和密码");
        login(shown(a), phone(), "wine123");
        waitForToast("用户名不存在");
        login(shown(a), phone, "wine124");
        waitForToast("用户名或密码错错误");

        // After switching to merchant login, a type-1 customer is refused; no activity is started
        // and no user is kept on the device.
        click(shown(a), R.id.juyouren_button);
        login(shown(a), phone, "wine123");
        waitForToast("用户状态异常，请联系客服");
        assertNull(next(a));
        assertNull(Utils.getUser());
    }

    @Test
    public void merchantLogsIn() {
        String phone = phone();
        Map<String, Object> merchant = server.store.addUser(phone, "shop123", 6);
        // fullInfo is set on the stored merchant before login, and in this case the test expects
        // the tab host rather than a profile form.
        merchant.put("fullInfo", 1);
        LoginActivity a = openLogin();

        click(shown(a), R.id.juyouren_button);
        assertEquals("商家登录", text(shown(a), R.id.title_text));
        login(shown(a), phone, "shop123");

        waitForTabHost(a);
        assertEquals(merchant.get("id"), Utils.getUser().getId());
        // The user type is kept in preferences as the string "6", not as a number.
        assertEquals("6", SystemPreferences.getinstance().getString("usertype"));
    }

    @Test
    public void customerRegistersAndIsLoggedIn() {
        String phone = phone();
        // A separate existing customer acts as inviter; its "sn" value is typed as the invitation
        // code and must come back as the new user's inviteID.
        Map<String, Object> inviter = server.store.addUser(phone(), "wine123", 1);
        LoginActivity a = openLogin();

        click(shown(a), R.id.fast_register_button);
        assertEquals("新用户注册", text(shown(a), R.id.title_text));
        registerSteps(a, phone, "wine123", (String) inviter.get("sn"));

        waitForTabHost(a);
        Map<String, Object> user = server.store.userByName(phone);
        assertEquals(1, user.get("tourUserType"));
        assertEquals("wine123", user.get("password"));
        assertEquals(inviter.get("sn"), user.get("inviteID"));
        assertEquals(user.get("id"), Utils.getUser().getId());
        assertEquals("1", SystemPreferences.getinstance().getString("usertype"));
    }

    @Test
    public void merchantRegistersAndGoesOnToTheProfileForm() {
        String phone = phone();
        LoginActivity a = openLogin();

        click(shown(a), R.id.juyouren_button);
        click(shown(a), R.id.right_btn);
        // Merchant registration is reached through merchant login and right_btn; its first step
        // hides the agreement row.
        assertEquals(View.GONE, shown(a).findViewById(R.id.user).getVisibility());
        registerSteps(a, phone, "shop123", null);

        // Merchant registration ends on the business InfoFragment with the mobile field prefilled,
        // not on the tab host.
        waitFor(a, InfoFragment.class);
        assertEquals(phone, text(shown(a), R.id.mobile_EditText));
        Map<String, Object> merchant = server.store.userByName(phone);
        assertEquals(6, merchant.get("tourUserType"));
        assertEquals("MARCHANT", merchant.get("userType"));
        assertEquals("6", SystemPreferences.getinstance().getString("usertype"));
    }

    @Test
    public void registrationChecksThePhoneAgreementPasswordsAndCode() {
        String phone = phone();
        LoginActivity a = openLogin();
        click(shown(a), R.id.fast_register_button);
        View first = shown(a);

        // The order of refusals shows the app checks the agreement box before the phone: an empty
        // submit first asks for the agreement, then for a phone, then rejects the seven-digit
        // "1390000".
        click(first, R.id.submit_button);
        waitForToast("请阅读注册协议并勾选");
        ((CheckBox) first.findViewById(R.id.cb_experience)).setChecked(true);
        click(first, R.id.submit_button);
        waitForToast("请输入手机号");
        type(first, R.id.phone_edittext, "1390000");
        click(first, R.id.submit_button);
        waitForToast("请输入正确的手机号");

        type(first, R.id.phone_edittext, phone);
        click(first, R.id.submit_button);
        waitFor(a, RegisterSecondStepFragment.class);
        View second = shown(a);
        type(second, R.id.verify_edittext, server.store.smsCodes.get(phone));
        type(second, R.id.password_edittext, "wine123");
        // On the second step, mismatching passwords are refused before length is checked; then the
        // five-character "wine1" fails the length rule although both fields match.
        type(second, R.id.password_sure_edittext, "wine124");
        click(second, R.id.submit_button);
        waitForToast("两次密码不一致");
        type(second, R.id.password_edittext, "wine1");
        type(second, R.id.password_sure_edittext, "wine1");
        click(second, R.id.submit_button);
        waitForToast("密码长度必须大于6位数");

        // Picks a code that surely differs from the stored one: when the SMS code is "000000" the
        // wrong code is "000001", otherwise "000000".
        String wrong = server.store.smsCodes.get(phone).equals("000000") ? "000001" : "000000";
        type(second, R.id.verify_edittext, wrong);
        type(second, R.id.password_edittext, "wine123");
        type(second, R.id.password_sure_edittext, "wine123");
        click(second, R.id.submit_button);
        waitForToast("验证码错误");
        // None of the refused submits may create a user in the store.
        assertNull(server.store.userByName(phone));
    }

    @Test
    public void forgottenPasswordIsChanged() {
        String phone = phone();
        server.store.addUser(phone, "old1234", 1);
        LoginActivity a = openLogin();

        // Password recovery reuses the same two-step fragments, so registerSteps drives it too.
        click(shown(a), R.id.forget_password_button);
        assertEquals("找回密码", text(shown(a), R.id.title_text));
        registerSteps(a, phone, "new1234", null);

        waitForToast("密码修改成功");
        // On success the recovery fragments are removed, leaving the container empty so shown
        // falls back to the login form used just below.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.root_layout));
        assertEquals("new1234", server.store.userByName(phone).get("password"));
        // The old password is now refused and only the new one leads to the tab host.
        login(shown(a), phone, "old1234");
        waitForToast("用户名或密码错错误");
        login(shown(a), phone, "new1234");
        waitForTabHost(a);
    }

    @Test
    public void roleChoiceLeadsToRegistrationAsThatRole() {
        String phone = phone();
        LoginActivity a = openLogin();
        // The role choice fragment is added directly with the activity's addFragment, using the
        // same container, tag prefix and name pattern.
        a.addFragment(R.id.root_layout, new RegisterChoiceFragment(), LoginActivity.TAG, "RegisterChoiceFragment");
        View choice = shown(a);
        assertEquals("聚游人", text(choice, R.id.title_text));

        click(choice, R.id.submit_button);
        waitForToast("请选择要注册的身份");
        // Choosing 06 and then 04 leaves only 04's check mark visible, so the choice is single.
        click(choice, R.id.register_button_06);
        click(choice, R.id.register_button_04);
        assertEquals(View.GONE, choice.findViewById(R.id.register_check_06).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.register_check_04).getVisibility());
        click(choice, R.id.submit_button);

        waitFor(a, RegisterFirstStepFragment.class);
        registerSteps(a, phone, "lead123", null);
        // The role chosen with button 04 ends on the juyouren InfoFragment, named in full because
        // the business InfoFragment is imported, and is stored with tourUserType 3.
        waitFor(a, com.welritra.redwine.juyouren.InfoFragment.class);
        assertEquals(phone, text(shown(a), R.id.mobile_EditText));
        assertEquals(3, server.store.userByName(phone).get("tourUserType"));
    }

    @Test
    public void agreementShowsThePageOfTheUserType() throws Exception {
        LoginActivity a = openLogin();
        EcperienceFragment agreement = new EcperienceFragment();
        Bundle args = new Bundle();
        // The "usertype" argument 6 selects the asset page 6.htm.
        args.putInt("usertype", 6);
        agreement.setArguments(args);
        a.addFragment(R.id.root_layout, agreement, LoginActivity.TAG, "EcperienceFragment");

        assertEquals("注册协议", text(shown(a), R.id.title_text));
        WebView page = (WebView) shown(a).findViewById(R.id.webview);
        assertEquals("file:///android_asset/6.htm", shadowOf(page).getLastLoadedUrl());
        InputStream in = a.getAssets().open("6.htm");
        // The asset itself is read to confirm it is the merchant version of the agreement.
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("注册协议（商家）"));
        // left_btn removes the agreement fragment, emptying the container.
        click(shown(a), R.id.left_btn);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.root_layout));
    }
}
