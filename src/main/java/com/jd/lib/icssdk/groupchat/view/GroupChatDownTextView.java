/*
 * Renders an incoming group-chat text message as plain HTML text, a product card or an inventory
 * card, chosen from the link in the message text. init must run once first: it inflates the layout
 * into this view, binds the child views and installs the click listeners. update is then called
 * for each message entity and rebinds everything. A link that has not been converted yet triggers
 * a conversion and shows text or a loading placeholder; a later update with the entity's
 * conversion flags set shows the card. Card clicks report analytics before navigating, and
 * checkbox clicks write the new state back into the entity.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.common.GroupMsgHandleUtil;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotPointCheckAction;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.ui.view.LongClickPopLinearlayout;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.InventoryTemplateEntity;

/**
 * Description: 对方发的文本消息
 */
public class GroupChatDownTextView extends RelativeLayout implements IGroupChatView {

    /**
     * Holds the raw message text; update hides it whenever a product or inventory card takes its
     * place.
     */
    private HtmlTextView mTextView;

    private SimpleDraweeView mHeadImageview;

    /**
     * Product card container; update decides its visibility and whether it can be long-clicked.
     */
    private LongClickPopLinearlayout mLlProductContainer;
    private ImageView mIvProductImageUrl;
    private TextView mTvProductTitle;

    private TextView mTvProductResourceType;

    private TextView mTvProductPrice;

    private TextView mTvTimeStamp;

    private TextView mTvNickName;

    /**
     * The message last passed to update; click listeners read it when clicked, so they act on
     * whatever message is bound at that moment.
     */
    GroupMsgShowBaseEntity entity;
    CheckBox mCheckBox;

    //是否是群会话日志的消息
    boolean isFromGroupSessionLog;

    /**
     * Shown inside mInventoryContainer while the inventory template is still being fetched, in
     * place of mLlInventoryDetailContainer.
     */
    private TextView mTvInventoryLoading; // 清单消息加载中通用背景
    private LinearLayout mInventoryContainer;

    /**
     * The inventory card itself, nested in mInventoryContainer; its long-click is enabled only
     * when a loaded card is shown in a live conversation.
     */
    private LongClickPopLinearlayout mLlInventoryDetailContainer;
    private TextView mInventoryTitle;
    private ImageView mIvInventory; // 清单商品图片
    private ImageView mIvInventoryDesc; // 清单描述图标；不固定
    private TextView mTvInventoryDesc; // 清单描述文本；不固定

    private TextView mTvIdentify; // 身份


    /**
     * Only this constructor sets isFromGroupSessionLog; the attribute-based one leaves it false,
     * which means live-conversation behaviour.
     */
    public GroupChatDownTextView(Context context, boolean isFromGroupSessionLog) {
        super(context);
        this.isFromGroupSessionLog = isFromGroupSessionLog;
    }

    public GroupChatDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(GroupMsgShowBaseEntity entity) {
        this.entity = entity;
        mTextView.setShowBaseEntity(entity);
        mLlProductContainer.setShowBaseEntity(entity);
        mLlInventoryDetailContainer.setShowBaseEntity(entity);

        mInventoryContainer.setVisibility(View.GONE);
        mLlProductContainer.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);

        mTextView.setTextSupportHtml(entity.textContent);

