/*
 * Stand-in for the host app's gateway client class com.weltetia.jdsdk.network.toolbox.HttpError:
 * the failure handed to HttpGroup listeners. It wraps what went wrong (a network error, an HTTP
 * status that is not 2xx, or a business error a caller raises itself); getMessage() is the
 * cause's message.
 */
package com.weltetia.jdsdk.network.toolbox;

public class HttpError extends Exception {

    public HttpError(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
