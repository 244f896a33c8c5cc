package com.jd.lib.icssdk.widget;

/**
 * Taps on the tabs of a CommonTabLayout.
 */
public interface OnTabSelectListener {
    /**
     * Another tab than the current one was tapped; it is current now.
     */
    void onTabSelect(int position);

    /**
     * The current tab was tapped again.
     */
    void onTabReselect(int position);
}