        if (entity.canChoiceState) {
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
        // setChecked does not fire the OnClickListener installed in init, so restoring the saved
        // state here sends nothing to the check listener.
        mCheckBox.setChecked(entity.checkState);

        if (entity.showChatTime == true) {
            mTvTimeStamp.setVisibility(View.VISIBLE);
            mTvTimeStamp.setText(MessageShowUitl.getNewChatTime(entity.timeStamp));
        } else {
            mTvTimeStamp.setVisibility(View.GONE);
        }

        //判断是否是商品链接
        if (MessageShowUitl.isProductionLink(entity.textContent)) {
            mInventoryContainer.setVisibility(View.GONE);
            // Not converted yet: the raw text stays visible while productionTemplateCheck
            // processes the entity. The card branch below is reached only once
            // hasTransfer2ProductTemplet is true.
            if (entity.hasTransfer2ProductTemplet == false) {
                mLlProductContainer.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                //转化为商品模板信息
                GroupMsgHandleUtil.productionTemplateCheck(entity);
            } else {
                mLlProductContainer.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                Glide.with(getContext()).load(entity.productImageUrl).into(mIvProductImageUrl);
                mTvProductTitle.setText(entity.productTitle);
                // An empty price or one parsing to zero or less shows the no-price string;
                // otherwise "¥" is prefixed, e.g. "0.00" gives no-price and "19.9" gives "¥19.9".
                if (TextUtils.isEmpty(entity.productPrice)) {
                    mTvProductPrice.setText(getContext().getResources().getString(R.string.order_no_price));
                } else if (Float.valueOf(entity.productPrice) <= 0) {
                    mTvProductPrice.setText(getContext().getResources().getString(R.string.order_no_price));
                } else {
                    mTvProductPrice.setText("¥" + entity.productPrice);
                }

                // INVISIBLE rather than GONE, so the label's space stays reserved in the card
                // layout when the vendor type is empty or "0".
                if (TextUtils.isEmpty(entity.productVenderType) || TextUtils.equals(entity.productVenderType, "0")) {
                    // 不显示：1.空；2."0"
                    mTvProductResourceType.setVisibility(INVISIBLE);
                } else {
                    mTvProductResourceType.setVisibility(VISIBLE);
                }
            }
        } else if (MessageShowUitl.isInventoryLink(entity.textContent)) {
            mLlProductContainer.setVisibility(View.GONE);
            // Long-click starts disabled for every inventory case and is re-enabled only when a
            // loaded card is shown in a live conversation.
            mLlInventoryDetailContainer.setCanLongClick(false);

            if (entity.hasTransfer2InventoryTemplet == false) {
                String inventoryLinkPid = MessageShowUitl.getInventoryLinkPid(entity.textContent);
                // If no id can be parsed from the link, nothing can be fetched, so the message
                // falls back to plain text.
                if (inventoryLinkPid == null || TextUtils.isEmpty(inventoryLinkPid)) {
                    mTextView.setVisibility(View.VISIBLE);
                    mInventoryContainer.setVisibility(View.GONE);
                } else {
                    mTextView.setVisibility(View.GONE);
                    mInventoryContainer.setVisibility(View.VISIBLE);

                    // Shows the loading placeholder in place of the card until the template
                    // arrives and a later update finds hasTransfer2InventoryTemplet true.
                    mLlInventoryDetailContainer.setVisibility(View.GONE);
                    mTvInventoryLoading.setVisibility(View.VISIBLE);

                    // Links containing "youpin/qingdan/" request template type "3"; every other
                    // inventory link requests type "1".
                    if (entity.textContent.contains("youpin/qingdan/")) { // 清单链接
                        sendEvent2GetInventoryTemplate(inventoryLinkPid, "3");
                    } else {
                        sendEvent2GetInventoryTemplate(inventoryLinkPid, "1");
                    }
                }
            } else {
                mTextView.setVisibility(View.GONE);
                // 是否拉取清单详情成功
                if (entity.hasGetInventoryInfoSuccess) {
                    mInventoryContainer.setVisibility(View.VISIBLE);
                    mTvInventoryLoading.setVisibility(View.GONE);

                    mLlInventoryDetailContainer.setVisibility(View.VISIBLE);
                    if (!isFromGroupSessionLog) { // 弹窗按钮只用在实时会话
                        mLlInventoryDetailContainer.setCanLongClick(true); // 添加清单长按弹窗
                    }
                    showInventoryTemplate(); // 展示清单内容
                } else {
                    mTextView.setVisibility(View.VISIBLE);
                    mInventoryContainer.setVisibility(View.GONE);
                }
            }
        } else {
            mInventoryContainer.setVisibility(View.GONE);
            mLlProductContainer.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
        }

        //显示对方的昵称、身份是管理员还是群主、头像
        if (entity.groupMemberInfo != null) {

            // An empty or null nick falls back to the placeholder nickname string.
            if (TextUtils.isEmpty(entity.groupMemberInfo.nick)) {
                mTvNickName.setText(getResources().getString(R.string.group_replace_nickname));
            } else {
                mTvNickName.setText(entity.groupMemberInfo.nick);
            }

            // Uses the default portrait both when the avatar URL is empty and when loading fails.
            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(R.drawable.user_head_portrait_icon);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));
            JDImageUtils.displayImage(entity.groupMemberInfo.avatar, mHeadImageview, options);

