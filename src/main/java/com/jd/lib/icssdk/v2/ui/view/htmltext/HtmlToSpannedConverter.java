package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Does the work of JDHtml.fromHtml: the platform parser reads the HTML, with HtmlTagHandler for
 * the tags it leaves out, and every link it made is then replaced by a JdUrlSpan on the same text.
 */
public class HtmlToSpannedConverter {

    private final String mSource;
    private final JDHtml.ImageGetter mImageGetter;
    private final HtmlTagHandler mTagHandler;

    public HtmlToSpannedConverter(String source, JDHtml.ImageGetter imageGetter, HtmlTagHandler tagHandler) {
        mSource = source == null ? "" : source;
        mImageGetter = imageGetter;
        mTagHandler = tagHandler;
    }

    @SuppressWarnings("deprecation")
    public Spanned convert() {
        Html.ImageGetter imageGetter = null;
        if (mImageGetter != null) {
            imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return mImageGetter.getDrawable(source);
                }
            };
        }
        Spanned spanned = Html.fromHtml(mSource, imageGetter, mTagHandler);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new JdUrlSpan(urlSpan.getURL()), start, end, flags);
        }
        return builder;
    }

    /**
     * A link of an HTML text. A tap does what the OnClickListener set on it does, nothing without
     * one. It is drawn underlined, in the colour set with setTextColor or else the view's link
     * colour.
     */
    public static class JdUrlSpan extends ClickableSpan {

        /**
         * Receives the taps on the link.
         */
        public interface OnClickListener {
            void onClick();
        }

        public String href;
        private OnClickListener mClickListener;
        private int mTextColor;
        private boolean mHasTextColor;

        public JdUrlSpan(String href) {
            this.href = href;
        }

        public void setClickListener(OnClickListener listener) {
            mClickListener = listener;
        }

        public void setTextColor(int color) {
            mTextColor = color;
            mHasTextColor = true;
        }

        @Override
        public void onClick(View widget) {
            if (mClickListener != null) {
                mClickListener.onClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (mHasTextColor) {
                ds.setColor(mTextColor);
            }
        }
    }
}
