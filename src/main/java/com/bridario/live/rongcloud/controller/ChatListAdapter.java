/*
 * Each addMessage appends in arrival order and notifies the list. getView reuses convertView and
 * resets every field it sets on each bind, so a recycled row never carries over its last message.
 */
package com.bridario.live.rongcloud.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.ui.message.GiftMessage;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/**
 * 聊天室消息列表：文字消息显示发送人和内容，礼物/公告/进场提示显示其文字。
 */
public class ChatListAdapter extends BaseAdapter {

    /**
     * Items are only ever appended, and getItemId uses the position as the id.
     */
    private final List<MessageContent> mList = new ArrayList<>();

    public void addMessage(MessageContent content) {
        mList.add(content);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.tvChatName);
        TextView text = (TextView) view.findViewById(R.id.tvChatText);
        MessageContent content = mList.get(position);
        // Hidden first because rows are recycled; otherwise a row last used for a text message
        // would keep its name on a notice.
        name.setVisibility(View.GONE);
        if (content instanceof TextMessage) {
            name.setVisibility(View.VISIBLE);
            // The name comes from the UserInfo carried on the content, which LiveKit.sendMessage
            // sets on outgoing messages.
            name.setText(content.getUserInfo().getName() + "：");
            text.setText(((TextMessage) content).getContent());
        } else if (content instanceof GiftMessage) {
            // AnnouncementMessage is a GiftMessage too.
            text.setText(((GiftMessage) content).getContent());
        } else if (content instanceof InformationNotificationMessage) {
            text.setText(((InformationNotificationMessage) content).getMessage());
        } else {
            // Cleared so an unknown content type does not show the old text of a recycled row.
            text.setText("");
        }
        return view;
    }
}
