package com.jd.lib.icssdk.v2.presenter.interactor;

import com.jd.framework.json.JDJSONObject;
import com.weltetia.jdsdk.network.toolbox.HttpError;

/**
 * JDBaseHttpListener for callers that only handle the successful answer: the error hooks do
 * nothing unless overridden.
 */
public abstract class BaseHttpListener extends JDBaseHttpListener {

    @Override
    protected void onBusinessJsonDataError(HttpRequestWrapper wrapper, JDJSONObject response) {
    }

    @Override
    protected void onServerError(HttpRequestWrapper wrapper, JDJSONObject response) {
    }

    @Override
    protected void onHttpError(HttpRequestWrapper wrapper, HttpError error) {
    }
}
