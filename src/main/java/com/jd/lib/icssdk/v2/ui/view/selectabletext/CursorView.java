package com.jd.lib.icssdk.v2.ui.view.selectabletext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag handle at one end of a text selection: a round knob with a stem toward the text. Touches on
 * it go to the OnCursorTouchListener, which moves the selection.
 */
public class CursorView extends View {

    /**
     * Receives the touches on a handle; isStartCursor tells the start handle from the end one.
     */
    public interface OnCursorTouchListener {
        boolean onCursorTouch(boolean isStartCursor, View view, MotionEvent event);
    }

    private final boolean mIsStartCursor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCursorTouchListener mListener;

    public CursorView(Context context, boolean isStartCursor, int color) {
        super(context);
        mIsStartCursor = isStartCursor;
        mPaint.setColor(color);
    }

    public boolean isStartCursor() {
        return mIsStartCursor;
    }

    public void setOnCursorTouchListener(OnCursorTouchListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() - radius;
        canvas.drawCircle(cx, cy, radius, mPaint);
        // The stem points at the text: up-right of the start knob, up-left of the end knob.
        if (mIsStartCursor) {
            canvas.drawRect(cx, 0, getWidth(), cy, mPaint);
        } else {
            canvas.drawRect(0, 0, cx, cy, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            return mListener.onCursorTouch(mIsStartCursor, this, event);
        }
        return super.onTouchEvent(event);
    }
}
