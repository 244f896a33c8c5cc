/*
 * Shows a horizontal row of quick cards taken from a down answer's template data, and turns a card
 * tap into either a web page or a sent chat message. init must run before update, because init
 * inflates the layout, finds the card list and stores the chat state that update and the click
 * path read. Each update rebuilds the adapter and scroll listener for the new entity. Card taps
 * come back through OnItemClick, which sends a text ask packet through ServiceManager and posts it
 * on EventBus. Exposure and click events are logged with JDMtaUtils.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIQuickCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownQuickCardEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.QuickCardAdapter;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONObject;

public class ChatJimiQuickCardView extends RelativeLayout implements RecyclerViewItemClickListener, IChatView<ChatDownQuickCardEntity> {
    Context context;
    ChattingState chattingState;
    TcpChatMessageBody chatMessageBody;
    /**
     * Id of the last ask packet sent from a card tap. It stays empty until a tap sends one and is
     * appended to the click tracking value.
     */
    private String sendMsgUUID = "";
    private MyRecycleView cardView;
    private ChatDownQuickCardEntity entity;
    private QuickCardAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;

    public ChatJimiQuickCardView(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void update(ChatDownQuickCardEntity entity) {
        if (entity != null && entity.packet != null) {
            this.entity = entity;
            initView(entity);
        }
    }

    /**
     * The layout manager is replaced on every call. The adapter and scroll listener are only
     * rebuilt when template data, message body and card list are all present; otherwise the list
     * keeps its previous adapter.
     */
    private void initView(final ChatDownQuickCardEntity entity) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardView.setLayoutManager(layoutManager);
        final JIMIQuickCardTemplateData tplData = (JIMIQuickCardTemplateData) entity.templateData;
        chatMessageBody = ((TcpDownAnswer) entity.packet).body;
        if (tplData != null && chatMessageBody != null && tplData.tplData != null && tplData.tplData.cards != null) {
            adapter = new QuickCardAdapter(context, tplData.tplData.cards, this);
            cardView.setAdapter(adapter);
            // Removing the old listener first stops listeners from stacking when this view is
            // rebound, and keeps exposure from being reported for an earlier entity.
            if (scrollListener != null) {
                cardView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Fires at every drag start, so one card row can report exposure many times.
                    // With venderId "v1" and packet id "p9" the value sent is "v1_p9_".
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        String packet_id = entity != null && entity.packet != null ? entity.packet.id : "";
                        JDMtaUtils.sendExposureData(context, ChatJimiQuickCardView.class.getSimpleName(), "DongdongChat_Main", chattingState.mVenderId + "_" + packet_id + "_", "DongdongChat_JimiModuleCardExpo", chatMessageBody.template.nativeId, null, null, null);
                    }
                }
            };
            cardView.addOnScrollListener(scrollListener);
            // One-shot exposure kept on the entity's localState, so rebinding the same entity does
            // not resend it. Messages marked as cached never report here.
            if(!entity.localState.hasExproMta && !entity.localState.isCacheMessage) {
                entity.localState.hasExproMta = true;
                String packet_id = entity != null && entity.packet != null ? entity.packet.id + "" : "";
                JDMtaUtils.sendExposureData(context, ChatJimiQuickCardView.class.getSimpleName(), "DongdongChat_Main", chattingState.mVenderId + "_" + packet_id + "_", "DongdongChat_JimiModuleCardExpo", chatMessageBody.template.nativeId, null, null, null);

            }
        }
    }


    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_jimi_quick_card_view, this);
        cardView = (MyRecycleView) findViewById(R.id.recycleView_card);
        this.chattingState = chattingState;
    }

    /**
     * The position is resolved through the adapter built in initView. Style "1" opens the card
     * content as a web page, which needs the context to be a FragmentActivity; any other style
     * sends the content as a chat message. Tracking then runs for both branches; for a web card
     * sendMsgUUID still holds the id of an earlier send, or is empty.
     */
    @Override
    public void OnItemClick(int position) {
        JIMIQuickCardTemplateData.Cards item = adapter.getCard(position);
        if (item.style.equals("1")) {
            UIHelper.showJdAppActivityWeb((FragmentActivity) context, item.content);

        } else {
            sendJimiMessage(item.cbData, item.content);
        }
        if (chatMessageBody != null && chatMessageBody.template != null) {
            String packet_id = entity != null && entity.packet != null ? entity.packet.id + "" : "";
            JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_JimiModuleCard", ChatJimiQuickCardView.class.getSimpleName(), chatMessageBody.template.nativeId + "_" + item.content, chattingState.mVenderId + "_" + packet_id + "_" + sendMsgUUID, "DongdongChat_Main");
        }

    }

    private void sendJimiMessage(JIMIQuickCardTemplateData.CBData cbData, String finalContent) {
        // Returns without sending when the entity, its packet or the chat state is missing. Only a
        // TcpDownAnswer parent leads to a send.
        if (entity == null || chattingState == null || entity.packet == null) {
            return;
        }
        if (entity.packet instanceof TcpDownAnswer) {
            TcpDownAnswer parentPacket = (TcpDownAnswer) entity.packet;
            TcpUpAsk packet42 = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(chattingState.mUser, finalContent, chattingState.mGroupId, chattingState.mVenderId, chattingState.mPid, chattingState.mOrderId, chattingState.mEntry, chattingState.mVenderAppId, "text");
            // The new packet's id is kept so the click tracking value can link the tap to the
            // message it produced.
            sendMsgUUID = packet42.id;
            // The parent answer's action code is carried over to the reply only when it is
            // non-empty; otherwise the new packet keeps its own.
            if (!TextUtils.isEmpty(parentPacket.body.action.code)) {
                packet42.body.action.code = parentPacket.body.action.code;
            }
            try {
                JSONObject chatinfoJobj = new JSONObject();
                // updata is serialized with Gson and re-parsed as a JSON object under "updata".
                // When it is null or empty, the chat info sent is just "{}".
                if (parentPacket.body.updata != null && !parentPacket.body.updata.isEmpty()) {
                    String updataStr = GsonFactory.getInstance().toJson(parentPacket.body.updata);
                    chatinfoJobj.put("updata", new JSONObject(updataStr));
                }

                LogUtils.d("ChatDownJIMIBooleanView", "result chatinfoJobj:" + chatinfoJobj);

                // The event is tagged with this chat's EVENT_ID. Any exception while building the
                // chat info skips the post, but the packet has already been created by
                // sendChatMsg42.
                EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_chat_message_42", packet42, chatinfoJobj.toString()));
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }
}
