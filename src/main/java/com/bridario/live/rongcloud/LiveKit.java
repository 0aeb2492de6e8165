/*
 * Holds the chat session in static fields shared by every caller. setCurrentUser connects under
 * the user's id and attaches the one receive listener. joinChatRoom records the room that
 * sendMessage and quitChatRoom use later, so it has to come first. Received and successfully sent
 * messages are fanned out to each registered Handler. StartActive asks the HTTP API for a room and
 * opens LiveShowActivity with it.
 */
package com.bridario.live.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.live.rongcloud.model.Result;
import com.bridario.live.rongcloud.ui.LiveShowActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 直播聊天室：当前用户、加入的聊天室，消息交给注册的 Handler（what 0 收到，1 发出，obj 为 Message）。
 */
public class LiveKit {
    private static final String TAG = "LiveKit";

    private static UserInfo currentUser;
    private static String roomId;
    /**
     * A handler added twice gets every message twice, and removeEventHandler drops only its first
     * occurrence.
     */
    private static final List<Handler> eventHandlers = new ArrayList<>();

    private static final RongIMClient.OnReceiveMessageListener receiveListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            // The count of messages still to come is ignored; each message is dispatched as soon
            // as it arrives.
            dispatch(0, message);
            return false;
        }
    };

    public static void init(Context context) {
        RongIMClient.init(context);
    }

    /**
     * The user signs in to the chat service under their id.
     */
    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
        RongIMClient.connect(user.getUserId()).setOnReceiveMessageListener(receiveListener);
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void addEventHandler(Handler handler) {
        eventHandlers.add(handler);
    }

    public static void removeEventHandler(Handler handler) {
        eventHandlers.remove(handler);
    }

    /**
     * Each handler gets its own Message from obtainMessage, carrying the what code and the chat
     * message as obj to that handler's looper.
     */
    private static void dispatch(int what, Message message) {
        for (Handler handler : eventHandlers) {
            handler.sendMessage(handler.obtainMessage(what, message));
        }
    }

    public static void joinChatRoom(String chatRoomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        // Stored before the join completes, so the room id stays set even if the join later fails.
        roomId = chatRoomId;
        RongIMClient.getInstance().joinChatRoom(chatRoomId, defMessageCount, callback);
    }

    public static void quitChatRoom(RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    /**
     * Sends into the joined room as the current user; once sent it reaches the handlers as what 1.
     */
    public static void sendMessage(MessageContent content) {
        // The sender's UserInfo travels on the content, which is where ChatListAdapter reads the
        // name of a text message.
        content.setUserInfo(currentUser);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, roomId, content,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // Only successful sends are echoed to the handlers; send errors are only
                        // logged.
                        dispatch(1, message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.e(TAG, "sendMessage " + errorCode);
                    }
                });
    }

    /**
     * Asks the API for the room (publish 1: as its anchor, with the push URL; 0: to watch it), then opens the room.
     */
    public static void StartActive(final Activity activity, String liveId, String userId, final int publish) {
        // publish 1 selects the publish path and any other value the play path. For example,
        // watching liveId 42 posts to apiUrl + "/api/live/play/42".
        String url = LiveInfo.apiUrl + "/api/live/" + (publish == 1 ? "publish/" : "play/") + liveId;
        Log.d(TAG, "StartActive " + url + " user " + userId);
        // Tagged with the activity so the request can be cancelled by that tag.
        OkGo.<String>post(url).tag(activity).headers("token", LiveInfo.token).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Result<JsonObject> result = new Gson().fromJson(s, new TypeToken<Result<JsonObject>>() {
                }.getType());
                // The whole data element is passed on as JSON text, not one of its fields. It
                // serves as the room target id and, for the anchor, as the push URL too.
                String room = result.getData().toString();
                Intent intent = new Intent(activity, LiveShowActivity.class);
                intent.putExtra(LiveShowActivity.KEY_TARGETID, room);
                intent.putExtra(LiveShowActivity.KEY_FLAG, publish);
                if (publish == 1) {
                    intent.putExtra(LiveShowActivity.KEY_URL, room);
                }
                activity.startActivity(intent);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(activity, "进入直播间失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
