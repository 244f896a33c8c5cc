/*
 * Renders an incoming chat message that offers a set of selectable skill groups: an optional
 * nickname and timestamp, the sender avatar, an optional HTML text bubble and one item per entry
 * parsed from the packet's JSON data. init must run before update, because update uses the views
 * looked up there and the ChattingState stored there. Each entry is drawn either as a tile in a
 * fixed-column grid inside rootViewNew or as a row inside rootView, chosen by showNewType. Tapping
 * an entry posts a ChattingEvent on the default EventBus, sometimes only after a bottom dialog is
 * dismissed, depending on the entry's ext.secondOperation and on whether the chat state already
 * holds an order id or pid.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMISkillGroupTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSkillGroupEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.IChattingUi;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

public class ChatDownJIMISkillGroupView extends RelativeLayout implements
        IChatView<ChatDownSkillGroupEntity> {
    /**
     * Used both as the divisor for tile width and to turn an item index into a grid row and
     * column.
     */
    private static final int NEW_GROUP_COLUMN = 4;
    /**
     * Container for list rows, shown when showNewType is false.
     */
    private ViewGroup rootView;
    /**
     * Container for grid tiles, shown when showNewType is true; only one of the two containers is
     * visible after update.
     */
    private ViewGroup rootViewNew;
    private TextView tv_time;
    private SimpleDraweeView avatar;
    private HtmlTextView content;
    private LinearLayout content_layout;
    private Context context;
    private TextView mTvNickName;
    /**
     * Read again at click time by the listeners and by showNewType, so it must be set through init
     * before update or any click.
     */
    ChattingState mChattingState;

    public ChatDownJIMISkillGroupView(Context context) {
        super(context);
        this.context = context;
        // Recomputes the static tile sizes on every construction; all instances share the latest
        // values.
        GroupItemParams.init(context);
    }

    @Override
    public void init(ChattingState chattingState) {
        mChattingState = chattingState;
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_down_skill_group_view, this);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        rootView = (ViewGroup) findViewById(R.id.root_view);
        rootViewNew = (ViewGroup) findViewById(R.id.root_view_new);
        tv_time = (TextView) findViewById(R.id.tv_time);
        avatar = (SimpleDraweeView) findViewById(R.id.dv_head);
        content = (HtmlTextView) findViewById(R.id.tv_text);
        mTvNickName = (TextView) this.findViewById(R.id.tv_chat_down_nickname);
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shop page using mShopedVenderId, while the click log below reports
                // mVenderId.
                UIHelper.gotoShopPage(getContext(), mChattingState.mShopedVenderId);

                JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_MerchantAvatar", null, "", mChattingState.mVenderId, "DongdongChat_Main");
            }
        });
    }

    @Override
    public void update(ChatDownSkillGroupEntity entity) {
        // Returns without touching any view, so whatever an earlier update showed stays on screen.
        if (entity == null || entity.packet == null) return;
        if (entity.localState.need2ShowDownNickName) {
            this.mTvNickName.setText(entity.localState.showDownNickName);
            mTvNickName.setVisibility(VISIBLE);
        } else {
            mTvNickName.setVisibility(GONE);
        }

        // Assumes the packet is a TcpDownAnswer; any other packet type throws ClassCastException
        // here.
        TcpDownAnswer packet = (TcpDownAnswer) entity.packet;
        if (entity.localState.showTime) {
            tv_time.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
            tv_time.setVisibility(VISIBLE);
        } else {
            tv_time.setVisibility(GONE);
        }
        // Without a chatting state the avatar is left as it was.
        if (mChattingState != null) {
            String url = MessageShowUitl.getVenderAvatar(mChattingState, entity.packet == null ? "" : entity.packet.from.clientType);
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.service_head_portrait_icon);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
            JDImageUtils.displayImage(url, avatar, options);
        }
        // A null or empty msg hides the whole text bubble rather than showing an empty one.
        if (!TextUtils.isEmpty(packet.body.msg)) {
            content_layout.setVisibility(VISIBLE);
            content.setTextSupportHtml(packet.body.msg);
        } else {
            content_layout.setVisibility(GONE);
        }
        // Both containers are cleared first so a repeated update does not stack new items on top
        // of the previous ones.
        rootView.removeAllViews();
        rootViewNew.removeAllViews();
        if (showNewType(packet.body.showType)) {
            rootView.setVisibility(View.GONE);
            rootViewNew.setVisibility(View.VISIBLE);
        } else {
            rootViewNew.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }
        // Gson turns the body's JSON into a list of skill entries.
        JIMISkillGroupTemplateData model = GsonFactory.getInstance().formJson(packet.body.data, JIMISkillGroupTemplateData.class);
        // On null or empty data the chosen container stays visible but empty.
        if (model == null || model.size() == 0) return;
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.jd_ics_sdk_default_icon_small_drawable);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.jd_ics_sdk_default_icon_small_drawable));
        for (int i = 0; i < model.size(); i++) {
            final JIMISkillGroupTemplateData.SkillData skillData = model.get(i);
            final String name = skillData.name;
            final String groupId = skillData.id;
            String headImg = skillData.icon;
            View contentView;
            if (showNewType(packet.body.showType)) {
                // grid layout: NEW_GROUP_COLUMN items per row
                contentView = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_skill_list_item_new, null, false);
                JDImageUtils.displayImage(headImg, (SimpleDraweeView) contentView.findViewById(R.id.icon_skill), options);
                ((TextView) contentView.findViewById(R.id.name_skill)).setText(name);
                // Tiles are absolutely positioned through margins, so each tile has a fixed size
                // from GroupItemParams.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(GroupItemParams.itemWidth, GroupItemParams.itemHeight);
                // Index to grid cell: with 4 columns, i = 5 gives row 5 / 4 = 1 and column 5 % 4 =
                // 1, so topMargin is one itemHeight and leftMargin one itemWidth.
                lp.topMargin = (i / NEW_GROUP_COLUMN) * GroupItemParams.itemHeight;
                lp.leftMargin = (i % NEW_GROUP_COLUMN) * GroupItemParams.itemWidth;
                rootViewNew.addView(contentView, lp);
            } else {
                contentView = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_skill_list_item, null, false);
                TextView category = (TextView) contentView.findViewById(R.id.tv_text);
                category.setText(name);
                rootView.addView(contentView);
            }
            // Final alias so the anonymous listener can capture and modify the entity.
            final ChatDownSkillGroupEntity skillGroupEntity = entity;

            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stays false when a dialog path is taken; true means the plain event is
                    // posted at once at the end.
                    boolean isRuleSatisfied = false;
                    if (skillData.ext != null && !TextUtils.isEmpty(skillData.ext.secondOperation)) {
                        // Stored on the shared entity before any dialog opens, so the dialog
                        // receives the operation and group through it; every item of the message
                        // writes to the same entity.
                        skillGroupEntity.secondOperation = skillData.ext.secondOperation;
                        skillGroupEntity.groupId = groupId;
                        // Operation "1" depends on an order id: if one is known, it is copied into
                        // mNewChatInfo and the event is posted directly; otherwise dialog type 5
                        // is shown and its dismiss callbacks post the event.
                        if ("1".equals(skillData.ext.secondOperation)) {

                            if (!TextUtils.isEmpty(mChattingState.mOrderId)) {
                                mChattingState.mNewChatInfo.put("orderId", mChattingState.mOrderId);
                                EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideData", groupId, name));
                            } else {
                                ((IChattingUi) getContext()).showBottomDialog(5, skillGroupEntity, new FragmentBottomWindow.OnBottomWindowDismiss() {
                                    @Override
                                    public void onDismiss() {
                                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideData", groupId, name));
                                    }

                                    @Override
                                    public void onDismissWithSessionFirst() {
                                        // The session-first variant adds the operation code as an
                                        // extra argument so the receiver can tell which branch
                                        // raised it.
                                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideDataWithSessionFirst", groupId, name, "1"));
                                    }
                                });
                            }
                        } else if ("2".equals(skillData.ext.secondOperation)) {
                            // Operation "2" depends on the pid instead and uses dialog type 6.
                            if (!TextUtils.isEmpty(mChattingState.mPid)) {
                                mChattingState.mNewChatInfo.put("pid", mChattingState.mPid);
                                EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideData", groupId, name));
                            } else {
                                ((IChattingUi) getContext()).showBottomDialog(6, skillGroupEntity, new FragmentBottomWindow.OnBottomWindowDismiss() {
                                    @Override
                                    public void onDismiss() {
                                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideData", groupId, name));
                                    }

                                    @Override
                                    public void onDismissWithSessionFirst() {
                                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideDataWithSessionFirst", groupId, name, "2"));
                                    }
                                });
                            }
                        } else if ("3".equals(skillData.ext.secondOperation)) {
                            // Operation "3" also depends on the pid but uses dialog type 5, like
                            // operation "1".
                            if (!TextUtils.isEmpty(mChattingState.mPid)) {
                                mChattingState.mNewChatInfo.put("pid", mChattingState.mPid);
                                EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideData", groupId, name));
                            } else {
                                ((IChattingUi) getContext()).showBottomDialog(5, skillGroupEntity, new FragmentBottomWindow.OnBottomWindowDismiss() {
                                    @Override
                                    public void onDismiss() {
                                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideData", groupId, name));
                                    }

                                    @Override
                                    public void onDismissWithSessionFirst() {
                                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideDataWithSessionFirst", groupId, name, "3"));
                                    }
                                });
                            }
                        } else {
                            // Any other non-empty operation value falls back to posting the plain
                            // event.
                            isRuleSatisfied = true;
                        }
                    } else {
                        // Entries without ext or with an empty secondOperation also post the plain
                        // event and leave the entity unchanged.
                        isRuleSatisfied = true;
                    }
                    if (isRuleSatisfied) {
                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "chatDownGuideData", groupId, name));
                    }

                }
            });

        }
    }

    private boolean showNewType(int showType) {
        // Grid layout only when the vendor id is exactly "1" and showType is 1; anything else uses
        // the list layout.
        return TextUtils.equals(mChattingState.mVenderId, "1") && showType == 1;
    }

    /**
     * Tile sizes kept in static fields so they are computed from the display once per construction
     * and not on every update.
     */
    private static class GroupItemParams {
        static int itemWidth;
        static int itemHeight;

        static void init(Context context) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            itemHeight = (int) context.getResources().getDimension(R.dimen.dp_80);
            // Screen width minus margin and padding on both sides, split into NEW_GROUP_COLUMN
            // columns; e.g. width 1080, margin 16 and padding 8 give (1080 - 2 * 24) / 4 = 258.
            // Each dimension is truncated to int before summing, and the integer division drops
            // any remainder.
            itemWidth = (width - 2 * ((int) context.getResources().getDimension(R.dimen.new_group_horizontal_margin) + (int) context.getResources().getDimension(R.dimen.new_group_horizontal_padding))) / NEW_GROUP_COLUMN;
        }
    }
}
