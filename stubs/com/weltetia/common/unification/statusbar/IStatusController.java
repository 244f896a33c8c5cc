/*
 * Stand-in for the host app's interface com.weltetia.common.unification.statusbar.IStatusController:
 * a screen that tells UnStatusBarTintUtil how to style its status bar. Its methods are the four
 * public ones both implementing screens (ActivityChattingNew, ChatSettingActivity) declare.
 */
package com.weltetia.common.unification.statusbar;

public interface IStatusController {

    /** Whether the content may be drawn under a transparent status bar. */
    boolean statusBarTransparentEnable();

    /** The host's server-side status bar setting; null when there is none. */
    String getServerConfigValue();

    /** Whether the screen has a display cutout. */
    boolean isDisplayCutout();

    /** The status bar style, see UnStatusBarTintUtil.setStatusBar4Base. */
    int statusBarHint();
}
