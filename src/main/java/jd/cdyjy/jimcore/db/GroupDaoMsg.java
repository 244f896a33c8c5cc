package jd.cdyjy.jimcore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.GroupSystemDownMsg;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

/**
 * 群聊消息表
 * <p>Each group has its own table of GroupMsgShowBaseEntity rows in the message database, one
 * instance per gid. saveMsg, updateMsg, the status updates and saveReceivePacketFromBackGroundThread
 * only queue their write; excuteSaveAndUpdateAction writes everything queued in one transaction.
 * Deletes and queries run at once.</p>
 * <p>A row keeps the whole entity as JSON (written and read here only, with a plain Gson) beside
 * the columns the queries use: msgId, localPin, pin, mid, timeStamp, sendStatus, showType.</p>
 */
public class GroupDaoMsg {

    private static final String TAG = GroupDaoMsg.class.getSimpleName();

    private static final String STATUS_SUCCESS = "send_status_success";
    private static final String STATUS_FAIL = "send_status_fail";
    /**
     * Show types of group messages, as the group chat screen and the message centre read them.
     */
    private static final int SHOW_TYPE_UNKNOWN = -1;
    private static final int SHOW_TYPE_DOWN_TEXT = 1;
    private static final int SHOW_TYPE_DOWN_IMAGE = 2;
    private static final int SHOW_TYPE_DOWN_SYSTEM_INFO = 7;
    private static final int SHOW_TYPE_UP_TEXT = 50;
    private static final int SHOW_TYPE_UP_IMAGE = 51;
    /**
     * A message shows its time when it comes more than two minutes after the one before.
     */
    private static final long SHOW_TIME_VISIBLE_SCOPE = 1000 * 60 * 2;

    private static final HashMap<String, GroupDaoMsg> sInstances = new HashMap<>();

    private final Gson mGson = new Gson();
    private final String mGid;
    private final String mTableName;
    /**
     * Writes waiting for excuteSaveAndUpdateAction, in call order.
     */
    private final List<Action> mPendingActions = new ArrayList<>();

    private interface Action {
        void run(SQLiteDatabase db);
    }

    private GroupDaoMsg(String gid) {
        mGid = gid;
        // A table name cannot be bound as a parameter, so the gid is reduced to name characters.
        mTableName = "\"_GROUP_MSG_" + gid.replaceAll("[^A-Za-z0-9_]", "_") + "\"";
    }

    /**
     * The instance of this group, made on first use.
     */
    public static GroupDaoMsg getIstance(String gid) {
        String key = String.valueOf(gid);
        synchronized (sInstances) {
            GroupDaoMsg instance = sInstances.get(key);
            if (null == instance) {
                instance = new GroupDaoMsg(key);
                sInstances.put(key, instance);
            }
            return instance;
        }
    }

    /**
     * The open database with this group's table, or null when DbHelper has none.
     */
    private SQLiteDatabase database() {
        DbUtils dbUtils = DbHelper.db();
        SQLiteDatabase db = null == dbUtils ? null : dbUtils.getDatabase();
        if (null == db || !db.isOpen()) {
            LogUtils.e(TAG, ">>> database is null or closed");
            return null;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + mTableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, localPin TEXT COLLATE NOCASE, pin TEXT, mid INTEGER, timeStamp INTEGER, sendStatus TEXT, showType INTEGER, entity TEXT)");
        return db;
    }

    /**
     * Queues the entity as a new row.
     */
    public synchronized void saveMsg(final GroupMsgShowBaseEntity entity) {
        if (null == entity) {
            return;
        }
        mPendingActions.add(new Action() {
            @Override
            public void run(SQLiteDatabase db) {
                db.insert(mTableName, null, toValues(entity));
            }
        });
    }

    /**
     * Queues the entity to replace the row of its msgId, or to be added when there is none.
     */
    public synchronized void updateMsg(final GroupMsgShowBaseEntity entity) {
        if (null == entity) {
            return;
        }
        mPendingActions.add(new Action() {
            @Override
            public void run(SQLiteDatabase db) {
                ContentValues values = toValues(entity);
                if (db.update(mTableName, values, "msgId = ?", new String[]{text(entity.msgId)}) == 0) {
                    db.insert(mTableName, null, values);
                }
            }
        });
    }

    /**
     * Queues marking the sent message as failed.
     */
    public synchronized void updateSendFailStatusAccordingByMsgId(final String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        mPendingActions.add(new Action() {
            @Override
            public void run(SQLiteDatabase db) {
                updateColumns(db, msgId, STATUS_FAIL, null, null);
            }
        });
    }

