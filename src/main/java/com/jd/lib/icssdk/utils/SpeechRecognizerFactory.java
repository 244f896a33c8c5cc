package com.jd.lib.icssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.jd.lib.icssdk.AppIcs;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Builds a dictation recognizer for one input bar. Each call returns a new recognizer, which the
 * bar owns and destroys. It is set up as SpeechRecognizerUtil sets up the shared one: cloud
 * engine, JSON results, and the language, end points and punctuation stored in the
 * "com.iflytek.setting" preferences. A language picked later in FragmentAudioSwitch is set on the
 * bar's recognizer directly and is not stored, so a new recognizer starts from the preference.
 */
public class SpeechRecognizerFactory {

    private static final String TAG = SpeechRecognizerFactory.class.getSimpleName();

    /**
     * @return the recognizer, or null when there is no context or the engine could not be created
     */
    public static SpeechRecognizer createSpeechRecognizer() {
        Context context = AppIcs.getInst();
        if (context == null) {
            LogUtils.e(TAG, "createSpeechRecognizer: no context");
            return null;
        }
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                LogUtils.d(TAG, "createSpeechRecognizer: onInit code=" + code);
            }
        });
        if (recognizer == null) {
            LogUtils.e(TAG, "createSpeechRecognizer: recognizer is null");
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE);
        // 清空参数
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");
        String language = preferences.getString("iat_language_preference", "mandarin");
        // Anything but "en_us" is a Chinese accent, "mandarin" by default.
        if ("en_us".equals(language)) {
            recognizer.setParameter("language", "en_us");
        } else {
            recognizer.setParameter("language", "zh_cn");
            recognizer.setParameter("accent", language);
        }
        // 前端点、后端点静音超时
        recognizer.setParameter("vad_bos", preferences.getString("iat_vadbos_preference", "6000"));
        recognizer.setParameter("vad_eos", preferences.getString("iat_vadeos_preference", "6000"));
        // 标点符号
        recognizer.setParameter("asr_ptt", preferences.getString("iat_punc_preference", "0"));
        // 音频保存格式和路径
        recognizer.setParameter("audio_format", "wav");
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
        return recognizer;
    }
}
