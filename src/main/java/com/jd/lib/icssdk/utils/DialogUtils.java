package com.jd.lib.icssdk.utils;

import android.content.Context;

import com.jd.lib.icssdk.widget.TipsDialog;

/**
 * Dialogs shown by the message bubbles.
 */
public class DialogUtils {

    /**
     * The cancel/confirm prompt shown before a video is played over mobile data. Not shown yet.
     */
    public static TipsDialog createMediaTipsDialog(Context context, String tips, TipsDialog.OnTipsClickListener listener) {
        TipsDialog dialog = new TipsDialog(context);
        dialog.setTips(tips);
        dialog.setOnTipsClickListener(listener);
        return dialog;
    }
}
