/*
 * Turns incoming chat messages into pop-up notification entities and hands them to Notifier on the
 * main thread. receiveMessage uses the show-incoming setting and the message's offline flag to
 * decide which kind of entity to build and whether to post it at once or after 500 ms.
 * createNotificationShowEntity picks the title, avatar and text from the vendor's MsgList row and
 * from the shared counters and current-window fields of PopWindowNotifyManager.
 * getNotificationShowContent renders either the message's own text or an "x messages" summary.
 * Offline messages from one login are grouped through isFirstNotify, firstShowVenderId and
 * needShowDifferentVenderId, which reset whenever ConstICS.DOWN_AUTH_SERVER_LOGIN_TIME changes.
 */
package jd.cdyjy.jimcore.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.Notifier;
import jd.cdyjy.jimcore.ics.utils.PopWindowNotifyManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tools.DDMtaUtils;

public class NotificationManager {

    public static final String TAG = NotificationManager.class.getSimpleName();
    /**
     * Created lazily by getInstance, which uses a double-checked lock on the class object.
     */
    private static NotificationManager sInstance;
    /**
     * Set by initNotificationManager. Every entity builder and getNotificationShowContent look up
     * strings through it, so it must be set before the first message arrives.
     */
    private Context mContext;
    /**
     * Stays true until the first offline message of a login session has been queued. After that,
     * later offline messages of the same session take the summary path.
     */
    private boolean isFirstNotify = true;
    /**
     * Holds the vendor of the first offline message in the current login session. A later offline
     * message from any other vendor switches the summary to the default title.
     */
    private String firstShowVenderId = "";
    /**
     * Once set, every later offline summary in this session uses the default title with no avatar,
     * even when the vendor matches firstShowVenderId again. It is cleared only when a new login
     * time is seen.
     */
    private boolean needShowDifferentVenderId = false;
    /**
     * Holds the login time that the offline grouping state belongs to. It starts at 0, so the
     * first offline message after a nonzero login time resets the grouping fields.
     */
    private long notifyLoginTime;
    private static final int HANDLER_WHAT_FIRST_SIGNLE_MSG = 1;
    private static final int HANDLER_WHAT_NOTIFY_SHOW = 2;

    /**
     * Runs on the main looper, so Notifier is always called on the UI thread whatever thread
     * receiveMessage ran on. Both message kinds are handled the same way; they have different what
     * values only so that a delayed first-message post can be cancelled by its what.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Notifier.EntityNotification entity = null;
            switch (msg.what) {
                case HANDLER_WHAT_FIRST_SIGNLE_MSG:
                case HANDLER_WHAT_NOTIFY_SHOW:
                    if (msg.obj != null) {
                        entity = (Notifier.EntityNotification) msg.obj;
                        if (entity != null) {
                            Context context = App.getAppContext();
                            String msgId = entity.msgId;
                            BaseMessage.From msgFrom = entity.msgFrom;
                            BaseMessage.To msgTo = entity.msgTo;
                            // Reports performance data before the notification is shown. Offline
                            // messages (msgOfflineFlag 1) are tagged "2" and all others "1".
                            String flag = entity.msgOfflineFlag == 1 ? "2" : "1";
                            DDMtaUtils.sendPerformanceData(context, false, msgId, "", msgFrom, msgTo, "clientRecChatMsgOnNotice", CoreModelTimline.class, null, flag, entity.venderId);

                            // An entity with no user pin gets the pin of the current account. If
                            // that is not available either, the entity is dropped and nothing is
                            // shown.
                            if (entity.userPin == null || TextUtils.isEmpty(entity.userPin)) {
                                UserInfo useInfo = MyAccountInfo.get();
                                if (useInfo != null && !TextUtils.isEmpty(useInfo.pin)) {
                                    entity.userPin = useInfo.pin;
                                    Notifier.getInst().notify(entity);
                                }
                            } else {
                                Notifier.getInst().notify(entity);
                            }
                        }

                    }
                    break;
            }
        }
    };

    public static NotificationManager getInstance() {
        if (sInstance == null) {
            synchronized (NotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new NotificationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must be called before receiveMessage, because the context kept here is used for every string
     * lookup.
     */
    public void initNotificationManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 收到消息
     *
     * @param msg
     */
    public void receiveMessage(BaseMessage msg) {
        // Only the setting value 1 enables notifications; any other value logs and drops the
        // message.
        boolean isShow = AppSetting.getInst().getShowIncomingMsgFlag() == 1;
        if (isShow) {
            if (msg.offline == 1) {
                // Offline messages older than the push time limit are dropped without any
                // notification.
                boolean isOutOfLimit = judgeOffflineMsgIsOutOfLimit(msg);
                if (!isOutOfLimit) {
                    // A changed login time starts a new offline batch. The next offline message is
                    // treated as the first again, and the vendor-mix flag is cleared.
                    if (notifyLoginTime != ConstICS.DOWN_AUTH_SERVER_LOGIN_TIME) {
                        notifyLoginTime = ConstICS.DOWN_AUTH_SERVER_LOGIN_TIME;
                        isFirstNotify = true;
                        needShowDifferentVenderId = false;
                    }
                    if (isFirstNotify) {
                        // The first offline message is shown as a single-vendor notification, but
                        // it is held for 500 ms. A quick following offline message can then cancel
                        // it and show a summary instead.
                        Message m = mHandler.obtainMessage();
                        m.what = HANDLER_WHAT_FIRST_SIGNLE_MSG;
                        m.obj = createNotificationShowEntity(msg, true, true);
                        mHandler.sendMessageDelayed(m, 500);
                        // This is set back to true when a new login time is seen. Until then,
                        // every later offline message takes the summary path.
                        isFirstNotify = false;
                    } else {
                        // Cancels the first message if its 500 ms have not yet passed, then posts
                        // the summary at once. Example: offline messages from vendor A at 0 ms and
                        // 200 ms produce one summary titled with A's name and no single
                        // notification.
                        mHandler.removeMessages(HANDLER_WHAT_FIRST_SIGNLE_MSG);
                        Message m = mHandler.obtainMessage();
                        m.what = HANDLER_WHAT_NOTIFY_SHOW;
                        m.obj = createNotificationShowEntity(msg, false, true);
                        mHandler.sendMessage(m);
                    }
                }

            } else {
                // An online message also cancels a pending first offline notification, so the
                // online one takes its place.
                mHandler.removeMessages(HANDLER_WHAT_FIRST_SIGNLE_MSG);
                Message m = mHandler.obtainMessage();
                m.what = HANDLER_WHAT_NOTIFY_SHOW;
                m.obj = createNotificationShowEntity(msg, true, false);
                mHandler.sendMessage(m);
            }
        } else {
            LogUtils.e(TAG, "onHandleNotification() <<<<<< isDisNew != 1");
        }
    }

