package com.jd.lib.icssdk.groupchat.ui.widgets.marketing.model;

/**
 * An entry of the menu row of the marketing panel.
 */
public class MarketingMenuPojo {
    /** Text of the entry. */
    public String name;
    /** Picture of the entry (URL). */
    public String icon;
    /** MarketingManager.Menu type; the sign-in entry's text is updated through it. */
    public String actType;
}
