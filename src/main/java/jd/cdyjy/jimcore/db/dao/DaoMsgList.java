/*
 * Stores one row per recent conversation of a signed-in account in a single SQLite table. A row is
 * keyed by localPin together with venderId for vendor chats, or with group_chat_gid for group
 * chats. Every operation is a static method that uses one shared static db handle, set when the
 * table is created or when the singleton is first built, and checks it through isDBOpen first.
 * Saves probe for an existing row and then either insert or update it, and hiding a conversation
 * sets isShow to 0 instead of deleting the row. Failures are logged and returned as -1, null or an
 * empty list, except in updateSessionType.
 */
package jd.cdyjy.jimcore.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.ics.EntityVenderSession;

/**
 * 存储最近聊天数据
 */
public class DaoMsgList {
    /**
     * Log tag, taken from the class's fully qualified name.
     */
    private static final String TAG = DaoMsgList.class.getName();

    /**
     * Table name used in every statement; createMsgListTable uses CREATE TABLE IF NOT EXISTS, so
     * changing this creates a new empty table rather than renaming the old one.
     */
    public static final String TABLE_MSG_LIST = "_MSG_LIST_";   //最近消息列表

    /**
     * Shared connection for every static method. It stays null until createMsgListTable runs or a
     * constructor finds DbHelper.db() non-null; while it is null or closed, isDBOpen turns each
     * operation into a no-op that returns its failure value.
     */
    private static SQLiteDatabase db;
    /**
     * Lazily built singleton, volatile so the double-checked locking in getInst hands other
     * threads a fully built instance. clearInstance resets only this reference, not db.
     */
    public static volatile DaoMsgList sInstance = null;

