package com.jd.lib.icssdk.v2.common;

/**
 * Asks the chat screen to leave the native chat: flag 1 opens the H5 chat for pid, orderId and
 * groupId, flag 3 calls the phone number in number.
 */
public class UpdateViewEvent {
    public int flag;
    public String number;
    public String pid;
    public String orderId;
    public String groupId;

    public UpdateViewEvent(int flag, String number) {
        this.flag = flag;
        this.number = number;
    }
}
