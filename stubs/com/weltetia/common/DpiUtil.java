/*
 * Stand-in for the host app's helper com.weltetia.common.DpiUtil: dp to pixels with the given
 * context's density.
 */
package com.weltetia.common;

import android.content.Context;

public class DpiUtil {

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
