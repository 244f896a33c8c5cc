package jd.cdyjy.jimcore.ics.msgcenter;

import android.text.TextUtils;

import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.runTimeConfig.ConfigUtil;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.ConstICS;

/**
 * 消息中心请求: the commands of the host's message centre and the session log requests behind
 * its chat list. Database work runs on the HandlerThreadMsgCenter thread; results go to the host
 * through MessageCenterConvertUtils.notifyMessageCenter.
 * <p>
 * requestSmartSessionLog fetches the one-to-one session log and the group session log over the
 * gateway. When both have answered (or failed), send2MsgCenter sends the whole local list.
 */
public class MessageCenterReq {
    public static final String TAG = MessageCenterReq.class.getSimpleName();

    /**
     * Core state of an authenticated connection (see CoreState / BinderProxyClient).
     */
    private static final int CORE_STATE_AUTHENTICATED = 6;

    public static volatile boolean hasGetChatSessionLog = false;
    public static volatile boolean hasGetGroupChatSessionLog = false;

    /**
     * True while the host's message centre page is in the foreground.
     */
    private static volatile boolean sForeground = false;

    private static boolean hasUser() {
        return MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin);
    }

    /**
     * Requests both session logs. Without a user nothing is requested. With the group chat switch
     * (icssdk_groupchat_switch) off only the one-to-one log is fetched.
     */
    public static void requestSmartSessionLog() {
        LogUtils.d(TAG, "requestSmartSessionLog: >>>");
        if (!hasUser()) {
            LogUtils.d(TAG, "requestSmartSessionLog: <<< no user");
            return;
        }
        hasGetChatSessionLog = false;
        hasGetGroupChatSessionLog = false;
        getChatSessionLogHttp();
        if (TextUtils.equals(ConfigUtil.getStringFromPreference("icssdk_groupchat_switch", "1"), "1")) {
            getGroupChatSessionLogHttp();
        } else {
            hasGetGroupChatSessionLog = true;
        }
    }

    /**
     * Gateway function getChatSessionLog; the reply is handled by SmartSessionLogListener.
     */
    static void getChatSessionLogHttp() {
        HttpSetting setting = newSetting("getChatSessionLog", Configuration.getNgwHost());
        setting.putJsonParam("pin", MyInfo.mMy.pin);
        setting.setListener(new SmartSessionLogListener());
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Gateway function getGroupChatSessionLog on the group chat host; the reply is handled by
     * GroupSessionLogListener.
     */
    static void getGroupChatSessionLogHttp() {
        if (!hasUser()) {
            return;
        }
        HttpSetting setting = newSetting("getGroupChatSessionLog", ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.putJsonParam("pin", MyInfo.mMy.pin);
        setting.setListener(new GroupSessionLogListener());
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Gateway function getVenderSession for one vender; VenderSessionLogListener stores name and
     * label and refreshes the list item.
     */
    public static void getVenderSessionHttp(String venderId, String pid) {
        if (TextUtils.isEmpty(venderId)) {
            return;
        }
        HttpSetting setting = newSetting("getVenderSession", Configuration.getNgwHost());
        setting.putJsonParam("venderId", venderId);
        setting.setListener(new VenderSessionLogListener(pid));
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    private static HttpSetting newSetting(String functionId, String host) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId(functionId);
        setting.setHost(host);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        setting.putJsonParam("reqSrc", "s_android");
        return setting;
    }

    /**
     * Sends the local chat list once both session logs are in.
     */
    public static void send2MsgCenter() {
        LogUtils.d(TAG, "send2MsgCenter: chat:" + hasGetChatSessionLog + ", group:" + hasGetGroupChatSessionLog);
        if (hasGetChatSessionLog && hasGetGroupChatSessionLog && hasUser()) {
            HandlerThreadMsgCenter.post(new Runnable() {
                @Override
                public void run() {
                    MessageCenterConvertUtils.handleSmartSessionLog();
                }
            });
        }
    }

    /**
     * Drops entries that cannot be stored: null ones and those without a group id.
     */
    public static void fliterGroupChatSessionLog(List<GroupSessionLogEntity.GroupSessionInfo> list) {
        if (list == null) {
            return;
        }
        Iterator<GroupSessionLogEntity.GroupSessionInfo> it = list.iterator();
        while (it.hasNext()) {
            GroupSessionLogEntity.GroupSessionInfo info = it.next();
            if (info == null || TextUtils.isEmpty(info.gid)) {
                it.remove();
            }
        }
    }

    /**
     * Sends the list item of one vender, built from its list row and its last message.
     */
    public static void updateChatListItem(final String venderId) {
        if (TextUtils.isEmpty(venderId) || !hasUser()) {
            return;
        }
        HandlerThreadMsgCenter.post(new Runnable() {
            @Override
            public void run() {
                MsgList msgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, venderId);
                Msg msg = DaoMsg.findLastMsg(MyInfo.mMy.pin, venderId);
                if (msgList == null || msg == null) {
                    LogUtils.d(TAG, "updateChatListItem: <<< no row or message for " + venderId);
                    return;
                }
                MessageCenterConvertUtils.notifyMessageCenter(
                        MessageCenterConvertUtils.convertChatListItemFromMsgAndMsgList(msg, msgList));
            }
        });
    }

    /**
     * After the history of a vender was deleted: the row's last message is emptied and the host
     * gets the item with an empty last message and no unread count.
     */
    public static void cleanLastMsg(final String venderId, final String venderName, final String sessionType, final String venderAvatar) {
        if (TextUtils.isEmpty(venderId) || !hasUser()) {
            return;
        }
        HandlerThreadMsgCenter.post(new Runnable() {
            @Override
            public void run() {
                DaoMsgList.deleteContent(MyInfo.mMy.pin, venderId, "");
                JSONObject item = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    data.put("venderId", venderId);
                    data.put("venderName", venderName);
                    data.put("venderAvatar", venderAvatar);
                    data.put("sessionType", sessionType);
                    data.put("lastMsg", "");
                    data.put("unread", 0);
                    item.put("cmd", "req_update_item");
                    item.put("data", data);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "cleanLastMsg: >>><<<", e);
                }
                MessageCenterConvertUtils.notifyMessageCenter(item);
            }
        });
    }

    /**
     * Tells the host whether the core is authenticated: {"cmd":"req_auth_status","data":"1"|"0"}.
     */
    public static void requestAuthStatus() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "req_auth_status");
            object.put("data", CoreState.currentState() == CORE_STATE_AUTHENTICATED ? "1" : "0");
        } catch (JSONException e) {
            LogUtils.e(TAG, "requestAuthStatus: >>><<<", e);
        }
        MessageCenterConvertUtils.notifyMessageCenter(object);
    }

    /**
     * Hides one vender's row (its messages stay).
     */
    public static void reqDeleteItem(final String venderId) {
        if (!hasUser()) {
            return;
        }
        HandlerThreadMsgCenter.post(new Runnable() {
            @Override
            public void run() {
                DaoMsgList.deleteChatList(MyInfo.mMy.pin, venderId);
            }
        });
    }

    /**
     * Hides one group's row; groupId is the group id (gid) the list item carried.
     */
    public static void reqDeleteGroupItem(final String groupId) {
        if (!hasUser()) {
            return;
        }
        HandlerThreadMsgCenter.post(new Runnable() {
            @Override
            public void run() {
                DaoMsgList.deleteMsgListByGroupId(MyInfo.mMy.pin, groupId);
            }
        });
    }

    /**
     * Hides every row of the user.
     */
    public static void reqClearAllChat() {
        if (!hasUser()) {
            return;
        }
        HandlerThreadMsgCenter.post(new Runnable() {
            @Override
            public void run() {
                DaoMsgList.deleteChatList(MyInfo.mMy.pin);
            }
        });
    }

    /**
     * Marks every message and every group row read, then sends the list again so the host shows
     * no unread counts.
     */
    public static void reqClearAllUnread() {
        if (!hasUser()) {
            return;
        }
        HandlerThreadMsgCenter.post(new Runnable() {
            @Override
            public void run() {
                DaoMsg.clearAllUnread(MyInfo.mMy.pin);
                DaoMsgList.clearAllGroupChatUnread(MyInfo.mMy.pin);
                MessageCenterConvertUtils.handleLocalChatList();
            }
        });
    }

    public static void setForeground(boolean foreground) {
        LogUtils.d(TAG, "setForeground: " + foreground);
        sForeground = foreground;
    }

    /**
     * Whether a text message is rich text, i.e. contains an HTML tag.
     */
    public static boolean isRichText(String content) {
        return !TextUtils.isEmpty(content) && ConstICS.PATTERN_HTML.matcher(content).find();
    }

    /**
     * List preview of a template2 message: body.data.tplData.message of the packet (body.data may
     * be nested JSON or JSON text). "" when there is none, and the caller then shows the template
     * label.
     */
    public static String getLastMsgTagForTemplate2(String packet) {
        if (TextUtils.isEmpty(packet)) {
            return "";
        }
        try {
            JSONObject body = new JSONObject(packet).optJSONObject("body");
            if (body == null) {
                return "";
            }
            JSONObject data = body.optJSONObject("data");
            if (data == null) {
                String dataText = body.optString("data");
                if (TextUtils.isEmpty(dataText)) {
                    return "";
                }
                data = new JSONObject(dataText);
            }
            JSONObject tplData = data.optJSONObject("tplData");
            return tplData == null ? "" : tplData.optString("message");
        } catch (JSONException e) {
            LogUtils.d(TAG, "getLastMsgTagForTemplate2: no tag, " + e);
            return "";
        }
    }
}
