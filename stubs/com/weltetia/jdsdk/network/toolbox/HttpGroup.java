/*
 * Stand-in for the host app's gateway client class com.weltetia.jdsdk.network.toolbox.HttpGroup:
 * a group of gateway requests. add() sends an HttpSetting as a real HTTP request (OkHttp 3.12)
 * on a background thread; its listener is called on that thread, in the order onReady (before
 * the request goes out), then onEnd (2xx reply) or onError (network failure or another status).
 * Callers that touch views post to the main thread themselves. While the host has a logged-in
 * user (LoginUserBase), each request carries it as the login cookie "pin". onDestroy() stops the
 * requests of this group that are still running; the group can be used again afterwards.
 */
package com.weltetia.jdsdk.network.toolbox;

import android.util.Log;

import com.weltetia.common.login.LoginUserBase;
import com.weltetia.jdsdk.network.ServerRedirect;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpGroup {

    private static final String TAG = "HttpGroup";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpGroup");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Set<HttpRequest> mRequests = Collections.synchronizedSet(new HashSet<HttpRequest>());

    /** Sends the request in the background and reports to the setting's listener; returns its handle. */
    public HttpRequest add(HttpSetting setting) {
        final HttpRequest request = new HttpRequest(setting);
        mRequests.add(request);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    perform(request);
                } finally {
                    mRequests.remove(request);
                }
            }
        });
        return request;
    }

    /** Stops every request of this group that has not finished yet. */
    public void onDestroy() {
        List<HttpRequest> running;
        synchronized (mRequests) {
            running = new ArrayList<HttpRequest>(mRequests);
        }
        for (HttpRequest request : running) {
            request.stop();
        }
    }

    private static void perform(HttpRequest request) {
        HttpSetting setting = request.getSetting();
        HttpTaskListener listener = setting.getListener();
        if (request.isStopped()) {
            return;
        }
        if (listener instanceof OnCommonListener) {
            ((OnCommonListener) listener).onReady(setting);
        } else if (listener instanceof HttpGroupSettingPorxy.OnAllListener) {
            ((HttpGroupSettingPorxy.OnAllListener) listener).onReady(request);
        }

        HttpResponse httpResponse = null;
        HttpError httpError = null;
        try {
            OkHttpClient client = CLIENT;
            if (setting.getConnectTimeout() > 0) {
                client = CLIENT.newBuilder().connectTimeout(setting.getConnectTimeout(), TimeUnit.MILLISECONDS).build();
            }
            Call call = client.newCall(buildRequest(setting));
            request.setCall(call);
            Response response = call.execute();
            try {
                ResponseBody body = response.body();
                String text = body == null ? "" : body.string();
                if (response.isSuccessful()) {
                    httpResponse = new HttpResponse(text, setting.isUseFastJsonParser());
                } else {
                    httpError = new HttpError(new IOException("HTTP " + response.code() + " " + response.message()));
                }
            } finally {
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            httpError = new HttpError(e);
        }

        if (request.isStopped()) {
            Log.d(TAG, "stopped: " + setting.getFunctionId());
            return;
        }
        if (httpResponse != null) {
            if (listener instanceof OnCommonListener) {
                ((OnCommonListener) listener).onEnd(httpResponse);
            } else if (listener instanceof HttpGroupSettingPorxy.OnAllListener) {
                ((HttpGroupSettingPorxy.OnAllListener) listener).onEnd(httpResponse);
            }
        } else {
            Log.w(TAG, "request failed: " + setting.getFunctionId() + ": " + httpError.getMessage());
            if (listener instanceof OnCommonListener) {
                ((OnCommonListener) listener).onError(httpError);
            } else if (listener instanceof HttpGroupSettingPorxy.OnAllListener) {
                ((HttpGroupSettingPorxy.OnAllListener) listener).onError(httpError);
            }
        }
    }

    private static Request buildRequest(HttpSetting setting) {
        String host = setting.getHost();
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("no host for functionId " + setting.getFunctionId());
        }
        HttpUrl base = HttpUrl.parse(host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host);
        if (base == null) {
            throw new IllegalArgumentException("bad host: " + host);
        }
        HttpUrl url = base.newBuilder()
                .encodedPath("/client.action")
                .addQueryParameter("functionId", setting.getFunctionId() == null ? "" : setting.getFunctionId())
                .build();
        FormBody body = new FormBody.Builder().add("body", setting.getJsonParamsString()).build();
        Request.Builder builder = ServerRedirect.newRequest(url).post(body);
        if (LoginUserBase.hasLogin()) {
            // The host's login cookie names the user the gateway answers for.
            try {
                builder.header("Cookie", "pin=" + URLEncoder.encode(LoginUserBase.getUserPin(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return builder.build();
    }

    /** Common type of the listeners HttpSetting.setListener takes. */
    public interface HttpTaskListener {
    }

    /** Base of the request description handed to OnCommonListener.onReady; HttpSetting is one. */
    public static class HttpSettingParams {
    }

    public interface OnCommonListener extends HttpTaskListener {
        void onReady(HttpSettingParams httpSettingParams);

        void onEnd(HttpResponse httpResponse);

        void onError(HttpError httpError);
    }

    /** Holds the listener kind that is handed the running HttpRequest in onReady. */
    public static class HttpGroupSettingPorxy {

        private HttpGroupSettingPorxy() {
        }

        public interface OnAllListener extends HttpTaskListener {
            void onReady(HttpRequest httpRequest);

            void onEnd(HttpResponse httpResponse);

            void onError(HttpError httpError);
        }
    }
}
