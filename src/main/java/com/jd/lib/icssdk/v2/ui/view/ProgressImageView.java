package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * File icon that shows how much of the file is there: the part not yet downloaded is covered by a
 * translucent white veil from the top down. Progress 1 shows the plain icon.
 */
public class ProgressImageView extends ImageView {

    private final Paint mVeilPaint = new Paint();
    private float mProgress = 1f;

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mVeilPaint.setColor(0xb3ffffff);
        mVeilPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fraction downloaded, 0 to 1; values outside are clamped.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress < 1f) {
            canvas.drawRect(0, 0, getWidth(), getHeight() * (1f - mProgress), mVeilPaint);
        }
    }
}
