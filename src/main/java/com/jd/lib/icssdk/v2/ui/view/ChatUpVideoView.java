package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DialogUtils;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.UploadStatusUtils;
import com.jd.lib.icssdk.utils.UploadVideoUtils;
import com.jd.lib.icssdk.utils.VideoClipsUtils;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.common.ProgressEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.jd.lib.icssdk.widget.LoadingView;
import com.jd.lib.icssdk.widget.TipsDialog;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.listener.JDSimpleImageLoadingListener;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.jdsdk.utils.FontsUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

public class ChatUpVideoView extends RelativeLayout implements IChatView, OperationView.OperationItemClickListener {
    /**
     * Child views are bound once in initView from the inflated layout; every later method assumes
     * they are non-null.
     */
    private TextView chatTimeTv;
    private ImageView retryIv;
    private TextView unReadStatusTv;
    private ChatImageView chatVideoPreImageIv;
    private ImageView chatVideoMaskIv;
    private RelativeLayout chatVideoProgressLayout;
    private LoadingView chatVideoProgressBar;
    private TextView chatVideoPlayTv;
    private  TextView chatVideoTimeTv;
    private TextView chatVideoLengthTv;
    private ImageView chatVideoUserIv;
    /**
     * Copied from chattingState.mUserAvatar on each update; a null or empty value makes the avatar
     * fall back to the default head icon.
     */
    private String userPicUrl;

    String url;
    String preImageUrl;

    /**
     * Session state set by init and shared with other code; a confirmed data warning writes
     * mIsOnlyWifiLoad back into it.
     */
    ChattingState chattingState;

    /**
     * Takes tap and long-press events and is resized to the preview height and 10dp less than its
     * width.
     */
    RelativeLayout chatVideoPlayLayout;//正常播放按钮
    /**
     * Built lazily on the first data warning and reused afterwards; later warnings only replace
     * its text.
     */
    private TipsDialog tipsDialog;
    private static List<String> cacheLoadingPacketIds = new ArrayList<>();
    /**
     * Packet of the last shown entity; packetId keys the UploadStatusUtils records and is matched
     * against ProgressEvent.url.
     */
    private BaseMessage packet;
    private String packetId;
    /**
     * Send time of the packet, used by the long-press menu to decide whether revoke is offered.
     */
    long msgTime;
    /**
     * Last long-press popup, kept so onOperationClick can dismiss it.
     */
    CardPopWindow mCardPopWindow;

    /**
     * True only after updateState saw state 0; play taps are ignored while it is false.
     */
    boolean isLoadFinish = false;

    /**
     * Each constructor inflates first and binds second, because initView looks up the children
     * that attachLayout added.
     */
    public ChatUpVideoView(Context context) {
        super(context);
        attachLayout();
        initView();
    }

