/*
 * Handles the HTTP reply for the group chat session log. It decodes the body, caches each group's
 * id, avatar and name in GroupInfo.cacheGroupInfo, and merges each session into the current user's
 * stored recent-chat list. A failed request, or any reply with a JSON body, sets
 * MessageCenterReq.hasGetGroupChatSessionLog and then calls send2MsgCenter, so the message center
 * can move on once this log is done. A null reply or one without a JSON body sets neither.
 */
package jd.cdyjy.jimcore.ics.msgcenter;

import android.text.TextUtils;

import com.jd.framework.json.JDJSONObject;
import com.jd.framework.json.TypeToken;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import java.lang.reflect.Type;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;

final class GroupSessionLogListener implements HttpGroup.OnCommonListener {
    @Override
    public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
    }

    @Override
    public void onError(HttpError httpError) {
        LogUtils.d("lzy", "onError getGroupChatSessionLogHttp: " + httpError);
        // The flag is set before send2MsgCenter so that the call treats this log as finished, even
        // though nothing was loaded.
        MessageCenterReq.hasGetGroupChatSessionLog = true;
        MessageCenterReq.send2MsgCenter();
    }

    @Override
    public void onEnd(HttpResponse httpResponse) {
        LogUtils.d("lzy", "getGroupChatSessionLogHttp: >>>>>");
        if (httpResponse != null && httpResponse.getFastJsonObject() != null) {
            JDJSONObject jd = httpResponse.getFastJsonObject();
            GroupSessionLogEntity entity = GsonFactory.getInstance().formJson(jd.toString(), GroupSessionLogEntity.class);
            // Only code "0" leads to the session list being parsed. Any other code skips the
            // merge, but the log is still marked done below.
            if (TextUtils.equals(entity.code, "0")) {
                Type type = new TypeToken<List<GroupSessionLogEntity.GroupSessionInfo>>() {
                }.getType();
                // res is a JSON string of its own, holding the session array, so it is decoded
                // separately from the envelope.
                List<GroupSessionLogEntity.GroupSessionInfo> list = GsonFactory.getInstance().formJson(entity.res, type);
                // The list goes to fliterGroupChatSessionLog before the loop, and the loop then
                // reads the same list object.
                MessageCenterReq.fliterGroupChatSessionLog(list);
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        GroupSessionLogEntity.GroupSessionInfo item = list.get(i);
                        //群资料缓存
                        GroupChatInfo info = new GroupChatInfo();
                        info.gid = item.gid;
                        info.avatar = item.groupAvatar;
                        info.name = item.groupName;
                        GroupInfo.cacheGroupInfo.put(item.gid, info);
                        //最近聊天列表的数据
                        MsgList groupMsgList = ProtocolConvertBeanUtils.convertGroupSessionLog2MsgList(item);
                        // This lookup ignores the isShow flag, so hidden rows are also found, and
                        // the check on isShow below can then skip the save.
                        MsgList groupMsgListOld = DaoMsgList.findByGroupIdIgnoreShow(MyInfo.mMy.pin, item.gid);
                        if (groupMsgListOld != null) {
                            // If the server's last message is not newer than the stored one
                            // (server 1000, stored 1000), the time is zeroed and the content
                            // cleared. The read state then follows the old row: an old nonzero
                            // state gives 1, an old 0 gives 0. A newer server message always gives
                            // 0.
                            if (groupMsgList.message_datetime <= groupMsgListOld.message_datetime) {
                                groupMsgList.message_datetime = 0;
                                groupMsgList.content = "";
                                if (groupMsgListOld.group_chat_readState != 0) {
                                    groupMsgList.group_chat_readState = 1;
                                } else {
                                    groupMsgList.group_chat_readState = 0;
                                }
                            } else {
                                groupMsgList.group_chat_readState = 0;
                            }
                            // The stored reserved words are kept when the new value is empty or
                            // equal to the stored one. This way a blank value from the server does
                            // not wipe them.
                            if (TextUtils.isEmpty(groupMsgList.RESERVED_WORD1) || TextUtils.equals(groupMsgList.RESERVED_WORD1, groupMsgListOld.RESERVED_WORD1)) {
                                groupMsgList.RESERVED_WORD1 = groupMsgListOld.RESERVED_WORD1;
                                groupMsgList.RESERVED_WORD2 = groupMsgListOld.RESERVED_WORD2;
                            }
                            // An existing row is saved only when it is marked shown, so sessions
                            // the user hid stay as stored.
                            if (groupMsgListOld.isShow == 1) {
                                DaoMsgList.groupSave(MyInfo.mMy.pin, groupMsgList);
                            }
                        } else {
                            // A group with no stored row gets read state 1 and is always saved.
                            groupMsgList.group_chat_readState = 1;
                            DaoMsgList.groupSave(MyInfo.mMy.pin, groupMsgList);
                        }
                    }
                }
            }
            // This sits outside the code check, so any reply with a JSON body marks the log done,
            // whatever its code.
            MessageCenterReq.hasGetGroupChatSessionLog = true;
            MessageCenterReq.send2MsgCenter();
        }
    }
}