    /**
     * Double-checked creation: the unlocked null test keeps later calls lock-free, and the second
     * test inside the lock stops two threads that both saw null from each building an instance.
     * The instance has no state of its own; building it only refreshes the static db.
     */
    public static DaoMsgList getInst() {
        if (null == sInstance) {
            synchronized (DaoMsgList.class) {
                if (null == sInstance) {
                    sInstance = new DaoMsgList();
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes the handle from DbHelper only when DbHelper.db() is non-null; otherwise db keeps its
     * current value, which may still be null.
     */
    DaoMsgList() {
        if (null != DbHelper.db()) {
            db = DbHelper.db().getDatabase();
        }
    }

    /**
     * Same double-checked creation as getInst(); the Context is passed on but the constructor does
     * not use it, so both overloads leave identical state.
     */
    public static DaoMsgList getInst(Context context) {
        if (null == sInstance) {
            synchronized (DaoMsgList.class) {
                if (null == sInstance) {
                    sInstance = new DaoMsgList(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Ignores context and does exactly what the no-argument constructor does.
     */
    DaoMsgList(Context context) {
        if (null != DbHelper.db()) {
            db = DbHelper.db().getDatabase();
        }
    }


    /**
     * Drops only the singleton reference. Static methods keep using the current db until a new
     * instance or createMsgListTable replaces it.
     */
    public static void clearInstance() {
        sInstance = null;
    }

    /**
     * 创建表结构
     */
    public static void createMsgListTable(SQLiteDatabase db) {
        // Assigns the static db before anything else, so the static methods work from then on even
        // if no instance is ever built; the table is created only when that handle is open.
        // Because the statement is CREATE TABLE IF NOT EXISTS, repeated calls are harmless, but
        // columns added here are never added to a table that already exists.
        LogUtils.d(TAG, "createMsgListTable: >>>");
        DaoMsgList.db = db;
        if (null != db && db.isOpen()) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE table IF NOT EXISTS ").append(TABLE_MSG_LIST);
            // localPin uses NOCASE collation, so equality on it ignores ASCII case: a row stored
            // under "Abc" matches a query for "abc". venderId and group_chat_gid have no collation
            // and compare exactly. isShow defaults to 1, so a row inserted without it is visible.
            builder.append(" (")
                    .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append("localPin")                    //登录用户账号
                    .append(" TEXT COLLATE NOCASE, ")
                    .append("venderId").append(" TEXT, ")         //供应商id
                    .append("appId").append(" TEXT, ")            //应用appId
                    .append("venderName").append(" TEXT, ")       //供应商名字
                    .append("avatar").append(" TEXT, ")            //头像
                    .append("label").append(" TEXT, ")
                    .append("message_id").append(" TEXT, ")        //消息id
                    .append("message_mid").append(" INTEGER, ")    //消息mid
                    .append("message_datetime").append(" INTEGER, ")  //会话时间
                    .append("message_body_type").append(" TEXT, ")            //消息body类型
                    .append("message_body_chatinfo_groupId").append(" TEXT, ")//chatinfo的groupId
                    .append("message_body_chatinfo_venderId").append(" TEXT, ")//chatinfo的venderId
                    .append("message_body_chatinfo_pid").append(" TEXT, ")     //chatinfo的pid
                    .append("message_body_chatinfo_orderId").append(" TEXT, ") //chatinfo的orderId
                    .append("message_body_chatinfo_entry").append(" TEXT, ")   //chatinfo的entry
                    .append("content").append(" TEXT, ")      //消息内容
                    .append("readed").append(" INTEGER, ")   //是否已读
                    .append("state").append(" INTEGER, ")        //消息状态
                    .append("sessionType").append(" TEXT, ")     //会话类型
                    .append("isShow").append(" INTEGER DEFAULT 1, ")
                    //预留字段
                    .append("RESERVED_WORD1").append(" TEXT, ")
                    .append("RESERVED_WORD2").append(" TEXT, ").append("RESERVED_WORD3").append(" TEXT, ")
                    .append("group_chat_msgType").append(" TEXT, ")//群组消息类型
                    .append("group_chat_gid").append(" TEXT, ")//群组id
                    .append("group_chat_groupname").append(" TEXT, ")//群名
                    .append("group_chat_readState").append(" INTEGER, ")//0,1，该群已读未读
                    .append("group_chat_groupAvatar").append(" TEXT")
                    .append(")");
            // Column names here must match the literals used by the cursor reads and ContentValues
            // below; a mismatch makes getColumnIndex return -1 and the read fail, which the
            // finders catch and report as null.
            db.execSQL(builder.toString());
        }
        LogUtils.d(TAG, "createMsgListTable: <<<");
    }

    /**
     * Guard run by the data operations before any query; it logs an error when the handle is null
     * or closed, so callers can see why they got -1, null or an empty list.
     */
    private static boolean isDBOpen() {
        boolean isOpen;
        if (null == db || !db.isOpen()) {
            LogUtils.e(TAG, ">>> database is null or closed");
            isOpen = false;
        } else {
            isOpen = true;
        }
        return isOpen;
    }


    /**
     * 查找
     *
     * @param loginPin 当前登录用户pin
     * @param venderId 供应商id
     * @return
     */
    public static MsgList findByVenderId(String loginPin, String venderId) {
        // Returns the visible (isShow = 1) row for this account and vendor. It returns null when
        // either key is empty, the database is closed, nothing matches or a read throws. Only the
        // first result row is mapped, and with no ORDER BY the choice among several matching rows
        // is left to SQLite. The group_chat_*, isShow, readed and RESERVED_WORD columns are not
        // copied into the result.
        LogUtils.d(TAG, "findByVenderId() >>>");
        LogUtils.d(TAG, "updateState() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "findByVenderId() : >>><<< loginPin or venderId is empty or null");
            return null;
        }
        // Stays null unless a row is found and every column is read without error.
        MsgList msgList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // Both keys are bound as arguments, not concatenated; localPin matches
                // case-insensitively through its NOCASE collation.
                cursor = db.rawQuery("SELECT * FROM " + DaoMsgList.TABLE_MSG_LIST + " where  localPin = ? and venderId = ? "
                        + " and isShow = 1 ", new String[]{loginPin, venderId});
                // moveToFirst is false on an empty result, which leaves msgList null; the
                // moveToNext after mapping does not affect the result because the cursor is closed
                // straight afterwards.
                if (cursor.moveToFirst()) {
                    msgList = new MsgList();
                    msgList.id = cursor.getString(cursor.getColumnIndex("_id"));
                    msgList.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
                    msgList.appId = cursor.getString(cursor.getColumnIndex("appId"));
                    msgList.venderName = cursor.getString(cursor.getColumnIndex("venderName"));
                    msgList.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    msgList.label = cursor.getString(cursor.getColumnIndex("label"));
                    msgList.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                    msgList.message_mid = cursor.getInt(cursor.getColumnIndex("message_mid"));
                    msgList.message_datetime = cursor.getLong(cursor.getColumnIndex("message_datetime"));
                    msgList.message_body_type = cursor.getString(cursor.getColumnIndex("message_body_type"));
                    msgList.message_body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_groupId"));
                    msgList.message_body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_venderId"));
                    msgList.message_body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_pid"));
                    msgList.message_body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_orderId"));
                    msgList.message_body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_entry"));
                    msgList.content = cursor.getString(cursor.getColumnIndex("content"));
                    // state is copied but readed is not, so callers of this finder cannot see the
                    // read flag.
                    msgList.state = cursor.getInt(cursor.getColumnIndex("state"));
                    msgList.sessionType = cursor.getString(cursor.getColumnIndex("sessionType"));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // An exception such as a missing column discards the partly filled object, so the
                // caller gets null rather than half a row.
                LogUtils.e(TAG, "findByVenderId() >>><<< exception caught", e);
                msgList = null;
            } finally {
                // Closed in finally, so the cursor is released on every path, the exception path
                // included.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return msgList;
    }

    /**
     * 查找 忽略是否显示
     *
     * @param loginPin 当前登录用户pin
     * @param venderId 供应商id
     * @return
     */
    public static MsgList findByVenderIdIgnoreShow(String loginPin, String venderId) {
        // Same mapping as findByVenderId but with no isShow filter, so a row hidden by
        // deleteChatList is still returned.
        LogUtils.d(TAG, "findByVenderIdIgnoreShow() >>>");
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "findByVenderIdIgnoreShow() : >>><<< loginPin or venderId is empty or null");
            return null;
        }
        MsgList msgList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // No isShow condition: hidden rows are returned too.
                cursor = db.rawQuery("SELECT * FROM " + DaoMsgList.TABLE_MSG_LIST + " where  localPin = ? and venderId = ? ", new String[]{loginPin, venderId});
                if (cursor.moveToFirst()) {
                    msgList = new MsgList();
                    msgList.id = cursor.getString(cursor.getColumnIndex("_id"));
                    msgList.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
                    msgList.appId = cursor.getString(cursor.getColumnIndex("appId"));
                    msgList.venderName = cursor.getString(cursor.getColumnIndex("venderName"));
                    msgList.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    msgList.label = cursor.getString(cursor.getColumnIndex("label"));
                    msgList.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                    msgList.message_mid = cursor.getInt(cursor.getColumnIndex("message_mid"));
                    msgList.message_datetime = cursor.getLong(cursor.getColumnIndex("message_datetime"));
                    msgList.message_body_type = cursor.getString(cursor.getColumnIndex("message_body_type"));
                    msgList.message_body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_groupId"));
                    msgList.message_body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_venderId"));
                    msgList.message_body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_pid"));
                    msgList.message_body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_orderId"));
                    msgList.message_body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_entry"));
                    msgList.content = cursor.getString(cursor.getColumnIndex("content"));
                    msgList.state = cursor.getInt(cursor.getColumnIndex("state"));
                    msgList.sessionType = cursor.getString(cursor.getColumnIndex("sessionType"));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "findByVenderIdIgnoreShow() >>><<< exception caught", e);
                msgList = null;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return msgList;
    }

    /**
     * 查找  忽略是否显示
     *
     * @param loginPin 当前登录用户pin
     * @param venderId 供应商id
     * @return
     */
    public static MsgList findByVenderIdIgnoreShow2(String loginPin, String venderId) {
        // Runs the same query and the same mapping as findByVenderIdIgnoreShow, so the two give
        // equal results for the same arguments.
        LogUtils.d(TAG, "findByVenderIdIgnoreShow2() >>>");
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "findByVenderIdIgnoreShow2() : >>><<< loginPin or venderId is empty or null");
            return null;
        }
        MsgList msgList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + DaoMsgList.TABLE_MSG_LIST + " where  localPin = ? and venderId = ? ", new String[]{loginPin, venderId});
                if (cursor.moveToFirst()) {
                    msgList = new MsgList();
                    msgList.id = cursor.getString(cursor.getColumnIndex("_id"));
                    msgList.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
                    msgList.appId = cursor.getString(cursor.getColumnIndex("appId"));
                    msgList.venderName = cursor.getString(cursor.getColumnIndex("venderName"));
                    msgList.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    msgList.label = cursor.getString(cursor.getColumnIndex("label"));
                    msgList.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                    msgList.message_mid = cursor.getInt(cursor.getColumnIndex("message_mid"));
                    msgList.message_datetime = cursor.getLong(cursor.getColumnIndex("message_datetime"));
                    msgList.message_body_type = cursor.getString(cursor.getColumnIndex("message_body_type"));
                    msgList.message_body_chatinfo_groupId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_groupId"));
                    msgList.message_body_chatinfo_venderId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_venderId"));
                    msgList.message_body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_pid"));
                    msgList.message_body_chatinfo_orderId = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_orderId"));
                    msgList.message_body_chatinfo_entry = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_entry"));
                    msgList.content = cursor.getString(cursor.getColumnIndex("content"));
                    msgList.state = cursor.getInt(cursor.getColumnIndex("state"));
                    msgList.sessionType = cursor.getString(cursor.getColumnIndex("sessionType"));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "findByVenderIdIgnoreShow2() >>><<< exception caught", e);
                msgList = null;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return msgList;
    }


    public static MsgList findByGroupIdIgnoreShow(String loginPin, String groupId) {
        // Looks up this account's group row by group_chat_gid, hidden or not. Unlike the vendor
        // finders it copies the group_chat_* columns, isShow and the three RESERVED_WORD columns,
        // but none of the message_body_chatinfo_* columns. Its logging goes to the "GroupChat" tag
        // rather than TAG.
        LogUtils.d("GroupChat", "findByGroupIdIgnoreShow: " + loginPin + ".....gid:" + groupId);
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(groupId)) {
            LogUtils.e(TAG, "findByVenderIdIgnoreShow2() : >>><<< loginPin or venderId is empty or null");
            return null;
        }
        MsgList msgList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // group_chat_gid is compared exactly, since no NOCASE collation applies to it.
                cursor = db.rawQuery("SELECT * FROM " + DaoMsgList.TABLE_MSG_LIST + " where  localPin = ? and group_chat_gid = ? ", new String[]{loginPin, groupId});
                if (cursor.moveToFirst()) {
                    msgList = new MsgList();
                    msgList.id = cursor.getString(cursor.getColumnIndex("_id"));
                    msgList.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
                    msgList.appId = cursor.getString(cursor.getColumnIndex("appId"));
                    msgList.venderName = cursor.getString(cursor.getColumnIndex("venderName"));
                    msgList.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    msgList.label = cursor.getString(cursor.getColumnIndex("label"));
                    msgList.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                    msgList.message_mid = cursor.getInt(cursor.getColumnIndex("message_mid"));
                    msgList.message_datetime = cursor.getLong(cursor.getColumnIndex("message_datetime"));
                    msgList.message_body_type = cursor.getString(cursor.getColumnIndex("message_body_type"));
                    msgList.content = cursor.getString(cursor.getColumnIndex("content"));
                    msgList.state = cursor.getInt(cursor.getColumnIndex("state"));
                    msgList.sessionType = cursor.getString(cursor.getColumnIndex("sessionType"));
                    msgList.group_chat_gid = cursor.getString(cursor.getColumnIndex("group_chat_gid"));
                    msgList.group_chat_groupAvatar = cursor.getString(cursor.getColumnIndex("group_chat_groupAvatar"));
                    msgList.group_chat_groupname = cursor.getString(cursor.getColumnIndex("group_chat_groupname"));
                    msgList.group_chat_msgType = cursor.getString(cursor.getColumnIndex("group_chat_msgType"));
                    msgList.group_chat_readState = cursor.getInt(cursor.getColumnIndex("group_chat_readState"));
                    // isShow is copied here, so a caller can tell whether the group row is hidden
                    // (0) or visible (1).
                    msgList.isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                    msgList.RESERVED_WORD1 = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                    msgList.RESERVED_WORD2 = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                    msgList.RESERVED_WORD3 = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // The exception is only logged at debug level under the "GroupChat" tag, not as an
                // error.
                LogUtils.d("GroupChat", "findByGroupIdIgnoreShow:groupFindError " + e);
                msgList = null;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return msgList;

    }

    /**
     * 查找指定的 MsgList集合
     *
     * @param loginPin
     * @return
     */
    public static ArrayList<MsgList> findAll(String loginPin) {
        // Builds this account's visible conversation list, newest first. It returns null only for
        // an empty pin; a closed database or no rows give an empty list. An exception part-way
        // through returns the rows mapped before it. isShow and readed are not copied into the
        // items.
        LogUtils.d(TAG, "findAll() >>>");
        if (TextUtils.isEmpty(loginPin)) {
            LogUtils.e(TAG, "findAll() : >>><<< loginPin is empty or null");
            return null;
        }
        LogUtils.d(TAG, "findAll() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        ArrayList<MsgList> msgLists = new ArrayList<MsgList>();
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // Rows whose message_datetime was never set hold NULL, because insert skips
                // non-positive times. SQLite sorts NULL below every number, so with DESC these
                // rows come last.
                cursor = db.rawQuery("SELECT * FROM " + DaoMsgList.TABLE_MSG_LIST + " where localPin = ? and isShow =" + " 1 " + " ORDER BY "
                        + "message_datetime" + " DESC", new String[]{loginPin});
                if (cursor.moveToFirst()) {
                    msgLists = new ArrayList<MsgList>();
                    // The bound comes from getCount and the cursor steps once per pass, so each
                    // row is visited exactly once from the first; three rows give idx 0, 1, 2 with
                    // a moveToNext after each.
                    for (int idx = 0; idx < cursor.getCount(); idx++) {
                        MsgList msgList = new MsgList();
                        msgList.id = cursor.getString(cursor.getColumnIndex("_id"));
                        msgList.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
                        msgList.appId = cursor.getString(cursor.getColumnIndex("appId"));
                        msgList.venderName = cursor.getString(cursor.getColumnIndex("venderName"));
                        msgList.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                        msgList.label = cursor.getString(cursor.getColumnIndex("label"));
                        msgList.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                        msgList.message_mid = cursor.getInt(cursor.getColumnIndex("message_mid"));
                        msgList.message_datetime = cursor.getLong(cursor.getColumnIndex("message_datetime"));
                        msgList.message_body_type = cursor.getString(cursor.getColumnIndex("message_body_type"));
                        msgList.message_body_chatinfo_groupId = cursor.getString(cursor
                                .getColumnIndex("message_body_chatinfo_groupId"));
                        msgList.message_body_chatinfo_venderId = cursor.getString(cursor
                                .getColumnIndex("message_body_chatinfo_venderId"));
                        msgList.message_body_chatinfo_pid = cursor.getString(cursor.getColumnIndex("message_body_chatinfo_pid"));
                        msgList.message_body_chatinfo_orderId = cursor.getString(cursor
                                .getColumnIndex("message_body_chatinfo_orderId"));
                        msgList.message_body_chatinfo_entry = cursor.getString(cursor
                                .getColumnIndex("message_body_chatinfo_entry"));
                        msgList.content = cursor.getString(cursor.getColumnIndex("content"));
                        msgList.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msgList.sessionType = cursor.getString(cursor.getColumnIndex("sessionType"));
                        msgList.group_chat_msgType = cursor.getString(cursor.getColumnIndex("group_chat_msgType"));
                        msgList.group_chat_groupAvatar = cursor.getString(cursor.getColumnIndex("group_chat_groupAvatar"));
                        msgList.group_chat_groupname = cursor.getString(cursor.getColumnIndex("group_chat_groupname"));
                        msgList.group_chat_gid = cursor.getString(cursor.getColumnIndex("group_chat_gid"));
                        msgList.group_chat_readState = cursor.getInt(cursor.getColumnIndex("group_chat_readState"));
                        msgList.RESERVED_WORD1 = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
                        msgList.RESERVED_WORD2 = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
                        msgList.RESERVED_WORD3 = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
                        // The item is added only after all its columns are read, so a failure on
                        // one row keeps the earlier rows and drops this one.
                        msgLists.add(msgList);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Only logged; the list built so far is still returned.
                LogUtils.e(TAG, "findAll() >>> exception caught", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return msgLists;
    }

    public static ArrayList<String> findAllGroupChat(String loginPin) {
        // Returns the group_chat_gid of each visible group row for this account, newest first. It
        // returns null for an empty pin, and an empty list when the database is closed or nothing
        // matches.
        LogUtils.d(TAG, "findAllGroupChat() >>>");
        if (TextUtils.isEmpty(loginPin)) {
            LogUtils.e(TAG, "findAllGroupChat() : >>><<< loginPin is empty or null");
            return null;
        }
        LogUtils.d(TAG, "findAllGroupChat() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        ArrayList<String> msgLists = new ArrayList<String>();
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // group_chat_msgType is a TEXT column and the literal 1 has no affinity, so SQLite
                // turns the 1 into the text '1' before comparing; rows stored as "1" match, as
                // they do in clearAllGroupChatUnread, which binds "1".
                cursor = db.rawQuery("SELECT * FROM " + DaoMsgList.TABLE_MSG_LIST + " where localPin = ? and group_chat_msgType = 1 and isShow =" + " 1" + " ORDER BY "
                        + "message_datetime" + " DESC", new String[]{loginPin});
                if (cursor.moveToFirst()) {
                    msgLists = new ArrayList<String>();
                    for (int idx = 0; idx < cursor.getCount(); idx++) {
                        // A row of this type stored without a gid gives null here, and that null
                        // is added to the list as it is.
                        String gid = cursor.getString(cursor.getColumnIndex("group_chat_gid"));
                        msgLists.add(gid);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "findAllGroupChat() >>> exception caught", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return msgLists;
    }

    /**
     * 判断表中指定pin是否有数据
     *
     * @param loginPin
     * @return
     */
    public static boolean hasMsgList(String loginPin) {
        // True when the account has at least one row of any visibility, because isShow is not
        // filtered. An empty pin, a closed database or a query failure all yield false.
        LogUtils.d(TAG, "hasMsgList() >>>");
        boolean hasMsgList = false;
        if (!TextUtils.isEmpty(loginPin) && isDBOpen()) {
            Cursor cursor = null;
            try {
                // Only _id is selected, since the method needs just the row count, not the
                // content.
                cursor = db.rawQuery("SELECT _id FROM " + DaoMsgList.TABLE_MSG_LIST + " WHERE localPin"
                        + "=? ", new String[]{loginPin});
                if (null != cursor && cursor.getCount() > 0) {
                    hasMsgList = true;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "hasMsgList() : >>><<< exception caught", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

        }
        return hasMsgList;
    }


    /**
     * 判断指定的venderId是否有数据
     *
     * @param loginPin
     * @param venderId 供应商id
     * @return
     */
    private static boolean hasMsgList(String loginPin, String venderId) {
        // Existence probe that save and save2 use to choose between insert and update. It ignores
        // isShow, so a hidden row still counts and leads to an update, which for vendor rows
        // leaves isShow at 0. An empty venderId returns false, which sends save to insert.
        LogUtils.d(TAG, "hasMsgList() >>>");
        boolean hasMsgList = false;
        if (!TextUtils.isEmpty(loginPin) && !TextUtils.isEmpty(venderId)) {
            if (isDBOpen()) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT _id FROM " + DaoMsgList.TABLE_MSG_LIST + " WHERE localPin"
                            + "=? AND venderId=?", new String[]{loginPin, venderId});
                    if (null != cursor && cursor.getCount() > 0) {
                        hasMsgList = true;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "hasMsgList() : >>><<< exception caught", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }
        return hasMsgList;
    }

    private static boolean hasGroupMsgList(String loginPin, String gid) {
        // Group counterpart of hasMsgList, keyed by group_chat_gid and also ignoring isShow;
        // groupSave uses it. An empty pin or gid gives false, which makes groupSave insert.
        boolean hasMsgList = false;
        if (!TextUtils.isEmpty(loginPin) && !TextUtils.isEmpty(gid)) {
            if (isDBOpen()) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT _id FROM " + DaoMsgList.TABLE_MSG_LIST + " WHERE localPin"
                            + "=? AND group_chat_gid=?", new String[]{loginPin, gid});
                    if (null != cursor && cursor.getCount() > 0) {
                        hasMsgList = true;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "hasMsgList() : >>><<< exception caught", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }
        return hasMsgList;
    }


    /**
     * 保存自己账号的最近聊天列表数据
     *
     * @param loginPin
     * @param msgList
     * @return
     */
    public static long save(String loginPin, MsgList msgList) {
        // Insert-or-update for a vendor conversation, keyed by loginPin and msgList.venderId. The
        // return value depends on the branch: after insert it is the new _id or -1, and after
        // update it is the number of rows changed. For example, a first save for vendor "v1" might
        // return 7 (the row id) and a second save 1 (one row updated). With an empty venderId the
        // probe returns false, so each call inserts a new row.
        LogUtils.d(TAG, "save() >>>");
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || null == msgList) {
            LogUtils.e(TAG, "save () <<< pin or msg is empty or null");
            return id;
        }
        if (isDBOpen()) {
            // A row hidden by deleteChatList still counts as existing, so it is updated in place
            // and stays hidden; updateIsShow sets it visible again.
            if (!hasMsgList(loginPin, msgList.venderId)) {
                id = insert(loginPin, msgList);
                LogUtils.d(TAG, "save() <<<");
                return id;
            } else {
                try {
                    // update catches its own exceptions and returns -1, so this catch only covers
                    // failures outside its try.
                    id = update(loginPin, msgList, false);
                    LogUtils.d(TAG, "save() <<<");
                    return id;
                } catch (Exception e) {
                    LogUtils.e(TAG, "save() >>> exception caught", e);
                }
            }
        }
        LogUtils.d(TAG, "save() <<<");
        return id;
    }

    /**
     * 保存自己账号的最近聊天列表数据
     *
     * @param loginPin
     * @param msgList
     * @return
     */
    public static long save2(String loginPin, MsgList msgList) {
        // Same steps and return values as save; only the log text differs.
        LogUtils.d(TAG, "save2() >>>");
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || null == msgList) {
            LogUtils.e(TAG, "save2 () <<< pin or msg is empty or null");
            return id;
        }
        if (isDBOpen()) {
            if (!hasMsgList(loginPin, msgList.venderId)) {
                id = insert(loginPin, msgList);
                LogUtils.d(TAG, "save2() <<<");
                return id;
            } else {
                try {
                    id = update(loginPin, msgList, false);
                    LogUtils.d(TAG, "save2() <<<");
                    return id;
                } catch (Exception e) {
                    LogUtils.e(TAG, "save2() >>> exception caught", e);
                }
            }
        }
        LogUtils.d(TAG, "save2() <<<");
        return id;
    }

    /**
     * 微聊群聊的存储
     *
     * @param loginPin
     * @param msgList
     * @return
     */
    public static long groupSave(String loginPin, MsgList msgList) {
        // Insert-or-update for a group conversation, keyed by loginPin and msgList.group_chat_gid.
        // It returns the new _id after insert, the changed-row count after update, and -1 when the
        // pin is empty, msgList is null or the database is closed. Unlike the vendor path, its
        // update sets isShow to 1, so saving into a hidden group makes it visible again; insert
        // also starts rows visible.
        long id = -1;
        if (!TextUtils.isEmpty(loginPin) && null != msgList && isDBOpen()) {
            if (!hasGroupMsgList(loginPin, msgList.group_chat_gid)) {
                LogUtils.d("GroupChat", "groupSave: saveAction");
                id = insert(loginPin, msgList);
            } else {
                try {
                    LogUtils.d("GroupChat", "groupSave: update");
                    // The true flag makes update match on group_chat_gid instead of venderId and
                    // force isShow to 1.
                    id = update(loginPin, msgList, true);
                } catch (Exception e) {
                    LogUtils.d("GroupChat", "Exception groupSave: " + e.toString());
                }
            }
        }
        return id;
    }

    /**
     * 插入
     *
     * @param loginPin
     * @param msgList
     * @return
     */
    private static long insert(String loginPin, MsgList msgList) {
        // Writes a new row and copies only fields that carry a value. Empty strings, a
        // non-positive mid or datetime, a state of -1 and a negative group_chat_readState are left
        // out, so those columns stay NULL. The return is the rowid from SQLiteDatabase.insert, or
        // -1 if the insert fails, since that method logs errors instead of throwing. The readed
        // column is never written here.
        LogUtils.d(TAG, "insert() >>>, msg:" + msgList);
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || null == msgList) {
            LogUtils.e(TAG, "insert() <<< loginPin or msg is empty or null");
            return id;
        }
        if (isDBOpen()) {
            ContentValues cv = new ContentValues();
            // The guard above already ensures a non-empty pin, so localPin is always set.
            if (!TextUtils.isEmpty(loginPin)) {
                cv.put("localPin", loginPin);
            }
            if (!TextUtils.isEmpty(msgList.venderId)) {
                cv.put("venderId", msgList.venderId);
            }
            if (!TextUtils.isEmpty(msgList.appId)) {
                cv.put("appId", msgList.appId);
            }
            if (!TextUtils.isEmpty(msgList.venderName)) {
                cv.put("venderName", msgList.venderName);
            }
            if (!TextUtils.isEmpty(msgList.label)) {
                cv.put("label", msgList.label);
            }
            if (!TextUtils.isEmpty(msgList.avatar)) {
                cv.put("avatar", msgList.avatar);
            }
            if (!TextUtils.isEmpty(msgList.message_id)) {
                cv.put("message_id", msgList.message_id);
            }
            // Zero and negatives mean unset for message_mid and message_datetime: a mid of 0
            // leaves the column NULL, a mid of 42 stores 42.
            if (msgList.message_mid > 0) {
                cv.put("message_mid", msgList.message_mid);
            }
            if (msgList.message_datetime > 0) {
                cv.put("message_datetime", msgList.message_datetime);
            }
            if (!TextUtils.isEmpty(msgList.message_body_type)) {
                cv.put("message_body_type", msgList.message_body_type);
            }
            if (!TextUtils.isEmpty(msgList.message_body_chatinfo_groupId)) {
                cv.put("message_body_chatinfo_groupId", msgList.message_body_chatinfo_groupId);
            }
            if (!TextUtils.isEmpty(msgList.message_body_chatinfo_venderId)) {
                cv.put("message_body_chatinfo_venderId", msgList.message_body_chatinfo_venderId);
            }
            if (!TextUtils.isEmpty(msgList.message_body_chatinfo_pid)) {
                cv.put("message_body_chatinfo_pid", msgList.message_body_chatinfo_pid);
            }
            if (!TextUtils.isEmpty(msgList.message_body_chatinfo_orderId)) {
                cv.put("message_body_chatinfo_orderId", msgList.message_body_chatinfo_orderId);
            }
            if (!TextUtils.isEmpty(msgList.message_body_chatinfo_entry)) {
                cv.put("message_body_chatinfo_entry", msgList.message_body_chatinfo_entry);
            }
            if (!TextUtils.isEmpty(msgList.content)) {
                cv.put("content", msgList.content);
            }
            if (!TextUtils.isEmpty(msgList.content)) {
                cv.put("content", msgList.content);
            }
            // -1 is the no-state sentinel; any other value, 0 included, is stored.
            if (-1 != msgList.state) {
                cv.put("state", msgList.state);
            }
            if (!TextUtils.isEmpty(msgList.sessionType)) {
                cv.put("sessionType", msgList.sessionType);
            }
            if (!TextUtils.isEmpty(msgList.group_chat_gid)) {
                cv.put("group_chat_gid", msgList.group_chat_gid);
            }
            if (!TextUtils.isEmpty(msgList.group_chat_groupAvatar)) {
                cv.put("group_chat_groupAvatar", msgList.group_chat_groupAvatar);
            }
            if (!TextUtils.isEmpty(msgList.group_chat_groupname)) {
                cv.put("group_chat_groupname", msgList.group_chat_groupname);
            }
            if (!TextUtils.isEmpty(msgList.group_chat_msgType)) {
                cv.put("group_chat_msgType", msgList.group_chat_msgType);
            }
            // Zero is a real value here, so 0 and 1 are both stored; only negatives are skipped.
            if (msgList.group_chat_readState >= 0) {
                cv.put("group_chat_readState", msgList.group_chat_readState);
            }
            if (!TextUtils.isEmpty(msgList.RESERVED_WORD1)) {
                cv.put("RESERVED_WORD1", msgList.RESERVED_WORD1);
            }
            if (!TextUtils.isEmpty(msgList.RESERVED_WORD2)) {
                cv.put("RESERVED_WORD2", msgList.RESERVED_WORD2);
            }
            // When RESERVED_WORD3 is empty a fixed default name string is stored instead, so
            // insert never leaves this column NULL.
            if (!TextUtils.isEmpty(msgList.RESERVED_WORD3)) {
                cv.put("RESERVED_WORD3", msgList.RESERVED_WORD3);
            } else {
                cv.put("RESERVED_WORD3", "示例用户"); //默认用户名称
            }
            // Every inserted row starts visible, whatever msgList.isShow holds.
            cv.put("isShow", 1);
            id = db.insert(TABLE_MSG_LIST, null, cv);
        }
        return id;
    }

    /**
     * 更新 MsgList数据
     *
     * @param loginPin
     * @param msgList
     * @return
     */
    private static long update(String loginPin, MsgList msgList, boolean isGroup) {
        // Partial update using the same skip-if-unset rules as insert, so an empty field never
        // blanks a stored value. The one exception is RESERVED_WORD3: an empty value overwrites
        // the stored one with the default string. isGroup picks the key: group_chat_gid with
        // isShow forced to 1, or venderId with isShow untouched. Returns rows changed, 0 when
        // nothing matches, or -1 on empty input, a closed database or an exception.
        LogUtils.d(TAG, "update() >>>, msg" + msgList);
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || null == msgList) {
            LogUtils.e(TAG, "update() <<< loginPin is empty or null");
            return id;
        }
        try {
            if (isDBOpen()) {
                // localPin and venderId are never put into these values, so the key of the matched
                // row stays as it is.
                ContentValues cv = new ContentValues();
                if (!TextUtils.isEmpty(msgList.appId)) {
                    cv.put("appId", msgList.appId);
                }
                if (!TextUtils.isEmpty(msgList.venderName)) {
                    cv.put("venderName", msgList.venderName);
                }
                if (!TextUtils.isEmpty(msgList.label)) {
                    cv.put("label", msgList.label);
                }
                if (!TextUtils.isEmpty(msgList.avatar)) {
                    cv.put("avatar", msgList.avatar);
                }
                if (!TextUtils.isEmpty(msgList.message_id)) {
                    cv.put("message_id", msgList.message_id);
                }
                if (msgList.message_mid > 0) {
                    cv.put("message_mid", msgList.message_mid);
                }
                if (msgList.message_datetime > 0) {
                    cv.put("message_datetime", msgList.message_datetime);
                }
                if (!TextUtils.isEmpty(msgList.message_body_type)) {
                    cv.put("message_body_type", msgList.message_body_type);
                }
                if (!TextUtils.isEmpty(msgList.message_body_chatinfo_groupId)) {
                    cv.put("message_body_chatinfo_groupId", msgList.message_body_chatinfo_groupId);
                }
                if (!TextUtils.isEmpty(msgList.message_body_chatinfo_venderId)) {
                    cv.put("message_body_chatinfo_venderId", msgList.message_body_chatinfo_venderId);
                }
                if (!TextUtils.isEmpty(msgList.message_body_chatinfo_pid)) {
                    cv.put("message_body_chatinfo_pid", msgList.message_body_chatinfo_pid);
                }
                if (!TextUtils.isEmpty(msgList.message_body_chatinfo_orderId)) {
                    cv.put("message_body_chatinfo_orderId", msgList.message_body_chatinfo_orderId);
                }
                if (!TextUtils.isEmpty(msgList.message_body_chatinfo_entry)) {
                    cv.put("message_body_chatinfo_entry", msgList.message_body_chatinfo_entry);
                }
                if (!TextUtils.isEmpty(msgList.content)) {
                    cv.put("content", msgList.content);
                }
                if (-1 != msgList.state) {
                    cv.put("state", msgList.state);
                }
                if (!TextUtils.isEmpty(msgList.sessionType)) {
                    cv.put("sessionType", msgList.sessionType);
                }
                /**
                 * 微聊群聊数据库字段内容更新
                 */
                if (!TextUtils.isEmpty(msgList.group_chat_gid)) {
                    cv.put("group_chat_gid", msgList.group_chat_gid);
                }
                if (!TextUtils.isEmpty(msgList.group_chat_groupAvatar)) {
                    cv.put("group_chat_groupAvatar", msgList.group_chat_groupAvatar);
                }
                if (!TextUtils.isEmpty(msgList.group_chat_groupname)) {
                    cv.put("group_chat_groupname", msgList.group_chat_groupname);
                }
                if (!TextUtils.isEmpty(msgList.group_chat_msgType)) {
                    cv.put("group_chat_msgType", msgList.group_chat_msgType); //群消息类型
                }
                if (msgList.group_chat_readState >= 0) {
                    cv.put("group_chat_readState", msgList.group_chat_readState);
                }
                if (!TextUtils.isEmpty(msgList.RESERVED_WORD1)) {
                    cv.put("RESERVED_WORD1", msgList.RESERVED_WORD1);
                }
                if (!TextUtils.isEmpty(msgList.RESERVED_WORD2)) {
                    cv.put("RESERVED_WORD2", msgList.RESERVED_WORD2);
                }
                // Because this branch always puts a value, cv is never empty and db.update always
                // has a column to set.
                if (!TextUtils.isEmpty(msgList.RESERVED_WORD3)) {
                    cv.put("RESERVED_WORD3", msgList.RESERVED_WORD3);
                } else {
                    cv.put("RESERVED_WORD3", "示例用户");//默认用户名称
                }
                // Group rows are made visible on update, while vendor rows keep their current
                // visibility.
                if (isGroup) {
                    cv.put("isShow", 1);
                    id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND group_chat_gid=?", new String[]{loginPin, msgList.group_chat_gid});
                } else {
                    id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND venderId=?", new String[]{loginPin, msgList.venderId});
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, ">>> exception caught", e);
        }
        return id;
    }

    /**
     * 更新表数据中显示与隐藏状态
     *
     * @param loginPin
     * @param venderId
     * @return
     */
    public static long updateIsShow(String loginPin, String venderId) {
        // Makes the vendor conversation visible again by setting isShow to 1. Returns the number
        // of rows changed, 0 if none match, or -1 on empty keys, a closed database or an
        // exception.
        LogUtils.d(TAG, "updateIsShow() >>>");
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "updateIsShow() <<< loginPin and venderId is empty or null");
            return id;
        }
        LogUtils.d(TAG, "updateIsShow() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        try {
            if (isDBOpen()) {
                ContentValues cv = new ContentValues();
                // The test is on the constant "isShow", which is never empty, so isShow = 1 is
                // always put and cv is never empty.
                if (!TextUtils.isEmpty("isShow")) {
                    cv.put("isShow", 1);
                }
                id = db.update(TABLE_MSG_LIST, cv, " localPin=? AND venderId=?",
                        new String[]{loginPin, venderId});
            }
        } catch (Exception e) {
            LogUtils.e(TAG, ">>> exception caught", e);
        }

        return id;
    }

    /**
     * 更新MsgList数据
     *
     * @param loginPin
     * @param msgList
     * @return
     */
    public static long updateContent(String loginPin, MsgList msgList) {
        // Changes only content, state and message_datetime on the vendor row keyed by
        // msgList.venderId, leaving name, avatar and visibility alone; the same unset rules as
        // insert apply. When all three are unset the values are empty; SQLiteDatabase.update
        // rejects that with IllegalArgumentException, and the catch returns -1.
        LogUtils.d(TAG, "updateWithoutContent() >>>, msg" + msgList);
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || null == msgList) {
            LogUtils.e(TAG, "updateWithoutContent() <<< loginPin or msg is empty or null");
            return id;
        }
        try {
            if (isDBOpen()) {
                ContentValues cv = new ContentValues();
                if (!TextUtils.isEmpty(msgList.content)) {
                    cv.put("content", msgList.content);
                }
                if (-1 != msgList.state) {
                    cv.put("state", msgList.state);
                }
                if (msgList.message_datetime > 0) {
                    cv.put("message_datetime", msgList.message_datetime);
                }
                // Rows changed are returned, so 0 means no row exists yet for this account and
                // vendor.
                id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND venderId=?",
                        new String[]{loginPin, msgList.venderId});
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateWithoutContent() >>> exception caught", e);
        }

        return id;
    }

    /**
     * Group version of updateContent that also refreshes read state, name, avatar and reserved
     * words, and sets isShow to 1, so new content brings a hidden group back into the list.
     * RESERVED_WORD3 and isShow are always put, so the values are never empty. It returns rows
     * changed, or -1 for empty input without logging.
     */
    public static long groupUpdateContent(String loginPin, MsgList msgList) {
        long id = -1;
        if (!TextUtils.isEmpty(loginPin) && null != msgList) {
            try {
                if (isDBOpen()) {
                    ContentValues cv = new ContentValues();
                    if (!TextUtils.isEmpty(msgList.content)) {
                        cv.put("content", msgList.content);
                    }
                    if (-1 != msgList.state) {
                        cv.put("state", msgList.state);
                    }
                    if (msgList.message_datetime > 0) {
                        cv.put("message_datetime", msgList.message_datetime);
                    }
                    if (msgList.group_chat_readState >= 0) {
                        cv.put("group_chat_readState", msgList.group_chat_readState);
                    }
                    if (!TextUtils.isEmpty(msgList.group_chat_groupAvatar)) {
                        cv.put("group_chat_groupAvatar", msgList.group_chat_groupAvatar);
                    }
                    if (!TextUtils.isEmpty(msgList.group_chat_groupname)) {
                        cv.put("group_chat_groupname", msgList.group_chat_groupname);
                    }
                    if (!TextUtils.isEmpty(msgList.RESERVED_WORD1)) {
                        cv.put("RESERVED_WORD1", msgList.RESERVED_WORD1);
                    }
                    if (!TextUtils.isEmpty(msgList.RESERVED_WORD2)) {
                        cv.put("RESERVED_WORD2", msgList.RESERVED_WORD2);
                    }
                    if (!TextUtils.isEmpty(msgList.RESERVED_WORD3)) {
                        cv.put("RESERVED_WORD3", msgList.RESERVED_WORD3);
                    } else {
                        cv.put("RESERVED_WORD3", "示例用户");//默认用户名称
                    }
                    cv.put("isShow", 1);
                    id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND group_chat_gid=?",
                            new String[]{loginPin, msgList.group_chat_gid});
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "updateWithoutContent() >>> exception caught", e);
            }
        }
        return id;
    }

    /**
     * Writes both values without checking them, so a null groupName or groupAvatar stores NULL and
     * clears that column. Only loginPin is checked, and isShow is not touched, so a hidden group
     * is renamed without being shown.
     */
    public static long groupUpdateGroupNameAndAvatar(String loginPin, String groupName, String groupAvatar, String groupId) {
        long id = -1;
        if (!TextUtils.isEmpty(loginPin)) {
            try {
                if (isDBOpen()) {
                    ContentValues cv = new ContentValues();
                    cv.put("group_chat_groupname", groupName);
                    cv.put("group_chat_groupAvatar", groupAvatar);
                    id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND group_chat_gid=?",
                            new String[]{loginPin, groupId});
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "updateWithoutContent() >>> exception caught", e);
            }
        }
        return id;
    }

    /**
     * 清空数据中消息内容
     *
     * @param loginPin
     * @param content
     * @return
     */
    public static int deleteContent(String loginPin, String content) {
        // Sets content on every row of the account, visible or hidden, to the given value; null
        // stores NULL. The rows themselves stay. Returns the number of rows changed, or -1.
        LogUtils.d(TAG, "deleteContent() >>>");
        int id = -1;
        if (TextUtils.isEmpty(loginPin)) {
            LogUtils.e(TAG, "deleteContent() <<< loginPin is empty or null");
            return id;
        }
        try {
            if (isDBOpen()) {
                ContentValues cv = new ContentValues();
                //清空数据中消息内容
                cv.put("content", content);
                // Matches on localPin only, so every conversation of the account is affected at
                // once.
                id = db.update(TABLE_MSG_LIST, cv, "localPin=? ", new String[]{loginPin});
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteContent() >>> exception caught", e);
        }

        return id;
    }

    /**
     * Per-vendor version: replaces content only on the row for this account and vendor. Returns
     * rows changed, or -1 on empty keys, a closed database or an exception.
     */
    public static long deleteContent(String loginPin, String venderId, String content) {
        LogUtils.d(TAG, "deleteContent() >>>");
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "deleteContent() <<< loginPin or venderId is empty or null");
            return id;
        }
        try {
            if (isDBOpen()) {
                ContentValues cv = new ContentValues();
                //清空数据中消息内容
                cv.put("content", content);
                id = db.update(TABLE_MSG_LIST, cv, "localPin= ? AND venderId=?", new String[]{
                        loginPin, venderId});
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteContent() >>> exception caught", e);
        }

        return id;
    }

    /**
     * 更新MsgList已读未读属性
     *
     * @param loginPin
     * @param venderId
     * @param readed
     * @return
     */
    public static long updateReadStatus(String loginPin, String venderId, int readed) {
        // Writes the readed column of the vendor row. Only loginPin is checked for emptiness;
        // venderId goes straight into the WHERE arguments. None of the finders in this class read
        // readed back.
        LogUtils.d(TAG, "updateReadStatus() >>>, readed" + readed);
        long id = -1;
        if (TextUtils.isEmpty(loginPin)) {
            LogUtils.e(TAG, "updateReadStatus() <<< loginPin is empty or null");
        } else {
            try {
                if (isDBOpen()) {
                    ContentValues cv = new ContentValues();
                    // The value is stored as given, with no range check.
                    cv.put("readed", readed);
                    id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND venderId=?",
                            new String[]{loginPin, venderId});
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "updateReadStatus() >>> exception caught", e);
            }
        }
        return id;
    }

    /**
     * 更新MsgList状态属性
     *
     * @param loginPin
     * @param venderId
     * @param state
     * @return
     */
    public static long updateState(String loginPin, String venderId, int state) {
        // Sets state on the vendor row whether it is visible or hidden. Returns rows changed, or
        // -1 on empty keys, a closed database or an exception.
        LogUtils.d(TAG, "updateState() >>>, state" + state);
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "updateState() <<< loginPin or venderId is empty or null");
            return id;
        }
        LogUtils.d(TAG, "updateState() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        try {
            if (isDBOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("state", state);
                id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND venderId=?",
                        new String[]{loginPin, venderId});
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateState() >>> exception caught", e);
        }

        return id;
    }

    /**
     * 返回给客户端的session数据中有数据时，则更新数据
     *
     * @param loginPin
     * @param venderSession
     * @return
     */
    public static long updateVenderInfoHttp(String loginPin, EntityVenderSession venderSession, String appId) {
        // Every field defaults to "", so a null session reaches the venderId check below and
        // returns -1 without touching the database.
        String venderId = "";
        String venderName = "";
        String avatar = "";
        String pid = "";
        String entry = "";
        String orderId = "";
        String groupId = "";
        if (venderSession != null) {
            venderId = venderSession.venderId;
            // Prefers the newer name, falling back when it is empty: venderNameNew "A" with
            // venderName "B" gives "A", and an empty venderNameNew gives "B". The avatar follows
            // the same rule, with venderImageUrl preferred over avatar.
            venderName = TextUtils.isEmpty(venderSession.venderNameNew) ? venderSession.venderName : venderSession.venderNameNew;
            avatar = TextUtils.isEmpty(venderSession.venderImageUrl) ? venderSession.avatar : venderSession.venderImageUrl;
            pid = venderSession.pid;
            entry = venderSession.entry;
            orderId = venderSession.orderId;
            groupId = venderSession.groupId;
        }
        // appId is logged as label because that is the column it is written to.
        LogUtils.d(TAG, "updateVenderInfo() >>>, venderName:" + venderName + ",avatar:" + avatar + ",label:" + appId);
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "updateVenderInfo() <<< loginPin or venderId is empty or null");
            return id;
        }
        LogUtils.d(TAG, "updateVenderInfo() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        try {
            if (isDBOpen()) {
                ContentValues cv = new ContentValues();
                // The whole update depends on a non-empty name: with no name nothing is written
                // and -1 is returned, even when avatar or chat info are present. The other fields
                // are written only when non-empty, so session fields that are missing keep their
                // stored values.
                if (!TextUtils.isEmpty(venderName)) {
                    cv.put("venderName", venderName);
                    if (!TextUtils.isEmpty(avatar)) {
                        cv.put("avatar", avatar);
                    }
                    if (!TextUtils.isEmpty(appId)) {
                        // The appId parameter goes into the label column; the appId column is left
                        // as it is.
                        cv.put("label", appId);
                    }
                    if (!TextUtils.isEmpty(pid)) {
                        cv.put("message_body_chatinfo_pid", pid);//商品编号
                    }
                    if (!TextUtils.isEmpty(entry)) {
                        cv.put("message_body_chatinfo_entry", entry);//商品入口
                    }
                    if (!TextUtils.isEmpty(orderId)) {
                        cv.put("message_body_chatinfo_orderId", orderId);//订单编号
                    }
                    if (!TextUtils.isEmpty(groupId)) {
                        cv.put("message_body_chatinfo_groupId", groupId);
                    }
                    id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND venderId=?",
                            new String[]{loginPin, venderId});
                } else {
                    LogUtils.e(TAG, "updateVenderInfo() <<< venderName empty or null");
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateVenderInfo() >>> exception caught", e);
        }
        return id;
    }

    /**
     * Shorter variant without the chat-info fields. It updates venderName and, when they are
     * non-empty, avatar and label (from appId). When venderName is empty nothing is written and -1
     * is returned.
     */
    public static long updateVenderInfo(String loginPin, String venderId, String venderName, String avatar, String appId) {
        LogUtils.d(TAG, "updateVenderInfo() >>>, venderName:" + venderName + ",avatar:" + avatar + ",label:" + appId);
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "updateVenderInfo() <<< loginPin or venderId is empty or null");
            return id;
        }
        LogUtils.d(TAG, "updateVenderInfo() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        try {
            if (isDBOpen()) {
                ContentValues cv = new ContentValues();
                if (!TextUtils.isEmpty(venderName)) {
                    cv.put("venderName", venderName);
                    if (!TextUtils.isEmpty(avatar)) {
                        cv.put("avatar", avatar);
                    }
                    if (!TextUtils.isEmpty(appId)) {
                        cv.put("label", appId);
                    }
                    id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND venderId=?",
                            new String[]{loginPin, venderId});
                } else {
                    LogUtils.e(TAG, "updateVenderInfo() <<< venderName empty or null");
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateVenderInfo() >>> exception caught", e);
        }
        return id;
    }

