package com.welritra.redwine.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Helpers of the merchant side's tests: a merchant of the replacement, his home screen and its pages. */
abstract class MerchantTestBase extends BackendTestBase {
    private static final AtomicInteger NEXT = new AtomicInteger();

    /** A unique phone number for a new user. */
    static String phone() {
        return "1390900" + String.format("%04d", NEXT.incrementAndGet());
    }

    /** A merchant user of the replacement, logged in on the device. */
    static Map<String, Object> loggedInMerchant() {
        Map<String, Object> merchant = server.store.addUser(phone(), "123456", 6);
        merchant.put("realName", "红酒小铺" + merchant.get("id"));
        loginOnDevice(merchant);
        return merchant;
    }

    /** The merchant home (what the merchant's role button starts). */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** Taps a row of the merchant home and returns the page it opens. */
    static View open(MainActivity home, int row) {
        home.findViewById(row).performClick();
        return shown(home);
    }

    /** The page shown now: the fragment added last that is still on screen. */
    static View shown(android.support.v4.app.FragmentActivity host) {
        waitUntil(() -> true);
        List<Fragment> all = host.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) != null && all.get(i).isAdded() && all.get(i).getView() != null) {
                return all.get(i).getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    static ListView list(View page) {
        return ((RefreshListViewLayout) page.findViewById(R.id.listviewlayout)).getListView().getRefreshableView();
    }

    /** Rows of a pull-to-refresh list (the list's header row left out). */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of the i-th row (from 0). */
    static View row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(list.getHeaderViewsCount() + i, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    /**
     * D5: taps a photo slot, picks 从相册选择 in the photo dialog, answers the album with a JPEG and waits until
     * the upload is over. Returns the photo's file.
     */
    static File pickPhoto(Activity host, View slot) throws IOException {
        File photo = File.createTempFile("album", ".jpg", host.getCacheDir());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        org.junit.Assert.assertEquals(Intent.ACTION_PICK,
                choose(host, slot, R.id.choose_album_button, new Intent().setData(Uri.fromFile(photo))));
        return photo;
    }

    /** D5 with the camera: 拍照, the camera answers with its picture, which is uploaded. */
    static void takePhoto(Activity host, View slot) {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        org.junit.Assert.assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
                choose(host, slot, R.id.take_photo_button, new Intent().putExtra("data", picture)));
    }

    /** Returns the action of the intent the photo dialog started. */
    private static String choose(Activity host, View slot, int way, Intent answer) {
        int before = server.store.files.size();
        slot.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(way).performClick();
        Intent asked = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, answer);
        waitUntil(() -> server.store.files.size() > before);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        return asked.getAction();
    }

}
