/*
 * Drives the message centre against the in-memory server store. A private message is seeded for a
 * logged-in user. The test then follows it from the unread badge on the me screen, to the last row
 * of the message list, to the detail fragment. It ends once the store records that user in the
 * message's readBy list.
 */
package com.welritra.redwine.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.shop.activity.MessageActivity;
import com.welritra.redwine.shop.activity.MessageDetailFragment;
import com.welritra.redwine.shop.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The message centre: public then private messages, a detail marks the message read. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends MeTestBase {

    @Test
    public void openingAPrivateMessageMarksItRead() {
        Map<String, Object> u = newLoggedInUser("吴十");
        // The test keeps the message map in `mine` so that it can later read the same object that
        // the server updates when the message is read.
        Map<String, Object> mine = new LinkedHashMap<String, Object>();
        mine.put("id", server.store.newId());
        mine.put("userId", u.get("id"));
        mine.put("content", "您的需求已有商家回复");
        mine.put("createName", "客服小王");
        mine.put("createDate", "2026-12-03 08:00:00");
        server.store.messages.add(mine);

        MyActivity me = start(MyActivity.class, null);
        TextView badge = (TextView) me.findViewById(R.id.message_number_textview);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        me.findViewById(R.id.btn_message).performClick();
        MessageActivity messages = start(MessageActivity.class, next(me));
        ListView rows = list(messages);
        waitUntil(() -> rows(rows) > 0);
        // Private messages come after the public ones, so the seeded message is expected in the
        // last row.
        int last = rows(rows) - 1;
        assertTrue(shows(row(rows, last), "您的需求已有商家回复"));

        // Item click positions are one more than the row index, as row 0 is clicked at position 1
        // elsewhere too. The view argument is null because only the position is needed here.
        rows.performItemClick(null, last + 1, 0);
        View detail = messages.getSupportFragmentManager()
                .findFragmentByTag(MessageActivity.TAG + "-" + MessageDetailFragment.TAG).getView();
        assertTrue(shows(detail.findViewById(R.id.name_textview), "客服小王"));
        assertTrue(shows(detail.findViewById(R.id.message_textview), "您的需求已有商家回复"));
        // The read mark reaches the store only after the detail's request has run, so the test
        // polls for it. getOrDefault with an empty list keeps the check from failing before a
        // readBy key exists.
        waitUntil(() -> ((List<?>) mine.getOrDefault("readBy", java.util.Collections.emptyList())).contains(u.get("id")));
    }
}
