package com.bridario.live.rongcloud.ui.message;

import io.rong.imlib.model.MessageContent;

/**
 * A room message of a kind ("like", "gift", "anno") with its text.
 */
public class GiftMessage extends MessageContent {
    private String type;
    private String content;

    public GiftMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
