/*
 * Draws a bitmap inside a speech-bubble outline with a tail on the left or right, instead of the
 * default drawee rendering. setJDBitmap stores the bitmap, rebuilds the paints and a clamped
 * BitmapShader, and requests a redraw. onSizeChanged records the view size and scales the shader
 * so the bitmap's shorter side fills the view's shorter side. onDraw fills the bubble path with
 * the shader and strokes a 1-pixel border over it. A URL ending in ".gif" given to setPicUrl, or a
 * missing shader, makes the view draw as a plain drawee.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;

public class ChatImageView extends SimpleDraweeView
{
    private Paint paint;
    // BitmapShader实例。用于与绘图设备接触
    private BitmapShader mBitmapShader;
    private Matrix mMatrix;
    // 视图宽高
    private int width;
    private int height;
    // 资源图片
    private Bitmap srcBitmap;
    // orientation  0表示左边   1表示右边
    private int mOrientation;
    private String picUrl;
    private int mborderColor;
    private Paint borderPaint;

    public ChatImageView(Context context)
    {
        super(context);
        init();
    }

    public ChatImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.ChatImageView);
        // Defaults to 1, the right-hand bubble, when the attribute is absent; the other
        // constructors leave mOrientation at 0, the left bubble, and mborderColor at 0, which is a
        // transparent border.
        mOrientation = ta.getInt(R.styleable.ChatImageView_orientation,
                1);
        mborderColor = ta.getColor(R.styleable.ChatImageView_borderColor, getResources().getColor(R.color.c_DEDEDE));
        ta.recycle();
        init();
    }

    public ChatImageView(Context context,
                         GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
        init();
    }

    private void init()
    {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setColor(mborderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        try
        {
            // Before any bitmap is set, the drawing cache is used; if building the shader throws,
            // mBitmapShader keeps its previous value, which is null on the first call, and onDraw
            // then falls back to default drawing.
            if (srcBitmap == null)
            {
                srcBitmap = getDrawingCache();
            }
            mBitmapShader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
        } catch (Exception e)
        {
        }
        // A shader rebuilt by setJDBitmap has no local scale until onSizeChanged runs again;
        // ChatDownVideoView scales its bitmaps to the layout size before passing them.
        mMatrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if ((TextUtils.isEmpty(picUrl) || !picUrl.endsWith(".gif")) && getWidth() > 0 && getHeight() > 0)
        {
            width = getWidth();
            height = getHeight();
            float scale = 1.0f;

            int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
            try
            {
                // A 272 by 364 view over a 136 by 182 bitmap gives 272 / 136 = 2.0 on both axes,
                // so the bitmap's shorter side covers the view's shorter side.
                scale = min * 1.0f/ (Math.min(srcBitmap.getWidth(), srcBitmap.getHeight()));
                mMatrix.setScale(scale, scale);
                mBitmapShader.setLocalMatrix(mMatrix);
            } catch (Exception e)
            {
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if(!TextUtils.isEmpty(picUrl) && picUrl.endsWith(".gif")){
            super.onDraw(canvas);
        }else if (mBitmapShader == null){
            super.onDraw(canvas);
        }else{
            // Fills the bubble, then strokes the border over it. Any exception falls back to
            // the default drawee drawing.
            try
            {
                paint.setShader(mBitmapShader);
                Path path  = null;
                // Orientation 0 puts the tail on the left; any other value puts it on the right.
                if (mOrientation == 0)
                {
                    path = getLeftPath();
                }else{
                    path = getRightPath();
                }
                canvas.drawPath(path, paint);
                canvas.drawPath(path, borderPaint);
            }catch (Exception e){
                super.onDraw(canvas);
            }
        }
    }

    public void invalidateView()
    {
        init();
        invalidate();
    }

    private Path getRightPath()
    {
        Path path  = new Path();
        // The body spans from 0 to width minus 10 dp, and the tail fills the last 10 dp, curving
        // from the point at (width, 10 dp) back to the body edge at 2.5 times that height.
        int linePadding = DisplayUtils.dip2px(10);
        path.moveTo(20,0);
        path.lineTo(width - 40, 0);
        path.arcTo(new RectF(width - 3*linePadding, 0, width - linePadding, 2*linePadding), 270, 90, false);
        path.lineTo(width, linePadding);
        path.quadTo(width - linePadding/2, (float) (1.2 * linePadding), width - linePadding, (float) (2.5 * linePadding));
        path.lineTo(width - linePadding, height - linePadding);
        path.arcTo(new RectF(width - linePadding*3, height-2*linePadding, width - linePadding, height), 0, 90, false);
        path.lineTo(linePadding, height);
        path.arcTo(new RectF(0, height-2*linePadding, 2*linePadding, height), 90, 90, false);
        path.lineTo(0, linePadding);
        path.arcTo(new RectF(0, 0, 2*linePadding, 2*linePadding), 180, 90, false);
        path.close();
        return path;
    }

    private Path getLeftPath()
    {
        Path path  = new Path();
        // Mirror of the right path: the body starts 10 dp in from the left, and the tail point
        // sits at (0, 10 dp).
        int linePadding = DisplayUtils.dip2px(10);
        path.moveTo(2*linePadding,0);
        path.lineTo(width - (2*linePadding), 0);
        path.arcTo(new RectF(width - 2*linePadding, 0, width, 2*linePadding), 270, 90, false);
        path.lineTo(width, height - linePadding);
        path.arcTo(new RectF(width - 2*linePadding, height-2*linePadding, width, height), 0, 90, false);
        path.lineTo(2*linePadding, height);
        path.arcTo(new RectF(linePadding, height-2*linePadding, 3*linePadding, height), 90, 90, false);

        path.lineTo(linePadding,(float)(2.5 * linePadding));
        path.quadTo(linePadding/2, (float) (1.2 * linePadding), 0, linePadding);
        path.lineTo(linePadding, linePadding);
        path.arcTo(new RectF(linePadding, 0, 3*linePadding, 2*linePadding), 180, 90, false);
        path.close();
        return path;
    }

    public void setJDBitmap(Bitmap bitmap)
    {
        // Stored before init so the new shader is built from this bitmap; postInvalidate can be
        // called from any thread.
        srcBitmap = bitmap;
        init();
        postInvalidate();
    }
    public void setPicUrl(String url){
        // Read only by onSizeChanged and onDraw for the ".gif" check; nothing in this class loads
        // this URL.
        this.picUrl = url;
    }
}
