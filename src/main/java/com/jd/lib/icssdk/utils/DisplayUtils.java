package com.jd.lib.icssdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * The display helper under the name the screens import. dip2px, getScreenWidth and
 * getScreenHeight come from jd.cdyjy.jimcore.ics.utils.DisplayUtils; this class adds the keyboard
 * height measurement.
 */
public class DisplayUtils extends jd.cdyjy.jimcore.ics.utils.DisplayUtils {

    /**
     * Height in pixels of the soft keyboard now covering the activity's window: the root view's
     * height minus the bottom of the visible display frame. 0 while no keyboard is shown or before
     * the window is laid out. For example, a 1920 px root whose visible frame ends at 1100 gives
     * 820.
     */
    public static int getSoftInputHeight2(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View decorView = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int height = decorView.getRootView().getHeight() - frame.bottom;
        // A navigation bar below the visible frame is not a keyboard. With no keyboard the
        // difference is just that bar, so the bar height is taken off.
        height -= getNavigationBarHeight(decorView);
        return height > 0 ? height : 0;
    }

    private static int getNavigationBarHeight(View decorView) {
        int rootHeight = decorView.getRootView().getHeight();
        int screenHeight = getScreenHeight();
        // getScreenHeight excludes the navigation bar on devices that have one, so any rest is the
        // bar.
        return rootHeight > screenHeight ? rootHeight - screenHeight : 0;
    }
}
