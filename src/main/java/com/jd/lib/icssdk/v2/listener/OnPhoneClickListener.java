package com.jd.lib.icssdk.v2.listener;

/**
 * Tap on a phone number found in a message.
 */
public interface OnPhoneClickListener {
    void onClick(String phone);
}
