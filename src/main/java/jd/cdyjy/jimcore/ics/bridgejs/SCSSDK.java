package jd.cdyjy.jimcore.ics.bridgejs;

import android.os.Message;
import android.webkit.JavascriptInterface;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * JavaScript interface of the H5 chat page, added to the WebView as "SCSSDKUI". The page calls
 * window.SCSSDKUI.startSdkWork(json) for its commands and window.SCSSDKUI.httpRequest(json) for
 * proxied http requests; json is a ModelJsBase text whose "action" is one of ProtocolType's JS
 * names. Both are handed to the HandlerThreadJsCallNative thread, which parses them and posts the
 * model on the event bus.
 */
public class SCSSDK {
    private static final String TAG = SCSSDK.class.getSimpleName();

    public SCSSDK() {
        HandlerThreadJsCallNative.init();
    }

    @JavascriptInterface
    public void startSdkWork(String json) {
        LogUtils.d(TAG, "startSdkWork: >>> " + json);
        send(HandlerEventH5.MSG_START_SDK_WORK, json);
    }

    @JavascriptInterface
    public void httpRequest(String json) {
        LogUtils.d(TAG, "httpRequest: >>> " + json);
        send(HandlerEventH5.MSG_HTTP_REQUEST, json);
    }

    private static void send(int what, String json) {
        HandlerThreadJsCallNative.init();
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = json;
        HandlerThreadJsCallNative.send(msg);
    }
}
