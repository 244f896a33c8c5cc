/*
 * Turns group-chat protocol messages into display entities in a list the caller owns, and returns
 * a RefreshItemActionEntity that tells the caller how to update the view: redraw the whole list,
 * redraw one item index, or insert a given number of rows at the front. handleMsg switches on the
 * message type string and hands off to one private handler per type. Live chat messages are also
 * saved through the GroupDaoMsg instance for state.gid. The static GroupInfo.cacheMemberInfo map,
 * keyed by member pin, is read when entities are built and rewritten by resetMemberInfoCache and
 * refreshMemberInfoCache, so member info appears only once that cache has been filled.
 */
package com.jd.lib.icssdk.groupchat.common;

import android.text.TextUtils;

import com.jd.lib.icssdk.groupchat.model.entity.RefreshItemActionEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.v2.common.ChatConstants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.GroupDaoMsg;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.GroupPullTcpDown;
import jd.cdyjy.jimcore.tcp.protocol.GroupSystemDownMsg;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;

/**
 * Holds no state of its own: each method works only on the arguments passed in and the shared
 * member cache.
 */
public class GroupMsgHandleUtil {
    // 消息时间显示间隔，两分钟
    public static final long SHOW_TIME_VISIBLE_SCOPE = 1000 * 60 * 2;

    /**
     * 处理群聊基础消息体，并根据消息逻辑进行对应的逻辑运算
     */
    public static RefreshItemActionEntity handleMsg(BaseMessage baseMessage, List<GroupMsgShowBaseEntity> showEntityList, GroupChattingState state) {
        // Defaults to a full-list refresh with index -1, so unmatched types, wrong instance
        // classes and filtered system messages still return a full refresh.
        RefreshItemActionEntity refreshItemActionEntity = new RefreshItemActionEntity();
        refreshItemActionEntity.type = "handle_list_refresh_list";
        refreshItemActionEntity.refreshItemIndex = -1;
        // A switch on a String throws NullPointerException when baseMessage.type is null.
        switch (baseMessage.type) {
            case "failure": // server返回了错误包
                // A failure message that is not a TcpDownFailure falls through to the default full
                // refresh.
                if (baseMessage instanceof TcpDownFailure) {
                    mFailure((TcpDownFailure) baseMessage, showEntityList, refreshItemActionEntity);
                }
                break;
            case "chat_message": // 群聊信息
                // This handler changes refreshItemActionEntity in place instead of returning a new
                // one.
                mChatMsg(baseMessage, showEntityList, refreshItemActionEntity, state);
                break;
            case "msg_receive_ack": // server收到客户端的信息
                // server收到客户端的信息，并回调此事件，更改对应item的真实mid，以及更新对应的item显示状态
                refreshItemActionEntity = mMsgReceiveAck(baseMessage, showEntityList, refreshItemActionEntity);
                break;
            case "pull_result":
                // The pull handler reparses baseMessage.packet itself, so only the raw packet and
                // type are used from this instance.
                refreshItemActionEntity = pullResult(baseMessage, showEntityList, refreshItemActionEntity, state);
                break;
            case "group_set":
            case "group_admin_set":
            case "group_delete":
            case "group_member_in":
            // A system message is shown unless it is a group_admin_set with action DELETE_ADMIN,
            // or a group_set whose modifyFiled, parsed as an integer, has bit 0x200 set:
            // modifyFiled "512" or "513" hides it, "256" shows it. The parse runs only for
            // group_set, where a non-numeric value throws NumberFormatException.
            case "group_member_delete":
                // 群系统消息，撤销管理员和带0x200标记的群设置不显示
                if (baseMessage instanceof GroupSystemDownMsg
                        && !(TextUtils.equals(((GroupSystemDownMsg) baseMessage).type, "group_admin_set")
                        && TextUtils.equals(((GroupSystemDownMsg) baseMessage).body.action, "DELETE_ADMIN"))
                        && !(TextUtils.equals(((GroupSystemDownMsg) baseMessage).type, "group_set")
                        && (Integer.valueOf(((GroupSystemDownMsg) baseMessage).body.modifyFiled) & 0x200) == 0x200)) {
                    // The entity is built as an already successful system-info row, with its text
                    // produced by MessageCenterConvertUtils.
                    final GroupMsgShowBaseEntity showEntity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                            .setSendStatus("send_status_success")
                            .setShowType(ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SYSTEM_INFO)
                            .setTextContent(MessageCenterConvertUtils.handleGroupSystemMsg((GroupSystemDownMsg) baseMessage))
                            .setMsgId(baseMessage.id)
                            .setTimeStamp(baseMessage.timestamp)
                            .setMid(baseMessage.mid)
                            .setPin(baseMessage.from.pin)
                            .setLocalPin(state.mUser.pin)
                            .build();
                    // The member cache is updated before the visibility check, so roles change
                    // even when the row is not added.
                    refreshMemberInfoCache(((GroupSystemDownMsg) baseMessage).type, (GroupSystemDownMsg) baseMessage);
                    // The row is added only when the text is non-empty and state.canShowMsg is
                    // true; the result type stays a full refresh either way.
                    if (!TextUtils.isEmpty(showEntity.textContent) && state.canShowMsg) {
                        showEntityList.add(showEntity);
                        refreshItemActionEntity.type = "handle_list_refresh_list";
                    }
                }
                break;
        }
        return refreshItemActionEntity;
    }

