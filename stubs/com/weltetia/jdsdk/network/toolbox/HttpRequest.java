/*
 * Stand-in for the host app's gateway client class com.weltetia.jdsdk.network.toolbox.HttpRequest:
 * the handle of one request sent through an HttpGroup. stop() cancels it; a stopped request
 * calls no listener afterwards.
 */
package com.weltetia.jdsdk.network.toolbox;

import okhttp3.Call;

public class HttpRequest {

    private final HttpSetting mSetting;
    private volatile Call mCall;
    private volatile boolean mStopped;

    HttpRequest(HttpSetting setting) {
        mSetting = setting;
    }

    HttpSetting getSetting() {
        return mSetting;
    }

    synchronized void setCall(Call call) {
        mCall = call;
        if (mStopped) {
            call.cancel();
        }
    }

    boolean isStopped() {
        return mStopped;
    }

    /** Cancels the request. Listeners are not called for a stopped request. */
    public synchronized void stop() {
        mStopped = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
