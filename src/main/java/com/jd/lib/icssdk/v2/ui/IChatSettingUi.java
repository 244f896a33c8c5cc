/*
 * Declares what a settings screen offers its presenter: a liveness check, main-thread hand-off
 * with an optional delay, and callbacks for the shop row, the delete dialog and the delete result.
 */
package com.jd.lib.icssdk.v2.ui;

import android.app.Activity;

/**
 * What ChatSettingPresenter asks of the per-vender chat settings screen.
 */
public interface IChatSettingUi {

    Activity getActivity();

    boolean getIsDestroyed();

    void runMainThread(Runnable runnable);

    void runMainThread(Runnable runnable, long delayMillis);

    void showShopLayout(int visibility);

    void updateShopInfoSuccess(String headUrl, String name);

    void showDeleteDialog();

    void updateDeleteSuccess(String cachePath);
}
