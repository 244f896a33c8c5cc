package com.jd.lib.icssdk.groupchat.model.entity;

/**
 * How a group list must be refreshed after a message was handled: type
 * "handle_list_refresh_list", "handle_list_refresh_item" (refreshItemIndex, -1 none) or
 * "handle_list_notify_insert" (insertSize rows at the top).
 */
public class RefreshItemActionEntity {
    public String type;
    public int refreshItemIndex = -1;
    public int insertSize;
    public boolean isSendDirection;
    /** The sender is not in the member cache; its info must be fetched by needGetMemberPin. */
    public boolean needGetMember;
    public String needGetMemberPin;
}
