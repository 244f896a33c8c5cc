/*
 * Draws a filled action-bar background whose bottom edge bows downward in a curve, with a light
 * gray shadow under it. The path is built once in the constructor from the screen width and fixed
 * dp sizes, so the shape does not follow the bounds the drawable is given.
 */
package com.jd.lib.icssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;

public class ActionBarDrawable extends Drawable {
    private Context mContext;
    private int mHeight;
    private int mWidth;
    private Paint mBGPaint;
    private int mMiddlePointX;
    private int mMiddlePointY;
    Path mPath = new Path();

    public ActionBarDrawable(Context context){
        mContext = context;
        init();
    }
    private void init(){
        mBGPaint = new Paint();
        mBGPaint.setAntiAlias(true);
        mBGPaint.setColor(mContext.getResources().getColor(R.color.ics_sdk_oval));
        mBGPaint.setStrokeWidth(1f);
        // The shadow is blurred by 5 px and shifted 5 px down.
        mBGPaint.setShadowLayer(5f, 0f, 5f, Color.LTGRAY);  //Add shadow
        mBGPaint.setStyle(Paint.Style.FILL);
        mWidth = DisplayUtils.getScreenWidth();
        mHeight = DisplayUtils.dip2px(50);
        mMiddlePointX = mWidth/2;
        mMiddlePointY = DisplayUtils.dip2px(65);
        // The path starts at (0, 0) and runs down the left edge to 50 dp. A quadratic curve then
        // goes to the right edge with its control point at mid-width, 65 dp, which pulls the
        // bottom below 50 dp. The path then runs back up and closes along the top.
        mPath.lineTo(0, mHeight);
        mPath.quadTo(mMiddlePointX, mMiddlePointY, mWidth, mHeight);
        mPath.lineTo(mWidth, 0);
        mPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(mContext.getResources().getColor(android.R.color.transparent));
        canvas.drawPath(mPath,mBGPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