            //0 群主，1 管理员
            if (TextUtils.equals(entity.groupMemberInfo.role, "0")) {
                mTvIdentify.setVisibility(View.VISIBLE);
                mTvIdentify.setText(getResources().getString(R.string.group_member_role_qunzhu));
                mTvIdentify.setBackgroundResource(R.drawable.jd_ics_sdk_bg_group_member_role_qunzhu);

                mTextView.setCanLongClick(true);
                mLlProductContainer.setCanLongClick(true);
            } else if (TextUtils.equals(entity.groupMemberInfo.role, "1")) {
                mTvIdentify.setVisibility(View.VISIBLE);
                mTvIdentify.setText(getResources().getString(R.string.group_member_role_guanliyuan));
                mTvIdentify.setBackgroundResource(R.drawable.jd_ics_sdk_bg_group_member_role_guanliyuan);
            } else {
                mTvIdentify.setVisibility(View.GONE);

                mTextView.setCanLongClick(false);
                mLlProductContainer.setCanLongClick(false);
            }
        } else {
            // 沒有groupmemberInfo的情况
            mTvIdentify.setVisibility(View.GONE);
            mTvNickName.setText(getResources().getString(R.string.group_replace_nickname));
            // With no member info, the badge is hidden and the placeholder nickname and default
            // portrait are shown.
            Glide.with(getContext()).load(R.drawable.user_head_portrait_icon).error(R.drawable.user_head_portrait_icon).placeholder(R.drawable.user_head_portrait_icon).into(mHeadImageview);
        }

        // 消息弹窗控制
        if (!isFromGroupSessionLog) {
            // 实时消息
            if (MyInfo.mMy != null && GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin) != null) {
                // In a live conversation, text and product long-click are enabled only if the
                // current user's cached member info has a non-null role other than "2" and the
                // entity is not in session-log mode. This block runs last, so it sets those two
                // flags for every message. The inventory card's flag is left as set above in the
                // enabled case.
                if (GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role != null && !TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role, "2")
                        && !entity.isGroupSessionLogMode) {
                    mTextView.setCanLongClick(true);
                    mLlProductContainer.setCanLongClick(true);
                } else {
                    mTextView.setCanLongClick(false);
                    mLlProductContainer.setCanLongClick(false);
                    mLlInventoryDetailContainer.setCanLongClick(false);
                }
            } else {
                // The current user or their cached member info is unknown, so all three long-click
                // menus are disabled.
                mTextView.setCanLongClick(false);
                mLlProductContainer.setCanLongClick(false);
                mLlInventoryDetailContainer.setCanLongClick(false);
            }
        } else {
            // 群会话日志消息
            mTextView.setCanLongClick(false);
            // Session-log messages never get long-click menus.
            mLlProductContainer.setCanLongClick(false);
            mLlInventoryDetailContainer.setCanLongClick(false);
        }
    }

    @Override
    public void init(GroupChattingState chattingState) {
        mGroupChattingState = chattingState;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the lookups below search this view's own children.
        View inflate = inflater.inflate(R.layout.group_chat_item_down_text, this);

        mLlProductContainer = (LongClickPopLinearlayout) inflate.findViewById(R.id.ll_group_chat_item_up_product_templet);
        mLlProductContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_group_chat_pop_left));
        mIvProductImageUrl = (ImageView) inflate.findViewById(R.id.iv_group_chat_item_up_product_imageurl);
        mTvProductTitle = (TextView) inflate.findViewById(R.id.tv_chat_item_up_product_title);
        mTvProductResourceType = (TextView) inflate.findViewById(R.id.tv_chat_item_up_product_venderType);
        mTvProductPrice = (TextView) inflate.findViewById(R.id.tv_chat_item_up_product_price);
        mTvNickName = (TextView) inflate.findViewById(R.id.tv_chat_groupname_nickname);

        //商品容器点击事件
        mLlProductContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id is parsed from the bound entity at click time. A null or empty id
                // does nothing; otherwise the click is reported with source "1" and product detail
                // is opened.
                String productionLinkPid = MessageShowUitl.getProductionLinkPid(entity.textContent);
                if (productionLinkPid != null) {
                    if (!"".equals(productionLinkPid)) {
                        String productId = productionLinkPid;
                        reportProductCardClickEvent(isFromGroupSessionLog, "1");
                        UIHelper.gotoProductDetailPage(getContext(), productId);
                    }
                }
            }
        });

        mTvTimeStamp = (TextView) inflate.findViewById(R.id.comment_chat_timestamp);
        mTextView = (HtmlTextView) inflate.findViewById(R.id.chat_left_text);
        mTextView.isGroupChat(true);

        mHeadImageview = (SimpleDraweeView) inflate.findViewById(R.id.user_head_portrait);
        mTvIdentify = (TextView) inflate.findViewById(R.id.tv_chat_groupname_identify_left);

        /**
         * 是否多选标识
         */
        mCheckBox = (CheckBox) inflate.findViewById(R.id.cb_groupchat_right);

        // The inventory views use the generic findViewById, so no explicit casts are needed.
        mInventoryContainer = inflate.findViewById(R.id.item_group_chat_inventory_detail_container);
        mInventoryContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_group_chat_pop_left_without_padding));

        mLlInventoryDetailContainer = inflate.findViewById(R.id.ll_group_chat_item_up_inventory_templet);
        mTvInventoryLoading = inflate.findViewById(R.id.tv_item_group_chat_inventory_loading);
        mInventoryTitle = inflate.findViewById(R.id.tv_item_group_chat_inventory_title);
        mIvInventory = inflate.findViewById(R.id.iv_item_group_chat_inventory);
        mIvInventoryDesc = inflate.findViewById(R.id.iv_item_group_chat_inventory_desc);
        mTvInventoryDesc = inflate.findViewById(R.id.tv_item_group_chat_inventory_desc);

        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the checkbox state back into entity.checkState so a later update restores
                // it, then forwards the action only if a listener was set.
                GroupHotPointCheckAction check = new GroupHotPointCheckAction();
                check.checkOrNot = mCheckBox.isChecked();
                check.msgId = entity.msgId;
                entity.checkState = mCheckBox.isChecked();
                check.mGroupMsgShowBaseEntity = entity;
                if (mOnGroupHotPointCheckListener != null) {
                    mOnGroupHotPointCheckListener.handleHotPointCheckList(check);
                }
            }
        });
        // 清单点击事件
        mLlInventoryDetailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String totalLink = entity.textContent;
                    String pid = MessageShowUitl.getInventoryLinkPid(totalLink);

                    if (pid != null) {
                        // Keeps the text from its start through the first occurrence of the id and
                        // drops anything after it, e.g. "abc/123?x=1" with id "123" gives
                        // "abc/123". Any exception is caught and printed, so malformed text does
                        // not crash the click.
                        String assets = totalLink.substring(0, totalLink.indexOf(pid) + pid.length());
                        reportProductCardClickEvent(isFromGroupSessionLog, "2");
                        UIHelper.showJdAppActivityWeb(getContext(), assets);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 汇报商品卡片的点击上报
     *
     * @param isFrom true 表示来自群会话日志的消息点击，false表示来自实时聊天页面
     */
    final void reportProductCardClickEvent(boolean isFrom, String sourceParam) {
        // The two label formats order their parts differently. With groupId "g1", mid 5, source
        // "1" and gid "x", the log view sends "g1_5_1_x" and the live view sends "g1_x_5_1". Both
        // read entity.mid, so a message must be bound.
        if (isFrom) {
            String id = GroupInfo.groupId;
            long mid = entity.mid;
            String gid = GroupInfo.gid;
            JDMtaUtils.sendCommonData(GroupChatDownTextView.this.getContext(), "GroupChatRecord_Message", id + "_" + mid + "_" + sourceParam + "_" + gid, "", GroupChatActivty.class,
                    "", "", "", "GroupChat_Record", "");
        } else {
            String id = GroupInfo.groupId;
            String gid = GroupInfo.gid;
            long mid = entity.mid;
            JDMtaUtils.sendCommonData(GroupChatDownTextView.this.getContext(), "GroupChatConversation_Message", id + "_" + gid + "_" + mid + "_" + sourceParam, "", GroupChatActivty.class,
                    "", "", "", "GroupChat_Conversation", "");
        }

    }

    /**
     * Set through setOnCheckAction; it may be null, so the checkbox click checks it before use.
     */
    GroupChatRecycleviewAdapter.onGroupHotPointCheckListener mOnGroupHotPointCheckListener;

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener listener) {
        mOnGroupHotPointCheckListener = listener;
    }

    private GroupChattingState mGroupChattingState;

    /**
     * 发送清单templet转化事件
     *
     * @param inventoryId   从链接中解析出的id
     * @param inventoryType 清单类型
     */
    private void sendEvent2GetInventoryTemplate(String inventoryId, String inventoryType) {
        // Posts on the default EventBus, carrying the entity itself along with the parsed id and
        // the template type.
        GroupChatEvent chatEvent = new GroupChatEvent("group_chat_get_inventory_template");
        chatEvent.mEntity = entity;
        chatEvent.inventoryId = inventoryId;
        chatEvent.inventoryType = inventoryType;
        EventBus.getDefault().post(chatEvent);
    }

    private void showInventoryTemplate() {
        // Called only when hasGetInventoryInfoSuccess is true; info is used without a null check,
        // so materialBriefInfo must be set by then.
        InventoryTemplateEntity.MaterialBriefInfo info = entity.materialBriefInfo;

        mInventoryTitle.setText(info.title);
        Glide.with(getContext()).load(info.image).into(mIvInventory);
        // The label is compared with four localized strings, and each match gets its own icon and
        // text. Any other label, including null, falls through to the generic inventory icon and
        // text.
        if (TextUtils.equals(info.label, getResources().getString(R.string.group_chat_inventory_zixun))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_zixun));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_zixun));
        } else if (TextUtils.equals(info.label, getResources().getString(R.string.group_chat_inventory_dapei))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_dapei));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_dapei));
        } else if (TextUtils.equals(info.label, getResources().getString(R.string.group_chat_inventory_shangxin))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_shangxin));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_shangxin));
        } else if (TextUtils.equals(info.label, getResources().getString(R.string.group_chat_inventory_maijiaxiu))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_maijiaxiu));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_maijiaxiu));
        } else {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_qingdan));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_qingdan));
        }

    }
}
