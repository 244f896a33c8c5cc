/*
 * Stand-in for the host app's resource class com.weltetia.app.mall.mylib.R (only the ids the SDK
 * reads). The host's notification sound is not part of this build: raw.dongdong_notification is
 * 0, "no resource". The caller (jd.cdyjy.jimcore.ics.utils.Notifier) only puts the id into an
 * android.resource:// sound URI, so the notification is posted with a sound URI that names no
 * resource and plays nothing.
 */
package com.weltetia.app.mall.mylib;

public final class R {

    private R() {
    }

    public static final class raw {
        public static final int dongdong_notification = 0;

        private raw() {
        }
    }
}
