/*
 * Binds a right-hand chat row for a picture the user sent. update stores the entity and its packet
 * id, works out the picture address, sizes the bubble and loads it with Glide, and sets the
 * sending, failed and read states and the avatar. Upload progress arrives as EventBus
 * ProgressEvents, matched by packet id; the view registers on attach and unregisters on detach. A
 * long press builds a popup from the revoke and delete options that apply, and onOperationClick
 * acts on the chosen one. init must run before update, since it creates the child views and stores
 * the ChattingState.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.common.ProgressEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

/**
 * Row of a picture the user sent, on the right. The picture shows from the local file while there
 * is one, else from the server. While it uploads, a ring and a percentage over it follow the
 * upload's ProgressEvents; a failed send shows the failure icon, whose tap uploads the local file
 * again. A tap on the picture opens the preview; a long press offers revoke within the time limit
 * and delete when that switch is on.
 */
public class ChatUpImageView extends RelativeLayout implements IChatView, OperationView.OperationItemClickListener {

    /**
     * Tag of the log line written on each update.
     */
    static final String TAG = "ChatUpImageView";

    /**
     * Kept from the constructor for Glide.with in showImage.
     */
    Context context;
    /**
     * What the picture is loaded from: a file:// address of the local file, or the server's.
     */
    String url;

    private TextView chat_right_time;
    private ChatImageView chat_image;
    private SimpleDraweeView chat_avatar;
    private TextView unread_status_tv;
    View chat_image_progress;
    LinearLayout chat_pro_lin;
    RoundProgressView chat_image_reating;
    TextView chat_image_rate;
    ImageView send_fail;

    private ChattingState chattingState;
    private MessageShowBaseEntity mEntity;
    /**
     * The packet id that ProgressEvents are matched against; null when the packet is missing, and
     * then every event is ignored.
     */
    private String mPacketId;
    private CardPopWindow mCardPopWindow;

    public ChatUpImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatUpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatUpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        mEntity = entity;
        mPacketId = entity.packet == null ? null : entity.packet.id;
        if (entity.localState.showTime && entity.packet != null) {
            chat_right_time.setVisibility(VISIBLE);
            chat_right_time.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chat_right_time.setVisibility(GONE);
        }

        // Only a TcpUpAsk carries the message body; for other packets the address comes from the
        // local file, or is empty.
        TcpChatMessageBody body = entity.packet instanceof TcpUpAsk ? ((TcpUpAsk) entity.packet).body : null;
        url = imageUrl(body, entity.msgState);
        LogUtils.d(TAG, "update: " + mPacketId + " url:" + url);
        // showImage reads the url field set just above, so this order matters.
        showImage(body, entity.msgState);

