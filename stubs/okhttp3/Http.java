/*
 * Stand-in for the in-house OkHttp wrapper facade okhttp3.Http. It hands on to real OkHttp 3.12.
 *   Http.init(context).connectTimeout(..).readTimeout(..).cookieJar(..).build();   configures the
 *       shared client once (jd.cdyjy.jimcore.App.initOkHttp3); before that a default client is used.
 *   Http.get() / Http.post() / Http.download()   start a request (see okhttp3.request.*).
 *   Http.cancle(tag)   cancels every queued or running call with that tag.
 */
package okhttp3;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.request.GetRequest;
import okhttp3.request.PostRequest;

public class Http {

    private static volatile OkHttpClient sClient;

    private final OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();

    private Http() {
    }

    /**
     * Starts configuring the shared client. The context is part of the host's signature; the
     * client itself needs none (the cookie jar gets its own).
     */
    public static Http init(Context context) {
        return new Http();
    }

    public Http connectTimeout(long timeout, TimeUnit unit) {
        mBuilder.connectTimeout(timeout, unit);
        return this;
    }

    public Http readTimeout(long timeout, TimeUnit unit) {
        mBuilder.readTimeout(timeout, unit);
        return this;
    }

    public Http cookieJar(CookieJar cookieJar) {
        mBuilder.cookieJar(cookieJar);
        return this;
    }

    /** Makes the configured client the one every later request uses. */
    public void build() {
        sClient = mBuilder.build();
    }

    /** The shared client; a default one when init(...).build() has not run. */
    public static OkHttpClient client() {
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (Http.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
                client = sClient;
            }
        }
        return client;
    }

    public static GetRequest get() {
        return new GetRequest();
    }

    public static PostRequest post() {
        return new PostRequest();
    }

    /** A GET whose reply is meant for a FileCallBack. */
    public static GetRequest download() {
        return new GetRequest();
    }

    /** Cancels every queued or running call whose tag equals the given one. */
    public static void cancle(String tag) {
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = client().dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
