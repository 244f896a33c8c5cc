package com.jd.lib.icssdk.widget.audiovisualizerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jd.lib.icssdk.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Voice input meter: a row of vertical bars, newest level on the right, scrolling left as levels
 * arrive. The recognizers report loudness in several forms; each input method turns its form into
 * a level from 0 to 1. Bars that scroll out are kept in a pool and reused.
 */
public class AudioVisualizerView extends View {

    private static final float BAR_WIDTH_DP = 3;
    private static final float BAR_GAP_DP = 2;
    /**
     * Shortest bar, as a share of the view height, so silence still shows a line of dots.
     */
    private static final float MIN_LEVEL = 0.08f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinkedList<Bar> mBars = new LinkedList<Bar>();
    private final ArrayList<Bar> mPool = new ArrayList<Bar>();
    private final float mBarWidth;
    private final float mBarGap;

    /**
     * One bar of the meter.
     */
    static class Bar extends RecyclableObject {
        float level;

        @Override
        public void doRecycle() {
            level = 0;
        }
    }

    public AudioVisualizerView(Context context) {
        this(context, null);
    }

    public AudioVisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mBarWidth = BAR_WIDTH_DP * density;
        mBarGap = BAR_GAP_DP * density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.jd_ics_sdk_audio_visualizer_bar));
    }

    /**
     * @param level loudness from 0 to 1
     */
    public void receiveRecordState(float level) {
        push(level);
    }

    /**
     * @param volume the recognizer's volume, 0 to 30
     */
    public void onDataReceived(int volume) {
        push(volume / 30f);
    }

    /**
     * @param volume a volume scaled to 0 to 240 (the recognizer's 0 to 30, times 8)
     */
    public void setVolume(int volume) {
        push(volume / 240f);
    }

    /**
     * @param pcm 16-bit little-endian mono samples; their loudness (RMS) is shown
     */
    public void receive(byte[] pcm) {
        if (pcm == null || pcm.length < 2) {
            return;
        }
        double sum = 0;
        int count = pcm.length / 2;
        for (int i = 0; i < count; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / count);
        // Speech RMS rarely goes above a quarter of full scale, so that is shown as full.
        push((float) (rms / 8192.0));
    }

    public void onBeginSpeech() {
        clear();
    }

    public void onStopSpeech() {
        clear();
    }

    public void onStopRecord() {
        clear();
    }

    public void onRecordSuccess() {
        clear();
    }

    public void onRecordFail() {
        clear();
    }

    private void push(final float level) {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    push(level);
                }
            });
            return;
        }
        Bar bar = mPool.isEmpty() ? new Bar() : mPool.remove(mPool.size() - 1);
        bar.onObtain();
        bar.level = Math.max(0f, Math.min(1f, level));
        mBars.addLast(bar);
        int capacity = capacity();
        while (mBars.size() > capacity) {
            recycle(mBars.removeFirst());
        }
        invalidate();
    }

    private void clear() {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            });
            return;
        }
        while (!mBars.isEmpty()) {
            recycle(mBars.removeFirst());
        }
        invalidate();
    }

    private void recycle(Bar bar) {
        bar.recycle();
        mPool.add(bar);
    }

    private int capacity() {
        int width = getWidth();
        // Before layout keep a screenful; the excess goes at the first draw.
        return width > 0 ? Math.max(1, (int) (width / (mBarWidth + mBarGap))) : 100;
    }

    private boolean isMainThread() {
        return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int capacity = capacity();
        while (mBars.size() > capacity) {
            recycle(mBars.removeFirst());
        }
        float height = getHeight();
        float centerY = height / 2;
        float x = getWidth() - mBarWidth;
        // Newest bar at the right edge, older ones to its left; empty slots show the quiet level.
        for (int i = 0; i < capacity; i++) {
            int index = mBars.size() - 1 - i;
            float level = index >= 0 ? mBars.get(index).level : 0f;
            float barHeight = Math.max(MIN_LEVEL, level) * height;
            canvas.drawRect(x, centerY - barHeight / 2, x + mBarWidth, centerY + barHeight / 2, mPaint);
            x -= mBarWidth + mBarGap;
        }
    }
}