        // A missing message state counts as sent, so neither the progress nor the failure icon
        // shows.
        int state = entity.msgState == null ? EnumMessageSendStatus.MSG_SUCCESS.value() : entity.msgState.state;
        if (state == EnumMessageSendStatus.MSG_SENDING.value()) {
            send_fail.setVisibility(GONE);
            chat_image_progress.setVisibility(VISIBLE);
            chat_pro_lin.setVisibility(VISIBLE);
        } else {
            // Any state but sending posts ChatUpImageViewResetProgressRunnable to this view's
            // queue, so it runs after update returns.
            post(new ChatUpImageViewResetProgressRunnable(this));
            if (state == EnumMessageSendStatus.MSG_FAILED.value()) {
                send_fail.setVisibility(VISIBLE);
                // A new listener is made per bind so the retry refers to the entity now shown, not
                // one from an earlier use of the row.
                send_fail.setOnClickListener(new ChatUpImageViewResendClickListener(this, entity));
            } else {
                send_fail.setVisibility(GONE);
            }
        }
        updateUnreadStatus(entity);

        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.user_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
        // With no state an empty address is passed, which gives the default head icon.
        JDImageUtils.displayImage(chattingState == null ? "" : chattingState.mUserAvatar, chat_avatar, options);
    }

    /**
     * The local file while the message has one, else the picture on the server, else its
     * thumbnail.
     */
    private static String imageUrl(TcpChatMessageBody body, MessageShowBaseEntity.MsgState msgState) {
        String local = msgState == null ? null : (TextUtils.isEmpty(msgState.localUrlPath) ? msgState.localThumbUrlPath : msgState.localUrlPath);
        if (!TextUtils.isEmpty(local)) {
            return local.startsWith("file://") ? local : "file://" + local;
        }
        if (body == null) {
            return "";
        }
        // The server picture, then its thumbnail, then an empty address.
        return TextUtils.isEmpty(body.url) ? (body.thumbnail == null ? "" : body.thumbnail) : body.url;
    }

    /**
     * Sizes the bubble from the known picture size (the long side 450 px) before loading; a
     * static picture is sized again from the loaded bitmap.
     */
    private void showImage(TcpChatMessageBody body, MessageShowBaseEntity.MsgState msgState) {
        // The size in the body wins when positive; otherwise the size stored in the message state,
        // and 0 when both are missing, which fitSize turns into a square.
        int width = body != null && body.width > 0 ? body.width : (msgState == null ? 0 : msgState.width);
        int height = body != null && body.height > 0 ? body.height : (msgState == null ? 0 : msgState.height);
        final ViewGroup.LayoutParams params = chat_image.getLayoutParams();
        // Sizing before the load gives the bubble its final shape while the picture is still
        // loading.
        fitSize(params, width, height, 450, 150);
        chat_image.setLayoutParams(params);
        chat_image.setPicUrl(url);
        // GIF detection looks only at the address ending, case-sensitively, so ".GIF" takes the
        // bitmap path.
        if (url.endsWith(".gif")) {
            chat_image.setOnClickListener(new ChatUpImageViewGifPostClickListener(this));
            Glide.with(context).load(url).asGif().error(R.drawable.jd_ics_sdk_image_fail).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(chat_image);
        } else {
            chat_image.setOnClickListener(new ChatUpImageViewPostClickListener(this));
            // Captured so setResource can tell whether the row has been bound to another address
            // since this load began.
            final String loadingUrl = url;
            Glide.with(context).load(url).asBitmap().error(R.drawable.jd_ics_sdk_image_fail).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(chat_image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // A recycled row may show another picture by now.
                            if (!loadingUrl.equals(url) || resource == null) {
                                return;
                            }
                            // Screens narrower than 1080 px get a 300 by 100 limit instead of 450
                            // by 150.
                            int longSide = DisplayUtils.getScreenWidth() < 1080 ? 300 : 450;
                            int shortSide = DisplayUtils.getScreenWidth() < 1080 ? 100 : 150;
                            // The bitmap's real size replaces the size guessed from the message.
                            fitSize(params, resource.getWidth(), resource.getHeight(), longSide, shortSide);
                            chat_image.setLayoutParams(params);
                            chat_image.setJDBitmap(resource);
                        }
                    });
        }
    }

    /**
     * The long side of the picture becomes longSide, keeping the proportion, but the short side
     * is never under shortSide. An unknown size gives a square.
     */
    static void fitSize(ViewGroup.LayoutParams params, int width, int height, int longSide, int shortSide) {
        // e.g. with limits 450 and 150: 900 by 300 gives 450 by 150; 1000 by 100 gives floor 45,
        // raised to 150; 300 by 600 gives width 225, height 450.
        if (width <= 0 || height <= 0 || width == height) {
            params.width = longSide;
            params.height = longSide;
        } else if (width > height) {
            params.width = longSide;
            params.height = Math.max(shortSide, (int) Math.floor(longSide * 1.0 / width * height));
        } else {
            params.height = longSide;
            params.width = Math.max(shortSide, (int) Math.floor(longSide * 1.0 / height * width));
        }
    }

    /**
     * The read label shows only when the switch in the state is on and the message was sent;
     * readAck equal to the READ value means read, any other value unread.
     */
    private void updateUnreadStatus(MessageShowBaseEntity entity) {
        if (chattingState != null && chattingState.showUnreadStatus && entity.msgState != null
                && entity.msgState.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
            boolean isRead = TextUtils.equals(EnumReadAck.READ.value(), entity.msgState.readAck);
            unread_status_tv.setText(isRead ? R.string.status_read : R.string.status_unread);
            unread_status_tv.setTextColor(getResources().getColor(isRead ? R.color.text_color_read : R.color.text_color_unread));
            unread_status_tv.setVisibility(VISIBLE);
        } else {
            unread_status_tv.setVisibility(GONE);
        }
    }

    /**
     * Upload progress of this row's message; rate is in degrees, 360 being done.
     */
    public void onEventMainThread(ProgressEvent event) {
        // event.url is compared with the packet id, so only this row's upload moves its ring.
        if (event == null || TextUtils.isEmpty(mPacketId) || !mPacketId.equals(event.url)) {
            return;
        }
        // Integer division, e.g. rate 180 gives 50 and rate 359 gives 99.
        int percent = event.rate * 100 / 360;
        chat_image_progress.setVisibility(VISIBLE);
        chat_pro_lin.setVisibility(VISIBLE);
        // The ring gets an empty label; the percentage goes to the separate TextView.
        chat_image_reating.update(event.rate, "");
        chat_image_rate.setText(percent + "%");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check stops a second register, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the bus would keep delivering to, and holding, a row no longer on screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private boolean showOperationMenu() {
        if (mEntity == null || mEntity.packet == null) {
            // Returning false leaves the long press unconsumed when there is no packet to act on.
            return false;
        }
        List<OperationItem> items = new ArrayList<>();
        // Revoke is offered only for a sent message still within the time canRevokeMsg allows.
        if (mEntity.msgState != null && mEntity.msgState.state == EnumMessageSendStatus.MSG_SUCCESS.value()
                && MessageShowUitl.canRevokeMsg(mEntity.packet.timestamp)) {
            OperationItem revoke = new OperationItem();
            revoke.action = OperationItem.ACTION_REVOKE;
            revoke.name = getContext().getString(R.string.revoke);
            items.add(revoke);
        }
        // Delete needs the single-message delete switch to equal "1".
        if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")) {
            OperationItem delete = new OperationItem();
            delete.action = OperationItem.ACTION_DELETE;
            delete.name = getContext().getString(R.string.delete);
            items.add(delete);
        }
        mCardPopWindow = new CardPopWindow(getContext(), items);
        mCardPopWindow.setOperationClickListener(this);
        mCardPopWindow.show(chat_image);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onOperationClick(OperationItem item) {
        if (item == null || mEntity == null) {
            return;
        }
        if (item.action == OperationItem.ACTION_REVOKE) {
            dismissCardPopWindow();
            // The dialog gets the packet id; the revoke itself is left to that dialog.
            MessageShowUitl.showRevokeNoticeDialog(getContext(), mEntity.packet.id);
            JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "撤销", chattingState.mVenderId, "DongdongChat_Main");
        } else if (item.action == OperationItem.ACTION_DELETE) {
            dismissCardPopWindow();
            // The delete event is posted only when the item is marked isDelete; the popup closes
            // either way.
            if (item.isDelete) {
                EventBus.getDefault().post(new ChattingEvent.Builder().type("event_delete_single_msg").packetId(mEntity.packet).build());
            }
        } else if (item.action == OperationItem.PRE_ACTION_DELETE) {
            // This step only records the click.
            JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "删除", chattingState.mVenderId, "DongdongChat_Main");
        }
    }

    private void dismissCardPopWindow() {
        // Dismiss only when the popup exists and is showing.
        if (mCardPopWindow != null && mCardPopWindow.isShowing()) {
            mCardPopWindow.dismiss();
        }
    }

    @Override
    public void init(ChattingState chattingState) {
        // Stored before inflation so update can read the avatar and read-status switch from it.
        this.chattingState = chattingState;
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_image_right_templet, this);
        chat_right_time = (TextView) findViewById(R.id.chat_right_time);
        chat_image = (ChatImageView) findViewById(R.id.chat_image);
        chat_avatar = (SimpleDraweeView) findViewById(R.id.chat_avatar);
        unread_status_tv = (TextView) findViewById(R.id.unread_status_tv);
        chat_image_progress = findViewById(R.id.chat_image_progress);
        chat_pro_lin = (LinearLayout) findViewById(R.id.chat_pro_lin);
        chat_image_reating = (RoundProgressView) findViewById(R.id.chat_image_reating);
        chat_image_rate = (TextView) findViewById(R.id.chat_image_rate);
        send_fail = (ImageView) findViewById(R.id.send_fail);

        chat_avatar.setOnClickListener(new ChatUpImageViewAvatarClickListener(this));
        chat_image.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when the menu was built.
                return showOperationMenu();
            }
        });
    }

    /**
     * Ring of the upload progress over the picture: a faint full circle with the done part drawn
     * over it from the top, and an optional label in the middle.
     */
    public static class RoundProgressView extends View {

        /**
         * Three paints are made once and reused on every draw.
         */
        private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mOval = new RectF();
        private int mDegrees;
        private String mText = "";

        public RoundProgressView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // 3 dp in pixels, e.g. 6 px at density 2; ring and arc share it.
            float stroke = 3 * getResources().getDisplayMetrics().density;
            mRingPaint.setStyle(Paint.Style.STROKE);
            mRingPaint.setStrokeWidth(stroke);
            // The full ring is semi-transparent white, the done arc and label opaque white.
            mRingPaint.setColor(0x66ffffff);
            mArcPaint.setStyle(Paint.Style.STROKE);
            mArcPaint.setStrokeWidth(stroke);
            mArcPaint.setColor(0xffffffff);
            mTextPaint.setColor(0xffffffff);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // 12 sp, so the label follows the user's font scale.
            mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        }

        /**
         * degrees done out of 360, and the label to show in the ring.
         */
        public void update(int degrees, String text) {
            // Clamped to 0 to 360 so the arc never sweeps backwards or past a full circle.
            mDegrees = Math.max(0, Math.min(360, degrees));
            mText = text == null ? "" : text;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Insetting by half the stroke keeps the stroke inside the bounds: a 100 by 80 view
            // with a 6 px stroke gives an oval from 13,3 to 87,77.
            float inset = mRingPaint.getStrokeWidth() / 2;
            float size = Math.min(getWidth(), getHeight());
            float left = (getWidth() - size) / 2 + inset;
            float top = (getHeight() - size) / 2 + inset;
            mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
            canvas.drawOval(mOval, mRingPaint);
            // -90 degrees starts at the top, and a positive sweep draws clockwise.
            canvas.drawArc(mOval, -90, mDegrees, false, mArcPaint);
            if (mText.length() > 0) {
                // ascent is negative, so subtracting half of descent plus ascent centres the
                // glyphs vertically on the middle of the view.
                float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(mText, getWidth() / 2f, baseline, mTextPaint);
            }
        }
    }
}
