/*
 * Draws one dashed horizontal line across the full width at the view's vertical centre, using a
 * 3-pixel stroke in the colour resource.
 */
package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jd.lib.icssdk.R;

/**
 * 描述：虚线
 */
public class DashLineView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath;

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.c_E8EbED));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3.0F);
        // The pattern repeats every 20 pixels, starting with a 15-pixel dash at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));// 设置虚线的间隔和点的长度
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division rounds down, so a height of 11 puts the line at y = 5.
        int yCenter = getHeight() / 2;
        // Resetting the path stops segments from earlier draws from piling up.
        mPath.reset();
        mPath.moveTo(0, yCenter);
        mPath.lineTo(getWidth(), yCenter);
        canvas.drawPath(mPath, mPaint);
    }

}
