/*
 * Stand-in for the host app's gateway client class com.weltetia.jdsdk.network.toolbox.HttpSetting:
 * one gateway call, named by a functionId on a gateway host, with its parameters as a JSON object.
 * HttpGroup sends it as
 *   POST https://<host>/client.action?functionId=<functionId>
 *   form field body=<the JSON parameters>
 * (pointed at the test server by com.weltetia.jdsdk.network.ServerRedirect when that is set).
 */
package com.weltetia.jdsdk.network.toolbox;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpSetting extends HttpGroup.HttpSettingParams {

    private String mFunctionId;
    private String mHost;
    /** Loading effect the host would show while the request runs; 0 = none. No UI here. */
    private int mEffect;
    private boolean mUseFastJsonParser;
    /** Whether the host would tell the user about a failure itself. No UI here. */
    private boolean mNotifyUser;
    /** Whether the host would retry on a business error. This stand-in never retries. */
    private boolean mNeedRetryOnBusinessLayer;
    private int mConnectTimeout;
    private final Map<String, Object> mJsonParams = new LinkedHashMap<String, Object>();
    private HttpGroup.HttpTaskListener mListener;

    public HttpSetting() {
    }

    public void setFunctionId(String functionId) {
        mFunctionId = functionId;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setEffect(int effect) {
        mEffect = effect;
    }

    /** With true, HttpResponse.getFastJsonObject() parses the body; with false it stays null. */
    public void setUseFastJsonParser(boolean useFastJsonParser) {
        mUseFastJsonParser = useFastJsonParser;
    }

    public void setNotifyUser(boolean notifyUser) {
        mNotifyUser = notifyUser;
    }

    public void setNeedRetryOnBusinessLayer(boolean needRetryOnBusinessLayer) {
        mNeedRetryOnBusinessLayer = needRetryOnBusinessLayer;
    }

    /** Connect timeout in milliseconds; 0 or less keeps the client's default. */
    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    /** Adds one parameter; lists and maps become JSON arrays and objects. */
    public void putJsonParam(String key, Object value) {
        mJsonParams.put(key, value);
    }

    /** The parameters as the JSON text that is sent. */
    public String getJsonParamsString() {
        return JSON.toJSONString(mJsonParams);
    }

    /** Takes an HttpGroup.OnCommonListener or an HttpGroup.HttpGroupSettingPorxy.OnAllListener. */
    public void setListener(HttpGroup.HttpTaskListener listener) {
        mListener = listener;
    }

    String getFunctionId() {
        return mFunctionId;
    }

    String getHost() {
        return mHost;
    }

    boolean isUseFastJsonParser() {
        return mUseFastJsonParser;
    }

    int getConnectTimeout() {
        return mConnectTimeout;
    }

    HttpGroup.HttpTaskListener getListener() {
        return mListener;
    }

    @Override
    public String toString() {
        return "HttpSetting{functionId=" + mFunctionId + ", host=" + mHost + ", body=" + getJsonParamsString() + "}";
    }
}