    /**
     * 将类型名称转换成int类型，方便处理不同类型的view
     */
    public static int convertStringMsgType2Int(String stringMsgType, String direction) {
        // This stays the result whenever the lookup below fails.
        int intMsgType = ChatConstants.ChatViewStyle.VIEW_TYPE_UNKNOWN;
        // Any exception thrown during the map lookup is swallowed, so the method then returns
        // VIEW_TYPE_UNKNOWN.
        try {
            // Any direction other than "group_chat_direction_up", null included, uses the down
            // map.
            if (TextUtils.equals(direction, "group_chat_direction_up"))
                intMsgType = ChatConstants.groupUpStringMsgType2IntMap.get(stringMsgType);
            else
                intMsgType = ChatConstants.groupDownStringMsgType2IntMap.get(stringMsgType);
        } catch (Exception e) {

        }
        return intMsgType;
    }

    /**
     * 处理chat_message事件
     */
    private static void mChatMsg(BaseMessage baseMessage, List<GroupMsgShowBaseEntity> showEntityList, RefreshItemActionEntity refreshItemActionEntity, GroupChattingState state) {
        // Outgoing message sent by the local user: the sender pin is also used as localPin, and no
        // mid is set yet because the server ack supplies it.
        if (baseMessage instanceof GroupTcpUpAsk) { // 如果是上行的消息体
            final GroupTcpUpAsk upAsk = ((GroupTcpUpAsk) baseMessage);
            // judgeShowTimeOrNot runs before the add below, so it compares against what was the
            // last item before this message.
            GroupMsgShowBaseEntity showEntity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                    .setSendStatus("send_status_sending")
                    .setShowType(convertStringMsgType2Int(upAsk.body.type, "group_chat_direction_up"))
                    .setTextContent(upAsk.body.content)
                    .setMsgId(upAsk.id)
                    .setUrl(upAsk.body.url)
                    .setThumbnail(upAsk.body.thumbnail)
                    .setWidth(upAsk.body.width)
                    .setHeight(upAsk.body.height)
                    .setTimeStamp(upAsk.timestamp)
                    .setPin(upAsk.from.pin)
                    .setLocalPin(upAsk.from.pin)
                    .setShowChatTime(judgeShowTimeOrNot(showEntityList, upAsk.timestamp))
                    .setGroupMemberInfo(getGroupMemberInfo(upAsk.from.pin))
                    .setCanChoiceState(state.hotCheckState)
                    .build();
            // Unlike the incoming path, the outgoing row is added even when state.canShowMsg is
            // false.
            showEntityList.add(showEntity);
            // A pin missing from the cache asks the caller to fetch that member's info.
            if (showEntity.groupMemberInfo == null) {
                refreshItemActionEntity.needGetMember = true;
                refreshItemActionEntity.needGetMemberPin = upAsk.from.pin;
            }
            refreshItemActionEntity.type = "handle_list_refresh_list";
            // isSendDirection is set only on this outgoing path.
            refreshItemActionEntity.isSendDirection = true;
            // The row is saved as a new message and then excuteSaveAndUpdateAction is called on
            // the same per-group instance; the incoming path pairs updateMsg with the same call.
            GroupDaoMsg.getIstance(state.gid).saveMsg(showEntity);
            GroupDaoMsg.getIstance(state.gid).excuteSaveAndUpdateAction();
        } else if (baseMessage instanceof TcpDownAnswer) {
            LogUtils.d("dev", "handleMsg: TcpDownAnswer:" + baseMessage.packet);
            final TcpDownAnswer downAnswer = ((TcpDownAnswer) baseMessage);
            // Incoming message: it is marked successful at once and carries the server mid.
            GroupMsgShowBaseEntity showEntity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                    .setSendStatus("send_status_success")
                    .setShowType(convertStringMsgType2Int(downAnswer.body.type, "group_chat_direction_down"))
                    .setTextContent(downAnswer.body.content)
                    .setMsgId(downAnswer.id)
                    .setUrl(downAnswer.body.url)
                    .setThumbnail(downAnswer.body.thumbnail)
                    .setWidth(downAnswer.body.width)
                    .setHeight(downAnswer.body.height)
                    .setTimeStamp(downAnswer.timestamp)
                    .setMid(downAnswer.mid)
                    .setPin(downAnswer.from.pin)
                    .setLocalPin(state.mUser.pin)
                    .setShowChatTime(judgeShowTimeOrNot(showEntityList, downAnswer.timestamp))
                    .setGroupMemberInfo(getGroupMemberInfo(downAnswer.from.pin))
                    .setCanChoiceState(state.hotCheckState)
                    .build();
            // The row is persisted below even when it is not shown.
            if (state.canShowMsg) {
                showEntityList.add(showEntity);
            }
            if (showEntity.groupMemberInfo == null) {
                refreshItemActionEntity.needGetMember = true;
                refreshItemActionEntity.needGetMemberPin = downAnswer.from.pin;
            }
            refreshItemActionEntity.type = "handle_list_refresh_list";
            GroupDaoMsg.getIstance(state.gid).updateMsg(showEntity);
            GroupDaoMsg.getIstance(state.gid).excuteSaveAndUpdateAction();
        }
    }

