/*
 * Renders one received short-video chat message. update fills the nickname, timestamp, thumbnail
 * preview, duration and file size from the message body, loads the sender avatar and wires the
 * click handlers. init must be called before update, because several steps read the vendor id and
 * the Wi-Fi-only flag from the ChattingState it supplies. A tap plays the video, but on a
 * connected non-Wi-Fi network with Wi-Fi-only loading on it first asks through a tips dialog, and
 * confirming clears that flag in the state. A long press opens a popup whose delete item posts a
 * delete event for the last bound packet on the EventBus.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DialogUtils;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.VideoClipsUtils;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.jd.lib.icssdk.widget.TipsDialog;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.jdsdk.utils.FontsUtil;
import com.weltetia.sdk.utils.DPIUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

public class ChatDownVideoView extends RelativeLayout implements IChatView
{
    /**
     * The object passed to init: update and the click handlers read it, and confirming the
     * data-use dialog writes its mIsOnlyWifiLoad, so that change is seen by any other holder of
     * the same object.
     */
    ChattingState chattingState;
    private TextView chatTimeTv;
    private TextView chatNickNameTv;
    private SimpleDraweeView chatUserIv;
    ChatImageView chatVideoPreImageView;
    private TextView chatVideoPlayTv;
    private TextView chatVideoTimeTv;
    RelativeLayout chatVideoPlayLayout;
    private TextView chatVideoLengthTv;
    private TipsDialog tipsDialog;
    /**
     * Remembered with tipsDialog so showVideoTips can tell whether the cached dialog was built for
     * the same listener instance.
     */
    private TipsDialog.OnTipsClickListener tipsListener;

    public ChatDownVideoView(Context context)
    {
        super(context);
        // Inflation must come before initView, which finds the child views by id inside the
        // inflated template; the other two constructors follow the same order.
        attachLayout();
        initView();
    }

    public ChatDownVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        attachLayout();
        initView();
    }

    public ChatDownVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        attachLayout();
        initView();
    }
    /**
     * Last packet bound by update; the delete item in the long-press popup reads this field when
     * it is tapped, not when the popup is built.
     */
    BaseMessage packet;
    @Override
    public void update(MessageShowBaseEntity entity)
    {
        updateNickName(entity);
        updateChatTime(entity);
        updateVideoPreImage(entity);
        updateVideoTime(entity);
        updatePlayLength(getBodyByEntity(entity));
        showUserImageView(entity);

        showVideoPreImage(entity);
        configClickEvent(entity);
        // Sends one exposure event per bind, keyed by the vendor id, so chattingState must already
        // be set by init.
        JDMtaUtils.sendExposureData(getContext(), ChatDownVideoView.class, "DongdongChat_Main", chattingState.mVenderId, "DongdongChat_ShortVideoExpo", "1", "", "", "");
        // Assigned after the handlers are wired; they read the field at tap time, so a view
        // rebound to another message deletes the newer packet.
        packet = entity.packet;

    }

    private TcpChatMessageBody getBodyByEntity(MessageShowBaseEntity entity) {
        // Reads the body from either an outgoing ask or an incoming answer packet.
        return entity.packet instanceof TcpUpAsk?((TcpUpAsk) entity.packet).body:((TcpDownAnswer) entity.packet).body;
    }

    private void updatePlayLength(TcpChatMessageBody body) {
        // A null body and a size of zero or less both leave the size label blank.
        if (body == null)
        {
            chatVideoLengthTv.setText("");
        } else if (body != null && body.size <= 0)
        {
            chatVideoLengthTv.setText("");
        } else
        {
            long size = body.size;
            // Bytes to mebibytes with at most one decimal: 5,452,595 bytes gives "5.2M", and
            // exactly 1,048,576 bytes gives "1M" because "#0.#" drops a zero fraction.
            String size2 = new DecimalFormat("#0.#").format(size * 1.0f / (1024.0f * 1024.0f));
            chatVideoLengthTv.setText(new StringBuilder(size2).append("M"));
        }
    }

    private void showUserImageView(MessageShowBaseEntity entity) {
        // The avatar URL depends on the sender's client type; without a packet an empty type is
        // passed.
        String data = MessageShowUitl.getVenderAvatar(chattingState, entity.packet==null?"":entity.packet.from.clientType);
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        // Both a failed load and an empty URL fall back to the default head portrait.
        options.showImageOnFail(R.drawable.user_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(
                R.drawable.user_head_portrait_icon));
        JDImageUtils.displayImage(data, chatUserIv,
                options);
    }

    private void updateVideoTime(MessageShowBaseEntity entity) {
        TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
        if (body == null)
        {
            chatVideoTimeTv.setText("");
        } else if (body != null && body.duration <= 0)
        {
            chatVideoTimeTv.setText("");
        } else
        {
            int timemin = 0;
            int timesec = 0;
            // Splits the duration in seconds into minutes and zero-padded seconds: 125 gives
            // "2:05"; minutes are not capped at 59, so 3,725 gives "62:05".
            timemin = body.duration / 60;
            timesec = body.duration - timemin * 60;
            String timesecStr = String.format(
                    "%02d", timesec);
            String videoPlayTime = timemin + ":"
                    + timesecStr;
            chatVideoTimeTv.setText(videoPlayTime);
        }
    }

    private void configClickEvent(final MessageShowBaseEntity entity) {
        chatVideoPlayLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a state, Wi-Fi-only loading is assumed to be on.
                boolean isOnlyWifiLoad = chattingState == null ? true
                        : chattingState.mIsOnlyWifiLoad;
                // Tips are needed only when a network is up and it is not Wi-Fi; offline or on
                // Wi-Fi the video plays at once.
                boolean isShowTips = NetUtil.isWifi()
                        || !NetUtil.isNetworkAvailable() ? false : true;
                if (isShowTips && isOnlyWifiLoad)
                {
                    showVideoTips(entity, new TipsDialog.OnTipsClickListener()
                    {

                        // Cancelling leaves the flag unchanged and plays nothing.
                        @Override
                        public void onCancel()
                        {
                        }

                        @Override
                        public void onConfirm()
                        {
                            if (chattingState != null)
                            {
                                // Turning the flag off in the shared state makes later taps skip
                                // the dialog.
                                chattingState.mIsOnlyWifiLoad = false;
                            }
                            gotoPlayVideo(entity);
                        }

                    });
                } else
                {
                    gotoPlayVideo(entity);
                }
            }
        });
        chatUserIv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UIHelper.gotoUserInfoPage(getContext());
            }
        });
        chatVideoPlayLayout.setOnLongClickListener(new OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // Built fresh on every long press; it holds a delete item only when the
                // single-message delete switch is "1", and the popup is shown even when the list
                // is empty.
                List<OperationItem> mOperationItems = new ArrayList<OperationItem>();
                if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")){
                    OperationItem item = new OperationItem();
                    item.action = 7;
                    item.name = getContext().getString(R.string.delete);
                    mOperationItems.add(item);
                }
                mCardPopWindow = new CardPopWindow(getContext(),
                        mOperationItems);
                mCardPopWindow.setOperationClickListener(new OperationView.OperationItemClickListener() {

                    @Override
                    public void onOperationClick(OperationItem mItem) {
                        if(mItem!=null){
                            if(mItem.action == 7) {
                                // The delete item acts only when its isDelete flag is set; the
                                // popup is dismissed before the event is posted.
                                if(mItem.isDelete) {
                                    if (mCardPopWindow != null && mCardPopWindow.isShowing()) {
                                        mCardPopWindow.dismiss();
                                    }
                                    // The event names the packet field, so it targets whatever
                                    // message this view held at tap time.
                                    ChattingEvent event = (new ChattingEvent.Builder().type("event_delete_single_msg").packetId(packet)).build();
                                    EventBus.getDefault().post(event);
                                }
                            }else if(8 == mItem.action){
                                JDMtaUtils.onClickWithPageId(getContext(),"DongdongChat_LongPressOptions", null, "删除", chattingState.mVenderId, "DongdongChat_Main");

                            }
                        }
                    }
                });
                mCardPopWindow.show(chatVideoPlayLayout);
                // Returning true consumes the long press, so the play click does not also fire.
                return true;
            }
        });
    }
    final void gotoPlayVideo(MessageShowBaseEntity entity)
    {
        // Logs the play click with the vendor id, then opens the player on the body's url.
        TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
        JDMtaUtils.onClickWithPageId(getContext(),"DongdongChat_PlayVideo", null, "1", chattingState.mVenderId, "DongdongChat_Main");
        VideoClipsUtils.playVideo(getContext(), body.url);
    }
    private void showVideoPreImage(MessageShowBaseEntity entity)
    {
        final String thumbnail = ((TcpDownAnswer) entity.packet).body.thumbnail;
        JDImageUtils.displayImage(thumbnail, chatVideoPreImageView, new JDImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        JDFailReason failReason)
            {
                // The gray placeholder is drawn only while the view's tag still equals this
                // thumbnail URL; otherwise the failure is ignored. It is sized from the current
                // layout params.
                if (thumbnail.equals(chatVideoPreImageView.getTag()))
                {
                    ViewGroup.LayoutParams params = chatVideoPreImageView.getLayoutParams();
                    Bitmap defaultBitmap = createDefaultBitmap(params.width,params.height);
                    chatVideoPreImageView.setJDBitmap(defaultBitmap);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage)
            {
                ViewGroup.LayoutParams params = chatVideoPreImageView.getLayoutParams();
                // update sets these layout params through updateVideoPreImage before this load
                // starts, so the loaded image is stretched to exactly that box without filtering
                // and its aspect ratio is not kept.
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(loadedImage, params.width,params.height, false);
                chatVideoPreImageView.setJDBitmap(scaleBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
            }
        });
    }

    private void updateVideoPreImage(MessageShowBaseEntity entity)
    {
        String thumbnail = ((TcpDownAnswer) entity.packet).body.thumbnail;
        // An empty or null thumbnail gets the gray placeholder at the default size; otherwise only
        // the size is set here and showVideoPreImage loads the image.
        if (TextUtils.isEmpty(thumbnail))
        {
            configPreImageViewToDefault();
        } else
        {
            configPreImageViewToDownload(entity);
        }
    }

    // 按缩略图宽高比缩放到默认尺寸以内
    private void configPreImageViewToDownload(MessageShowBaseEntity entity)
    {
        // The 136 by 182 dp box bounds the preview; missing or non-positive thumbnail sizes fall
        // back to it, which gives a factor of 1.
        int defaultWidth = DisplayUtils.dip2px(136.0f);
        int defaultHeight = DisplayUtils.dip2px(182.0f);
        int sceneWidth = 0;
        int sceneHeight = 0;
        TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
        if (body != null)
        {
            sceneWidth = body.thumbWidth;
            sceneHeight = body.thumbHeight;
        }
        if (sceneWidth <= 0 || sceneHeight <= 0)
        {
            sceneWidth = defaultWidth;
            sceneHeight = defaultHeight;
        }
        // The smaller ratio wins so the result fits the box. Where the box is 136 by 182 pixels, a
        // 1280 by 720 thumbnail gives ratios 0.10625 and about 0.253, so factor 0.10625 and a 136
        // by 76 preview; a 68 by 91 thumbnail is scaled up by 2 to 136 by 182.
        float rateWidth = defaultWidth * 1.0f / sceneWidth;
        float rateHeight = defaultHeight * 1.0f / sceneHeight;
        float factor = rateWidth > rateHeight ? rateHeight : rateWidth;
        int widthLast = (int) (sceneWidth * factor);
        int heightLast = (int) (sceneHeight * factor);
        chatVideoPreImageView.setLayoutParams(new FrameLayout.LayoutParams(widthLast, heightLast));
        // The play overlay keeps the image height but is 10 dp narrower and shifted right by 10
        // dp, so its right edge lines up with the image's.
        FrameLayout.LayoutParams shadow = new FrameLayout.LayoutParams(widthLast - DPIUtil.dip2px(10.0f), heightLast);
        shadow.leftMargin = DPIUtil.dip2px(10.0f);
        chatVideoPlayLayout.setLayoutParams(shadow);
    }

    // 无缩略图时显示默认灰色预览
    private void configPreImageViewToDefault()
    {
        int defaultWidth = DisplayUtils.dip2px(136.0f);
        int defaultHeight = DisplayUtils.dip2px(182.0f);
        Bitmap createDefaultBitmap = createDefaultBitmap(defaultWidth,
                defaultHeight);
        chatVideoPreImageView.setLayoutParams(new FrameLayout.LayoutParams(defaultWidth,
                defaultHeight));
        chatVideoPreImageView.setJDBitmap(createDefaultBitmap);

        FrameLayout.LayoutParams shadow = new FrameLayout.LayoutParams(defaultWidth - DPIUtil.dip2px(10.0f), defaultHeight);
        shadow.leftMargin = DPIUtil.dip2px(10.0f);
        chatVideoPlayLayout.setLayoutParams(shadow);
    }

    final Bitmap createDefaultBitmap(int width, int height)
    {
        Bitmap mBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Returns a new opaque gray bitmap on each call; Bitmap.createBitmap throws if either size
        // is zero or negative.
        mBitmap.eraseColor(Color.parseColor("#BABABA"));
        return mBitmap;
    }

    private void updateChatTime(MessageShowBaseEntity entity)
    {
        // The timestamp shows only where the entity's local state marks one.
        if (entity.localState.showTime)
        {
            chatTimeTv.setVisibility(View.VISIBLE);
            chatTimeTv.setText(MessageShowUitl
                    .getNewChatTime(entity.packet.timestamp));
        } else
        {
            chatTimeTv.setVisibility(View.GONE);
        }
    }
    private void updateNickName(MessageShowBaseEntity entity)
    {
        // The nickname text is set only when it is shown; a hidden label keeps its old text.
        if(entity.localState.need2ShowDownNickName ){
            chatNickNameTv.setText(entity.localState.showDownNickName);
            chatNickNameTv.setVisibility(View.VISIBLE);
        }else{
            chatNickNameTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(ChattingState state)
    {
        // Must run before update, since update and the click handlers read this state.
        this.chattingState = state;
    }

    CardPopWindow mCardPopWindow;
    private void attachLayout()
    {
        // attachToRoot is true, so the template's views become children of this layout and
        // initView can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_video_left_templet, this, true);
    }

    private void initView()
    {
        chatTimeTv = (TextView) findViewById(R.id.chat_right_time_tv); // 显示时间
        chatNickNameTv = (TextView) findViewById(R.id.chat_nick_name_tv);
        chatUserIv = (SimpleDraweeView) findViewById(R.id.chat_user_iv);
        chatVideoPreImageView = (ChatImageView) findViewById(R.id.chat_image);
        chatVideoPlayTv = (TextView) findViewById(R.id.chat_video_play_video_tv);
        chatVideoTimeTv = (TextView) findViewById(R.id.chat_video_play_video_time_tv);
        chatVideoPlayLayout = (RelativeLayout) findViewById(R.id.chat_video_play_video_layout);
        chatVideoLengthTv = (TextView) findViewById(R.id.chat_video_play_video_length_tv);

        // Only the duration and size labels get the custom font.
        FontsUtil.changeTextFont(chatVideoTimeTv);
        FontsUtil.changeTextFont(chatVideoLengthTv);
    }

    /**
     * The dialog is created again whenever a different listener is given. Otherwise only its text is replaced.
     * Here size gets two decimals, e.g. 5,452,595 bytes gives "5.20M".
     */
    public void showVideoTips(MessageShowBaseEntity entity, TipsDialog.OnTipsClickListener mListener)
    {
        long size = ((TcpDownAnswer) entity.packet).body.size;
        String tips = "播放视频将消耗流量,确认播放吗？";
        if (size > 0)
        {
            String size2 = new DecimalFormat("#0.00").format(size * 1.0f / (1024.0f * 1024.0f));
            tips = "播放视频将消耗" + size2 + "M流量,确认播放吗？";
        }
        // Reuse depends on the listener being the same instance. configClickEvent passes a new
        // anonymous listener on every tap, so each tap from there builds a new dialog.
        if (tipsDialog == null || tipsListener != mListener)
        {
            tipsDialog = DialogUtils.createMediaTipsDialog(getContext(), tips, mListener);
            tipsListener = mListener;
        } else
        {
            tipsDialog.setTips(tips);
        }
        tipsDialog.show();
    }
}
