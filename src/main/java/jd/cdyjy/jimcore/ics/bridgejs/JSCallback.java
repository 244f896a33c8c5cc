/*
 * Wraps JSON strings in javascript: URLs that call functions on the page's SCSSDK object, and runs
 * them on the main thread. Each public method formats one template and returns early if the
 * WebView has been collected. It then posts a runnable to a shared main-looper handler, and any
 * Throwable thrown inside that runnable goes to ErrorReporter instead of propagating. The WebView
 * is held only weakly, so a pending callback does not keep it alive.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.report.ErrorReporter;

/**
 * 在主线程中向 WebView 执行 SCSSDK 的 JS 回调
 */
public class JSCallback {
    private static final String JS_FORMAT = "javascript:SCSSDK.bridge.callJs(%s);";
    private static final String CALLBACK_JS_FORMAT = "javascript:SCSSDK.bridge.actionCallback(%s);";
    private static final String ERROR_JS_FORMAT = "javascript:SCSSDK.bridge.errorHandle(%s);";
    private static final String HTTP_JS_FORMAT = "javascript:SCSSDK.http.httpResponse(%s);";
    /**
     * Shared by every instance and bound to the main looper at class load, so posts reach the UI
     * thread whichever thread calls these methods.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    static final String TAG = JSCallback.class.getSimpleName();
    WeakReference<WebView> mWebViewRef;
    private String mPort;

    public JSCallback(WebView webView) {
        LogUtils.i(TAG, "JSCallback: ------>" );
        mWebViewRef = new WeakReference<>(webView);
    }

    public JSCallback(WebView webView, String apiLevel) {
        LogUtils.i(TAG, "JSCallback: ------>" );
        mWebViewRef = new WeakReference<>(webView);
        mPort = apiLevel;
    }

    public void callJs(String datas) {
        LogUtils.i(TAG, "apply: ------>" );
        // The data is inserted unescaped, so it must already be valid JavaScript such as a JSON
        // literal; for example {"a":1} becomes javascript:SCSSDK.bridge.callJs({"a":1});
        final String execJs = String.format(JS_FORMAT,datas);

        if (TextUtils.isEmpty(execJs)) {
            LogUtils.e(TAG, "apply:------ json is: " + datas);
            LogUtils.e(TAG, "apply:------ execJs is null!!! ");
            return;
        }

        if (mWebViewRef == null || mWebViewRef.get() == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "apply:------ call execJs:" + execJs);
                try {
                    // API 19 and later use evaluateJavascript with no result callback, and older
                    // versions load the javascript: URL instead.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebViewRef.get().evaluateJavascript(execJs, null);
                    }else {
                        mWebViewRef.get().loadUrl(execJs);
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps a failing WebView call from crashing the main
                    // thread, which the runnable runs on.
                    ErrorReporter.report(TAG + ".callJs", "", e.toString(), "", 0);
                }
            }
        });
    }

    /**
     * Answer to the page's proxied httpRequest: callback and h5Info come back with the response
     * text (null, with code -1, when the request failed) through httpResponse.
     */
    public void callJs(String callback, String data, String h5Info) {
        // For example, data "ok" gives responseCode 200 and null gives -1. The ProxyHttpResponse
        // is serialized to JSON with JsonUtils and then inserted into the httpResponse template.
        httpResponse(JsonUtils.getInstance().toJson(ProtocolFactory.createProxyHttpResponse(callback, data == null ? -1 : 200, data, h5Info)));
    }

    public void actionCallback(String datas) {
        LogUtils.i(TAG, "actionCallback: ------>" );
        final String execJs = String.format(CALLBACK_JS_FORMAT,datas);
        if (mWebViewRef == null || mWebViewRef.get() == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "apply:------actionCallback:" + execJs);
                try {
                    // Unlike callJs, this always uses loadUrl whatever the API level.
                    mWebViewRef.get().loadUrl(execJs);
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + ".actionCallback", "", e.toString(), "", 0);
                }
            }
        });
    }

    public void errorHandle(String datas) {
        LogUtils.i(TAG, "apply: ------>" );
        final String execJs = String.format(ERROR_JS_FORMAT,datas);
        LogUtils.i(TAG, "apply:------ execJs:" + execJs);
        if (mWebViewRef == null || mWebViewRef.get() == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "apply:------ call execJs:" + execJs);
                try {
                    // Same loadUrl path as actionCallback; only the SCSSDK target function and the
                    // error tag differ.
                    mWebViewRef.get().loadUrl(execJs);
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + ".errorHandle", "", e.toString(), "", 0);
                }
            }
        });
    }

    public void httpResponse(String datas) {
        LogUtils.i(TAG, "apply: ------>" );
        final String execJs = String.format(HTTP_JS_FORMAT,datas);
        LogUtils.i(TAG, "apply:------ execJs:" + execJs);
        if (mWebViewRef == null || mWebViewRef.get() == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "apply:------ call execJs:" + execJs);
                try {
                    // The response JSON is executed via SCSSDK.http.httpResponse rather than the
                    // bridge object.
                    mWebViewRef.get().loadUrl(execJs);
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + ".httpResponse", "", e.toString(), "", 0);
                }
            }
        });
    }
}
