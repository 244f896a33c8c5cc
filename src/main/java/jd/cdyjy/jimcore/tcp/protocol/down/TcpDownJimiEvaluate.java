/*
 * Holds the server's answer to a robot evaluation: the envelope comes from BaseMessage, and the
 * result sits in body, which Gson fills from the JSON key "body".
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 机器人评价结果 jimi_evaluate. body.code "1" is success; "161", "162" and "163" also close the evaluation.
 */
public class TcpDownJimiEvaluate extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownJimiEvaluate() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        /**
         * Kept as a string, so checks for "1" or the closing codes compare text, not numbers.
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
