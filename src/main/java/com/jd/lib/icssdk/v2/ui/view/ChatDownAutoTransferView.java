/*
 * Renders an automated-assistant reply that offers a handover to a human agent, and sends the
 * handover request. update() reads the transfer info in the entity's template and picks one of
 * four layouts: a clickable list of skill groups, a single transfer button, or an automatic send.
 * The automatic send can go with or without a group id. Clicks and automatic sends go through
 * transferJimiToHuman, which may first ask the hosting ActivityChattingNew to show a bottom
 * dialog. It then calls sendAutoTransMsg, or sendOldTransMsg when no group id exists. These build
 * the outgoing ask plus a chat-info JSON, post them on EventBus, update the shared ChattingState
 * and report analytics through JdMtaExposureAndClickHandle.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiAutoTransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat row view bound through IChatView. init must run before update, because update uses the
 * child views that init looks up.
 */
public class ChatDownAutoTransferView extends RelativeLayout implements IChatView<ChatDownAutoTransferEntity>
{
    /**
     * Single transfer button. Its background and enabled flag mirror
     * entity.isTransferButtonClicked.
     */
    LinearLayout ll_transfer;
    /**
     * ll_root wraps everything and is hidden when the entity has no usable transfer info.
     * ll_group_list holds one inflated row per skill group.
     */
    private LinearLayout ll_group_list,ll_root;
    /**
     * Shared chat session state. The send methods overwrite its group id and vendor id and edit
     * its chat-info map, so later messages see these changes.
     */
    private ChattingState mChattingState;
    /**
     * Holds "_" followed by the packet id, set in update. It is appended to the vendor id in click
     * reports, for example vendor "V" and packet id "p9" give "V_p9_".
     */
    private String sendUUID = "";
    /**
     * Set in update from the transfer info's userType. It decides the trailing "1" or "0" on every
     * analytics parameter string.
     */
    private boolean mIsPlus = false;
    /**
     * Its text switches between two transfer captions, depending on mIsPlus.
     */
    private TextView btn_transfer_two;
    /**
     * Kept for resource lookups and inflation. Every constructor fills it, so it is never left
     * unset.
     */
    Context mContext;

    public ChatDownAutoTransferView(Context context)
    {
        super(context);
        mContext = context;
    }

    public ChatDownAutoTransferView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public ChatDownAutoTransferView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Inflates the row layout into this view and caches the children that update changes. It also
     * stores the state that every later send and report reads.
     */
    @Override
    public void init(final ChattingState state)
    {
        mChattingState = state;
        final LayoutInflater lf = LayoutInflater.from(getContext());
        lf.inflate(R.layout.chat_item_down_auto_transfer, this);
        ll_group_list = (LinearLayout) findViewById(R.id.ll_group_list);
        ll_transfer = (LinearLayout) findViewById(R.id.ll_transfer);
        ll_root = (LinearLayout) findViewById(R.id.root_layout);
        btn_transfer_two = (TextView) findViewById(R.id.btn_transfer_two);
    }

    /**
     * Rebuilds the whole row from the entity on every bind. Click flags and auto-send guards live
     * on the entity and not on the view, so rebinding a message keeps its clicked look and does
     * not send twice.
     */
    @Override
    public void update(final ChatDownAutoTransferEntity entity)
    {
        if (entity != null && entity.packet != null)
        {
            // Only the packet check guards this value. The transfer branch below needs a template
            // of the right type, and it assumes that packet is a TcpDownAnswer.
            sendUUID = "_" + entity.packet.id;
        }
        if (entity != null && entity.templateData instanceof JimiAutoTransferTemplateData)
        {
            final JimiAutoTransferTemplateData data = (JimiAutoTransferTemplateData) entity.templateData;
            // The cast throws ClassCastException if the packet is any other down-message type.
            // body is shared by all the click listeners created below.
            final TcpChatMessageBody body = ((TcpDownAnswer)entity.packet).body;

            //设置按钮背景
            if (entity.isTransferButtonClicked)
            {
                ll_transfer.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_sel);
                ll_transfer.setEnabled(false);
            }
            else
            {
                ll_transfer.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_def);
                ll_transfer.setEnabled(true);
            }

