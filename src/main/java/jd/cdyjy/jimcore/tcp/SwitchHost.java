/*
 * Sets TcpConstant's default server endpoints in place, choosing by DEBUG_TEST_ENV and then
 * CORE_MODE. In the test environment only mode 0 is handled, and it sets the HTTP host, the TCP
 * host and port 443. In production, modes 0 to 3 each set the HTTP and TCP defaults. Any other
 * mode leaves the fields unchanged.
 */
package jd.cdyjy.jimcore.tcp;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;

/**
 * 切换服务器
 *
 */
public class SwitchHost {

    private static void switchDefaut() {
        if (TcpConstant.DEBUG_TEST_ENV) {
            // 测试环境服务器
            switch (TcpConstant.CORE_MODE) {
                case 0:
                    TcpConstant.HTTP_TEST_HOST = "192.168.146.121:8317";
                    TcpConstant.TCP_TEST_HOST = "192.168.146.121";
                    TcpConstant.PORT_TEST_DEFAULT = 443;
                    break;
            }
        } else {
            switch (TcpConstant.CORE_MODE) {
                case 0:
                    TcpConstant.HTTP_DEFAULT = "ee1.im.example";
                    TcpConstant.TCP_DEFAULT = "ap1.ent.im.example";
                    break;
                case 1:
                    TcpConstant.HTTP_DEFAULT = "web1-lite.im.example";
                    TcpConstant.TCP_DEFAULT = "ap1-lite.im.example";
                    // Only mode 1 sets DO_ACTION_LOGIN_TOKEN; no other case resets it to false.
                    TcpConstant.DO_ACTION_LOGIN_TOKEN = true;
                    break;
                case 2:
                    TcpConstant.HTTP_DEFAULT = "ee1.im.example";
                    TcpConstant.TCP_DEFAULT = "ap1-gw.im.example";
                    break;
                case 3:
                    TcpConstant.HTTP_DEFAULT = "web1-lite.im.example";
                    TcpConstant.TCP_DEFAULT = "ap1-lite.im.example";
                    break;
            }
        }
    }
}
