/*
 * Holds the reply type of the login token request; the outer class has no members of its own.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.io.Serializable;

/**
 * 登录令牌请求（TcpConstant.DO_ACTION_LOGIN_TOKEN 打开时在认证前获取令牌）
 */
public class TGetLoginToken {

    /**
     * 令牌接口的应答：returnCode 1 表示成功
     */
    public static class LoginTokenResult implements Serializable {
        private static final long serialVersionUID = 1L;

        public int returnCode;
        public String loginToken;
        public String errorDescription;

        @Override
        public String toString() {
            // Leaves loginToken out, so printing a result does not show the token.
            return "LoginTokenResult{" +
                    "returnCode=" + returnCode +
                    ", errorDescription='" + errorDescription + '\'' +
                    '}';
        }
    }
}
