package com.jd.lib.icssdk.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * Builds the rows of the group member list.
 */
public class ChatGroupMemberUtils {

    /**
     * Copies the sorted members into a new list with a section row before each run of equal
     * initials. A section row has the initials and no nick, which is how the member list adapter
     * tells it from a member. For example, members with initials ☆, A, A, B give the rows
     * [☆], ☆, [A], A, A, [B], B.
     */
    public static List<GroupMembers.ChatUsersBean> initTipList(List<GroupMembers.ChatUsersBean> sortedMembers) {
        List<GroupMembers.ChatUsersBean> rows = new ArrayList<GroupMembers.ChatUsersBean>();
        if (sortedMembers == null) {
            return rows;
        }
        String lastInitials = null;
        boolean first = true;
        for (GroupMembers.ChatUsersBean member : sortedMembers) {
            if (member == null) {
                continue;
            }
            if (first || !TextUtils.equals(lastInitials, member.initials)) {
                GroupMembers.ChatUsersBean tip = new GroupMembers.ChatUsersBean();
                tip.initials = member.initials;
                rows.add(tip);
                lastInitials = member.initials;
                first = false;
            }
            rows.add(member);
        }
        return rows;
    }
}
