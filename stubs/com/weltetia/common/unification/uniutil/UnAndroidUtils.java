/*
 * Stand-in for the host app's helper com.weltetia.common.unification.uniutil.UnAndroidUtils.
 * Whether the screen has a display cutout is known only from a window's insets, which this
 * static call has none of; it reports no cutout.
 */
package com.weltetia.common.unification.uniutil;

public class UnAndroidUtils {

    public static boolean isDisplayCutout() {
        return false;
    }
}
