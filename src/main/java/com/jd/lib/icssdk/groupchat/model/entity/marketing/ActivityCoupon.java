package com.jd.lib.icssdk.groupchat.model.entity.marketing;

import java.io.Serializable;

/**
 * The coupon of a coupon activity (actType 3) of the group marketing panel.
 */
public class ActivityCoupon implements Serializable {
    public String couponId;
    /** Page of the coupon activity. */
    public String activityLink;
    public String title;
    public String money;
    public String time;
}
