package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;

/**
 * 上行事件消息 event_message, e.g. body.type "config" with body.action.code "cfg.quickEntry".
 */
public class TcpUpEvent extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public TcpChatMessageBody body;

    public TcpUpEvent() {
    }

    /**
     * Arguments as in TcpUpAsk(type, id, aid, fromPin, toPin, body, toApp, ver).
     */
    public TcpUpEvent(String type, String id, String aid, String fromPin, String toPin,
                      TcpChatMessageBody body, String toApp, String ver) {
        fillEnvelope(type, id, aid, fromPin, toPin, toApp);
        this.body = body;
        this.ver = ver;
    }
}
