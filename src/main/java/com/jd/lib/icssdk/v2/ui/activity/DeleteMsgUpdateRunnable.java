/*
 * A posted task that passes the stored uuid to the chat adapter's delete-message update, doing
 * nothing if the adapter is still null.
 */
package com.jd.lib.icssdk.v2.ui.activity;

/**
 * 删除消息更新的定时任务
 */
class DeleteMsgUpdateRunnable implements Runnable {
    final ActivityChattingNew activity;
    final String uuid;

    DeleteMsgUpdateRunnable(ActivityChattingNew activity, String uuid) {
        this.activity = activity;
        this.uuid = uuid;
    }

    @Override
    public void run() {
        if (activity.mChattingAdapter != null) {
            activity.mChattingAdapter.updateDeleteMsg(uuid);
        }
    }
}
