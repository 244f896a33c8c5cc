package com.jd.lib.icssdk.utils;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jd.lib.icssdk.AppIcs;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Builds a speech synthesizer for one chat screen, which owns and destroys it. It reads aloud with
 * the same settings as SpeechTtsUtil: cloud engine, voice "xiaoyan", speed and pitch 50, volume 80,
 * music stream, taking the audio focus.
 */
public class SpeechTtsFactory {

    private static final String TAG = SpeechTtsFactory.class.getSimpleName();

    /**
     * @return the synthesizer, or null when there is no context or the engine could not be created
     */
    public static SpeechSynthesizer createSpeechSynthesizer() {
        Context context = AppIcs.getInst();
        if (context == null) {
            LogUtils.e(TAG, "createSpeechSynthesizer: no context");
            return null;
        }
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                LogUtils.d(TAG, "createSpeechSynthesizer: onInit code=" + code);
            }
        });
        if (synthesizer == null) {
            LogUtils.e(TAG, "createSpeechSynthesizer: synthesizer is null");
            return null;
        }
        // 清空参数
        synthesizer.setParameter("params", null);
        synthesizer.setParameter("engine_type", "cloud");
        // 在线合成发音人
        synthesizer.setParameter("voice_name", "xiaoyan");
        // 语速、音调、音量
        synthesizer.setParameter("speed", "50");
        synthesizer.setParameter("pitch", "50");
        synthesizer.setParameter("volume", "80");
        // 播放器音频流类型，打断音乐播放
        synthesizer.setParameter("stream_type", "3");
        synthesizer.setParameter("request_audio_focus", "true");
        return synthesizer;
    }
}
