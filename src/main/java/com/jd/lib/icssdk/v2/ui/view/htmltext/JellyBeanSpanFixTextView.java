package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * TextView that survives the IndexOutOfBoundsException some Android versions (4.1 Jelly Bean in
 * particular) throw while measuring text whose spans touch each other. On that error it puts a
 * space on each side of every span that has none and measures again; if that fails too it falls
 * back to the plain text.
 */
public class JellyBeanSpanFixTextView extends TextView {

    private static final String TAG = "JellyBeanSpanFixTextView";

    public JellyBeanSpanFixTextView(Context context) {
        super(context);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(TAG, "onMeasure: span measure failed, fixing the text", e);
            fixOnMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fixOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Object[] spans = builder.getSpans(0, builder.length(), Object.class);
            for (Object span : spans) {
                int start = builder.getSpanStart(span);
                if (start > 0 && !Character.isWhitespace(builder.charAt(start - 1))) {
                    builder.insert(start, " ");
                }
                int end = builder.getSpanEnd(span);
                if (end < builder.length() && !Character.isWhitespace(builder.charAt(end))) {
                    builder.insert(end, " ");
                }
            }
            try {
                setText(builder);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            } catch (IndexOutOfBoundsException e) {
                LogUtils.e(TAG, "fixOnMeasure: still failing, showing plain text", e);
            }
        }
        setText(text.toString());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
