/*
 * Binds one group-chat image message to a row: the sender's avatar, nickname and role label, an
 * optional timestamp, a selection checkbox, and the picture. init inflates the layout and finds
 * the child views once, and update fills them for each message. update sizes the image frame from
 * the message's stored dimensions, spins a loading indicator, and loads the picture with Glide.
 * For non-GIF images, calumniateSize resizes the frame again from the decoded bitmap and the
 * screen width. Taps on the picture post an Image on EventBus, and checkbox taps go to the
 * listener passed to setOnCheckAction.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotPointCheckAction;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.ui.view.LongClickPopImageview;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * init must run before update, because update uses the child views that init looks up; after that,
 * update can be called again with other entities on the same instance.
 */
public class GroupChatDownImageView extends RelativeLayout implements IGroupChatView {
    /**
     * The message from the last update; the checkbox listener reads this field when tapped, so it
     * acts on whatever message is bound at that moment.
     */
    GroupMsgShowBaseEntity entity;
    /**
     * Reset by every update, and read by the picture's click listener when tapped, so a tap opens
     * the url of the latest bind.
     */
    String url;
    GroupChatRecycleviewAdapter.onGroupHotPointCheckListener mOnGroupHotPointCheckListener;

    private Context context;
    private GroupChattingState chattingState;

    private LongClickPopImageview mChatImageView;
    private ImageView mIvRetrySend;
    private LinearLayout mLlImageFailContainer;
    private View mImageBackground;
    private SimpleDraweeView mHeadImageview;
    private TextView mTvTimeStamp;
    private TextView mTvNickName;
    private TextView mTvIdentify;
    CheckBox mCheckBox;

    ImageView mIvReatingBar;
    RelativeLayout mRlReplaceContainer;
    FrameLayout mRlImageContainer;
    /**
     * Only the two-argument constructor sets this; views built from XML attributes keep the
     * default false, so long-press is then decided by the member-role check in update.
     */
    private boolean isFromGroupSessionLog;

    /**
     * Builds no children; init has to be called afterwards to inflate the layout.
     */
    public GroupChatDownImageView(Context context,boolean isFromGroupSessionLog) {
        super(context);
        this.context = context;
        this.isFromGroupSessionLog=isFromGroupSessionLog;
    }

