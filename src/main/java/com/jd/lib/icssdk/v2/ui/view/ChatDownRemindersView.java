/*
 * Renders a chat row for a reminder card from the other side, with a nickname, an optional
 * timestamp, a vendor avatar that opens the shop page, an HTML message and one action button. init
 * must run before update, because it inflates the layout, binds the child views, stores the
 * chatting state and registers the view with EventBus. update stores the entity and its packet id,
 * then fills the views. Pressing the button asks the hosting ActivityChattingNew to show bottom
 * dialog 17 for the entity. A matching RefreshReminderViewEvent greys the button out and marks the
 * entity as clicked, so later bindings stay greyed.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.common.RefreshReminderViewEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIRemindersTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownRemindersEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class ChatDownRemindersView extends RelativeLayout implements IChatView<ChatDownRemindersEntity> {

    private TextView mTvNickName;

    private HtmlTextView chatBoolText;

    private SimpleDraweeView serviceHeadPortrait;

    private TextView chatBoolTime;

    private LinearLayout boolMessageContainer;

    private TextView btnOne, btnTwo;

    ChattingState chattingState;

    private ChatDownRemindersEntity entity;

    private String mVenderAvatarNew;

    /**
     * Mirrors entity.isFristClick; when true, the button is drawn with the finished background and
     * grey text.
     */
    private boolean hasClick = false;

    /**
     * Packet id of the bound message; onEvent compares incoming events against it, so only the row
     * showing that packet reacts.
     */
    private String packetId;

    public ChatDownRemindersView(Context context) {
        super(context);
        this.context = context;
    }

    Context context;

    /**
     * A null entity is ignored, so the view keeps whatever it last showed.
     */
    @Override
    public void update(ChatDownRemindersEntity entity) {
        if (entity != null) {
            if(entity.localState.need2ShowDownNickName) {
                mTvNickName.setText(entity.localState.showDownNickName);
                mTvNickName.setVisibility(VISIBLE);
            }else{
                mTvNickName.setVisibility(GONE);
            }
            this.entity = entity;
            this.packetId = entity.packet.id;
            initView(entity);
        }
    }

    private void initView(final ChatDownRemindersEntity entity) {
        boolMessageContainer.setVisibility(VISIBLE);
        // The avatar URL is picked from the chatting state and the sender's client type, with an
        // empty client type when there is no packet.
        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState, entity.packet == null ? "" : entity.packet.from.clientType);

        if (entity.localState != null && entity.localState.showTime) {
            chatBoolTime.setVisibility(View.VISIBLE);
            chatBoolTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chatBoolTime.setVisibility(View.GONE);
        }
        JDDisplayImageOptions options  = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        // The same default portrait covers both a failed load and an empty URI, so a missing
        // avatar URL still shows an icon.
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait,options);
        serviceHeadPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId, "DongdongChat_Main");
            }
        });
        final JIMIRemindersTemplateData templateData = (JIMIRemindersTemplateData) entity.templateData;
        // Without template data the method logs and returns early, so the message text and button
        // keep whatever they last showed.
        if (templateData.tplData == null) {
            LogUtils.e(ChatDownRemindersView.class.getSimpleName(), "templateData.tplData is null");
            return;
        }

        // An empty template message falls back to the default_message_text string resource.
        chatBoolText.setTextSupportHtml(TextUtils.isEmpty(templateData.tplData.message) ? getContext().getString(R.string.default_message_text) : templateData.tplData.message);
            btnTwo.setVisibility(View.GONE);
            btnOne.setVisibility(View.VISIBLE);
            btnOne.setText(templateData.tplData.btnText);
            // isFristClick is read only when localState is present; otherwise hasClick keeps its
            // value from an earlier binding.
            if(null != entity.localState){
                this.hasClick = entity.isFristClick;
            }
            if(hasClick){
                btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
                btnOne.setTextColor(getResources().getColor(R.color.c_CCCCCC));
            }else{
                btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_bg);
                btnOne.setTextColor(getResources().getColor(R.color.c_f23030));
            }
            // The listener is attached whether or not the button is greyed, and only onEvent
            // removes it. The cast requires the view's context to be an ActivityChattingNew.
            btnOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityChattingNew) context).showBottomDialog(17, entity);
                }
            });
    }

    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_layout_bool_left_templet, this);

        chatBoolText = (HtmlTextView) findViewById(R.id.chat_bool_text);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        chatBoolTime = (TextView) findViewById(R.id.chat_bool_time);
        boolMessageContainer = (LinearLayout) findViewById(R.id.bool_message_container);
        btnOne = (TextView) findViewById(R.id.btn_one);
        btnTwo = (TextView) findViewById(R.id.btn_two);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        this.chattingState = chattingState;
        // The isRegistered checks in onAttachedToWindow and onDetachedFromWindow keep this
        // registration and the later unregister balanced as the view leaves and rejoins the
        // window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Acts only when the event has disable set and its packet id equals this row's. Setting
     * entity.isFristClick makes a later update take the greyed branch again.
     */
    public void onEvent(RefreshReminderViewEvent event){
        if(event.disable && packetId.equals(event.packetId)){
            btnOne.setOnClickListener(null);
            btnOne.setBackgroundResource(R.drawable.jd_ics_sdk_mode_bool_button_finish_bg);
            btnOne.setTextColor(getResources().getColor(R.color.c_CCCCCC));
            entity.isFristClick = true;
            this.hasClick = true;
        }
    }
}
