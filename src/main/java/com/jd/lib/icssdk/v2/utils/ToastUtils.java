package com.jd.lib.icssdk.v2.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts of the chat cards.
 */
public class ToastUtils {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. Nothing is shown for an empty text or a
     * finishing activity.
     */
    public static void showToast(Activity activity, String text, int duration) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(activity, text, duration).show();
    }
}
