/*
 * Binds one sent-picture message to its row and turns taps into actions. init() inflates the
 * layout and wires three handlers: the checkbox reports a hot point selection to the adapter's
 * listener, the status icon posts a resend event on the EventBus, and the picture posts an Image
 * event that opens the full-screen viewer. update() copies the message's time, selection, send
 * status, size, picture, sender and long-press rights into the views. All three handlers read the
 * entity and url fields that the latest update() stored, so a tap always acts on the message
 * currently bound to the row.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotPointCheckAction;
import com.jd.lib.icssdk.groupchat.model.entity.ResendMessageEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.ui.view.LongClickPopImageview;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * Row view for an image the user sent in group chat, the right-hand counterpart of
 * GroupChatDownImageView. While the picture uploads and sends the row shows the local file with a
 * sending icon; a failed send shows the fail icon, and tapping it asks the presenter to send the
 * picture again. init() must run before update().
 */
public class GroupChatUpImageView extends RelativeLayout implements IGroupChatView {

    /**
     * Message bound by the last update(). The click handlers dereference it without a null check,
     * so they rely on update() having run before any tap.
     */
    private GroupMsgShowBaseEntity entity;
    /**
     * Address of the picture on screen: entity.url, or entity.thumbnail when url is empty. It is
     * loaded by Glide and also handed to the viewer on tap.
     */
    private String url;
    /**
     * When true, long-press stays off for every message, whatever the entity's own session-log
     * flag says.
     */
    private final boolean isFromGroupSessionLog;
    /**
     * Set through setOnCheckAction. It may be null; the checkbox handler then only records the
     * state on the entity.
     */
    private GroupChatRecycleviewAdapter.onGroupHotPointCheckListener mOnGroupHotPointCheckListener;

    private TextView mTvTimeStamp;
    private CheckBox mCheckBox;
    private SimpleDraweeView mHeadImageview;
    private TextView mTvNickName;
    private TextView mTvIdentify;
    private ImageView mIvSendStatus;
    private View mImageBackground;
    private LongClickPopImageview mChatImageView;

    public GroupChatUpImageView(Context context, boolean isFromGroupSessionLog) {
        super(context);
        this.isFromGroupSessionLog = isFromGroupSessionLog;
    }

