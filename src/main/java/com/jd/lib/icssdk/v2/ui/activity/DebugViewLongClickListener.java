/*
 * On a long press, makes the activity's debug view visible; returning false reports the long press
 * as not consumed.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;

/**
 * 长按显示调试视图的监听
 */
class DebugViewLongClickListener implements View.OnLongClickListener {
    final ActivityChattingNew activity;

    DebugViewLongClickListener(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.debugView.setVisibility(View.VISIBLE);
        return false;
    }
}
