/*
 * Logs the current call stack at debug level, naming the method that called printTraceStack and
 * the current thread id.
 */
package jd.cdyjy.jimcore.ics.utils;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class DebugTrace {
    public final static String TAG = DebugTrace.class.getSimpleName();

    public static void printTraceStack() {
        StackTraceElement[] stackelements = (new Throwable()).getStackTrace();
        // Index 0 is printTraceStack itself and index 1 is its caller, so stacks of two or fewer
        // frames are not logged.
        if (stackelements == null || stackelements.length <= 2) return;

        final String caller = String.format("%s.%s", stackelements[1].getClassName(), stackelements[1].getMethodName());
        final String callEntry = "Enter-->printTraceStack->caller method name==>>" + caller + " # thread id->" + Thread.currentThread().getId();
        LogUtils.d(TAG, callEntry);

        for (int i = 0; i < stackelements.length; ++i) {
            // Only the first ten frames, indexes 0 to 9, are logged; the later ones are skipped.
            if (i >= 10) continue;

            final String infor = String.format("%s.%s at %d", stackelements[i].getClassName(), stackelements[i].getMethodName(), stackelements[i].getLineNumber());
            LogUtils.d(TAG, "printTraceStack->stack element index->" + i + "##" + infor);
        }
        LogUtils.d(TAG, "Exit-->printTraceStack->end of caller method name==>>" + caller);
    }
}