    @Override
    public void init(GroupChattingState chattingState) {
        // Inflating with this view as root attaches the layout to the view itself, so the returned
        // view is this row and the lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_group_chat_image_right, this);
        mTvTimeStamp = (TextView) view.findViewById(R.id.comment_chat_timestamp);
        mCheckBox = (CheckBox) view.findViewById(R.id.cb_groupchat_right);
        mHeadImageview = (SimpleDraweeView) view.findViewById(R.id.user_head_portrait);
        mTvNickName = (TextView) view.findViewById(R.id.tv_chat_groupname_nickname);
        mTvIdentify = (TextView) view.findViewById(R.id.tv_chat_groupname_identify_right);
        mIvSendStatus = (ImageView) view.findViewById(R.id.retry_send_left_message);
        mImageBackground = view.findViewById(R.id.view_group_image_right_background);
        mChatImageView = (LongClickPopImageview) view.findViewById(R.id.chat_image);

        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupHotPointCheckAction action = new GroupHotPointCheckAction();
                action.checkOrNot = mCheckBox.isChecked();
                action.msgId = entity.msgId;
                // Storing the choice on the entity lets update() restore it with setChecked when a
                // recycled row is bound to this message again.
                entity.checkState = mCheckBox.isChecked();
                action.mGroupMsgShowBaseEntity = entity;
                if (mOnGroupHotPointCheckListener != null) {
                    mOnGroupHotPointCheckListener.handleHotPointCheckList(action);
                }
            }
        });

        mIvSendStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed picture is sent again, with its local file and size.
                if (!TextUtils.equals(entity.sendStatus, "send_status_fail")) {
                    return;
                }
                ResendMessageEntity resend = new ResendMessageEntity(ResendMessageEntity.MESSAGE_RESEND_IMAGE);
                resend.sendFailMessageId = entity.msgId;
                resend.reSendImageUrl = entity.url;
                // A failed picture may have no separate thumbnail; the full address then serves
                // for both.
                resend.reSendImageThumbnail = TextUtils.isEmpty(entity.thumbnail) ? entity.url : entity.thumbnail;
                resend.reSendImageWidth = entity.width;
                resend.reSendImageHeight = entity.height;
                // The event carries no view reference, only the message id and picture data, so
                // any subscriber of this event name can send the picture again.
                GroupChatEvent event = new GroupChatEvent("group_chat_resend_message");
                event.reSendMessageEntity = resend;
                EventBus.getDefault().post(event);
            }
        });

        mChatImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Image image = new Image();
                image.setThumbnailPath(url);
                image.setImagePath(url);
                // The event type tells the session-log screen and the chat screen apart, so only
                // the subscriber of the screen in use opens the viewer.
                image.eventType = entity.isGroupSessionLogMode ? "show_img_from_group_session_chat" : "show_img_from_group_chat";
                EventBus.getDefault().post(image);
            }
        });
    }

    @Override
    public void update(GroupMsgShowBaseEntity entity) {
        this.entity = entity;
        // Called first so that the long-press popup always acts on the message now shown, even
        // when the row is recycled.
        mChatImageView.setShowBaseEntity(entity);

        if (entity.showChatTime) {
            mTvTimeStamp.setVisibility(View.VISIBLE);
            mTvTimeStamp.setText(MessageShowUitl.getNewChatTime(entity.timeStamp));
        } else {
            mTvTimeStamp.setVisibility(View.GONE);
        }
        mCheckBox.setVisibility(entity.canChoiceState ? View.VISIBLE : View.GONE);
        // Checked from the entity each time; otherwise a recycled row would keep the previous
        // message's check.
        mCheckBox.setChecked(entity.checkState);

        // Only these two exact status strings show an icon; any other value, null included, hides
        // it. The fail icon is also the only one whose tap resends.
        if (TextUtils.equals(entity.sendStatus, "send_status_sending")) {
            mIvSendStatus.setImageResource(R.drawable.message_sending_icon);
            mIvSendStatus.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(entity.sendStatus, "send_status_fail")) {
            mIvSendStatus.setImageResource(R.drawable.send_fail);
            mIvSendStatus.setVisibility(View.VISIBLE);
        } else {
            mIvSendStatus.setVisibility(View.GONE);
        }

        // The box is sized before Glide loads, so fitCenter scales the picture into the final
        // bounds rather than the layout's default size.
        setImageSize(entity.width, entity.height);
        // The local file while it uploads, the uploaded picture afterwards.
        url = TextUtils.isEmpty(entity.url) ? entity.thumbnail : entity.url;
        Glide.with(getContext()).load(url)
                .error(R.drawable.jd_ics_sdk_image_fail)
                .fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mChatImageView);

        if (entity.groupMemberInfo != null) {
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.user_head_portrait_icon);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
            JDImageUtils.displayImage(entity.groupMemberInfo.avatar, mHeadImageview, options);
            mTvNickName.setText(TextUtils.isEmpty(entity.groupMemberInfo.nick)
                    ? getResources().getString(R.string.group_replace_nickname) : entity.groupMemberInfo.nick);
            // Role "0" gets the owner badge and role "1" the manager badge; any other role, null
            // included, shows none.
            if (TextUtils.equals(entity.groupMemberInfo.role, "0")) {
                mTvIdentify.setVisibility(View.VISIBLE);
                mTvIdentify.setText(getResources().getString(R.string.group_member_role_qunzhu));
                mTvIdentify.setBackgroundResource(R.drawable.jd_ics_sdk_bg_group_member_role_qunzhu);
            } else if (TextUtils.equals(entity.groupMemberInfo.role, "1")) {
                mTvIdentify.setVisibility(View.VISIBLE);
                mTvIdentify.setText(getResources().getString(R.string.group_member_role_guanliyuan));
                mTvIdentify.setBackgroundResource(R.drawable.jd_ics_sdk_bg_group_member_role_guanliyuan);
            } else {
                mTvIdentify.setVisibility(View.GONE);
            }
        } else {
            // With no member info, the placeholder name and avatar replace whatever a recycled row
            // showed, and the badge is hidden.
            mTvIdentify.setVisibility(View.GONE);
            mTvNickName.setText(getResources().getString(R.string.group_replace_nickname));
            mHeadImageview.setImageResource(R.drawable.user_head_portrait_icon);
        }

        // Same rule as the received picture: long-press (publish as hot point, multi-select) only
        // for the owner and managers, never in the record page.
        if (isFromGroupSessionLog || entity.isGroupSessionLogMode) {
            mChatImageView.setCanLongClick(false);
        } else if (MyInfo.mMy != null && GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin) != null
                && GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role != null
                && !TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role, "2")) {
            // Reached only when the user is signed in, has a cached member entry with a role, and
            // that role is not "2". A missing entry or a null role disables long-press.
            mChatImageView.setCanLongClick(true);
        } else {
            mChatImageView.setCanLongClick(false);
        }
    }

    /**
     * Fits the picture into a box of 300 px (screens under 1080 px wide) or 450 px, keeping its
     * shape; no side goes below a third of that. An unknown size gives a square.
     */
    private void setImageSize(int width, int height) {
        // On a 1080 px screen maxSize is 450 and minSize 150. A 1000 x 200 picture gets width 450
        // and height floor(200 * 450 / 1000) = 90, raised to 150. A 300 x 600 picture gets height
        // 450 and width floor(300 * 0.75) = 225.
        int maxSize = DisplayUtils.getScreenWidth() < 1080 ? 300 : 450;
        int minSize = maxSize / 3;
        ViewGroup.LayoutParams params = mChatImageView.getLayoutParams();
        // A zero or negative side means the size is unknown, so a square box is used, the same as
        // for a picture that is already square.
        if (width <= 0 || height <= 0 || width == height) {
            params.width = maxSize;
            params.height = maxSize;
        } else if (height > width) {
            params.height = maxSize;
            params.width = Math.max(minSize, (int) Math.floor(width * (maxSize * 1.0 / height)));
        } else {
            params.width = maxSize;
            params.height = Math.max(minSize, (int) Math.floor(height * (maxSize * 1.0 / width)));
        }
        mChatImageView.setLayoutParams(params);
        ViewGroup.LayoutParams backgroundParams = mImageBackground.getLayoutParams();
        // The background grows by one dp in each dimension beyond the picture box.
        backgroundParams.width = params.width + DisplayUtils.dip2px(1f);
        backgroundParams.height = params.height + DisplayUtils.dip2px(1f);
        mImageBackground.setLayoutParams(backgroundParams);
    }

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener listener) {
        // Kept for the checkbox handler in init(). It may be set before or after init(), because
        // the handler reads the field only when tapped.
        mOnGroupHotPointCheckListener = listener;
    }
}
