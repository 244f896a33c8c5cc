/*
 * Stand-in for the browser engine (a renderer) class
 * com.tencent.smtt.export.external.interfaces.WebResourceRequest, adapted from
 * android.webkit.WebResourceRequest: the request a WebViewClient event is about.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public class WebResourceRequest {

    private final android.webkit.WebResourceRequest mRequest;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        mRequest = request;
    }

    public Uri getUrl() {
        return mRequest.getUrl();
    }
}
