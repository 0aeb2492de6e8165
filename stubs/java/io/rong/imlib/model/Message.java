// Stand-in for RongCloud's message envelope (see io.rong.imlib.RongIMClient): content, sender, room and sent time.
package io.rong.imlib.model;

/**
 * Read-only in this stub, with no message id or setters, unlike RongCloud's Message.
 */
public class Message {
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;

    public Message(String targetId, String senderUserId, MessageContent content, long sentTime) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
