/*
 * Covers the merchant's own details in three places. A newly registered merchant sends his details
 * and photos, and each missing photo is asked for in turn. A customer applies to join from the
 * join screen. A merchant views his read-only profile. Each test seeds a user in the server store,
 * drives the form, and checks the store's user map and the form's state.
 */
package com.welritra.redwine.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.welritra.redwine.R;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.shop.activity.ToJoinActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** D3 registration details after signing up as a merchant (with D5 its photos), D4 apply to join, D2 the own profile. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailsTest extends MerchantTestBase {

    @Test
    public void aNewMerchantSendsHisDetailsAndPhotos() throws Exception {
        // The merchant is added with role code 6 but not logged in; registration sends his details
        // by the uid and phone given to the fragment.
        Map<String, Object> merchant = server.store.addUser(phone(), "123456", 6);
        LoginActivity login = start(LoginActivity.class, null);
        ACache.get(login).put("myself.json", "");
        // what the registration's second step opens for a new merchant
        InfoFragment info = new InfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("isregister", true);
        args.putString("phone", (String) merchant.get("userName"));
        args.putInt("uid", (Integer) merchant.get("id"));
        info.setArguments(args);
        login.addFragment(R.id.root_layout, info, "RegisterSecondStepFragment", "InfoFragment");
        View form = info.getView();
        // The mobile field is filled from the phone argument, not typed.
        assertEquals(merchant.get("userName"), text(form, R.id.mobile_EditText));

        type(form, R.id.name_Edittext, "城南酒行");
        type(form, R.id.address_EditText, "北京市东城区1号");
        type(form, R.id.manager_EditText, "王五");
        type(form, R.id.remark_EditText, "进口红酒");
        click(form, R.id.submit_button);
        // Submit checks the avatar first and then the four document slots in order. Each loop turn
        // submits, expects that slot's toast, then fills the slot, so the next submit moves on to
        // the next toast.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        // The avatar goes through the camera button, and the four slots below go through the album
        // button.
        pickPhoto(login, form.findViewById(R.id.photo_layout), R.id.take_photo_button);
        int[] slots = {R.id.upload_image_01, R.id.upload_image_02, R.id.upload_image_03, R.id.upload_image_04};
        String[] asks = {"请上传营业执照", "请上传税务登记表", "请上传应用场所", "请上传店铺诚信承诺协议"};
        for (int i = 0; i < 4; i++) {
            click(form, R.id.submit_button);
            assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
            pickPhoto(login, form.findViewById(slots[i]), R.id.choose_album_button);
        }
        // The fourth slot's delete button becomes visible once that slot holds a photo.
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete_button04).getVisibility());

        click(form, R.id.submit_button);
        waitForToast("提交成功，等待管理员审核");
        assertEquals("城南酒行", merchant.get("realName"));
        assertEquals("北京市东城区1号", merchant.get("shopAddress"));
        assertEquals("王五", merchant.get("chief"));
        // The shop type is not typed in; the form sends this value on its own.
        assertEquals("普通红酒", merchant.get("shopType"));
        // The logo and agreement URLs are keys of files the store received, so the photos were
        // really uploaded.
        assertTrue(server.store.files.containsKey(merchant.get("logoUrl")));
        assertTrue(server.store.files.containsKey(merchant.get("commitAgreeUrl")));
        // Apply status 0 is stored once the details are submitted, and the fragment is removed
        // afterwards.
        assertEquals(0, merchant.get("applyStatus"));
        assertFalse(info.isAdded());
    }

    @Test
    public void aCustomerAppliesToJoin() throws Exception {
        // A customer, role code 1, rather than a merchant, applies through the join screen.
        Map<String, Object> customer = server.store.addUser(phone(), "123456", 1);
        loginOnDevice(customer);
        ToJoinActivity join = start(ToJoinActivity.class, null);
        click(join.getWindow().getDecorView(), R.id.btn_join);
        View form = shown(join);
        // The join form saves through its right button, which reads the save label, and its mobile
        // field is filled from the logged-in user.
        assertEquals("保存", text(form, R.id.right_btn));
        assertEquals(customer.get("userName"), text(form, R.id.mobile_EditText));

        type(form, R.id.name_Edittext, "东门酒坊");
        type(form, R.id.address_EditText, "天津市和平区3号");
        type(form, R.id.manager_EditText, "钱七");
        type(form, R.id.remark_EditText, "红酒批发");
        pickPhoto(join, form.findViewById(R.id.photo_layout), R.id.choose_album_button);
        for (int slot : new int[] {R.id.upload_image_01, R.id.upload_image_02, R.id.upload_image_03, R.id.upload_image_04}) {
            pickPhoto(join, form.findViewById(slot), R.id.choose_album_button);
        }
        // This form saves with its right button, not submit_button.
        click(form, R.id.right_btn);
        waitForToast("保存成功");
        assertEquals("东门酒坊", customer.get("realName"));
        assertEquals("钱七", customer.get("chief"));
        assertEquals(0, customer.get("applyStatus"));
        // The locally cached user is updated too. After saving, the form hides its save button and
        // locks its fields.
        assertEquals("东门酒坊", Utils.getUser().getRealName());
        assertEquals(View.GONE, form.findViewById(R.id.right_btn).getVisibility());
        assertFalse(form.findViewById(R.id.name_Edittext).isEnabled());
    }

    @Test
    public void theMerchantSeesHisProfile() {
        Map<String, Object> merchant = server.store.addUser(phone(), "123456", 6);
        // Profile fields are set directly on the store's user before login, so the home and the
        // profile load them from there.
        merchant.put("realName", "城北酒行");
        merchant.put("shopAddress", "北京市西城区2号");
        merchant.put("chief", "赵六");
        merchant.put("remark", "只卖干红");
        loginOnDevice(merchant);
        MainActivity home = home();
        assertEquals("城北酒行", text(home, R.id.name_textview));

        View profile = open(home, R.id.info_layout);
        assertEquals("城北酒行", text(profile, R.id.name_Edittext));
        assertEquals("北京市西城区2号", text(profile, R.id.address_EditText));
        assertEquals(merchant.get("userName"), text(profile, R.id.mobile_EditText));
        assertEquals("赵六", text(profile, R.id.manager_EditText));
        assertEquals("只卖干红", text(profile, R.id.remark_EditText));
        // The profile is read-only: the name field is disabled and the submit button is hidden.
        assertFalse(profile.findViewById(R.id.name_Edittext).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.submit_button).getVisibility());
    }
}
