package jd.cdyjy.jimcore.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.MonitorEntity;

/**
 * 消息发送监控
 * <p>Rows of the monitor table are keyed by the message UUID; the data column holds the watched
 * message as JSON. CoreModelTimline looks an entry up when a send times out and deletes it once
 * the message turns out sent.</p>
 */
public class MonitorDao {

    private static final String TAG = MonitorDao.class.getSimpleName();

    private static final String TABLE_MONITOR = "_MONITOR_";

    private static SQLiteDatabase db;

    private static volatile MonitorDao sInstance;

    private final Gson mGson = new Gson();

    /**
     * The context is not used; all instances share the handle createMonitorTable stores.
     */
    public static MonitorDao getInst(Context context) {
        if (null == sInstance) {
            synchronized (MonitorDao.class) {
                if (null == sInstance) {
                    sInstance = new MonitorDao();
                }
            }
        }
        return sInstance;
    }

    public static void createMonitorTable(SQLiteDatabase db) {
        LogUtils.d(TAG, "createMonitorTable: >>>");
        MonitorDao.db = db;
        if (null != db && db.isOpen()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS _MONITOR_ (_id INTEGER PRIMARY KEY AUTOINCREMENT, UUID TEXT, data TEXT)");
        }
        LogUtils.d(TAG, "createMonitorTable: <<<");
    }

    private static boolean isDBOpen() {
        boolean isDBOpen = (null != db && db.isOpen());
        if (!isDBOpen) {
            LogUtils.e(TAG, ">>> database is null or closed");
        }
        return isDBOpen;
    }

    /**
     * The entry of this message, or null when there is none or the read fails. data is null when
     * the stored JSON is empty.
     */
    public MonitorEntity findByUUID(String uuid) {
        if (TextUtils.isEmpty(uuid) || !isDBOpen()) {
            return null;
        }
        MonitorEntity entity = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT _id, data FROM _MONITOR_ WHERE UUID = ?", new String[]{uuid});
            if (cursor.moveToFirst()) {
                entity = new MonitorEntity();
                entity.mId = cursor.getLong(0);
                String data = cursor.getString(1);
                if (!TextUtils.isEmpty(data)) {
                    entity.data = mGson.fromJson(data, MonitorEntity.Data.class);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "findByUUID: >>><<< exception caught:", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * Deletes the entry with this row id.
     */
    public void deleteMonitorEntityItem(long id) {
        if (!isDBOpen()) {
            return;
        }
        try {
            db.delete(TABLE_MONITOR, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteMonitorEntityItem: >>><<< exception caught:", e);
        }
    }
}
