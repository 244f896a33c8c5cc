/*
 * Receives the recognizer's initialization callback; onInit only writes entry and exit log lines
 * and never reads the result code.
 */
package com.jd.lib.icssdk.utils;

import com.iflytek.cloud.InitListener;

import jd.cdyjy.jimcore.core.utils.LogUtils;

class MiFlytekInitListener implements InitListener {
    final SpeechRecognizerUtil owner;

    MiFlytekInitListener(SpeechRecognizerUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(int code) {
        LogUtils.d(SpeechRecognizerUtil.TAG, "------ onInit() ------>");
        LogUtils.d(SpeechRecognizerUtil.TAG, "<------ onInit() ------");
    }
}
