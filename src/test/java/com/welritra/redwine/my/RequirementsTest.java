/*
 * Walks through publishing a requirement from the me screen and then closing it. The empty form
 * must be refused first. Then an album photo, a title, a description and contact fields are filled
 * in, and the submission is checked in the store. The new row appears as in progress, and closing
 * it from the detail view sets the stored reqStatus to 1 and hides the close button.
 */
package com.welritra.redwine.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.MyActivity;
import com.welritra.redwine.shop.activity.RequirementsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** "My requirements": publish one with a photo, see it listed, open it and close it. */
@RunWith(RobolectricTestRunner.class)
public class RequirementsTest extends MeTestBase {

    @Test
    public void publishWithAPhotoThenCloseIt() {
        Map<String, Object> u = newLoggedInUser("郑一");
        MyActivity me = start(MyActivity.class, null);
        me.findViewById(R.id.btn_need).performClick();
        RequirementsActivity needs = start(RequirementsActivity.class, next(me));
        assertEquals("我的需求", text(needs, R.id.title_text));

        needs.findViewById(R.id.right_btn).performClick();
        View form = needs.getSupportFragmentManager()
                .findFragmentByTag("RequirementsActivity-RequirementsAddFragment").getView();
        // Submitting with no input has to be refused with the incomplete-information toast before
        // any field is filled.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        // A photo from the album: the add cell opens the photo panel, the album answers with a picture.
        GridView grid = (GridView) form.findViewById(R.id.picture_detail_grid);
        // The first grid cell is the add cell. pickPhoto works through that cell's upload image
        // and the album button, and returns the path that the saved requirement must carry as
        // imgPath.
        String photo = pickPhoto(needs, grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload_image),
                R.id.choose_album_button);
        // The grid goes from 1 to 2 cells: the picked photo plus the add cell.
        waitUntil(() -> grid.getAdapter().getCount() == 2);

        type(form, R.id.title_Edittext, "求购2010年拉菲");
        type(form, R.id.desc_Edittext, "两箱，原箱");
        type(form, R.id.name_EditText, "郑一");
        type(form, R.id.mobile_EditText, "13900001111");
        form.findViewById(R.id.submit_button).performClick();
        waitForToast("发布成功");
        // The newest requirement is appended last to the store list, so the last entry is the one
        // just submitted.
        Map<String, Object> saved = server.store.requirements.get(server.store.requirements.size() - 1);
        assertEquals(u.get("id"), saved.get("userId"));
        assertEquals("求购2010年拉菲", saved.get("name"));
        assertEquals(photo, saved.get("imgPath"));

        ListView rows = list(needs);
        waitUntil(() -> rows(rows) == 1);
        assertTrue(shows(row(rows, 0), "求购2010年拉菲"));
        assertTrue(shows(row(rows, 0), "进行中"));

        // Row 0 is clicked at position 1, following the same one-position offset used in the
        // message list.
        rows.performItemClick(null, 1, 0);
        View detail = needs.getSupportFragmentManager()
                .findFragmentByTag("RequirementsActivity-RequirementsDetailActivity").getView();
        assertTrue(shows(detail.findViewById(R.id.type_textview), "进行中"));
        detail.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> shows(detail.findViewById(R.id.type_textview), "已完成"));
        assertEquals(View.GONE, detail.findViewById(R.id.submit_button).getVisibility());
        // The stored map is the one the server updated, so the close shows up here as reqStatus 1.
        assertEquals(1, saved.get("reqStatus"));
    }
}
