/*
 * Stand-in for the in-house OkHttp wrapper callback okhttp3.callback.ResponseCallback, which
 * reports in the host gateway's types: onResponse gets the body as a
 * com.weltetia.jdsdk.network.toolbox.HttpResponse (getString(), getFastJsonObject()), onFailure a
 * toolbox HttpError (network failure or a status that is not 2xx), onCancel a call cancelled
 * through Http.cancle. Runs on OkHttp's background thread.
 */
package okhttp3.callback;

import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

public interface ResponseCallback {

    void onResponse(HttpResponse httpResponse);

    void onFailure(HttpError httpError);

    void onCancel();
}
