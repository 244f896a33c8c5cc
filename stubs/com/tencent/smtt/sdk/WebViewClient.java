/*
 * Stand-in for the browser engine (a renderer) class com.tencent.smtt.sdk.WebViewClient: the page
 * events of a WebView, in this package's types. WebView forwards the events of the
 * android.webkit.WebViewClient it installs to it. The defaults do what android.webkit's do:
 * nothing, and let the WebView load the URL itself.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {

    public WebViewClient() {
    }

    /** Return true when the client handled the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }
}