    /**
     * Returns null for any message that is not a TcpDownAnswer, or that has no vendor id or body
     * type; the handler skips null entities. isImportant marks a message to be shown on its own
     * (the first offline one or an online one), and isOfflineMsg tells those two apart. Each
     * entity built here has count 1, and the number of messages is carried in the summary text
     * instead.
     */
    private Notifier.EntityNotification createNotificationShowEntity(BaseMessage message,
                                                                     boolean isImportant, boolean isOfflineMsg) {
        Notifier.EntityNotification entity = null;

        if (message instanceof TcpDownAnswer) {
            TcpDownAnswer one = (TcpDownAnswer) message;

            // 撤回消息单独处理
            if (TextUtils.equals(one.type, "revoke_message")) {
                // A revoke carries its vendor id on the body rather than in a chat info. A
                // Chatinfo is therefore built for it and both type fields are set, so it passes
                // the checks below and is rendered as a revoked message.
                Chatinfo chatinfo = new Chatinfo();
                chatinfo.venderId = ((TcpDownAnswer) message).body.venderId;
                one.body.type = "revoke_message";
                one.type = "revoke_message";
                one.body.chatinfo = chatinfo;
            }

            if (one == null || one.body == null || one.body.chatinfo == null || TextUtils.isEmpty(one.body.chatinfo.venderId) ||
                    TextUtils.isEmpty(one.body.type)) {
                return entity;
            }

            // Looks up the conversation row for this vendor and the current user. Its vendor name
            // and avatar feed the titles and urls below, and the default title is used when the
            // name is empty.
            MsgList msgList = DaoMsgList.findByVenderIdIgnoreShow(MyInfo.mMy.pin, ((TcpDownAnswer) message).body.chatinfo.venderId);
            if (isImportant) {
                if (isOfflineMsg) {
                    // Stored so that later offline messages in this batch can tell whether they
                    // come from the same vendor.
                    firstShowVenderId = one.body.chatinfo.venderId;
                    entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                            .setTitle(TextUtils.isEmpty(msgList.venderName) ? mContext.getString(R.string.default_title) : msgList.venderName)
                            .setVenderId(one.body.chatinfo.venderId)
                            .setMessage(getNotificationShowContent(one, false, false))
                            .setDetialMessage(getNotificationShowContent(one, false, false))
                            .setDisMore(true)
                            .setUrl(msgList.avatar)
                            .setCount(1)
                            .setTime(DateUtils.getNotifyShowTime(message.timestamp, true))
                            .setMsgId(one.id)
                            .setMsgFrom(one.from)
                            .setMsgTo(one.to)
                            .setMsgOfflineFlag(message.offline)
                            .setUserPin(MyInfo.mMy.pin)
                            .isRevoke(one.type)
                            .build();
                } else {
                    // An online message that arrives while an offline pop-up is shown joins that
                    // pop-up's count. The offline counter rises, the text is the offline summary,
                    // and the entity is marked offline (flag 1) even though the message is online.
                    if (PopWindowNotifyManager.currentShowWindowIsOffline) {
                        PopWindowNotifyManager.offlineMsgCount++;
                        // The title follows the window on screen. If it already shows the default
                        // title, the summary keeps it; if it shows this same vendor, that vendor's
                        // name and avatar stay; any other vendor switches it to the default title
                        // with no avatar.
                        if (TextUtils.equals(PopWindowNotifyManager.currentShowTitle, mContext.getString(R.string.default_title))) {
                            entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                                    .setTitle(mContext.getString(R.string.default_title))
                                    .setVenderId(one.body.chatinfo.venderId)
                                    .setMessage(getNotificationShowContent(one, true, false))
                                    .setDetialMessage(getNotificationShowContent(one, true, false))
                                    .setSingleFlag(1)
                                    .setDisMore(true)
                                    .setUrl("")
                                    .setCount(1)
                                    .setTime(DateUtils.getNotifyShowTime(message.timestamp, true))
                                    .setMsgId(one.id)
                                    .setMsgFrom(one.from)
                                    .setMsgTo(one.to)
                                    .setMsgOfflineFlag(1)
                                    .setUserPin(MyInfo.mMy.pin)
                                    .isRevoke(one.type)
                                    .build();
                        } else if (TextUtils.equals(PopWindowNotifyManager.currentShowVenderId, one.body.chatinfo.venderId)) {
                            entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                                    .setTitle(TextUtils.isEmpty(msgList.venderName) ? mContext.getString(R.string.default_title) : msgList.venderName)
                                    .setVenderId(one.body.chatinfo.venderId)
                                    .setMessage(getNotificationShowContent(one, true, false))
                                    .setDetialMessage(getNotificationShowContent(one, true, false))
                                    .setSingleFlag(1)
                                    .setDisMore(true)
                                    .setUrl(msgList.avatar)
                                    .setCount(1)
                                    .setTime(DateUtils.getNotifyShowTime(message.timestamp, true))
                                    .setMsgId(one.id)
                                    .setMsgFrom(one.from)
                                    .setMsgTo(one.to)
                                    .setMsgOfflineFlag(1)
                                    .setUserPin(MyInfo.mMy.pin)
                                    .isRevoke(one.type)
                                    .build();
                        } else {
                            entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                                    .setTitle(mContext.getString(R.string.default_title))
                                    .setVenderId(one.body.chatinfo.venderId)
                                    .setMessage(getNotificationShowContent(one, true, false))
                                    .setDetialMessage(getNotificationShowContent(one, true, false))
                                    .setSingleFlag(1)
                                    .setDisMore(true)
                                    .setUrl("")
                                    .setCount(1)
                                    .setTime(DateUtils.getNotifyShowTime(message.timestamp, true))
                                    .setMsgId(one.id)
                                    .setMsgFrom(one.from)
                                    .setMsgTo(one.to)
                                    .setMsgOfflineFlag(1)
                                    .setUserPin(MyInfo.mMy.pin)
                                    .isRevoke(one.type)
                                    .build();
                        }
                    } else {
                        // No pop-up is showing a vendor, so the online message is shown by itself
                        // with its real content and vendor name.
                        if (TextUtils.isEmpty(PopWindowNotifyManager.currentShowVenderId)) {
                            entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                                    .setTitle(TextUtils.isEmpty(msgList.venderName) ? mContext.getString(R.string.default_title) : msgList.venderName)
                                    .setVenderId(one.body.chatinfo.venderId)
                                    .setMessage(getNotificationShowContent(one, false, false))
                                    .setDetialMessage(getNotificationShowContent(one, false, false))
                                    .setDisMore(true)
                                    .setUrl(msgList.avatar)
                                    .setCount(1)
                                    .setTime(DateUtils.getNotifyShowTime(message.timestamp, false))
                                    .setMsgId(one.id)
                                    .setMsgFrom(one.from)
                                    .setMsgTo(one.to)
                                    .setMsgOfflineFlag(one.offline)
                                    .setUserPin(MyInfo.mMy.pin)
                                    .isRevoke(one.type)
                                    .build();
                        } else {
                            // A pop-up is already showing, so this message is folded into an
                            // online summary built from the raised online counter. The title
                            // follows the same rules as in the offline case above.
                            PopWindowNotifyManager.onlineMsgCount++;
                            if (TextUtils.equals(PopWindowNotifyManager.currentShowTitle, mContext.getString(R.string.default_title))) {
                                entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                                        .setTitle(mContext.getString(R.string.default_title))
                                        .setVenderId(one.body.chatinfo.venderId)
                                        .setMessage(getNotificationShowContent(one, true, true))
                                        .setDetialMessage(getNotificationShowContent(one, true, true))
                                        .setSingleFlag(1)
                                        .setDisMore(true)
                                        .setUrl("")
                                        .setCount(1)
                                        .setTime(DateUtils.getNotifyShowTime(message.timestamp, false))
                                        .setMsgId(one.id)
                                        .setMsgFrom(one.from)
                                        .setMsgTo(one.to)
                                        .setMsgOfflineFlag(one.offline)
                                        .setUserPin(MyInfo.mMy.pin)
                                        .isRevoke(one.type)
                                        .build();
                            } else if (TextUtils.equals(one.body.chatinfo.venderId, PopWindowNotifyManager.currentShowVenderId)) {
                                entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                                        .setTitle(TextUtils.isEmpty(msgList.venderName) ? mContext.getString(R.string.default_title) : msgList.venderName)
                                        .setVenderId(one.body.chatinfo.venderId)
                                        .setMessage(getNotificationShowContent(one, true, true))
                                        .setDetialMessage(getNotificationShowContent(one, true, true))
                                        .setSingleFlag(1)
                                        .setDisMore(true)
                                        .setUrl(msgList.avatar)
                                        .setCount(1)
                                        .setTime(DateUtils.getNotifyShowTime(message.timestamp, false))
                                        .setMsgId(one.id)
                                        .setMsgFrom(one.from)
                                        .setMsgTo(one.to)
                                        .setMsgOfflineFlag(one.offline)
                                        .setUserPin(MyInfo.mMy.pin)
                                        .isRevoke(one.type)
                                        .build();
                            } else {
                                entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                                        .setTitle(mContext.getString(R.string.default_title))
                                        .setVenderId(one.body.chatinfo.venderId)
                                        .setMessage(getNotificationShowContent(one, true, true))
                                        .setDetialMessage(getNotificationShowContent(one, true, true))
                                        .setSingleFlag(1)
                                        .setDisMore(true)
                                        .setUrl("")
                                        .setCount(1)
                                        .setTime(DateUtils.getNotifyShowTime(message.timestamp, false))
                                        .setMsgId(one.id)
                                        .setMsgFrom(one.from)
                                        .setMsgTo(one.to)
                                        .setMsgOfflineFlag(one.offline)
                                        .setUserPin(MyInfo.mMy.pin)
                                        .isRevoke(one.type)
                                        .build();
                            }
                        }
                    }
                }
            } else {
                // 首先判断是否展示类似：[您收到下列人的x条消息]
                PopWindowNotifyManager.offlineMsgCount++;
                // A vendor that differs from firstShowVenderId sets needShowDifferentVenderId, and
                // from then on the summary uses the default title with no avatar. Example: offline
                // messages from A, A, B, A give summaries titled A, then the default for B, and
                // the default again for the last A. Each of these messages also raises the offline
                // counter shown in the text.
                if (needShowDifferentVenderId || !TextUtils.equals(firstShowVenderId, one.body.chatinfo.venderId)) {
                    needShowDifferentVenderId = true;
                    entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                            .setTitle(mContext.getString(R.string.default_title))
                            .setVenderId(one.body.chatinfo.venderId)
                            .setMessage(getNotificationShowContent(one, true, false))
                            .setDetialMessage(getNotificationShowContent(one, true, false))
                            .setSingleFlag(1)
                            .isRevoke(one.type)
                            .setDisMore(true)
                            .setUrl("")
                            .setCount(1)
                            .setTime(DateUtils.getNotifyShowTime(message.timestamp, true))
                            .setMsgId(one.id)
                            .setMsgFrom(one.from)
                            .setMsgTo(one.to)
                            .setMsgOfflineFlag(message.offline)
                            .setUserPin(MyInfo.mMy.pin)
                            .build();
                } else {
                    entity = new Notifier.EntityNotification.EntityNotificationBuilder()
                            .setTitle(TextUtils.isEmpty(msgList.venderName) ? mContext.getString(R.string.default_title) : msgList.venderName)
                            .setVenderId(one.body.chatinfo.venderId)
                            .setMessage(getNotificationShowContent(one, true, false))
                            .setDetialMessage(getNotificationShowContent(one, true, false))
                            .setSingleFlag(1)
                            .isRevoke(one.type)
                            .setDisMore(true)
                            .setUrl(msgList.avatar)
                            .setCount(1)
                            .setTime(DateUtils.getNotifyShowTime(message.timestamp, true))
                            .setMsgId(one.id)
                            .setMsgFrom(one.from)
                            .setMsgTo(one.to)
                            .setMsgOfflineFlag(message.offline)
                            .setUserPin(MyInfo.mMy.pin)
                            .build();
                }
            }
        }
        return entity;
    }


