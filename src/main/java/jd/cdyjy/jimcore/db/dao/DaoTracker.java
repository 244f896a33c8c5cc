/*
 * Static helpers over the DbHelper database for TbTracker rows: delete by ip_type or by entity,
 * save one or a batch, and load all rows ordered by ip_type. Every method except the batch save
 * catches and logs database exceptions, so callers get false, an empty list or nothing instead of
 * an exception.
 */
package jd.cdyjy.jimcore.db.dao;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.dblib.sqlite.Selector;
import jd.cdyjy.jimcore.core.dblib.sqlite.WhereBuilder;
import jd.cdyjy.jimcore.core.tracker.TbTracker;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;

/**
 * Tracker 信息相关的数据库操作
 */
public class DaoTracker {

    public final static String TAG = DaoTracker.class.getSimpleName();

    /**
     * Removes every row whose ip_type equals the argument; true means only that no exception was
     * thrown, so zero matching rows also returns true.
     */
    public static boolean deleteTrackerInfo(int ipType) {
        boolean result = false;
        try {
            WhereBuilder b = WhereBuilder.b("ip_type", "=", ipType);
            DbHelper.db().delete(TbTracker.class, b);
            result = true;
        } catch (Exception e) {
            LogUtils.d(e.toString());
            e.toString();
        }
        return result;
    }

    public static boolean deleteTrackerInfo(TbTracker tbTracker) {
        boolean result = false;
        try {
            DbHelper.db().delete(tbTracker);
            result = true;
        } catch (Exception e) {
            LogUtils.d(e.toString());
            e.toString();
        }
        return result;
    }

    /**
     * Failures on single items are logged and skipped, so the transaction is still marked
     * successful and the other rows commit: of three items where the second fails, the first and
     * third are saved. Errors outside the loop, including a null list, propagate after the finally
     * block ends the transaction.
     */
    public static void saveTrackerInfo(List<TbTracker> list) {
        try {
            DbHelper.db().beginTransaction();
            for (TbTracker item : list) {
                try {
                    DbHelper.db().save(item);
                } catch (Exception e) {
                    LogUtils.d(e.toString());
                    e.toString();
                }
            }
            DbHelper.db().setTransactionSuccessful();
        } finally {
            DbHelper.db().endTransaction();
        }
    }

    public static void saveTrackerInfo(TbTracker tbTracker) {
        try {
            DbHelper.db().save(tbTracker);
        } catch (Exception e) {
            LogUtils.d(e.toString());
            e.toString();
        }
    }


    public static List<TbTracker> getTrackerInfo() {
        // Starts as an empty list so a failed query returns an empty list rather than null.
        List<TbTracker> list = new ArrayList<>();
        try {
            list = DbHelper.db().findAll(Selector.from(TbTracker.class).orderBy("ip_type"));
        } catch (Exception e) {
            LogUtils.d(e.toString());
            e.toString();
        }
        return list;
    }

}
