/*
 * Push-to-talk button that drives speech recognition from touch gestures. A press starts capture
 * through the SpeechRecognizerUtil singleton, passing this class's RecognizerListener. Dragging
 * above a fixed height cancels capture, and dragging back below it restarts capture. A release
 * posts a short delayed stop. Recognizer callbacks are forwarded to the single
 * OnAudioButtonTouchedListener, and partial results are turned into text by handleResult. lastY
 * carries the previous touch position between events, so move handling reacts only when the finger
 * crosses the height, not on every move.
 */
package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.jd.lib.icssdk.utils.Log;
import com.jd.lib.icssdk.utils.SpeechRecognizerUtil;
import com.jd.lib.icssdk.utils.voiceUtils.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioButton extends Button {

    private final static String TAG = "AudioButton";

    private Context context = null;

    private final int MIN_TIME_INTERVAL = 1;  //录音过短阀值
    private final int MAX_TIME_INTERVAL = 60;   //录音最大时长
    private final long STOP_DELAY_TIME = 5;   //延时停止录音时长(ms)

    private float lastY = 0;
    private boolean isCancel = false;
    private boolean isCancelTipShow = false;

    /**
     * Threshold in view-relative pixels: a touch whose getY() is -150 or less, meaning at least
     * 150 px above the button's top edge, is in the cancel zone.
     */
    private final float DISTANCE = -150;

    private static long lastStartTime = 0;        //上次点击开始时间

    private Timer timer = null;
    private boolean isOutTime = false;

    private int sumTime = 0;        //已录音时间
    private int recordTime = 0;

    /**
     * Keyed by the result's "sn" field, and its insertion order decides the order in which text is
     * joined. Because handleResult clears it before each put, it never holds more than one entry.
     */
    private HashMap<String, String> mIatResultsMap = new LinkedHashMap<String, String>();

    /**
     * Single receiver for all UI and recognition callbacks; every call on it is guarded by a null
     * check except inside onError's argument evaluation.
     */
    OnAudioButtonTouchedListener onAudioButtonTouchedListener = null;

    public AudioButton(Context context) {
        super(context);
        this.context = context;
    }

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AudioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Resets per-gesture state before a new press; isCancelTipShow is not reset here but on
     * release.
     */
    public void init() {
        lastY = 0;
        isCancel = false;
        isOutTime = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "------ onTouchEvent() ------>");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(TAG, "------ onTouchEvent() ------ ACTION_DOWN");
            if(System.currentTimeMillis() < (lastStartTime + 10)){
                lastStartTime = System.currentTimeMillis();
                return super.onTouchEvent(event);
            }
            // The listener's onStarted is notified before recording starts, so UI can switch to
            // the recording state first.
            init();
            if (null != onAudioButtonTouchedListener){
                onAudioButtonTouchedListener.onStarted();
            }
            startRecord();
            // The press position seeds lastY so the first ACTION_MOVE can detect a threshold
            // crossing.
            lastY = event.getY();
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            Log.i(TAG, "------ onTouchEvent() ------ MotionEvent.ACTION_UP = " + (event.getAction() == MotionEvent.ACTION_UP));
            Log.i(TAG, "------ onTouchEvent() ------ MotionEvent.ACTION_CANCEL = " + (event.getAction() == MotionEvent.ACTION_CANCEL));


            //初始化提示ui
            isCancelTipShow = false;

            // onChangeUi is sent on both ACTION_UP and ACTION_CANCEL, before the cancel zone is
            // checked.
            if (null != onAudioButtonTouchedListener){
                onAudioButtonTouchedListener.onChangeUi();
                Log.i(TAG, "------ onTouchEvent() ------ onChangeUi");
            }
            // isCancel records whether the finger was released inside the cancel zone; the stop
            // below is posted in both cases.
            if (event.getY() <= DISTANCE) {
                isCancel = true;
            } else {
                isCancel = false;
            }

            // A stop is posted 5 ms later on a new Handler bound to the current thread's Looper
            // (the UI thread for touch events), so it runs after this event has been handled.
            lastY = event.getY();
            // 延时毫秒后停止录音
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SpeechRecognizerUtil.getInstance().stopAudioEvent();
                }
            }, STOP_DELAY_TIME);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Log.i(TAG, "------ onTouchEvent() ------ ACTION_MOVE");
            // Acts only on a crossing: with lastY = -100 and getY() = -160, the finger has just
            // entered the zone, so the cancel tip is shown and capture is cancelled; further moves
            // inside the zone do nothing.
            if (event.getY() <= DISTANCE) {
                if (lastY > DISTANCE) {
                    isCancelTipShow = true;
                    if (null != onAudioButtonTouchedListener){
                        //展示上滑取消动画
                        onAudioButtonTouchedListener.onTouchChange(true);
                        //停止采集语音数据
                        SpeechRecognizerUtil.getInstance().cancelAudioEvent();
                    }
                }
            } else {
                // The reverse crossing, e.g. lastY = -160 and getY() = -90, hides the tip and
                // starts a fresh capture with the same listener.
                if (lastY <= DISTANCE) {
                    isCancelTipShow = false;
                    //收回上滑取消动画
                    if (null != onAudioButtonTouchedListener){
                        onAudioButtonTouchedListener.onTouchChange(false);
                        //重新开始采集语音数据
                        startRecord();
                    }
                }
            }
            lastY = event.getY();
        }
        Log.i(TAG, "<------ onTouchEvent() ------");
        // Delegating to Button keeps its normal pressed-state and click handling for every action.
        return super.onTouchEvent(event);
    }

    private void startRecord(){
        SpeechRecognizerUtil.getInstance().startAudioEvent(miFlytekRecognizerListener);
    }
    private void stopRecord(){
    }

    //语音识别监听类
    private RecognizerListener miFlytekRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "------ onBeginOfSpeech() ------>");
            if(AudioButton.this == null || AudioButton.this.getContext() == null){
                Log.d(TAG, "<------ onBeginOfSpeech() ,this == null ------");
                return;
            }

            Log.d(TAG, "<------ onBeginOfSpeech() ------");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "------ onEndOfSpeech() ------>");
            if(AudioButton.this == null || AudioButton.this.getContext() == null){
                Log.d(TAG, "<------ onEndOfSpeech() ,this == null ------");
                return;
            }

            // The end of speech is reported to the button listener as onEnd; no recording state on
            // the button changes here.
            if (null != onAudioButtonTouchedListener){
                onAudioButtonTouchedListener.onEnd();
            }

            Log.d(TAG, "<------ onEndOfSpeech() ------");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.i(TAG, "------ RecognizerListener.onResult() ------>");
            if(AudioButton.this == null || AudioButton.this.getContext() == null){
                Log.e(TAG, "<------ RecognizerListener.onResult() ,this == null ------");
                return;
            }

            android.util.Log.i(TAG, "------ RecognizerListener.onResult() ------" + "results:" + results.getResultString());
            // The chunk flagged as last is only logged; only chunks with isLast false reach
            // handleResult and the listener's onResult.
            if (isLast) {
                android.util.Log.i(TAG, "------ RecognizerListener.onResult(),isLast" + "------" + "results:" + results.getResultString());
            }else{
                handleResult(results);
                Log.d(TAG, "<------ RecognizerListener.onResult() ------");
            }
        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, "------ onError() ------>");
            if(AudioButton.this == null || AudioButton.this.getContext() == null){
                Log.d(TAG, "<------ onError() ,this == null ------");
                return;
            }

            // Any recognition error cancels the current capture before the error is reported.
            SpeechRecognizerUtil.getInstance().cancelAudioEvent();

            if(null != error){
                Log.e(TAG, "<------ RecognizerListener.onError() ," + "error=" + error.toString());
            }

            if (null != onAudioButtonTouchedListener){
                onAudioButtonTouchedListener.onError(error.getErrorCode(), error.getPlainDescription(true));
            }
            Log.d(TAG, "<------ onError() ------");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Volume updates are forwarded as-is, without the context check the other callbacks
            // perform.
            if (null != onAudioButtonTouchedListener){
                onAudioButtonTouchedListener.onVolumeChanged(volume,data);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d(TAG, "------ onEvent() ------>");
            if(AudioButton.this == null || AudioButton.this.getContext() == null){
                Log.d(TAG, "<------ onEvent() ,this == null ------");
                return;
            }

            Log.i(TAG, "------ RecognizerListener.onEvent() ," + "eventType=" + eventType + ",arg1=" + arg1 + ",arg2=" + arg2);
            Log.d(TAG, "<------ onEvent() ------");
        }
    };

    /**
     * Replaces any previous listener; passing null silences all callbacks.
     */
    public void setOnAudioButtonTouchedListener(OnAudioButtonTouchedListener onAudioButtonTouchedListener){
        this.onAudioButtonTouchedListener = onAudioButtonTouchedListener;
    }

    public interface OnAudioButtonTouchedListener{
        void onStarted();
        void onChangeUi();
        void onEnd();
        void onTouchChange(boolean isCancel);
        void onResult(String str);
        void onError(int code ,String des);
        void onVolumeChanged(int volume, byte[] data);
    }

    private void handleResult(RecognizerResult results){
        Log.d(TAG, "------ handleResult() ------>");
        // JsonParser turns the recognizer's JSON into plain text; the raw string is parsed a
        // second time below only to read "sn".
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives an empty string when "sn" is absent; if parsing throws, sn stays
            // null, which LinkedHashMap accepts as a key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            Log.e(TAG, "------ json 解析异常 getResultString="+ results.getResultString() + ",e:" + e.toString());
        }
        // Clearing first means each callback reports only its own chunk: a result with sn 3 and
        // text "hello" yields the map {3: hello} and the string "hello".
        mIatResultsMap.clear();
        mIatResultsMap.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResultsMap.keySet()) {
            resultBuffer.append(mIatResultsMap.get(key));
        }

        android.util.Log.d(TAG, "------ handleResult resultBuffer："+resultBuffer.toString());

        if (null != onAudioButtonTouchedListener){
            onAudioButtonTouchedListener.onResult(resultBuffer.toString());
        }
        Log.d(TAG, "<------ handleResult() ------");
    }
}
