package com.jd.lib.icssdk.utils;

import android.text.TextUtils;

import java.util.Comparator;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

/**
 * Orders group members for the indexed member list: owner and managers (initials "☆") first, the
 * owner (role "0") before managers, then by initial letter A to Z, then members without a letter
 * ("#" or anything else) last. Members with the same initials keep their order.
 */
public class PinyinComparator implements Comparator<GroupMembers.ChatUsersBean> {

    private static final String STAR = "\u2606";

    @Override
    public int compare(GroupMembers.ChatUsersBean lhs, GroupMembers.ChatUsersBean rhs) {
        int rank = rank(lhs) - rank(rhs);
        if (rank != 0) {
            return rank;
        }
        if (rank(lhs) == 0) {
            // Both are listed under the star: owner first.
            return roleOrder(lhs) - roleOrder(rhs);
        }
        if (rank(lhs) == 1) {
            return initials(lhs).compareTo(initials(rhs));
        }
        return 0;
    }

    /**
     * 0 star, 1 letter A-Z, 2 anything else.
     */
    private static int rank(GroupMembers.ChatUsersBean member) {
        String initials = initials(member);
        if (STAR.equals(initials)) {
            return 0;
        }
        if (initials.length() > 0 && initials.charAt(0) >= 'A' && initials.charAt(0) <= 'Z') {
            return 1;
        }
        return 2;
    }

    private static int roleOrder(GroupMembers.ChatUsersBean member) {
        return "0".equals(member == null ? null : member.role) ? 0 : 1;
    }

    private static String initials(GroupMembers.ChatUsersBean member) {
        return member == null || TextUtils.isEmpty(member.initials) ? "" : member.initials;
    }
}
