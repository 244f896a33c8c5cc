/*
 * Keeps the local chat messages in one SQLite table, _MSG_, through static methods that share a
 * single SQLiteDatabase handle captured by createMsgTable. createMsgTable must run first. Until it
 * stores an open database, isDBOpen fails and each method returns its fallback value (null, 0, -1,
 * false, or an empty list for the limit-only findMsgs). Rows belong to a local pin through
 * localPin, to a conversation through body_chatinfo_venderId, and a message is identified by UUID.
 * Readers copy cursor columns into Msg fields; the three RESERVED_WORD columns carry the read
 * acknowledgement, the revoke marker and the keyword prompt. Writes go through saveMsg, which uses
 * hasMsg to choose between the merging update and insertMsg, while the smaller update methods
 * change single columns by localPin and UUID.
 */
package jd.cdyjy.jimcore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSendReadState;

import org.json.JSONObject;

/**
 * DaoMsg,
 * <p>数据库消息表操作类</p>
 */
public class DaoMsg {

    /**
     * Used as the log tag and as the prefix of every BugReporter location string built below, such
     * as TAG + ".findMsgs.", so renaming the class changes both the log tag and those report
     * locations.
     */
    private static final String TAG = DaoMsg.class.getSimpleName();
    /**
     * database
     */
    private static SQLiteDatabase db;
    /**
     * msg table
     */
    private static final String TABLE_MSG = "_MSG_";

    /**
     * 创建message 表
     *
     * @param db 数据库管理
     */
    public static void createMsgTable(SQLiteDatabase db) {

        LogUtils.d(TAG, "createMsgTable: >>>");

        // The handle is stored before the open check, so a null or closed database passed here
        // still replaces the previous one. From then on isDBOpen reports false and every method
        // falls back to its default until an open database is passed in again.
        DaoMsg.db = db;

        if (db != null && db.isOpen()) {

            // IF NOT EXISTS makes this safe to run on every open without touching existing rows.
            // localPin uses COLLATE NOCASE, so each localPin = ? filter below matches regardless
            // of letter case, while from_pin has no collation and is lower-cased in the queries
            // that need that. mid is a TEXT column, which is why the max-mid queries cast it.
            // readed, state and isShow have no default, so a row inserted without isShow holds
            // NULL there and drops out of every isShow = 1 filter.
            db.execSQL("CREATE table IF NOT EXISTS _MSG_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,UUID TEXT, localPin TEXT COLLATE NOCASE,  type TEXT, datetime TEXT, timestamp INTEGER DEFAULT 0, mid TEXT, createFrom TEXT, from_pin TEXT, from_app TEXT, from_clienttype TEXT, to_pin TEXT, to_app TEXT, to_clienttype TEXT, body_chatinfo_groupId TEXT, body_chatinfo_inviteFlag TEXT, body_chatinfo_venderId TEXT, body_chatinfo_pid TEXT, body_chatinfo_orderId TEXT, body_chatinfo_entry TEXT, body_type TEXT, body_html TEXT, body_tid TEXT, body_tversion TEXT, body_data TEXT, body_trans_code TEXT, body_trans_showSubmitArbit TEXT, body_trans_leaveMsg TEXT, body_trans_telUrl TEXT, body_trans_transInfo_groupId TEXT, body_trans_transInfo_appId TEXT, body_trans_transInfo_entry TEXT, body_trans_transInfo_venderId TEXT, body_trans_transInfo_pid TEXT, body_trans_transInfo_orderId TEXT, body_code TEXT, body_msg TEXT, body_content TEXT, body_style TEXT, body_keyWordPrompt TEXT, body_urlPrompMap TEXT, body_url TEXT, body_fileType TEXT, body_md5 TEXT, body_size INTEGER, body_name TEXT, body_desc TEXT, body_duration INTEGER, body_format TEXT, body_width INTEGER, body_height INTEGER, body_thumbnail TEXT, body_title TEXT, body_image TEXT, originalProtocol TEXT, localPathOriginal TEXT, localPathPreview TEXT, localPathThumbnail TEXT, readed INTEGER,state INTEGER,isShow INTEGER,RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
        }


        LogUtils.d(TAG, "createMsgTable: <<<");

    }


    /**
     * 是否已经打开DB
     *
     * @return true:打开 false:未打开
     */
    private static boolean isDBOpen() {

        // This is the single gate that each method passes before using db. It only checks the
        // handle and logs when it is missing, leaving each caller to pick its own fallback and
        // decide whether to report through BugReporter.
        boolean isDBOpen = (null != db && db.isOpen());

        if (!isDBOpen)
            LogUtils.e(TAG, ">>> database is null or closed");

        return isDBOpen;
    }

    /**
     * 判断消息是否重复
     *
     * @param uuid 消息的自身的唯一标识符
     * @return boolean
     */
    public static boolean isRepeatedMsg(String uuid) {

        // Matches on UUID alone, across every local pin, unlike hasMsg, which also requires
        // localPin. An empty uuid and a closed database both yield false, the same answer as for a
        // message that is not stored yet.
        boolean isRepeatedMsg = false;

        if (TextUtils.isEmpty(uuid)) {
            LogUtils.e(TAG, "uuid is null");
        } else if (isDBOpen()) {
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE UUID=? ",
                        new String[]{uuid});

                if (null != cursor) {
                    // Any positive count gives true, so two stored copies of one UUID still read
                    // as a single repeat; SELECT * is used, but only the row count matters.
                    if (cursor.getCount() > 0)
                        isRepeatedMsg = true;
                }

            } catch (Exception e) {
                // 查询失败时按不重复处理
            } finally {
                // The cursor is released on both the normal path and the exception path, and the
                // isClosed test keeps an already closed cursor from being closed a second time.
                if (null != cursor && !cursor.isClosed())
                    cursor.close();
            }


        }

