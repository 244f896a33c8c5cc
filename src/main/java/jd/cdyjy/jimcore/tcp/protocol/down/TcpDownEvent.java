package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;

/**
 * 下行事件 event_message: quick entries (action.code cfg.quickEntry, data holds the json) or the
 * other side typing (type user_interface_event, subType key_typing).
 */
public class TcpDownEvent extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public TcpChatMessageBody body;

    public TcpDownEvent() {
    }
}
