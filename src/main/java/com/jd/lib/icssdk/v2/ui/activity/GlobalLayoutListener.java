/*
 * On each global layout pass, finds the view with id activity_main and hands it to the activity's
 * possiblyResizeChildOfContent, so the content size is rechecked whenever layout changes.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

import com.jd.lib.icssdk.R;

/*
 * 全局布局变化时检查是否需要调整内容视图的大小
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChattingNew activity;

    GlobalLayoutListener(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        activity.possiblyResizeChildOfContent(activity.findViewById(R.id.activity_main));

    }
}
