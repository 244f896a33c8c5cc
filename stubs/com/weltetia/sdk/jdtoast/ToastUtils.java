/*
 * Stand-in for the host's toast helper com.weltetia.sdk.jdtoast.ToastUtils: short Android toasts.
 */
package com.weltetia.sdk.jdtoast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void shortToast(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
