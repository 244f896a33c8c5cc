/*
 * Stand-in for the in-house OkHttp wrapper callback okhttp3.callback.StringCallback: hands over
 * the raw reply. onResponse gets the request URL and the body bytes (a ByteBuffer over a byte
 * array); onError gets a network failure or okhttp3.HttpError for a status that is not 2xx. Runs
 * on OkHttp's background thread; a cancelled call reports nothing.
 */
package okhttp3.callback;

import java.nio.ByteBuffer;

public abstract class StringCallback {

    public StringCallback() {
    }

    public abstract void onError(Exception error);

    public abstract void onResponse(String req, ByteBuffer rsp);
}
