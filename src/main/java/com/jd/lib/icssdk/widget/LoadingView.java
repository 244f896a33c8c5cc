/*
 * Draws a circular progress meter: a translucent full ring and, over it, a white arc whose sweep
 * matches the percentage stored by update. updateLoadingStatus controls visibility and resets the
 * percentage when loading stops, and every change asks for a redraw.
 */
package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round upload progress over a video cover: a faint ring with an arc for the percentage done. It
 * is only visible while loading.
 */
public class LoadingView extends View {

    private static final float STROKE_DP = 3;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(0x66FFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.WHITE);
    }

    /**
     * @param progress percentage done, clamped to 0-100
     */
    public void update(int progress) {
        // E.g. 130 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Shows the view while loading and hides it otherwise. Stopping clears the progress.
     */
    public void updateLoadingStatus(boolean loading) {
        if (!loading) {
            mProgress = 0;
        }
        // INVISIBLE keeps the view's space in the layout while it is hidden.
        setVisibility(loading ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke stays within the view, e.g. a 100 by
        // 60 view with a 6px stroke gives the oval 23, 3, 77, 57.
        float inset = mRingPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(mOval, mRingPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise, e.g. 25 percent gives 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mArcPaint);
    }
}
