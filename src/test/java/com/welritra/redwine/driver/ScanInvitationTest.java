/*
 * Tests that scanning a QR code fills the registration's invitation field. The test places the
 * second registration step on the login screen and follows its scan button to the capture screen.
 * It then feeds that screen's camera a single preview frame drawn from the inviter's link. The
 * capture result is handed back to the login screen, whose step must then show only the inviter's
 * code.
 */
package com.welritra.redwine.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welritra.redwine.R;
import com.welritra.redwine.ZXing.Scanning.CaptureActivity;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.login.RegisterFirstStepFragment;
import com.welritra.redwine.login.RegisterSecondStepFragment;
import com.welritra.redwine.utils.MyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Scanning an inviter's QR code fills the registration's invitation code. */
@RunWith(RobolectricTestRunner.class)
public class ScanInvitationTest extends RoleTestBase {

    /** A preview frame (NV21) of a QR code filling the camera's picture: its luminance plane, then the colour. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The code is drawn at the preview size, so each luminance byte of the frame maps to
        // exactly one matrix cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full luminance plane plus half as many colour bytes; for example, 640×480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Row-major fill, where index i is column i % width and row i / width; dark modules
            // become 0 and light ones 255. The colour bytes stay at zero.
            frame[i] = matrix.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        return frame;
    }

    @Test
    public void scanningTheInvitersCodeFillsTheInvitationField() throws Exception {
        // A role-2 user whose sn is the code to be scanned.
        String inviterCode = (String) newUser(2, "扫码领队").get("sn");
        LoginActivity login = start(LoginActivity.class, null);
        // The second registration step, with the arguments the first step gives it.
        RegisterSecondStepFragment step = new RegisterSecondStepFragment();
        // These arguments play the part of what the first step passes on: a phone, a code, user
        // type 1, and a flag saying this is not a password reset.
        Bundle args = new Bundle();
        args.putString("phone", "13912345678");
        args.putString("code", "1234");
        args.putInt("usertype", 1);
        args.putBoolean("isforget_password", false);
        step.setArguments(args);
        login.addFragment(R.id.root_layout, step, RegisterFirstStepFragment.TAG, "RegisterSecondStepFragment");

        // The scan button starts the capture screen for a result, which is captured here.
        step.getView().findViewById(R.id.invitation_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        final CaptureActivity capture = start(CaptureActivity.class, scan.intent);
        // The camera the scanner opened sees the inviter's code as the app's download link.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame encodes MyConstant.downUrl followed by the inviter's sn, at the camera's own
        // preview size.
        shadowOf(camera).invokePreviewCallback(qrFrame(MyConstant.downUrl + inviterCode, camera.getParameters().getPreviewSize()));
        // The capture screen finishes with RESULT_OK once the frame is decoded.
        waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Delivered by hand because the capture screen was started separately from the login
        // screen.
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // Only the code ends up in the field, without the link prefix it was scanned with.
        assertEquals(inviterCode, text(step.getView(), R.id.invitation_edittext));
        assertTrue(step.getView().findViewById(R.id.invitation_edittext).getVisibility() == View.VISIBLE);
    }
}