        return isRepeatedMsg;
    }

    /**
     * 获取mid最大的消息
     *
     * @param loginPin        用户标识
     * @param body_venderId   商家venderId
     * @return mid最大的消息
     */
    public static Msg findMaxMid(String loginPin, String body_venderId) {

        // Stays null unless a matching row is fully mapped, so null covers empty keys, a closed
        // database, no matching row, and a query error raised before the new Msg is created.
        Msg msg = null;

        LogUtils.d(TAG, "findMsgs() >>>, loginPin:" + loginPin + ", venderId:" + body_venderId);
        LogUtils.d(TAG, "findMsgs() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());


        // Both keys are required; an empty one is logged and reported, and the method then returns
        // null without querying.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "findMsg() <<< loginPin or venderId is empty or null");

            BugReporter.report(TAG + ".findMsgs." , "" , "pin" + loginPin + " venderId" + body_venderId ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // Picks the single highest-mid message of the conversation that is neither a
                    // draft nor hidden. CAST(mid AS INTEGER) gives numeric order on the TEXT mid
                    // column: stored values "9" and "10" come back as 10 then 9, where text order
                    // would put "9" first. rawQuery binds every argument as a string, and the
                    // INTEGER affinity of state turns the bound draft value back into a number for
                    // the <> test.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=?  and state <> ?  and isShow = 1 ORDER BY CAST(mid AS INTEGER) DESC  LIMIT ? ",
                            new String[]{loginPin, body_venderId , String.valueOf(EnumMessageSendStatus.MSG_DRAFT.value()), "1"});

                    // The body runs at most once. moveToFirst either lands on the only row, and
                    // the break below leaves the loop, or returns false on an empty result, so msg
                    // stays null.
                    while (null != cursor && cursor.moveToFirst()) {

                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));


                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));

                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        // RESERVED_WORD1 holds the read acknowledgement string. This reader skips
                        // RESERVED_WORD2 and RESERVED_WORD3, so revoke and body_keyWordPrompt keep
                        // their Msg defaults on the result.
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));

                        break;
                    }


                } catch (Exception e) {
                    // Errors here are logged but not reported. If the failure hits after the new
                    // Msg was created, the partly filled object is still returned.
                    LogUtils.e(TAG, "findMsg: >>><<< exception caught:",e);


                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            }

        }

        return msg;
    }



    /**
     * Find msg by uuid
     *
     * @param uuid 消息的自身的唯一标识符
     * @return msg
     */
    public static Msg findMsgByUUID(String uuid) {


        Msg msg = null;

        LogUtils.d(TAG, "findMsgByUUID() >>> uuid:" + uuid);
        LogUtils.d(TAG, "findMsgByUUID() >>> thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());

        // Looks up by UUID without any localPin filter and returns the first row found. It fills
        // the widest field set among the finders, including revoke from RESERVED_WORD2 and
        // body_keyWordPrompt from RESERVED_WORD3.
        if (TextUtils.isEmpty(uuid)) {

            LogUtils.e(TAG, "findMsgByUUID() <<< uuid is empty or null");

            BugReporter.report(TAG + ".findMsgByUUID.", "", "uuid is null", "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE UUID=? ",
                            new String[]{uuid});

                    // An empty result leaves msg null. Any exception thrown while querying or
                    // mapping goes to the catch below, which both logs and reports it.
                    if (cursor.moveToFirst()) {

                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));

                    }


                } catch (Exception e) {
                    LogUtils.e(TAG, "findMsgByUUID: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findMsgByUUID.", "", e.toString(), "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                // A closed database is reported here as well. isRepeatedMsg and findDraft return
                // their defaults without any report.
                BugReporter.report(TAG + ".findMsgByUUID.", "", "db is null or db is close", "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }

        }

        return msg;
    }


    /**
     * Find msg timestamp by uuid
     *
     * @param localPin login pin
     * @param uuid 消息的自身的唯一标识符
     * @return time
     */
    public static long finddateTimeByUUID(String localPin, String uuid) {
        LogUtils.d(TAG, "finddateTimeByUUID() >>> localPin:" + localPin + ", uuid:" + uuid);
        // 0 is the answer for empty keys, a closed database, no matching row and a failed query
        // alike. It is also the column default, so callers cannot tell these cases from a stored
        // timestamp of 0.
        long time = 0;

        if (TextUtils.isEmpty(localPin) || TextUtils.isEmpty(uuid)) {

            LogUtils.e(TAG, "finddateTimeByUUID() <<< localPin or uuid is empty or null");

            BugReporter.report(TAG + ".finddateTimeByUUID." , "" , "pin is null or uuid is null" ,
                    "\u83b7\u53d6time\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // SELECT * fetches every column although only timestamp is read. localPin and
                    // UUID together pick the row, and if several rows share them, the first one
                    // SQLite returns is used.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ where localPin = ? and  UUID = ? ",
                            new String[]{localPin, uuid});

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        }
                    }


                } catch (Exception e) {
                    LogUtils.e(TAG, "finddateTimeByUUID: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".finddateTimeByUUID.", "", e.toString(), "\u83b7\u53d6time\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".finddateTimeByUUID.", "", "db is null or db is close", "\u83b7\u53d6time\u5931\u8d25", 0);
            }

        }

        return time;
    }

    /**
     * Find drafts
     *
     * @param loginPin      login pin
     * @param body_venderId vender id
     * @param state         消息的状态
     * @return draft       草稿
     */
    public static Msg findDraft(String loginPin, String body_venderId, int state) {

        Msg draft = null;

        LogUtils.d(TAG, "findDraft() >>>" + "localPin:" + loginPin + ", venderId:" + body_venderId + ", state:" + state);

        // Unlike most finders, an empty key is only logged here, not reported, and null is
        // returned.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "findDraft() <<< localPin or venderId is empty or null");
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // The state to match comes from the caller, not from the draft constant, and
                    // isShow is not filtered, so hidden rows in that state can be returned. With
                    // several matches, timestamp DESC plus moveToFirst picks the newest: rows at
                    // 100 and 250 yield the one at 250.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ where localPin = ? and  body_chatinfo_venderId = ?  and state = ? ORDER BY timestamp DESC ",
                            new String[]{loginPin, body_venderId, String.valueOf(state)});


                    if (cursor.moveToFirst()) {

                        draft = new Msg();

                        draft.id = cursor.getString(cursor.getColumnIndex("_id"));
                        draft.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        draft.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        draft.type = cursor.getString(cursor.getColumnIndex("type"));
                        draft.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        draft.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        draft.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        draft.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        draft.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        draft.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        draft.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        draft.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        draft.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        draft.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        draft.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        draft.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        draft.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        draft.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        draft.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        draft.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        draft.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        draft.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        draft.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        draft.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        draft.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        draft.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        draft.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        draft.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        draft.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        draft.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        draft.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        draft.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        draft.state = cursor.getInt(cursor.getColumnIndex("state"));
                        draft.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        draft.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        draft.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        draft.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        // RESERVED_WORD3 is not read, so body_keyWordPrompt keeps its Msg default
                        // on the returned draft.
                        draft.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));

                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findDraft: >>><<< exception caught:",e);
                } finally {
                    if (null != cursor)
                        cursor.close();
                }
            }
        }

        return draft;
    }


    /**
     * Find msg by limit
     * <p>query [limit] records in descending order</p>
     *
     * @param loginPin      login pin
     * @param body_venderId vender id
     * @param limit         由前台定的条目
     * @return array list
     */
    public static ArrayList<Msg> findMsgs(String loginPin, String body_venderId, int limit) {

        LogUtils.d(TAG, "findMsgs() >>>, loginPin:" + loginPin + ", venderId:" + body_venderId + ", num:" + limit);
        LogUtils.d(TAG, "findMsgs() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());


        // The list is created before validation, so every failure path returns an empty, non-null
        // list. The timestamp overload of findMsgs returns null on bad input instead, so callers
        // of the two differ.
        ArrayList<Msg> messages = new ArrayList<Msg>();

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "findMsg() <<< loginPin or venderId is empty or null");

            BugReporter.report(TAG + ".findMsgs." , "" , "pin" + loginPin + " venderId" + body_venderId ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // Newest first: timestamp DESC, then _id DESC, so messages sharing a timestamp
                    // come out with the later-inserted row first. Drafts and hidden rows are
                    // excluded. limit is bound as a string; SQLite treats a negative LIMIT as no
                    // upper bound, and a limit of 0 returns no rows.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=?  and state <> ?  and isShow = 1 ORDER BY timestamp DESC , _id DESC  LIMIT ? ",
                            new String[]{loginPin, body_venderId, String.valueOf(EnumMessageSendStatus.MSG_DRAFT.value()), String.valueOf(limit)});

                    // The cursor starts before the first row, so moveToNext visits each result row
                    // exactly once, and the list keeps the newest-first order of the query.
                    while (null != cursor && cursor.moveToNext()) {


                        Msg msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));

                        messages.add(msg);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findMsg: >>><<< exception caught:",e);
                    // Rows already mapped before a failure stay in the list, so on an error the
                    // caller can receive a shorter list along with the report.
                    BugReporter.report(TAG + ".findMsgs.", "", e.toString(), "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findMsgs.", "", "db is null or db is closed",
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }
        }

        return messages;
    }

    /**
     * get last msg to server
     *
     * @param loginPin      login pin, required
     * @param bodyVenderId  body venderId, required
     * @return last msg
     */
    public static Msg findLastMsgToServer(String loginPin, String bodyVenderId, int limit) {

        // null is returned for empty keys, a closed database, an empty window or an error, and
        // each of these cases except the empty window is reported.
        Msg msg = null;

        LogUtils.d(TAG, "findLastMsgToServer() >>>, loginPin:" + loginPin + ", venderId:" + bodyVenderId + ", num:" + limit);
        LogUtils.d(TAG, "findLastMsgToServer() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());


        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(bodyVenderId)) {

            LogUtils.e(TAG, "findLastMsgToServer() <<< loginPin or venderId is empty or null");

            BugReporter.report(TAG + ".findLastMsgToServer." , "" , "pin" + loginPin + " venderId" + bodyVenderId ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // Takes the limit newest visible rows whose state equals MSG_SUCCESS, so
                    // drafts and every other state are left out, and then reads the last of them:
                    // the oldest message inside that window. With timestamps 500, 400, 300, 200
                    // and limit 3, the window is 500, 400, 300 and the row at 300 comes back. With
                    // fewer rows than the limit, the oldest successful row is returned.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=?  and state = ?  and isShow = 1 ORDER BY timestamp DESC  LIMIT ? ",
                            new String[]{loginPin, bodyVenderId,String.valueOf(EnumMessageSendStatus.MSG_SUCCESS.value()), String.valueOf(limit)});

                    // moveToLast returns false on an empty result, which skips the loop and leaves
                    // null. Otherwise the break ends the loop after one pass.
                    while (null != cursor && cursor.moveToLast()) {

                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        // RESERVED_WORD3 is not read, so body_keyWordPrompt stays at its Msg
                        // default here, unlike in findLastMsgToLocal.
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsgToServer: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsgToServer." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsgToServer." , "" , "db is null or is close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }
        }

        return msg;
    }




    /**
     * get last msg to local
     *
     * @param loginPin      login pin, required
     * @param body_venderId body venderId, required
     * @return msg
     */
    public static Msg findLastMsgToLocal(String loginPin, String body_venderId, int limit) {

        Msg msg = null;

        LogUtils.d(TAG, "findLastMsgToLocal() >>>, loginPin:" + loginPin + ", venderId:" + body_venderId + ", num:" + limit);
        LogUtils.d(TAG, "findLastMsgToLocal() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "findLastMsgToLocal() <<< loginPin or venderId is empty or null");

            BugReporter.report(TAG + ".findLastMsgToLocal." , "" , "pin" + loginPin + " venderId" + body_venderId ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {
                Cursor cursor = null;

                try {
                    // Uses the same window idea as findLastMsgToServer, but over every non-draft
                    // state, with _id DESC breaking timestamp ties. Rows at 500, 400 (_id 8) and
                    // 400 (_id 7) with limit 3 form the window 500, 400/8, 400/7, and the row with
                    // _id 7 is returned.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=?  and state <> ?  and isShow = 1 ORDER BY timestamp DESC, _id DESC  LIMIT ? ",
                            new String[]{loginPin, body_venderId, String.valueOf(EnumMessageSendStatus.MSG_DRAFT.value()), String.valueOf(limit)});


                    // The loop only exists so that break can end it: the last row of the window is
                    // mapped once, or nothing at all when the window is empty.
                    while (null != cursor && cursor.moveToLast()) {

                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsgToLocal: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsgToLocal." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsgToLocal." , "" , "db is null or close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }

        }

        return msg;
    }




    /**
     * 获取上行最后一条消息
     *
     * @param loginPin      login pin, required
     * @param body_venderId body venderId, required
     * @return msg
     */
    public static Msg findLastUpMsgToLocal(String loginPin, String body_venderId, int limit) {

        Msg msg = null;

        // The log and report labels reuse the findLastMsgToLocal name, so entries from this method
        // appear under that label.
        LogUtils.d(TAG, "findLastMsgToLocal() >>>, loginPin:" + loginPin + ", venderId:" + body_venderId + ", num:" + limit);
        LogUtils.d(TAG, "findLastMsgToLocal() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "findLastMsgToLocal() <<< loginPin or venderId is empty or null");

            BugReporter.report(TAG + ".findLastMsgToLocal." , "" , "pin" + loginPin + " venderId" + body_venderId ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {
                Cursor cursor = null;

                try {
                    // Adds a sender filter to the findLastMsgToLocal window. Only rows whose
                    // lower-cased from_pin equals the lower-cased MyInfo.mMy.pin count, so the
                    // window holds only messages sent from that pin. The filter is
                    // case-insensitive on both sides; a row whose from_pin is NULL never matches.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=?  and state <> ?  and isShow = 1 and lower(from_pin) = ? ORDER BY timestamp DESC, _id DESC  LIMIT ? ",
                            new String[]{loginPin, body_venderId, String.valueOf(EnumMessageSendStatus.MSG_DRAFT.value()),
                                    MyInfo.mMy.pin.toLowerCase(),String.valueOf(limit)});


                    while (null != cursor && cursor.moveToLast()) {

                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsgToLocal: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsgToLocal." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsgToLocal." , "" , "db is null or close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }

        }

        return msg;
    }


    /**
     * find last few messages to server
     *
     * @param loginPin      login pin, required
     * @param bodyVenderId  vender id, required
     * @param datetime      timestamp, required
     * @param limit         limit, required
     * @return msg
     */
    public static Msg findLastMsgToServer(String loginPin, String bodyVenderId, long datetime, int limit) {

        Msg msg = null;

        LogUtils.d(TAG, "findLastMsgToServer() >>>, loginPin:" + loginPin + ", venderId:" + bodyVenderId + ",timestamp:" + datetime + ",num:" + limit);

        // A datetime of 0 or below is rejected along with empty keys, because the query uses it as
        // the exclusive upper bound of the search.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(bodyVenderId) || datetime <= 0) {

            LogUtils.e(TAG, "findLastMsgToServer() <<< loginPin or venderId or timestamp <=0");

            BugReporter.report(TAG + ".findLastMsgToServer." , "" , "pin" + loginPin + " venderId" + bodyVenderId + " timestamp" + datetime ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {
                Cursor cursor = null;

                try {
                    // Only successful, visible rows strictly older than datetime are considered,
                    // and of the limit newest among them, the last (oldest) is returned. With
                    // datetime 450, limit 2 and rows at 500, 400, 300, 200, the window is 400, 300
                    // and the row at 300 comes back. A row at exactly 450 is excluded by the
                    // strict <.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=? and  timestamp < ?  and state = ?  and isShow = 1 ORDER BY timestamp DESC  LIMIT ? ",
                            new String[]{loginPin, bodyVenderId, String.valueOf(datetime) , String.valueOf(EnumMessageSendStatus.MSG_SUCCESS.value()) , String.valueOf(limit)});


                    // An empty window skips the loop and returns null. Otherwise one row is mapped
                    // and break leaves the loop.
                    while (null != cursor && cursor.moveToLast()) {


                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsgToServer: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsgToServer." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsgToServer." , "" , "db is null or close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }

        }

        return msg;
    }

    /**
     * find last few messages to local
     *
     * @param loginPin      login pin, required
     * @param bodyVenderId  vender id, required
     * @param lastMsgTime   last message time, required
     * @param limit         limit, required
     * @return msg
     */
    public static Msg findLastMsgToLocal(String loginPin, String bodyVenderId, long lastMsgTime, int limit) {

        Msg msg = null;

        LogUtils.d(TAG, "findLastMsgToLocal() >>>, loginPin:" + loginPin + ", venderId:" + bodyVenderId + ",timestamp:" + lastMsgTime + ",num:" + limit);

        // lastMsgTime must be positive, because it bounds the search from above; 0 or less is
        // reported and returns null.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(bodyVenderId) || lastMsgTime <= 0) {

            LogUtils.e(TAG, "findLastMsgToLocal() <<< loginPin or venderId or timestamp <=0");

            BugReporter.report(TAG + ".findLastMsgToLocal." , "" , "pin" + loginPin + " venderId" + bodyVenderId + " timestamp" + lastMsgTime ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // Like findLastMsgToLocal, but limited to rows strictly older than
                    // lastMsgTime. With lastMsgTime 450, limit 2 and non-draft rows at 500, 400
                    // and 300, the window is 400, 300 and the row at 300 is returned. Ties on
                    // timestamp fall to the lower _id, since that row sorts last.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=? and  timestamp < ?  and state <> ?  and isShow = 1 ORDER BY timestamp DESC, _id DESC  LIMIT ? ",
                            new String[]{loginPin, bodyVenderId, String.valueOf(lastMsgTime) , String.valueOf(EnumMessageSendStatus.MSG_DRAFT.value()) , String.valueOf(limit)});


                    while (null != cursor && cursor.moveToLast()) {


                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                        msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                        msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                        msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsgToLocal: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsgToLocal." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsgToLocal." , "" , "db is null or close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }
        }

        return msg;
    }

    /**
     * INFO:Find msg by limit
     * <p>query [limit] records in descending order</p>
     *
     * @param loginPin      login pin, required
     * @param body_venderId vender id, required
     * @param timestamp     时间戳, required
     * @param limit         由前台定的条目, required
     * @return array list
     */
    public static ArrayList<Msg> findMsgs(String loginPin, String body_venderId, long timestamp, int limit) {

        LogUtils.d(TAG, "findMsgs() >>>, loginPin:" + loginPin + ", venderId:" + body_venderId + ",timestamp:" + timestamp + ",num:" + limit);

        // Bad input returns null here, not the empty list of the limit-only overload, so callers
        // must check for null before iterating.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId) || timestamp <= 0) {

            LogUtils.e(TAG, "findMsg() <<< loginPin or venderId or timestamp <=0");

            BugReporter.report(TAG + ".findMsgs." , "" , "pin" + loginPin + " venderId" + body_venderId + " timestamp" + timestamp ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            return null;
        }

        ArrayList<Msg> messages = new ArrayList<Msg>();

        if (isDBOpen()) {

            Cursor cursor = null;

            try {
                // Pages backwards: rows strictly older than timestamp, newest first, at most limit
                // of them. Passing the timestamp of the oldest message already shown fetches the
                // next older page. Other rows sharing that exact timestamp are skipped by the
                // strict <.
                cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=? and  timestamp < ?  and state <> ?  and isShow = 1 ORDER BY timestamp DESC , _id DESC  LIMIT ? ",
                        new String[]{loginPin, body_venderId, String.valueOf(timestamp) , String.valueOf(EnumMessageSendStatus.MSG_DRAFT.value()) , String.valueOf(limit)});


                // Each result row becomes one Msg, appended in query order, so index 0 is the
                // newest message of the page.
                while (null != cursor && cursor.moveToNext()) {
                    Msg msg = new Msg();

                    msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                    msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                    msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                    msg.type = cursor.getString(cursor.getColumnIndex("type"));
                    msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                    msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                    msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                    msg.from_app = cursor.getString(cursor.getColumnIndex("from_app"));
                    msg.from_clienttype = cursor.getString(cursor.getColumnIndex("from_clienttype"));
                    msg.to_pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                    msg.to_app = cursor.getString(cursor.getColumnIndex("to_app"));
                    msg.to_clienttype = cursor.getString(cursor.getColumnIndex("to_clienttype"));

                    msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                    msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                    msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                    msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                    msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                    msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                    msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                    msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                    msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                    msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                    msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                    msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                    msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                    msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                    msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                    msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                    msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                    msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                    msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                    msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                    msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                    msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                    msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                    msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                    msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                    msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
                    messages.add(msg);
                }

            } catch (Exception e) {
                LogUtils.e(TAG, "findMsg: >>><<< exception caught:",e);
                BugReporter.report(TAG + ".findMsgs." , "" , e.toString() ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

            } finally {
                if (null != cursor)
                    cursor.close();
            }
        } else {
            BugReporter.report(TAG + ".findMsgs." , "" , "db is null or close" ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        }

        // After a failure the list holds the rows mapped before it, possibly none; it is empty but
        // not null when the database is closed.
        return messages;

    }


    /**
     * Find last msg
     *
     * @param loginPin      login pin
     * @param body_venderId venderId
     * @return msg
     */
    public static Msg findLastMsg(String loginPin, String body_venderId) {

        Msg msg = null;

        LogUtils.d(TAG, "findLastMsg() >>>");

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "findLastMsg() <<< loginPin or venderId is empty or null");

            BugReporter.report(TAG + ".findLastMsg." , "" , "pin" + loginPin + " venderId" + body_venderId ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // Unlike the windowed finders, this has no state filter, so a draft can be the
                    // last message, and no LIMIT; only the first row of the newest-first result is
                    // read. Rows with equal timestamps have no tie-break, so SQLite decides which
                    // of them comes first.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=? and isShow = 1 ORDER BY timestamp DESC" ,
                            new String[]{loginPin, body_venderId});


                    if (cursor.moveToFirst()) {

                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));
                        // from_pin is the only sender or recipient column read; from_app,
                        // from_clienttype and the to_ columns keep their Msg defaults on the
                        // result.
                        msg.from_pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));

                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsg: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsg." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsg." , "" , "db is null or close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }
        }

        return msg;
    }

    /**
     * Returns the newest message of this pin across all conversations. Neither isShow nor state is
     * filtered, so hidden rows and drafts can be returned; no from_ or to_ column is read. An
     * empty pin is reported and gives null.
     */
    public static Msg findLastMsg(String loginPin){
        Msg msg = null;

        LogUtils.d(TAG, "findLastMsg() >>>");

        if (TextUtils.isEmpty(loginPin)) {

            LogUtils.e(TAG, "findLastMsg() <<< loginPin is empty or null");

            BugReporter.report(TAG + ".findLastMsg." , "" , "pin" + loginPin ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // Without a venderId filter, the newest row may belong to any conversation of
                    // the pin. Rows with equal timestamps have no further ordering.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=?  ORDER BY timestamp DESC" ,
                            new String[]{loginPin});


                    if (cursor.moveToFirst()) {

                        msg = new Msg();

                        msg.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msg.UUID = cursor.getString(cursor.getColumnIndex("UUID"));
                        msg.localPin = cursor.getString(cursor.getColumnIndex("localPin"));
                        msg.type = cursor.getString(cursor.getColumnIndex("type"));
                        msg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        msg.mid = cursor.getInt(cursor.getColumnIndex("mid"));
                        msg.body_type = cursor.getString(cursor.getColumnIndex("body_type"));
                        msg.body_content = cursor.getString(cursor.getColumnIndex("body_content"));
                        msg.body_url = cursor.getString(cursor.getColumnIndex("body_url"));
                        msg.body_thumbnail = cursor.getString(cursor.getColumnIndex("body_thumbnail"));
                        msg.body_width = cursor.getInt(cursor.getColumnIndex("body_width"));
                        msg.body_height = cursor.getInt(cursor.getColumnIndex("body_height"));
                        msg.body_title = cursor.getString(cursor.getColumnIndex("body_title"));
                        msg.body_image = cursor.getString(cursor.getColumnIndex("body_image"));

                        msg.body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("body_chatinfo_groupId"));
                        msg.body_chatinfo_inviteFlag = cursor.getString(cursor.getColumnIndex("body_chatinfo_inviteFlag"));
                        msg.body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_venderId"));
                        msg.body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("body_chatinfo_pid"));
                        msg.body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("body_chatinfo_orderId"));
                        msg.body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("body_chatinfo_entry"));
                        msg.originalProtocol = cursor.getString(cursor.getColumnIndex("originalProtocol"));
                        msg.localPathOriginal = cursor.getString(cursor.getColumnIndex("localPathOriginal"));
                        msg.localPathPreview = cursor.getString(cursor.getColumnIndex("localPathPreview"));
                        msg.localPathThumbnail = cursor.getString(cursor.getColumnIndex("localPathThumbnail"));
                        msg.readed = cursor.getInt(cursor.getColumnIndex("readed"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.sendMessageReaded = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msg.revoke = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msg.createFrom = cursor.getString(cursor.getColumnIndex("createFrom"));
                        msg.body_tid = cursor.getString(cursor.getColumnIndex("body_tid"));
                        msg.body_tversion = cursor.getString(cursor.getColumnIndex("body_tversion"));
                        msg.body_keyWordPrompt = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));

                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsg: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsg." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsg." , "" , "db is null or close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }
        }

        return msg;
    }


    /**
     * Find last msg original
     *
     * @param loginPin      login pin, required
     * @param body_venderId venderId, required
     * @return String original
     */
    public static String findLastMsgOriginal(String loginPin, String body_venderId) {

        LogUtils.d(TAG, "findLastMsgOriginal() >>>");

        // Starts as the empty string, which is returned for bad input, a closed database, no match
        // or an error. A matching row whose originalProtocol is NULL yields null instead, so
        // callers can receive either value.
        String original = "";

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "findLastMsgOriginal() <<< loginPin or venderId is empty or null");

            BugReporter.report(TAG + ".findLastMsgOriginal." , "" , "pin" + loginPin + "venderId" + body_venderId ,
                    "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                    // Selects the same row as findLastMsg for this conversation: visible, any
                    // state, newest timestamp. Only its originalProtocol column is read.
                    cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=? and isShow = 1 ORDER BY timestamp DESC" ,
                            new String[]{loginPin, body_venderId});


                    if (cursor.moveToFirst()) {

                        original = cursor.getString(cursor.getColumnIndex("originalProtocol"));

                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "findLastMsgOriginal: >>><<< exception caught:",e);
                    BugReporter.report(TAG + ".findLastMsgOriginal." , "" , e.toString() ,
                            "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            } else {
                BugReporter.report(TAG + ".findLastMsgOriginal." , "" , "db is null or close" ,
                        "\u83b7\u53d6\u804a\u5929\u6d88\u606f\u5931\u8d25", 0);
            }

        }

        return original;
    }

    /**
     * 获取未读消息数
     *
     * @param loginPin      login pin
     * @param body_venderId venderId
     * @return int 未读条目
     */
    public static int getUnReadMsgCount(String loginPin, String body_venderId) {

        LogUtils.d(TAG, "getUnReadMsgCount() >>>");

        int unReadMessageCount = 0;

        // Empty keys, a closed database and errors all return 0, without a report.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(body_venderId)) {

            LogUtils.e(TAG, "getUnReadMsgCount() <<< loginPin or venderId is empty or null");
        } else {

            if (isDBOpen()) {

                Cursor cursor = null;
                Cursor anotherCursor = null;

                try {

                    // Counts unread rows of the conversation sent by someone other than this pin.
                    // lower() on both sides makes the sender test case-insensitive, and a row with
                    // a NULL from_pin makes the <> test NULL, so it is not counted. isShow is not
                    // filtered here, unlike the pin-wide overload.
                    cursor = db.rawQuery("SELECT COUNT(_id)  FROM _MSG_ WHERE localPin=? and body_chatinfo_venderId=?  and lower(from_pin) <> ? and readed = ?",
                            new String[]{loginPin, body_venderId, loginPin.toLowerCase(), String.valueOf(EnumMessageReadStatus.UNREAD.value())});
                    int totalCount = 0;
                    if (null != cursor && cursor.moveToNext()) {
                        totalCount = cursor.getInt(0);
                    }

                    // 已撤回的未读消息不计入
                    anotherCursor = db.rawQuery("SELECT COUNT(_id)  FROM _MSG_ WHERE localPin=? and body_chatinfo_venderId=?  and lower(from_pin) <> ? and readed = ? and RESERVED_WORD2 = ?",
                            new String[]{loginPin, body_venderId, loginPin.toLowerCase(),
                                    String.valueOf(EnumMessageReadStatus.UNREAD.value()),"revoke_message"});
                    int revokedCount = 0;
                    if (null != anotherCursor && anotherCursor.moveToNext()) {
                        revokedCount = anotherCursor.getInt(0);
                    }
                    // The second query uses the same filters plus the revoke marker, so it counts
                    // a subset of the first. With 5 unread messages from others, 2 of them
                    // revoked, the result is 3.
                    unReadMessageCount = totalCount - revokedCount;
                } catch (Exception e) {
                    // This is the only assignment of the result, so a failure in either query
                    // leaves it at 0 rather than at a partial total.
                    LogUtils.e(TAG, "getUnReadMsgCount: >>><<< exception caught:",e);

                } finally {
                    if (null != cursor)
                        cursor.close();
                    if (null != anotherCursor)
                        anotherCursor.close();

                }

            }

        }
        return unReadMessageCount;
    }

    /**
     * 获取owner未读的消息数量
     *
     * @param loginPin login
     * @return int
     */
    public static int getUnReadMsgCount(String loginPin) {

        LogUtils.d(TAG, "getUnReadMsgCount() >>>, pin:" + loginPin);

        int unReadMessageCount = 0;

        if (TextUtils.isEmpty(loginPin)) {
            LogUtils.e(TAG, "getUnReadMsgCount() <<< loginPin  is empty or null");

            // An empty pin returns 0 before the database check, with a log line but no report.
            return unReadMessageCount;
        }

        if (isDBOpen()) {

            Cursor cursor = null;
            Cursor anotherCursor = null;

            try {

                // The same pair of counts as the per-conversation overload, taken across every
                // conversation of the pin and limited to visible rows.
                cursor = db.rawQuery("SELECT COUNT(_id)  FROM _MSG_ WHERE localPin=?  and lower(from_pin) <> ?  and readed = ?  and isShow = 1",
                        new String[]{loginPin , loginPin.toLowerCase() , String.valueOf(EnumMessageReadStatus.UNREAD.value())});
                int totalCount = 0;
                if (null != cursor && cursor.moveToNext()) {
                    totalCount = cursor.getInt(0);
                }

                // 已撤回的未读消息不计入
                anotherCursor = db.rawQuery("SELECT COUNT(_id)  FROM _MSG_ WHERE localPin=?  and lower(from_pin) <> ?  and readed = ?  and isShow = 1  and RESERVED_WORD2 = ?",
                        new String[]{loginPin , loginPin.toLowerCase() ,
                                String.valueOf(EnumMessageReadStatus.UNREAD.value()),"revoke_message"});
                int revokedCount = 0;
                if (null != anotherCursor && anotherCursor.moveToNext()) {
                    revokedCount = anotherCursor.getInt(0);
                }
                // Revoked unread rows are subtracted: 12 unread across all conversations with 1
                // revoked gives 11. Any exception in either query leaves 0.
                unReadMessageCount = totalCount - revokedCount;

            } catch (Exception e) {
                LogUtils.e(TAG, "getUnReadMsgCount: >>><<< exception caught:",e);

            } finally {
                if (null != cursor)
                    cursor.close();
                if (null != anotherCursor)
                    anotherCursor.close();
            }

        }

        return unReadMessageCount;
    }

    /**
     * saveMsg uses this existence check to choose update over insert. Both localPin and UUID must
     * match, so the same UUID stored under another pin is not found. Empty keys, a closed database
     * and a failed query all give false.
     */
    public static boolean hasMsg(String loginPin, String uuid) {

        LogUtils.d(TAG, "hasMsg() >>>");

        boolean hasMsg = false;

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid)) {
            return hasMsg;
        }

        if (!isDBOpen()) {
            return false;
        }

        Cursor cursor = null;

        try {
            // Only _id is selected, because just the row count is needed; localPin COLLATE NOCASE
            // makes the pin part of the match case-insensitive.
            cursor = db.rawQuery("SELECT _id FROM _MSG_ WHERE localPin=? AND UUID=?",
                    new String[]{loginPin, uuid});

            if (null != cursor) {

                if (cursor.getCount() > 0)
                    hasMsg = true;

            }

        } catch (Exception e) {
            LogUtils.e(TAG, ">>> exception caught", e);
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return hasMsg;

    }


    /**
     * 删除该用户所有的消息
     *
     * @param loginPin login
     */
    public static void deleteMsgByUser(String loginPin) {

        LogUtils.d(TAG, "deleteMsg() >>>");

        // No feedback is given: an empty pin, a closed database and a failed delete all return
        // quietly. deleteMsgByPin runs the same delete but returns the row count.
        if (TextUtils.isEmpty(loginPin)) {
            return;
        }

        if (isDBOpen()) {

            try {
                // Removes every row of the pin in every conversation, in any state, hidden or not.
                // The NOCASE collation on localPin also catches rows stored under another casing
                // of the pin.
                db.execSQL("DELETE FROM _MSG_ WHERE localPin=?", new Object[]{loginPin});
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteMsg(), >>><<< exception caught:", e);
            }

        }

        LogUtils.d(TAG, "deleteMsg() <<<");

    }

    /**
     * 删除该pin下的所有消息
     * @param loginPin pin
     * @return delete count
     */
    public static int deleteMsgByPin(String loginPin) {

        LogUtils.d(TAG, " deleteMsgByPin() >>>");

        // -1 means nothing was removed because of an empty pin, a closed database or an exception.
        // Otherwise db.delete returns the number of rows removed, which can be 0.
        int deleteCount = -1;

        if (TextUtils.isEmpty(loginPin)) {
            LogUtils.e(TAG, "deleteMsgByPin() <<< pin is null!");
        } else {

            if (isDBOpen()) {

                try {
                    deleteCount = db.delete(TABLE_MSG, "localPin=?", new String[]{loginPin});
                } catch (Exception e) {
                    LogUtils.e(TAG, " deleteMsgByPin(), >>><<< Exception:,", e);
                    // Returning from the catch skips the exit log line, but the value is the same
                    // -1 the method would return anyway.
                    return deleteCount;
                }

            }

            LogUtils.d(TAG, " deleteMsgByPin() <<<");
        }
        return deleteCount;


    }


    /**
     * Delete msg by uuid
     *
     * @param uuid 消息的自身的唯一标识符
     */
    public static void deleteMsg(String uuid) {

        LogUtils.d(TAG, "deleteMsg() >>>, msg:" + uuid);

        // An empty uuid returns before any SQL runs; there is no localPin to check in this method.
        if (null == uuid || TextUtils.isEmpty(uuid)) {
            return;
        }

        if (isDBOpen()) {

            try {
                // Deletes by UUID alone, across every localPin, so each stored copy of that
                // message id is removed, whichever pin it belongs to.
                db.execSQL("DELETE FROM _MSG_ WHERE UUID=?", new Object[]{uuid});
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteMsg(), >>><<< exception caught:", e);
            }

        }

        LogUtils.d(TAG, "deleteMsg() <<<");

    }


    /**
     * deleteMsgByVenderId
     *
     * @param loginPin    login pin
     * @param venderId vender id
     */
    public static void deleteMsgByVenderId(String loginPin, String venderId) {

        LogUtils.d(TAG, "deleteMsgByVenderId() >>>, pin:" + loginPin + ", venderId:" + venderId);

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            return;
        }

        if (isDBOpen()) {

            try {
                // Clears the whole conversation for this pin: all states, drafts and hidden rows
                // included.
                db.execSQL("DELETE FROM _MSG_  WHERE localPin=? AND body_chatinfo_venderId=?",
                        new Object[]{loginPin, venderId});
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteMsgByVenderId(), >>><<< exception caught:", e);
            }

        }

        LogUtils.d(TAG, "deleteMsgByVenderId() <<<");

    }

    /**
     * Deletes the whole conversation with this vender, as deleteMsgByVenderId. appId is no column
     * of _MSG_ and does not narrow the delete.
     */
    public static void delAllMsg(String loginPin, String venderId, String appId) {
        deleteMsgByVenderId(loginPin, venderId);
    }

    /**
     * delete msg draft
     *
     * @param loginPin    login pin, required
     * @param bodyVenderId vender id, required
     * @param state        状态, required
     */
    public static void deleteMsgDraft(String loginPin, String bodyVenderId, int state) {

        LogUtils.d(TAG, "deleteMsgDraft() >>>");

        // Empty keys are logged at debug level only, and the method returns without touching the
        // table.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(bodyVenderId)) {

            LogUtils.d(TAG, "deleteMsgDraft() >>> pin or venderId is null");

            return;
        }

        if (isDBOpen()) {

            try {
                // Any state passed in is deleted, not only drafts, and every row of the
                // conversation in that state goes, not just the newest one that findDraft would
                // return. state is bound as an Integer object and compared against the INTEGER
                // column.
                db.execSQL("DELETE FROM _MSG_ WHERE localPin = ? and body_chatinfo_venderId = ? and state = ? ",
                        new Object[]{loginPin, bodyVenderId, state});
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteMsgDraft(), >>><<< exception caught:", e);
            }

        }

        LogUtils.d(TAG, "deleteMsgDraft() <<<");

    }


    /**
     * 删除对应类型的消息
     * @param loginPin      login pin,required
     * @param bodyVenderId  vender_id, required
     * @param type          消息类型
     */
    public static void deleteMsgByType(String loginPin, String bodyVenderId, String type) {

        LogUtils.d(TAG, "deleteMsgByType() >>>");

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(bodyVenderId) || TextUtils.isEmpty(type)) {

            LogUtils.d(TAG, "deleteMsgByType() >>> pin or venderId or type is null");

            return;
        }

        if (isDBOpen()) {

            try {
                // Matches the type column, not body_type. Because an empty type returns early,
                // this cannot delete rows whose type is NULL or empty.
                db.execSQL("DELETE FROM _MSG_ WHERE localPin = ? and body_chatinfo_venderId = ? and type = ? ",
                        new Object[]{loginPin, bodyVenderId, type});
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteMsgByType(), >>><<< exception caught:", e);
            }

        }

        LogUtils.d(TAG, "deleteMsgByType() <<<");

    }


    /**
     * saveMsg
     *
     * @param loginPin    login pin, required
     * @param msg         msg对象, required
     */
    public static long saveMsg(String loginPin, Msg msg) {

        // -1 covers an empty pin, a null msg and a closed database. Past those checks, the value
        // comes from update or insertMsg and means something different on each path.
        long insertRow = -1;

        if (TextUtils.isEmpty(loginPin)) {

            LogUtils.e(TAG, "saveMsg() <<< loginPin is empty or null");

            BugReporter.report(TAG + ".saveMsg." , "" , "pin is null" ,
                    "", 0);
            return insertRow;
        }

        if (null == msg) {

            LogUtils.e(TAG, "saveMsg() <<< msg is empty or null");

            BugReporter.report(TAG + ".saveMsg." , "" , "msg  is null" ,
                    "", 0);
            return insertRow;
        }

        LogUtils.d(TAG, "saveMsg() >>>, loginPin:" + loginPin + ", msg.localPin:" + msg.localPin);

        if (!isDBOpen())
            return insertRow;

        // The existence check uses loginPin, but insertMsg writes msg.localPin into the new row,
        // so a later hasMsg with loginPin only finds it when both pins match, ignoring case. The
        // check and the write are separate statements, with no transaction around them.
        if (hasMsg(loginPin, msg.UUID)) {

            // On this path the result is the number of rows db.update changed (1 for a single
            // stored copy), or -1 after an exception; it is not a row id.
            insertRow = update(loginPin, msg);
        } else {
            // On this path the result is the new row id, -1 when db.insert fails, or 0 when
            // insertMsg rejects the message for a missing UUID, venderId or body_type.
            insertRow = insertMsg(msg);
        }



        return insertRow;
    }



    /**
     * 更新msg的已读状态
     *
     * @param loginPin    login pin, required
     * @param uuid        消息的自身的唯一标识符, required
     * @param readed      设置已读未读, required
     */
    public static void update_readed(String loginPin, String uuid, int readed) {

        LogUtils.d(TAG, "update_readed() >>>, loginPin:" + loginPin + ", uuid:" + uuid + ", readed:" + readed);

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid)) {

            LogUtils.e(TAG, "update_readed() <<< loginPin is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            // -1 means leave the column unchanged, but readed is the only column here, so -1
            // leaves the values empty. SQLiteDatabase.update rejects empty values with an
            // exception, which the catch logs, and no row changes.
            if (-1 != readed)
                values.put("readed", readed);
            // The target row is picked by localPin and UUID; an unmatched pair changes nothing and
            // gives no feedback.
            db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

        } catch (Exception e) {
            LogUtils.e(TAG, "update(), >>><<< exception caught", e);
        }

    }



    /**
     * 更新sendMessageReadAck
     *
     * @param loginPin    login pin, required
     * @param uuid        消息的自身的唯一标识符, required
     * @param sendMessageReadAck      已读回执, required
     */
    public static void update_read_ack(String loginPin, String uuid, String sendMessageReadAck) {

        LogUtils.d(TAG, "update_sendMessage_readAck() >>>, loginPin:" + loginPin + ", uuid:" + uuid);

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid)) {

            LogUtils.e(TAG, "update_sendMessage_readAck() <<< loginPin or uuid is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            // The value is stored as given, null included, and null writes NULL into
            // RESERVED_WORD1, clearing any earlier acknowledgement.
            values.put("RESERVED_WORD1", sendMessageReadAck);

            int r = db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

            // r is the number of rows changed. 0 means no row matched localPin and UUID, and this
            // passes without a log line.
            if (r > 0) {
                LogUtils.d(TAG, "update_sendMessage_readAck(), >>><<< success");
            }


        } catch (Exception e) {
            LogUtils.e(TAG, "update_sendMessage_readAck(), >>><<< exception caught", e);
        }

    }

    /**
     * 将消息标记为已撤回
     *
     * @param loginPin    login pin, required
     * @param uuid        消息的自身的唯一标识符, required
     */
    public static void update_revoke_status(String loginPin, String uuid) {

        LogUtils.d(TAG, "update_revoke_status() >>>, loginPin:" + loginPin + ", uuid:" + uuid);

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid)) {

            LogUtils.e(TAG, "update_revoke_status() <<< loginPin or uuid is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            // Both getUnReadMsgCount overloads subtract rows carrying this fixed marker, so
            // marking a message here drops it from the unread counts while the row itself stays in
            // place.
            values.put("RESERVED_WORD2", "revoke_message");


            int r = db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

            if (r > 0) {
                // These log lines reuse the update_sendMessage_readAck label, so revoke updates
                // show up under that name in the log.
                LogUtils.d(TAG, "update_sendMessage_readAck(), >>><<< success");
            }


        } catch (Exception e) {
            LogUtils.e(TAG, "update_sendMessage_readAck(), >>><<< exception caught", e);
        }

    }

    /**
     * 根据时间戳更新readack
     *
     * @param loginPin login pin
     * @param readack  readack
     * @param timestamp timestamp
     */
    public static void updateReadAckByTimestamp(String loginPin, String readack , long timestamp){

        LogUtils.d(TAG, "updateReadAckByTimestamp() >>>, loginPin:" + loginPin + ", readack:" + readack + "timestamp:" + timestamp);
        // The Date is built only for the log line, before validation, so a timestamp of 0 or less
        // is still logged as a date before the early return below.
        Date curDate = new Date(timestamp);
        LogUtils.d(TAG, "updateReadAckByTimestamp  date:" + curDate);
        if (TextUtils.isEmpty(loginPin)  || 0 >= timestamp) {

            LogUtils.e(TAG, "updateReadAckByTimestamp() <<< loginPin is empty or null or  timestamp <=0");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            // readack is not validated, so null stores NULL in RESERVED_WORD1 on every matching
            // row.
            values.put("RESERVED_WORD1", readack);

            // Sets the acknowledgement on messages this pin sent (lower-cased from_pin equal to
            // the lower-cased pin) at or before timestamp, across every conversation. With
            // timestamp 1000, own messages at 900 and 1000 are updated, one at 1100 is not, and
            // messages from others are untouched.
            int r = db.update(TABLE_MSG, values,
                    "localPin = ? and timestamp <= ? and lower(from_pin) = ?" ,
                    new String[]{loginPin, String.valueOf(timestamp) , loginPin.toLowerCase()});

            if (r > 0) {
                LogUtils.d(TAG, "updateReadAckByTimestamp(), >>><<< success");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateReadAckByTimestamp(), >>><<< exception caught", e);
        }
    }



    /**
     * 更新chatInfo 下的消息已读
     * @param loginPin    login pin, required
     * @param venderId    vender id, required
     */
    public static void updateChatMsgUnreadStatetoReadState(String loginPin, String venderId) {

        LogUtils.d(TAG, "updateChatMsgUnreadStatetoReadState() >>> localPin:" + loginPin + ", venderId:" + venderId);


        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {

            // The error label names update_readed, so this failure is logged under that name.
            LogUtils.e(TAG, "update_readed() <<< loginPin or venderId is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();

            // Every row of the conversation gets READ, whatever its sender, state or visibility,
            // so afterwards no row of it keeps the UNREAD value that getUnReadMsgCount counts.
            values.put("readed", EnumMessageReadStatus.READ.value());

            db.update(TABLE_MSG, values, "localPin = ? AND body_chatinfo_venderId = ?" , new String[]{loginPin, venderId});


        } catch (Exception e) {
            LogUtils.e(TAG, "update(), >>><<< exception caught", e);
        }

    }

    /**
     * 根据pin将所有消息置为已读
     * @param loginPin    login pin, required
     */
    public static void clearAllUnread(String loginPin){
        LogUtils.d(TAG, "updateChatMsgUnreadStatetoReadState() >>> localPin:" + loginPin );


        if (TextUtils.isEmpty(loginPin) ) {

            LogUtils.e(TAG, "update_readed() <<< loginPin is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();

            values.put("readed", EnumMessageReadStatus.READ.value());

            // This is the pin-wide form: every row of the pin in every conversation is set to READ
            // in one statement.
            db.update(TABLE_MSG, values, "localPin = ?"
                    , new String[]{loginPin});


        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "update(), >>><<< exception caught", e);
        }
    }

    /**
     * 将该pin下发送中的消息更新为指定状态
     *
     * @param loginPin login pin, required
     * @param state    消息状态
     */
    public static void updateState(String loginPin,int state){
        LogUtils.d(TAG, "updateState() >>>, loginPin:" + loginPin);
        LogUtils.d(TAG, "updateState() >>>, state:" + state);
        LogUtils.d(TAG, "updateState() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());

        if (TextUtils.isEmpty(loginPin) ) {

            LogUtils.e(TAG, "updateState() <<< loginPin is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            // -1 leaves the values empty, and SQLiteDatabase.update rejects that with an exception
            // that the catch logs, so no row changes.
            if (-1 != state)
                values.put("state", state);
            // Only rows currently in MSG_SENDING state change. All in-flight messages of the pin
            // move to the given state in one statement, and rows in any other state are left
            // alone.
            db.update(TABLE_MSG, values, "localPin = ? AND state = ?",
                    new String[]{loginPin, String.valueOf(EnumMessageSendStatus.MSG_SENDING.value())});

        } catch (Exception e) {
            LogUtils.e(TAG, "updateState(), >>><<< exception caught", e);
        }

    }

    /**
     * 更新msg发送状态
     *
     * @param loginPin    login pin, required
     * @param uuid        消息的自身的唯一标识符, required
     * @param state       消息状态, required
     */
    public static void updateState(String loginPin, String uuid, int state) {

        LogUtils.d(TAG, "updateState() >>>, loginPin:" + loginPin);
        LogUtils.d(TAG, "updateState() >>>, uuid:" + uuid);
        LogUtils.d(TAG, "updateState() >>>, state:" + state);
        LogUtils.d(TAG, "updateState() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid)) {

            LogUtils.e(TAG, "updateState() <<< loginPin or uuid is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            // As in update_readed, -1 leaves the values empty; the update then throws, the catch
            // logs it, and the row keeps its state.
            if (-1 != state)
                values.put("state", state);
            db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

        } catch (Exception e) {
            LogUtils.e(TAG, "updateState(), >>><<< exception caught", e);
        }

    }


    /**
     * Stores the mid for the message found by localPin and UUID. -1 leaves the values empty, so
     * the update throws and is caught, while 0 and other negatives are written as given. The long
     * goes into the TEXT mid column, which SQLite stores as text, and the finders read it back
     * with getInt.
     */
    public static void updateMid(String loginPin, String uuid, long mid) {

        LogUtils.d(TAG, "updateMid() >>>, loginPin:" + loginPin);
        LogUtils.d(TAG, "updateMid() >>>, uuid:" + uuid);
        LogUtils.d(TAG, "updateMid() >>>, state:" + mid);

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid)) {

            LogUtils.e(TAG, "updateMid() <<< loginPin or uuid is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            if (-1 != mid)
                values.put("mid", mid);
            db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

        } catch (Exception e) {
            LogUtils.e(TAG, "updateMid(), >>><<< exception caught", e);
        }

    }


    /**
     * 更新原始协议
     * @param loginPin          login pin, required
     * @param uuid              消息的自身的唯一标识符
     * @param originalProtocol  原始协议串, required
     */
    public static void updateOriginalProtocol(String loginPin, String uuid, String originalProtocol) {

        LogUtils.d(TAG, "updateOriginalProtocol() >>>, loginPin:" + loginPin);
        LogUtils.d(TAG, "updateOriginalProtocol() >>>, uuid:" + uuid);
        LogUtils.d(TAG, "updateOriginalProtocol() >>>, originalProtocol:" + originalProtocol);

        // An empty protocol string returns early, so this method cannot clear the column.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(originalProtocol)) {

            LogUtils.e(TAG, "updateOriginalProtocol() <<< loginPin uuid originalProtocol is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();
            values.put("originalProtocol", originalProtocol);
            db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

        } catch (Exception e) {
            LogUtils.e(TAG, "updateOriginalProtocol(), >>><<< exception caught", e);
        }

    }

    /**
     * 更新时间戳
     * @param loginPin  login pin
     * @param uuid      消息的自身的唯一标识符
     * @param timestamp 实际的时间戳
     */
    public static void updateDateTime(String loginPin, String uuid, long timestamp) {

        LogUtils.d(TAG, "updateDateTime() >>>" + timestamp);

        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid) || 0 >= timestamp) {

            LogUtils.e(TAG, "updateDateTime() <<< loginPin uuid timestamp <= 0");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();

            // timestamp and datetime are written together, with datetime built from the same value
            // through DateUtils.getDateEN, so the ordering column and its text form describe the
            // same instant.
            values.put("timestamp", timestamp);

            values.put("datetime", DateUtils.getDateEN(timestamp));
            db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

        } catch (Exception e) {
            LogUtils.e(TAG, "updateDateTime(), >>><<< exception caught", e);
        }

    }

    /**
     * 更新Content
     * @param loginPin  login pin, required
     * @param uuid      消息的自身的唯一标识符, required
     * @param content   body content, required
     */
    public static void updateContent(String loginPin, String uuid, String content) {

        LogUtils.d(TAG, "updateContent() >>>, loginPin:" + loginPin);
        LogUtils.d(TAG, "updateContent() >>>, uuid:" + uuid);
        LogUtils.d(TAG, "updateContent() >>>, content:" + content);
        LogUtils.d(TAG, "updateContent() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:" + Thread.currentThread().getId());

        // Empty content returns early like an empty key, so body_content cannot be cleared through
        // this method.
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(content)) {

            LogUtils.e(TAG, "updateContent() <<< loginPin or uuid is empty or null");

            return;
        }

        if (!isDBOpen())
            return;

        try {
            ContentValues values = new ContentValues();

            values.put("body_content", content);

            db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, uuid});

        } catch (Exception e) {
            LogUtils.e(TAG, "updateContent(), >>><<< exception caught", e);
        }

    }


    /**
     * 更新msg到message表
     *
     * @param loginPin  login pin, required
     * @param msg       msg 对象, required
     * @return long
     */
    private static long update(String loginPin, Msg msg) {

        // -1 signals bad input, a closed database or an exception; otherwise the value is
        // db.update's count of changed rows.
        long rowId = -1;

        LogUtils.d(TAG, "update() >>>, msg:" + msg);

        if (TextUtils.isEmpty(loginPin) || null == msg) {

            LogUtils.e(TAG, "update() <<< loginPin or msg is empty or null");

            return rowId;
        }

        if (isDBOpen()) {

            try {
                ContentValues values = new ContentValues();

                // Merge rule: a field is written only when it carries a value. Strings must be
                // non-empty, timestamp and mid must be above 0, readed and state must not be -1. A
                // partial Msg therefore never blanks a column that already holds data, and no
                // stored string can be cleared through saveMsg.
                if (!TextUtils.isEmpty(msg.type))
                    values.put("type", msg.type);
                if (!TextUtils.isEmpty(msg.datetime))
                    values.put("datetime", msg.datetime);
                if (0 < msg.timestamp)
                    values.put("timestamp", msg.timestamp);
                // A mid of 0 or less is skipped, so an existing mid survives an update from a Msg
                // that has none yet.
                if (0 < msg.mid)
                    values.put("mid", (long) msg.mid);


                if (!TextUtils.isEmpty(msg.body_type))
                    values.put("body_type", msg.body_type);
                if (!TextUtils.isEmpty(msg.body_content))
                    values.put("body_content", msg.body_content);
                if (!TextUtils.isEmpty(msg.body_url))
                    values.put("body_url", msg.body_url);
                if (!TextUtils.isEmpty(msg.body_thumbnail))
                    values.put("body_thumbnail", msg.body_thumbnail);


                // Width and height use >= 0, so an explicit 0 overwrites an earlier size, while a
                // negative value leaves it unchanged.
                if (0 <= msg.body_width)
                    values.put("body_width", msg.body_width);
                if (0 <= msg.body_height)
                    values.put("body_height", msg.body_height);


                if (!TextUtils.isEmpty(msg.body_title))
                    values.put("body_title", msg.body_title);
                if (!TextUtils.isEmpty(msg.body_image))
                    values.put("body_image", msg.body_image);


                if (!TextUtils.isEmpty(msg.body_chatinfo_groupId))
                    values.put("body_chatinfo_groupId", msg.body_chatinfo_groupId);
                if (!TextUtils.isEmpty(msg.body_chatinfo_inviteFlag))
                    values.put("body_chatinfo_inviteFlag", msg.body_chatinfo_inviteFlag);
                if (!TextUtils.isEmpty(msg.body_chatinfo_venderId))
                    values.put("body_chatinfo_venderId", msg.body_chatinfo_venderId);
                if (!TextUtils.isEmpty(msg.body_chatinfo_pid))
                    values.put("body_chatinfo_pid", msg.body_chatinfo_pid);
                if (!TextUtils.isEmpty(msg.body_chatinfo_orderId))
                    values.put("body_chatinfo_orderId", msg.body_chatinfo_orderId);
                if (!TextUtils.isEmpty(msg.body_chatinfo_entry))
                    values.put("body_chatinfo_entry", msg.body_chatinfo_entry);

                if (!TextUtils.isEmpty(msg.originalProtocol))
                    values.put("originalProtocol", msg.originalProtocol);
                if (!TextUtils.isEmpty(msg.localPathOriginal))
                    values.put("localPathOriginal", msg.localPathOriginal);
                if (!TextUtils.isEmpty(msg.localPathPreview))
                    values.put("localPathPreview", msg.localPathPreview);
                if (!TextUtils.isEmpty(msg.localPathThumbnail))
                    values.put("localPathThumbnail", msg.localPathThumbnail);


                if (-1 != msg.readed)
                    values.put("readed", msg.readed);
                if (-1 != msg.state)
                    values.put("state", msg.state);
                if (!TextUtils.isEmpty(msg.createFrom))
                    values.put("createFrom", msg.createFrom);
                if (!TextUtils.isEmpty(msg.body_tid))
                    values.put("body_tid", msg.body_tid);
                if (!TextUtils.isEmpty(msg.body_tversion))
                    values.put("body_tversion", msg.body_tversion);
                // The three RESERVED_WORD columns follow the same non-empty rule, so a read
                // acknowledgement or revoke marker already stored is kept when the incoming Msg
                // lacks one.
                if (!TextUtils.isEmpty(msg.sendMessageReaded))
                    values.put("RESERVED_WORD1", msg.sendMessageReaded);
                if (!TextUtils.isEmpty(msg.revoke))
                    values.put("RESERVED_WORD2", msg.revoke);
                if (!TextUtils.isEmpty(msg.body_keyWordPrompt))
                    values.put("RESERVED_WORD3", msg.body_keyWordPrompt);
                // The row is found by localPin and UUID. Neither key, nor from_pin, nor isShow is
                // part of the values, so those keep what insertMsg stored.
                rowId = db.update(TABLE_MSG, values, "localPin = ? AND UUID = ?", new String[]{loginPin, msg.UUID});

            } catch (Exception e) {
                LogUtils.e(TAG, "update(), >>><<< exception caught", e);
            }
        }


        return rowId;
    }


    /**
     * 插入消息到message表
     *
     * @param msg 传入参数
     * @return long
     */
    private static long insertMsg(Msg msg) {

        // 0 marks a message rejected by the checks below, while db.insert itself returns -1 on
        // failure, so callers can see three kinds of result. This method relies on saveMsg, its
        // caller, to have checked isDBOpen first.
        long rowId = 0;

        if (null == msg) {

            LogUtils.e(TAG, "insertMsg(), >>><<< msg is null");

            BugReporter.report(TAG + ".insertMsg." , "" , "msg is null" ,
                    "", 0);
            return rowId;
        }

        // UUID, venderId and body_type are required. Without a UUID hasMsg cannot find the row
        // again, and without a venderId none of the conversation queries return it.
        if (TextUtils.isEmpty(msg.UUID)) {

            LogUtils.e(TAG, "insertMsg(), >>><<< msg.UUID is null");

            BugReporter.report(TAG + ".insertMsg." , "" , "uuid is null" ,
                    "", 0);
            return rowId;
        }

        if (TextUtils.isEmpty(msg.body_chatinfo_venderId)) {

            LogUtils.e(TAG, "insertMsg(), >>><<< msg.body_chatinfo_venderId is null");

            BugReporter.report(TAG + ".insertMsg." , "" , "venderId is null" ,
                    "", 0);
            return rowId;
        }

        if (TextUtils.isEmpty(msg.body_type)) {

            LogUtils.e(TAG, "insertMsg(), >>><<< msg.body_type is null");

            BugReporter.report(TAG + ".insertMsg." , "" , "body_type is null" ,
                    "", 0);
            return rowId;
        }

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(msg.UUID))
            values.put("UUID", msg.UUID);
        // localPin is taken from msg, not from the pin saveMsg received. When it is empty, the
        // column stays NULL and no localPin = ? query finds the row.
        if (!TextUtils.isEmpty(msg.localPin))
            values.put("localPin", msg.localPin);
        if (!TextUtils.isEmpty(msg.type))
            values.put("type", msg.type);
        if (!TextUtils.isEmpty(msg.datetime))
            values.put("datetime", msg.datetime);
        // A timestamp of 0 or less is skipped, so the column takes its default of 0. A mid of 0 or
        // less leaves mid NULL, which the CAST in the max-mid queries turns into NULL.
        if (0 < msg.timestamp)
            values.put("timestamp", msg.timestamp);
        if (0 < msg.mid)
            values.put("mid", (long) msg.mid);

        // from_pin is the only sender or recipient column stored here. This class never writes
        // from_app, from_clienttype or the to_ columns, so rows written only through it hold NULL
        // in them.
        if (!TextUtils.isEmpty(msg.from_pin))
            values.put("from_pin", msg.from_pin);

        if (!TextUtils.isEmpty(msg.body_type))
            values.put("body_type", msg.body_type);
        if (!TextUtils.isEmpty(msg.body_content))
            values.put("body_content", msg.body_content);
        if (!TextUtils.isEmpty(msg.body_url))
            values.put("body_url", msg.body_url);
        if (!TextUtils.isEmpty(msg.body_thumbnail))
            values.put("body_thumbnail", msg.body_thumbnail);


        if (0 <= msg.body_width)
            values.put("body_width", msg.body_width);
        if (0 <= msg.body_height)
            values.put("body_height", msg.body_height);


        if (!TextUtils.isEmpty(msg.body_title))
            values.put("body_title", msg.body_title);
        if (!TextUtils.isEmpty(msg.body_image))
            values.put("body_image", msg.body_image);

        if (!TextUtils.isEmpty(msg.body_chatinfo_groupId))
            values.put("body_chatinfo_groupId", msg.body_chatinfo_groupId);
        if (!TextUtils.isEmpty(msg.body_chatinfo_inviteFlag))
            values.put("body_chatinfo_inviteFlag", msg.body_chatinfo_inviteFlag);
        if (!TextUtils.isEmpty(msg.body_chatinfo_venderId))
            values.put("body_chatinfo_venderId", msg.body_chatinfo_venderId);
        if (!TextUtils.isEmpty(msg.body_chatinfo_pid))
            values.put("body_chatinfo_pid", msg.body_chatinfo_pid);
        if (!TextUtils.isEmpty(msg.body_chatinfo_orderId))
            values.put("body_chatinfo_orderId", msg.body_chatinfo_orderId);
        if (!TextUtils.isEmpty(msg.body_chatinfo_entry))
            values.put("body_chatinfo_entry", msg.body_chatinfo_entry);

        if (!TextUtils.isEmpty(msg.originalProtocol))
            values.put("originalProtocol", msg.originalProtocol);
        if (!TextUtils.isEmpty(msg.localPathOriginal))
            values.put("localPathOriginal", msg.localPathOriginal);
        if (!TextUtils.isEmpty(msg.localPathPreview))
            values.put("localPathPreview", msg.localPathPreview);
        if (!TextUtils.isEmpty(msg.localPathThumbnail))
            values.put("localPathThumbnail", msg.localPathThumbnail);


        // readed and state are stored unconditionally, -1 included, unlike in update, which skips
        // -1 for both.
        values.put("readed", msg.readed);
        values.put("state", msg.state);

        if (!TextUtils.isEmpty(msg.createFrom))
            values.put("createFrom", msg.createFrom);

        if (!TextUtils.isEmpty(msg.body_tid))
            values.put("body_tid", msg.body_tid);

        if (!TextUtils.isEmpty(msg.body_tversion))
            values.put("body_tversion", msg.body_tversion);
        // isShow is skipped when it is -1. The schema gives it no default, so the row then holds
        // NULL and fails the isShow = 1 filter used by most finders and by the pin-wide unread
        // count.
        if (-1!=msg.isShow)
            values.put("isShow", msg.isShow);

        if (!TextUtils.isEmpty(msg.sendMessageReaded))
            values.put("RESERVED_WORD1", msg.sendMessageReaded);
        if (!TextUtils.isEmpty(msg.revoke))
            values.put("RESERVED_WORD2", msg.revoke);
        if(!TextUtils.isEmpty(msg.body_keyWordPrompt))
            values.put("RESERVED_WORD3",msg.body_keyWordPrompt);
        // Returns the new rowid, or -1 when SQLiteDatabase.insert fails, since insert reports
        // errors through its result rather than by throwing.
        rowId = db.insert(TABLE_MSG, null, values);

        return rowId;

    }




    /**
     * 获取该商家会话中对方发来的mid最大的聊天消息,组装为已读回执
     *
     * @param loginPin      用户标识
     * @param body_venderId 服务端用户标识
     * @return 已读回执, 未找到或出错时为null
     */
    public static TcpUpSendReadState.BodyRead   findVenderMaxMid(String loginPin, String body_venderId) {

        // Stays null for empty keys, a closed database, no match or an error, none of them
        // reported. The JSON step below can fail on its own without discarding the result.
        TcpUpSendReadState.BodyRead  bodyRead= null;


        if (!TextUtils.isEmpty(loginPin) && !TextUtils.isEmpty(body_venderId)) {

            if (isDBOpen()) {

                Cursor cursor = null;

                try {
                     // Selects the partner's highest-mid chat message. type must be
                     // "chat_message", from_pin must differ from the pin, drafts and hidden rows
                     // are excluded, and CAST sorts the TEXT mid numerically. The sender test
                     // compares from_pin as stored, case-sensitively, unlike the lower()
                     // comparisons elsewhere.
                     cursor = db.rawQuery("SELECT * FROM _MSG_ WHERE localPin=? AND body_chatinfo_venderId=?  AND from_pin !=?AND type =?and state <> ?  and isShow = 1 ORDER BY CAST(mid AS INTEGER) DESC  LIMIT ? ",
                            new String[]{loginPin, body_venderId, loginPin , "chat_message" ,String.valueOf(EnumMessageSendStatus.MSG_DRAFT.value()), "1"});


                    // Runs at most once: moveToFirst reaches the single row or ends the loop on an
                    // empty result, and the break after the mapping leaves it.
                    while (null != cursor && cursor.moveToFirst()) {


                         bodyRead= new TcpUpSendReadState.BodyRead();
                        // from_app is only a starting value; when originalProtocol holds a from
                        // object, its app value replaces this one below.
                        bodyRead.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        bodyRead.mid = cursor.getInt(cursor.getColumnIndex("mid"));
                        // sessionId and gid are set to empty strings instead of being left at the
                        // BodyRead defaults.
                        bodyRead.sessionId = "";

                        bodyRead.id = cursor.getString(cursor.getColumnIndex("UUID"));
                        bodyRead.gid="";
                        // timestamp is read as a string and parsed. A NULL there makes parseLong
                        // throw, and the outer catch turns that into a null result.
                        bodyRead.datetime = Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp")));
                        bodyRead.sender= cursor.getString(cursor.getColumnIndex("from_pin"));

                        try{
                            // originalProtocol is optional; when it is empty, app keeps the
                            // from_app value and sid is not set.
                            String originalProtocol=cursor.getString(cursor.getColumnIndex("originalProtocol"));
                            if(!TextUtils.isEmpty(originalProtocol)){
                                JSONObject originalPotocolObj = new JSONObject(originalProtocol);
                                // getJSONObject throws when the key is missing or holds no object.
                                // A protocol without from therefore skips both the app override
                                // and sid, and one without body keeps the new app but leaves sid
                                // unset.
                                JSONObject fromObj=originalPotocolObj.getJSONObject("from");
                                if(null!=fromObj){
                                    // optString returns the empty string when app is missing, so a
                                    // present from object without app replaces from_app with "".
                                    bodyRead.app=fromObj.optString("app");
                                }
                                JSONObject bodyObj = originalPotocolObj.getJSONObject("body");
                                if(null!=bodyObj){
                                    bodyRead.sid=bodyObj.optString("sid");
                                }
                            }
                        }catch (Exception e){
                            // This inner catch keeps the partly filled bodyRead; only the JSON
                            // extras are lost, and the error is logged under a separate tag.
                            LogUtils.e("--f","findVenderMaxMid: >>><<< jsoncatch caught:", e);
                        }


                        break;
                    }
                } catch (Exception e) {
                    LogUtils.e("--f","findVenderMaxMid: >>><<< exception caught:", e);
                    // Any failure that reaches this catch discards the partly built read state, so
                    // the caller gets null rather than a half-filled BodyRead.
                    bodyRead = null;

                } finally {
                    if (null != cursor)
                        cursor.close();
                }

            }

        }

        return bodyRead;
    }
}
