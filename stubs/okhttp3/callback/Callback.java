/*
 * Stand-in for the in-house OkHttp wrapper callback okhttp3.callback.Callback (not the real
 * okhttp3.Callback): onSuccess gets the real OkHttp Response and its body as a String (2xx only),
 * onError the Request and the IOException of a network failure, onFailure any other failure
 * (okhttp3.HttpError for a status that is not 2xx, or an error reading the body). Runs on
 * OkHttp's background thread; a cancelled call reports nothing.
 */
package okhttp3.callback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Callback {

    void onError(Request request, IOException e);

    void onSuccess(Response response, String body);

    void onFailure(Exception e);
}
