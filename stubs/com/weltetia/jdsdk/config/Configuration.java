/*
 * Stand-in for the host app's build configuration com.weltetia.jdsdk.config.Configuration.
 * The host here is a production build (isBeta() false). getNgwHost() is the gateway host callers
 * build gateway requests with (HttpSetting.setHost); it is the same production gateway host the
 * SDK sets for its group-chat gateway (jd.cdyjy.jimcore.App.settingRunEvn). Requests to it are
 * pointed at the test server by the icssdk.server setting (com.weltetia.jdsdk.network.ServerRedirect).
 */
package com.weltetia.jdsdk.config;

public class Configuration {

    private static final String NGW_HOST = "api-gateway.example";

    /** Whether the host is a test (beta) build that uses the test environment. */
    public static boolean isBeta() {
        return false;
    }

    /** Host name of the network gateway. */
    public static String getNgwHost() {
        return NGW_HOST;
    }
}
