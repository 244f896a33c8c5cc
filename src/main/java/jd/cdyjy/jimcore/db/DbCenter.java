/*
 * Sets up the single DbUtils database handle for the app. When App.RunCoreApp is true, it first
 * renames a legacy database file to the new name where possible. It then configures name, version,
 * key and an upgrade listener, opens the database and pre-creates the tables. Otherwise it opens
 * DbUtils in dummy mode and creates no tables. Callers reach the handle through db() and release
 * it with close().
 */
package jd.cdyjy.jimcore.db;

import android.content.Context;
import android.util.Log;

import com.jd.mobiledd.sdk.utils.JDToolkit;

import java.io.File;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.db.dao.DaoTemplate;
import jd.cdyjy.jimcore.db.dao.DaoUser;
import jd.cdyjy.jimcore.db.dao.MonitorDao;

/**
 * Description :DB管理类
 * PackageName : jd.cdyjy.jimcore.db
 */

public final class DbCenter {

    final static String               TAG = DbCenter.class.getSimpleName();
    Context     context;
    DbUtils     db;


    /**
     * Returns the handle the constructor assigned; it is set on both branches.
     */
    public final DbUtils db() {
        return db;
    }

    public final void close() {
        db.close();
    }


    public DbCenter(Context context) {
        LogUtils.d(TAG, "DbCenter: >>>");
        LogUtils.d(TAG, "constructor # pid=" + android.os.Process.myPid() + "  #  threadid=" + Thread.currentThread().getId() + "  #  RunCoreApp=" + App.RunCoreApp);
        this.context = context;

        //数据库配置
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        // Only when this flag is true does the code open a real database; in any other process it
        // uses a dummy configuration.
        if (App.RunCoreApp) {
            String newDbName = DbHelper.NEW_NAME;
            String oldDbName = DbHelper.NAME;

            String oldDbPath = context.getDatabasePath(oldDbName).getPath();
            String newDbPath = context.getDatabasePath(newDbName).getPath();
            File oldDbFile = new File(oldDbPath);
            File newDbFile = new File(newDbPath);
            Log.e(TAG, "DbHelper(): >>>>>>cxl<<<<<<老数据库文件存在：" + oldDbPath);
            Log.e(TAG, "DbHelper(): >>>>>>cxl<<<<<<新数据库文件存在：" + newDbPath);

            //处理检测到老的app DB
            String finalTableName = DbHelper.NEW_NAME;
            // A rename happens only when the legacy file exists and the new one does not, so an
            // existing new database is never overwritten.
            if (!newDbFile.exists() && oldDbFile.exists()) {//检测并改名老数据库名
                Log.e(TAG, "DbHelper(): >>>>>>cxl<<<<<<老数据库文件存在：" + oldDbFile);
                // If the rename fails, the config keeps the legacy name so the existing data is
                // still opened rather than a new empty file.
                if (oldDbFile.renameTo(new File(newDbPath))) {
                    finalTableName = DbHelper.NEW_NAME;
                } else {
                    //恢复为原始的数据库名
                    finalTableName = DbHelper.NAME;
                }
            }

            LogUtils.d(TAG, "DbCenter: App.RunCoreApp:" + App.RunCoreApp);
            // Set before DbUtils.create so the instance is built with cross-process access
            // disabled.
            DbUtils.CP_MODE = false;//禁止跨进程访问
            LogUtils.d(TAG, "create the database instance");
            config.setDbName(finalTableName);
            config.setDbVersion(20180615);
            // If obtaining the key throws, the error is only printed and the config is used
            // without a key set.
            try {
                config.setDbKey(JDToolkit.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    LogUtils.d(TAG, "DbCenter: >>>"
                            + "onUpgrade"
                            + "oldVersion：" + oldVersion + " newVersion：" + newVersion);

                    // Runs on every upgrade, whatever the versions. The column is added only if it
                    // is missing, so repeated upgrades are harmless.
                    boolean f_step_timestamp_column = db.checkColumnExist(db.getDatabase(), "_MSG_", "timestamp");
                    if (!f_step_timestamp_column) {
                        db.execNonQuery("ALTER TABLE _MSG_ ADD timestamp INTEGER DEFAULT 0");
                        try {
                            // Backfills timestamp in milliseconds by parsing the datetime column,
                            // shifting it back eight hours and multiplying epoch seconds by 1000.
                            // If this fails, the error is only logged and rows keep the default 0.
                            String sql = "UPDATE _MSG_ SET timestamp = strftime('%s',datetime , '-8 hour')*1000";
                            db.execNonQuery(sql);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "onUpgrade " + e.toString());
                        }
                    } else {
                        LogUtils.d(TAG, "onUpgrade-----timestamp is exist  ");
                    }

                    // Only an upgrade to 20180615 has version-specific steps; any other target
                    // version does nothing further here.
                    switch (newVersion) {
                        case 20180615:
                            if (db.tableIsExist("_MSG_LIST_")) {
                                LogUtils.d(TAG, "onUpgrade-----TABLE_MSG_LIST exist" );
                                 // A _MSG_LIST_ table without group_chat_gid is dropped whole
                                 // rather than altered, so its rows are lost.
                                 boolean f_step_group_chat_gid_column = db.checkColumnExist(db.getDatabase(), "_MSG_LIST_", "group_chat_gid");
                                if (!f_step_group_chat_gid_column) {
                                    LogUtils.d(TAG, "onUpgrade-----TABLE_MSG_LIST column group_chat_gid not exist" );
                                    try {
                                        db.getDatabase().execSQL("drop table _MSG_LIST_");
                                        LogUtils.d(TAG, "onUpgrade-----drop table success:_MSG_LIST_");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }else{
                                    LogUtils.d(TAG, "onUpgrade-----TABLE_MSG_LIST column group_chat_gid exist" );
                                }
                            }



                            break;
                    }


                }
            });

            // The upgrade listener is attached before create, so version changes are handled while
            // the database is being opened.
            db = DbUtils.create(config);
            db.configDebug(false);
            // Runs after create, so any table dropped by the upgrade listener is handed back to
            // its table-creation call.
            preCreateTable();
        } else {
            LogUtils.d(TAG, "create the database dummy mode");
            config.setDummy(true);
            db = DbUtils.create(config);
            db.configDebug(false);
        }
        LogUtils.d(TAG, "DbCenter: <<<");
    }

    //预创建所有数据库表
    private void preCreateTable() {
        LogUtils.d(TAG, "preCreateTable: >>>");
        // Each DAO table-creation call is given the raw database from db.getDatabase().
        DaoMsg.createMsgTable(db.getDatabase());
        DaoMsgList.createMsgListTable(db.getDatabase());
        DaoUser.createUserTable(db.getDatabase());
        DaoTemplate.createTemplateTable(db.getDatabase());
        MonitorDao.createMonitorTable(db.getDatabase());
        LogUtils.d(TAG, "preCreateTable: <<<");
    }

}
