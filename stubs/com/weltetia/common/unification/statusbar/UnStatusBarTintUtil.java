/*
 * Stand-in for the host app's status bar helper
 * com.weltetia.common.unification.statusbar.UnStatusBarTintUtil. Tinting works from API 23 (light
 * status bars). setStatusBar4Base colours the status bar: hint 1 = white bar with dark icons, any
 * other hint = black bar with light icons. For an IStatusController that allows a transparent
 * status bar, the bar is made transparent instead and the content drawn under it.
 */
package com.weltetia.common.unification.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UnStatusBarTintUtil {

    /** Lets the window draw the status bar background itself. */
    public static void init(Activity activity) {
        if (isEnable(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static boolean isEnable(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @SuppressWarnings("deprecation")
    public static void setStatusBar4Base(Activity activity, int hint) {
        if (!isEnable(activity)) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        boolean transparent = activity instanceof IStatusController
                && ((IStatusController) activity).statusBarTransparentEnable();
        if (transparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            window.setStatusBarColor(hint == 1 ? Color.WHITE : Color.BLACK);
        }
        if (hint == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
