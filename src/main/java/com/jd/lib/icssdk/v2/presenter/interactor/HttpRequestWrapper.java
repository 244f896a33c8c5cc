package com.jd.lib.icssdk.v2.presenter.interactor;

/**
 * One answered request as JDBaseHttpListener hands it to its hooks: the listener it was made with
 * and the raw answer text.
 */
public class HttpRequestWrapper {

    private final JDBaseHttpListener listener;
    private final String response;

    public HttpRequestWrapper(JDBaseHttpListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    /**
     * The listener the request was made with; hooks compare it with themselves.
     */
    public JDBaseHttpListener getListener() {
        return listener;
    }

    public String getResponse() {
        return response;
    }
}
