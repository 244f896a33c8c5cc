package com.jd.lib.icssdk.v2.presenter.interactor;

import android.text.TextUtils;

import com.jd.framework.json.JDJSON;
import com.jd.framework.json.JDJSONObject;
import com.weltetia.jdsdk.network.toolbox.HttpError;

import jd.cdyjy.jimcore.core.utils.LogUtils;

import okhttp3.callback.JsonCallBack;

/**
 * Callback of a request made with okhttp3.Http that sorts the answer for the interactor: a JSON
 * object goes to onBusinessSuccess, or to onServerError when it carries a "code" other than 0; an
 * answer that is no JSON object goes to onBusinessJsonDataError with null; a failed request goes
 * to onHttpError. onStart and onEnd run before and after that hook.
 */
public abstract class JDBaseHttpListener extends JsonCallBack<String> {

    private static final String TAG = "JDBaseHttpListener";

    public void onStart() {
    }

    public void onEnd() {
    }

    protected abstract void onBusinessSuccess(HttpRequestWrapper wrapper, JDJSONObject response);

    protected abstract void onBusinessJsonDataError(HttpRequestWrapper wrapper, JDJSONObject response);

    protected abstract void onServerError(HttpRequestWrapper wrapper, JDJSONObject response);

    protected abstract void onHttpError(HttpRequestWrapper wrapper, HttpError error);

    @Override
    public void success(String response) {
        HttpRequestWrapper wrapper = new HttpRequestWrapper(this, response);
        JDJSONObject json = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                json = JDJSON.parseObject(response);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "success: answer is no JSON object", e);
        }
        onStart();
        try {
            if (json == null) {
                onBusinessJsonDataError(wrapper, null);
            } else if (json.containsKey("code") && !"0".equals(json.optString("code"))) {
                onServerError(wrapper, json);
            } else {
                onBusinessSuccess(wrapper, json);
            }
        } finally {
            onEnd();
        }
    }

    @Override
    public void fail(Exception e) {
        LogUtils.e(TAG, "fail: ", e);
        onStart();
        try {
            onHttpError(new HttpRequestWrapper(this, null), new HttpError(e));
        } finally {
            onEnd();
        }
    }
}
