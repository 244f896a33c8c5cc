package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.MessageType;

/**
 * 登录认证 auth. The server answers with auth_result (TcpDownAuth) or failure.
 */
public class TcpUpAuth extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public Body body;

    public TcpUpAuth() {
    }

    /**
     * @param aid null on a first login, the previous aid on a re-login
     */
    public TcpUpAuth(String id, String aid, String pin, Body body) {
        fillEnvelope(MessageType.MESSAGE_UP_AUTH, id, aid, pin, null, null);
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 登录token, null unless the login-token step ran.
         */
        @Expose
        @SerializedName("loginToken")
        public String loginToken;

        public Body() {
        }

        public Body(String loginToken) {
            this.loginToken = loginToken;
        }

        @Override
        public String toString() {
            return "Body{loginToken='" + loginToken + "'}";
        }
    }
}
