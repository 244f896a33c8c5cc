/*
 * Scrolls the chat to the local tips position through the activity and reports the click with
 * label "1", which tells it apart from the scroll-to-end jump's "2".
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;

/**
 * 滚动到本地提示位置的监听
 */
class ScrollToLocalTipsListener implements View.OnClickListener {
    final ActivityChattingNew activity;

    ScrollToLocalTipsListener(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.scrollToLocalTips();
        activity.onClickMta(activity, "DongdongChat_FastPositioning", "1");
    }
}
