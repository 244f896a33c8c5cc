/*
 * Renders an incoming chat message whose payload is a picture-and-text template. The result is a
 * left-side bubble with an avatar, an optional nickname, an optional time, a send-state icon, and
 * a card built from a title, a description and a list of text or image items. init must run before
 * update: it inflates the layout, looks up the child views and stores the ChattingState that the
 * click handlers and analytics in update read. update sets the nickname and a packet-id suffix,
 * then renderCardView validates the template and inflates one row per entry into the card
 * container. If the filled card measures at least 230dp tall, a tappable expand area is shown, and
 * an exposure event is sent once per non-cached message.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.PictureTextTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownPictrueTextEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

/**
 * Implements IChatView, so callers drive it through init once and then update for each message
 * bound to it.
 */
public class ChatDownPictureTextView extends RelativeLayout implements IChatView<ChatDownPictrueTextEntity>  {
    private String TAG = ChatDownPictureTextView.class.getSimpleName();
    private ImageView retrySendLeftMessage;
    private HtmlTextView chatLeftText;
    private TextView chatLeftTime;
    private LinearLayout messageContainer;
    private SimpleDraweeView serviceHeadPortrait;
    private String mVenderAvatarNew;
    ChattingState chattingState;
    /**
     * Prefix joined to image contents that start with "jfs", turning a relative image path into a
     * full address before loading.
     */
    private final String URL_PRE = "https://img10.example/n0/s200x200_";
    private LinearLayout changePictureContainer;
    private LinearLayout templetPictureTextContainer;
    Context context;
    private ScrollView scrollView;
    /**
     * Only resized, to a fixed 320x230dp, when the card is tall enough to need the expand area.
     */
    private LinearLayout templetPictureContainerCopy;
    private TextView mTvNickName;
    /**
     * Empty until update sees a packet, then "_" plus the packet id; for id "abc" the click labels
     * carry venderId + "_abc" + "_".
     */
    String sendUUID="";
    /**
     * The constructors only keep the context for resource lookups and analytics; child views stay
     * null until init inflates the layout.
     */
    public ChatDownPictureTextView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatDownPictureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatDownPictureTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Shows or hides the nickname from the local state, records the id suffix, then delegates all
     * card drawing to renderCardView.
     */
    @Override
    public void update(ChatDownPictrueTextEntity message) {
        if(message.localState.need2ShowDownNickName){
            mTvNickName.setText(message.localState.showDownNickName);
            mTvNickName.setVisibility(VISIBLE);
        }else{
            mTvNickName.setVisibility(GONE);
        }
        // With no packet the suffix keeps whatever value it had before this call.
        if (message != null && message.packet != null) {
            sendUUID = "_" + message.packet.id;
        }
        renderCardView(message);
    }


