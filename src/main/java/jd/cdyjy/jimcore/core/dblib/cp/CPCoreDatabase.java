package jd.cdyjy.jimcore.core.dblib.cp;

import android.content.Context;

/**
 * 核心数据库的跨进程访问
 * <p>Holds the content-provider authority under which the core process would share its database
 * with the UI process. It is only used when DbUtils.CP_MODE is on; DbCenter turns that off, so in
 * this build both run in one process and open the database directly.</p>
 */
public class CPCoreDatabase {

    /**
     * Set by setAuthority; null before App.init has run.
     */
    public static String AUTHORITY;

    /**
     * Derives the authority from the host's package name, so two host apps carrying the SDK never
     * claim the same one.
     */
    public static void setAuthority(Context context) {
        AUTHORITY = context.getPackageName() + ".jimcore.CPCoreDatabase";
    }
}
