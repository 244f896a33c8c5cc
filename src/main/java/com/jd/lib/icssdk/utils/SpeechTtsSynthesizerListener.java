/*
 * Forwards speech synthesis events to the static SpeechTtsUtil.mTtsCallBack as status strings: "0"
 * when speaking begins, "1" on pause, "2" on resume, "3" on completion without error and "4" on
 * completion with an error. Buffer, progress and other events are ignored.
 */
package com.jd.lib.icssdk.utils;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

class SpeechTtsSynthesizerListener implements SynthesizerListener {
    final SpeechTtsUtil owner;

    SpeechTtsSynthesizerListener(SpeechTtsUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onSpeakBegin() {
        // The callback field is read when the event arrives, so it must be set through
        // setTtsCallBack before any speech starts.
        SpeechTtsUtil.mTtsCallBack.ttsStatus("0");
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onSpeakPaused() {
        SpeechTtsUtil.mTtsCallBack.ttsStatus("1");
    }

    @Override
    public void onSpeakResumed() {
        SpeechTtsUtil.mTtsCallBack.ttsStatus("2");
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onCompleted(SpeechError error) {
        if (error == null) {
            SpeechTtsUtil.mTtsCallBack.ttsStatus("3");
        } else if (error != null) {
            SpeechTtsUtil.mTtsCallBack.ttsStatus("4");
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
