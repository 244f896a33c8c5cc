/*
 * Stand-in for the speech SDK (a device/cloud speech service) class
 * com.iflytek.cloud.SpeechSynthesizer. Parameters are kept as given (setParameter("params", null)
 * clears them). The speech engine is not here: createSynthesizer reports SpeechError's
 * ERROR_SERVICE_NOT_AVAILABLE to the InitListener (when one is given), and each startSpeaking
 * session calls, on the main thread like the real SDK, onSpeakBegin and then onCompleted with
 * that error. Nothing is read aloud. stopSpeaking() and destroy() drop a session's pending
 * callbacks.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private Runnable mSession;
    private boolean mSpeaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechError.ERROR_SERVICE_NOT_AVAILABLE);
                }
            });
        }
        return synthesizer;
    }

    public synchronized void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    /** Starts a session; returns 0 (started), its outcome comes through the listener. */
    public synchronized int startSpeaking(CharSequence text, final SynthesizerListener listener) {
        stopSpeaking();
        Log.w(TAG, "startSpeaking: " + mParams + ": speech service not available");
        mSpeaking = true;
        mSession = new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (mSession != this) {
                        return;
                    }
                    mSession = null;
                    mSpeaking = false;
                }
                listener.onSpeakBegin();
                listener.onCompleted(SpeechError.serviceNotAvailable());
            }
        };
        mHandler.post(mSession);
        return 0;
    }

    public synchronized boolean isSpeaking() {
        return mSpeaking;
    }

    /** Ends the session without any further callback. */
    public synchronized void stopSpeaking() {
        if (mSession != null) {
            mHandler.removeCallbacks(mSession);
            mSession = null;
        }
        mSpeaking = false;
    }

    public synchronized void destroy() {
        stopSpeaking();
        mParams.clear();
    }
}
