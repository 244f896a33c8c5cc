/*
 * Draws a circular progress indicator. It has a full background ring, two vertical bars in the
 * middle, and a progress arc in the secondary color that starts from the top. Colors, stroke width
 * and direction come from XML attributes, with defaults. onMeasure computes the geometry, and
 * onDraw reuses it with one shared Paint, switching the color before each shape. setProgress
 * stores a fraction and requests a redraw.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jd.lib.icssdk.R;

public class DownloadProgressBar extends View {

    private static final int DEFAULT_BACKGROUND_COLOR = 0xffcccccc;

    private static final int DEFAULT_SECONDARY_PROGRESS_COLOR = 0xfff23030;

    private static final int DEFAULT_STROKE_WIDTH = 8;

    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;

    private int mSecondaryProgressColor = DEFAULT_SECONDARY_PROGRESS_COLOR;

    private boolean mClockWise = false;

    private int mStrokeWidth = DEFAULT_STROKE_WIDTH;

    @FloatRange(from = 0f, to = 1.0f)
    private float mProgress = 0f;

    private final Paint mPaint;

    private final RectF mRectF, mOval;



    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DownloadProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressBar);
        if (array != null) {
            mBackgroundColor = array.getColor(R.styleable.DownloadProgressBar_backgroundColor, DEFAULT_BACKGROUND_COLOR);
            mSecondaryProgressColor = array.getColor(R.styleable.DownloadProgressBar_secondaryProgressColor, DEFAULT_SECONDARY_PROGRESS_COLOR);
            mClockWise = array.getBoolean(R.styleable.DownloadProgressBar_clockwise, false);
            // The stroke width attribute is converted to whole pixels; without it the width is 8
            // px.
            mStrokeWidth = array.getDimensionPixelSize(R.styleable.DownloadProgressBar_strokeWidth, DEFAULT_STROKE_WIDTH);

            array.recycle();
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mBackgroundColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        // Stroke style with round caps and joins gives the ring, bars and arc rounded ends.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mRectF = new RectF();
        mOval = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // base is the shorter side, so the drawing stays a centered square. For 120x90 with stroke
        // 8: base is 90, left is 15 and top is 0. mRectF then spans x 49 to 71 and y 30 to 60, and
        // mOval spans 19,4 to 101,86.
        int base = width > height ? height : width;
        float left = (width - base) / 2f;
        float top = (height - base) / 2f;
        // mStrokeWidth / 2 is integer division, so a stroke of 9 adds 4 here, while the oval
        // insets below use an exact 4.5.
        mRectF.left = left + base / 3f + mStrokeWidth / 2;
        mRectF.right = width - mRectF.left;
        mRectF.top = top + base / 3f;
        mRectF.bottom = height - mRectF.top;

        // The oval is inset by half the stroke so the thick ring stays inside the square.
        mOval.left = left + ((float)mStrokeWidth) / 2f;
        mOval.top = top + ((float)mStrokeWidth) / 2f;;
        mOval.right = width - left - ((float)mStrokeWidth) / 2f;;
        mOval.bottom = height - top - ((float)mStrokeWidth) / 2f;;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mPaint.setColor(mBackgroundColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);


        mPaint.setColor(mSecondaryProgressColor);
        // The two bars are the left and right edges of mRectF, drawn with the same stroke as the
        // arc.
        canvas.drawLine(mRectF.left, mRectF.top, mRectF.left, mRectF.bottom, mPaint);
        canvas.drawLine(mRectF.right, mRectF.top, mRectF.right, mRectF.bottom, mPaint);

        // The sweep starts at -90 degrees (top). Progress 0.25 gives 90 degrees, negated unless
        // mClockWise is set.
        float progress = (mClockWise ? mProgress : -mProgress) * 360;
        canvas.drawArc(mOval, -90, progress, false, mPaint);

    }

    public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        // The value is stored as given, and invalidate() schedules onDraw with the new sweep.
        mProgress = progress;
        invalidate();
    }

    @FloatRange(from = 0f, to = 1f)
    public float getProgress() {
        return mProgress;
    }
}
