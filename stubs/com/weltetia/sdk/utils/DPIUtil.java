/*
 * Stand-in for the host's helper com.weltetia.sdk.utils.DPIUtil: dp to pixels with the display's
 * density.
 */
package com.weltetia.sdk.utils;

import android.content.res.Resources;

public class DPIUtil {

    public static int dip2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
