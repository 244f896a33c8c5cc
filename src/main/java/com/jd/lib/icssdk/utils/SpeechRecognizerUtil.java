/*
 * Keeps one shared speech recognizer and its settings. The constructor takes the application
 * context, opens a private preferences file, creates the recognizer with a MiFlytekInitListener
 * and applies parameters. Callers then start listening with their own RecognizerListener and end
 * with stop or cancel. Language, accent, silence timeouts and punctuation come from preferences
 * with defaults, while engine, result format and audio file settings are fixed. Starting to listen
 * first halts any speech playing through SpeechTtsUtil.
 */
package com.jd.lib.icssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.jd.lib.icssdk.AppIcs;
import com.weltetia.jdsdk.network.toolbox.ExceptionReporter;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class SpeechRecognizerUtil {
    static final String TAG = SpeechRecognizerUtil.class.getSimpleName();
    private static volatile SpeechRecognizerUtil instance = null;
    private SharedPreferences mSharedPreferences;
    private int code;
    private InitListener miFlytekInitListener;
    private SpeechRecognizer miFlyTekIat;
    private Context mContext;

    /**
     * Creates the instance inside a lock on the first call, rechecking null so racing threads
     * build only one; later calls return it without locking.
     */
    public static SpeechRecognizerUtil getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new SpeechRecognizerUtil();
                }
            }
        }
        return instance;
    }

    public SpeechRecognizerUtil() {
        miFlytekInitListener = new MiFlytekInitListener(this);
        mContext = AppIcs.getInst();
        mSharedPreferences = mContext.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE);
        // Context and listener are assigned first because the recognizer is created from both.
        miFlyTekIat = SpeechRecognizer.createRecognizer(mContext, miFlytekInitListener);
        // A failure while setting parameters is reported and swallowed, so construction still
        // completes, possibly with only part of the settings applied.
        try {
            setiFlyTekParam();
        } catch (Exception e) {
            ExceptionReporter.reportExceptionToBugly(e);
        }
    }

    public void setiFlyTekParam() {
        LogUtils.d(TAG, "------ setiFlyTekParam() ------>");
        // 清空参数
        miFlyTekIat.setParameter("params", null);
        miFlyTekIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        miFlyTekIat.setParameter("result_type", "json");
        // With no stored preference the value is "mandarin", which takes the else branch: language
        // zh_cn with accent mandarin. Only the exact value "en_us" selects English, and then no
        // accent is set.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            miFlyTekIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            miFlyTekIat.setParameter("language", "zh_cn");
            miFlyTekIat.setParameter("accent", lag);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        miFlyTekIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "6000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        miFlyTekIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "6000"));

        // 设置标点符号
        miFlyTekIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "0"));

        // 设置音频保存格式和路径
        miFlyTekIat.setParameter("audio_format", "wav");
        miFlyTekIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
        miFlyTekIat.setParameter("asr_dwa", "1");
        LogUtils.d(TAG, "<------ setiFlyTekParam() ------");
    }

    /**
     * Changes only the language key; the accent from setiFlyTekParam stays, and a later
     * setiFlyTekParam call resets the language from preferences.
     */
    public void setLanguage(String language) {
        if (miFlyTekIat != null) {
            miFlyTekIat.setParameter("language", language);
        }
    }

    /**
     * Returns the recognizer's start result code, which is also kept in code.
     */
    public int startAudioEvent(RecognizerListener listener) {
        SpeechTtsUtil.getInstance().stopSpeaking();
        code = miFlyTekIat.startListening(listener);
        return code;
    }

    /**
     * Does nothing unless a recognizer exists and is listening; this path calls cancel, while
     * stopAudioEvent calls stopListening.
     */
    public void cancelAudioEvent() {
        if (null != miFlyTekIat && miFlyTekIat.isListening()) {
            miFlyTekIat.cancel();
        }
    }

    public void stopAudioEvent() {
        if (null != miFlyTekIat && miFlyTekIat.isListening()) {
            miFlyTekIat.stopListening();
        }
    }
}
