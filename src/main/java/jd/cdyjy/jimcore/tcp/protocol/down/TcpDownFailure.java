package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 失败 failure: the up packet with this id failed. body.code "110"/"111" asks for a new login.
 */
public class TcpDownFailure extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownFailure() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("code")
        public String code;
        @Expose
        @SerializedName("msg")
        public String msg;
        /**
         * type of the failed up packet
         */
        @Expose
        @SerializedName("type")
        public String type;

        public Body() {
        }
    }
}
