/*
 * Stand-in for the in-house OkHttp wrapper request okhttp3.request.BaseParamRequest, the common
 * part of GetRequest and PostRequest. It collects url, parameters and tag, and call(...) runs the
 * request asynchronously on real OkHttp 3.12 (the client configured through Http.init), then hands
 * the reply to the callback; see each callback type for what it receives. Callbacks run on
 * OkHttp's background thread. The URL goes through com.weltetia.jdsdk.network.ServerRedirect, so
 * the icssdk.server setting points it at the test server.
 */
package okhttp3.request;

import com.google.gson.Gson;
import com.weltetia.jdsdk.network.ServerRedirect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpError;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.callback.Callback;
import okhttp3.callback.FileCallBack;
import okhttp3.callback.IHttpCallback;
import okhttp3.callback.JsonCallBack;
import okhttp3.callback.ResponseCallback;
import okhttp3.callback.StringCallback;

public abstract class BaseParamRequest {

    private static final Gson GSON = new Gson();

    private String mUrl;
    private String mTag;
    /** Parameters in the order they were given; a parameter given twice keeps its last value. */
    final Map<String, String> mParams = new LinkedHashMap<String, String>();

    BaseParamRequest() {
    }

    public BaseParamRequest url(String url) {
        mUrl = url;
        return this;
    }

    /** Adds a parameter; a null value leaves the parameter out. */
    public BaseParamRequest param(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return this;
    }

    public BaseParamRequest param(String key, long value) {
        return param(key, String.valueOf(value));
    }

    public BaseParamRequest param(String key, boolean value) {
        return param(key, String.valueOf(value));
    }

    /** Tags the request, so that Http.cancle(tag) can cancel it. */
    public BaseParamRequest tag(String tag) {
        mTag = tag;
        return this;
    }

    /** Ends the description; the request is sent by call(...). */
    public BaseParamRequest build() {
        if (mUrl == null) {
            throw new IllegalStateException("url(...) was not given");
        }
        return this;
    }

    /** The URL with scheme and host as given (before the test-server redirect). */
    final HttpUrl parsedUrl() {
        HttpUrl url = mUrl == null ? null : HttpUrl.parse(mUrl);
        if (url == null) {
            throw new IllegalArgumentException("not an http(s) URL: " + mUrl);
        }
        return url;
    }

    /** Starts the OkHttp request for this description, redirected and tagged. */
    final Request.Builder newRequest(HttpUrl url) {
        return ServerRedirect.newRequest(url).tag(mTag);
    }

    abstract Request createRequest();

    private Call newCall() {
        return okhttp3.Http.client().newCall(createRequest());
    }

    /** Real OkHttp callback: the call is handed to OkHttp as it is. */
    public void call(okhttp3.Callback callback) {
        newCall().enqueue(callback);
    }

    public <T> void call(final JsonCallBack<T> callBack) {
        final Type type = callBack.resultType();
        enqueue(new Reply() {
            @Override
            void onBody(Response response, byte[] body) {
                T result;
                try {
                    result = parse(body, type);
                } catch (RuntimeException e) {
                    callBack.fail(e);
                    return;
                }
                callBack.success(result);
            }

            @Override
            void onFailed(Request request, Exception e, boolean network) {
                callBack.fail(e);
            }
        });
    }

    public void call(final StringCallback callback) {
        enqueue(new Reply() {
            @Override
            void onBody(Response response, byte[] body) {
                callback.onResponse(mUrl, ByteBuffer.wrap(body));
            }

            @Override
            void onFailed(Request request, Exception e, boolean network) {
                callback.onError(e);
            }
        });
    }

    public void call(final IHttpCallback callback) {
        enqueue(new Reply() {
            @Override
            void onBody(Response response, byte[] body) {
                callback.onSucess(text(response, body));
            }

            @Override
            void onFailed(Request request, Exception e, boolean network) {
                callback.onError(e);
            }
        });
    }