    /**
     * 处理 MESSAGE_RECEIVE_ACK 事件
     */
    private static RefreshItemActionEntity mMsgReceiveAck(BaseMessage baseMessage, List<GroupMsgShowBaseEntity> showEntityList, RefreshItemActionEntity refreshItemActionEntity) {
        // A non-TcpDownAck message keeps the default full refresh with index -1.
        if (baseMessage instanceof TcpDownAck) {
            TcpDownAck downAck = ((TcpDownAck) baseMessage);
            int messageIndex = -1;
            // The loop does not stop at a match, so every item with this msgId is updated and the
            // index of the last one is reported: matches at 3 and 7 report 7.
            for (int i = 0; i < showEntityList.size(); i++) {
                GroupMsgShowBaseEntity msg = showEntityList.get(i);
                if (TextUtils.equals(msg.msgId, downAck.id)) {
                    // 更新发送状态和mid
                    msg.sendStatus = "send_status_success";
                    // The mid comes from the ack and replaces the empty mid the sending row was
                    // built with.
                    msg.mid = baseMessage.mid;
                    messageIndex = i;
                }
            }
            // The type is "refresh item" even when nothing matched, in which case the index is -1.
            refreshItemActionEntity.type = "handle_list_refresh_item";
            refreshItemActionEntity.refreshItemIndex = messageIndex;
        }
        return refreshItemActionEntity;
    }

