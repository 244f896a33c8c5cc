package jd.cdyjy.jimcore.db;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 数据库入口
 * <p>Holds the one DbCenter of the process: create opens the message database (file rename,
 * version upgrade, tables), and db() hands its DbUtils to the DAOs.</p>
 */
public final class DbHelper {

    private static final String TAG = DbHelper.class.getSimpleName();

    /**
     * File name of the message database in older versions. DbCenter renames such a file to
     * NEW_NAME, and App.synDb seeds it from the packaged database.db.
     */
    public static final String NAME = "ics_sdk.db";
    /**
     * File name of the message database.
     */
    public static final String NEW_NAME = "ics_sdk_core.db";

    private static volatile DbHelper sInstance;

    private final Context mContext;
    private final DbCenter mDbCenter;

    private DbHelper(Context context) {
        mContext = context;
        mDbCenter = new DbCenter(context);
    }

    /**
     * Opens the database once per process. App, ActivityShadow and ServiceShadow all call this, so
     * later calls keep the open database; only a closed one is opened again.
     */
    public static synchronized void create(Context context) {
        LogUtils.d(TAG, "create: >>>");
        if (null == sInstance || !sInstance.mDbCenter.db().getDatabase().isOpen()) {
            sInstance = new DbHelper(context);
        }
        LogUtils.d(TAG, "create: <<<");
    }

    /**
     * Null before create has run.
     */
    public static DbHelper getInstance() {
        return sInstance;
    }

    /**
     * Null before create has run.
     */
    public static DbUtils db() {
        DbHelper helper = sInstance;
        return null == helper ? null : helper.mDbCenter.db();
    }

    /**
     * Copies the database file into the app's external files folder (Android/data/&lt;package&gt;/files)
     * for inspection, on a worker thread. The result is only logged.
     */
    public void copyDBToSDcrad() {
        final String path = mDbCenter.db().getDatabase().getPath();
        final File folder = mContext.getExternalFilesDir(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source = new File(path);
                if (!source.isFile() || null == folder) {
                    LogUtils.e(TAG, "copyDBToSDcrad: nothing to copy, db=" + path + ", folder=" + folder);
                    return;
                }
                File target = new File(folder, source.getName());
                InputStream in = null;
                OutputStream out = null;
                try {
                    folder.mkdirs();
                    in = new FileInputStream(source);
                    out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    LogUtils.d(TAG, "copyDBToSDcrad: copied to " + target.getPath());
                } catch (Exception e) {
                    LogUtils.e(TAG, "copyDBToSDcrad: failed", e);
                } finally {
                    try {
                        if (null != in) {
                            in.close();
                        }
                        if (null != out) {
                            out.close();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "copyDBToSDcrad: close failed", e);
                    }
                }
            }
        }).start();
    }
}
