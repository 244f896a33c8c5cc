/*
 * Stand-in for the host's smiley SDK class com.weltetia.sdk.dongdongsmilesdk.SmileyParser: turns
 * smiley tags in text into pictures. It uses SmileManager's table (tags "#E-s01" ... "#E-s20"),
 * drawing each smiley as a plain coloured disc made in code (no picture files), 24 dp across.
 * The picker's pages hold 20 smileys each: page p, position i is SMILEY_TAGS[p * 20 + i].
 */
package com.weltetia.sdk.dongdongsmilesdk;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

    /** The smiley tags; a smiley's id is its index here. */
    public static final String[] SMILEY_TAGS = SmileManager.TAGS.clone();

    private static final int SMILEYS_PER_PAGE = 20;
    private static final int SMILEY_SIZE_DP = 24;

    private static SmileyParser sInstance;

    private final Pattern mPattern;

    private SmileyParser() {
        StringBuilder pattern = new StringBuilder("(");
        for (int i = 0; i < SMILEY_TAGS.length; i++) {
            if (i > 0) {
                pattern.append('|');
            }
            pattern.append(Pattern.quote(SMILEY_TAGS[i]));
        }
        pattern.append(')');
        mPattern = Pattern.compile(pattern.toString());
    }

    public static synchronized SmileyParser getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyParser();
        }
        return sInstance;
    }

    /** The text with every smiley tag shown as its picture; null gives empty text. */
    public CharSequence addSmileySpans(CharSequence text) {
        if (text == null) {
            return new SpannableStringBuilder();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        setSpans(builder, text);
        return builder;
    }

    /** Same as addSmileySpans, for the group chat input. */
    public SpannableString createGroupSimleSpans(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        setSpans(spannable, spannable.toString());
        return spannable;
    }

    /** The smiley at a picker page and position, as its tag shown as its picture; "" if none. */
    public CharSequence getImageForSmilyID(int pageIndex, int pos) {
        int id = pageIndex * SMILEYS_PER_PAGE + pos;
        if (pageIndex < 0 || pos < 0 || id >= SMILEY_TAGS.length) {
            return "";
        }
        return addSmileySpans(SMILEY_TAGS[id]);
    }

    private void setSpans(Spannable spannable, CharSequence text) {
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            int index = indexOf(matcher.group());
            spannable.setSpan(new ImageSpan(drawable(index), ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static int indexOf(String tag) {
        for (int i = 0; i < SMILEY_TAGS.length; i++) {
            if (SMILEY_TAGS[i].equals(tag)) {
                return i;
            }
        }
        return 0;
    }

    private static Drawable drawable(int index) {
        ShapeDrawable disc = new ShapeDrawable(new OvalShape());
        disc.getPaint().setColor(SmileManager.COLORS[index]);
        int size = Math.round(SMILEY_SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
        disc.setIntrinsicWidth(size);
        disc.setIntrinsicHeight(size);
        disc.setBounds(0, 0, size, size);
        return disc;
    }
}
