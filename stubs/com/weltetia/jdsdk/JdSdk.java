/*
 * Stand-in for the host app's SDK entry com.weltetia.jdsdk.JdSdk: holds the host's Application
 * (set by whoever starts first, e.g. jd.cdyjy.jimcore.App.onCreate) and tells whether the host
 * is a debug build, which here is whether the running application is debuggable
 * (ApplicationInfo.FLAG_DEBUGGABLE).
 */
package com.weltetia.jdsdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class JdSdk {

    private static JdSdk sInstance;

    private volatile Application mApplication;

    private JdSdk() {
    }

    public static synchronized JdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new JdSdk();
        }
        return sInstance;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    /** The application context; throws NullPointerException while no application is set. */
    public Context getApplicationContext() {
        return mApplication.getApplicationContext();
    }

    /** True when the host application is debuggable; false while no application is set. */
    public boolean getBuildConfigDebug() {
        Application application = mApplication;
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
