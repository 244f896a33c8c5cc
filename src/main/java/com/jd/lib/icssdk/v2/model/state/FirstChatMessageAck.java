package com.jd.lib.icssdk.v2.model.state;

/**
 * What the chat knows about the first answer of a session: the avatars and vender from the chat
 * info request, and the waiter and its status from the first chat_message_result. flag asks for a
 * welcome message on the next result.
 */
public class FirstChatMessageAck {
    public boolean flag;
    public String waiter_pin;
    /** "1" online, "0" offline. */
    public String waiter_status;

    public String jimi_avatar;
    public String user_avatar;
    public String vender_avatar;
    public String vender_name;
    public String vender_id;

    /**
     * Starts the welcome check afresh: no pending welcome and no waiter known.
     */
    public void clearState() {
        flag = false;
        waiter_pin = null;
        waiter_status = null;
    }
}
