/*
 * Forwards each touch on the popup's root layout to the window's CursorListener, and consumes the
 * touch when no listener is set.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.view.MotionEvent;
import android.view.View;

class GroupPromptPopWindowTouchListener implements View.OnTouchListener {
    final GroupPromptPopWindow popWindow;

    GroupPromptPopWindowTouchListener(GroupPromptPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener is read at touch time, so one set later still receives touches.
        if (popWindow.mCursorTouchListener != null) {
            return popWindow.mCursorTouchListener.onPopLayoutTouch(v, event);
        }
        return true;
    }
}