    public ChatUpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachLayout();
        initView();
    }

    public ChatUpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachLayout();
        initView();
    }

    /**
     * Rebuilds the whole view from one message entity; a null entity or packet returns early and
     * leaves the previous content on screen.
     */
    @Override
    public void update(MessageShowBaseEntity entity) {

        if (entity == null){
            return;
        }
        JDMtaUtils.sendExposureData(getContext(),ChatUpVideoView.class,"DongdongChat_Main",chattingState.mVenderId,"DongdongChat_ShortVideoExpo","2","","","");
        if(chattingState!=null) {
            userPicUrl = chattingState.mUserAvatar;
        }
        packet= entity.packet;
        if (packet==null){
            return;
        }
        msgTime=entity.packet.timestamp;
        packetId=packet.id;
        // getBodyByEntity treats every packet that is not a TcpUpAsk as a TcpDownAnswer.
        final TcpChatMessageBody body = getBodyByEntity(entity);
        MessageShowBaseEntity.LocalState localState = entity.localState;
        // The time label appears only when the entity's local state asks for it, for example the
        // first message after a gap.
        if (localState != null&& localState.showTime) {
            chatTimeTv.setVisibility(View.VISIBLE);
            chatTimeTv.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        }else{
            chatTimeTv.setVisibility(View.GONE);
        }

        MessageShowBaseEntity.MsgState msgState = entity.msgState;
        if (body != null && !TextUtils.isEmpty(body.thumbnail)) {
            preImageUrl = body.thumbnail;
        } else {
            preImageUrl = msgState == null ? "" : msgState.localThumbUrlPath;
        }
        if (!preImageUrl.startsWith("http") && !preImageUrl.startsWith("https")) {
            preImageUrl = "file://" + preImageUrl;
        }

        if (body != null && !TextUtils.isEmpty(body.url)) {
            url = body.url;
        } else {
            url = msgState == null ? "" : msgState.localUrlPath;
        }

        if (!url.startsWith("http")) {
            url = "file://" + url;
        }


        // Without msgState the state is -1, which falls to the default branch of updateState.
        int state = msgState == null ? -1 : msgState.state;

        // The overlay state is set before sizing and binding, so isLoadFinish is current when the
        // new click listener runs.
        updateState(packet, state);
        //配置预览图、点击事件，加载个人头像
        configPreImageAndMaskViewAndVideoView(body, msgState, preImageUrl);//根据宽高配置预览图和mask的尺寸
        showPreImageView(preImageUrl, chatVideoPreImageIv);
        showUserImageView(userPicUrl,chatVideoUserIv);
        configClickEvent(entity);
        updateUnreadStatus(entity);

        // Both labels are cleared when the body is null, so a reused view shows no stale values.
        updatePlayTime(body);
        updatePlayLength(body);
    }


    /**
     * Converts body.size from bytes to megabytes with at most one decimal: 1572864 gives "1.5M",
     * 1048576 gives "1M", and 0 gives "0M".
     */
    private void updatePlayLength(TcpChatMessageBody body){
        if(body == null){
            chatVideoLengthTv.setText("");
            return;
        }
        String fileSise;
        long size = body.size;

        DecimalFormat decimalFormat = new DecimalFormat("#0.#");
        fileSise =  decimalFormat.format(1.0f * size / (1024 * 1024)) ;
        chatVideoLengthTv.setText(new StringBuilder(fileSise).append("M"));
    }

    /**
     * Formats body.duration, in seconds, as minutes and zero-padded seconds without an hour field:
     * 125 gives "2:05" and 3725 gives "62:05".
     */
    private void updatePlayTime(TcpChatMessageBody body){
        if(body == null){
            chatVideoTimeTv.setText("");
            return;
        }
        int duration = body.duration;
        String durationStr;
        int min = duration / 60;
        int sec = duration - min * 60;

        durationStr = min + ":" + String.format("%02d",sec);
        chatVideoTimeTv.setText(durationStr);

    }


    /**
     * Maps the send state to the overlay. 0 means done: no overlay, play label shown, taps
     * enabled. 1 shows the overlay, with retry only when UploadStatusUtils no longer tracks a
     * waiting or loading upload. 2 shows the overlay with retry. Any other value looks like 0 but
     * keeps taps disabled.
     */
    private void updateState(BaseMessage packet, int state) {

        // Reset on every call so a view reused for another message never keeps playback enabled
        // from an earlier entity.
        isLoadFinish = false;
        switch (state) {
            case 0:
                chatVideoProgressLayout.setVisibility(GONE);
                chatVideoMaskIv.setVisibility(GONE);
                retryIv.setVisibility(GONE);
                chatVideoPreImageIv.setVisibility(VISIBLE);
                chatVideoPlayTv.setVisibility(VISIBLE);
                isLoadFinish = true;
                // Branches that end an upload drop its UploadStatusUtils record, so a later
                // state-1 call for the same packet shows retry instead of waiting.
                UploadStatusUtils.removeByPacketId(packetId);
                chatVideoProgressBar.updateLoadingStatus(false);
                break;
            case 1:
                if(UploadStatusUtils.isWaiting(packetId)||UploadStatusUtils.isLoading(packetId)) {
                    chatVideoProgressLayout.setVisibility(VISIBLE);
                    chatVideoMaskIv.setVisibility(VISIBLE);
                    retryIv.setVisibility(View.GONE);
                    chatVideoPreImageIv.setVisibility(VISIBLE);
                    chatVideoPlayTv.setVisibility(View.GONE);
                }else{
                    chatVideoProgressLayout.setVisibility(VISIBLE);
                    chatVideoMaskIv.setVisibility(VISIBLE);
                    retryIv.setVisibility(VISIBLE);
                    chatVideoPreImageIv.setVisibility(VISIBLE);
                    chatVideoPlayTv.setVisibility(View.GONE);
                    UploadStatusUtils.removeByPacketId(packetId);
                }

                // The bar animates only while an upload is actually loading; it starts from the
                // stored progress and ProgressEvent posts move it from there.
                if(UploadStatusUtils.isLoading(packetId)){
                    int progress = UploadStatusUtils.findProgressByPacketId(packetId);
                    chatVideoProgressBar.update(progress);
                    chatVideoProgressBar.updateLoadingStatus(true);
                }else{
                    chatVideoProgressBar.updateLoadingStatus(false);
                }
                break;
            case 2:
                chatVideoProgressLayout.setVisibility(VISIBLE);
                chatVideoMaskIv.setVisibility(VISIBLE);
                retryIv.setVisibility(VISIBLE);
                chatVideoPreImageIv.setVisibility(VISIBLE);
                chatVideoPlayTv.setVisibility(GONE);
                UploadStatusUtils.removeByPacketId(packetId);
                chatVideoProgressBar.updateLoadingStatus(false);
                break;
            default:
                chatVideoProgressLayout.setVisibility(GONE);
                chatVideoMaskIv.setVisibility(GONE);
                retryIv.setVisibility(GONE);
                chatVideoPlayTv.setVisibility(VISIBLE);
                chatVideoPreImageIv.setVisibility(VISIBLE);
                UploadStatusUtils.removeByPacketId(packetId);
                chatVideoProgressBar.updateLoadingStatus(false);
                break;
        }
    }

    /**
     * Listeners are replaced on each update and capture this entity, so taps always act on the
     * message currently shown.
     */
    private void configClickEvent(final MessageShowBaseEntity entity) {


        chatVideoPlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadFinish) return;
                // When chattingState is missing, the view counts as wifi-only, so a warning is
                // still shown before the video uses mobile data.
                final boolean isOnlyWifiLoad = chattingState == null ? true : chattingState.mIsOnlyWifiLoad;
                final boolean wifiOnly = isOnlyWifiLoad;
                // 非wifi且有网络时提示流量消耗
                final boolean inOnlyWifi = !(NetUtil.isWifi() || !NetUtil.isNetworkAvailable());
                if (inOnlyWifi && wifiOnly) {
                    showVideoTips(entity, new TipsDialog.OnTipsClickListener() {
                        @Override
                        public void onConfirm() {
                            if (chattingState != null) {
                                // Confirming clears the flag on the shared state, so later taps in
                                // any view holding that state skip the dialog.
                                chattingState.mIsOnlyWifiLoad = false;//第一次提醒
                            }
                            gotoPlayVideo();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    return;
                }

                gotoPlayVideo();
            }
        });

        // Builds the menu for each long press: revoke (action 6) only while canRevokeMsg allows it
        // for msgTime, and delete (action 7) only when the single-message delete switch equals
        // "1".
        chatVideoPlayLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<OperationItem>operationItems=new ArrayList<>();
                //menu item
                //撤销
                boolean isRevoke=MessageShowUitl.canRevokeMsg(msgTime);
                if (isRevoke){
                    OperationItem item1=new OperationItem();
                    item1.action=6;
                    item1.name="撤回";
                    operationItems.add(item1);
                }
                if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")) {
                    OperationItem item2 = new OperationItem();
                    item2.action = 7;
                    item2.name = getContext().getString(R.string.delete);
                    operationItems.add(item2);
                }

                mCardPopWindow = new CardPopWindow(getContext(), operationItems);
                // Menu picks come back to this view through onOperationClick.
                mCardPopWindow.setOperationClickListener(ChatUpVideoView.this);
                mCardPopWindow.show(chatVideoPlayLayout);

                // Returning true consumes the long press, so the tap handler does not also start
                // playback.
                return true;
            }
        });

        chatVideoUserIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoUserInfoPage(getContext());
            }
        });

        retryIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url.startsWith("file")) {
                    String tempUrl = url.replace("file://", "");
                    String tempThumb = preImageUrl.replace("file://", "");
                    UploadVideoUtils uploadVideoUtils = new UploadVideoUtils((TcpUpAsk) entity.packet, (FragmentActivity)getContext(), chattingState);
                    uploadVideoUtils.upload(tempUrl, tempThumb);
                    // After the upload starts, the message is re-stamped and marked as sending,
                    // and update runs again so the overlay changes at once.
                    entity.packet.timestamp = System.currentTimeMillis();
                    entity.msgState.state = EnumMessageSendStatus.MSG_SENDING.value();
                    update(entity);
                }
            }
        });
    }

    final void gotoPlayVideo() {
        JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_PlayVideo", null, "2", chattingState.mVenderId, "DongdongChat_Main");
        VideoClipsUtils.playVideo(getContext(), url);
    }

    private void updateUnreadStatus(MessageShowBaseEntity entity) {
        // Needs a non-null chattingState. Read status is shown only for sent
        // messages, state 0.
        if (chattingState.showUnreadStatus) {//已读未读显示开关
            if (entity.msgState != null && entity.msgState.state == 0) {
                unReadStatusTv.setVisibility(VISIBLE);
                // Any readAck other than the READ value, including null, shows the unread text and
                // color.
                boolean isRead = TextUtils.equals(EnumReadAck.READ.value(), entity.msgState.readAck);
                unReadStatusTv.setText(isRead ? R.string.status_read : R.string.status_unread);
                unReadStatusTv.setTextColor(isRead ? getContext().getResources().getColor(R.color.text_color_read) : getContext().getResources().getColor(R.color.text_color_unread));
            } else {
                unReadStatusTv.setVisibility(GONE);
            }
        } else {
            unReadStatusTv.setVisibility(GONE);
        }
    }

    private void configPreImageAndMaskViewAndVideoView(TcpChatMessageBody body, MessageShowBaseEntity.MsgState msgState, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || imageUrl.equals("file://")){//preImageUrl为空
            configPreImageAndMaskViewAndVideoViewToDefault();
            return;
        }
        configPreImageAndMaskViewAndVideoViewToDownLoad(body, msgState);

    }


    /**
     * Fits the thumbnail into a 136x182dp box while keeping its aspect ratio, using the smaller of
     * the two scale factors. For a 720x1280 thumbnail, 136/720 is about 0.189 and 182/1280 is
     * about 0.142, so 0.142 wins and the view is about 102x182dp. A 100x100 thumbnail is scaled up
     * to 136x136dp.
     */
    private void configPreImageAndMaskViewAndVideoViewToDownLoad(TcpChatMessageBody body, MessageShowBaseEntity.MsgState msgState) {
        int viewMaxWidth = DisplayUtils.dip2px(136);
        int viewMaxHeight = DisplayUtils.dip2px(182);
        int iconWidth,iconHeight;//原始图片宽高
//            水平放缩比例和垂直放缩比例是冲突的。一般采用最合适的比率（最小比率）来保证图片被完整的显示出来。
        if (body != null && body.thumbWidth > 0 && body.thumbHeight > 0) {
            iconWidth = body.thumbWidth;
            iconHeight = body.thumbHeight;
        } else {
            iconWidth = msgState == null ? 0 : msgState.width;
            iconHeight = msgState == null ? 0 : msgState.height;
        }

        // With no usable size from the body or msgState, the box itself is used, which gives a
        // scale of 1.
        if (!(iconWidth > 0 && iconHeight > 0)) {//如果没有宽高，默认老的宽高
            iconWidth = viewMaxWidth;
            iconHeight = viewMaxHeight;
        }

        float scale;
        float scaleWidth = viewMaxWidth * 1.0f / iconWidth;
        float scaleHeight = viewMaxHeight * 1.0f / iconHeight;
        if (scaleWidth > scaleHeight) {
            scale = scaleHeight;
        } else {
            scale = scaleWidth;
        }

        float newScaleWidth = iconWidth * scale;
        float newScaleHeight = iconHeight * scale;
        float viewRealWidth = newScaleWidth;
        float viewRealHeight = newScaleHeight;

        // The play area and mask share the preview height and are 10dp narrower than the preview.
        chatVideoPreImageIv.setLayoutParams(new FrameLayout.LayoutParams((int) viewRealWidth, (int) viewRealHeight));
        chatVideoPlayLayout.setLayoutParams(new FrameLayout.LayoutParams((int) viewRealWidth - DisplayUtils.dip2px(10), (int) viewRealHeight));
        chatVideoMaskIv.setLayoutParams(new FrameLayout.LayoutParams((int) viewRealWidth - DisplayUtils.dip2px(10), (int) viewRealHeight));

    }

    /**
     * Fills the full default box with a grey bitmap made at exactly that size, so nothing is
     * stretched.
     */
    private void configPreImageAndMaskViewAndVideoViewToDefault() {
        int defaultWidth = DisplayUtils.dip2px(136);
        int defaultHeight = DisplayUtils.dip2px(182);
        //灰色图
        Bitmap bitmap = createDefaultBitmap(defaultWidth, defaultHeight);
        chatVideoPreImageIv.setLayoutParams(new FrameLayout.LayoutParams(defaultWidth, defaultHeight));
        chatVideoPreImageIv.setJDBitmap(bitmap);
        chatVideoPlayLayout.setLayoutParams(new FrameLayout.LayoutParams(defaultWidth - DisplayUtils.dip2px(10), defaultHeight));
        chatVideoMaskIv.setLayoutParams(new FrameLayout.LayoutParams(defaultWidth - DisplayUtils.dip2px(10), defaultHeight));
    }

    /**
     * 生成指定宽高默认bitmap
     */
    final Bitmap createDefaultBitmap(int w, int h) {
        // Each call allocates a new ARGB_8888 bitmap filled with one opaque grey;
        // Bitmap.createBitmap throws if w or h is not positive.
        Bitmap defaultBitmap;
        String colorString = "#BABABA";
        defaultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        defaultBitmap.eraseColor(Color.parseColor(colorString));
        return defaultBitmap;
    }

    /**
     * The default head icon covers both a failed load and an empty or null address.
     */
    private void showUserImageView(String path, ImageView target) {
        JDDisplayImageOptions jdDisplayImageOptions = new JDDisplayImageOptions();
        jdDisplayImageOptions.showImageOnFail(R.drawable.user_head_portrait_icon);
        jdDisplayImageOptions.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
        JDImageUtils.displayImage(path, target, jdDisplayImageOptions);
    }

    /**
     * The listener only calls its super method, so loading behaves like a plain displayImage call.
     */
    private void showPreImageView(final String url, ChatImageView imageView) {
        JDImageUtils.displayImage(url, imageView, new JDSimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    /**
     * Stores the session state and registers for bus events; unlike onAttachedToWindow, it does
     * not check isRegistered first.
     */
    @Override
    public void init(ChattingState chattingState) {
        this.chattingState = chattingState;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach, but only once init has provided a state.
        if (chattingState != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach so the bus stops delivering events to, and holding, a view that is
        // off screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    private void attachLayout() {
        // Inflating with attachToRoot true puts the template's children directly under this
        // RelativeLayout, where initView finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_video_right_templet, this, true);
    }

    private void initView() {
        chatTimeTv = (TextView) this.findViewById(R.id.chat_right_time_tv);
        retryIv = (ImageView) this.findViewById(R.id.retry_send_message_iv);
        unReadStatusTv = (TextView) this.findViewById(R.id.unread_status_tv);
        chatVideoPreImageIv = (ChatImageView) this.findViewById(R.id.chat_video_pre_image_iv);
        chatVideoMaskIv = (ImageView) this.findViewById(R.id.chat_video_image_mask_iv);
        chatVideoProgressLayout = (RelativeLayout) this.findViewById(R.id.chat_video_progress_layout);
        chatVideoProgressBar = (LoadingView) this.findViewById(R.id.chat_video_progress_bar);
        // The bar starts idle until updateState or a ProgressEvent switches it on.
        chatVideoProgressBar.updateLoadingStatus(false);
        chatVideoUserIv = (ImageView) this.findViewById(R.id.chat_user_iv);
        chatVideoPlayLayout = (RelativeLayout) this.findViewById(R.id.chat_video_play_video_layout);
        chatVideoPlayTv = (TextView) this.findViewById(R.id.chat_video_play_video_tv);
        chatVideoTimeTv=(TextView)this.findViewById(R.id.chat_video_play_video_time_tv);
        chatVideoLengthTv=(TextView)this.findViewById(R.id.chat_video_play_video_length_tv);
        FontsUtil.changeTextFont(chatVideoTimeTv);
        FontsUtil.changeTextFont(chatVideoLengthTv);
    }

    /**
     * Runs on the main thread through the EventBus onEventMainThread naming, and only for events
     * whose url equals the current packetId. Progress is rate*100/360, so a rate of 180 gives 50
     * and 360 gives 100.
     */
    public void onEventMainThread(ProgressEvent event) {
        if (event != null && !TextUtils.isEmpty(packetId) && packetId.equals(event.url)) {
            float rate = event.rate;
            int progress = (int) (rate * 1.0F * 100 / 360);
            chatVideoProgressBar.updateLoadingStatus(true);
            chatVideoProgressBar.update(progress);
        }
    }

    /**
     * Shows the size with two decimals, so 1572864 bytes reads "1.50". The entity's body must be
     * non-null here.
     */
    public void showVideoTips(final MessageShowBaseEntity entity, TipsDialog.OnTipsClickListener listener){
        final TcpChatMessageBody body = getBodyByEntity(entity);
        long size = body.size;
        DecimalFormat decimalFormat=new DecimalFormat("#0.00");
        String fileSize = decimalFormat.format(1.0f * size / (1024 * 1024));
        String content = "播放视频将消耗" + fileSize + "M流量,确认播放吗？";
        if(tipsDialog == null) {
            tipsDialog = DialogUtils.createMediaTipsDialog(getContext(), content, listener);
        }else{
            tipsDialog.setTips(content);
        }
        tipsDialog.show();
    }

    /**
     * Packets other than TcpUpAsk or TcpDownAnswer make the cast throw ClassCastException.
     */
    private TcpChatMessageBody getBodyByEntity(MessageShowBaseEntity entity){
        if (entity.packet instanceof TcpUpAsk) {
            return ((TcpUpAsk) entity.packet).body;
        }else{
            return ((TcpDownAnswer) entity.packet).body;
        }
    }

    /**
     * Action 6 dismisses the menu, opens the revoke dialog and logs the click. Action 7 dismisses
     * the menu and posts the delete event only when item.isDelete is set. Action 8 only logs.
     */
    @Override
    public void onOperationClick(OperationItem item) {
        if (item!=null){
            switch (item.action){
                case 6:
                    dismissCardPopWindow();
                    MessageShowUitl.showRevokeNoticeDialog(getContext(),packetId);
                    JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "撤销", chattingState.mVenderId,"DongdongChat_Main");
                    break;
                case 7:
                    dismissCardPopWindow();
                    if (item.isDelete) {
                        ChattingEvent event=new ChattingEvent.Builder()
                                .type("event_delete_single_msg")
                                .packetId(packet)
                                .build();

                        EventBus.getDefault().post(event);
                    }
                    break;
                case 8:
                    JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "删除", chattingState.mVenderId,"DongdongChat_Main");
                    break;
            }
        }
    }

    /**
     * Dismisses only a popup that exists and is still showing, so repeated calls do nothing.
     */
    private void dismissCardPopWindow() {
        if (mCardPopWindow != null && mCardPopWindow.isShowing())
            mCardPopWindow.dismiss();
    }
}
