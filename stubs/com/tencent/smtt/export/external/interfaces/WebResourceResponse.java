/*
 * Stand-in for the browser engine (a renderer) class
 * com.tencent.smtt.export.external.interfaces.WebResourceResponse, adapted from
 * android.webkit.WebResourceResponse: the status and body of a reply.
 */
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse {

    private final android.webkit.WebResourceResponse mResponse;

    public WebResourceResponse(android.webkit.WebResourceResponse response) {
        mResponse = response;
    }

    public int getStatusCode() {
        return mResponse.getStatusCode();
    }

    public InputStream getData() {
        return mResponse.getData();
    }
}
