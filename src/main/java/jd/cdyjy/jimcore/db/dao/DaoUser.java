package jd.cdyjy.jimcore.db.dao;

import android.database.sqlite.SQLiteDatabase;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 用户信息表
 */
public class DaoUser {

    private static final String TAG = DaoUser.class.getSimpleName();

    /**
     * Creates the table of user profiles (pin, app, nickname, avatar) kept per logged-in pin.
     */
    public static void createUserTable(SQLiteDatabase db) {
        LogUtils.d(TAG, "createUserTable: >>>");
        if (null != db && db.isOpen()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS _USER_ (_id INTEGER PRIMARY KEY AUTOINCREMENT, localPin TEXT COLLATE NOCASE, pin TEXT, app TEXT, nickname TEXT, avatar TEXT)");
        }
        LogUtils.d(TAG, "createUserTable: <<<");
    }
}
