/*
 * Robolectric tests of a viewer in a live room. Each test opens a room through the same entry the
 * app uses, against the local test backend, then drives the views and checks both what is shown
 * and what the backend recorded. open sets the static LiveInfo and LiveKit state, calls
 * StartActive from a bare activity and builds LiveShowActivity from the intent that produced;
 * tearDown destroys the room. chat renders each adapter row to read it as displayed. Backend rooms
 * 1001 and 1002 differ: 1001 has a remark and documents, 1002 has neither.
 */
package com.bridario.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.controller.ChatListAdapter;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.animation.HeartLayout;
import com.bridario.live.rongcloud.ui.widget.HorizontalListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.rong.imlib.model.UserInfo;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * Set by each test so tearDown can pause, stop and destroy the room.
     */
    ActivityController<LiveShowActivity> room;

    @Before
    public void setUp() {
        // Restores the backend state, so like, gift and comment counts start from the same values
        // in every test.
        BackendServer.reset();
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    /** Opens a room as the viewer, the way the app does (the device's player plays any stream). */
    static ActivityController<LiveShowActivity> open(String zoomId) {
        // Every media source gets empty media info, so the shadow player accepts any stream URL
        // instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Static request settings read by the room code; the token also selects the viewer's
        // record among the backend's users.
        LiveInfo.apiUrl = "http://api.vendor.example:8006";
        LiveInfo.token = "tk-viewer";
        LiveInfo.tenantId = "t1";
        LiveKit.setCurrentUser(new UserInfo("u2", "观众小李", null));
        LiveKit.init(RuntimeEnvironment.getApplication());
        // StartActive needs an activity to start the room from; a bare one is enough, and its
        // started intents can be read back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveKit.StartActive(host, zoomId, "u2", 0);
        Intent[] started = new Intent[1];
        // The start may happen after a backend call, so the next started intent is polled; the
        // one-element array lets the lambda store it.
        Wait.until(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(LiveShowActivity.class, started[0]).setup();
    }

    static JsonObject backendRoom(String zoomId) {
        // Reads the backend's current state, so tests see the counts the app has sent.
        return BackendServer.state().getAsJsonObject("rooms").getAsJsonObject(zoomId);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The chat rows as shown: sender name (if any) and text. */
    static List<String> chat(LiveShowActivity a) {
        ChatListAdapter adapter = a.getChatListAdapter();
        ListView list = a.findViewById(R.id.chat_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, so a hidden name view reflects this row
            // alone.
            View row = adapter.getView(i, null, list);
            View name = row.findViewById(R.id.tvChatName);
            // Name and text are joined with nothing between, and a hidden name adds nothing, so a
            // row without a sender reads as its text only.
            rows.add((name.getVisibility() == View.VISIBLE ? text(row, R.id.tvChatName) : "") + text(row, R.id.tvChatText));
        }
        return rows;
    }

    @Test
    public void tabsShowRemarkAndDocumentsWithIconDateAndSize() {
        LiveShowActivity a = (room = open("1001")).get();
        TabLayout tabs = a.findViewById(R.id.tabs);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The pager is expected to open on the interaction tab; the remark page is at index 0 and
        // the documents page at index 2.
        assertEquals("互动", tabs.getTabAt(pager.getCurrentItem()).getText());
        tabs.getTabAt(0).select();
        // A tab page may not exist until it is selected, so each one is waited for.
        Wait.until(() -> a.findViewById(R.id.tvSummary) != null);
        assertEquals("新品发布会", text(a.getWindow().getDecorView(), R.id.tvSummary));

        tabs.getTabAt(2).select();
        Wait.until(() -> a.findViewById(R.id.lstDocument) != null);
        ListView docs = a.findViewById(R.id.lstDocument);
        assertEquals(2, docs.getAdapter().getCount());
        View pdf = docs.getAdapter().getView(0, null, docs);
        // The icon is identified by the resource it was created from, which differs by file type.
        assertEquals(R.mipmap.ico_attachment_type_pdf,
                shadowOf(((ImageView) pdf.findViewById(R.id.ivDocIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("plan.pdf", text(pdf, R.id.tvDocName));
        assertEquals("更新：2025-03-01", text(pdf, R.id.tvDocTime));
        // Sizes show two decimals in KB or MB, as 1.50KB and 2.00MB for the two documents.
        assertEquals("大小:1.50KB", text(pdf, R.id.tvDocSize));
        View pptx = docs.getAdapter().getView(1, null, docs);
        assertEquals(R.mipmap.ico_attachment_type_ppt,
                shadowOf(((ImageView) pptx.findViewById(R.id.ivDocIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("大小:2.00MB", text(pptx, R.id.tvDocSize));
    }

    @Test
    public void roomWithoutRemarkOrDocumentsShowsPlaceholders() {
        LiveShowActivity a = (room = open("1002")).get();
        // Room 1002 has no remark and no documents, and each placeholder lives on its own page, so
        // both are waited for.
        Wait.until(() -> a.findViewById(R.id.tvSummary) != null && a.findViewById(R.id.tvKong) != null);
        assertEquals("暂无内容", text(a.getWindow().getDecorView(), R.id.tvSummary));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvKong).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lstDocument).getVisibility());
    }

    @Test
    public void giftBarListsTheBagAndSendsAGift() {
        LiveShowActivity a = (room = open("1001")).get();
        HorizontalListView bar = a.findViewById(R.id.gifthlv);
        // The bag loads from the backend after the room opens.
        Wait.until(() -> bar.getAdapter().getCount() == 2); // 徽章 is type 1: not in the bar
        assertEquals("30", text(bar.getRootView(), R.id.tvjifen));

        a.findViewById(R.id.btnGiftSend).performClick();
        assertEquals("请选择礼物类型", ShadowToast.getTextOfLatestToast());

        // Opening the gift panel lays the bar out, so its children exist only after this.
        a.findViewById(R.id.ivGiftM).performClick();
        Wait.until(() -> bar.getChildCount() == 2);
        assertEquals("鲜花", text(bar.getChildAt(0), R.id.tvitemgiftname));
        bar.getChildAt(0).performClick();
        a.findViewById(R.id.btnGiftSend).performClick();
        bar.getChildAt(1).performClick(); // picked while the send is under way
        // The flower row then shows 2 left, matching the backend bag checked below, and the chat
        // line names the flower: the pick made during the send did not change what was sent.
        Wait.until(() -> "已有2".equals(text(bar.getChildAt(0), R.id.tvitemgiftnumber)));
        Wait.until(() -> chat(a).contains("观众小李送了主播一个鲜花"));
        JsonObject bagFlower = BackendServer.state().getAsJsonObject("users").getAsJsonObject("tk-viewer")
                .getAsJsonArray("bag").get(0).getAsJsonObject();
        assertEquals(2, bagFlower.get("count").getAsInt());
        // After this one send, the room's gift counter stands at 8.
        assertEquals(8, backendRoom("1001").get("gift_count").getAsInt());

        bar.getChildAt(1).performClick(); // 掌声, none left
        a.findViewById(R.id.btnGiftSend).performClick();
        assertEquals("该礼物类型已经用完", ShadowToast.getTextOfLatestToast());
        // The used-up gift is then dropped from the bar, leaving only the flower.
        Wait.until(() -> bar.getChildCount() == 1);
        assertEquals("鲜花", text(bar.getChildAt(0), R.id.tvitemgiftname));
    }

    @Test
    public void likeAddsToTheHeartCountAndFloatsAHeartAway() {
        LiveShowActivity a = (room = open("1001")).get();
        HeartLayout hearts = a.findViewById(R.id.heart_layout);
        List<View> added = new ArrayList<>();
        // Records each view added to the heart layout, so hearts can be counted even after they
        // float away and are removed.
        hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        assertEquals("86", text(a.getWindow().getDecorView(), R.id.tvHeartCount));
        a.findViewById(R.id.llLove).performClick();
        // Both the shown count and the backend must reach 87, one more than the 86 shown before
        // the tap.
        Wait.until(() -> "87".equals(text(a.getWindow().getDecorView(), R.id.tvHeartCount))
                && backendRoom("1001").get("like_count").getAsInt() == 87);
        // Exactly one heart is added per like.
        assertEquals(1, added.size());
        Wait.until(() -> hearts.getChildCount() == 0); // floated up and removed
    }

    @Test
    public void blankCommentSendsNothingAndAWordGoesToChatAndBackend() {
        LiveShowActivity a = (room = open("1001")).get();
        a.findViewById(R.id.tvChat).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llinputparent).getVisibility());
        EditText input = a.findViewById(R.id.etInput);
        // Whitespace-only input is neither sent nor cleared.
        input.setText("   ");
        a.findViewById(R.id.sendInput).performClick();
        assertEquals("   ", input.getText().toString());

        input.setText("你好");
        a.findViewById(R.id.sendInput).performClick();
        // The backend stores the text in the room's comments and raises comment_count to at least
        // 13.
        Wait.until(() -> chat(a).contains("观众小李：你好") && backendRoom("1001").get("comment_count").getAsInt() >= 13);
        assertEquals("[\"你好\"]", backendRoom("1001").get("comments").toString());
        // A successful send clears the input.
        assertTrue(input.getText().toString().isEmpty());
    }
}
