package com.jd.lib.icssdk.groupchat.model.entity;

import java.io.Serializable;

/**
 * Newest hot message of a group, shown in the bar above the chat.
 */
public class GroupHotBarEntity implements Serializable {
    public String code;
    public String id;
    public String msgType;
    public String message;
    public String updateTime;
}
