package jd.cdyjy.jimcore.tools;

import android.content.Context;

import com.weltetia.jdsdk.mta.JDMtaUtils;

import org.json.JSONException;
import org.json.JSONObject;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;

/**
 * 消息性能埋点: one event per message step (clientSendChatMsg, clientRecChatMsg,
 * clientRecShowChatMsg, clientRecChatMsgOnNotice), sent through the host's JDMtaUtils on the chat
 * page id. The event parameter is JSON with the message id, direction, sender, receiver, vender,
 * flag ("1" online, "2" offline, "3" history) and the time.
 */
public class DDMtaUtils {
    private static final String TAG = DDMtaUtils.class.getSimpleName();

    private static final String PAGE_ID = "DongdongChat_Main";

    public static void sendPerformanceData(Context context, boolean isSend, String msgId, String extra,
                                           BaseMessage.From from, BaseMessage.To to, String event,
                                           Class page, Chatinfo chatinfo, String flag, String venderId) {
        JSONObject param = new JSONObject();
        try {
            param.put("msgId", msgId);
            param.put("send", isSend ? "1" : "0");
            param.put("extra", extra);
            if (from != null) {
                param.put("fromPin", from.pin);
                param.put("fromApp", from.app);
            }
            if (to != null) {
                param.put("toPin", to.pin);
                param.put("toApp", to.app);
            }
            param.put("venderId", venderId != null ? venderId : (chatinfo != null ? chatinfo.venderId : null));
            param.put("flag", flag);
            param.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils.e(TAG, "sendPerformanceData: >>><<<", e);
        }
        LogUtils.d(TAG, "sendPerformanceData: " + event + " " + param);
        JDMtaUtils.sendCommonData(context, event, param.toString(), "", page, venderId, "", "", PAGE_ID, "");
    }
}
