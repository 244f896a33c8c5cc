/*
 * Decodes a chat_evaluate result with Gson into a body of venderId, code and msg.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 人工客服评价结果 chat_evaluate. body.code "1" is success; "161", "162" and "163" also close the evaluation.
 */
public class TcpDownChatEvaluate extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownChatEvaluate() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        /**
         * A String, not an int, so result values are compared as text such as "1" or "161"; a
         * missing key leaves it null.
         */
        @Expose
        @SerializedName("code")
        public String code;
        @Expose
        @SerializedName("msg")
        public String msg;

        public Body() {
        }
    }
}
