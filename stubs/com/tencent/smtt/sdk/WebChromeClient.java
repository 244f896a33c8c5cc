/*
 * Stand-in for the browser engine (a renderer) class com.tencent.smtt.sdk.WebChromeClient. The
 * callers only install the default one, which WebView maps to a default
 * android.webkit.WebChromeClient.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public WebChromeClient() {
    }
}
