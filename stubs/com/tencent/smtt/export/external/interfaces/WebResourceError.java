/*
 * Stand-in for the browser engine (a renderer) class
 * com.tencent.smtt.export.external.interfaces.WebResourceError, adapted from
 * android.webkit.WebResourceError: the error code and description of a failed load.
 */
package com.tencent.smtt.export.external.interfaces;

public class WebResourceError {

    private final android.webkit.WebResourceError mError;

    public WebResourceError(android.webkit.WebResourceError error) {
        mError = error;
    }

    public int getErrorCode() {
        return mError.getErrorCode();
    }

    public CharSequence getDescription() {
        return mError.getDescription();
    }
}
