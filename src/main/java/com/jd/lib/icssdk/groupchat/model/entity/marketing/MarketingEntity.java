package com.jd.lib.icssdk.groupchat.model.entity.marketing;

import java.io.Serializable;
import java.util.List;

/**
 * Marketing panel of a group (initMarktingEntry): its activities and menus. code "0" is success.
 */
public class MarketingEntity implements Serializable {
    public String code;
    public List<ActivityBean> activities;
    public List<ActivityBean> activity;
    public List<MenuBean> menus;

    public static class ActivityBean implements Serializable {
        public String actId;
        public String activityId;
        /** 3 activity or sign-in, 100 coupon activity. */
        public int actType;
        public String link;
        public String linkUs;
        /** 1 the group has a daily sign-in. */
        public int groupSign;
        /** 1 the user has signed in today. */
        public int sign;
        public ActivityCoupon actData;
        /** background picture of the card */
        public String img;
    }

    public static class MenuBean implements Serializable {
        public String actId;
        /** "1" sign in, "2" activity, "4" group news, "5" new goods. */
        public String actType;
        public String name;
        public String icon;
        public String statusText;
        public String jumpType;
        public String link;
    }
}
