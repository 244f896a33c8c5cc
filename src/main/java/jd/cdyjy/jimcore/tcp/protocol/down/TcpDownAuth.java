package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 登录结果 auth_result: aid is the session token, to.pin the user's pin, timestamp the server clock.
 */
public class TcpDownAuth extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpDownAuth() {
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 0: the device is new to this account, the local messages are cleared.
         */
        @Expose
        @SerializedName("deviceStatus")
        public int deviceStatus;

        public Body() {
        }
    }
}