    public GroupChatDownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GroupChatDownImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void update(final GroupMsgShowBaseEntity entity) {
        this.entity = entity;

        mChatImageView.setShowBaseEntity(entity);
        if (entity.showChatTime) {
            mTvTimeStamp.setVisibility(View.VISIBLE);
            mTvTimeStamp.setText(MessageShowUitl.getNewChatTime(entity.timeStamp));
        } else {
            mTvTimeStamp.setVisibility(View.GONE);
        }
        if (entity.canChoiceState) {
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
        //记住它的选中状态
        mCheckBox.setChecked(entity.checkState);

        // These stored sizes frame the image before anything is downloaded; calumniateSize later
        // replaces them with the real bitmap size for non-GIF images.
        int thumbnailWidth = entity.width;//原始图片宽度
        int thumbnailHeight = entity.height;//原始图片高度

        ViewGroup.LayoutParams imageLayoutParams = mChatImageView.getLayoutParams();
        // Equal sides, including 0x0, give a 450x450 frame. Otherwise the longer side becomes 450
        // and the other is scaled: 800x600 gives width 450 and height floor(600*450/800) = 337.
        // The params object is changed in place and later passed to calumniateSize.
        if (thumbnailHeight == thumbnailWidth) {
            imageLayoutParams.height = 450;
            imageLayoutParams.width = 450;
        } else if (thumbnailHeight >= 100 && thumbnailWidth >= 100) {
            if (thumbnailHeight > thumbnailWidth) {
                imageLayoutParams.height = 450;
                imageLayoutParams.width = (int) Math.floor((thumbnailWidth * (450 * 1.0 / thumbnailHeight * 1.0)));
            } else {
                imageLayoutParams.width = 450;
                imageLayoutParams.height = (int) Math.floor((thumbnailHeight * (450 * 1.0 / thumbnailWidth * 1.0)));
            }
        } else if (thumbnailWidth < 100) {
            imageLayoutParams.height = 450;
            imageLayoutParams.width = 150;
        } else if (thumbnailHeight < 100) {
            imageLayoutParams.width = 450;
            imageLayoutParams.height = 150;
        }
        // Spins the indicator from 0 to 360 degrees for 500 ms, played once and repeated 5 more
        // times, so about 3 s unless setResource cancels it first.
        PropertyValuesHolder pvhr = PropertyValuesHolder.ofFloat("rotation", 0f, 360f);
        final ObjectAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(mIvReatingBar, pvhr);
        translationX.setDuration(500);
        translationX.setRepeatCount(5);
        translationX.start();

        // TextUtils.isEmpty treats both null and "" as empty, so the thumbnail is used in either
        // case.
        url = TextUtils.isEmpty(entity.url) ? entity.thumbnail : entity.url;
        // The resize in setResource runs only while this tag still equals the url of that load.
        mIvReatingBar.setTag(url);
        // A local copy is needed because the url field is overwritten on the next update, while
        // the callback must compare against the url this load was started for.
        final String requestUrl = url;

        // GIFs skip calumniateSize, so the frame keeps the size computed from the entity. The
        // backing view is made 1 dp larger in each direction, as calumniateSize does for bitmaps.
        if (url.endsWith(".gif")) { //gif图片
            mRlReplaceContainer.setVisibility(View.GONE);
            mRlImageContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams gifBackgroundLayoutParams = mImageBackground.getLayoutParams();
            gifBackgroundLayoutParams.width = imageLayoutParams.width + DisplayUtils.dip2px(1f);
            gifBackgroundLayoutParams.height = imageLayoutParams.height + DisplayUtils.dip2px(1f);
            mImageBackground.setLayoutParams(gifBackgroundLayoutParams);
            Glide.with(context).load(url).asGif()
                    .error(R.drawable.jd_ics_sdk_image_fail)
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                    .into(mChatImageView);
        } else {//非gif图片
            Glide.with(context).load(url).asBitmap()
                    .error(R.drawable.jd_ics_sdk_image_fail)
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                    .into(new BitmapImageViewTarget(mChatImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            translationX.cancel();
                            mRlReplaceContainer.setVisibility(View.GONE);
                            mRlImageContainer.setVisibility(View.VISIBLE);
                            if (requestUrl.equals(mIvReatingBar.getTag())) {
                                calumniateSize(resource, imageLayoutParams);
                            }
                        }
                    });
        }

        // Builds an Image with the same path for thumbnail and full image. Its eventType records
        // whether the message was in session-log mode, and the Image is posted on the default
        // EventBus for any subscriber to Image events.
        mChatImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Image> datas = new ArrayList<>();
                Image image = new Image();
                image.setThumbnailPath(url);
                image.setImagePath(url);
                if (entity.isGroupSessionLogMode) {
                    image.eventType = "show_img_from_group_session_chat";
                } else {
                    image.eventType = "show_img_from_group_chat";
                }

                datas.add(image);
                EventBus.getDefault().post(image);
            }
        });
        // With member info, the avatar goes through JDImageUtils with the default head icon for
        // failed or empty urls. Without it, the placeholder nickname is shown, the role label is
        // hidden, and the default icon is loaded through Glide.
        if (entity.groupMemberInfo != null) {
            JDDisplayImageOptions options = new JDDisplayImageOptions();

            options.showImageOnFail(R.drawable.user_head_portrait_icon);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
            JDImageUtils.displayImage(entity.groupMemberInfo.avatar, mHeadImageview, options);

            if (TextUtils.isEmpty(entity.groupMemberInfo.nick)) {
                mTvNickName.setText(getResources().getString(R.string.group_replace_nickname));
            } else {
                mTvNickName.setText(entity.groupMemberInfo.nick);
            }

            // Role "0" and role "1" each get their own label text and background; any other role,
            // including null, hides the label.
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
            mTvIdentify.setVisibility(View.GONE);
            mTvNickName.setText(getResources().getString(R.string.group_replace_nickname));
            Glide.with(getContext()).load(R.drawable.user_head_portrait_icon)
                    .error(R.drawable.user_head_portrait_icon).placeholder(R.drawable.user_head_portrait_icon).into(mHeadImageview);
        }
        // Long-press is off for session-log views. Otherwise it is on only when the current user
        // is known, has a cached member entry with a non-null role other than "2", and this
        // message is not in session-log mode.
        if (isFromGroupSessionLog) {
            mChatImageView.setCanLongClick(false);
        } else {
            if (MyInfo.mMy != null && GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin) != null
                    && GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role != null &&
                    !TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role, "2") && !entity.isGroupSessionLogMode) {
                mChatImageView.setCanLongClick(true);
            } else {
                mChatImageView.setCanLongClick(false);
            }
        }
    }

    /**
     * Sets the frame from the decoded bitmap, with bounds taken from screen width: below 1080 px,
     * max 300 and min 100; otherwise max 450 and min 150. Example at 1080 px: a 1000x100 bitmap
     * fails the both-sides check and the narrow check, then hits the short-height case, giving 450
     * wide by 150 high.
     */
    final void calumniateSize(Bitmap resource, ViewGroup.LayoutParams layoutParams) {
        int thumbnailWidth = resource.getWidth();
        int thumbnailHeight = resource.getHeight();
        int maxSize = DisplayUtils.getScreenWidth() < 1080 ? 300 : 450;//最大
        int minSize = DisplayUtils.getScreenWidth() < 1080 ? 100 : 150;
        if (thumbnailHeight == thumbnailWidth) {
            layoutParams.height = maxSize;
            layoutParams.width = maxSize;
        } else if (thumbnailHeight >= minSize && thumbnailWidth >= minSize) {
            // The scaled short side is clamped up to minSize: a 200x2000 bitmap gets height 450
            // and width floor(200*450/2000) = 45, which is raised to 150.
            if (thumbnailHeight > thumbnailWidth) {
                layoutParams.height = maxSize;
                int tempWidth = (int) Math.floor((thumbnailWidth * (maxSize * 1.0 / thumbnailHeight * 1.0)));
                layoutParams.width = tempWidth < minSize ? minSize : tempWidth;
            } else {
                layoutParams.width = maxSize;
                int tempHeight = (int) Math.floor((thumbnailHeight * (maxSize * 1.0 / thumbnailWidth * 1.0)));
                layoutParams.height = tempHeight < minSize ? minSize : tempHeight;
            }
        } else if (thumbnailWidth < minSize) {
            layoutParams.height = maxSize;
            layoutParams.width = minSize;
        } else if (thumbnailHeight < minSize) {
            layoutParams.width = maxSize;
            layoutParams.height = minSize;
        }
        // Here the changed params are actually applied. The backing view again gets 1 dp added on
        // each side, so its outline frames the picture.
        mChatImageView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams backgroundImageLayoutParams = mImageBackground.getLayoutParams();
        backgroundImageLayoutParams.width = layoutParams.width + DisplayUtils.dip2px(1f);
        backgroundImageLayoutParams.height = layoutParams.height + DisplayUtils.dip2px(1f);

        mImageBackground.setLayoutParams(backgroundImageLayoutParams);
        // The bitmap is encoded to PNG bytes, which is lossless so the quality value of 100 has no
        // effect. Glide then loads those bytes into the view, which is the only place the non-GIF
        // picture is put on screen.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        Glide.with(context).load(bytes)
                .into(mChatImageView);
    }

    @Override
    public void init(GroupChattingState chattingState) {
        this.chattingState = chattingState;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_group_chat_image_left, this);
        mTvTimeStamp = (TextView) view.findViewById(R.id.comment_chat_timestamp);
        mImageBackground = view.findViewById(R.id.view_group_image_left_background);
        mHeadImageview = (SimpleDraweeView) view.findViewById(R.id.user_head_portrait);
        mTvNickName = (TextView) view.findViewById(R.id.tv_chat_groupname_nickname);
        mTvIdentify = (TextView) view.findViewById(R.id.tv_chat_groupname_identify_left);
        mIvRetrySend = (ImageView) view.findViewById(R.id.retry_send_left_message);
        mChatImageView = (LongClickPopImageview) view.findViewById(R.id.chat_image);
        mRlImageContainer = (FrameLayout) view.findViewById(R.id.rl_group_chat_down_image_container);
        ((ViewStub) findViewById(R.id.chat_vs_fail)).inflate();

        mLlImageFailContainer = (LinearLayout) findViewById(R.id.image_fail);
        mIvReatingBar = (ImageView) findViewById(R.id.reating_bar);
        mRlReplaceContainer = (RelativeLayout) findViewById(R.id.chat_default_rl);
        mCheckBox = (CheckBox) view.findViewById(R.id.cb_groupchat_right);
        // Copies the new checked state onto the bound entity, so the next update restores it
        // through setChecked. It then sends the state, message id and entity to the listener, if
        // one is set.
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupHotPointCheckAction mGroupHotPointCheckAction = new GroupHotPointCheckAction();
                mGroupHotPointCheckAction.checkOrNot = mCheckBox.isChecked();
                mGroupHotPointCheckAction.msgId = entity.msgId;
                entity.checkState = mCheckBox.isChecked();
                mGroupHotPointCheckAction.mGroupMsgShowBaseEntity = entity;
                if (mOnGroupHotPointCheckListener != null) {
                    mOnGroupHotPointCheckListener.handleHotPointCheckList(mGroupHotPointCheckAction);
                }
            }
        });
    }

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener mOnGroupHotPointCheckListener) {
        this.mOnGroupHotPointCheckListener = mOnGroupHotPointCheckListener;
    }
}
