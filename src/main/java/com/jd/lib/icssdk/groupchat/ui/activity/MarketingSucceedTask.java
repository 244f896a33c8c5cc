/*
 * Rebuilds the marketing panel on the main thread after a successful load. It shows the layout,
 * makes a tap on the title open the panel, clears old views, and adds one view for each menu and
 * each activity, with a listener the activity builds for each.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.view.View;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;

import java.util.List;

class MarketingSucceedTask implements Runnable {
    final MarketingListener parent;
    final List menusBeans;
    final List activitiesBeans;

    MarketingSucceedTask(MarketingListener listener, List<MarketingEntity.MenuBean> menus, List<MarketingEntity.ActivityBean> acts) {
        parent = listener;
        menusBeans = menus;
        activitiesBeans = acts;
    }

    @Override
    public void run() {
        if (parent.isNeedLoading) {
            parent.activity.mMarketingManager.hideLoading();
        }

        parent.activity.mMarketingManager.showMarketLayout();
        // A new listener is set on each success, replacing any earlier one on the title.
        parent.activity.mTitleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.activity.mMarketingManager.open();
            }
        });

        // 设置面板
        parent.activity.mMarketingManager.clearViews();
        // Views are cleared before adding, so a repeat load does not stack duplicates. A null or
        // empty list simply adds nothing.
        if (menusBeans != null && menusBeans.size() > 0) {
            for (MarketingEntity.MenuBean l : (List<MarketingEntity.MenuBean>) menusBeans) {
                parent.activity.mMarketingManager.addMenu(l, parent.activity.createMenuClickListener(l));
            }
        }
        if (activitiesBeans != null && activitiesBeans.size() > 0) {
            for (MarketingEntity.ActivityBean l : (List<MarketingEntity.ActivityBean>) activitiesBeans) {
                parent.activity.mMarketingManager.addActivity(l, parent.activity.createCardListener(l));
            }
        }

        // The panel opens by itself only for TCP-triggered loads, and only while the keyboard is
        // hidden.
        if (parent.isFromTcp && !parent.activity.mIsKeyboardShowing) {
            parent.activity.mMarketingManager.open();
        }
    }
}
