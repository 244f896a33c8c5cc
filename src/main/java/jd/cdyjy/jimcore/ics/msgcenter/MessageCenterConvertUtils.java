/*
 * Turns locally stored chat sessions and live chat or group messages into JSON list items for a
 * message center, and hands them to HandlerThreadMsgCenter as Android Message objects. A full
 * refresh reads every session row through DaoMsgList and converts each row with
 * convertChatListItem. Group rows are built from the session record and the group's message table;
 * merchant rows are built from the newest stored Msg. All items go out as one
 * {"cmd":"req_session_log","data":[...]} payload. Single updates are returned as
 * {"cmd":"req_update_item","data":{...}} for the caller to send through notifyMessageCenter. The
 * list builders and several converters read the static MyInfo.mMy for the current user's pin. JSON
 * puts sit in small try blocks, so a failed field is logged and the rest of the item is still
 * built.
 */
package jd.cdyjy.jimcore.ics.msgcenter;

import android.os.Message;
import android.text.TextUtils;

import com.jd.framework.json.JDJSON;
import com.jd.framework.json.JDJSONObject;
import com.weltetia.common.runTimeConfig.ConfigUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.GroupDaoMsg;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.GroupSystemDownMsg;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;

import okhttp3.Http;
import okhttp3.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterConvertUtils
{
    /**
     * Log tag for every LogUtils call in this class, including those in HttpCallBack, taken from
     * the simple class name.
     */
    final static String TAG = MessageCenterConvertUtils.class.getSimpleName();

    /**
     * 初始化智能会话
     */
    public static void handleSmartSessionLog()
    {
        // Builds one full session-list payload for the current user and sends it. When findAll
        // returns null nothing is sent at all. An empty list still sends a payload whose data
        // array is empty.
        LogUtils.d(TAG, "handleSmartSessionLog() >>>");
        // MyInfo.mMy must already be set, because its pin selects which session rows are read.
        ArrayList<MsgList> alAll = DaoMsgList.findAll(MyInfo.mMy.pin);
        if (null != alAll)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // 操作类型
                jsonObject.put("cmd", "req_session_log");
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "handleSmartSessionLog() >>><<<:", e);
            }
            
            // Items keep the order returned by findAll. Rows for which convertChatListItem returns
            // null are dropped, so the array can be shorter than the session list.
            JSONArray jArr = new JSONArray();
            for (int j = 0; j < alAll.size(); j ++)
            {
                MsgList msgListT = alAll.get(j);
                if (null != msgListT)
                {
                    // A row counts as a group session only when group_chat_msgType is exactly "1".
                    // Any other value, null included, takes the merchant path, which ignores
                    // msgListT and reloads the row by venderId.
                    JSONObject jsonObjectItem = convertChatListItem(msgListT.venderId, 
                            TextUtils.equals(msgListT.group_chat_msgType, "1"), msgListT);
                    if (null != jsonObjectItem)
                        jArr.put(jsonObjectItem);
                }
                else
                {
                    LogUtils.e(TAG, "handleLocalChatList() >>><<<: msgList is null!!");
                }
            }
            
            try
            {
                // The array is attached only after the loop, so data holds every converted item at
                // once. If this put fails, a payload with cmd only is still sent.
                jsonObject.put("data", jArr);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "handleSmartSessionLog() >>><<<:", e);
            }
            
            // notifyMessageCenter serializes the object to a string and posts it with what = 1.
            notifyMessageCenter(jsonObject);
        }
    }

    /**
     * 初始化聊天界面
     */
    public static void handleLocalChatList()
    {
        // Runs the same steps as handleSmartSessionLog. It sends one req_session_log payload
        // listing every session of MyInfo.mMy.pin that converts to a non-null item.
        LogUtils.d(TAG, "handleLocalChatList()  >>> ");
        ArrayList<MsgList> alAll = DaoMsgList.findAll(MyInfo.mMy.pin);
        if (null != alAll)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // 操作类型
                jsonObject.put("cmd", "req_session_log");
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "handleLocalChatList() >>><<<:", e);
            }
            
            JSONArray jArr = new JSONArray();
            for (int j = 0; j < alAll.size(); j ++)
            {
                MsgList msgListT = alAll.get(j);
                if (null != msgListT)
                {
                    JSONObject jsonObjectItem = convertChatListItem(msgListT.venderId, 
                            TextUtils.equals(msgListT.group_chat_msgType, "1"), msgListT);
                    if (null != jsonObjectItem)
                        jArr.put(jsonObjectItem);
                }
                else
                {
                    LogUtils.e(TAG, "handleLocalChatList() >>><<<: msgList is null!!");
                }
            }
            try
            {
                jsonObject.put("data", jArr);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "handleLocalChatList() >>><<<:", e);
            }
            
            notifyMessageCenter(jsonObject);
        }
    }

    /**
     * 初始化聊天界面==>userId
     */
    public static void handleLocalChatList(String userId)
    {
        LogUtils.d(TAG, "handleLocalChatList()  >>> ");
        // Only the session list is read for userId. For merchant rows, convertChatListItem looks
        // the session up again with MyInfo.mMy.pin and the row's venderId, and returns null when
        // that lookup finds nothing.
        ArrayList<MsgList> alAll = DaoMsgList.findAll(userId);
        if (null != alAll)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // 操作类型
                jsonObject.put("cmd", "req_session_log");
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "handleLocalChatList() >>><<<:", e);
            }
            
            JSONArray jArr = new JSONArray();
            for (int j = 0; j < alAll.size(); j ++)
            {
                MsgList msgListT = alAll.get(j);
                if (null != msgListT)
                {
                    JSONObject jsonObjectItem = convertChatListItem(msgListT.venderId, 
                            TextUtils.equals(msgListT.group_chat_msgType, "1"), msgListT);
                    if (null != jsonObjectItem)
                        jArr.put(jsonObjectItem);
                }
                else
                {
                    LogUtils.e(TAG, "handleLocalChatList() >>><<<: msgList is null!!");
                }
            }
            try
            {
                // As in the other builders, a failed put here still lets the payload with cmd
                // alone reach notifyMessageCenter.
                jsonObject.put("data", jArr);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "handleLocalChatList() >>><<<:", e);
            }
            
            notifyMessageCenter(jsonObject);
        }
    }
    
    
    /**
     * 根据venderId获取msgList，更新消息
     * @param venderId
     * @param isGroup
     * @param mList 群消息时使用的会话记录
     */
    private static JSONObject convertChatListItem(String venderId, boolean isGroup, MsgList mList)
    {
        // Returns one list item, or null to make the caller leave the session out. Group rows are
        // built from mList and the group's own message table. Merchant rows ignore mList and are
        // reloaded by venderId for MyInfo.mMy.pin.
        LogUtils.e(TAG, "convertChatListItem()  >>> venderId:" + venderId);
        JSONObject jsonObject = null;
        if (isGroup)// 解析群消息
        {
            // 总开关
            if (null != mList
                    && TextUtils.equals(ConfigUtil.getStringFromPreference("icssdk_groupchat_switch", "1"), "1"))
            {
                
                MsgList msgList = mList;
                jsonObject = new JSONObject();
                try
                {
                    // Group items carry the stored message_id as lastMsgId plus msgType "1".
                    // Merchant items never get a msgType key.
                    jsonObject.put("lastMsgId", msgList.message_id); // 同时消息id如果有就放进去
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                try
                {
                    jsonObject.put("msgType", "1");
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                // 获取到gid
                try
                {
                    // A null gid, name or avatar leaves that key out, because org.json put with a
                    // null value removes the key.
                    jsonObject.put("groupId", msgList.group_chat_gid);
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                
                // 获取群头像
                try
                {
                    jsonObject.put("venderAvatar", msgList.group_chat_groupAvatar);
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                
                try
                {
                    jsonObject.put("venderName", msgList.group_chat_groupname);
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                try
                {
                    // For groups, lastMsgDate is always the session's message_datetime, even when
                    // the preview below comes from a newer table message.
                    jsonObject.put("lastMsgDate", msgList.message_datetime); // 会话的时间戳
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                
                // Group unread is a flag string, not a count: readState 0 gives "1" and any other
                // state gives "0". Merchant items put an integer count under the same key.
                if (msgList.group_chat_readState == 0)
                {
                    try
                    {
                        jsonObject.put("unread", "1");
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else
                {
                    try
                    {
                        jsonObject.put("unread", "0");
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                // Reads the newest message in this group's own table. That message decides whether
                // the preview comes from it or from the JSON stored in the session's content.
                GroupDaoMsg instance = GroupDaoMsg.getIstance(msgList.group_chat_gid);
                GroupMsgShowBaseEntity maxEntity = null;
                maxEntity = instance.queryLastMsgByGroupId(MyInfo.mMy.pin);
                // The table message is used only when it is strictly newer than message_datetime.
                // For example, session time 1000 and message timeStamp 1200 take this branch,
                // while equal times fall through to the stored content.
                if (null != maxEntity && msgList.message_datetime < maxEntity.timeStamp)
                {
                    // showType 51 or 2 gives the image label, and 50, 1 or 7 gives text or the
                    // rich label. Any other showType sets no lastMsg, so the getString calls below
                    // throw inside their own try blocks and the item has no lastMsg.
                    if (maxEntity.showType == 51
                            || maxEntity.showType == 2)
                    {
                        try
                        {
                            jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_img));
                        }
                        catch (Exception e)
                        {
                            LogUtils.e(TAG, ">>><<<:", e);
                        }
                    }
                    else if (maxEntity.showType == 50
                            || maxEntity.showType == 1
                            || maxEntity.showType == 7)
                    {
                        try
                        {
                            // Rich text is replaced by a fixed resource label so markup never
                            // shows in the preview. Plain text goes through getTextFromSmiley,
                            // which returns it unchanged.
                            if (MessageCenterReq.isRichText(maxEntity.textContent))
                            {
                                jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_rich));
                            }
                            else
                            {
                                jsonObject.put("lastMsg", getTextFromSmiley(maxEntity.textContent));
                            }
                        }
                        catch (Exception e)
                        {
                            LogUtils.e(TAG, ">>><<<:", e);
                        }
                    }
                    try
                    {
                        // Prefixes the RESERVED_WORD3 text to the preview: "Li" and "hi" give
                        // "Li:hi". When that field is empty, the fixed placeholder 示例用户 is
                        // prefixed instead. Exceptions here are swallowed without logging.
                        if (msgList.RESERVED_WORD3 != null
                                && !TextUtils.isEmpty(msgList.RESERVED_WORD3))
                        {
                            jsonObject.put("lastMsg", msgList.RESERVED_WORD3 + ":"
                                    + jsonObject.getString("lastMsg"));
                        }
                        else
                        {
                            jsonObject.put("lastMsg", "示例用户" + ":"
                                    + jsonObject.getString("lastMsg"));
                        }
                    }
                    catch (Exception e)
                    {
                        
                    }
                    // RESERVED_WORD2 equal to "0" adds the groupchat_isat label in square brackets
                    // in front of the prefixed preview, giving for example "[label]Li:hi". Running
                    // this after the sender step keeps the bracket first.
                    if (TextUtils.equals(msgList.RESERVED_WORD2, "0"))
                    {
                        try
                        {
                            jsonObject.put("lastMsg", "["
                                    + App.getAppContext().getString(R.string.groupchat_isat) + "]"
                                    + jsonObject.getString("lastMsg"));
                        }
                        catch (Exception e)
                        {
                            
                        }
                    }
                    
                }
                else
                {
                    try
                    {
                        // Falls back to the message JSON stored in content, where the type field
                        // picks the parser. Content that does not parse, or that lacks type, ends
                        // in the outer catch, and the item is returned without lastMsg.
                        JSONObject jsonObjectT = new JSONObject(msgList.content);
                        String messageType = jsonObjectT.getString("type"); // 消息类型
                        if (TextUtils.equals(messageType, "chat_message"))
                        {
                            TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) GsonFactory.getInstance()
                                    .formJson(msgList.content, TcpDownAnswer.class);
                            // Only text and image bodies set lastMsg. With any other body type the
                            // prefix step's getString throws, and the outer catch also skips the
                            // at-label step.
                            if (TextUtils.equals(tcpDownAnswer.body.type, "text"))
                            {
                                // 富文本消息不显示原内容
                                if (MessageCenterReq.isRichText(tcpDownAnswer.body.content))
                                {
                                    jsonObject.put("lastMsg",
                                            App.getAppContext().getString(R.string.msg_rich));
                                }
                                else
                                {
                                    jsonObject.put("lastMsg", getTextFromSmiley(tcpDownAnswer.body.content));
                                }
                            }
                            else if (TextUtils.equals(tcpDownAnswer.body.type, "image"))
                            {
                                jsonObject.put("lastMsg", App.getAppContext()
                                        .getString(R.string.msg_img));
                            }
                            if (msgList.RESERVED_WORD3 != null
                                    && !TextUtils.isEmpty(msgList.RESERVED_WORD3))
                            {
                                jsonObject.put("lastMsg", msgList.RESERVED_WORD3 + ":"
                                        + jsonObject.getString("lastMsg"));
                            }
                            else
                            {
                                jsonObject.put("lastMsg", "示例用户" + ":"
                                        + jsonObject.getString("lastMsg"));
                            }
                            
                        }
                        else
                        {
                            // Every type other than chat_message is read as a group system
                            // message. Its text comes from handleGroupSystemMsg with no sender
                            // prefix, and an unhandled type gives an empty string.
                            GroupSystemDownMsg groupSystemDownMsg = GsonFactory.getInstance()
                                    .formJson(msgList.content, GroupSystemDownMsg.class);
                            String messageText = handleGroupSystemMsg(groupSystemDownMsg);
                            jsonObject.put("lastMsg", messageText);
                            
                        }
                        // The at-label applies to both chat and system previews on this path.
                        if (TextUtils.equals(msgList.RESERVED_WORD2, "0"))
                        {
                            try
                            {
                                jsonObject.put("lastMsg", "["
                                        + App.getAppContext().getString(R.string.groupchat_isat)
                                        + "]" + jsonObject.getString("lastMsg"));
                            }
                            catch (Exception e)
                            {
                                
                            }
                        }
                        
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                
            }
        }
        else
        // 解析商家消息
        {
            // mList is not used here. The row is fetched again for the current user's pin, so a
            // venderId with no stored session yields null.
            MsgList msgList = DaoMsgList.findByVenderId(MyInfo.mMy.pin, venderId);
            if (null == msgList)
            {
                LogUtils.e(TAG, "convertChatListItem()  <<<, msgList is null!!");
                return null;
            }
            
            // A session with an empty name or id produces no entry. The caller skips null items,
            // so such sessions do not reach the list until a name is stored. An empty name with a
            // known id starts a request for the merchant session first.
            if (TextUtils.isEmpty(msgList.venderName) || TextUtils.isEmpty(msgList.venderId))
            {
                LogUtils.e(TAG, "convertChatListItem()  <<<, venderName or venderId is null!!");
                if (!TextUtils.isEmpty(msgList.venderId) && null != MyInfo.mMy)
                {
                    chat_vender_info_http(msgList.venderId, msgList.message_body_chatinfo_pid);
                }
                return null;
            }
            
            // From here on, msgList has a non-empty name and id, guaranteed by the check above.
            LogUtils.w(TAG, ">>><<< msgList:" + msgList);
            jsonObject = new JSONObject();
            try
            {
                jsonObject.put("lastMsgId", msgList.message_id); // 同时消息id如果有就放进去
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                jsonObject.put("venderId", msgList.venderId);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                jsonObject.put("venderType", msgList.label);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                jsonObject.put("venderName", msgList.venderName);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            try
            {
                // pid is copied from the session row. It is the same value passed to the merchant
                // session request.
                jsonObject.put("pid", msgList.message_body_chatinfo_pid);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            
            // The newest stored Msg for this merchant is the preferred preview source. The session
            // row's body type and content are used only when no Msg is found.
            Msg msg = DaoMsg.findLastMsg(MyInfo.mMy.pin, msgList.venderId);
            LogUtils.w(TAG, ">>><<< msg:" + msg);
            if (null != msg)
            {
                // Each body type maps to a fixed resource label or to derived text. A body type
                // not listed, or a sys message that is not a red-packet receipt, leaves lastMsg
                // unset.
                if ("html".equals(msg.body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_rich));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("template".equals(msg.body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_template));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("template2".equals(msg.body_type))
                {
                    try
                    {
                        // template2 previews use the tag extracted from the original protocol
                        // text. An empty tag falls back to the generic template label.
                        String tag = MessageCenterReq.getLastMsgTagForTemplate2(msg.originalProtocol);
                        if (TextUtils.isEmpty(tag))
                            jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_template));
                        else
                            jsonObject.put("lastMsg", tag);
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, "updateChatListItem() >>><<<:", e);
                    }
                }
                else if ("image".equals(msg.body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_img));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("file".equals(msg.body_type))
                {
                    try
                    {
                        // File previews parse the original protocol as TcpDownAnswer to read
                        // body.name, giving the file label followed by, say, "report.pdf". A parse
                        // failure is logged and leaves lastMsg unset.
                        TcpDownAnswer tcpDownAnswer = GsonFactory.getInstance().formJson(
                                msg.originalProtocol, TcpDownAnswer.class);
                        jsonObject.put(
                                "lastMsg",
                                App.getAppContext().getString(R.string.msg_file)
                                        + tcpDownAnswer.body.name);
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("voice".equals(msg.body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_voice));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("eva".equals(msg.body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_eva));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, "updateChatListItem() >>><<<:", e);
                    }
                }
                else if ("text".equals(msg.body_type))
                {
                    try
                    {
                        // A draft is shown with the draft label in front of its text, so an unsent
                        // draft reads differently from a sent message.
                        if (msg.state == EnumMessageSendStatus.MSG_DRAFT.value())
                        {
                            jsonObject.put("lastMsg", App.getAppContext()
                                    .getString(R.string.msg_draft) + msg.body_content);
                        }
                        else
                        {
                            jsonObject.put("lastMsg", msg.body_content);
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("video".equals(msg.body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_video));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if (TextUtils.equals(msg.body_type, "sys"))
                {
                    try
                    {
                        // A sys message that is a red-packet receipt gets its own label. Other
                        // system messages produce no lastMsg.
                        if (isReceiveRedPacketSystemMessage(GsonFactory.getInstance().formJson(msg.originalProtocol, TcpDownChatMessageResult.class)))
                            jsonObject.put("lastMsg", App.getAppContext().getString(R.string.receive_red_packet_tip));
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                try
                {
                    // Checked after the type mapping, so a revoked message replaces whatever
                    // preview was set. The text depends on whether the current user sent it, and
                    // exceptions here are swallowed without logging.
                    if (TextUtils.equals(msg.revoke, "revoke_message"))
                    {
                        if (TextUtils.equals(msg.from_pin, MyInfo.mMy.pin))
                            jsonObject.put("lastMsg", App.getAppContext().getString(R.string.revoke_by_master));
                        else
                            jsonObject.put("lastMsg", App.getAppContext().getString(R.string.revoke_by_others));
                    }
                    
                }
                catch (Exception e)
                {
                    
                }
            }
            else
            {
                // No stored Msg was found. The same mapping is applied to message_body_type, with
                // the session's content standing in for the original protocol.
                if ("html".equals(msgList.message_body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_rich));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("template".equals(msgList.message_body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_template));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("template2".equals(msgList.message_body_type))
                {
                    try
                    {
                        String tag = MessageCenterReq.getLastMsgTagForTemplate2(msgList.content);
                        if (TextUtils.isEmpty(tag))
                            jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_template));
                        else
                            jsonObject.put("lastMsg", tag);
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, "updateChatListItem() >>><<<:", e);
                    }
                }
                else if ("image".equals(msgList.message_body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_img));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("file".equals(msgList.message_body_type))
                {
                    try
                    {
                        // fileName starts empty, so a missing name or unparsable content still
                        // yields the file label on its own.
                        String fileName = "";
                        JDJSONObject jsContent;
                        try
                        {
                            jsContent = JDJSON.parseObject(msgList.content);
                        }
                        catch (Exception e)
                        {
                            jsContent = null;
                            LogUtils.e(TAG, "last msg2json error");
                        }
                        if (jsContent != null)
                        {
                            // 判断name属性
                            if (!jsContent.containsKey("name") || jsContent.optString("name") == null)
                            {
                                LogUtils.e(TAG, "last object has no file name");
                            }
                            else
                            {
                                fileName = jsContent.optString("name");
                            }
                        }
                        jsonObject.put(
                                "lastMsg",
                                App.getAppContext().getString(R.string.msg_file)
                                        + fileName);
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("voice".equals(msgList.message_body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_voice));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if ("eva".equals(msgList.message_body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_eva));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, "updateChatListItem() >>><<<:", e);
                    }
                }
                else if ("text".equals(msgList.message_body_type))
                {
                    if (null != msg)
                    {
                        try
                        {
                            if (msg.state == EnumMessageSendStatus.MSG_DRAFT.value())
                            {
                                jsonObject.put("lastMsg", App.getAppContext()
                                        .getString(R.string.msg_draft) + msg.body_content);
                            }
                            else
                            {
                                jsonObject.put("lastMsg", msg.body_content);
                            }
                        }
                        catch (Exception e)
                        {
                            LogUtils.e(TAG, ">>><<<:", e);
                        }
                    }
                    else if (!TextUtils.isEmpty(msgList.content))
                    {
                        try
                        {
                            // Without a Msg, a non-empty content is read as a stored message JSON.
                            // A draft state instead shows the draft label plus the raw content
                            // string.
                            if (msgList.state == EnumMessageSendStatus.MSG_DRAFT.value())
                            {
                                jsonObject.put("lastMsg", App.getAppContext()
                                        .getString(R.string.msg_draft) + msgList.content);
                            }
                            else
                            {
                                JDJSONObject jsonObjectT;
                                try
                                {
                                    jsonObjectT = JDJSON.parseObject(msgList.content);
                                }
                                catch (Exception e)
                                {
                                    jsonObjectT = null;
                                    LogUtils.e(TAG, "last msg2json error");
                                }
                                if (jsonObjectT != null)
                                {
                                    // 判断body属性
                                    if (!jsonObjectT.containsKey("body")
                                            || jsonObjectT.getString("body") == null)
                                    {
                                        LogUtils.e(TAG, "last object has no body");
                                        
                                        jsonObject.put("lastMsg", "");
                                    }
                                    else
                                    {
                                        // body is parsed again from its string form.
                                        // {"body":{"content":"hi"}} gives "hi", while a missing
                                        // body or content key gives an empty preview.
                                        JDJSONObject bodyObject = JDJSON.parseObject(jsonObjectT
                                                .getString("body"));
                                        if (!bodyObject.containsKey("content")
                                                || bodyObject.getString("content") == null)
                                        {
                                            LogUtils.e(TAG, "last object has no content");
                                            // 此处要设置为空
                                            jsonObject.put("lastMsg", "");
                                        }
                                        else
                                        {
                                            jsonObject.put("lastMsg",
                                                    bodyObject.getString("content"));
                                        }
                                        
                                    }
                                    
                                }
                                else
                                {
                                    // When content does not parse as JSON, the raw string itself
                                    // becomes the preview.
                                    jsonObject.put("lastMsg", msgList.content);
                                    
                                }
                                
                            }
                            
                        }
                        catch (Exception e)
                        {
                            LogUtils.e(TAG, ">>><<<:", e);
                        }
                    }
                    else
                    {
                        // 此处要设置为空
                        try
                        {
                            // Empty content puts an empty string under lastMsg rather than leaving
                            // the key out.
                            jsonObject.put("lastMsg", "");
                        }
                        catch (Exception e)
                        {
                            LogUtils.e(TAG, ">>><<<:", e);
                        }
                    }
                }
                else if ("video".equals(msgList.message_body_type))
                {
                    try
                    {
                        jsonObject.put("lastMsg", App.getAppContext().getString(R.string.msg_video));
                    }
                    catch (Exception e)
                    {
                        LogUtils.e(TAG, ">>><<<:", e);
                    }
                }
                else if (TextUtils.equals(msgList.message_body_type, "sys"))
                {
                    try
                    {
                        if (isReceiveRedPacketSystemMessage(GsonFactory.getInstance().formJson(msgList.content, TcpDownChatMessageResult.class)))
                            jsonObject.put("lastMsg", App.getAppContext().getString(R.string.receive_red_packet_tip));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            // Unread here is an integer count from the message table, unlike the "1"/"0" flag used
            // for group items.
            int unReadCount = DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, msgList.venderId);
            try
            {
                jsonObject.put("unread", unReadCount);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            // lastMsgDate prefers the Msg timestamp when it is positive. A zero or missing Msg
            // time falls back to the session's message_datetime.
            if (null != msg && 0 < msg.timestamp)
            {
                try
                {
                    jsonObject.put("lastMsgDate", msg.timestamp); // 会话的时间戳
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            else
            {
                try
                {
                    // A session with neither a positive Msg time nor a stored datetime returns
                    // null here, even though its other fields were built, so the caller skips it.
                    if (0 == msgList.message_datetime)
                    {
                        return null;
                    }
                    else
                    {
                        jsonObject.put("lastMsgDate", msgList.message_datetime); // 会话的时间戳
                    }
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            
            try
            {
                // A null avatar leaves the key out, because org.json put removes the key for null
                // values.
                jsonObject.put("venderAvatar", msgList.avatar);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            // sendStatus is the Msg's numeric state when a Msg exists. Otherwise it is the string
            // "1", so the value's JSON type differs between the two cases.
            if (null != msg)
            {
                
                try
                {
                    jsonObject.put("sendStatus", msg.state);
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, " >>><<<:", e);
                }
            }
            else
            {
                try
                {
                    jsonObject.put("sendStatus", "1"); // 默认为接收成功
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, " >>><<<:", e);
                }
            }
            
            if (TextUtils.isEmpty(msgList.venderName) && null != MyInfo.mMy)
            {
                chat_vender_info_http(msgList.venderId, msgList.message_body_chatinfo_pid);
            }
        }
        
        return jsonObject;
    }

    /**
     * 将本地收到的消息和数据库里面的会话数保持一致
     * 
     * @param msgListT
     *            :保存到DB的消息
     * @param msgList
     *            :对应的会话
     */
    public static JSONObject convertChatListItemFromMsgAndMsgList(Msg msgListT, MsgList msgList)
    {
        // Builds a ready-to-send req_update_item payload for one merchant session from a
        // just-saved Msg and its session row. It never returns null and does no last-message
        // lookup. msgListT supplies preview, time and send status, and msgList supplies id, type,
        // name and avatar.
        JSONObject jsonObject = new JSONObject();
        try
        {
            // 操作类型
            jsonObject.put("cmd", "req_update_item");
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        JSONObject jsonObjectTemp = new JSONObject();
        try
        {
            // lastMsgId comes from the Msg's UUID here, whereas the full list uses the session's
            // message_id.
            jsonObjectTemp.put("lastMsgId", msgListT.UUID); // 同时消息id如果有就放进去
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            jsonObjectTemp.put("venderId", msgList.venderId);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            jsonObjectTemp.put("venderType", msgList.label);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            jsonObjectTemp.put("venderName", msgList.venderName);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        // Uses the same body-type mapping that convertChatListItem applies to a stored Msg. A type
        // not listed leaves lastMsg out of the item.
        if ("html".equals(msgListT.body_type))
        {
            try
            {
                jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_rich));
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
        }
        else if ("template".equals(msgListT.body_type))
        {
            try
            {
                jsonObjectTemp.put("lastMsg",App.getAppContext().getString(R.string.msg_template));
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
        }
        else if ("template2".equals(msgListT.body_type))
        {
            try
            {
                String tag = MessageCenterReq.getLastMsgTagForTemplate2(msgListT.originalProtocol);
                if (TextUtils.isEmpty(tag))
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_template));
                else
                    jsonObjectTemp.put("lastMsg", tag);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "updateChatListItem() >>><<<:", e);
            }
        }
        else if ("image".equals(msgListT.body_type))
        {
            try
            {
                jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_img));
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
        }
        else if ("file".equals(msgListT.body_type))
        {
            try
            {
                TcpDownAnswer tcpDownAnswer = GsonFactory.getInstance().formJson(
                        msgListT.originalProtocol, TcpDownAnswer.class);
                jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_file)
                        + tcpDownAnswer.body.name);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
        }
        else if ("voice".equals(msgListT.body_type))
        {
            try
            {
                jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_voice));
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
        }
        else if ("eva".equals(msgListT.body_type))
        {
            try
            {
                jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_eva));
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "updateChatListItem() >>><<<:", e);
            }
        }
        else if ("text".equals(msgListT.body_type))
        {
            try
            {
                if (msgListT.state == EnumMessageSendStatus.MSG_DRAFT.value())
                {
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_draft)
                            + msgListT.body_content);
                }
                else
                {
                    jsonObjectTemp.put("lastMsg", msgListT.body_content);
                }
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
        }
        else if ("video".equals(msgListT.body_type))
        {
            try
            {
                jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_video));
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "updateChatListItem() >>><<<:", e);
            }
        }
        else if (TextUtils.equals(msgListT.body_type, "sys"))
        {
            try
            {
                if (isReceiveRedPacketSystemMessage(GsonFactory.getInstance().formJson(msgListT.originalProtocol, TcpDownChatMessageResult.class)))
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.receive_red_packet_tip));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        try
        {
            // Revocation overrides the mapped preview, as in convertChatListItem, with text chosen
            // by whether from_pin matches the current user.
            if (TextUtils.equals(msgListT.revoke, "revoke_message"))
            {
                if (TextUtils.equals(msgListT.from_pin, MyInfo.mMy.pin))
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.revoke_by_master));
                else
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.revoke_by_others));
            }
            
        }
        catch (Exception e)
        {
            
        }
        
        // The unread count is keyed by the Msg's body_chatinfo_venderId, not by msgList.venderId.
        int unReadCount = DaoMsg.getUnReadMsgCount(MyInfo.mMy.pin, msgListT.body_chatinfo_venderId);
        try
        {
            jsonObjectTemp.put("unread", unReadCount);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            // The time comes straight from the Msg with no zero check, so an item with timestamp 0
            // is still returned.
            jsonObjectTemp.put("lastMsgDate", msgListT.timestamp); // 会话的时间戳
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            jsonObjectTemp.put("venderAvatar", msgList.avatar);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            jsonObjectTemp.put("sendStatus", msgListT.state);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, " >>><<<:", e);
        }
        
        try
        {
            // The item is nested under data as a single object, not an array as in the full-list
            // payload.
            jsonObject.put("data", jsonObjectTemp);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        // An empty name starts the merchant session request, but the item is still returned with
        // that empty name.
        if (TextUtils.isEmpty(msgList.venderName) && null != MyInfo.mMy)
        {
            chat_vender_info_http(msgList.venderId, msgList.message_body_chatinfo_pid);
        }
        return jsonObject;
    }

    /**
     * 获取群的消息,只处理文本消息和群系统消息
     */
    public static JSONObject groupConvertMsgList2MsgCenterJson(BaseMessage baseMessage)
    {
        // Builds a req_update_item payload for one live group message. TcpDownAnswer and
        // GroupTcpUpAsk give chat previews, and GroupSystemDownMsg gives system text. Any other
        // subclass yields only msgType, lastMsgDate and unread. Group name and avatar come from
        // GroupInfo.cacheGroupInfo, or are empty strings when the group is not cached.
        JSONObject jsonObject = new JSONObject();
        try
        {
            // 操作类型
            jsonObject.put("cmd", "req_update_item");
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        JSONObject jsonObjectTemp = new JSONObject();
        try
        {
            jsonObjectTemp.put("msgType", "1");
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        // 群聊列表里面的时间都要通过消息源端获取而不是在获取的时间戳
        try
        {
            jsonObjectTemp.put("lastMsgDate", baseMessage.timestamp); // 会话的时间戳
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            // A live message marks the group unread. Only the group_set branch with bit 0x200
            // below replaces this with the stored row's read state.
            jsonObjectTemp.put("unread", "1"); // 默认未读
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        if (baseMessage instanceof TcpDownAnswer)
        {
            // 说明是文本消息或者图片消息
            try
            {
                jsonObjectTemp.put("lastMsgId", ((TcpDownAnswer) baseMessage).id);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            // Only image and text bodies set lastMsg. For other body types the prefix step below
            // throws on the missing key and logs it, so lastMsg stays absent.
            if ("image".equals(((TcpDownAnswer) baseMessage).body.type))
            {
                // 图片
                try
                {
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_img));
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            else if ("text".equals(((TcpDownAnswer) baseMessage).body.type))
            {
                // 显示内容
                try
                {
                    if (MessageCenterReq.isRichText(((TcpDownAnswer) baseMessage).body.content))
                    {
                        jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_rich));
                    }
                    else
                    {
                        jsonObjectTemp.put("lastMsg",
                                getTextFromSmiley(((TcpDownAnswer) baseMessage).body.content));
                    }
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            
            try
            {
                // Prefixes the sender nickname from body.param, as in "Li:hi". A missing body,
                // param or nickname falls back to the placeholder 示例用户.
                if (((TcpDownAnswer) baseMessage).body != null
                        && ((TcpDownAnswer) baseMessage).body.param != null
                        && ((TcpDownAnswer) baseMessage).body.param.senderNickName != null
                        && !TextUtils.isEmpty(((TcpDownAnswer) baseMessage).body.param.senderNickName))
                {
                    jsonObjectTemp.put("lastMsg", ((TcpDownAnswer) baseMessage).body.param.senderNickName
                            + ":" + jsonObjectTemp.getString("lastMsg"));
                    
                }
                else
                {
                    jsonObjectTemp.put("lastMsg", "示例用户" + ":"
                            + jsonObjectTemp.getString("lastMsg"));
                }
                
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                // The at-flag is read from the stored session row for this group, so the label
                // appears only when that row already has RESERVED_WORD2 "0". Any failure in this
                // lookup is ignored without logging and no label is added.
                MsgList groupByGroup = DaoMsgList.findByGroupIdIgnoreShow(MyInfo.mMy.pin,
                        baseMessage.gid);
                if (TextUtils.equals(groupByGroup.RESERVED_WORD2, "0"))
                {
                    try
                    {
                        jsonObjectTemp.put("lastMsg", "["
                                + App.getAppContext().getString(R.string.groupchat_isat) + "]"
                                + jsonObjectTemp.getString("lastMsg"));
                    }
                    catch (Exception e)
                    {
                        
                    }
                }
            }
            catch (Exception e)
            {
                
            }
            
            try
            {
                jsonObjectTemp.put("groupId", baseMessage.gid);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                // A missing cache entry still writes both keys, as empty strings, rather than
                // leaving them out.
                if (null != GroupInfo.cacheGroupInfo.get(baseMessage.gid))
                {
                    jsonObjectTemp.put("venderName",
                            GroupInfo.cacheGroupInfo.get(baseMessage.gid).name);
                    jsonObjectTemp.put("venderAvatar",
                            GroupInfo.cacheGroupInfo.get(baseMessage.gid).avatar);
                }
                else
                {
                    jsonObjectTemp.put("venderName", "");
                    jsonObjectTemp.put("venderAvatar", "");
                }
                
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
        }
        else if (baseMessage instanceof GroupTcpUpAsk)
        {
            // 说明是文本消息或者图片消息
            try
            {
                // Runs the same preview and prefix steps as the TcpDownAnswer branch, but with no
                // at-flag lookup.
                jsonObjectTemp.put("lastMsgId", ((GroupTcpUpAsk) baseMessage).id);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            if ("image".equals(((GroupTcpUpAsk) baseMessage).body.type))
            {
                // 图片
                try
                {
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_img));
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            else if ("text".equals(((GroupTcpUpAsk) baseMessage).body.type))
            {
                // 显示内容
                try
                {
                    if (MessageCenterReq.isRichText(((GroupTcpUpAsk) baseMessage).body.content))
                    {
                        jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_rich));
                        
                    }
                    else
                    {
                        jsonObjectTemp.put("lastMsg",
                                getTextFromSmiley(((GroupTcpUpAsk) baseMessage).body.content));
                    }
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            
            try
            {
                if (((GroupTcpUpAsk) baseMessage).body != null
                        && ((GroupTcpUpAsk) baseMessage).body.param != null
                        && ((GroupTcpUpAsk) baseMessage).body.param.senderNickName != null
                        && !TextUtils.isEmpty(((GroupTcpUpAsk) baseMessage).body.param.senderNickName))
                {
                    jsonObjectTemp.put("lastMsg", ((GroupTcpUpAsk) baseMessage).body.param.senderNickName
                            + ":" + jsonObjectTemp.getString("lastMsg"));
                }
                else
                {
                    jsonObjectTemp.put("lastMsg", "示例用户" + ":"
                            + jsonObjectTemp.getString("lastMsg"));
                }
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                jsonObjectTemp.put("groupId", baseMessage.gid);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                if (null != GroupInfo.cacheGroupInfo.get(baseMessage.gid))
                {
                    jsonObjectTemp.put("venderName",
                            GroupInfo.cacheGroupInfo.get(baseMessage.gid).name);
                    
                    jsonObjectTemp.put("venderAvatar",
                            GroupInfo.cacheGroupInfo.get(baseMessage.gid).avatar);
                }
                else
                {
                    jsonObjectTemp.put("venderName", "");
                    jsonObjectTemp.put("venderAvatar", "");
                }
                
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
        }
        else if (baseMessage instanceof GroupSystemDownMsg)
        {
            // 群系统消息
            GroupSystemDownMsg groupSystemDownMsg = (GroupSystemDownMsg) baseMessage; // 设置为lastMsgId
            try
            {
                // System messages take their id and their handleGroupSystemMsg text, with no
                // sender prefix. Where the group id sits depends on the type.
                jsonObjectTemp.put("lastMsgId", groupSystemDownMsg.id);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            try
            {
                String messageText = handleGroupSystemMsg(groupSystemDownMsg);
                jsonObjectTemp.put("lastMsg", messageText);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, ">>><<<:", e);
            }
            
            if (TextUtils.equals(((GroupSystemDownMsg) baseMessage).type, "group_member_in"))
            {
                try
                {
                    // group_member_in carries its group under body.group.gid, unlike the other
                    // system types, which use body.gid.
                    jsonObjectTemp.put("groupId", ((GroupSystemDownMsg) baseMessage).body.group.gid);
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                
                try
                {
                    if (null != GroupInfo.cacheGroupInfo
                            .get(((GroupSystemDownMsg) baseMessage).body.group.gid))
                    {
                        jsonObjectTemp
                                .put("venderName",
                                        GroupInfo.cacheGroupInfo
                                                .get(((GroupSystemDownMsg) baseMessage).body.group.gid).name);
                        jsonObjectTemp
                                .put("venderAvatar",
                                        GroupInfo.cacheGroupInfo
                                                .get(((GroupSystemDownMsg) baseMessage).body.group.gid).avatar);
                    }
                    else
                    {
                        jsonObjectTemp.put("venderName", "");
                        jsonObjectTemp.put("venderAvatar", "");
                    }
                    
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            else if (TextUtils.equals(((GroupSystemDownMsg) baseMessage).type, "group_set"))
                
            {
                try
                {
                    jsonObjectTemp.put("groupId", ((GroupSystemDownMsg) baseMessage).body.gid);
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                
                try
                {
                    // Name and avatar from the message body are used only when both are non-empty.
                    // Otherwise both come from the cache, or both become empty strings.
                    if (!TextUtils.isEmpty(((GroupSystemDownMsg) baseMessage).body.name)
                            && !TextUtils.isEmpty(((GroupSystemDownMsg) baseMessage).body.avatar))
                    {
                        jsonObjectTemp.put("venderName", ((GroupSystemDownMsg) baseMessage).body.name);
                        jsonObjectTemp.put("venderAvatar",
                                ((GroupSystemDownMsg) baseMessage).body.avatar);
                    }
                    else if (null != GroupInfo.cacheGroupInfo
                            .get(((GroupSystemDownMsg) baseMessage).body.gid))
                    {
                        jsonObjectTemp
                                .put("venderName",
                                        GroupInfo.cacheGroupInfo
                                                .get(((GroupSystemDownMsg) baseMessage).body.gid).name);
                        jsonObjectTemp
                                .put("venderAvatar",
                                        GroupInfo.cacheGroupInfo
                                                .get(((GroupSystemDownMsg) baseMessage).body.gid).avatar);
                    }
                    else
                    {
                        jsonObjectTemp.put("venderName", "");
                        jsonObjectTemp.put("venderAvatar", "");
                    }
                    // 0x200 位被设置时从会话记录中取最后一条系统消息
                    if ((Integer.valueOf(((GroupSystemDownMsg) baseMessage).body.modifyFiled) & 0x200) == 0x200)
                    {
                        // Example: modifyFiled 0x210 has the 0x200 bit, so lastMsgId, lastMsg,
                        // unread and lastMsgDate are replaced with values from the stored row. If
                        // the conversion or the lookup throws, the catch keeps the name and avatar
                        // already written.
                        MsgList groupChat = DaoMsgList.findByGroupIdIgnoreShow(MyInfo.mMy.pin,
                                ((GroupSystemDownMsg) baseMessage).body.gid);
                        jsonObjectTemp.put("lastMsgId", groupChat.id);
                        GroupSystemDownMsg path;
                        path = GsonFactory.getInstance().formJson(groupChat.content,
                                GroupSystemDownMsg.class);
                        String messageText = handleGroupSystemMsg(path);
                        jsonObjectTemp.put("lastMsg", messageText);
                        if (groupChat.group_chat_readState == 0)
                        {
                            jsonObjectTemp.put("unread", "1");
                        }
                        else
                        {
                            jsonObjectTemp.put("unread", "0");
                            
                        }
                        // This time comes from the parsed stored message and replaces the
                        // baseMessage.timestamp written earlier.
                        jsonObjectTemp.put("lastMsgDate", path.timestamp);
                    }
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
            else
            {
                
                try
                {
                    // Every other system type reads its group id from body.gid.
                    jsonObjectTemp.put("groupId", ((GroupSystemDownMsg) baseMessage).body.gid);
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
                
                try
                {
                    if (null != GroupInfo.cacheGroupInfo
                            .get(((GroupSystemDownMsg) baseMessage).body.gid))
                    {
                        jsonObjectTemp
                                .put("venderName",
                                        GroupInfo.cacheGroupInfo
                                                .get(((GroupSystemDownMsg) baseMessage).body.gid).name);
                        jsonObjectTemp
                                .put("venderAvatar",
                                        GroupInfo.cacheGroupInfo
                                                .get(((GroupSystemDownMsg) baseMessage).body.gid).avatar);
                    }
                    else
                    {
                        jsonObjectTemp.put("venderName", "");
                        jsonObjectTemp.put("venderAvatar", "");
                    }
                    
                }
                catch (Exception e)
                {
                    LogUtils.e(TAG, ">>><<<:", e);
                }
            }
        }
        
        try
        {
            jsonObject.put("data", jsonObjectTemp);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        return jsonObject;
        
    }

    /**
     * 收到多人聊天消息，取出对象其中的数据对象结构
     */
    public static JSONObject groupConvertShowEntity2MsgList(MsgList msgListShowEntity)
    {
        // Builds a req_update_item payload for one group session row. The preview and lastMsgId
        // come from parsing the row's content, while name, avatar and time come from the row
        // itself. unread is always "0" here.
        JSONObject jsonObject = new JSONObject();
        try
        {
            // 操作类型
            jsonObject.put("cmd", "req_update_item");
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        JSONObject jsonObjectTemp = new JSONObject();
        try
        {
            // A type of "chat_message" selects TcpDownAnswer, and anything else selects
            // GroupSystemDownMsg. A parse failure leaves lastMsgId and lastMsg out, but the
            // remaining fields are still set.
            JSONObject jsonObjectT = new JSONObject(msgListShowEntity.content);
            String messageType = jsonObjectT.getString("type"); // 消息类型
            if (TextUtils.equals(messageType, "chat_message"))
            {
                TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) GsonFactory.getInstance().formJson(
                        msgListShowEntity.content, TcpDownAnswer.class);
                // lastMsgId here is the parsed message's mid, not the row's message_id that
                // convertChatListItem uses.
                jsonObjectTemp.put("lastMsgId", tcpDownAnswer.mid);
                if (TextUtils.equals(tcpDownAnswer.body.type, "text"))
                {
                    if (MessageCenterReq.isRichText(tcpDownAnswer.body.content))
                    {
                        jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_rich));
                    }
                    else
                    {
                        jsonObjectTemp.put("lastMsg", getTextFromSmiley(tcpDownAnswer.body.content));
                        
                    }
                }
                else if (TextUtils.equals(tcpDownAnswer.body.type, "image"))
                {
                    jsonObjectTemp.put("lastMsg", App.getAppContext().getString(R.string.msg_img));
                }
                
                // Applies the same sender-prefix rule as the group branch of convertChatListItem.
                // With a body type other than text or image, getString throws and the catch leaves
                // lastMsg out while keeping lastMsgId.
                if (!TextUtils.isEmpty(msgListShowEntity.RESERVED_WORD3))
                {
                    jsonObjectTemp.put("lastMsg", msgListShowEntity.RESERVED_WORD3 + ":"
                            + jsonObjectTemp.getString("lastMsg"));
                }
                else
                {
                    jsonObjectTemp.put("lastMsg", "示例用户" + ":"
                            + jsonObjectTemp.getString("lastMsg"));
                }
            }
            else
            {
                GroupSystemDownMsg groupSystemDownMsg = GsonFactory.getInstance().formJson(
                        msgListShowEntity.content, GroupSystemDownMsg.class);
                String messageText = handleGroupSystemMsg(groupSystemDownMsg);
                // System rows also use the parsed mid, and their preview carries no sender prefix.
                jsonObjectTemp.put("lastMsgId", groupSystemDownMsg.mid);
                jsonObjectTemp.put("lastMsg", messageText);
            }
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        // 这里需要处理的数据字段为 lastMsgId(netId),venderName,venderAvatar,groupId
        try
        {
            // groupId is read from the static GroupInfo.gid rather than from the row, so the item
            // names whichever group that field holds when this runs.
            jsonObjectTemp.put("groupId", GroupInfo.gid);
            
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        // 设置群名字和群头像，此处有可能为空
        try
        {
            // A null group name or avatar leaves that key out, because org.json put removes the
            // key for null values.
            jsonObjectTemp.put("venderName", msgListShowEntity.group_chat_groupname);
            jsonObjectTemp.put("venderAvatar", msgListShowEntity.group_chat_groupAvatar);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            jsonObjectTemp.put("msgType", "1"); // 默认群消息
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        try
        {
            jsonObjectTemp.put("lastMsgDate", msgListShowEntity.message_datetime); // 会话的时间戳
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        
        try
        {
            // Set to "0" whatever the row's read state is.
            jsonObjectTemp.put("unread", "0");
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        try
        {
            jsonObject.put("data", jsonObjectTemp);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, ">>><<<:", e);
        }
        return jsonObject;
        
    }

    // 发出notify消息.msg.obj = jsonObject.toString()
    public static void notifyMessageCenter(JSONObject jsonObject)
    {
        // Posts the serialized JSON as msg.obj with what = 1 to HandlerThreadMsgCenter. A null
        // object is dropped after logging.
        LogUtils.i(TAG, "notifyMessageCenter() >>> json:" + jsonObject);
        if (null == jsonObject)
        {
            LogUtils.i(TAG, "notifyMessageCenter(), json is null!! <<<");
            return;
        }
        
        Message msg = Message.obtain();
        msg.what = 1;
        // Only the string form crosses to the handler thread, so later changes to jsonObject do
        // not alter what the receiver gets.
        msg.obj = jsonObject.toString();
        HandlerThreadMsgCenter.send(msg);
        LogUtils.i(TAG, "notifyMessageCenter() <<<");
        
    }

    /**
     * Same as the JSONObject overload but for text that is already serialized. A null or empty
     * string is dropped after logging.
     */
    public static void notifyMessageCenter(String jsonObject)
    {
        if (TextUtils.isEmpty(jsonObject))
        {
            LogUtils.i(TAG, "notifyMessageCenter(), jsonObj is null!! <<<");
            return;
        }
        
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = jsonObject;
        HandlerThreadMsgCenter.send(msg);
        LogUtils.i(TAG, "notifyMessageCenter() <<<");
        
    }

    /**
     * 超时获取会话超时，回复客户端缓存
     */
    public static void timeoutSmartSessionLog()
    {
        // Posts a Message with what = 2 and no obj, kept apart from the what = 1 JSON updates.
        Message message = Message.obtain();
        message.what = 2;
        HandlerThreadMsgCenter.send(message);
    }

    /**
     * Sends a GET with the app id, the user's pin, aid as the token, the fixed ptype
     * vender.getVender and the venderId; my must be non-null. The request is tagged getVenderInfo,
     * and its reply only reaches HttpCallBack.
     */
    public static void getVenderInfor(String app, String venderId, final UserInfo my)
    {
        String api_url = "https://service.example/request.do";
        Http.get().url(api_url).param("appId", app).param("_pin_", my.pin)
                .param("_token_", my.aid).param("ptype", "vender.getVender")
                .param("venderId", venderId).build().tag("getVenderInfo")
                .call(new HttpCallBack(venderId));
    }

    /**
     * Delegates to MessageCenterReq.getVenderSessionHttp with venderId and pid unchanged. The
     * converters call it when a merchant session has no name.
     */
    public static void chat_vender_info_http(final String venderId, String pid)
    {
        MessageCenterReq.getVenderSessionHttp(venderId, pid);
    }

    /**
     * Returns the text unchanged, null included. Every chat text preview in this class still
     * passes through it.
     */
    public static String getTextFromSmiley(String mText)
    {
        return mText;
    }

    /**
     * 自定义文本
     * 
     * @param groupSystemDownMsg
     * @return
     */
    
    public static String handleGroupSystemMsg(GroupSystemDownMsg groupSystemDownMsg)
    {
        
        // Builds a display sentence from the system message type and body. A type or action not
        // handled below returns the empty string. The group_member_delete case reads
        // MyInfo.mMy.pin.
        String messageText = "";
        // 群主转让，设置管理员
        
        if (TextUtils.equals(groupSystemDownMsg.type, "group_admin_set"))
        {
            // SET_OWNER and ADD_ADMIN take the actor from body.nickName and the target from
            // body.uid.nickName. Any other action gives an empty string.
            if (TextUtils.equals(groupSystemDownMsg.body.action, "SET_OWNER"))
            {
                // uid:要设置谁的身份
                messageText = groupSystemDownMsg.body.nickName + "转让群主给"
                        + groupSystemDownMsg.body.uid.nickName;
            }
            else if (TextUtils.equals(groupSystemDownMsg.body.action, "ADD_ADMIN"))
            {
                messageText = groupSystemDownMsg.body.nickName + "将"
                        + groupSystemDownMsg.body.uid.nickName + "设置为管理员";
            }
        }
        else if (TextUtils.equals(groupSystemDownMsg.type, "group_delete"))
        {
            messageText = "当前群聊已解散";
        }
        else if (TextUtils.equals(groupSystemDownMsg.type, "group_member_delete"))
        {
            // If the sender pin is the current user's, every removed member is listed: members A
            // and B give 你将A，B踢出群聊. Otherwise the text says the current user was removed by
            // body.nickName.
            if (TextUtils.equals(groupSystemDownMsg.from.pin, MyInfo.mMy.pin))
            {
                // 是你自己踢出的
                messageText = "你将";
                for (int i = 0; i < groupSystemDownMsg.body.members.size(); i++)
                {
                    GroupSystemDownMsg.GroupSetInvitees gp = groupSystemDownMsg.body.members.get(i);
                    // The full-width comma follows every name except the last, so a single member
                    // gets no comma.
                    if (i == groupSystemDownMsg.body.members.size() - 1)
                    {
                        messageText = messageText + gp.nickName;
                    }
                    else
                    {
                        messageText = messageText + gp.nickName + "，";
                    }
                }
                messageText = messageText + "踢出群聊";
            }
            else
            {
                messageText = "你被" + groupSystemDownMsg.body.nickName
                        
                        + "踢出群聊";
            }
        }
        
        else if (TextUtils.equals(groupSystemDownMsg.type, "group_member_in"))
        {
            // invitees: [{'pin':'组内帐号名称','nickName':'组内用户昵称'}]被邀请者
            if (null != groupSystemDownMsg.body.nickName
                    && !TextUtils.isEmpty(groupSystemDownMsg.body.nickName))
            {
                // The inviter part is added only when body.nickName is non-empty. Inviter Zhao
                // with invitees Li and Wang gives Zhao邀请Li，Wang加入了群聊, and without an inviter the
                // sentence starts with the names.
                messageText = groupSystemDownMsg.body.nickName + "邀请";
            }
            for (int i = 0; i < groupSystemDownMsg.body.invitees.size(); i++)
            {
                GroupSystemDownMsg.GroupSetInvitees gp = groupSystemDownMsg.body.invitees.get(i);
                if (i == groupSystemDownMsg.body.invitees.size() - 1)
                {
                    messageText = messageText + gp.nickName;
                }
                else
                {
                    messageText = messageText + gp.nickName + "，";
                }
            }
            messageText = messageText + "加入了群聊";
        }
        else if (TextUtils.equals(groupSystemDownMsg.type, "group_set"))
        {
            // modifyFiled:修改什么属性,按位判断: 0x1 创建群, 0x10 群名称, 0x80 群公告
            Integer integer = Integer.valueOf(groupSystemDownMsg.body.modifyFiled);
            // modifyFiled is a bit set tested in the order 0x1, 0x10, 0x80, and only the first
            // match is described. For example, 0x90 gives the rename text and ignores the notice
            // change, while none of these bits gives an empty string.
            if ((integer & 0x1) == 0x1)
            {
                messageText = groupSystemDownMsg.body.nickName + "创建了群";
            }
            else if ((integer & 0x10) == 0x10)
            {
                // body: nickName变更人名称, name:变更后群名称
                messageText = groupSystemDownMsg.body.nickName + "将"
                        
                        + "群名称修改为"
                        
                        + groupSystemDownMsg.body.name;
            }
            else if ((integer & 0x80) == 0x80)
            {
                // body: nickName变更人名称, notice:变更的群公告
                messageText = groupSystemDownMsg.body.nickName + "将"
                        
                        + "群公告修改为"
                        
                        + groupSystemDownMsg.body.notice;
            }
        }
        
        return messageText;
    }

    /**
     * Callback for getVenderInfor that only logs. It keeps the requested venderId for the log line
     * and neither parses nor stores the reply.
     */
    private static class HttpCallBack extends StringCallback
    {
        private String vender;

        public HttpCallBack(String id)
        {
            this.vender = id;

        }

        /**
         * Failures are logged by message only. Nothing is retried or reported to callers.
         */
        @Override
        public void onError(Exception error)
        {
            LogUtils.e(TAG, "http error : " + error.getMessage());
        }

        @Override
        public void onResponse(String req, ByteBuffer rsp)
        {
            // A null buffer is logged together with the request text and then ignored.
            if (rsp == null)
            {
                LogUtils.i(TAG, "----------to http null:" + req + "------------");
                return;
            }

            try
            {
                // Decodes the whole backing array with the platform default charset. array()
                // throws for a buffer without an accessible array, and the catch logs that.
                final String jsonStr = new String(rsp.array());
                LogUtils.i(TAG, "-----------" + req + "---------venderId:" + vender + " jsonStr:\n" + jsonStr);
            }
            catch (Exception ex)
            {
                LogUtils.i(TAG, "venderinfo http", ex);
            }
        }
    }

    /**
     * 是否是收到红包的系统消息
     * @param entity
     * @return
     */
    public static boolean isReceiveRedPacketSystemMessage(TcpDownChatMessageResult entity)
    {
        // flag 为 2 表示红包消息
        if (entity != null && entity.body != null && entity.body.flag == 2)
        {
            // Returns true only when flag is 2 and body.data is present. A null entity or body, or
            // any other flag, gives false.
            return entity.body.data != null;
        }
        return false;
    }
}
