/*
 * Stand-in for the host app's plug-in framework class
 * com.weltetia.jdsdk.auraSetting.AuraBundleConfig. No plug-in bundles are installed here, so the
 * list of installed bundle versions is empty.
 */
package com.weltetia.jdsdk.auraSetting;

public class AuraBundleConfig {

    private static AuraBundleConfig sInstance;

    private AuraBundleConfig() {
    }

    public static synchronized AuraBundleConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AuraBundleConfig();
        }
        return sInstance;
    }

    /** Versions of the installed plug-in bundles; "" as none are installed. */
    public String getInstalledBundlesVersion() {
        return "";
    }
}
