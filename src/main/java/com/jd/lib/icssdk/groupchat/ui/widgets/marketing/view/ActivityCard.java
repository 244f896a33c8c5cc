package com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.weltetia.common.utils.JDImageUtils;

/**
 * Card of an activity of the group (actType 3): its picture; a tap is reported to the listener
 * with the activity (sign in, or open the activity page).
 */
public class ActivityCard extends AbsMarketingActivityCard implements View.OnClickListener {

    private ImageView mBgImageView;

    public ActivityCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_widget_activity_card, this);
        mBgImageView = (ImageView) findViewById(R.id.widget_activity_card_bg_iv);
        setOnClickListener(this);
    }

    @Override
    public void setInfo(MarketingEntity.ActivityBean info) {
        mInfo = info;
        if (info != null) {
            JDImageUtils.displayImage(info.img, mBgImageView);
        }
    }

    public void setOnActivityListener(OnCardListener listener) {
        mOnCardListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnCardListener != null && mInfo != null) {
            mOnCardListener.onActivityClick(this, mInfo);
        }
    }

    /**
     * Told when an activity card is tapped.
     */
    public interface OnActivityListener {
        void onClickListener(ActivityCard activityCard);
    }
}
