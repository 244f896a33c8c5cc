package com.jd.lib.icssdk.groupchat.ui.activity;

/**
 * Answer about the user's membership of a group, as the group space screen shows it.
 */
public enum JoinedGroupStatus {
    /** The user is in the group (or was just let in); the group chat opens. */
    JOINED,
    /** The user is not in the group yet and may ask to join. */
    NOTJOINED,
    /** The request to join was refused; the server's message is shown. */
    CANOTJOINED
}
