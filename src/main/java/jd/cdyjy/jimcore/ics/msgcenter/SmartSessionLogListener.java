/*
 * Handles the HTTP reply for the smart chat session log. The chatSessions array is decoded into
 * TcpDownSmartSessionLog.Item objects, and each item's message is then refilled from the raw JSON.
 * Each item is converted to a MsgList, merged by venderId with the row already stored for the
 * current user, and saved. Like the group listener, it sets MessageCenterReq.hasGetChatSessionLog
 * and calls send2MsgCenter on error or on any reply with a JSON body.
 */
package jd.cdyjy.jimcore.ics.msgcenter;

import android.text.TextUtils;

import com.jd.framework.json.JDJSONArray;
import com.jd.framework.json.JDJSONObject;
import com.jd.framework.json.TypeToken;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import java.lang.reflect.Type;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSmartSessionLog;

final class SmartSessionLogListener implements HttpGroup.OnCommonListener {
    @Override
    public void onEnd(HttpResponse httpResponse) {
        LogUtils.d("lzy", "getChatSessionLogHttp: >>>>>");
        LogUtils.e(MessageCenterReq.TAG, "requestSmartSessionLog http onEnd:" + httpResponse);
        if (httpResponse != null && httpResponse.getFastJsonObject() != null) {
            JDJSONObject jd = httpResponse.getFastJsonObject();
            // Both code and subCode must be "0". A missing key defaults to "" and so fails the
            // check.
            if (TextUtils.equals("0", jd.optString("code", ""))
                    && TextUtils.equals("0", jd.optString("subCode", ""))) {
                JDJSONArray chatSessions = jd.getJSONArray("chatSessions");
                if (chatSessions != null && chatSessions.size() > 0) {
                    try {
                        Type type = new TypeToken<List<TcpDownSmartSessionLog.Item>>() {
                        }.getType();
                        List<TcpDownSmartSessionLog.Item> chatItemList = GsonFactory.getInstance().formJson(chatSessions.toJSONString(), type);
                        if (chatItemList != null && chatItemList.size() > 0) {
                            LogUtils.e(MessageCenterReq.TAG, "requestSmartSessionLog http chatItemList:" + chatItemList.size());
                            // Each decoded item's message is overwritten with the raw string at
                            // the same index of chatSessions, so the decoded list and the array
                            // must line up one to one. If one item fails, the error is logged and
                            // that item keeps its decoded message.
                            for (int i = 0; i < chatItemList.size(); i++) {
                                JDJSONObject itemObject = chatSessions.getJSONObject(i);
                                try {
                                    chatItemList.get(i).message = itemObject.getString("message");
                                    LogUtils.e(MessageCenterReq.TAG, "requestSmartSessionLog item.message:" + chatItemList.get(i).message);
                                } catch (Exception e) {
                                    LogUtils.e(MessageCenterReq.TAG, "requestSmartSessionLog http item.message is null:");
                                    e.printStackTrace();
                                }
                            }
                            for (TcpDownSmartSessionLog.Item item : chatItemList) {
                                //处理返回的消息内容
                                LogUtils.e(MessageCenterReq.TAG, "requestSmartSessionLog item.venderId:" + item.venderId + ",+item.venderName:" + item.venderName);
                                // The conversion may return null, and such items are skipped.
                                MsgList msgList = ProtocolConvertBeanUtils.convertSessionLogItem2MsgList(item);
                                if (msgList != null) {
                                    final MsgList msgOld = DaoMsgList.findByVenderIdIgnoreShow2(MyInfo.mMy.pin, msgList.venderId);
                                    if (msgOld != null) {
                                        // Only a strictly older server time clears the entry. For
                                        // example, item.time 900 against stored 1000 zeroes the
                                        // time and empties the content, while 1000 against 1000
                                        // keeps the server content. Unlike the group listener, the
                                        // row is saved whether or not it is shown.
                                        if (item.time < msgOld.message_datetime) {
                                            msgList.message_datetime = 0;
                                            msgList.content = "";
                                        }
                                    }
                                    LogUtils.e(MessageCenterReq.TAG, "requestSmartSessionLog content:" + msgList.content);
                                    LogUtils.e(MessageCenterReq.TAG, "requestSmartSessionLog verderId:" + msgList.venderId + ",venderName" + msgList.venderName);
                                    // Rows missing either the vender id or the vender name are
                                    // never saved.
                                    if (!TextUtils.isEmpty(msgList.venderId) && !TextUtils.isEmpty(msgList.venderName)) {
                                        DaoMsgList.save2(MyInfo.mMy.pin, msgList);
                                    }

                                }

                            }
                        }
                    } catch (Exception e) {
                        // Any exception while decoding or saving abandons the remaining items. The
                        // session log is still marked done below.
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.d(MessageCenterReq.TAG, "requestSmartSessionLog http chatSessions is null or size=0");
                }
            }
            // This sits outside the code check, so any reply with a JSON body sets the flag, even
            // when code or subCode is not "0".
            MessageCenterReq.hasGetChatSessionLog = true;
            MessageCenterReq.send2MsgCenter();
        }
    }

    @Override
    public void onError(HttpError httpError) {
        LogUtils.d(MessageCenterReq.TAG, "requestSmartSessionLog http onError:" + httpError);
        // A failed request still sets the flag, so the message center is not left waiting on this
        // log.
        MessageCenterReq.hasGetChatSessionLog = true;
        MessageCenterReq.send2MsgCenter();
    }

    @Override
    public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
        LogUtils.d(MessageCenterReq.TAG, "requestSmartSessionLog http onReady:" + httpSettingParams);
    }
}
