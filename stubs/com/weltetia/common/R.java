/*
 * Stand-in for the host app's resource class com.weltetia.common.R (only the drawables the SDK
 * reads). The host's notification pictures are not part of this build, so the ids point at
 * framework drawables that exist on every device:
 *   jd_dongdong_sdk_logo_aura (large icon, decoded with BitmapFactory)  -> android.R.drawable.sym_def_app_icon
 *   jd_dongdong_sdk_pic_girl114_aura (status-bar small icon)             -> android.R.drawable.stat_notify_chat
 * (jd.cdyjy.jimcore.ics.utils.Notifier). If the large icon does not decode to a bitmap, the
 * notification simply has no large icon.
 */
package com.weltetia.common;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int jd_dongdong_sdk_logo_aura = android.R.drawable.sym_def_app_icon;
        public static final int jd_dongdong_sdk_pic_girl114_aura = android.R.drawable.stat_notify_chat;

        private drawable() {
        }
    }
}
