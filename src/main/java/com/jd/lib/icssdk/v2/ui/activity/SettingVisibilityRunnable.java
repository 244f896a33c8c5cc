/*
 * Shows or hides iv_setting based on the flag captured at construction; hiding uses GONE, so the
 * view also gives up its layout space.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;

/**
 * 设置可见性的定时任务
 */
class SettingVisibilityRunnable implements Runnable {
    final ActivityChattingNew activity;
    final boolean isShow;

    SettingVisibilityRunnable(ActivityChattingNew activity, boolean isShow) {
        this.activity = activity;
        this.isShow = isShow;
    }

    @Override
    public void run() {
        activity.iv_setting.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
