package com.jd.lib.icssdk.fragment;

/**
 * Constants of the chat input bar.
 */
public class ConstantUtils {

    /**
     * Smiley id the smiley panel reports for its delete key; never the index of a smiley.
     */
    public static final int SMILEY_DELETE = -1;
}
