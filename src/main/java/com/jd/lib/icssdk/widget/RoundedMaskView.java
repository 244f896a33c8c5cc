/*
 * Paints the four corner areas outside a rounded rectangle in a solid color, then outlines that
 * rectangle with a 1dp gray stroke, so the content under the view looks rounded. onSizeChanged
 * records the size that onDraw needs. setColor and setRound only store their values, which take
 * effect on the next draw.
 */
package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jd.lib.icssdk.utils.DisplayUtils;

public class RoundedMaskView extends View {

    private int w;
    private int h;

    private Paint mPaint;
    private Paint mLinePaint;

    private int color = Color.WHITE;
    private float round = DisplayUtils.dip2px(10.0F);

    private Path mPath;

    public RoundedMaskView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        mPath = new Path();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setDither(true); // 防抖动

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);// 抗锯齿
        mLinePaint.setDither(true); // 防抖动
        mLinePaint.setStyle(Paint.Style.STROKE);// 只描边，不填充
        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(1.0F));
        mLinePaint.setColor(Color.parseColor("#BABABA"));
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setRound(float round) {
        this.round = round;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first size change w and h are 0, so nothing is drawn.
        if(w == 0 || h == 0)
            return;

        mPaint.setColor(color);

        mPath.reset();
        mPath.addRect(0, 0, w, h, Path.Direction.CCW); // 添加全view的矩形为镂空区域
        // The full rectangle runs counter-clockwise and the rounded one clockwise. Under the
        // path's default non-zero winding rule, their windings cancel inside the rounded
        // rectangle, so only the corner areas between the two shapes are filled.
        mPath.addRoundRect(new RectF(0, 0, w, h), round, round, Path.Direction.CW); // 添加限定宽高的圆角矩形为不镂空区域
        canvas.drawPath(mPath, mPaint);// 绘制遮罩
        canvas.drawRoundRect(new RectF(0, 0, w, h), round, round, mLinePaint); // 添加圆角描边
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
    }
}
