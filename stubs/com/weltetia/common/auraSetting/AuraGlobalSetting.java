/*
 * Stand-in for the host app's plug-in framework settings
 * com.weltetia.common.auraSetting.AuraGlobalSetting. The SDK runs inside the host app here, as
 * in the host's plug-in environment, so isInAuraEnvironment is true: a start without a logged-in
 * host user goes to the host's login page (DeepLinkLoginHelper). initJdMallBaseApplication keeps
 * the host Application.
 */
package com.weltetia.common.auraSetting;

import android.app.Application;
import android.content.Context;

public class AuraGlobalSetting {

    private static Application sApplication;

    public static void initJdMallBaseApplication(Application application) {
        sApplication = application;
    }

    public static boolean isInAuraEnvironment(Context context) {
        return true;
    }
}
