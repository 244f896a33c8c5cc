/*
 * Not a stand-in for a host class: the one switch that points all stand-in HTTP at a local test
 * server. Both HTTP stand-ins (the okhttp3 wrapper in okhttp3.request and the host's HttpGroup in
 * com.weltetia.jdsdk.network.toolbox) build their requests through it.
 *
 * When the JVM system property "icssdk.server" is set (value "127.0.0.1:PORT"), every
 * http(s)://host[:port]/path?query becomes http://127.0.0.1:PORT/path?query and the request gets
 * the header "X-Original-Host: <original host>". When it is unset, the URL is used unchanged.
 */
package com.weltetia.jdsdk.network;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class ServerRedirect {

    /** System property naming the test server, for example "127.0.0.1:8080". */
    public static final String PROPERTY = "icssdk.server";

    /** Header that carries the host the request was meant for. */
    public static final String HEADER_ORIGINAL_HOST = "X-Original-Host";

    private ServerRedirect() {
    }

    /**
     * Starts a request for the given URL, pointed at the test server when one is set. The
     * property is read on every call, so a test may set it after the classes are loaded.
     */
    public static Request.Builder newRequest(HttpUrl url) {
        Request.Builder builder = new Request.Builder();
        String server = System.getProperty(PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return builder.url(url);
        }
        HttpUrl target = HttpUrl.parse("http://" + server.trim());
        if (target == null) {
            throw new IllegalArgumentException(PROPERTY + " is not host:port: " + server);
        }
        HttpUrl rewritten = url.newBuilder()
                .scheme("http")
                .host(target.host())
                .port(target.port())
                .build();
        return builder.url(rewritten).header(HEADER_ORIGINAL_HOST, url.host());
    }
}
