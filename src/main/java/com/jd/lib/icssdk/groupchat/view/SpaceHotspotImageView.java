/*
 * Shows one image hotspot item in a group chat space list: a time-gap label, an image loaded
 * through Glide with a spinning loading indicator, a more/delete button and tap-to-preview. init
 * inflates the layout and finds every child view, so it must run before update, setDeleteListener
 * is used, or setAccountStatus. update first sizes the image box from the entity's stated width
 * and height, then loads the image. For non-GIF images, the box is sized again from the decoded
 * bitmap when it arrives. Both click handlers read msgId, url and the delete listener and position
 * at click time and post GroupChatEvents on the default EventBus.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.ISpaceView;
import com.jd.lib.icssdk.groupchat.interfaces.OnItemDeleteListener;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.ui.view.ChatImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

public class SpaceHotspotImageView extends RelativeLayout implements ISpaceView<HotspotEntity> {

    ChatImageView chat_image;
    ImageView reating_bar;
    ImageView mDeleteImage;
    private TextView mTimeGapTextView;

    private Context context;
    View chat_default_rl;
    /**
     * The URL last bound by update, either the full image or the thumbnail; the preview click
     * reads it.
     */
    String url;
    private ViewStub chat_fail;
    private ViewStub chat_failure;
    private View v_fail;
    private View v_failure;
    private GroupMsgShowBaseEntity entity;
    private ImageView mLeft;
    private ImageView mRight;
    private View mBgView;
    int mPosition;
    String msgId;
    OnItemDeleteListener mDeleteListener;

    public SpaceHotspotImageView(Context context) {
        super(context);
        this.context = context;
    }

    public SpaceHotspotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SpaceHotspotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void update(GroupMsgShowBaseEntity entity) {

    }

    @Override
    public void init(GroupChattingState mGroupState) {
        // Inflating with this as the root attaches the layout's children to this RelativeLayout,
        // so the findViewById calls below search them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.group_item_hotspot_imge_layout, this);
        chat_image = (ChatImageView) findViewById(R.id.chat_image);
        mTimeGapTextView = (TextView) findViewById(R.id.group_hotspot_time_gap);
        chat_default_rl = (View) findViewById(R.id.chat_default_rl);
        chat_fail = (ViewStub) findViewById(R.id.chat_vs_fail);
        // Both stubs are inflated at once so that image_fail and image_failure exist to be found
        // below; once inflated, a stub leaves the hierarchy, so init is meant to run only once.
        View inflate = chat_fail.inflate();
        chat_failure = (ViewStub) findViewById(R.id.chat_vs_failure);
        View inflate1 = chat_failure.inflate();
        v_fail = findViewById(R.id.image_fail);
        v_failure = findViewById(R.id.image_failure);
        mLeft = (ImageView) findViewById(R.id.arrow_left);
        mRight = (ImageView) findViewById(R.id.arrow_right);
        reating_bar = (ImageView) findViewById(R.id.reating_bar);
        mBgView = findViewById(R.id.view_group_image_left_background);
        mDeleteImage = (ImageView) findViewById(R.id.jd_ics_sdk_space_item_more_img);
        mDeleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click with message type "100", then opens the delete popup anchored
                // on this button.
                GroupChatEvent event = new GroupChatEvent("group_chat_jump_click_record", msgId);
                event.msgType = "100";
                EventBus.getDefault().post(event);
                HotspotDeletePopWindows.showWindow(mDeleteImage, mDeleteListener, mPosition);
            }
        });
    }

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener onGroupHotPointCheckListener) {

    }

    /**
     * Fits a decoded bitmap into a box whose limits are 300 max and 100 min on screens under 1080
     * px wide, otherwise 450 and 150. A square image gets max×max. If one side is under min, that
     * side gets min and the other gets max. Otherwise the longer side becomes max and the shorter
     * side is scaled in proportion, floored, and raised to min if smaller. Example on a 1080 px
     * screen: 900×300 gives 450 × floor(450/900·300) = 150, and 1000×200 gives 450 × 90, raised to
     * 150.
     */
    final void calumniateSize(Bitmap resource, ViewGroup.LayoutParams layoutParams) {
        int width = resource.getWidth();
        int height = resource.getHeight();
        int imageMaxSize = DisplayUtils.getScreenWidth() < 1080 ? 300 : 450;
        int imageMinSize = DisplayUtils.getScreenWidth() < 1080 ? 100 : 150;
        if (width == height) {
            layoutParams.height = imageMaxSize;
            layoutParams.width = imageMaxSize;
        } else {
            // When both sides are under min, the width test wins: 50×80 becomes 150 wide and 450
            // high.
            if (width < imageMinSize || height < imageMinSize) {
                if (width < imageMinSize) {
                    layoutParams.height = imageMaxSize;
                    layoutParams.width = imageMinSize;
                } else if (height < imageMinSize) {
                    layoutParams.width = imageMaxSize;
                    layoutParams.height = imageMinSize;
                }
            } else if (width > height) {
                layoutParams.width = imageMaxSize;
                int anInt = (int) Math.floor(imageMaxSize * 1.0 / width * 1.0 * height);
                layoutParams.height = anInt < imageMinSize ? imageMinSize : (int) Math.floor(imageMaxSize * 1.0 / width * 1.0 * height);
            } else {
                layoutParams.height = imageMaxSize;
                int anInt = (int) Math.floor(imageMaxSize * 1.0 / height * 1.0 * width);
                layoutParams.width = anInt < imageMinSize ? imageMinSize : (int) Math.floor(imageMaxSize * 1.0 / height * 1.0 * width);
            }
        }
        // layoutParams is chat_image's own params object captured in update; it is set back so the
        // new size takes effect before the bitmap is shown.
        chat_image.setLayoutParams(layoutParams);
        chat_image.setJDBitmap(resource);
        // The background frame is kept 2 dp larger than the image in each direction so it shows as
        // a border.
        ViewGroup.LayoutParams lp = mBgView.getLayoutParams();
        lp.width = layoutParams.width + DisplayUtils.dip2px(2.0F);
        lp.height = layoutParams.height + DisplayUtils.dip2px(2.0F);
        mBgView.setLayoutParams(lp);
    }

    @Override
    public void setDeleteListener(OnItemDeleteListener listener, int position) {
        mDeleteListener = listener;
        mPosition = position;
    }

    /**
     * Sizes the image box before loading, using fixed limits of 450 and 100 whatever the screen
     * width, and 150 for a side under 100. Example: 800×400 gives 450 × floor(400·450/800) = 225,
     * and 50×300 gives 150 wide and 450 high. A stated size of 0×0 counts as square and gives
     * 450×450.
     */
    @Override
    public void update(HotspotEntity entity) {
        msgId = entity.id;
        this.entity = entity.groupMsg;
        mTimeGapTextView.setText(entity.timeGap);
        int h = this.entity.height;
        int w = this.entity.width;
        final ViewGroup.LayoutParams layoutParams = chat_image.getLayoutParams();
        int imageMaxSize = 450;
        int imageMinSize = 100;
        if (w == h) {
            layoutParams.height = imageMaxSize;
            layoutParams.width = imageMaxSize;
        } else {
            if (w < 100 || h < 100) {
                if (w < 100) {
                    layoutParams.height = imageMaxSize;
                    layoutParams.width = imageMinSize + 50;
                } else if (h < 100) {
                    layoutParams.width = imageMaxSize;
                    layoutParams.height = imageMinSize + 50;
                }
            } else if (w > h) {
                layoutParams.width = imageMaxSize;
                layoutParams.height = (int) Math.floor((double) h * ((double) imageMaxSize / (double) w * 1.0));
            } else {
                layoutParams.height = imageMaxSize;
                layoutParams.width = (int) Math.floor((double) w * ((double) imageMaxSize / (double) h * 1.0));
            }
        }

        // Spins the loading indicator once per 500 ms, repeated 5 more times (about 3 s in all),
        // unless a bitmap arrives first and cancels it.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 0f, 360f);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(reating_bar, pvhRotation);
        animator.setDuration(500L);
        animator.setRepeatCount(5);
        animator.start();
        // The thumbnail is used when the full URL is null or empty.
        url = TextUtils.isEmpty(this.entity.url) ? this.entity.thumbnail : this.entity.url;
        // Tagging the indicator with the requested URL lets the load callback detect that the view
        // was bound to another URL in the meantime.
        reating_bar.setTag(url);
        final String requestUrl = url;
        // A GIF is shown at once and loaded straight into the view; this path neither cancels the
        // spinner nor resizes the box from the loaded image.
        if (url.endsWith(".gif")) {
            chat_image.setPicUrl(url);
            //设置image容器显示
            chat_default_rl.setVisibility(View.GONE);
            chat_image.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).asGif().error(R.drawable.jd_ics_sdk_image_fail).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).into(chat_image);
        } else {
            Glide.with(context).load(url).asBitmap().error(R.drawable.jd_ics_sdk_image_fail).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).into(new BitmapImageViewTarget(chat_image) {
                @Override
                protected void setResource(Bitmap resource) {
                    animator.cancel();
                    //设置image容器显示
                    chat_default_rl.setVisibility(View.GONE);
                    chat_image.setVisibility(View.VISIBLE);
                    // The bitmap is shown through calumniateSize, not the base class, so a result
                    // for an older URL is neither sized nor shown.
                    if (requestUrl.equals(reating_bar.getTag())) {
                        calumniateSize(resource, layoutParams);
                    }
                }
            });
        }
        // Opens the preview with a one-item list starting at index 0, built from the current url,
        // then records the click as message type "5".
        chat_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //预览图片
                ArrayList<Image> images = new ArrayList<>();
                Image image = new Image();
                image.setThumbnailPath(url);
                image.setImagePath(url);
                images.add(image);
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                bundle.putSerializable("images", images);
                UIHelper.showChatImagePriview(getContext(), bundle);
                GroupChatEvent event = new GroupChatEvent("group_chat_jump_click_record", msgId);
                event.msgType = "5";
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Only the value "1" shows the more button; any other value, null included, hides it with
     * INVISIBLE so it still takes its space.
     */
    @Override
    public void setAccountStatus(String accountStatus) {
        if ("1".equals(accountStatus)) {
            mDeleteImage.setVisibility(VISIBLE);
        } else {
            mDeleteImage.setVisibility(INVISIBLE);
        }
    }
}
