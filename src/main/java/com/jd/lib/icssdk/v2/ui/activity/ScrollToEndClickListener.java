/*
 * Jumps the chat list to its end, then hides bottom_quick_btn and reports the click with label
 * "2", which tells it apart from the local-tips jump's "1".
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;

/**
 * 滚动到底部的监听
 */
class ScrollToEndClickListener implements View.OnClickListener {
    final ActivityChattingNew activity;

    ScrollToEndClickListener(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.scrollToEnd();
        activity.bottom_quick_btn.setVisibility(View.GONE);
        activity.onClickMta(activity, "DongdongChat_FastPositioning", "2");
    }
}
