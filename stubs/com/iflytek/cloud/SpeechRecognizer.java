/*
 * Stand-in for the speech SDK (a device/cloud speech service) class
 * com.iflytek.cloud.SpeechRecognizer. Parameters are kept as given (setParameter("params", null)
 * clears them). The speech engine is not here: createRecognizer reports SpeechError's
 * ERROR_SERVICE_NOT_AVAILABLE to the InitListener, and each startListening session calls, on the
 * main thread like the real SDK, onBeginOfSpeech, onEndOfSpeech and then onError with that
 * error. Nothing is recognised unless a test's own call hear(text) said what the next session
 * hears: that session then hands the text over through onResult (isLast true) instead of the
 * error, as the dictation JSON the bars read: {"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}.
 * cancel() and destroy() drop a session's pending callbacks.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static final String TAG = "SpeechRecognizer";

    /** What the next session hears; null is silence. */
    private static String sHeard;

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

    /** Says text to the next listening session (a test's own call); null is silence. */
    public static synchronized void hear(String text) {
        sHeard = text;
    }

    /** Starts a session; returns 0 (started), its outcome comes through the listener. */
    public synchronized int startListening(final RecognizerListener listener) {
        cancel();
        final String heard;
        synchronized (SpeechRecognizer.class) {
            heard = sHeard;
            sHeard = null;
        }
        Log.w(TAG, "startListening: " + mParams + (heard == null ? ": speech service not available" : ": heard " + heard));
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
                if (heard == null) {
                    listener.onError(SpeechError.serviceNotAvailable());
                } else {
                    listener.onResult(new RecognizerResult(dictation(heard)), true);
                }
            }
        };
        mHandler.post(mSession);
        return 0;
    }

    /** The dictation result of text, one word with one candidate. */
    private static String dictation(String text) {
        try {
            JSONObject word = new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text)));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(word)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
