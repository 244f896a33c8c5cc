/*
 * Stand-in for the browser engine (a renderer) class com.tencent.smtt.sdk.WebSettings, adapted
 * from android.webkit.WebSettings of the WebView it belongs to. The application cache
 * (setAppCacheEnabled / setAppCachePath) no longer exists in android.webkit (removed in API 33):
 * those two calls change nothing.
 */
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) {
        mSettings.setSavePassword(save);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        mSettings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        mSettings.setAllowUniversalAccessFromFileURLs(flag);
    }

    public void setJavaScriptEnabled(boolean flag) {
        mSettings.setJavaScriptEnabled(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setSupportMultipleWindows(boolean support) {
        mSettings.setSupportMultipleWindows(support);
    }

    public void setDomStorageEnabled(boolean flag) {
        mSettings.setDomStorageEnabled(flag);
    }

    /** No application cache in android.webkit any more: nothing to switch. */
    public void setAppCacheEnabled(boolean flag) {
    }

    /** No application cache in android.webkit any more: nothing to place. */
    public void setAppCachePath(String appCachePath) {
    }

    public void setCacheMode(int mode) {
        mSettings.setCacheMode(mode);
    }
}
