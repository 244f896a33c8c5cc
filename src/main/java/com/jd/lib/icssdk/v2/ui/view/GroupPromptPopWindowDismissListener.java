package com.jd.lib.icssdk.v2.ui.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Hides the bubble whenever the window is dismissed, including by an outside touch, and tells
 * the cursor listener, if any.
 */
class GroupPromptPopWindowDismissListener implements PopupWindow.OnDismissListener {
    final GroupPromptPopWindow popWindow;

    GroupPromptPopWindowDismissListener(GroupPromptPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    @Override
    public void onDismiss() {
        if (popWindow.mOperationView != null) {
            popWindow.mOperationView.setVisibility(View.INVISIBLE);
        }
        if (popWindow.mCursorTouchListener != null) {
            popWindow.mCursorTouchListener.onCursorDismiss();
        }
    }
}