    /**
     * 处理 PULL_RESULT 事件
     */
    private static RefreshItemActionEntity pullResult(BaseMessage baseMessage, List<GroupMsgShowBaseEntity> showEntityList, RefreshItemActionEntity refreshItemActionEntity, GroupChattingState state) {
        // The raw packet is parsed with Gson into a GroupPullTcpDown, and the packet string is
        // copied back onto the parsed object.
        final GroupPullTcpDown tcpDown = (GroupPullTcpDown) GsonFactory.getInstance().formJson(baseMessage.packet, GroupPullTcpDown.class);
        tcpDown.packet = baseMessage.packet;
        // A null or empty message list changes nothing and returns the default full refresh.
        if (tcpDown.body.msgs == null || tcpDown.body.msgs.size() == 0) {
        } else {
            final List<GroupMsgShowBaseEntity> list = new ArrayList();
            // The received order is reversed in place, and the time-label comparisons below run on
            // neighbours in this reversed order.
            Collections.reverse(tcpDown.body.msgs);
            for (int i = 0; i < tcpDown.body.msgs.size(); i++) {
                final TcpDownAnswer downAnswer = tcpDown.body.msgs.get(i);
                GroupMsgShowBaseEntity showEntity = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                        .setSendStatus("send_status_success")
                        .setTextContent(downAnswer.body.content)
                        .setGroupMemberInfo(GroupInfo.cacheMemberInfo.get(downAnswer.from.pin))
                        .setMsgId(downAnswer.id)
                        .setUrl(downAnswer.body.url)
                        .setThumbnail(downAnswer.body.thumbnail)
                        .setWidth(downAnswer.body.width)
                        .setHeight(downAnswer.body.height)
                        .setTimeStamp(downAnswer.timestamp)
                        .setMid(downAnswer.mid)
                        .setPin(downAnswer.from.pin)
                        .setLocalPin(state.mUser.pin)
                        .setCanChoiceState(state.hotCheckState)
                        .build();
                // 区分type类型
                if (TextUtils.equals(downAnswer.from.pin, state.mUser.pin)) {
                    // 自己发出去的消息
                    showEntity.showType = convertStringMsgType2Int(downAnswer.body.type, "group_chat_direction_up");
                } else {
                    // 别人发给自己的消息
                    showEntity.showType = convertStringMsgType2Int(downAnswer.body.type, "group_chat_direction_down");
                }
                // 是否显示消息日期
                if (i == 0) {
                    // The first row of each pulled batch always shows its time.
                    showEntity.showChatTime = true;
                } else {
                    // Compares with the previous message in the batch: 1,000,000 and 1,100,000 ms
                    // differ by 100,000, within 120,000, so no label; 1,000,000 and 1,130,000
                    // differ by 130,000, so a label is shown. Math.abs makes the order irrelevant.
                    if (Math.abs(downAnswer.timestamp - tcpDown.body.msgs.get(i - 1).timestamp) > (SHOW_TIME_VISIBLE_SCOPE)) {
                        showEntity.showChatTime = true;
                    } else {
                        showEntity.showChatTime = false;
                    }
                }
                list.add(showEntity);
            }
            // The batch goes in front of the existing rows in batch order; the time label of the
            // row that was first before is not recomputed.
            showEntityList.addAll(0, list);
            // The caller is told to insert list.size() rows at the front rather than redraw the
            // list.
            refreshItemActionEntity.type = "handle_list_notify_insert";
            refreshItemActionEntity.insertSize = list.size();
        }
        return refreshItemActionEntity;
    }

    /**
     * 处理 FAILURE 事件
     */
    private static void mFailure(TcpDownFailure downFailure, List<GroupMsgShowBaseEntity> showEntityList, RefreshItemActionEntity refreshItemActionEntity) {
        // Same scan as the ack handler: every item with the failed id is marked, and the last
        // match's index, or -1, is reported.
        int messageIndex = -1;
        for (int i = 0; i < showEntityList.size(); i++) {
            GroupMsgShowBaseEntity msg = showEntityList.get(i);
            if (TextUtils.equals(msg.msgId, downFailure.id)) {
                // 更新发送失败状态
                msg.sendStatus = "send_status_fail";
                messageIndex = i;
            }
        }
        refreshItemActionEntity.type = "handle_list_refresh_item";
        refreshItemActionEntity.refreshItemIndex = messageIndex;
    }

