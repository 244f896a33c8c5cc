/*
 * Up request for the smart-service session list: the constructor fills the envelope with
 * MESSAGE_SMART_SESSION_LOG and toApp, then sets the body and the inherited ver field.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 请求智能客服会话列表 smart_session_log; answered by TcpDownSmartSessionLog.
 */
public class TcpUpSmartSessionLog extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public body body;

    public TcpUpSmartSessionLog() {
    }

    public TcpUpSmartSessionLog(String id, String aid, String pin, String toApp, body body, String ver) {
        fillEnvelope(MessageType.MESSAGE_SMART_SESSION_LOG, id, aid, pin, null, toApp);
        this.body = body;
        // ver is set after fillEnvelope, so the value passed here is the one sent.
        this.ver = ver;
    }

    /**
     * The type and the field holding it are both named body; Java keeps type names and field names
     * apart, so both compile.
     */
    public static class body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * true: only the last message of each session.
         */
        @Expose
        @SerializedName("lastMsg")
        public boolean lastMsg;

        public body() {
        }
    }
}
