/*
 * Stand-in for the speech SDK (a device/cloud speech service) class
 * com.iflytek.cloud.SpeechRecognizer. Parameters are kept as given (setParameter("params", null)
 * clears them). The speech engine is not here: createRecognizer reports SpeechError's
 * ERROR_SERVICE_NOT_AVAILABLE to the InitListener, and each startListening session calls, on the
 * main thread like the real SDK, onBeginOfSpeech, onEndOfSpeech and then onError with that
 * error. No text is ever recognised. cancel() and destroy() drop a session's pending callbacks.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static final String TAG = "SpeechRecognizer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private Runnable mSession;
    private boolean mListening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechError.ERROR_SERVICE_NOT_AVAILABLE);
                }
            });
        }
        return recognizer;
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
    public synchronized int startListening(final RecognizerListener listener) {
        cancel();
        Log.w(TAG, "startListening: " + mParams + ": speech service not available");
        mListening = true;
        mSession = new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechRecognizer.this) {
                    if (mSession != this) {
                        return;
                    }
                    mSession = null;
                    mListening = false;
                }
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                listener.onError(SpeechError.serviceNotAvailable());
            }
        };
        mHandler.post(mSession);
        return 0;
    }

    public synchronized boolean isListening() {
        return mListening;
    }

    /** Stops recording; the session still reports its outcome. */
    public synchronized void stopListening() {
        mListening = false;
    }

    /** Ends the session without any further callback. */
    public synchronized void cancel() {
        if (mSession != null) {
            mHandler.removeCallbacks(mSession);
            mSession = null;
        }
        mListening = false;
    }

    public synchronized void destroy() {
        cancel();
        mParams.clear();
    }
}
