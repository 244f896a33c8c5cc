/*
 * Routes a tap on a coupon card's button by its action code. Action 0 asks the activity to claim
 * the coupon for the current group gid and this bean's actId, and action 1 opens the bean's
 * activity link in a web page.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.CouponCard;
import com.jd.lib.icssdk.ui.UIHelper;

class CouponGoListener implements CouponCard.OnCouponListener {
    final GroupChatActivty activity;
    final MarketingEntity.ActivityBean bean;

    CouponGoListener(GroupChatActivty activty, MarketingEntity.ActivityBean bean) {
        this.activity = activty;
        this.bean = bean;
    }

    @Override
    public void onGoClickListener(int action, CouponCard activityCard) {
        switch (action) {
            case 0:
                activity.getCoupon(activityCard, activity.mGroupChattingState.gid, bean.actId);
                break;
            case 1:
                UIHelper.showJdAppActivityWeb(activity, bean.actData.activityLink);
                break;
            // Any other action value is ignored.
            default:
                break;
        }
    }
}
