/*
 * Drives the live plugin end to end under Robolectric. Each test calls exec on a Host page, then
 * checks several results: the JavaScript the plugin queued, the intent it started, the backend's
 * JSON state and the chat room's member list. start runs init and then play or publish, and
 * captures the room intent. open launches that intent as a LiveShowActivity and waits until its
 * user has joined the chat room. The backend state is reloaded before every test, and activities
 * are closed newest first after it, so no test sees another's rooms or counts.
 */
package com.dalbenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.model.Url;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.message.GiftMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;
import testsupport.Wait;

/** The live plugin as the page calls it: Cordova exec on a web view, answers and events read from its JS queue. */
@RunWith(RobolectricTestRunner.class)
public class ZXLLivePluginTest {
    /** A Cordova web view whose native-to-JS messages wait in the queue for the page to pull them. */
    public static class Host extends CordovaActivity {
        /**
         * Set when the engine is initialised, which happens when setUp loads the page, so it is
         * null before that.
         */
        NativeToJsMessageQueue queue;

        @Override
        protected CordovaWebViewEngine makeWebViewEngine() {
            return new SystemWebViewEngine(this, preferences) {
                @Override
                public void init(CordovaWebView view, CordovaInterface cordova, Client client, CordovaResourceApi api,
                                 PluginManager plugins, NativeToJsMessageQueue q) {
                    super.init(view, cordova, client, api, plugins, q);
                    // Mode 0 is chosen after super.init has run, and the captured queue is the one
                    // page() pops from.
                    q.setBridgeMode(0);
                    queue = q;
                }
            };
        }

        /**
         * Every call uses callback id cb1, so the page assertions match replies by that id. args
         * must be a JSON array string, since Cordova hands it to the plugin as such.
         */
        void exec(String action, String args) {
            appView.getPluginManager().exec("ZXLLivePlugin", action, "cb1", args);
        }
    }