    /**
     * 把聊天列表中的ishow值设置为0，并非真正的delete
     *
     * @param loginPin
     * @return
     */
    public static int deleteChatList(String loginPin) {
        // Hides every conversation of the account by setting isShow to 0. The rows stay, so the
        // IgnoreShow finders and hasMsgList still see them, and save updates them instead of
        // inserting. Returns rows changed, or -1 for an empty pin, a closed database or an
        // exception.
        LogUtils.d(TAG, " deleteChatList() >>>");
        int msgListCount = -1;
        if (TextUtils.isEmpty(loginPin)) {
            LogUtils.e(TAG, "deleteChatList() <<< pin is null!");
        } else {
            if (isDBOpen()) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("isShow", 0);
                    msgListCount = db.update(TABLE_MSG_LIST, values, "localPin=?", new String[]{loginPin});
                } catch (Exception e) {
                    LogUtils.e(TAG, " deleteChatList(), >>><<< Exception:,", e);
                    // Returning here skips only the exit log; msgListCount is still -1 because
                    // update threw before assigning it.
                    return msgListCount;
                }
            }
            LogUtils.d(TAG, " deleteChatList() <<<");
        }

        return msgListCount;
    }

    /**
     * Hides one vendor conversation. A later save keeps it hidden because the vendor update leaves
     * isShow alone; updateIsShow sets it back to 1.
     */
    public static int deleteChatList(String loginPin, String venderId) {
        LogUtils.d(TAG, " deleteChatList() >>>");
        int msgListCount = -1;
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId)) {
            LogUtils.e(TAG, "deleteChatList() <<< pin is null or venderId is null");
        } else {
            if (isDBOpen()) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("isShow", 0);
                    msgListCount = db.update(TABLE_MSG_LIST, values, "localPin=? and venderId=?", new String[]{loginPin, venderId});
                } catch (Exception e) {
                    LogUtils.e(TAG, " deleteChatList(), >>><<< Exception:,", e);
                    return msgListCount;
                }
            }
            LogUtils.d(TAG, " deleteChatList() <<<");
        }
        return msgListCount;
    }

    /**
     * 删除指定user的消息列表数据
     *
     * @param loginPin
     */
    public static void deleteMsgListByUser(String loginPin) {
        // Unlike deleteChatList, this removes the rows. There is no empty-pin check: a null pin
        // binds NULL, and localPin = NULL is never true in SQL, so nothing is deleted. Nothing is
        // returned, and failures are only logged.
        LogUtils.d(TAG, "deleteMsgListByUser() >>>");
        if (isDBOpen()) {
            try {
                db.execSQL("DELETE FROM " + TABLE_MSG_LIST + " WHERE localPin=?", new Object[]{loginPin});
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteMsgListByUser(), >>><<< exception caught:", e);
            }
        }
        LogUtils.d(TAG, "deleteMsgListByUser() <<<");
    }

    /**
     * 更新sessionType
     *
     * @param loginPin
     * @param venderId
     * @param sessionType
     * @return
     */
    public static long updateSessionType(String loginPin, String venderId, String sessionType) {
        // Sets sessionType on the vendor row. Unlike the other writers it has no try/catch, so an
        // SQLite exception from update reaches the caller instead of becoming -1.
        LogUtils.d(TAG, "updateSessionType() >>>, sessionType:" + sessionType);
        long id = -1;
        if (TextUtils.isEmpty(loginPin) || TextUtils.isEmpty(venderId) || TextUtils.isEmpty(sessionType)) {
            LogUtils.e(TAG, "insert() <<< loginPin and venderId and sessionType  is empty or null");
            return id;
        }
        LogUtils.d(TAG, "updateSessionType() >>>  thread name:" + Thread.currentThread().getName() + ",thread id:"
                + Thread.currentThread().getId());
        if (isDBOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("sessionType", sessionType);
            id = db.update(TABLE_MSG_LIST, cv, "localPin=? AND venderId=?",
                    new String[]{loginPin, venderId});
        }
        return id;
    }

    /**
     * Hides the group row by setting isShow to 0 rather than deleting it; groupSave and
     * groupUpdateContent set it back to 1. Any exception is swallowed without logging and -1 is
     * returned. gId is not checked for emptiness.
     */
    public static int deleteMsgListByGroupId(String loginPin, String gId) {
        int msgListCount = -1;
        if (!TextUtils.isEmpty(loginPin) && isDBOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("isShow", 0);
                msgListCount = db.update(TABLE_MSG_LIST, values, "group_chat_gid=? AND localPin=? ", new String[]{gId, loginPin});
            } catch (Exception e) {

            }
        }
        return msgListCount;
    }

    /**
     * Marks every group row of type "1" for the account as read (group_chat_readState = 1), hidden
     * rows included. The pin is not checked. Returns rows changed, or -1 when the database is
     * closed or the update throws.
     */
    public static int clearAllGroupChatUnread(String loginPin) {
        int clearCount = -1;
        if (isDBOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("group_chat_readState", 1);
                // "1" is bound as text, matching how insert and update store group_chat_msgType in
                // its TEXT column.
                clearCount = db.update(TABLE_MSG_LIST, values, "group_chat_msgType=? AND localPin=? ", new String[]{"1", loginPin});
            } catch (Exception e) {

            }
        }
        return clearCount;
    }

    /**
     * True when at least one visible conversation is a group of type "1" with group_chat_readState
     * 0. It reuses findAll, so it sees only isShow = 1 rows, and it returns false for an empty
     * pin, a closed database or no rows.
     */
    public static boolean showGroupChatHotPoint(String loginPin) {
        boolean result = false;
        ArrayList<MsgList> msgLists = findAll(loginPin);
        // findAll returns null only for an empty pin; that case gives false.
        if (null == msgLists) {
            return result;
        }
        for (int i = 0; i < msgLists.size(); i++) {
            MsgList temp = msgLists.get(i);
            // Stops at the first match. TextUtils.equals handles a null group_chat_msgType without
            // throwing and treats it as not equal to "1".
            if (temp.group_chat_readState == 0 && temp.isShow != 0 && TextUtils.equals(temp.group_chat_msgType, "1")) {
                result = true;
                break;
            }
        }
        return result;
    }

}
