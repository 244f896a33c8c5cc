/*
 * Carries a system tip for one vender's chat: body.venderId picks the conversation and
 * body.content is the text shown.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 系统提示 sys_msg; the screens also build one locally to show a tip.
 */
public class TcpDownSystemInfo extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownSystemInfo() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        /**
         * Plain text field; a null body or content leaves nothing to display.
         */
        @Expose
        @SerializedName("content")
        public String content;

        public Body() {
        }
    }
}
