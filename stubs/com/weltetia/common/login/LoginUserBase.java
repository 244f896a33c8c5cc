/*
 * Stand-in for the host app's logged-in user com.weltetia.common.login.LoginUserBase. The
 * logged-in user is state the host sets: setLoginUser(pin, a2) (a null or empty pin = nobody
 * logged in). UserUtil's login helper reads the same state.
 */
package com.weltetia.common.login;

import android.text.TextUtils;

public class LoginUserBase {

    private static volatile String sPin;
    private static volatile String sA2;

    /** Sets the host's logged-in user: the pin and the login token (A2). */
    public static void setLoginUser(String pin, String a2) {
        sPin = pin;
        sA2 = a2;
    }

    public static boolean hasLogin() {
        return !TextUtils.isEmpty(sPin);
    }

    public static String getUserPin() {
        return sPin;
    }

    /** The login token (A2) of the logged-in user; null when nobody is logged in. */
    public static String getA2() {
        return hasLogin() ? sA2 : null;
    }
}
