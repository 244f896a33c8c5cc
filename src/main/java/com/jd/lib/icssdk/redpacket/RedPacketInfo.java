package com.jd.lib.icssdk.redpacket;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Entry to the host app's red packet pages. The host handles the two actions below; the gift page
 * answers request REQUEST_GIFT_MONEY with result RESULT_SENT and the JSON of a SendRedPacketResult
 * in the extra "redPacketResult".
 */
public class RedPacketInfo {

    private static final String TAG = "RedPacketInfo";

    public static final String ACTION_GIFT_MONEY = "com.jd.lib.icssdk.redpacket.GIFT_MONEY";
    public static final String ACTION_RED_PACKET_DETAIL = "com.jd.lib.icssdk.redpacket.DETAIL";
    public static final int REQUEST_GIFT_MONEY = 10001;
    public static final int RESULT_SENT = 1024;

    /**
     * Opens the page to give a red packet, for a result to the fragment.
     */
    public static void giftMoney(Fragment fragment, String pin) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_GIFT_MONEY);
        intent.setPackage(fragment.getActivity().getPackageName());
        intent.putExtra("pin", pin);
        try {
            fragment.startActivityForResult(intent, REQUEST_GIFT_MONEY);
        } catch (Exception e) {
            LogUtils.e(TAG, "giftMoney: no red packet page", e);
        }
    }

    /**
     * Opens the detail page of a sent red packet.
     */
    public static void gotoRedPacketDetail(Context context, String redPacketId, String pin) {
        if (context == null || redPacketId == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RED_PACKET_DETAIL);
        intent.setPackage(context.getPackageName());
        intent.putExtra("redPacketId", redPacketId);
        intent.putExtra("pin", pin);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "gotoRedPacketDetail: no red packet page", e);
        }
    }
}
