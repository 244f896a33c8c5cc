/*
 * Main-thread reaction to a failed marketing load. Unless the load came from TCP, it hides the
 * marketing layout and clears the title's click listener.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

class MarketingFailedTask implements Runnable {
    final MarketingListener parent;

    MarketingFailedTask(MarketingListener listener) {
        parent = listener;
    }

    @Override
    public void run() {
        if (!parent.isFromTcp) {
            parent.activity.mMarketingManager.hideMarketLayout();
            parent.activity.mTitleName.setOnClickListener(null);
        }
    }
}