    public void call(final Callback callback) {
        enqueue(new Reply() {
            @Override
            void onBody(Response response, byte[] body) {
                callback.onSuccess(response, text(response, body));
            }

            @Override
            void onFailed(Request request, Exception e, boolean network) {
                if (network && e instanceof IOException) {
                    callback.onError(request, (IOException) e);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public void call(final ResponseCallback callback) {
        enqueue(new Reply() {
            @Override
            void onBody(Response response, byte[] body) {
                callback.onResponse(new com.weltetia.jdsdk.network.toolbox.HttpResponse(text(response, body), true));
            }

            @Override
            void onFailed(Request request, Exception e, boolean network) {
                callback.onFailure(new com.weltetia.jdsdk.network.toolbox.HttpError(e));
            }

            @Override
            void onCancelled() {
                callback.onCancel();
            }
        });
    }

    public void call(final FileCallBack callBack) {
        final Call call;
        try {
            call = newCall();
        } catch (RuntimeException e) {
            callBack.fail(e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) {
                    callBack.fail(e);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                File target = callBack.targetFile();
                File part = new File(target.getPath() + ".part");
                Exception failure = null;
                try {
                    if (!response.isSuccessful()) {
                        throw new HttpError(response.code(), response.message());
                    }
                    writeBody(response.body(), part, callBack);
                    if (target.exists() && !target.delete()) {
                        throw new IOException("cannot replace " + target);
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot rename " + part + " to " + target);
                    }
                } catch (IOException | RuntimeException e) {
                    failure = e;
                } finally {
                    response.close();
                }
                if (failure != null) {
                    part.delete();
                    if (!c.isCanceled()) {
                        callBack.fail(failure);
                    }
                    return;
                }
                callBack.success(target);
            }
        });
    }

    private static void writeBody(ResponseBody body, File part, FileCallBack callBack) throws IOException {
        if (body == null) {
            throw new IOException("empty reply");
        }
        File dir = part.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callBack.progress(percent);
                    }
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        if (lastPercent != 100) {
            callBack.progress(100);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(byte[] body, Type type) {
        String text = new String(body, java.nio.charset.Charset.forName("UTF-8"));
        if (type == String.class) {
            return (T) text;
        }
        return GSON.fromJson(text, type);
    }

    private static String text(Response response, byte[] body) {
        ResponseBody responseBody = response.body();
        java.nio.charset.Charset charset = java.nio.charset.Charset.forName("UTF-8");
        if (responseBody != null && responseBody.contentType() != null) {
            charset = responseBody.contentType().charset(charset);
        }
        return new String(body, charset);
    }

    /** Runs the call and sorts its outcome into body, failure or cancel. */
    private void enqueue(final Reply reply) {
        final Call call;
        try {
            call = newCall();
        } catch (RuntimeException e) {
            reply.onFailed(null, e, false);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) {
                    reply.onCancelled();
                } else {
                    reply.onFailed(c.request(), e, true);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                byte[] body = null;
                Exception failure = null;
                boolean network = false;
                try {
                    if (!response.isSuccessful()) {
                        failure = new HttpError(response.code(), response.message());
                    } else {
                        ResponseBody responseBody = response.body();
                        body = responseBody == null ? new byte[0] : responseBody.bytes();
                    }
                } catch (IOException e) {
                    failure = e;
                    network = true;
                } finally {
                    response.close();
                }
                if (c.isCanceled()) {
                    reply.onCancelled();
                } else if (failure != null) {
                    reply.onFailed(c.request(), failure, network);
                } else {
                    reply.onBody(response, body);
                }
            }
        });
    }

    private abstract static class Reply {
        abstract void onBody(Response response, byte[] body);

        /**
         * @param network true for a failure of the connection itself, false for a reply with a
         *                status that is not 2xx or a request that could not be built
         */
        abstract void onFailed(Request request, Exception e, boolean network);

        void onCancelled() {
        }
    }
}