    /**
     * Queues marking the sent message as delivered, with the mid and time the server gave it.
     */
    public synchronized void updateSendSuccessStatusAccordingByMsgId(final String msgId, final int mid, final long timestamp) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        mPendingActions.add(new Action() {
            @Override
            public void run(SQLiteDatabase db) {
                updateColumns(db, msgId, STATUS_SUCCESS, mid, timestamp);
            }
        });
    }

    /**
     * Queues a received group packet (a chat message or a group system message) as a row of the
     * current user, the way the chat screen would show it. Other packets, and system messages
     * without text, are not stored.
     */
    public synchronized void saveReceivePacketFromBackGroundThread(BaseMessage message) {
        if (null == message || null == MyInfo.mMy) {
            return;
        }
        final String localPin = MyInfo.mMy.pin;
        final GroupMsgShowBaseEntity entity;
        if (message instanceof TcpDownAnswer && null != ((TcpDownAnswer) message).body) {
            TcpDownAnswer downAnswer = (TcpDownAnswer) message;
            boolean up = null != downAnswer.from && TextUtils.equals(downAnswer.from.pin, localPin);
            entity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                    .setSendStatus(STATUS_SUCCESS)
                    .setShowType(showType(downAnswer.body.type, up))
                    .setTextContent(downAnswer.body.content)
                    .setMsgId(downAnswer.id)
                    .setUrl(downAnswer.body.url)
                    .setThumbnail(downAnswer.body.thumbnail)
                    .setWidth(downAnswer.body.width)
                    .setHeight(downAnswer.body.height)
                    .setTimeStamp(downAnswer.timestamp)
                    .setMid(downAnswer.mid)
                    .setPin(null == downAnswer.from ? null : downAnswer.from.pin)
                    .setLocalPin(localPin)
                    .setGroupMemberInfo(null == downAnswer.from ? null : GroupInfo.cacheMemberInfo.get(downAnswer.from.pin))
                    .build();
        } else if (message instanceof GroupSystemDownMsg) {
            String text = MessageCenterConvertUtils.handleGroupSystemMsg((GroupSystemDownMsg) message);
            if (TextUtils.isEmpty(text)) {
                return;
            }
            entity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                    .setSendStatus(STATUS_SUCCESS)
                    .setShowType(SHOW_TYPE_DOWN_SYSTEM_INFO)
                    .setTextContent(text)
                    .setMsgId(message.id)
                    .setTimeStamp(message.timestamp)
                    .setMid(message.mid)
                    .setPin(null == message.from ? null : message.from.pin)
                    .setLocalPin(localPin)
                    .build();
        } else {
            LogUtils.d(TAG, "saveReceivePacketFromBackGroundThread: not stored, type:" + message.type);
            return;
        }
        mPendingActions.add(new Action() {
            @Override
            public void run(SQLiteDatabase db) {
                long last = lastTimeStamp(db, localPin);
                entity.showChatTime = last < 0 || Math.abs(entity.timeStamp - last) > SHOW_TIME_VISIBLE_SCOPE;
                ContentValues values = toValues(entity);
                if (db.update(mTableName, values, "msgId = ?", new String[]{text(entity.msgId)}) == 0) {
                    db.insert(mTableName, null, values);
                }
            }
        });
    }

    /**
     * Writes all queued actions in one transaction. If one fails the whole batch is rolled back and
     * dropped, and the failure is logged.
     */
    public synchronized void excuteSaveAndUpdateAction() {
        if (mPendingActions.isEmpty()) {
            return;
        }
        List<Action> actions = new ArrayList<>(mPendingActions);
        mPendingActions.clear();
        SQLiteDatabase db = database();
        if (null == db) {
            return;
        }
        db.beginTransaction();
        try {
            for (Action action : actions) {
                action.run(db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "excuteSaveAndUpdateAction: >>><<< exception caught:", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the message at once. Returns the number of rows deleted, or -1 when the database is
     * missing or the delete fails.
     */
    public synchronized int deleteMsgById(String msgId) {
        SQLiteDatabase db = database();
        if (null == db) {
            return -1;
        }
        try {
            return db.delete(mTableName, "msgId = ?", new String[]{msgId});
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteMsgById: >>><<< exception caught:", e);
            return -1;
        }
    }

    /**
     * Drops this group's table with all its messages, together with anything still queued.
     */
    public synchronized void dropGroupChatTable() {
        mPendingActions.clear();
        synchronized (sInstances) {
            sInstances.remove(mGid);
        }
        DbUtils dbUtils = DbHelper.db();
        if (null == dbUtils || !dbUtils.getDatabase().isOpen()) {
            return;
        }
        try {
            dbUtils.getDatabase().execSQL("DROP TABLE IF EXISTS " + mTableName);
        } catch (Exception e) {
            LogUtils.e(TAG, "dropGroupChatTable: >>><<< exception caught:", e);
        }
    }

    /**
     * True when the user has a stored row with this msgId.
     */
    public synchronized boolean hasMsg(String localPin, String msgId) {
        return exists("localPin = ? AND msgId = ?", new String[]{localPin, msgId});
    }

    /**
     * True when a row with this msgId is stored, for any user.
     */
    public synchronized boolean isRepeatedMsg(String msgId) {
        return exists("msgId = ?", new String[]{msgId});
    }

    /**
     * The user's newest `size` messages, oldest first.
     */
    public synchronized List<GroupMsgShowBaseEntity> queryAction(int size, String localPin) {
        List<GroupMsgShowBaseEntity> list = query("SELECT entity FROM " + mTableName
                + " WHERE localPin = ? ORDER BY timeStamp DESC, _id DESC LIMIT ?", new String[]{localPin, String.valueOf(size)});
        Collections.reverse(list);
        return list;
    }

    /**
     * The user's messages stored after the one with this msgId, oldest first; empty when that
     * message is not stored.
     */
    public synchronized List<GroupMsgShowBaseEntity> queryAction(String localPin, String msgId) {
        SQLiteDatabase db = database();
        if (null == db || TextUtils.isEmpty(localPin) || TextUtils.isEmpty(msgId)) {
            return new ArrayList<>();
        }
        long timeStamp;
        long rowId;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT timeStamp, _id FROM " + mTableName + " WHERE localPin = ? AND msgId = ?",
                    new String[]{localPin, msgId});
            if (!cursor.moveToFirst()) {
                return new ArrayList<>();
            }
            timeStamp = cursor.getLong(0);
            rowId = cursor.getLong(1);
        } catch (Exception e) {
            LogUtils.e(TAG, "queryAction: >>><<< exception caught:", e);
            return new ArrayList<>();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return query("SELECT entity FROM " + mTableName
                        + " WHERE localPin = ? AND (timeStamp > ? OR (timeStamp = ? AND _id > ?)) ORDER BY timeStamp ASC, _id ASC",
                new String[]{localPin, String.valueOf(timeStamp), String.valueOf(timeStamp), String.valueOf(rowId)});
    }

    /**
     * The user's newest message in this group, or null.
     */
    public synchronized GroupMsgShowBaseEntity queryLastMsgByGroupId(String localPin) {
        List<GroupMsgShowBaseEntity> list = query("SELECT entity FROM " + mTableName
                + " WHERE localPin = ? ORDER BY timeStamp DESC, _id DESC LIMIT 1", new String[]{localPin});
        return list.isEmpty() ? null : list.get(0);
    }

    private boolean exists(String where, String[] args) {
        SQLiteDatabase db = database();
        if (null == db) {
            return false;
        }
        for (String arg : args) {
            if (TextUtils.isEmpty(arg)) {
                return false;
            }
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT _id FROM " + mTableName + " WHERE " + where, args);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            LogUtils.e(TAG, "exists: >>><<< exception caught:", e);
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    private List<GroupMsgShowBaseEntity> query(String sql, String[] args) {
        List<GroupMsgShowBaseEntity> list = new ArrayList<>();
        SQLiteDatabase db = database();
        if (null == db || TextUtils.isEmpty(args[0])) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                GroupMsgShowBaseEntity entity = mGson.fromJson(cursor.getString(0), GroupMsgShowBaseEntity.class);
                if (null != entity) {
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "query: >>><<< exception caught:", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The newest stored time of the user, or -1 when there is none.
     */
    private long lastTimeStamp(SQLiteDatabase db, String localPin) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT MAX(timeStamp) FROM " + mTableName + " WHERE localPin = ?", new String[]{localPin});
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Sets the send status, and the mid and time when given, in the columns and in the stored
     * entity.
     */
    private void updateColumns(SQLiteDatabase db, String msgId, String sendStatus, Integer mid, Long timeStamp) {
        Cursor cursor = db.rawQuery("SELECT _id, entity FROM " + mTableName + " WHERE msgId = ?", new String[]{msgId});
        try {
            while (cursor.moveToNext()) {
                JsonObject json = JsonParser.parseString(cursor.getString(1)).getAsJsonObject();
                ContentValues values = new ContentValues();
                values.put("sendStatus", sendStatus);
                json.addProperty("sendStatus", sendStatus);
                if (null != mid) {
                    values.put("mid", mid);
                    json.addProperty("mid", mid);
                }
                if (null != timeStamp) {
                    values.put("timeStamp", timeStamp);
                    json.addProperty("timeStamp", timeStamp);
                }
                values.put("entity", json.toString());
                db.update(mTableName, values, "_id = ?", new String[]{cursor.getString(0)});
            }
        } finally {
            cursor.close();
        }
    }

    private ContentValues toValues(GroupMsgShowBaseEntity entity) {
        ContentValues values = new ContentValues();
        values.put("msgId", text(entity.msgId));
        values.put("localPin", text(entity.localPin));
        values.put("pin", text(entity.pin));
        values.put("mid", entity.mid);
        values.put("timeStamp", entity.timeStamp);
        values.put("sendStatus", entity.sendStatus);
        values.put("showType", entity.showType);
        values.put("entity", mGson.toJson(entity));
        return values;
    }

    private static String text(Object value) {
        return null == value ? null : value.toString();
    }

    private static int showType(String bodyType, boolean up) {
        if ("text".equals(bodyType)) {
            return up ? SHOW_TYPE_UP_TEXT : SHOW_TYPE_DOWN_TEXT;
        } else if ("image".equals(bodyType)) {
            return up ? SHOW_TYPE_UP_IMAGE : SHOW_TYPE_DOWN_IMAGE;
        }
        return SHOW_TYPE_UNKNOWN;
    }
}
