/*
 * Stand-in for the in-house OkHttp wrapper callback okhttp3.callback.IHttpCallback: onSucess gets
 * the reply body as a String, onError a network failure or okhttp3.HttpError for a status that
 * is not 2xx. Runs on OkHttp's background thread; a cancelled call reports nothing.
 */
package okhttp3.callback;

public interface IHttpCallback {

    void onSucess(Object result);

    void onError(Throwable throwable);
}