    /**
     * 根据消息时间与列表最后一项时间作对比，判断是否需要显示时间
     */
    private static boolean judgeShowTimeOrNot(List<GroupMsgShowBaseEntity> showEntityList, long time) {
        // An empty list always shows the time on its first message.
        if (showEntityList.size() == 0) {
            return true;
        } else {
            // Only a gap strictly greater than two minutes shows a label; exactly 120,000 ms does
            // not.
            if (Math.abs(time - showEntityList.get(showEntityList.size() - 1).timeStamp) > SHOW_TIME_VISIBLE_SCOPE) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断消息是否为商品链接，如果是则根据其内容解析出需要获取的详情id
     */
    public static void productionTemplateCheck(GroupMsgShowBaseEntity mEntity) {
        // Only the text content is checked; a null text posts nothing.
        final String data = mEntity.textContent;
        if (data != null) {
            try {
                // The pattern is anchored with ^ and compiled without MULTILINE, so it matches
                // only a product-page URL at the very start of the text, and the while loop runs
                // at most once. Group 1 captures the digit id.
                String regex = "^http(?:s)?:\\/\\/(?:item\\.m\\.jd\\.com\\/product|m\\.jd\\.com\\/product|item\\.jd\\.com)\\/(\\d+).html";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(data.toString());
                while (matcher.find()) {
                    // Each match posts an event on the default EventBus carrying the entity and
                    // the captured product id, for a subscriber to load the product details.
                    GroupChatEvent event = new GroupChatEvent("group_chat_get_product_detail");
                    event.mEntity = mEntity;
                    event.pid = matcher.group(1).toString();
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e) {
                // A regex failure is only printed, and no event is posted.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a pin not in the cache; callers treat null as a sign that the member still
     * has to be fetched.
     */
    public static GroupMembers.ChatUsersBean getGroupMemberInfo(String pin) {
        return GroupInfo.cacheMemberInfo.get(pin);
    }

    /**
     * 重置群成员信息缓存，其中每个群成员pin对应其缓存信息
     */
    public static void resetMemberInfoCache(List<GroupMembers.ChatUsersBean> list) {
        // The cache is cleared first, so members missing from the new list are dropped; with
        // duplicate pins, the later entry wins.
        GroupInfo.cacheMemberInfo.clear();
        for (int i = 0; i < list.size(); i++) {
            GroupInfo.cacheMemberInfo.put(list.get(i).pin, list.get(i));
        }
    }

    /**
     * Only group_admin_set messages change the cache; other types return without effect.
     */
    public static void refreshMemberInfoCache(String type, GroupSystemDownMsg downMsg) {
        if (TextUtils.equals(type, "group_admin_set")) {
            // SET_OWNER sets the target's cached role to "0" and the sender's to "2"; ADD_ADMIN
            // sets the target's role to "1"; any other action leaves the cache as it is. Pins that
            // are not cached are skipped.
            if (TextUtils.equals(downMsg.body.action, "SET_OWNER")) {
                // 设置群主，同时更新被设置者和发起者的角色
                if (GroupInfo.cacheMemberInfo.get(downMsg.body.uid.pin) != null)
                    GroupInfo.cacheMemberInfo.get(downMsg.body.uid.pin).role = "0";
                // The sender's pin comes from downMsg.from, not from the message body.
                if (GroupInfo.cacheMemberInfo.get(downMsg.from.pin) != null)
                    GroupInfo.cacheMemberInfo.get(downMsg.from.pin).role = "2";
            } else if (TextUtils.equals(downMsg.body.action, "ADD_ADMIN")) {
                // 增加群管理员
                if (GroupInfo.cacheMemberInfo.get(downMsg.body.uid.pin) != null)
                    GroupInfo.cacheMemberInfo.get(downMsg.body.uid.pin).role = "1";
            }
        }
    }
}
