/*
 * Stand-in for the host app's string ids, imported by the SDK as com.weltetia.common.R$string
 * (jd.cdyjy.jimcore.ics.utils.ResidentNotificationHelper uses app_name as a notification id).
 * It is a top-level class of that name, because the import names it so. The host's app name is
 * not part of this build: app_name points at the framework string android.R.string.unknownName,
 * which exists on every device.
 */
package com.weltetia.common;

public final class R$string {

    public static final int app_name = android.R.string.unknownName;

    private R$string() {
    }
}