    /**
     * Chat room id that members() queries and the anchor client joins. It pairs room 1001, the id
     * passed to play and publish, with tenant t1 from init.
     */
    static final String ROOM = "1001@t1";
    Host host;
    /**
     * Holds everything popped so far, in order, so a contains-check also matches messages popped
     * by earlier calls.
     */
    final StringBuilder page = new StringBuilder();
    /**
     * Controllers in opening order: index 0 is the host and index 1 is the room opened by open().
     * Tests that destroy the room themselves remove it from here first, so tearDown does not
     * destroy it a second time.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Reloads the data file so that room status, counts, viewers and comments start the same
        // in every test.
        BackendServer.reset();
        // Robolectric's media player rejects a data source with no registered info, so the room's
        // stream gets an entry with zero duration and zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://api.vendor.example:1935/live/1001"),
                new ShadowMediaPlayer.MediaInfo(0, 0));
        opened.add(Robolectric.buildActivity(Host.class).setup());
        host = (Host) opened.get(0).get();
        // CordovaActivity builds the web view on its first loadUrl, and that is when Host captures
        // the queue.
        host.loadUrl("file:///android_asset/www/index.html");
    }

    @After
    public void tearDown() {
        // Newest first, so the room is torn down before the host that started it. The idle then
        // runs whatever the destroys posted to the main looper.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String page() {
        // A null pop adds nothing. The return value is the whole accumulated page, not just this
        // pop.
        String js = host.queue.popAndEncodeAsJs();
        return page.append(js == null ? "" : js).toString();
    }

    static JsonObject room() {
        // This is the backend's live JSON object, so reads see its latest writes and writes here
        // change what it serves.
        return BackendServer.state().getAsJsonObject("rooms").getAsJsonObject("1001");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void init(String token, String userId, String name) {
        // The values are spliced into the JSON as they are, so the token, id and name must contain
        // no quotes or backslashes.
        host.exec("init", "[{\"tenantId\":\"t1\",\"token\":\"" + token + "\",\"apiUrl\":\"http://api.vendor.example:8006\","
                + "\"userId\":\"" + userId + "\",\"userName\":\"" + name + "\"}]");
    }

    /** init as the given user, then play or publish room 1001; returns the started room's intent. */
    Intent start(String token, String userId, String name, String action) {
        init(token, userId, name);
        host.exec(action, "[\"1001\",\"" + userId + "\"]");
        // A one-slot array lets the lambda keep what it polled. getNextStartedActivity removes the
        // intent it returns, so asking again would lose it.
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    LiveShowActivity open(Intent intent) {
        ActivityController<LiveShowActivity> c = Robolectric.buildActivity(LiveShowActivity.class, intent).setup();
        opened.add(c);
        // Flag 1 (publish) waits for the anchor u1 and any other flag waits for the viewer u2,
        // matching the ids the tests pass to start. A play intent carries 0, so it waits for u2.
        Wait.until(() -> members().contains(intent.getIntExtra(LiveShowActivity.KEY_FLAG, 0) == 1 ? "u1" : "u2"));
        return c.get();
    }

    static List<String> members() {
        List<String> ids = new ArrayList<>();
        // Asks for up to 10 members. The idle lets a callback posted to the main looper fill the
        // list before it is returned, and an error leaves it empty, which Wait.until treats as not
        // yet.
        RongIMClient.getInstance().getChatRoomInfo(ROOM, 10, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC,
                new RongIMClient.ResultCallback<ChatRoomInfo>() {
                    public void onSuccess(ChatRoomInfo info) {
                        ids.addAll(info.getMemberInfo());
                    }

                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    @Test
    public void initThenPlayOpensTheRoomAsViewer() {
        Intent intent = start("tk-viewer", "u2", "观众小李", "play");
        assertEquals(LiveShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(LiveShowActivity.KEY_FLAG, -1));
        // The target id extra is itself a JSON object whose zoom_id names the room.
        assertEquals("1001", JsonParser.parseString(intent.getStringExtra(LiveShowActivity.KEY_TARGETID))
                .getAsJsonObject().get("zoom_id").getAsString());
        // The backend's play call adds the caller's user id to viewers, once.
        assertEquals("[\"u2\"]", room().get("viewers").toString());
        // Cordova encodes a reply as callbackFromNative(id, success, status, ...). Here status 1
        // is PluginResult.Status.OK.
        assertTrue(page().contains("cordova.callbackFromNative('cb1',true,1,"));

        LiveShowActivity a = open(intent);
        // A viewer's room shows the anchor's name, not the viewer's own.
        assertEquals("主播小王", text(a.getWindow().getDecorView(), R.id.NamTv));
        assertEquals(View.GONE, a.findViewById(R.id.camera_switch_btn).getVisibility());
    }

    @Test
    public void publishWithoutPermissionsAnswersTheErrorAndOpensNothing() {
        init("tk-anchor", "u1", "主播小王");
        host.exec("publish", "[\"1001\",\"u1\"]");
        // No permissions were granted in this test; the idle lets the toast and the error reply be
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Here false marks a failure and status 9 is PluginResult.Status.ERROR.
        assertTrue(page().contains("cordova.callbackFromNative('cb1',false,9,[\"没有权限\"]"));
        assertEquals("请开启摄像头权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void publishOpensTheAnchorRoomAndClosingItEndsTheRoom() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Camera 1 is the front one. The anchor room is expected to open it first, and the switch
        // button to flip to 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // back
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Status starts at 0, so reading 1 after start proves that publish set it.
        room().addProperty("status", 0);

        Intent intent = start("tk-anchor", "u1", "主播小王", "publish");
        assertEquals(1, intent.getIntExtra(LiveShowActivity.KEY_FLAG, -1));
        // The URL extra carries the room's push URL, which the backend's publish answer copies
        // into url.
        assertEquals("rtmp://api.vendor.example:1935/live/1001", Url.fromJson(intent.getStringExtra(LiveShowActivity.KEY_URL)).getUrl());
        assertEquals(1, room().get("status").getAsInt());
        assertTrue(page().contains("cordova.callbackFromNative('cb1',true,1,[\"成功\"]"));

        LiveShowActivity a = open(intent);
        assertEquals(View.VISIBLE, a.findViewById(R.id.camera_switch_btn).getVisibility());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.camera_switch_btn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        a.findViewById(R.id.close_btn).performClick();
        // Confirming the close dialog should end the room. The backend sets status 2 on
        // stoppublish, and the page gets onLiveStopPublish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> room().get("status").getAsInt() == 2 && page().contains("window.onLiveStopPublish('1001');"));
        assertTrue(a.isFinishing());
        // The view is kept before the destroy so its text can still be read afterwards.
        TextView clock = a.findViewById(R.id.NamTv);
        // Destroying the room must release its wake lock and stop its clock; both are checked
        // next.
        opened.remove(1).pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        String shown = clock.getText().toString();
        // Three seconds of looper time are run, so any timer still posting updates would change
        // the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, clock.getText().toString()); // the live clock stopped with the room
    }

    @Test
    public void theRoomCarriesMessagesBetweenItsMembersAndQuitLeavesIt() {
        LiveShowActivity a = open(start("tk-viewer", "u2", "观众小李", "play"));
        Wait.until(() -> room().get("audience_count").getAsInt() == 0); // alone in the room
        List<Message> got = new ArrayList<>();
        // A second client for u1 acts as the anchor in the same chat room and records every
        // message that reaches it.
        RongIMClient anchor = new RongIMClient("u1");
        anchor.setOnReceiveMessageListener((message, left) -> got.add(message));
        // Errors throw AssertionError instead of being ignored.
        anchor.joinChatRoom(ROOM, 0, new RongIMClient.OperationCallback() {
            public void onSuccess() {
            }

            public void onError(RongIMClient.ErrorCode e) {
                throw new AssertionError(e);
            }
        });
        RongIMClient.ResultCallback<Message> sent = new RongIMClient.ResultCallback<Message>() {
            public void onSuccess(Message m) {
            }

            public void onError(RongIMClient.ErrorCode e) {
                throw new AssertionError(e);
            }
        };
        View screen = a.getWindow().getDecorView();

        ((EditText) a.findViewById(R.id.etInput)).setText("你好");
        a.findViewById(R.id.sendInput).performClick();
        // The backend's comments list must equal exactly this one text, so it held none before the
        // send.
        Wait.until(() -> !got.isEmpty() && room().get("comments").toString().equals("[\"你好\"]"));
        assertEquals("u2", got.get(0).getSenderUserId());
        assertEquals("你好", ((TextMessage) got.get(0).getContent()).getContent());
        // The sender's display name travels inside the message content.
        assertEquals("观众小李", got.get(0).getContent().getUserInfo().getName());

        // A like gift from the anchor should raise the heart count shown in the viewer's room.
        anchor.sendMessage(Conversation.ConversationType.CHATROOM, ROOM, new GiftMessage("like", "主播小王为主播点了赞"), sent);
        Wait.until(() -> text(screen, R.id.tvHeartCount).equals("87"));
        // user.join should make the room show one watcher and report that count to the backend's
        // audience_count.
        anchor.sendMessage(Conversation.ConversationType.CHATROOM, ROOM, CommandMessage.obtain("user.join", "u1"), sent);
        Wait.until(() -> text(screen, R.id.commTv).equals("1人在看") && room().get("audience_count").getAsInt() == 1);
        // user.quit from the anchor ends the live for the viewer, who is shown the ended dialog.
        anchor.sendMessage(Conversation.ConversationType.CHATROOM, ROOM, CommandMessage.obtain("user.quit", "u1"), sent);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ended.isShowing());
        assertEquals("你们的主播已经结束直播了", shadowOf(ended).getMessage().toString());

        // Cleared so that the next wait sees only the messages that follow quit.
        got.clear();
        // The plugin's quit should send user.quit to the room, drop u2 from the backend's viewers
        // and finish the room.
        host.exec("quit", "[]");
        Wait.until(() -> !got.isEmpty() && room().get("viewers").toString().equals("[]"));
        assertFalse(page().contains("'cb1',false,")); // quit is a known action
        assertEquals("user.quit", ((CommandMessage) got.get(0).getContent()).getName());
        assertTrue(a.isFinishing());
        opened.remove(1).pause().stop().destroy();
        // Once the room is destroyed, only the anchor client is left as a member.
        Wait.until(() -> members().equals(List.of("u1")));
    }

    @Test
    public void shareSheetItemSendsOnLiveShare() {
        LiveShowActivity a = open(start("tk-viewer", "u2", "观众小李", "play"));
        a.findViewById(R.id.ivShareSmall).performClick();
        // Item 0 of the share list is the post target, as share_to in the event shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The event carries the room's zoom_id and title, with an empty portrait URL.
        Wait.until(() -> page().contains("window.onLiveShare && window.onLiveShare("
                + "{\"share_to\":\"post\",\"zoom_id\":\"1001\",\"portrait_url\":\"\",\"title\":\"新品发布会直播\"});"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
