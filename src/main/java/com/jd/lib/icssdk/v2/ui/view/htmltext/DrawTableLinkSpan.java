package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a table of an HTML text as one line of link text (setTableLinkText) in place of the table
 * content; HtmlTagHandler puts a copy of it where each table was.
 */
public class DrawTableLinkSpan extends ReplacementSpan {

    private static final int DEFAULT_TEXT_COLOR = 0xff0084ff;

    protected String mTableLinkText = "";
    protected float mTextSize;
    protected int mTextColor = DEFAULT_TEXT_COLOR;

    /**
     * A span with the same text, size and colour.
     */
    public DrawTableLinkSpan newInstance() {
        DrawTableLinkSpan span = new DrawTableLinkSpan();
        span.setTableLinkText(mTableLinkText);
        span.setTextSize(mTextSize);
        span.setTextColor(mTextColor);
        return span;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint linkPaint = linkPaint(paint);
        if (fm != null) {
            linkPaint.getFontMetricsInt(fm);
        }
        return Math.round(linkPaint.measureText(mTableLinkText));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(mTableLinkText, x, y, linkPaint(paint));
    }

    private Paint linkPaint(Paint paint) {
        Paint linkPaint = new Paint(paint);
        linkPaint.setColor(mTextColor);
        if (mTextSize > 0) {
            linkPaint.setTextSize(mTextSize);
        }
        return linkPaint;
    }

    public void setTableLinkText(String tableLinkText) {
        mTableLinkText = tableLinkText == null ? "" : tableLinkText;
    }

    public String getTableLinkText() {
        return mTableLinkText;
    }

    /**
     * Size in pixels; 0 keeps the size of the surrounding text.
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }
}
