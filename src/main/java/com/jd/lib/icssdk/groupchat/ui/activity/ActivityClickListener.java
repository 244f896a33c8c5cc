/*
 * Opens the link of one marketing activity card in a web page when that card is tapped, using the
 * chat activity as the context.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.ActivityCard;
import com.jd.lib.icssdk.ui.UIHelper;

class ActivityClickListener implements ActivityCard.OnActivityListener {
    final GroupChatActivty activity;
    final MarketingEntity.ActivityBean bean;

    ActivityClickListener(GroupChatActivty activty, MarketingEntity.ActivityBean bean) {
        this.activity = activty;
        this.bean = bean;
    }

    @Override
    public void onClickListener(ActivityCard activityCard) {
        // The link is read from the bean when the tap happens, not copied when the listener is
        // built.
        UIHelper.showJdAppActivityWeb(activity, bean.link);
    }
}
