package jd.cdyjy.jimcore.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 异常上报. There is no report server: every report is written to the log at once and kept in a
 * pending list (the latest MAX_PENDING) until flush() hands them over, again to the log.
 * <p>
 * The arguments are where it happened, a category (e.g. "http"), the error, a description and
 * extras; level 0 is an error, 1 a failure of a request that is retried.
 */
public class BugReporter {
    protected static final String TAG = "BugReporter";

    private static final int MAX_PENDING = 100;

    private static final List<String> sPending = new ArrayList<String>();

    protected static void add(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(" | ");
            }
            sb.append(parts[i]);
        }
        String line = sb.toString();
        LogUtils.e(TAG, "report: " + line);
        synchronized (sPending) {
            if (sPending.size() >= MAX_PENDING) {
                sPending.remove(0);
            }
            sPending.add(line);
        }
    }

    public static void report(Context context, String where, String category, String error, String desc) {
        add(where, category, error, desc);
    }

    public static void report(Context context, String where, String category, String error, String desc, int level) {
        add(where, category, error, desc, "level=" + level);
    }

    public static void report(String where, String category, String error, String desc, int level) {
        add(where, category, error, desc, "level=" + level);
    }

    public static void report(String where, String category, String error, String desc, String extra, Object extra2) {
        add(where, category, error, desc, extra, extra2);
    }

    public static void reportError(String where, String category, String error, String desc, int level) {
        add("error", where, category, error, desc, "level=" + level);
    }

    public static void reportForPin(Context context, String pin, String where, String category, String error, String desc) {
        add("pin=" + pin, where, category, error, desc);
    }

    public static void reportPacketError(Context context, String where, String category, String error, String desc) {
        add("packet", where, category, error, desc);
    }

    /**
     * A trace point rather than an error.
     */
    public static void reportTrace(String where, String category, String info, String desc, String extra, Object extra2) {
        add("trace", where, category, info, desc, extra, extra2);
    }

    /**
     * Hands over the pending reports and empties the list.
     */
    public static void flush() {
        List<String> lines;
        synchronized (sPending) {
            lines = new ArrayList<String>(sPending);
            sPending.clear();
        }
        for (String line : lines) {
            LogUtils.i(TAG, "flush: " + line);
        }
    }
}