            if (data != null && data.transferInfo != null)
            {
                ll_root.setVisibility(VISIBLE);
                // userType is compared with a string resource, not a literal. TextUtils.equals
                // treats two nulls as equal and a single null as unequal.
                if( TextUtils.equals(mContext.getString(R.string.transfer_is_plus_sign),data.transferInfo.userType) )
                {
                    mIsPlus = true;
                    btn_transfer_two.setText(R.string.text_transfer_to_personal_waiter);
                }
                else
                {
                    mIsPlus = false;
                    btn_transfer_two.setText(R.string.text_transfer_to_online_waiter);
                }

                final JimiAutoTransferTemplateData.TransferInfo transferInfo = data.transferInfo;

                //多个技能组列表情况
                if (transferInfo.groupList != null && transferInfo.groupList.size() > 1)
                {
                    List<JimiAutoTransferTemplateData.GroupItem> groupitems = transferInfo.groupList;

                    //修改为隐藏按钮
                    ll_transfer.setVisibility(View.GONE);

                    ll_group_list.setVisibility(View.VISIBLE);

                    // Clears earlier rows first. Without this, each rebind would add another full
                    // copy of the list.
                    ll_group_list.removeAllViews();
                    for (int i = 0; i < transferInfo.groupList.size(); i++)
                    {
                        final JimiAutoTransferTemplateData.GroupItem item = groupitems.get(i);
                        final String groupId = item.groupId;
                        final String needSecondOperation = item.needSecondOperation;
                        // Inflated with a null parent and no attach, then added with addView
                        // below, so each row is a separate child of ll_group_list.
                        final View group = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_skill_list_item,
                                null, false);
                        final TextView tv_text = (TextView) group.findViewById(R.id.tv_text);
                        final SimpleDraweeView arrow_right = (SimpleDraweeView) group.findViewById(R.id.arrow_right);

                        // A group that was picked earlier is drawn greyed out. The flag is stored
                        // on the model item, so the grey survives a rebind.
                        if (item.clicked)
                        {
                            arrow_right.setImageResource(R.drawable.arrow_grey);
                            tv_text.setTextColor(mContext.getResources().getColor(R.color.c_CCCCCC));

                        }
                        else
                        {
                            arrow_right.setImageResource(R.drawable.arrow_black);
                            tv_text.setTextColor(mContext.getResources().getColor(R.color.c_252525));
                        }
                        tv_text.setText(item.question);
                        ll_group_list.addView(group);

                        // Group rows stay clickable after being picked. Each click reports, greys
                        // the row again and starts another transfer, using the row's question as
                        // the message text.
                        group.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                JdMtaExposureAndClickHandle(false, true, "DongdongChat_2ArtificialGroup", body, entity,groupId,"");

                                    item.clicked = true;
                                    arrow_right.setImageResource(R.drawable.arrow_grey);
                                    tv_text.setTextColor(mContext.getResources().getColor(R.color.c_CCCCCC));
                                    // clickTwo is true here. It only reaches sendAutoTransMsg as
                                    // sessionFirst when a second-operation dialog is confirmed, so
                                    // only that path adds the sessionFirst fields.
                                    transferJimiToHuman(item.question, transferInfo,entity, needSecondOperation, groupId,
                                            body.template.nativeId, ((TcpDownAnswer)entity.packet).body.chatinfo.sid, true);
                            }
                        });
                    }
                    // The card exposure is sent once per entity, and never for messages restored
                    // from cache. The hasExproMta flag is set before sending, so a rebind does not
                    // report again.
                    if ((!entity.localState.hasExproMta) && (!entity.localState.isCacheMessage))
                    {
                        entity.localState.hasExproMta = true;
                        String msgId = "";
                        if(entity != null && entity.packet != null)
                        {
                            msgId = entity.packet.id;
                        }
                        // The exposure parameter is nativeId followed by "_1" or "_0". For example
                        // nativeId "N7" with mIsPlus false gives "N7_0".
                        JDMtaUtils.sendExposureData(getContext(), ChatDownProductJimiView.class.getSimpleName(), "DongdongChat_Main", mChattingState.mVenderId + "_" + msgId + "_",
                                "DongdongChat_JimiModuleCardExpo", body.template.nativeId + "_" + (mIsPlus ? "1" : "0"), null, null, null);
                    }

                }
                else  //单个技能组或者没有技能组情况
                {
                    // A non-empty groupId means a single known group. auto2Im then chooses between
                    // showing the button and transferring at once.
                    if (!TextUtils.isEmpty(transferInfo.groupId))
                    {
                        ll_group_list.setVisibility(View.GONE);
                        if (!transferInfo.auto2Im)
                        {
                            ll_transfer.setVisibility(View.VISIBLE);
                            // This exposure is reported on every update call while the button is
                            // shown, not once per entity.
                            JdMtaExposureAndClickHandle(true, true, "DongdongChat_2ArtificialExpo", body,entity,"","");
                            ll_transfer.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    JdMtaExposureAndClickHandle(false, true, "DongdongChat_2Artificial", body,entity,"","");
                                    // The clicked flag is written to the entity before sending, so
                                    // a rebind during or after the send keeps the button disabled.
                                    entity.isTransferButtonClicked = true;
                                    ll_transfer.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_sel);
                                    ll_transfer.setEnabled(false);
                                    transferJimiToHuman("", transferInfo,entity,
                                            transferInfo.needSecondOperation,
                                            transferInfo.groupId,
                                            body.template.nativeId,
                                            ((TcpDownAnswer)entity.packet).body.chatinfo.sid,false);
                                }
                            });
                        }
                        else //处理transferinfo.auto2im为true时自动转人工的情况
                        {
                            ll_transfer.setVisibility(View.GONE);
                            // The automatic transfer fires only once per entity, and never for
                            // cached history. Without the isAutoSended guard, each rebind would
                            // send another request.
                            if (!entity.isAutoSended && (!entity.localState.isCacheMessage))
                            {
                                entity.isAutoSended = true;
                                transferJimiToHuman("", transferInfo, entity, transferInfo.needSecondOperation,
                                        transferInfo.groupId, body.template.nativeId,
                                        ((TcpDownAnswer) entity.packet).body.chatinfo.sid, false);
                            }
                        }

                    }
                    else
                    {
                        // Without a groupId, a manual click uses the older request format in
                        // sendOldTransMsg, not transferJimiToHuman.
                        if(!transferInfo.auto2Im)
                        {
                            ll_transfer.setVisibility(View.VISIBLE);
                            JdMtaExposureAndClickHandle(true, false, "DongdongChat_2ArtificialExpo", body, entity,"","");
                            ll_group_list.setVisibility(View.GONE);
                            ll_transfer.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    JdMtaExposureAndClickHandle(false, false, "DongdongChat_2Artificial", body,entity,"","");
                                    entity.isTransferButtonClicked = true;
                                    ll_transfer.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_sel);
                                    ll_transfer.setEnabled(false);
                                    sendOldTransMsg(transferInfo);
                                }
                            });
                        }
                        else //auto2im为true且没有传groupId时
                        {
                            ll_transfer.setVisibility(View.GONE);
                            ll_group_list.setVisibility(View.GONE);

                            // Guarded by its own flag, isShowTranAuto2Im, separate from
                            // isAutoSended. transferInfo.groupId is empty here, so an empty group
                            // id is passed on.
                            if (!entity.isShowTranAuto2Im  && (!entity.localState.isCacheMessage))
                            {
                                entity.isShowTranAuto2Im = true;

                                transferJimiToHuman("", transferInfo,entity,
                                        transferInfo.needSecondOperation,
                                        transferInfo.groupId,
                                        body.template.nativeId,
                                        ((TcpDownAnswer)entity.packet).body.chatinfo.sid,false);
                                LogUtils.d("ChatDownAutoTransferView", "transferInfo.auto2Im : " + transferInfo.auto2Im);
                            }
                        }
                    }
                }
            }
            else
            {
                //隐藏按钮和列表
                ll_root.setVisibility(GONE);
            }
        }
        else
        {
            //隐藏按钮和列表
            ll_root.setVisibility(GONE);
        }
    }

    /**
     * Decides between sending now and showing a bottom dialog first. It stores the
     * second-operation details on the entity so the dialog and the float reports can read them. It
     * assumes the view's context is an ActivityChattingNew, because the cast throws otherwise.
     */
    final void transferJimiToHuman(String message,JimiAutoTransferTemplateData.TransferInfo transferInfo, ChatDownAutoTransferEntity entity
            , String secondOperation, String groupId, String nativeId, String sid, Boolean clickTwo)
    {
        boolean needSend = true;
        // An empty or null secondOperation skips every dialog, so needSend stays true and the
        // request goes out at once.
        if(!TextUtils.isEmpty(secondOperation))
        {
            entity.secondOperation = secondOperation;
            entity.groupId = groupId;
            entity.sid = sid;
            entity.nativeId = nativeId;
            // Values "1" and "2" open dialog type 5, and "3" opens type 6. Any other non-empty
            // value is stored on the entity but still sends immediately.
            if("1".equals(secondOperation) || "2".equals(secondOperation))
            {
                needSend = false;
                JdMtaExposureAndClickHandle(true, true, "DongdongChat_2ArtificialFloatExpo",null,entity,groupId,nativeId);
                ((ActivityChattingNew)getContext()).showBottomDialog(5, entity, new ActivityChattingNew.SecondOpInterface()
                {
                    @Override
                    public void onClick()
                    {
                        // This runs only when the user confirms in the dialog, so in these cases
                        // nothing is sent until that callback. clickTwo becomes sessionFirst here.
                        sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false,secondOperation,clickTwo);
                        JdMtaExposureAndClickHandle(false,true, "DongdongChat_2ArtificialFloat",null,entity,groupId,nativeId);
                    }
                });

            }
            else if("3".equals(secondOperation))
            {
                needSend = false;
                JdMtaExposureAndClickHandle(true, true, "DongdongChat_2ArtificialFloatExpo",null,entity,groupId,nativeId);
                ((ActivityChattingNew)getContext()).showBottomDialog(6, entity, new ActivityChattingNew.SecondOpInterface()
                {
                    @Override
                    public void onClick()
                    {
                        sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false,secondOperation,clickTwo);
                        JdMtaExposureAndClickHandle(false,true, "DongdongChat_2ArtificialFloat",null,entity,groupId,nativeId);
                    }
                });
            }
        }

        if(needSend)
        {
            // The direct path always passes false for sessionFirst, even for a group-row click.
            sendAutoTransMsg(message, transferInfo, groupId, nativeId, sid, false,secondOperation,false);
        }

    }

    /**
     * 发送转人工消息
     * @param message 为空时使用默认的转人工文案
     * @param hasExpo 决定点击上报参数的后缀为 _1 或 _0
     */
    final void sendAutoTransMsg(String message, JimiAutoTransferTemplateData.TransferInfo transferInfo, String mGroupId, String nativeId, String sid,boolean hasExpo,String secondOperation,boolean sessionFirst)
    {
        // Overwrites the session's group id, so later messages go to the chosen group.
        mChattingState.mGroupId = mGroupId;

        //设置中的应用 key 目前使用appId 来传递
        if (mChattingState.mNewChatInfo != null)
        {
            // Only the appId entry is set here. The map is used without a null check further down.
            mChattingState.mNewChatInfo.put("appId", transferInfo.appId);
        }
        String str = message;
        // An empty message, as from the button and automatic paths, falls back to the default
        // transfer text. A group row's question is sent as-is.
        if(TextUtils.isEmpty(message))
        {
            str = getContext().getString(R.string.text_transfer);
        }
        // The returned ask is read below for its id and content, so this code expects
        // sendChatMsg42 to return a TcpUpAsk and not null.
        final TcpUpAsk ask = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(
                mChattingState.mUser,
                str,
                mGroupId,
                transferInfo.venderId,
                mChattingState.mPid,
                mChattingState.mOrderId,
                mChattingState.mEntry,
                transferInfo.appId,
                "text");
        ask.needTimeout = false;// 设置转人工消息不需要发送超时
        // 发送事件,需要在这里加上附带信息
        JSONObject chatinfoJobj = new JSONObject();
        JSONObject ad = null;
        try {
            // Serializes transferInfo with Gson and edits the copy. groupList and auto2Im are
            // dropped, and groupId is replaced by the group actually chosen.
            ad = new JSONObject(GsonFactory.getInstance().toJson(transferInfo));
            ad.remove("groupList");
            ad.remove("auto2Im");
            ad.put("groupId",mGroupId);
            ad.put("jimiFlag","true");
            ad.put("sessionCode","1");
            // When sessionFirst is set, the top-level chat info also carries the second-operation
            // marker, its value, the sent text taken from the ask, and the group id.
            if (sessionFirst) {
                ad.put("sessionFirst","1");
                //修改 key="secondOperationFromType" value="3",key="secondOperation" value="${secondOperation}"，key="transInfo" value(原有的所有字段+新的orderId或pid)
                chatinfoJobj.put("secondOperationFromType","3");
                chatinfoJobj.put("secondOperation", secondOperation);
                if (ask != null && ask.body != null) {
                    chatinfoJobj.put("skillGroupText",ask.body.content);
                }
                chatinfoJobj.put("groupId", mGroupId);
            }
            ad.put("distinguishPersonJimi","1");
            // For operation "1" the current order id is attached, and for "2" or "3" the current
            // product id. Other values attach neither.
            if("1".equals(secondOperation)) {
                ad.put("orderId", mChattingState.mOrderId);
            }
            else if ("2".equals(secondOperation) || "3".equals(secondOperation)) {
                ad.put("pid", mChattingState.mPid);
            }
            chatinfoJobj.put("transInfo", ad);
            chatinfoJobj.put("jimiFlag","true");
            chatinfoJobj.put("sessionCode","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("ChatDownAutoTransferView", "result chatinfoJobj:" + chatinfoJobj);

        // The ask and the serialized chat info go to EventBus subscribers under this session's
        // event id and the "send_chat_message_42" tag.
        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "send_chat_message_42", ask, chatinfoJobj.toString()));

        //发送后移除 ct、mt、requestType 信息
        mChattingState.mNewChatInfo.remove("ct");
        mChattingState.mNewChatInfo.remove("mt");
        mChattingState.mNewChatInfo.remove("requestType");

        //转人工发送的vendorId会确定后面消息的vendorId
        String vendorId = transferInfo.venderId;
        // Empty vendor ids are ignored, so a transfer without a vendor keeps the current one.
        if (!TextUtils.isEmpty(vendorId) && !vendorId.equals(mChattingState.mVenderId))
        {
            mChattingState.mVenderId = vendorId;
        }

        // 点击上报，hasExpo 为 true 时参数以 _1 结尾，否则以 _0 结尾
        if (hasExpo)
        {
            // Example: nativeId "N", group "G", sid "S" and ask id "42" give "N_G_S_42_1". The
            // page parameter comes from the vendor id plus sendUUID, for example "V_p9_".
            JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_JimiModuleCard",
                    ChatDownAutoTransferView.class.getSimpleName(), nativeId + "_" + mGroupId + "_" + sid + "_" + ask.id + "_1",
                    mChattingState.mVenderId + sendUUID + "_", "DongdongChat_Main");
        }
        else
        {
            JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_JimiModuleCard",
                    ChatDownAutoTransferView.class.getSimpleName(), nativeId + "_" + mGroupId + "_" + sid + "_" + ask.id + "_0",
                    mChattingState.mVenderId + sendUUID + "_", "DongdongChat_Main");
        }
    }

    /**
     * @param transferInfo 拼装走旧协议的转人工消息
     */
    final void sendOldTransMsg(JimiAutoTransferTemplateData.TransferInfo transferInfo)
    {
        // Older request format, used when the transfer info has no group id. It sends the default
        // transfer text to whatever group the session already holds, and sends no click report.
        final TcpUpAsk ask = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser,
                getContext().getString(R.string.text_transfer),
                mChattingState.mGroupId,
                transferInfo.venderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry,
                transferInfo.appId, "text");
        ask.needTimeout = false;//设置转人工消息不需要发送超时
        // 发送事件,需要在这里加上附带信息
        JSONObject chatinfoJobj = new JSONObject();
        JSONObject ad = null;
        try {
            // Unlike sendAutoTransMsg, groupId is removed from the copy, and distinguishPersonJimi
            // is set at the top level of the chat info instead of inside transInfo.
            ad = new JSONObject(GsonFactory.getInstance().toJson(transferInfo));
            // 转人工请求中需要删除一些不需要的字段
            // groupList ,groupId,auto2Im
            ad.remove("groupList");
            ad.remove("auto2Im");
            ad.remove("groupId");

            //增加sessionCode字段
            ad.put("sessionCode","1");

            chatinfoJobj.put("transInfo", ad);

            chatinfoJobj.put("jimiFlag","true");
            chatinfoJobj.put("sessionCode","1");
            chatinfoJobj.put("distinguishPersonJimi","1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("ChatDownAutoTransferView", "result chatinfoJobj:" + chatinfoJobj);
        // Posted under the same tag as the new format. Only the chat-info content tells the two
        // apart.
        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "send_chat_message_42", ask, chatinfoJobj.toString()));

        //发送后移除 ct、mt、requestType 信息
        mChattingState.mNewChatInfo.remove("ct");
        mChattingState.mNewChatInfo.remove("mt");
        mChattingState.mNewChatInfo.remove("requestType");

        //转人工发送的vendorId会确定后面消息的vendorId
        String vendorId = transferInfo.venderId;
        // Same vendor rule as in sendAutoTransMsg: a non-empty, different vendor id replaces the
        // session's vendor for later messages.
        if (!TextUtils.isEmpty(vendorId) && !vendorId.equals(mChattingState.mVenderId)) {
            mChattingState.mVenderId = vendorId;
        }
    }

    /**
     * 曝光点击上报合并
     * @param isExpo 是否是曝光
     * @param mutiGroup 是否附带sid
     * @param mtaModel EventId
     */
    final void JdMtaExposureAndClickHandle(boolean isExpo, boolean mutiGroup, String mtaModel, final TcpChatMessageBody body,ChatDownAutoTransferEntity entity,String groupId,String nativeId)
    {
        // Builds one underscore-joined parameter string per report model, adds "_1" or "_0" from
        // mIsPlus, and then sends either an exposure or a click. Any other model name gets only
        // that suffix, for example "_0".
        try {
            final StringBuffer mtaParas = new StringBuffer();

            // Group click layout is nativeId_mid_sid_groupId. For example "N", "M", "S", "G" with
            // mIsPlus true give "N_M_S_G_1". A null groupId gives "N_M_S__1".
            if (TextUtils.equals(mtaModel,"DongdongChat_2ArtificialGroup")){
                if(body != null && body.template != null)
                {
                    mtaParas.append(body.template.nativeId + "_");
                }
                else {
                    mtaParas.append("_");
                }
                if(entity.packet != null)
                {
                    mtaParas.append(entity.packet.mid + "_");
                }
                else {
                    mtaParas.append("_");
                }
                if(entity.packet != null && ((TcpDownAnswer)entity.packet).body != null && ((TcpDownAnswer)entity.packet).body.chatinfo != null)
                {
                    mtaParas.append(((TcpDownAnswer)entity.packet).body.chatinfo.sid + "_");
                }
                else {
                    mtaParas.append("_");
                }
                if(groupId != null)
                {
                    mtaParas.append(groupId);
                }
            }
            else if(TextUtils.equals(mtaModel,"DongdongChat_2ArtificialExpo")||  TextUtils.equals(mtaModel,"DongdongChat_2Artificial"))
            {
                // Button layout. When mutiGroup is false the sid is left out but its separator
                // stays, so "N" and "M" give "N_M__0".
                if(body != null && body.template != null)
                {
                    mtaParas.append(body.template.nativeId + "_");
                }
                else {
                    mtaParas.append("_");
                }
                if(entity.packet != null)
                {
                    mtaParas.append(entity.packet.mid +"_");
                }
                else {
                    mtaParas.append("_");
                }
                // When sid is included it has no trailing underscore, so the result reads
                // "N_M_S_0".
                if(mutiGroup && entity.packet != null && ((TcpDownAnswer)entity.packet).body != null &&((TcpDownAnswer)entity.packet).body.chatinfo != null)
                {
                    mtaParas.append(((TcpDownAnswer)entity.packet).body.chatinfo.sid );
                }

            }
            else if(TextUtils.equals(mtaModel,"DongdongChat_2ArtificialFloatExpo")||  TextUtils.equals(mtaModel,"DongdongChat_2ArtificialFloat"))
            {
               // Dialog layout uses the nativeId and groupId arguments, and reads sid from the
               // entity, where transferJimiToHuman stored it before showing the dialog.
               if(nativeId != null)
               {
                   mtaParas.append(nativeId + "_");
               }
                else {
                   mtaParas.append("_");
               }
                if(entity != null && entity.packet != null)
                {
                    mtaParas.append(entity.packet.mid+ "_");
                }
                else {
                    mtaParas.append("_");
                }
                if(entity != null)
                {
                    mtaParas.append(entity.sid + "_");
                }
                else {
                    mtaParas.append("_");
                }
                if(groupId != null)
                {
                    mtaParas.append(groupId);
                }

            }

            // The mIsPlus flag is always the last field, so every string from this method ends in
            // "_1" or "_0".
            mtaParas.append("_");
            if (mIsPlus)
            {
                mtaParas.append("1");
            }
            else
            {
                mtaParas.append("0");
            }
            // Exposures go to the class-based exposure call with three empty trailing fields.
            // Clicks go to the page-id call with the model name as the event id.
            if(isExpo){
                JDMtaUtils.sendExposureData(getContext(),ChatDownAutoTransferView.class, "DongdongChat_Main", mChattingState.mVenderId,
                        mtaModel, mtaParas.toString(), "", "", "");
            }
            else {
                JDMtaUtils.onClickWithPageId(getContext(),mtaModel,null, mtaParas.toString(), mChattingState.mVenderId,
                        "DongdongChat_Main");
            }
        } catch (Exception e) {
            // Failures while building or sending the report are printed and not rethrown, so the
            // calling click handler or send path carries on.
            e.printStackTrace();
        }
    }
}