    /**
     * When isSummary is true, the text is the case1 string, then the counter, then the case2
     * string. It uses onlineMsgCount when isShowing is true and offlineMsgCount otherwise; for
     * example, a counter of 3 gives case1 + "3" + case2. Otherwise the body type picks a fixed
     * placeholder, and only text messages show their own content.
     */
    private String getNotificationShowContent(TcpDownAnswer one, boolean isSummary, boolean isShowing) {
        String result = one.body.content;
        if (isSummary) {
            if (isShowing) {
                result = mContext.getString(R.string.msg_notify_case1) + PopWindowNotifyManager.onlineMsgCount + mContext.getString(R.string.msg_notify_case2);
            } else {
                result = mContext.getString(R.string.msg_notify_case1) + PopWindowNotifyManager.offlineMsgCount + mContext.getString(R.string.msg_notify_case2);
            }
            return result;
        }
        // Checks the outer type first, since the revoke branch of createNotificationShowEntity
        // sets it, before looking at any body type.
        if (TextUtils.equals(one.type, "revoke_message")) {
            result = mContext.getString(R.string.revoke_by_others);
        } else if ("text".equals(one.body.type)) {
            result = one.body.content;
        } else if ("image".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_img);
        } else if ("voice".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_voice);
        } else if ("eva".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_eva);
        } else if ("link".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_link);
        } else if ("file".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_file);
        } else if ("template".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_template);
        } else if ("html".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_rich);
        } else if ("sys".equals(one.body.type)) {
            try {
                // System messages are parsed from the raw packet to detect a received-red-packet
                // notice. A parse failure or any other exception falls back to the plain system
                // text.
                TcpDownChatMessageResult tcpDownChatMessageResult = GsonFactory.getInstance()
                        .formJson(one.packet, TcpDownChatMessageResult.class);
                if (MessageCenterConvertUtils
                        .isReceiveRedPacketSystemMessage(tcpDownChatMessageResult)) {
                    result = mContext.getString(R.string.receive_red_packet_tip);
                } else {
                    result = mContext.getString(R.string.msg_system);
                }
            } catch (Exception e) {
                result = mContext.getString(R.string.msg_system);
                e.printStackTrace();
            }
        } else if ("video".equals(one.body.type)) {
            result = mContext.getString(R.string.msg_video);
        } else {
            // Unknown body types get the same rich-message text as html.
            result = mContext.getString(R.string.msg_rich);
        }
        return result;
    }

    /**
     * Returns true, meaning drop, for a null message. Otherwise the age is the login time minus
     * the message timestamp, taken as milliseconds. Both operands are integral, so the divisions
     * truncate to whole minutes and Math.rint leaves the value unchanged.
     */
    private boolean judgeOffflineMsgIsOutOfLimit(BaseMessage message) {
        boolean isOutOfLimit = true;
        if (message != null) {
            int msgPushTimeLimit = AppSetting.getInst().getMsgPushTimeLimit();
            long timestamp = message.timestamp;
            double offlineMsgFlag = Math.rint((ConstICS.DOWN_AUTH_SERVER_LOGIN_TIME - timestamp) / 1000 / 60);
            // A message is within the limit when its age is at most the limit in minutes. Example:
            // login at 600000 ms and a message at 330000 ms give 270000 ms, then 270 s, then 4
            // minutes, so with a limit of 5 the message is kept. A message newer than the login
            // has a negative age and is kept for any non-negative limit.
            if (!(offlineMsgFlag > msgPushTimeLimit)) {
                isOutOfLimit = false;
            }
        }
        return isOutOfLimit;
    }

}
