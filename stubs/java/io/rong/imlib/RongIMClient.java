// Stand-in for the RongCloud IM client (a cloud chat service that can't be had): chat rooms kept in this process.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One client per user. The rooms (room id -> members by user id, in join order) are shared by all clients of the
 * process, so a second client made with the constructor plays another user's device. Callbacks and received
 * messages arrive on the main thread.
 */
public class RongIMClient {
    private static final Map<String, LinkedHashMap<String, RongIMClient>> rooms = new HashMap<>();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static RongIMClient instance;

    private final String userId;
    private final Map<String, Integer> unread = new HashMap<>();
    private OnReceiveMessageListener receiveListener;

    public RongIMClient(String userId) {
        this.userId = userId;
    }

    public static void init(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /** Makes the given user's client the one getInstance returns. */
    public static RongIMClient connect(String userId) {
        instance = new RongIMClient(userId);
        return instance;
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        this.receiveListener = listener;
    }

    /** Joins (or rejoins, moving to the end) the room; no history is kept, so defMessageCount pulls nothing. */
    public void joinChatRoom(String roomId, int defMessageCount, final OperationCallback callback) {
        synchronized (rooms) {
            LinkedHashMap<String, RongIMClient> members = rooms.get(roomId);
            if (members == null) {
                members = new LinkedHashMap<>();
                rooms.put(roomId, members);
            }
            members.remove(userId);
            members.put(userId, this);
        }
        post(new Runnable() {
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void quitChatRoom(String roomId, final OperationCallback callback) {
        final boolean member;
        synchronized (rooms) {
            LinkedHashMap<String, RongIMClient> members = rooms.get(roomId);
            member = members != null && members.remove(userId) != null;
            if (member && members.isEmpty()) {
                rooms.remove(roomId);
            }
        }
        post(new Runnable() {
            public void run() {
                if (member) {
                    callback.onSuccess();
                } else {
                    callback.onError(ErrorCode.NOT_IN_CHATROOM);
                }
            }
        });
    }

    /** Stamps the message with its sent time and hands it to the room's other members. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            final ResultCallback<Message> callback) {
        final List<RongIMClient> others = new ArrayList<>();
        synchronized (rooms) {
            LinkedHashMap<String, RongIMClient> members = rooms.get(targetId);
            if (members == null || !members.containsKey(userId)) {
                post(new Runnable() {
                    public void run() {
                        callback.onError(ErrorCode.NOT_IN_CHATROOM);
                    }
                });
                return;
            }
            others.addAll(members.values());
        }
        others.remove(this);
        final Message message = new Message(targetId, userId, content, System.currentTimeMillis());
        for (final RongIMClient other : others) {
            post(new Runnable() {
                public void run() {
                    other.receive(message);
                }
            });
        }
        post(new Runnable() {
            public void run() {
                callback.onSuccess(message);
            }
        });
    }

    private void receive(Message message) {
        Integer count = unread.get(message.getTargetId());
        unread.put(message.getTargetId(), count == null ? 1 : count + 1);
        if (receiveListener != null) {
            receiveListener.onReceived(message, 0);
        }
    }

    /** Lists up to count member ids; RC_CHAT_ROOM_MEMBER_DESC puts the latest to join first. */
    public void getChatRoomInfo(String roomId, int count, ChatRoomInfo.ChatRoomMemberOrder order,
                                final ResultCallback<ChatRoomInfo> callback) {
        List<String> ids = new ArrayList<>();
        synchronized (rooms) {
            LinkedHashMap<String, RongIMClient> members = rooms.get(roomId);
            if (members != null) {
                ids.addAll(members.keySet());
            }
        }
        if (order == ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC) {
            java.util.Collections.reverse(ids);
        }
        final ChatRoomInfo info = new ChatRoomInfo(new ArrayList<>(ids.subList(0, Math.min(count, ids.size()))));
        post(new Runnable() {
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    /** Resets the unread count of the conversation; true when it had unread messages. */
    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        return unread.remove(targetId) != null;
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        NOT_IN_CHATROOM
    }
}
