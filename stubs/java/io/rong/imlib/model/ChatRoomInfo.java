// Stand-in for RongCloud's chat room info (see io.rong.imlib.RongIMClient): the room's member ids.
package io.rong.imlib.model;

import java.util.List;

public class ChatRoomInfo {
    private final List<String> memberInfo;

    public ChatRoomInfo(List<String> memberInfo) {
        this.memberInfo = memberInfo;
    }

    /** The member user ids. */
    public List<String> getMemberInfo() {
        return memberInfo;
    }

    public enum ChatRoomMemberOrder {
        RC_CHAT_ROOM_MEMBER_DESC
    }
}
