/*
 * Renders an outgoing red packet message as a chat row and handles taps, long presses and delete
 * requests on it. init must run once first: it inflates the layout, caches the child views, loads
 * the avatar, keeps the ChattingState and builds the long-press menu. update then fills the row
 * from each entity, reusing those cached views. A tap on the bubble opens the red packet detail
 * with the id saved by the last update, a tap on the avatar opens the user info page, and a long
 * press shows a CardPopWindow whose delete choice is posted on EventBus.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.redpacket.RedPacketInfo;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatUpRedPacketEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.model.state.StateUtils;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.DpiUtil;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

public class ChatUpRedPacketView extends ConstraintLayout implements View.OnClickListener,
        View.OnLongClickListener, IChatView<ChatUpRedPacketEntity>, OperationView.OperationItemClickListener {
    /**
     * Long-press menu entries, filled only in init and passed to the CardPopWindow when it is
     * first created.
     */
    private final List<OperationItem> mOperationList = new ArrayList<>();
    private TextView mTvTimeLabel;
    private TextView mTvTitle;
    private TextView mTvUnreadState;
    /**
     * Id opened on a bubble tap; taken from the last entity whose packet is a TcpUpAsk, otherwise
     * null.
     */
    private String mRedPacketId;
    private ChattingState mChattingState;
    /**
     * Packet of the last TcpUpAsk entity shown; sent as the packet id of the delete event.
     */
    private BaseMessage mPacket;
    private CardPopWindow mCardPopWindow;
    private View mItemView;
    private ImageView mIvSendRetry;

    public ChatUpRedPacketView(Context context) {
        super(context);
    }

    public ChatUpRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUpRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(ChatUpRedPacketEntity entity) {
        // Cleared first so that, when this view is reused for an entity without a TcpUpAsk packet,
        // a tap does not open the red packet left over from an earlier entity.
        mRedPacketId = null;
        if (entity != null) {
            // Time label, title, packet and send icon change only for TcpUpAsk packets; for any
            // other packet they keep what the previous update set.
            if (entity.packet instanceof TcpUpAsk) {
                mPacket = entity.packet;
                if (entity.localState.showTime) {
                    mTvTimeLabel.setVisibility(View.VISIBLE);
                    if (entity.packet != null) {
                        mTvTimeLabel.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
                    }
                } else {
                    mTvTimeLabel.setVisibility(View.GONE);
                }
                mTvTitle.setText(entity.title);
                mRedPacketId = entity.redPacketId;
                // Send icon by state: sending shows a spinning icon that cannot be clicked, failed
                // shows the fail icon with a retry listener bound to this entity, and success or
                // any other state hides it.
                if (entity.msgState.state != EnumMessageSendStatus.MSG_SUCCESS.value()) {
                    if (entity.msgState.state == EnumMessageSendStatus.MSG_SENDING.value()) {
                        mIvSendRetry.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_sending_icon));
                        mIvSendRetry.setVisibility(View.VISIBLE);
                        // Clickability and listener are cleared because a reused view may still
                        // carry the retry listener from an entity that had failed.
                        mIvSendRetry.setClickable(false);
                        mIvSendRetry.setOnClickListener(null);
                        StateUtils.rorateImageStart(mIvSendRetry);
                    } else if (entity.msgState.state == EnumMessageSendStatus.MSG_FAILED.value()) {
                        // Rotation is cancelled before the icon is swapped, so the fail icon does
                        // not keep the spinning started for the sending state.
                        StateUtils.rorateImageCancel(mIvSendRetry);
                        mIvSendRetry.setImageDrawable(getContext().getResources().getDrawable(R.drawable.send_fail));
                        mIvSendRetry.setVisibility(View.VISIBLE);
                        mIvSendRetry.setClickable(true);
                        // A new listener on each update, so a retry always sends the packet of the
                        // entity shown now.
                        mIvSendRetry.setOnClickListener(new ChatUpRedPacketViewRetryClickListener(this, entity));
                    } else {
                        StateUtils.rorateImageCancel(mIvSendRetry);
                        mIvSendRetry.setVisibility(View.GONE);
                    }
                } else {
                    StateUtils.rorateImageCancel(mIvSendRetry);
                    mIvSendRetry.setVisibility(View.GONE);
                }
            }
            // Runs for every non-null entity, even one without a TcpUpAsk packet, and reads
            // mChattingState, so init must already have been called.
            StateUtils.updateUnreadState(mTvUnreadState, mChattingState.showUnreadStatus, entity.msgState.state,
                    entity.msgState.readAck);
        }
    }

    /**
     * Must run once before update; calling it again would inflate the layout a second time and add
     * the delete entry a second time.
     */
    @Override
    public void init(ChattingState chattingState) {
        mChattingState = chattingState;
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_up_red_packet_view, this);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same 5 dp gap above and below each row, in pixels from DpiUtil.dip2px.
        layoutParams.topMargin = layoutParams.bottomMargin = DpiUtil.dip2px(getContext(), 5.0F);
        setLayoutParams(layoutParams);
        mTvTimeLabel = findViewById(R.id.tv_chat_time);
        SimpleDraweeView simpleDraweeView = findViewById(R.id.user_head_portrait);
        mItemView = findViewById(R.id.background_view);
        mItemView.setOnClickListener(this);
        mItemView.setOnLongClickListener(this);
        mTvTitle = findViewById(R.id.tv_title);
        mIvSendRetry = findViewById(R.id.retry_send_message);
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.user_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
        // The avatar comes from the chatting state; the default head icon is shown when loading
        // fails or the uri is empty.
        JDImageUtils.displayImage(chattingState.mUserAvatar, simpleDraweeView, options);
        simpleDraweeView.setOnClickListener(this);
        mTvUnreadState = findViewById(R.id.tv_unread_state);
        // The delete entry is added only when the switch value is exactly "1"; TextUtils.equals
        // returns false for null, so with no value the long-press menu has no entries.
        if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")) {
            OperationItem operationItemDel = new OperationItem();
            operationItemDel.action = 7;
            operationItemDel.name = getContext().getString(R.string.delete);
            mOperationList.add(operationItemDel);
        }
    }

    @Override
    public void onClick(View v) {
        // The bubble and the avatar share this listener, so the view id picks the action; the
        // detail page gets the id from the last update, which may be null.
        int id = v.getId();
        if (id == R.id.background_view) {
            RedPacketInfo.gotoRedPacketDetail(v.getContext(), mRedPacketId, mChattingState.mUser.pin);
        } else if (id == R.id.user_head_portrait) {
            UIHelper.gotoUserInfoPage(getContext());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The popup is built on the first long press and reused afterward, with this view as its
        // item listener.
        if (mCardPopWindow == null) {
            mCardPopWindow = new CardPopWindow(getContext(), mOperationList);
            mCardPopWindow.setOperationClickListener(this);
        }
        mCardPopWindow.show(mItemView);
        // Returning true consumes the long press, so releasing the finger does not also fire the
        // bubble's click.
        return true;
    }

    @Override
    public void onOperationClick(OperationItem item) {
        if (item != null) {
            // Action 7 is the delete entry added in init; it acts only when the item reports
            // isDelete, closing the popup first and then posting a delete event that carries
            // mPacket.
            if (item.action == 7) {
                if (item.isDelete) {
                    if (null != mCardPopWindow && mCardPopWindow.isShowing()) {
                        mCardPopWindow.dismiss();
                    }

                    ChattingEvent chattingEvent = new ChattingEvent.Builder().type("event_delete_single_msg")
                            .packetId(mPacket).build();
                    EventBus.getDefault().post(chattingEvent);
                }
            } else if (8 == item.action) {
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "删除", mChattingState.mVenderId, "DongdongChat_Main");
            }
        }
    }
}
