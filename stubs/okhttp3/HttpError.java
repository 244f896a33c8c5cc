/*
 * Stand-in for the in-house OkHttp wrapper class okhttp3.HttpError: the failure the wrapper
 * (okhttp3.Http and okhttp3.request.*) reports when a reply arrives with an HTTP status that is
 * not 2xx. It is an IOException, so callbacks that take an Exception or an IOException receive it.
 */
package okhttp3;

import java.io.IOException;

public class HttpError extends IOException {

    private final int mCode;

    public HttpError(int code, String message) {
        super("HTTP " + code + (message == null || message.isEmpty() ? "" : " " + message));
        mCode = code;
    }

    /** The HTTP status of the reply. */
    public int code() {
        return mCode;
    }
}
