package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.graphics.drawable.Drawable;
import android.text.Spanned;

/**
 * HTML to styled text for the chat: the tags the platform Html knows, the lists and tables of
 * HtmlTagHandler, and links as HtmlToSpannedConverter.JdUrlSpan so the chat decides what a tap
 * on them opens.
 */
public class JDHtml {

    /**
     * Source of the pictures of &lt;img&gt; tags.
     */
    public interface ImageGetter {
        /**
         * The drawable for the src of an img tag; it may be filled in later, when the picture has
         * loaded.
         */
        Drawable getDrawable(String source);
    }

    private JDHtml() {
    }

    public static Spanned fromHtml(String source, ImageGetter imageGetter, HtmlTagHandler tagHandler) {
        return new HtmlToSpannedConverter(source, imageGetter, tagHandler).convert();
    }
}
