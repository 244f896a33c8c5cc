package com.jd.lib.icssdk.groupchat.model.entity;

import java.io.Serializable;

/**
 * Answer of a group setting change (leave, rename, remove members).
 */
public class GroupDataSetStatus implements Serializable {
    public String code;
    public String msg;
}
