/*
 * Shows one incoming image message with the vendor avatar, an optional nickname and time, and a
 * spinner that rotates while the image loads. init inflates the layout and looks up the views;
 * update then sizes the image from the message's stated dimensions, starts loading it with Glide
 * and resizes it again from the real bitmap once it arrives. The spinner's tag holds the URL of
 * the latest update, so a load that finishes late is not resized. A tap posts the image on the
 * EventBus. A long press opens a popup that can offer delete, and choosing delete posts a delete
 * event for the stored packet.
 */
package com.jd.lib.icssdk.v2.ui.view;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import java.util.ArrayList;
import java.util.List;

public class ChatDownImageView extends RelativeLayout implements IChatView, OperationView.OperationItemClickListener {

    private SimpleDraweeView chat_avatar;
    private TextView chat_time;
    ChatImageView chat_image;
    View chat_default_rl;
    private ImageView mLeft, mRight;
    private TextView mTvNickName;
    private ViewStub chat_fail, chat_failure;
    private View v_fail, v_failure;
    ChattingState chattingState;
    /**
     * The packet from the last update; the delete event sends it so the message can be identified.
     */
    private BaseMessage packet;
    private String avatarUserUrl;
    //菜单操作栏
    CardPopWindow mCardPopWindow;
    Context context;
    ImageView reating_bar;
    /**
     * The image URL from the most recent update; the tap handler reads it at click time, not at
     * bind time.
     */
    String url;

    public ChatDownImageView(Context context) {

        super(context);
        this.context = context;
    }

    public ChatDownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatDownImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void update(MessageShowBaseEntity entity) {
        if (entity.localState.need2ShowDownNickName) {
            mTvNickName.setText(entity.localState.showDownNickName);
            mTvNickName.setVisibility(VISIBLE);
        } else {
            mTvNickName.setVisibility(GONE);
        }
        avatarUserUrl = MessageShowUitl.getVenderAvatar(chattingState, entity.packet == null ? "" : entity.packet.from.clientType);
        this.packet = entity.packet;
        // Precondition: the packet must be a TcpDownAnswer, or this cast throws a
        // ClassCastException.
        TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
        if (entity.localState.showTime) {
            chat_time.setVisibility(VISIBLE);
            chat_time.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chat_time.setVisibility(GONE);
        }


        int width;
        int mHeight;
        // Dimensions from the message body are used only when both are positive; otherwise the
        // size kept in msgState is used.
        if (body.height > 0 && body.width > 0) {
            mHeight = body.height;
            width = body.width;
        } else {
            width = entity.msgState.width;
            mHeight = entity.msgState.height;
        }
        // The same params object is changed here and changed again in calumniateSize when the
        // bitmap arrives, so the view keeps a placeholder size while it loads.
        final ViewGroup.LayoutParams mLayoutParams = chat_image.getLayoutParams();

        // Square images, including 0 by 0, get 450 by 450. For 900 by 600 the wide branch gives
        // 450 wide and floor(600 × 450 / 900) = 300 high. For 50 by 400 the width is under 100, so
        // the box is 150 wide and 450 high. When both sides are under 100 the width check runs
        // first.
        if (width == mHeight) {
            mLayoutParams.height = 450;
            mLayoutParams.width = 450;
        } else if (width >= 100 && mHeight >= 100) {
            if (width > mHeight) {
                mLayoutParams.width = 450;
                mLayoutParams.height = (int) Math.floor(mHeight * ((450 / (width * 1.0)) * 1.0));
            } else {
                mLayoutParams.height = 450;
                mLayoutParams.width = (int) Math.floor(width * ((450 / (mHeight * 1.0)) * 1.0));
            }
        } else if (width < 100) {
            mLayoutParams.height = 450;
            mLayoutParams.width = 150;
        } else if (mHeight < 100) {
            mLayoutParams.width = 450;
            mLayoutParams.height = 150;
        }
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 0, 360);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(reating_bar, rotation);
        // A 500 ms turn repeated 5 times runs 6 times, about 3 seconds. The bitmap path cancels it
        // on load; the GIF path does not, so there it stops on its own.
        animator.setDuration(500);
        animator.setRepeatCount(5);
        animator.start();
        // An empty full URL falls back to the thumbnail URL.
        String httpUrl = TextUtils.isEmpty(body.url) ? body.thumbnail : body.url;
        url = httpUrl;
        // The URL goes both into the url field and onto the spinner's tag, and the load callback
        // compares its own URL with the tag.
        reating_bar.setTag(httpUrl);
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(avatarUserUrl, chat_avatar, options);
        // Only a lowercase ".gif" ending selects the GIF path. That path loads straight into the
        // view and does not call calumniateSize.
        if (httpUrl.endsWith(".gif")) {
            chat_image.setPicUrl(httpUrl);
            chat_default_rl.setVisibility(GONE);
            chat_image.setVisibility(VISIBLE);
            Glide.with(context)
                    .load(httpUrl)
                    .asGif()
                    .error(R.drawable.jd_ics_sdk_image_fail)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .into(chat_image);
        } else {
            try {
                Glide.with(context)
                        .load(httpUrl)
                        .asBitmap()
                        .error(R.drawable.jd_ics_sdk_image_fail)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .into(new BitmapImageViewTarget(chat_image) {

                            @Override
                            protected void setResource(Bitmap resource) {
                                animator.cancel();
                                chat_default_rl.setVisibility(GONE);
                                chat_image.setVisibility(VISIBLE);
                                // only resize if this view still shows the same image
                                if(httpUrl.equals(reating_bar.getTag())){

                                    calumniateSize(resource, mLayoutParams);

                                }
                            }
                        });
            } catch (Exception e) {
                // If building the request throws, the failure drawable is shown and the error is
                // logged.
                Glide.with(context).load(Integer.valueOf(R.drawable.jd_ics_sdk_image_fail)).into(chat_image);
                LogUtils.e("ChatDownImageView", e.toString());
            }
        }

