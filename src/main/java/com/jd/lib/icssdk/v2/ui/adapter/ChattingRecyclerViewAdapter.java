/*
 * Keeps the rows of a chat screen for a RecyclerView and turns each row into a view. Live rows are
 * appended at the end and history rows are put in front, and both go through addMessageList. In
 * that method, checkUpdate drops rows whose packet id is already shown and merges their state into
 * the existing row. The method then sets time headers, the single order row that offers reselect,
 * the single valid verify-code row and receptionist nicknames, and finally inserts the rows and
 * notifies. The update methods find a row by packet id or entityId, change its state in place and
 * redraw it. Stored positions such as lastOrderIndex must be shifted whenever rows are inserted in
 * front or removed.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.common.ChatConstants;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIParameterTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownMsgResultEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownParameterEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownTextEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpOrderEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpSendOrderEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpTextEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.LastChatTipEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseChatViewHolder;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentParameterWindow;
import com.jd.lib.icssdk.v2.ui.view.ChatDownAutoTransferView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownEvaluateView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownFileView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownGuideView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownHtmlView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownImageView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJIMIBooleanView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJIMISkillGroupView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiCouponListView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiCutView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiDeliveryFirstView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiEvaluateView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiMenuView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiOrderView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiPackView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiPromotionView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiReceiptView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiServiceTicketView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownJimiWeatherView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownMessageResultView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownOrderListView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownPictureTextView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownProductJimiView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownProductListView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownRemindersView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownRepeakAskView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownRoadView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownTextView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownTransferView;
import com.jd.lib.icssdk.v2.ui.view.ChatDownVideoView;
import com.jd.lib.icssdk.v2.ui.view.ChatJimiQuickCardView;
import com.jd.lib.icssdk.v2.ui.view.ChatOrderConfirmTemplateView;
import com.jd.lib.icssdk.v2.ui.view.ChatOrderSendTemplateView;
import com.jd.lib.icssdk.v2.ui.view.ChatOrderUpJimiTemplateView;
import com.jd.lib.icssdk.v2.ui.view.ChatOrderUpTemplateView;
import com.jd.lib.icssdk.v2.ui.view.ChatSystemTipView;
import com.jd.lib.icssdk.v2.ui.view.ChatUnknownView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpImageView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpRedPacketView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpSingleServiceTicketView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpTextView;
import com.jd.lib.icssdk.v2.ui.view.ChatUpVideoView;
import com.jd.lib.icssdk.v2.ui.view.LastChatTipView;
import com.jd.lib.icssdk.v2.ui.view.orderMultiView.ChatDownOrderMultiModeView;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tools.DDMtaUtils;

import org.json.JSONObject;

public class ChattingRecyclerViewAdapter extends RecyclerView.Adapter {

    private final String TAG = ChattingRecyclerViewAdapter.class.getSimpleName();
    /**
     * Shared session state for this chat. It supplies EVENT_ID for the posted ChattingEvents,
     * mVenderId and mVenderNameNew for the nickname rules, and it is handed to every view holder;
     * reset writes showUnreadStatus back into it.
     */
    ChattingState mChattingState;
    /**
     * Bound to the main looper, so the delayed full refreshes scheduled in updateTemplateData run
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The backing rows: an index into this list is the adapter position, and every stored index
     * field below refers to it.
     */
    private List<MessageShowBaseEntity> chatInfoList = new ArrayList<>();
    //采用SET的 contains方法 方便快速定位更新
    public Set<String> msgIdSet = new HashSet<>();
    /**
     * Position of the newest ChatUpOrderEntity, the only order row with showReselect true; -1 when
     * there is none.
     */
    private int lastOrderIndex = -1;
    /**
     * Position of the newest result row with code 185 or 186. Earlier such rows are marked
     * invalid; -1 when there is none.
     */
    private int lastVerifyCodeViewIndex = -1;
    private Context context;
    //基准时间戳，显示时间轴用。
    private long timeStamp_base_new;
    /**
     * 2 * 60 * 1000 = 120000 ms. A chat message shows its time only when it is more than two
     * minutes away from the last row that showed one.
     */
    private final long SHOW_TIME_VISIBLE_INTERVAL = 2 * 60 * 1000;
    private boolean initTimeStamp = false;//初始化时间戳基准。
    /**
     * Position of the LastChatTipEntity that separates history from the rows already on screen; -1
     * until the first history batch arrives.
     */
    public int lastCacheMsgIndex = -1;
    public List<Integer> identifyChangeSysList = new ArrayList<>();//需要展示用户在线客服的系统消息位置列表
    /**
     * Positions of rows with direction 1 that are not system-info rows; the nickname step looks
     * here for the first such row after an identity-change row.
     */
    public List<Integer> downMsgList = new ArrayList<>();

    /**
     * The context builds every row view, opens the parameter window and is passed to exposure
     * reporting; mUser becomes the shared chatting state.
     */
    public ChattingRecyclerViewAdapter(Context context, ChattingState mUser) {
        this.context = context;
        this.mChattingState = mUser;
    }

    /**
     * Live rows from the screen, appended. hasShowUnreadMessage is true for the unread batch shown
     * when the chat opens, and then also posts the unread-count event (see addData).
     */
    public void addList(List<MessageShowBaseEntity> list, boolean hasShowUnreadMessage) {
        addData(list, hasShowUnreadMessage);
    }

    /**
     * History rows from the local store or a pull, newest first, put in front of the list (see
     * addCacheData). Besides the rows the screen hands over the list view, the vender and the last
     * message id, and null for extra; the rows alone decide what is added here.
     */
    public void loadCacheMessage(List<MessageShowBaseEntity> list, Object extra, RecyclerView recyclerView,
                                 String venderId, String lastMsgId) {
        addCacheData(list);
    }

    /**
     * New send state of the row whose packet id is msgId (see updateSendState).
     */
    public void updateMsg(String msgId, int state) {
        updateSendState(msgId, state);
    }

    /**
     * The message msgId was read by the other side.
     */
    public void updateReadAck(String msgId) {
        updateStatusByMsgId(MultiStatus.READ_STATUS, msgId);
    }

    /**
     * The message msgId was revoked; its row is drawn as a revoke tip from now on.
     */
    public void updateRevokeAck(String msgId) {
        updateStatusByMsgId(MultiStatus.REVOKE_STATUS, msgId);
    }

    /**
     * The message msgId was deleted on the server; its row goes (see updateDeleteMsg).
     */
    public void clearSingleMsg(String msgId) {
        updateDeleteMsg(msgId);
    }

    /**
     * Template data arrived for the row with this entityId: response is the answer's JSON and
     * templateType the template it is parsed as (see updateTemplateData).
     */
    public void updateTemplateMessage(int entityId, String response, String templateType) {
        updateTemplateData(entityId, response, templateType, false);
    }

    /**
     * The template request for the row with this entityId failed; the row is marked and redrawn.
     */
    public void updateTemplateStatus(int entityId, String templateType) {
        updateTemplateData(entityId, null, templateType, true);
    }

    /**
     * Returns the adapter to an empty chat: rows, ids, stored positions and the time-header base
     * are all cleared, and one full refresh is sent.
     */
    public void reset() {
        identifyChangeSysList.clear();
        downMsgList.clear();
        chatInfoList.clear();
        msgIdSet.clear();
        lastOrderIndex = -1;
        lastVerifyCodeViewIndex = -1;
        lastCacheMsgIndex = -1;
        // With initTimeStamp back to false, the next chat message added gets a time header no
        // matter how close its timestamp is.
        initTimeStamp = false;
        timeStamp_base_new = 0;
        notifyDataSetChanged();

        // showUnreadStatus becomes true only when the setting equals the string "1"; a null or any
        // other value gives false.
        mChattingState.showUnreadStatus = TextUtils.equals("1", AppSetting.getInst().getReadStatusSwitch());
    }

    /**
     * Appends live rows. "scroll_end" is posted only when at least one row was really added.
     * "show_unread_message_number" is posted whenever the flag is set, even if every row was a
     * duplicate.
     */
    public void addData(List<MessageShowBaseEntity> messageShowEntityList, boolean hasShowUnreadMessage) {
        LogUtils.d(TAG, "addMessageShowEntityList:" + messageShowEntityList);
        if (chatInfoList != null) {
            boolean hasNewMsg = addMessageList(messageShowEntityList, false);
            if (hasNewMsg) {
                EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "scroll_end"));
            }
            if (hasShowUnreadMessage) {
                EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "show_unread_message_number"));
            }

        }
    }

    /**
     * Puts history rows in front. Any scroll event for the first history batch is posted inside
     * addMessageList, not here.
     */
    public void addCacheData(List<MessageShowBaseEntity> messageShowEntityList) {
        LogUtils.d(TAG, "addCacheData:" + messageShowEntityList);
        if (chatInfoList != null) {
            addMessageList(messageShowEntityList, true);
        }
    }

    /**
     * Scans every row rather than stopping at the first match, so when several rows share the
     * entityId each gets the same flag and only the last match is redrawn. An early return skips
     * the redraw entirely, even though requestTemplateDataFail has already been written on the
     * matched row.
     */
    public void updateTemplateData(int recyclerViewItemId, String templateData, String templateType, boolean requestFail) {
        LogUtils.d(TAG, "updateTemplateData entityId:" + recyclerViewItemId + "  templateData:" + templateData + "  templateType:" + templateType
                + "  fail:" + requestFail);
        int updatePostion = -1;
        for (int i = 0; i < chatInfoList.size(); i++) {
            MessageShowBaseEntity type = chatInfoList.get(i);
            if (recyclerViewItemId == type.entityId) {
                //表示更新的不准确 模板网络数据请求错误
                type.requestTemplateDataFail = requestFail;
                if (!requestFail) {
                    // Down text rows expect the answer as JSON whose "result" string is passed to
                    // processTemplateData. A missing "result" key makes getString throw, and the
                    // catch returns without a redraw.
                    if (type instanceof ChatDownTextEntity) {
                        if (!TextUtils.isEmpty(templateData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(templateData);
                                String result = jsonObject.getString("result");
                                //数据重组 根据模板返回的数据类型分类
                                type.templateData = MessageShowUitl.processTemplateData(result.toString(), templateType);
                                // A null parse result leaves the row unredrawn, but the null has
                                // already replaced any earlier templateData on it.
                                if (type.templateData == null) {
                                    return;//数据解析为空，不再更新界面
                                }
                                updatePostion = i;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    } else if (type instanceof ChatUpTextEntity) {
                        if (!TextUtils.isEmpty(templateData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(templateData);
                                String result = jsonObject.getString("result");
                                type.templateData = MessageShowUitl.processTemplateData(result.toString(), templateType);
                                if (type.templateData == null) {
                                    return;//数据解析为空，不再更新界面
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;//数据解析为空，不再更新界面
                            }
                            // A delayed full refresh is scheduled only for up text rows whose
                            // msgState.state is 10. Such a row is drawn twice: once at once
                            // through notifyItemChanged below, and again 500 ms later by
                            // notifyDataSetChanged.
                            if (type.msgState != null && type.msgState.state == 10) {
                                //延迟500毫秒再刷新一次
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                }, 500);
                                updatePostion = i;
                            }
                        }
                    } else if (type instanceof ChatUpSendOrderEntity) {
                        // For order-send rows the "result" value is read with optString, so a
                        // missing key gives "" and the method returns without a redraw.
                        if (!TextUtils.isEmpty(templateData)) {
                            try {
                                JSONObject orderIdJson = new JSONObject(templateData.toString());
                                templateData = orderIdJson.optString("result", "");
                                if (!TextUtils.isEmpty(templateData)) {
                                    type.templateData = MessageShowUitl.processTemplateData(templateData, templateType);
                                    // As with up text rows, a full refresh follows 500 ms after
                                    // the immediate item change.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    }, 500);
                                    updatePostion = i;
                                } else {
                                    return;//数据解析为空，不再更新界面
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;//数据解析为空，不再更新界面
                            }
                        }
                    } else if (type instanceof ChatDownMsgResultEntity) {
                        // Result rows take the raw response string with no JSON unwrapping, and a
                        // null response is passed through unchanged.
                        type.templateData = MessageShowUitl.processTemplateData(templateData, templateType);
                    }
                }
                // Reached for every match that did not return early: failed requests, empty
                // responses and the other entity types are all redrawn.
                updatePostion = i;
            }
        }
        if (updatePostion != -1) {
            notifyItemChanged(updatePostion);
        }
    }

    /**
     * 消息去重
     */
    private boolean checkUpdate(MessageShowBaseEntity newEntity) {
        LogUtils.d(TAG, "checkUpdate newEntity:" + newEntity);
        // A row without a packet id is never deduplicated: false is returned, so it is always
        // added, and its id is never entered in msgIdSet.
        if (newEntity == null || newEntity.packet == null || newEntity.packet.id == null) {
            return false;
        }
        // A packet id already in msgIdSet means the message is on screen; only its state is merged
        // into the existing row, and true tells the caller not to add it again. A stored copy that
        // is still sending adds nothing: it was read before the send ended, and the row may show
        // the message sent or failed by now.
        if (msgIdSet.contains(newEntity.packet.id)) {
            LogUtils.d(TAG, "checkUpdate find packetid:" + newEntity.packet.id);
            if (!newEntity.localState.isCacheMessage || newEntity.msgState == null
                    || newEntity.msgState.state != EnumMessageSendStatus.MSG_SENDING.value()) {
                updateMsgState(newEntity.packet.id, newEntity.msgState);
            }
            return true;
        }

        // Parameter entities never become rows, because true is returned for all of them. A live
        // one with JIMIParameterTemplateData and a TcpDownAnswer packet opens
        // FragmentParameterWindow instead. Its id is not put in msgIdSet, so each live delivery
        // opens the window again.
        if (newEntity instanceof ChatDownParameterEntity) {
            //仅实时消息展示参数窗口  历史缓存不展示
            if (!newEntity.localState.isCacheMessage && newEntity.templateData instanceof JIMIParameterTemplateData && newEntity.packet instanceof TcpDownAnswer) {
                JIMIParameterTemplateData type = (JIMIParameterTemplateData) newEntity.templateData;
                TcpChatMessageBody tcpChatMessageBody = ((TcpDownAnswer) newEntity.packet).body;

                FragmentParameterWindow fragmentParameterWindow = FragmentParameterWindow.getInstance(type, (TcpDownAnswer) newEntity.packet, mChattingState, tcpChatMessageBody.template.nativeId);
                // The window opens only when the context is a FragmentActivity, through its
                // framework fragment manager. An exception from show is printed and the entity is
                // still dropped.
                if (context instanceof FragmentActivity) {
                    try {
                        fragmentParameterWindow.show(((FragmentActivity) context).getFragmentManager(), "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // hasExproMta lives on the entity object, so exposure is sent once per object; the
                // isCacheMessage check repeats the outer one and is always true to pass here.
                if (!newEntity.localState.hasExproMta && !newEntity.localState.isCacheMessage) {
                    newEntity.localState.hasExproMta = true;
                    String packetId = "";
                    if (newEntity != null && newEntity.packet != null) {
                        packetId = "_" + newEntity.packet.id;
                    }
                    // The label is venderId, then "_" with the packet id, then "_"; for example
                    // venderId "12" and id "ab" give "12_ab_".
                    JDMtaUtils.sendExposureData(context, ChattingRecyclerViewAdapter.class.getSimpleName(),
                            "DongdongChat_Main", mChattingState.mVenderId + packetId + "_", "DongdongChat_JimiModuleCardExpo", tcpChatMessageBody.template.nativeId, null, null, null);
                }
            }
            return true;
        }
        // Only rows that will really be added register their id, so the next copy of the same
        // message goes down the merge path above.
        msgIdSet.add(newEntity.packet.id);
        return false;
    }

    /**
     * Returns true when at least one row passed checkUpdate. isCacheMessage is written on every
     * input entity before checkUpdate runs, because the merge rule and the parameter-window rule
     * both read it.
     */
    private boolean addMessageList(List<MessageShowBaseEntity> newList, boolean isCache) {
        boolean addNewChatMsg = false;
        if (newList != null && !newList.isEmpty()) {
            List<MessageShowBaseEntity> viewEntityList = new ArrayList<>();
            for (int i = 0; i < newList.size(); i++) {
                MessageShowBaseEntity newEntity = newList.get(i);
                if (isCache) {
                    newEntity.localState.isCacheMessage = true;
                } else {
                    newEntity.localState.isCacheMessage = false;
                }
                if (!checkUpdate(newEntity)) {
                    LogUtils.d(TAG, "add newEntity:" + newEntity);
                    viewEntityList.add(newEntity);
                    // Performance reports go only for "chat_message" rows: every history row
                    // reports "3", and a live row reports only when its direction is 1, with "2"
                    // if it was offline and "1" if not.
                    if (validChatMessage(newEntity) && newEntity.packet != null) {
                        if (isCache) {
                            DDMtaUtils.sendPerformanceData(App.getAppContext(), false, newEntity.packet.id, "", newEntity.packet.from, newEntity.packet.to, "clientRecShowChatMsg", ChattingRecyclerViewAdapter.class, null, "3", mChattingState.mVenderId);
                        } else {
                            if (newEntity != null && newEntity.msgState != null && newEntity.msgState.direction == 1) {
                                DDMtaUtils.sendPerformanceData(App.getAppContext(), false, newEntity.packet.id, "", newEntity.packet.from, newEntity.packet.to, "clientRecShowChatMsg", ChattingRecyclerViewAdapter.class, null, newEntity.localState.isOfflineMsg ? "2" : "1", mChattingState.mVenderId);
                            }
                        }
                    }
                    addNewChatMsg = true;
                }
            }
            if (isCache) {
                //历史消息从近到远，插在头部。
                Collections.reverse(viewEntityList);
                if (!viewEntityList.isEmpty()) {
                    // On the first history batch the tip goes after the batch, between history and
                    // the rows already shown, so its position equals the batch size. For example,
                    // 5 rows fill positions 0 to 4 and the tip sits at 5; a later batch of 3 moves
                    // it to 8. The tip is counted in the size used by updateIndex and the insert
                    // notification.
                    if (lastCacheMsgIndex == -1) {
                        lastCacheMsgIndex = viewEntityList.size();
                        viewEntityList.add(new LastChatTipEntity());
                        // Posted only for the first history batch, so later pulls of older history
                        // keep the current scroll position.
                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "scroll_end"));
                    } else {
                        lastCacheMsgIndex = lastCacheMsgIndex + viewEntityList.size();
                    }
                    chatInfoList.addAll(0, viewEntityList);
                    // Stored order and verify-code positions move down by everything just inserted
                    // at the front, tip included.
                    updateIndex(viewEntityList.size());
                    long time = 0;
                    int position = 0;
                    // Prepending shifts every position, so both position lists and all time
                    // headers are rebuilt over the whole list rather than only for the new rows.
                    identifyChangeSysList.clear();
                    downMsgList.clear();
                    // Headers are recomputed top down. Time starts at 0, so the first chat row
                    // gets a header unless this is the first initialisation. Each later row gets
                    // one when it is more than 120000 ms from the previous header. For example,
                    // timestamps 1000000, 1060000 and 1150000 give a header, no header (60000
                    // apart) and a header (150000 apart).
                    for (MessageShowBaseEntity newItem : chatInfoList) {
                        judgeIsIdentifyChangeSysInfo(newItem, position);
                        judgeIsDown(newItem, position);//判断是不是接待员发过来的消息
                        if (validChatMessage(newItem)) {
                            if (!initTimeStamp) {
                                initTimeStamp = true;
                                newItem.localState.showTime = true;
                                timeStamp_base_new = newItem.packet.timestamp;
                                time = newItem.packet.timestamp;
                            } else if (Math.abs(newItem.packet.timestamp - time) > SHOW_TIME_VISIBLE_INTERVAL) {
                                newItem.localState.showTime = true;
                                time = newItem.packet.timestamp;
                            } else {
                                newItem.localState.showTime = false;
                            }
                        }
                        position++;
                    }
                    // The base becomes the last header in the whole list, so the next live row is
                    // measured against it.
                    timeStamp_base_new = time;
                    notifyItemRangeInserted(0, viewEntityList.size());
                }
            } else {
                // The new rows are not in chatInfoList yet, so the position of row i will be the
                // current size plus i.
                for (int i = 0; i < viewEntityList.size(); i++) {
                    MessageShowBaseEntity intentEvent = viewEntityList.get(i);
                    // 判断是否需要展示那条当前在线客服系统消息
                    judgeIsIdentifyChangeSysInfo(intentEvent, chatInfoList.size() + i);
                    judgeIsDown(intentEvent, chatInfoList.size() + i);
                    if (validChatMessage(intentEvent)) {
                        if (!initTimeStamp) {
                            initTimeStamp = true;
                            intentEvent.localState.showTime = true;
                            timeStamp_base_new = intentEvent.packet.timestamp;
                        } else if (Math.abs(intentEvent.packet.timestamp - timeStamp_base_new) > SHOW_TIME_VISIBLE_INTERVAL) {
                            intentEvent.localState.showTime = true;
                            timeStamp_base_new = intentEvent.packet.timestamp;
                        } else {
                            intentEvent.localState.showTime = false;
                        }
                    }
                    // Only the newest order row keeps showReselect. If the previous one is already
                    // in the list it is cleared and redrawn. If it came earlier in this same
                    // batch, it is cleared on the pending entity, which needs no notify. For
                    // example, with size 10 and orders at i=1 and i=3, the first sets index 11;
                    // the second clears batch item 11-10=1 and sets 13.
                    if (intentEvent instanceof ChatUpOrderEntity) {
                        if (lastOrderIndex != -1 && lastOrderIndex < chatInfoList.size() && chatInfoList.get(lastOrderIndex) instanceof ChatUpOrderEntity) {
                            ((ChatUpOrderEntity) chatInfoList.get(lastOrderIndex)).showReselect = false;
                            notifyItemChanged(lastOrderIndex);
                        } else if (lastOrderIndex >= chatInfoList.size() && lastOrderIndex - chatInfoList.size() < i && viewEntityList.get(lastOrderIndex - chatInfoList.size()) instanceof ChatUpOrderEntity) {
                            ((ChatUpOrderEntity) viewEntityList.get(lastOrderIndex - chatInfoList.size())).showReselect = false;
                        }
                        lastOrderIndex = chatInfoList.size() + i;
                        ((ChatUpOrderEntity) intentEvent).showReselect = true;
                    }
                    if (intentEvent instanceof ChatDownMsgResultEntity) {
                        // The cast expects every ChatDownMsgResultEntity to carry a
                        // TcpDownChatMessageResult packet; only codes 185 and 186 take part in the
                        // validity rule below.
                        TcpDownChatMessageResult resultPacket = (TcpDownChatMessageResult) intentEvent.packet;
                        if (resultPacket != null && resultPacket.body != null && (185 == resultPacket.body.code || 186 == resultPacket.body.code)) {
                            // Same two-case rule as for orders: the previous row is invalidated in
                            // the list with a redraw, or in the pending batch without one, and the
                            // new row becomes the tracked one.
                            if (lastVerifyCodeViewIndex != -1 && lastVerifyCodeViewIndex < chatInfoList.size()) {
                                chatInfoList.get(lastVerifyCodeViewIndex).localState.valid = false;
                                notifyItemChanged(lastVerifyCodeViewIndex);
                            } else if (lastVerifyCodeViewIndex >= chatInfoList.size() && lastVerifyCodeViewIndex - chatInfoList.size() < i) {
                                viewEntityList.get(lastVerifyCodeViewIndex - chatInfoList.size()).localState.valid = false;
                            }
                            lastVerifyCodeViewIndex = chatInfoList.size() + i;
                        }
                    }
                }

                // One insert notification covers the whole batch at the old end of the list.
                if (viewEntityList.size() > 0) {
                    int index = chatInfoList.size();
                    chatInfoList.addAll(viewEntityList);
                    notifyItemRangeInserted(index, viewEntityList.size());
                }
            }
            try {
                //为身份变更系统消息之后最近的一条接待员消息设置展示昵称
                if (!TextUtils.equals(mChattingState.mVenderId, "1")) {
                    if (identifyChangeSysList != null && identifyChangeSysList.size() > 0) {
                        List<Integer> tmpSysNameList = new ArrayList<>();
                        for (int i = 0; i < identifyChangeSysList.size(); i++) {//遍历系统列表
                            Integer sysPotion = identifyChangeSysList.get(i);//获取系统位置
                            for (int y = 0; y < downMsgList.size(); y++) {
                                Integer downPotion = downMsgList.get(y);//当前接待员消息位置
                                if (downPotion > sysPotion && !TextUtils.isEmpty(mChattingState.mVenderNameNew) && downPotion <
                                        chatInfoList.size()) {//接待员消息位置 > 系统消息位置，找到最近的一个消息。
                                    MessageShowBaseEntity messageShowBaseEntity2 = chatInfoList.get(downPotion);//获取对应接待员消息
                                    MessageShowBaseEntity messageShowBaseEntity1 = chatInfoList.get(sysPotion);
                                    messageShowBaseEntity2.localState.need2ShowDownNickName = true;
                                    // With vender name "Shop" and identity "agent" the label is
                                    // "Shop:agent"; without an identity the fixed fallback label
                                    // follows the colon.
                                    if (messageShowBaseEntity1 != null && messageShowBaseEntity1.msgState != null && !TextUtils.isEmpty(messageShowBaseEntity1.msgState.identify))
                                        messageShowBaseEntity2.localState.showDownNickName = mChattingState.mVenderNameNew + ":" + messageShowBaseEntity1.msgState.identify;
                                    else
                                        messageShowBaseEntity2.localState.showDownNickName = mChattingState.mVenderNameNew + ":" + "在线客服";//设置展示消息
                                    notifyItemChanged(downPotion);
                                    tmpSysNameList.add(sysPotion);
                                    break;
                                }
                            }
                        }
                        identifyChangeSysList.removeAll(tmpSysNameList);
                        tmpSysNameList.clear();
                    }
                }
            }catch (Exception e){

            }

        }
        return addNewChatMsg;
    }

    /**
     * True only when the packet type equals "chat_message"; a null entity or packet gives false.
     * The do-while(false) serves only as a block to break out of.
     */
    private boolean validChatMessage(MessageShowBaseEntity entity) {
        boolean valid = false;
        do {
            if (entity == null || entity.packet == null) {
                break;
            }
            if ("chat_message".equals(entity.packet.type)) {
                valid = true;
            }
        } while (false);

        return valid;
    }

    /**
     * Called after rows are put in front. It leaves -1 untouched and does not move
     * lastCacheMsgIndex or the position lists, which the caller sets itself.
     */
    private void updateIndex(int count) {
        if (chatInfoList != null) {
            if (lastOrderIndex != -1) {
                lastOrderIndex += count;
            }
            if (lastVerifyCodeViewIndex != -1) {
                lastVerifyCodeViewIndex += count;
            }
        }
    }

    /**
     * A null state is ignored. The first row with that packet id takes the new values through copy
     * on its existing msgState, so that row must already have a msgState.
     */
    public void updateMsgState(String msgId, MessageShowBaseEntity.MsgState msgState) {
        LogUtils.d(TAG, "updateMsgState:" + msgId);
        if (msgState == null) {
            return;
        }
        int updateSuperPosition = -1;
        for (int i = 0; i < chatInfoList.size(); i++) {
            MessageShowBaseEntity messageShowBaseEntity = chatInfoList.get(i);
            if (messageShowBaseEntity.packet != null && messageShowBaseEntity.packet.id != null && msgId != null && messageShowBaseEntity.packet.id.equals(msgId)) {
                updateSuperPosition = i;
                break;
            }
        }
        if (updateSuperPosition != -1) {
            MessageShowBaseEntity messageShowBaseEntity2 = chatInfoList.get(updateSuperPosition);
            messageShowBaseEntity2.msgState.copy(msgState);
            LogUtils.d(TAG, "updateMsgState:" + msgState);
            notifyItemChanged(updateSuperPosition);
        }
    }


    /**
     * Only the state number of the first matching row changes; a null msgId matches nothing, and
     * an unknown id changes nothing and sends no notify.
     */
    public void updateSendState(String msgId, int state) {
        LogUtils.d(TAG, "updateSendState:" + msgId + "  state：" + state);
        int updateSuperPosition = -1;
        for (int i = 0; i < chatInfoList.size(); i++) {
            MessageShowBaseEntity messageShowBaseEntity = chatInfoList.get(i);
            if (messageShowBaseEntity.packet != null && messageShowBaseEntity.packet.id != null && msgId != null && messageShowBaseEntity.packet.id.equals(msgId)) {
                updateSuperPosition = i;
                break;
            }
        }
        if (updateSuperPosition != -1) {
            MessageShowBaseEntity messageShowBaseEntity2 = chatInfoList.get(updateSuperPosition);
            messageShowBaseEntity2.msgState.state = state;
            notifyItemChanged(updateSuperPosition);
        }
    }

    /**
     * Removes the first row with this packet id and keeps the two stored positions in step. A
     * later position moves up by one and the removed one becomes -1; for example, lastOrderIndex 7
     * becomes 6 when row 3 goes. lastCacheMsgIndex and the position lists are left unchanged.
     */
    public void updateDeleteMsg(String msgId) {
        int updateSuperPosition = -1;
        for (int i = 0; i < chatInfoList.size(); i++) {
            MessageShowBaseEntity messageShowBaseEntity = chatInfoList.get(i);
            if (messageShowBaseEntity.packet != null && messageShowBaseEntity.packet.id != null && msgId != null && messageShowBaseEntity.packet.id.equals(msgId)) {
                updateSuperPosition = i;
                break;
            }
        }
        if (updateSuperPosition != -1) {
            chatInfoList.remove(updateSuperPosition);
            if (lastVerifyCodeViewIndex > updateSuperPosition) {
                lastVerifyCodeViewIndex--;
            } else if (lastVerifyCodeViewIndex == updateSuperPosition) {
                lastVerifyCodeViewIndex = -1;
            }
            if (lastOrderIndex > updateSuperPosition) {
                lastOrderIndex--;
            } else if (lastOrderIndex == updateSuperPosition) {
                lastOrderIndex = -1;
            }
            notifyItemRemoved(updateSuperPosition);
        }
    }

    /**
     * Picks which field updateStatusByMsgId writes on the matched row.
     */
    public enum MultiStatus {READ_STATUS, REVOKE_STATUS}

    /**
     * An empty id, or an id matching no row, returns without a redraw. READ sets readAck to READ.
     * REVOKE writes the "revoke_message" marker that getItemViewType turns into the revoke tip
     * view, and the redraw at the end makes that swap take effect.
     */
    public void updateStatusByMsgId(MultiStatus multiStatus, String payload) {
        LogUtils.d(TAG, "updateReadAck:" + payload);
        if (TextUtils.isEmpty(payload)) return;
        int updateSuperPosition = -1;
        for (int i = 0; i < chatInfoList.size(); i++) {
            MessageShowBaseEntity messageShowBaseEntity = chatInfoList.get(i);
            if (messageShowBaseEntity.packet != null && messageShowBaseEntity.packet.id != null && messageShowBaseEntity.packet.id.equals(payload)) {
                updateSuperPosition = i;
                break;
            }
        }
        switch (multiStatus) {
            case READ_STATUS: {
                if (updateSuperPosition != -1) {
                    MessageShowBaseEntity messageShowBaseEntity2 = chatInfoList.get(updateSuperPosition);
                    if (messageShowBaseEntity2.msgState != null)
                        messageShowBaseEntity2.msgState.readAck = EnumReadAck.READ.value();
                    LogUtils.d(TAG, "updateMsgState:" + messageShowBaseEntity2.msgState);
                } else {
                    return;
                }
            }
            break;
            case REVOKE_STATUS: {
                if (updateSuperPosition != -1) {
                    MessageShowBaseEntity revokeMsgEntity = chatInfoList.get(updateSuperPosition);
                    if (revokeMsgEntity.msgState != null)
                        revokeMsgEntity.msgState.revoke = "revoke_message";
                } else {
                    return;
                }
            }
            break;
            default:
                return;
        }

        notifyItemChanged(updateSuperPosition);
    }

    /**
     * Builds the media gallery in list order from up-ask and down-answer packets that have a body.
     * Images always take part; videos take part only when the video switch equals "1". Each entry
     * records its row position so the gallery can map back to the chat.
     */
    public ArrayList<Image> getAllList() {
        ArrayList<Image> list = new ArrayList<>();
        for (int i = 0; i < chatInfoList.size(); i++) {
            TcpChatMessageBody type = null;
            MessageShowBaseEntity messageShowBaseEntity = chatInfoList.get(i);
            if (messageShowBaseEntity.packet instanceof TcpUpAsk) {
                if (((TcpUpAsk) messageShowBaseEntity.packet).body == null)
                    continue;
                type = ((TcpUpAsk) messageShowBaseEntity.packet).body;
            } else if (messageShowBaseEntity.packet instanceof TcpDownAnswer) {
                if (((TcpDownAnswer) messageShowBaseEntity.packet).body == null)
                    continue;
                type = ((TcpDownAnswer) messageShowBaseEntity.packet).body;
            } else
                continue;
            if (type.type.equals("image")) {
                String uri = "";
                // Image source order is the remote url, then the remote thumbnail, then the local
                // path, then the local thumbnail; the chosen value is used for both thumbnail and
                // full image.
                if (TextUtils.isEmpty(type.url) && TextUtils.isEmpty(type.thumbnail)) {
                    if (TextUtils.isEmpty(messageShowBaseEntity.msgState.localUrlPath)) {
                        uri = messageShowBaseEntity.msgState.localThumbUrlPath;
                    } else uri = messageShowBaseEntity.msgState.localUrlPath;
                } else {
                    if (TextUtils.isEmpty(type.url)) {
                        uri = type.thumbnail;
                    } else {
                        uri = type.url;
                    }

                }
                if (!TextUtils.isEmpty(uri) && uri.startsWith("/storage/")) {
                    uri = "file://" + uri;
                }
                Image image = new Image();
                image.setThumbnailPath(uri);
                image.setImagePath(uri);
                image.setPosition(chatInfoList.indexOf(messageShowBaseEntity));
                list.add(image);
            } else if ("1".equals(AppSetting.getInst().getVideoSwitch()) && TextUtils.equals("video", type.type)) {
                String thumbnailPath = "";
                String resourceUrl = "";
                if (TextUtils.isEmpty(type.url)) {
                    resourceUrl = messageShowBaseEntity.msgState.localUrlPath;
                } else {
                    resourceUrl = type.url;
                }
                if (!TextUtils.isEmpty(resourceUrl) && resourceUrl.startsWith("/storage/")) {
                    resourceUrl = "file://" + resourceUrl;
                }
                if (TextUtils.isEmpty(type.thumbnail)) {
                    thumbnailPath = messageShowBaseEntity.msgState.localThumbUrlPath;
                } else {
                    thumbnailPath = type.thumbnail;
                }
                if (!TextUtils.isEmpty(thumbnailPath) && thumbnailPath.startsWith("/storage/")) {
                    thumbnailPath = "file://" + thumbnailPath;
                }
                LogUtils.e(TAG, "thumbnailPath:" + thumbnailPath + ",resourceUrl:" + resourceUrl);
                Image image = new Image();
                image.setThumbnailPath(thumbnailPath);
                image.setImagePath("");
                image.setmResourceUrl(resourceUrl);
                image.setIsVideo(true);
                image.setPosition(chatInfoList.indexOf(messageShowBaseEntity));
                list.add(image);
            }
        }
        return list;
    }


    /**
     * Maps each view-type constant to one view class wrapped in BaseChatViewHolder. Several types
     * (system tip, evaluate result, system info, transfer notice, revoke and receive red packet)
     * share ChatSystemTipView. A type without a branch here falls to ChatUnknownView, so a new
     * view type needs a branch as well as a constant.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        BaseChatViewHolder viewHolder = null;
        if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_TEXT) {
            viewHolder = new BaseChatViewHolder(new ChatDownTextView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_TEXT) {
            viewHolder = new BaseChatViewHolder(new ChatUpTextView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_SYSTEM_TIP) {
            viewHolder = new BaseChatViewHolder(new ChatSystemTipView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_LAST_CHAT_TIP) {
            viewHolder = new BaseChatViewHolder(new LastChatTipView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_CONFORM) {
            viewHolder = new BaseChatViewHolder(new ChatOrderConfirmTemplateView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_CARD_ORDER) {
            viewHolder = new BaseChatViewHolder(new ChatOrderUpTemplateView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_INVITE_EVALUATE) {
            viewHolder = new BaseChatViewHolder(new ChatDownEvaluateView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_EVALUATE_RESULT) {
            viewHolder = new BaseChatViewHolder(new ChatSystemTipView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_IMAGE) {
            viewHolder = new BaseChatViewHolder(new ChatUpImageView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_IMAGE) {
            viewHolder = new BaseChatViewHolder(new ChatDownImageView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SYSTEM_INFO) {
            viewHolder = new BaseChatViewHolder(new ChatSystemTipView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_WAITING_SEND_ORDER) {
            viewHolder = new BaseChatViewHolder(new ChatOrderSendTemplateView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_MESSAGE_CHAT_RESULT) {
            viewHolder = new BaseChatViewHolder(new ChatDownMessageResultView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_CHAT_GUIDE) {
            viewHolder = new BaseChatViewHolder(new ChatDownGuideView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_TRANSFER_NOTICE) {
            viewHolder = new BaseChatViewHolder(new ChatSystemTipView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_MENU) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiMenuView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_JIMI) {
            viewHolder = new BaseChatViewHolder(new ChatDownProductJimiView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_PRODUCT_LIST) {
            viewHolder = new BaseChatViewHolder(new ChatDownProductListView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_ROAD) {
            viewHolder = new BaseChatViewHolder(new ChatDownRoadView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_LIST) {
            viewHolder = new BaseChatViewHolder(new ChatDownOrderListView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_BOOLEAN) {
            viewHolder = new BaseChatViewHolder(new ChatDownJIMIBooleanView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_TRANSFER) {
            viewHolder = new BaseChatViewHolder(new ChatDownTransferView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_DELIVERY_FIRST) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiDeliveryFirstView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_JIMI) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiOrderView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SERVICE_TICKET) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiServiceTicketView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_SERVICE_TICKET) {
            viewHolder = new BaseChatViewHolder(new ChatUpSingleServiceTicketView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_CUT_JIMI) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiCutView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_PACK_LIST) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiPackView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SINGLE_ORDER_CARD) {
            viewHolder = new BaseChatViewHolder(new ChatOrderUpJimiTemplateView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_SKILL_GROUP) {
            viewHolder = new BaseChatViewHolder(new ChatDownJIMISkillGroupView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_QUICK_CARD) {
            viewHolder = new BaseChatViewHolder(new ChatJimiQuickCardView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_REMINDERS) {
            viewHolder = new BaseChatViewHolder(new ChatDownRemindersView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_PICTURE_TEXT) {
            viewHolder = new BaseChatViewHolder(new ChatDownPictureTextView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_HTML) {
            viewHolder = new BaseChatViewHolder(new ChatDownHtmlView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_PROMOTION) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiPromotionView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_COUPON) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiCouponListView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_RECEIPT) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiReceiptView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_jIMI_WEATHER) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiWeatherView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_AUTO_TRANSFER) {
            viewHolder = new BaseChatViewHolder(new ChatDownAutoTransferView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_REPEAK_ASK == type) {
            viewHolder = new BaseChatViewHolder(new ChatDownRepeakAskView(context));
        } else if (type == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_JIMI_EVALUATE) {
            viewHolder = new BaseChatViewHolder(new ChatDownJimiEvaluateView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_ORDER_MULTI_MODE == type) {
            viewHolder = new BaseChatViewHolder(new ChatDownOrderMultiModeView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_VIDEO == type) {
            viewHolder = new BaseChatViewHolder(new ChatDownVideoView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_VIDEO == type) {
            viewHolder = new BaseChatViewHolder(new ChatUpVideoView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_REVOKE == type) {
            viewHolder = new BaseChatViewHolder(new ChatSystemTipView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_FILE == type) {
            viewHolder = new BaseChatViewHolder(new ChatDownFileView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_UP_RED_PACKET == type) {
            viewHolder = new BaseChatViewHolder(new ChatUpRedPacketView(context));
        } else if (ChatConstants.ChatViewStyle.VIEW_TYPE_RECEIVE_RED_PACKET == type) {
            viewHolder = new BaseChatViewHolder(new ChatSystemTipView(context));
        } else {
            viewHolder = new BaseChatViewHolder(new ChatUnknownView(context));
        }
        // Every holder gets the shared chatting state before it is returned, whichever view it
        // wraps.
        viewHolder.init(mChattingState);
        return viewHolder;
    }

    /**
     * The row's current position is written into its state before update, because front inserts
     * and removals change positions and the view may read it while drawing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseChatViewHolder) {
            MessageShowBaseEntity type = chatInfoList.get(position);
            type.localState.position = position;
            ((BaseChatViewHolder) holder).update(type);
        }
    }

    /**
     * Records an identity-change row: only when the vender is not "1", the packet is a
     * TcpDownAnswer drawn as system info, its body type is "control" and its action code is
     * "identity".
     */
    private void judgeIsIdentifyChangeSysInfo(MessageShowBaseEntity msg, int position) {
        //venderId 为 1 时不处理
        if (!TextUtils.equals(mChattingState.mVenderId, "1")) {
            if (msg.packet instanceof TcpDownAnswer) {
                //记录身份变更系统消息在消息列表中的位置
                if (msg.getViewType() == ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SYSTEM_INFO) {
                    TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) msg.packet;
                    if (tcpDownAnswer != null && tcpDownAnswer.body != null && TextUtils.equals(tcpDownAnswer.body.type,
                            "control") && !TextUtils.isEmpty(tcpDownAnswer.body.action.code) && tcpDownAnswer.body.action.code.equals("identity")) {
                        identifyChangeSysList.add(position);
                    }
                }
            }
        }
    }

    /**
     * Receptionist rows are those with direction 1, except system-info rows, and only for venders
     * other than "1"; their positions feed the nickname step.
     */
    private void judgeIsDown(MessageShowBaseEntity msg, int position) {
        //venderId 为 1 时不处理
        if (!TextUtils.equals(mChattingState.mVenderId, "1")) {
            if (msg != null && msg.msgState != null && msg.msgState.direction == 1) {
                //排除系统消息拿到的消息
                if (msg.getViewType() != ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_SYSTEM_INFO) {
                    //记录接待员消息位置
                    downMsgList.add(position);
                }
            }
        }
    }

    /**
     * A revoked row is drawn as the revoke tip whatever its own type is; every other row uses the
     * view type its entity reports.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        MessageShowBaseEntity entity = chatInfoList.get(position);
        if (entity != null && entity.msgState != null && "revoke_message".equals(entity.msgState.revoke)) {
            type = ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_REVOKE;
        } else {
            type = entity.getViewType();
        }

        return type;
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it skip the notify
     * calls and the position bookkeeping.
     */
    public List<MessageShowBaseEntity> getChatInfoList() {
        return chatInfoList;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the backing list; the null check yields 0.
        return chatInfoList == null ? 0 : chatInfoList.size();
    }
}
