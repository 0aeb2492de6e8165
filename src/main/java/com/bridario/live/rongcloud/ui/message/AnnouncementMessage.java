/*
 * GiftMessage subtype carrying an extra public text field that its constructor never sets.
 */
package com.bridario.live.rongcloud.ui.message;

public class AnnouncementMessage extends GiftMessage{
    public String text;
    public AnnouncementMessage(String type, String content) {
        super(type, content);
    }
}