        chat_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Image> images = new ArrayList<>();
                Image image = new Image();
                image.setThumbnailPath(url);
                image.setImagePath(url);
                images.add(image);
                // Only the single Image is posted on the EventBus; its thumbnail and full path are
                // both set to the current url.
                EventBus.getDefault().post(image);
            }
        });

        chat_image.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                List<OperationItem> operationItems = new ArrayList<>();
                // The delete entry appears only when the single-message delete switch is "1";
                // otherwise the popup opens with no items.
                if (TextUtils.equals(AppSetting.getInst().getSingleMsgDeleteSwitch(), "1")) {
                    OperationItem deleteItem = new OperationItem();
                    // Action 7 marks the delete item; onOperationClick checks for this value.
                    deleteItem.action = 7;
                    deleteItem.name = context.getString(R.string.delete);
                    operationItems.add(deleteItem);
                }
                // This view listens for the popup's clicks through onOperationClick.
                mCardPopWindow = new CardPopWindow(getContext(), operationItems);
                mCardPopWindow.setOperationClickListener(ChatDownImageView.this);
                mCardPopWindow.show(chat_image);
                return true;
            }
        });

        chat_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(context,chattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId,"DongdongChat_Main");
            }
        });
    }

    /**
     * {@link OperationView.OperationItemClickListener#onOperationClick(OperationItem)}
     * 弹出框点击事件
     */

    @Override
    public void onOperationClick(OperationItem item) {
        // Action 7 closes the popup if it is showing. It posts the delete event only when
        // item.isDelete is set, which this class never sets on the item it builds.
        if (null != item) {
            if (7 == item.action) {
                if (null != mCardPopWindow && mCardPopWindow.isShowing()) {
                    mCardPopWindow.dismiss();
                }
                if (item.isDelete) {
                    ChattingEvent chattingEvent = new ChattingEvent.Builder().type("event_delete_single_msg")
                            .packetId(packet)
                            .build();
                    EventBus.getDefault().post(chattingEvent);
                }
            } else if (8 == item.action) {
                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_LongPressOptions", null, "删除", chattingState.mVenderId, "DongdongChat_Main");

            }
        }
    }


    /**
     * Sets the final box from the loaded bitmap's real pixel size. On screens under 1080 px wide
     * the long side is 300 and the minimum side 100; otherwise they are 450 and 150. The short
     * side scales in proportion but is clamped to the minimum. For example, 1200 by 300 on a wide
     * screen gives 450 wide and floor(450 / 1200 × 300) = 112, raised to 150.
     */
    final void calumniateSize(Bitmap resource, ViewGroup.LayoutParams mLayoutParams) {
        int  width = resource.getWidth();
        int mHeight = resource.getHeight();

        int laout = DisplayUtils.getScreenWidth() < 1080 ? 300 : 450;
        int comlarout = DisplayUtils.getScreenWidth() < 1080 ? 100 : 150;

        if (width == mHeight) {
            mLayoutParams.height = laout;
            mLayoutParams.width = laout;
        } else if (width >= comlarout && mHeight >= comlarout) {
            if (width > mHeight) {
                mLayoutParams.width = laout;
                mLayoutParams.height = (int) Math.floor(laout * 1.0 / width * 1.0 * mHeight) < comlarout ? comlarout : (int) Math.floor(laout * 1.0 / width * 1.0 * mHeight);
            } else {
                mLayoutParams.height = laout;
                mLayoutParams.width = (int) Math.floor(laout * 1.0 / mHeight * 1.0 * width) < comlarout ? comlarout : (int) Math.floor(laout * 1.0 / mHeight * 1.0 * width);
            }
        } else if (width < comlarout) {
            mLayoutParams.height = laout;
            mLayoutParams.width = comlarout;
        } else if (mHeight < comlarout) {
            mLayoutParams.width = laout;
            mLayoutParams.height = comlarout;
        }
        // The params are set again here because the request made in update does not do it.
        chat_image.setLayoutParams(mLayoutParams);

        chat_image.setJDBitmap(resource);
    }


    @Override
    public void init(ChattingState state) {
        this.chattingState = state;
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_image_left_templet, this);
        chat_time = (TextView) findViewById(R.id.chat_right_time);
        chat_image = (ChatImageView) findViewById(R.id.chat_image);

        chat_default_rl = findViewById(R.id.chat_default_rl);
        chat_fail = (ViewStub)findViewById(R.id.chat_vs_fail);
        // Both stubs are inflated at once so the failure views exist before they are looked up
        // below.
        chat_fail.inflate();
        chat_failure = (ViewStub)findViewById(R.id.chat_vs_failure);
        chat_failure.inflate();
        v_fail = findViewById(R.id.image_fail);
        v_failure= findViewById(R.id.image_failure);

        mLeft = (ImageView) findViewById(R.id.arrow_left);
        mRight = (ImageView) findViewById(R.id.arrow_right);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        chat_avatar = (SimpleDraweeView) findViewById(R.id.chat_avatar);
        // The rotating loading indicator; its tag is used in update to check which URL is current.
        reating_bar = (ImageView) findViewById(R.id.reating_bar);
    }
}
