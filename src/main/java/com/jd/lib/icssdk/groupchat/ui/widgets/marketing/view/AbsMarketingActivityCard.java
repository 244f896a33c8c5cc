package com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.ActivityCoupon;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;

/**
 * A card of the activity row of the marketing panel, showing one activity of the group.
 */
public abstract class AbsMarketingActivityCard extends FrameLayout {

    protected MarketingEntity.ActivityBean mInfo;
    protected OnCardListener mOnCardListener;

    public AbsMarketingActivityCard(Context context) {
        super(context);
    }

    /**
     * Shows the activity.
     */
    public abstract void setInfo(MarketingEntity.ActivityBean info);

    /**
     * Told what the user does on a card. Each card calls the methods that fit it; the others
     * do nothing unless overridden.
     */
    public abstract static class OnCardListener {

        public void onMenuClick(MarketingEntity.MenuBean menuBean) {
        }

        /**
         * The card of an activity was tapped.
         */
        public void onActivityClick(AbsMarketingActivityCard card, MarketingEntity.ActivityBean data) {
        }

        /**
         * The user asks for the coupon shown on a coupon card.
         */
        public void onActivityCouponClick(AbsMarketingActivityCard card, ActivityCoupon coupon) {
        }

        /**
         * Opens the shop the coupon is for.
         */
        public void startShop(String shopId) {
        }
    }
}
