package com.jd.lib.icssdk.utils;

import android.graphics.RectF;
import android.view.View;

/**
 * View geometry helpers.
 */
public class ViewUtils {

    /**
     * The view's bounds in screen coordinates, e.g. a 100 x 40 view at (20, 300) gives
     * (20, 300, 120, 340).
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
