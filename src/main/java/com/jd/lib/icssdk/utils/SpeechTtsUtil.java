/*
 * Holds one shared speech synthesizer for reading chat text aloud. Callers register a TtsCallBack,
 * then call initTts, which creates the synthesizer, applies fixed voice, speed, pitch, volume and
 * stream settings, and reports readiness. SpeechSynthesis then speaks text only while the chat is
 * marked visible. Synthesis events reach the callback through SpeechTtsSynthesizerListener, and
 * SpeechRecognizerUtil calls stopSpeaking before recording.
 */
package com.jd.lib.icssdk.utils;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jd.lib.icssdk.AppIcs;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class SpeechTtsUtil {
    /**
     * Static, so one callback is shared by every instance and by the listener; a later
     * setTtsCallBack replaces the earlier one.
     */
    static TtsCallBack mTtsCallBack;
    private static final String voicer = "xiaoyan";
    private static final String TAG = SpeechTtsUtil.class.getSimpleName();
    private static SpeechTtsUtil instance = null;
    // 语音合成对象
    private SpeechSynthesizer mTts;
    private Context mContext;
    // 引擎类型
    private static final String mEngineType = "cloud";
    private SynthesizerListener mTtsListener = new SpeechTtsSynthesizerListener(this);
    /**
     * Starts false, so SpeechSynthesis does nothing until setChatIsVisible(true) is called.
     */
    private boolean mChatIsVisible;

    public void setTtsCallBack(TtsCallBack callback) {
        mTtsCallBack = callback;
    }

    public static SpeechTtsUtil getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new SpeechTtsUtil();
                }
            }
        }

        return instance;
    }

    public SpeechTtsUtil() {
        LogUtils.d(TAG, "SpeechTtsUtil");
    }

    /**
     * The callback must be set first, because ttsReady is called right after the parameters are
     * applied. If creation returns null, only a log line is written and ttsReady is not called.
     */
    public void initTts() {
        mContext = AppIcs.getInst();
        // 初始化
        mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
        if (mTts != null) {
            setTtsParam();
            mTtsCallBack.ttsReady();
        } else {
            LogUtils.d(TAG, "SpeechSynthesizer init error !");
        }
    }

    public void setChatIsVisible(boolean isVisible) {
        mChatIsVisible = isVisible;
    }

    public void SpeechSynthesis(String text) {
        LogUtils.d(TAG, "SpeechSynthesis !");
        if (!mChatIsVisible) {
            LogUtils.d(TAG, "SpeechSynthesis  chat is backGround !");
            return;
        }
        // Requires initTts to have run first; a non-zero start result is only logged and not
        // reported to the callback.
        if (mTts.startSpeaking(text, mTtsListener) != 0) {
            LogUtils.d(TAG, "startSpeaking  error !");
        }
    }

    public void stopSpeaking() {
        LogUtils.d(TAG, "stopSpeaking !");
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    public boolean isSpeaking() {
        if (mTts == null) {
            return false;
        }
        LogUtils.d(TAG, "isSpeaking:" + mTts.isSpeaking());
        return mTts.isSpeaking();
    }

    // 设置语音合成参数
    private void setTtsParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        mTts.setParameter("engine_type", mEngineType);
        // 设置在线合成发音人
        mTts.setParameter("voice_name", voicer);
        //设置合成语速
        mTts.setParameter("speed", "50");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "80");

        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
    }

    public interface TtsCallBack {
        void ttsReady();

        void ttsStatus(String status);
    }
}
