package com.welritra.redwine.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welritra.redwine.R;
import com.welritra.redwine.ZXing.Scanning.CameraStandIn;
import com.welritra.redwine.ZXing.Scanning.CaptureActivity;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.login.RegisterFirstStepFragment;
import com.welritra.redwine.login.RegisterSecondStepFragment;
import com.welritra.redwine.utils.MyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Scanning an inviter's QR code fills the registration's invitation code. */
@RunWith(RobolectricTestRunner.class)
public class ScanInvitationTest extends RoleTestBase {

    /** The picture the camera sees: the inviter's code as the app's download link, drawn as a QR code. */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void scanningTheInvitersCodeFillsTheInvitationField() throws Exception {
        String inviterCode = (String) newUser(2, "扫码领队").get("sn");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second registration step, with the arguments the first step gives it.
        RegisterSecondStepFragment step = new RegisterSecondStepFragment();
        Bundle args = new Bundle();
        args.putString("phone", "13912345678");
        args.putString("code", "1234");
        args.putInt("usertype", 1);
        args.putBoolean("isforget_password", false);
        step.setArguments(args);
        login.addFragment(R.id.root_layout, step, RegisterFirstStepFragment.TAG, "RegisterSecondStepFragment");

        step.getView().findViewById(R.id.invitation_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        CameraStandIn.getOpened().deliverFrame(qrCode(MyConstant.downUrl + inviterCode));
        waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(inviterCode, text(step.getView(), R.id.invitation_edittext));
        assertTrue(step.getView().findViewById(R.id.invitation_edittext).getVisibility() == View.VISIBLE);
    }
}
