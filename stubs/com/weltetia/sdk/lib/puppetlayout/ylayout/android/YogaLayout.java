/*
 * Stand-in for the host's template-view library (Yoga-based "puppet" templates, a renderer) class
 * com.weltetia.sdk.lib.puppetlayout.ylayout.android.YogaLayout. The Yoga flexbox engine is not
 * here: this is a FrameLayout, and its YogaNode only sizes the layout itself.
 */
package com.weltetia.sdk.lib.puppetlayout.ylayout.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YogaLayout extends FrameLayout {

    private final YogaNode mYogaNode = new YogaNode();

    public YogaLayout(Context context) {
        super(context);
    }

    public YogaNode getYogaNode() {
        return mYogaNode;
    }

    /** The layout node of a YogaLayout. */
    public class YogaNode {

        /** Lets the layout take the height of its content. */
        public void setHeightAuto() {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(lp);
            }
        }
    }
}
