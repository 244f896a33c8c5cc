package com.jd.lib.icssdk.v2.common;

/**
 * Tells the reminder row of packetId to show its button as used when disable is true.
 */
public class RefreshReminderViewEvent {
    public String packetId;
    public boolean disable;
}
