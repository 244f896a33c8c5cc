/*
 * Renders a chat row that asks the user a repeat-ask question with two answer buttons. init
 * inflates the layout and binds the views and must come before update. update fills the nickname,
 * time and avatar, wires both buttons and reports an exposure event. Pressing either button, while
 * its own flag on the entity is unset, greys out and unhooks both buttons and records which one
 * was pressed ("0" or "1"). It then passes that button's text to sendJimiMessage, with issueDone
 * false for the first button and true for the second. The click flags live on the entity rather
 * than in the view, so they travel with the message data.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownRepeakAskEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONObject;

public class ChatDownRepeakAskView extends RelativeLayout implements IChatView<ChatDownRepeakAskEntity> {

    private static final String TAG = ChatDownRepeakAskView.class.getSimpleName();

    private HtmlTextView chatBoolText;
    private SimpleDraweeView serviceHeadPortrait;
    private TextView chatBoolTime;

    private TextView mTvNickName;
    TextView btnOne, btnTwo;

    ChattingState chattingState;

    private String mVenderAvatarNew;

    public ChatDownRepeakAskView(Context context) {
        super(context);
        this.context = context;
    }

    Context context;

    @Override
    public void update(final ChatDownRepeakAskEntity entity) {
        // The avatar URL is picked from the chatting state and the sender's client type, with an
        // empty client type when there is no packet.
        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState, entity.packet == null ? "" : entity.packet.from.clientType);

        if(entity.localState.need2ShowDownNickName) {
            mTvNickName.setText(entity.localState.showDownNickName);
            mTvNickName.setVisibility(VISIBLE);
        }else{
            mTvNickName.setVisibility(GONE);
        }

        // The timestamp row appears only when the entity's local state asks for it; otherwise it
        // is collapsed.
        if (entity.localState != null && entity.localState.showTime) {
            chatBoolTime.setVisibility(View.VISIBLE);
            chatBoolTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chatBoolTime.setVisibility(View.GONE);
        }
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        // One default portrait serves both a failed load and an empty URI.
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait, options);
        serviceHeadPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId, "DongdongChat_Main");
            }
        });
        // Button one sends its label with issueDone false and reports "0". The flag is set after
        // the guard, so it ends up true even if it already was.
        btnOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are disabled together, so once this view has sent one answer,
                // neither button responds further.
                if (!entity.isFristClick) {
                    btnOne.setOnClickListener(null);
                    btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                    btnOne.setTextColor(getResources().getColor(R.color.c_CCCCCC));
                    btnTwo.setOnClickListener(null);
                    btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                    btnTwo.setTextColor(getResources().getColor(R.color.c_CCCCCC));
                    JDMtaUtils.onClickWithPageId(context, "DongdongChat_Consultation", null, "0", chattingState.mVenderId, "DongdongChat_Main");
                    sendJimiMessage(btnOne.getText().toString(), false);
                }
                entity.isFristClick = true;
            }
        });
        // Mirrors button one, but it is guarded by isSecondClick, reports "1" and sends issueDone
        // true.
        btnTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!entity.isSecondClick) {
                    btnOne.setOnClickListener(null);
                    btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                    btnOne.setTextColor(getResources().getColor(R.color.c_CCCCCC));
                    btnTwo.setOnClickListener(null);
                    btnTwo.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                    btnTwo.setTextColor(getResources().getColor(R.color.c_CCCCCC));
                    JDMtaUtils.onClickWithPageId(context, "DongdongChat_Consultation", null, "1", chattingState.mVenderId, "DongdongChat_Main");
                    sendJimiMessage(btnTwo.getText().toString(), true);
                }
                entity.isSecondClick = true;
            }
        });
        // Runs on every update, so binding the same entity again reports another exposure.
        reportRepeatPvPoint();
    }

    private void reportRepeatPvPoint() {

        JDMtaUtils.onClickWithPageId(context, "DongdongChat_ConsultationExpo", null, "", chattingState.mVenderId, "DongdongChat_Main");

    }

    /**
     * Does nothing when chattingState is null. Otherwise it builds a "text" message from the
     * chatting state's user, group, vendor, pid, order, entry and app id, casts the returned
     * object to TcpUpAsk, and posts it on EventBus as a "send_chat_message_42" ChattingEvent. The
     * event carries extra JSON such as {"issueDone":true}.
     */
    final void sendJimiMessage(String content,boolean answer) {
        if (chattingState != null) {
            TcpUpAsk messageObj = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(chattingState.mUser, content, chattingState.mGroupId,
                    chattingState.mVenderId, chattingState.mPid, chattingState.mOrderId, chattingState.mEntry, chattingState.mVenderAppId, "text");
            // If building the JSON or posting fails, the exception is printed and no event is
            // posted.
            try {
                JSONObject chatinfoJobj = new JSONObject();
                chatinfoJobj.put("issueDone", answer);
                LogUtils.d("ChatDownJIMIBooleanView", "result chatinfoJobj:" + chatinfoJobj);
                EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_chat_message_42", messageObj, chatinfoJobj.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the reminders view, this view does not register with EventBus; it only inflates,
     * binds and stores the chatting state that update and the click handlers read.
     */
    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_layout_repeat_ask, this);

        chatBoolText = (HtmlTextView) findViewById(R.id.chat_bool_text);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        chatBoolTime = (TextView) findViewById(R.id.chat_bool_time);
        btnOne = (TextView) findViewById(R.id.btn_one);
        btnTwo = (TextView) findViewById(R.id.btn_two);
        this.chattingState = chattingState;
    }
}
