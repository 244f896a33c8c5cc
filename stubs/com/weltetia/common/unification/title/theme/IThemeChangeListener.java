/*
 * Stand-in for the host app's theme callback
 * com.weltetia.common.unification.title.theme.IThemeChangeListener: told when the host switches
 * its title-bar theme. Its methods do nothing by default, so a listener overrides the one it needs.
 */
package com.weltetia.common.unification.title.theme;

public abstract class IThemeChangeListener {

    public void themeChangeListener(int statusBarColor, int navigationBarColor, String newTheme) {
    }

    public void onThemeChange(boolean changed, String theme) {
    }
}
