/*
 * Static wrappers that keep other method names and pass their arguments unchanged, in the same
 * order, to the inherited report, reportTrace and flush methods. They add no checks or state, so
 * null or failing input is handled however jd.cdyjy.jimcore.report.BugReporter handles it.
 */
package jd.cdyjy.jimcore.bugreport;

import android.content.Context;

/**
 * The reporter under the name the native chat screen uses; everything goes to
 * jd.cdyjy.jimcore.report.BugReporter.
 */
public class BugReporter extends jd.cdyjy.jimcore.report.BugReporter {

    public static void reportError(Context context, String where, String category, String error, String desc) {
        report(context, where, category, error, desc);
    }

    public static void reportFailure(String where, String category, String error, String desc, int level) {
        report(where, category, error, desc, level);
    }

    public static void uploadTrackPoint(String where, String category, String info, String desc, String extra, Object extra2) {
        reportTrace(where, category, info, desc, extra, extra2);
    }

    public static void sendPendingReports() {
        flush();
    }
}