    /**
     * 渲染卡片
     *
     * @param entity
     */
    private void renderCardView(final ChatDownPictrueTextEntity entity) {
        // All three containers are hidden first, so an invalid template or a missing body returns
        // with no bubble shown; they become visible again only after both checks pass.
        templetPictureTextContainer.setVisibility(GONE);
        changePictureContainer.setVisibility(GONE);
        messageContainer.setVisibility(GONE);
        // entity.packet must be a TcpDownAnswer and templateData a PictureTextTemplateData,
        // otherwise these casts throw ClassCastException.
        final PictureTextTemplateData templateData = (PictureTextTemplateData) entity.templateData;
        final TcpChatMessageBody  body = ((TcpDownAnswer) entity.packet).body;

        // A template with no data items is rejected even when it has a title or description.
        if (templateData == null || templateData.tplData == null || templateData.tplData.data == null || templateData.tplData.data.size() == 0) { //数据不合法
            return;
        }

        if (body == null) {
            return;
        }


        messageContainer.setVisibility(VISIBLE);

        // Without a template message, the bubble text falls back to the default string resource.
        if (templateData.tplData != null && templateData.tplData.message != null && !TextUtils.isEmpty(templateData.tplData.message)) {
            chatLeftText.setTextSupportHtml(templateData.tplData.message);
        } else {
            chatLeftText.setText(getContext().getString(R.string.default_message_text));
        }
        // The avatar URL depends on the sender's client type, with an empty type when there is no
        // packet.
        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState,entity.packet == null?"":entity.packet.from.clientType);
        if (entity != null && entity.msgState !=null) {
            // Only states 0, 1 and 2 are handled; any other value leaves the icon as a previous
            // bind set it.
            if(entity.msgState.state == 0){ //隐藏
                retrySendLeftMessage.setVisibility(GONE);
            }else  if(entity.msgState.state == 1){ //正在发送
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_sending_icon));
                retrySendLeftMessage.setVisibility(VISIBLE);
            } else  if(entity.msgState.state == 2){ //发送失败
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.send_fail));
                retrySendLeftMessage.setVisibility(VISIBLE);
            }

        }


        if(entity.localState !=null && entity.localState.showTime){//是否显示时间
            chatLeftTime.setVisibility(VISIBLE);
            chatLeftTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        }else{
            chatLeftTime.setVisibility(GONE);

        }

        // The avatar falls back to the default service icon both when loading fails and when the
        // URL is empty.
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        options.showImageForEmptyUri(this.getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait, options);
        // Tapping the avatar opens the shop page for mShopedVenderId and logs the click under
        // mVenderId.
        serviceHeadPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);


                JDMtaUtils.onClickWithPageId(context,"DongdongChat_MerchantAvatar",null,"",chattingState.mVenderId,"DongdongChat_Main");

            }
        });


        // Returning true consumes every touch on the ScrollView, so users cannot scroll the card
        // inside the bubble.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        changePictureContainer.setVisibility(View.VISIBLE);
        templetPictureTextContainer.setVisibility(View.VISIBLE);
        // Rows are cleared before rebuilding, so a repeated update does not stack old rows under
        // new ones.
        templetPictureTextContainer.removeAllViews();
        // Row order is title, description, then the template items, so index 0 is always the
        // title; an item list of two images gives four rows.
        List<PictureTextTemplateData.TplDataBean.DataBean> mAdapterData = new ArrayList<>();//适配器要填充的数据
        //把标题和描述放到一个list里面
        PictureTextTemplateData.TplDataBean.DataBean models = new PictureTextTemplateData.TplDataBean.DataBean();
        models.type = "1";
        models.content = templateData.tplData.title;
        mAdapterData.add(models);
        PictureTextTemplateData.TplDataBean.DataBean models2 = new PictureTextTemplateData.TplDataBean.DataBean();
        models2.type = "1";
        models2.content = templateData.tplData.desc;
        mAdapterData.add(models2);
        //添加内容
        mAdapterData.addAll(templateData.tplData.data);
        LayoutInflater inflater = LayoutInflater.from(getContext());//需要把layout转换成view
        if (mAdapterData.size() > 0) {
            for (int i = 0; i < mAdapterData.size(); i++) {//循环装填data
                // One row layout per entry holds both a text view and an image view, and each
                // branch below shows at most one of them.
                View temperView = inflater.inflate(R.layout.jd_ics_sdk_chat_layout_mode_pic_text_list_item_templet, null);//创建一个view
                HtmlTextView cardIntroduction = (HtmlTextView) temperView.findViewById(R.id.card_introduction);//卡片名字（标题和描述的文本）
                SimpleDraweeView cardImg = (SimpleDraweeView) temperView.findViewById(R.id.card_img);//卡片图片
                String content = mAdapterData.get(i).content;
                String type = mAdapterData.get(i).type;//1文字 2图片
                // Only index 0 gets title styling; an empty title hides both views, but its row is
                // still added.
                if (i == 0) { //标题 大一点
                    if ("1".equals(type) && !TextUtils.isEmpty(content)) {//是文字 并且不为空的话
                        cardImg.setVisibility(View.GONE);//图片隐藏
                        cardIntroduction.setTextColor(context.getResources().getColor(R.color.c_000000));//标题的字体颜色 黑色
                        cardIntroduction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);//标题的字体大小
                        cardIntroduction.setVisibility(View.VISIBLE);
                        cardIntroduction.setTextSupportHtml(TextUtils.isEmpty(content) ? "" : content);//标题的内容
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardIntroduction.getLayoutParams();
                        // The title gets an extra 6dp added to whatever top margin the layout
                        // already gives it.
                        params.topMargin += DisplayUtils.dip2px(6);
                        cardIntroduction.setLayoutParams(params);
                    } else {
                        cardImg.setVisibility(View.GONE);
                        cardIntroduction.setVisibility(View.GONE);
                    }
                } else if ("2".equals(type)) {
                    cardImg.setVisibility(View.VISIBLE);
                    cardIntroduction.setVisibility(View.GONE);
                    adapterImageWidthAndHeight(cardImg, mAdapterData.get(i).width, mAdapterData.get(i).height);//计算图片的缩小比例
                    // indexOf returning 0 means the content starts with "jfs".
                    if (content.indexOf("jfs") == 0) {// 相对路径补全为完整地址
                        content = URL_PRE + content;
                    }
                    // A final copy is needed so the click listener can capture the completed URL.
                    final String contentTmp = content;
                    JDDisplayImageOptions options1 = new JDDisplayImageOptions();
                    options1.showImageOnFail(R.drawable.sh_grayplaceholder_big);
                    options1.showImageForEmptyUri(this.getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
                    JDImageUtils.displayImage(content, cardImg, options1);
                    cardImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the full picture and logs with a label ending in "_0", the
                            // same suffix the plain row tap uses; an empty title is replaced by
                            // the literal "title".
                            MessageShowUitl.moveToPictureView(context, contentTmp);
                            JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_JimiModuleCard", ChatDownPictureTextView.class.getSimpleName(),
                                    body.template.nativeId + "_" + (TextUtils.isEmpty(templateData.tplData.title)?"title":templateData.tplData.title) +"_0", chattingState.mVenderId + sendUUID + "_", "DongdongChat_Main");
                        }
                    });
                } else {
                    // Everything else, including the description row and unknown types, is drawn
                    // as 12dp grey text; empty content hides it.
                    cardImg.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(content)) {
                        cardIntroduction.setVisibility(View.VISIBLE);
                        cardIntroduction.setTextColor(context.getResources().getColor(R.color.c_666666));
                        cardIntroduction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        cardIntroduction.setTextSupportHtml(content);
                    } else {
                        cardIntroduction.setVisibility(View.GONE);
                    }
                }

                //在父布局中添加
                templetPictureTextContainer.addView(temperView);  //在卡片container中
                //每个模板的点击监听
                temperView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_JimiModuleCard", null,
                                body.template.nativeId + "_" + (TextUtils.isEmpty(templateData.tplData.title)?"title":templateData.tplData.title)+"_0", chattingState.mVenderId + sendUUID + "_", "DongdongChat_Main");
                    }
                });
            }
        }
        // Passing 0 for both specs measures with UNSPECIFIED mode, so the height is the full
        // natural height of all rows rather than a clipped one.
        templetPictureTextContainer.measure(0,0);

        // The 230dp threshold matches the fixed height given to the copy container below; cards
        // shorter than that need no expand area.
        if(templetPictureTextContainer.getMeasuredHeight()<(DisplayUtils.dip2px(230))){
            changePictureContainer.setVisibility(View.GONE);
        }else{
            changePictureContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) templetPictureContainerCopy.getLayoutParams();
            linearParams.width = DisplayUtils.dip2px(320);
            linearParams.height = DisplayUtils.dip2px(230);
            templetPictureContainerCopy.setLayoutParams(linearParams);
            // The expand tap casts the context to ActivityChattingNew and opens its bottom dialog
            // with code 16; its label ends in "_1" to tell it apart from row taps.
            changePictureContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityChattingNew) getContext()).showBottomDialog(16, entity);
                    JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_JimiModuleCard", null,
                            body.template.nativeId + "_" + (TextUtils.isEmpty(templateData.tplData.title)?"title":templateData.tplData.title)+"_1", chattingState.mVenderId + sendUUID + "_", "DongdongChat_Main");

                }
            });
        }
        // The flag is set before sending, so the exposure is reported at most once per entity, and
        // cached messages never report it.
        if(!entity.localState.hasExproMta && !entity.localState.isCacheMessage){
            entity.localState.hasExproMta = true;
            String mid ="";
            if (entity != null && entity.packet != null) {
                mid = entity.packet.id;
            }
            // The exposure label is venderId + "_" + packet id + "_", with an empty id when there
            // is no packet.
            JDMtaUtils.sendExposureData(context, ChatDownPictureTextView.class.getSimpleName(), "DongdongChat_Main", chattingState.mVenderId + "_" + mid + "_", "DongdongChat_JimiModuleCardExpo", body.template.nativeId, null, null, null);

        }
    }



    /**
     * 计算图片的缩小比例
     *
     * @param simpleDraweeView
     * @param width
     * @param height
     */
    private void adapterImageWidthAndHeight(SimpleDraweeView simpleDraweeView, String width, String height) {
        // Image width is 320dp minus the 15dp left and right margins set below.
        int maxContent = DisplayUtils.dip2px(320) - DisplayUtils.dip2px(30);

        if (width != null && height != null) {
            // Height keeps the aspect ratio: width "600" and height "300" give maxContent * 300 /
            // 600, half of maxContent, with integer division after the multiply.
            try {
                int mWidth = Integer.parseInt(width);
                int mHeight = Integer.parseInt(height);
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(maxContent, maxContent * mHeight / mWidth);
                linearParams.leftMargin = DisplayUtils.dip2px(15);
                linearParams.rightMargin = DisplayUtils.dip2px(15);
                linearParams.topMargin = DisplayUtils.dip2px(6);
                linearParams.bottomMargin = DisplayUtils.dip2px(6);
                simpleDraweeView.setLayoutParams(linearParams);
            } catch (Exception e) {
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(maxContent, maxContent);
                linearParams.leftMargin = DisplayUtils.dip2px(15);
                linearParams.rightMargin = DisplayUtils.dip2px(15);
                linearParams.topMargin = DisplayUtils.dip2px(6);
                linearParams.bottomMargin = DisplayUtils.dip2px(6);
                simpleDraweeView.setLayoutParams(linearParams);
            }
        } else {
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(maxContent, maxContent);
            linearParams.leftMargin = DisplayUtils.dip2px(15);
            linearParams.rightMargin = DisplayUtils.dip2px(15);
            linearParams.topMargin = DisplayUtils.dip2px(6);
            linearParams.bottomMargin = DisplayUtils.dip2px(6);
            simpleDraweeView.setLayoutParams(linearParams);
        }
    }

    /**
     * Must be called before update; it inflates the layout into this view and caches every child
     * view and the ChattingState that update uses.
     */
    @Override
    public void init(ChattingState chattingState) {
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_pictrue_templet, this);
        templetPictureContainerCopy = (LinearLayout) findViewById(R.id.templet_picture_containerCopy);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        chatLeftText = (HtmlTextView) findViewById(R.id.chat_bool_text);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        retrySendLeftMessage = (ImageView) findViewById(R.id.retry_send_left_message);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        chatLeftTime = (TextView) findViewById(R.id.chat_left_time);
        messageContainer = (LinearLayout) findViewById(R.id.text_message_container);
        // The message bubble starts hidden and is shown only once renderCardView accepts a
        // template.
        messageContainer.setVisibility(GONE);
        changePictureContainer = (LinearLayout) findViewById(R.id.change_picture_container);
        templetPictureTextContainer = (LinearLayout) findViewById(R.id.templet_picture_container);
        this.chattingState = chattingState;
    }

}
