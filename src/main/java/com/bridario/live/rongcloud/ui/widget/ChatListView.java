package com.bridario.live.rongcloud.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天列表：数据变化时始终滚动到最新一条。
 */
public class ChatListView extends ListView {

    /**
     * Only this two-argument constructor exists, so the view can be inflated from layout XML but
     * not created in code with just a Context.
     */
    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
        setStackFromBottom(true);
    }
}
