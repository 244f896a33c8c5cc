/*
 * Runnable that keeps the Context it is built with and, when run, logs before and after one call
 * to App.initOkHttp3 with that Context.
 */
package jd.cdyjy.jimcore;

import android.content.Context;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * App.init() 在子线程中执行的初始化任务：初始化 HTTP 客户端（okhttp3 封装与持久化 cookie）。
 */
class a_2 implements Runnable {
    private static final String TAG = "App.a_2";

    private final Context mContext;

    a_2(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "run() >>> init okhttp3");
        App.initOkHttp3(mContext);
        LogUtils.d(TAG, "run() <<<");
    }
}
