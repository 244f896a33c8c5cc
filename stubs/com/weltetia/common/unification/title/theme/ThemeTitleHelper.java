/*
 * Stand-in for the host app's title-bar theme helper
 * com.weltetia.common.unification.title.theme.ThemeTitleHelper. The host here has one theme, the
 * default: dark title text (black, style "DARK") on a light bar, the same for every page. Listeners
 * are kept per page; as the theme never changes here, none is ever called.
 */
package com.weltetia.common.unification.title.theme;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeTitleHelper {

    private static final Map<String, List<IThemeChangeListener>> sListeners = new HashMap<String, List<IThemeChangeListener>>();

    /** Title text colour of the page's theme. */
    public static int getTitleTextColor(Context context, String page) {
        return Color.BLACK;
    }

    /** Colour style of the page's theme: "DARK" (dark icons and text). */
    public static String getThemeTitleColorStyle(String page) {
        return "DARK";
    }

    public static synchronized void setThemeTitleChangeListener(String page, IThemeChangeListener listener) {
        List<IThemeChangeListener> listeners = sListeners.get(page);
        if (listeners == null) {
            listeners = new ArrayList<IThemeChangeListener>();
            sListeners.put(page, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeThemeTitleChangeListener(IThemeChangeListener listener) {
        for (List<IThemeChangeListener> listeners : sListeners.values()) {
            listeners.remove(listener);
        }
    }
}
