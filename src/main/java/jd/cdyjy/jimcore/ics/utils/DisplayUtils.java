/*
 * Reads screen metrics through the application context's WindowManager and converts between dp and
 * pixels using the display density.
 */
package jd.cdyjy.jimcore.ics.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import jd.cdyjy.jimcore.App;

public class DisplayUtils {
    /**
     * 获取系统分辨率
     *
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Fresh metrics are fetched on every call, so each getter below queries the default
        // display again.
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }


    /**
     * 获取系统像素密度
     */
    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * 将dip转换为px
     */
    public static int dip2px(float dipValue) {
        final float scale = getDensity();
        // Adding 0.5 before the int cast rounds positive results to the nearest value: at density
        // 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 将px转换为dip或dp
     */
    public int px2dip(float pxValue) {
        // Unlike the other members this is an instance method, so a caller needs a DisplayUtils
        // object to use it.
        final float scale = getDensity();
        return (int) (pxValue / scale + 0.5f);
    }
}
