/*
 * Stand-in for the host app's user helper com.weltetia.common.utils.UserUtil. Its login helper
 * reads the host's logged-in user as set through LoginUserBase.setLoginUser.
 */
package com.weltetia.common.utils;

import com.weltetia.common.login.LoginUserBase;

public class UserUtil {

    private static final WJLoginHelper sHelper = new WJLoginHelper();

    public static WJLoginHelper getWJLoginHelper() {
        return sHelper;
    }

    /** The host's login session. */
    public static class WJLoginHelper {

        private WJLoginHelper() {
        }

        /** The login token (A2) of the logged-in user; null when nobody is logged in. */
        public String getA2() {
            return LoginUserBase.getA2();
        }

        /** The logged-in user's pin; null when nobody is logged in. */
        public String getPin() {
            return LoginUserBase.getUserPin();
        }
    }
}
