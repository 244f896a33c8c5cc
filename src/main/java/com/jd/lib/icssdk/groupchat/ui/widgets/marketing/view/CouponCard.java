package com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.ActivityCoupon;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;

/**
 * Card of a coupon activity (actType 100): the coupon's amount, name and validity with a button.
 * Before the coupon is taken the button asks for it (onActivityCouponClick); once taken it opens
 * the group's shop to use it (startShop).
 */
public class CouponCard extends AbsMarketingActivityCard implements View.OnClickListener {

    /** Coupon not taken yet. */
    public static final int STATUS_NOT_TAKEN = 0;

    private TextView mMoneyTextView;
    private TextView mTitleTextView;
    private TextView mTimeTextView;
    private ImageView mStatusImageView;
    private TextView mGoTextView;
    private int mStatus = STATUS_NOT_TAKEN;

    public CouponCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_widget_coupon_card, this);
        mMoneyTextView = (TextView) findViewById(R.id.widget_coupon_money_tv);
        mTitleTextView = (TextView) findViewById(R.id.widget_coupon_title_tv);
        mTimeTextView = (TextView) findViewById(R.id.widget_coupon_time_tv);
        mStatusImageView = (ImageView) findViewById(R.id.widget_coupon_status_iv);
        mGoTextView = (TextView) findViewById(R.id.widget_coupon_go_tv);
        mGoTextView.setOnClickListener(this);
        showStatus();
    }

    @Override
    public void setInfo(MarketingEntity.ActivityBean info) {
        mInfo = info;
        ActivityCoupon coupon = info == null ? null : info.actData;
        if (coupon != null) {
            mMoneyTextView.setText(coupon.money);
            mTitleTextView.setText(coupon.title);
            mTimeTextView.setText(coupon.time);
        }
    }

    public void setOnCouponListener(OnCardListener listener) {
        mOnCardListener = listener;
    }

    /**
     * The coupon was taken.
     */
    public void update() {
        updateStatus(STATUS_NOT_TAKEN + 1);
    }

    /**
     * Status of the coupon as the server gives it after a request: 0 not taken, anything else
     * taken.
     */
    public void updateStatus(int status) {
        mStatus = status;
        showStatus();
    }

    private void showStatus() {
        boolean taken = mStatus != STATUS_NOT_TAKEN;
        mStatusImageView.setVisibility(taken ? View.VISIBLE : View.GONE);
        mGoTextView.setText(taken ? R.string.group_marketing_coupon_use : R.string.group_marketing_coupon_get);
    }

    @Override
    public void onClick(View v) {
        if (mOnCardListener == null) {
            return;
        }
        if (mStatus == STATUS_NOT_TAKEN) {
            if (mInfo != null && mInfo.actData != null) {
                mOnCardListener.onActivityCouponClick(this, mInfo.actData);
            }
        } else {
            mOnCardListener.startShop(GroupInfo.shopId);
        }
    }

    /**
     * Told when the button of a coupon card is pressed: 0 take the coupon, 1 open its page.
     */
    public interface OnCouponListener {
        void onGoClickListener(int action, CouponCard couponCard);
    }
}
