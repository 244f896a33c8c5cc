package jd.cdyjy.jimcore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Template;

/**
 * 消息模板缓存
 * <p>One row per template id holding the html of its latest version, so a template message need
 * not fetch it again. Like DaoMsg, every member is static and uses the handle createTemplateTable
 * stores.</p>
 */
public class DaoTemplate {

    private static final String TAG = DaoTemplate.class.getSimpleName();

    private static final String TABLE_TEMPLATE = "_TEMPLATE_";

    private static SQLiteDatabase db;

    public static void createTemplateTable(SQLiteDatabase db) {
        LogUtils.d(TAG, "createTemplateTable: >>>");
        DaoTemplate.db = db;
        if (null != db && db.isOpen()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS _TEMPLATE_ (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid TEXT UNIQUE, tversion TEXT, componentHtml TEXT)");
        }
        LogUtils.d(TAG, "createTemplateTable: <<<");
    }

    private static boolean isDBOpen() {
        boolean isDBOpen = (null != db && db.isOpen());
        if (!isDBOpen) {
            LogUtils.e(TAG, ">>> database is null or closed");
        }
        return isDBOpen;
    }

    /**
     * The cached template of exactly this id and version, or null when there is none, its version
     * differs, or the read fails.
     */
    public static Template findTemplate(String tid, String tversion) {
        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(tversion) || !isDBOpen()) {
            return null;
        }
        Template template = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT tid, tversion, componentHtml FROM _TEMPLATE_ WHERE tid = ? AND tversion = ?",
                    new String[]{tid, tversion});
            if (cursor.moveToFirst()) {
                template = new Template();
                template.tid = cursor.getString(0);
                template.tversion = cursor.getString(1);
                template.componentHtml = cursor.getString(2);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "findTemplate: >>><<< exception caught:", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return template;
    }

    /**
     * Stores the template under its tid, replacing the version and html kept for that tid before.
     * A template without tid is not stored.
     */
    public static void saveOrUpdate(Template template) {
        if (null == template || TextUtils.isEmpty(template.tid)) {
            LogUtils.e(TAG, "saveOrUpdate: >>><<< template or tid is empty");
            return;
        }
        if (!isDBOpen()) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("tversion", template.tversion);
            values.put("componentHtml", template.componentHtml);
            if (db.update(TABLE_TEMPLATE, values, "tid = ?", new String[]{template.tid}) == 0) {
                values.put("tid", template.tid);
                db.insert(TABLE_TEMPLATE, null, values);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "saveOrUpdate: >>><<< exception caught:", e);
        }
    }

    /**
     * Same as saveOrUpdate: a fetched template replaces the cached one of its tid, or is added.
     */
    public static void updateTemplate(Template template) {
        saveOrUpdate(template);
    }
}
