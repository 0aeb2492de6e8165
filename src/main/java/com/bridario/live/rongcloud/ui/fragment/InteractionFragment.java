/*
 * Inflates the chat list layout and gives it the chat adapter owned by the host activity. Rows
 * that the activity adds to that adapter show here without being copied.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridario.live.R;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.widget.ChatListView;

/**
 * 互动：显示直播间的聊天消息（与全屏聊天列表同一个适配器）。
 */
public class InteractionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatListView view = (ChatListView) inflater.inflate(R.layout.fragment_interaction, container, false);
        // The cast requires the fragment to sit in a LiveShowActivity; any other host throws
        // ClassCastException here.
        view.setAdapter(((LiveShowActivity) getActivity()).getChatListAdapter());
        return view;
    }
}
