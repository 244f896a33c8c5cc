/*
 * Renders one sent group-chat text message as a list row, choosing between plain text, a product
 * card and an inventory card from the send status and the kind of link in the text. The host calls
 * init once, which inflates the layout, caches every child view and wires the click handlers. It
 * then calls update each time the row is bound to a GroupMsgShowBaseEntity. The last bound entity
 * is shared state: every click handler reads it at click time, so clicks act on the message most
 * recently passed to update. Card data is fetched indirectly, by posting EventBus requests or
 * handing the entity to GroupMsgHandleUtil, and the card appears on a later update once the
 * entity's conversion flags are true.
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
import com.jd.lib.icssdk.groupchat.model.entity.ResendMessageEntity;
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
 * 圈聊发送文本消息
 */
public class GroupChatUpTextView extends RelativeLayout implements IGroupChatView{

    private TextView mTvTimeStamp;
    private SimpleDraweeView mHeadImageview;
    private HtmlTextView mTextView;
    private TextView mTvNickName;
    private TextView mTvIdentify;

    /**
     * Multi-select checkbox, shown only in choice mode; its click handler writes the checked state
     * back into the bound entity.
     */
    CheckBox mCheckBox;
    /**
     * Message from the latest update call, which init's click handlers dereference; it stays null
     * until update runs.
     */
    GroupMsgShowBaseEntity entity;

    private GroupChattingState mGroupChattingState;
    /**
     * Status icon that shows the sending or failed drawable; clicking it posts a resend event for
     * the bound message.
     */
    private ImageView mIvRetrySend;

    private LongClickPopLinearlayout mLlProductContainer;
    private ImageView mIvProductImageUrl;
    private TextView mTvProductTitle;
    private TextView mTvProductVenderType;
    private TextView mTvProductPrice;


    private LinearLayout mInventoryContainer; // 清单
    private LongClickPopLinearlayout mLlInventoryDetailContainer; // 清单详情
    private TextView mTvInventoryLoading; // 清单loading
    private TextView mInventoryTitle; // 清单标题
    private ImageView mIvInventory; // 清单封面图
    private ImageView mIvInventoryDesc; // 清单商品图标
    private TextView mTvInventoryDesc; // 清单商品文案

    /**
     * True for the chat-record view rather than a live conversation; it keeps long-click menus off
     * and switches the analytics event names in reportProductCardClickEvent. Only the second
     * constructor sets it, so layout inflation always leaves it false.
     */
    boolean isFromGroupSessionLog = false;


    /**
     * Child views are null after either constructor until init inflates the layout and looks them
     * up.
     */
    public GroupChatUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatUpTextView(Context context, boolean isFromGroupSessionLog) {
        super(context);
        this.isFromGroupSessionLog = isFromGroupSessionLog;
    }

    /**
     * Rebinds a recycled row: resets to plain text, picks one presentation by send status and link
     * type, then sets checkbox, timestamp, sender info and long-click permission. Each branch sets
     * visibility explicitly so nothing from the previous message stays shown.
     */
    @Override
    public void update(GroupMsgShowBaseEntity entity) {
        this.entity = entity;
        mTextView.setShowBaseEntity(entity);
        mLlProductContainer.setShowBaseEntity(entity);
        mLlInventoryDetailContainer.setShowBaseEntity(entity);
        // Default state before branching is text visible and both cards hidden, so any path that
        // does not touch a card leaves it hidden.
        mLlProductContainer.setVisibility(GONE);

        mInventoryContainer.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);

        // Cards are built only after the message finished sending; a sending or failed message
        // stays plain text with a status icon, and that icon posts a resend on click in either
        // state.
        if (TextUtils.equals(entity.sendStatus, "send_status_sending")) {

            //消息正在发送
            mIvRetrySend.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.message_sending_icon));
            mIvRetrySend.setVisibility(View.VISIBLE);

        } else if (TextUtils.equals(entity.sendStatus, "send_status_fail")) {

            //消息发送失败
            mIvRetrySend.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.send_fail));
            mIvRetrySend.setVisibility(View.VISIBLE);

        } else {
            //消息发送成功
            mIvRetrySend.setVisibility(View.GONE);
                // 商品卡片逻辑
            if (MessageShowUitl.isProductionLink(entity.textContent)){
                mInventoryContainer.setVisibility(GONE);

                // Before conversion the raw text stays visible and the entity goes to
                // productionTemplateCheck; the card is drawn on a later update once
                // hasTransfer2ProductTemplet is true.
                if (!entity.hasTransfer2ProductTemplet){
                    mLlProductContainer.setVisibility(GONE);
                    mTextView.setVisibility(VISIBLE);
                    GroupMsgHandleUtil.productionTemplateCheck(entity);

                }else{
                    mLlProductContainer.setVisibility(VISIBLE);
                    mTextView.setVisibility(GONE);
                    Glide.with(getContext()).load(entity.productImageUrl).into(mIvProductImageUrl);
                    mTvProductTitle.setText(entity.productTitle);
                    // Empty, zero or negative prices show the no-price string; otherwise the raw
                    // string gets a yuan prefix, e.g. "0" or "-3" give the no-price text and
                    // "12.50" gives "¥12.50".
                    if (TextUtils.isEmpty(entity.productPrice)) {
                        mTvProductPrice.setText(getContext().getResources().getString(R.string.order_no_price));
                    } else {
                        if (Float.valueOf(entity.productPrice) <=0.0f){
                            mTvProductPrice.setText(getContext().getResources().getString(R.string.order_no_price));
                        }else{
                            mTvProductPrice.setText("¥" + entity.productPrice);
                        }
                    }
                    // Empty or "0" vendor type hides the tag with INVISIBLE rather than GONE, so
                    // it keeps its space in the card layout.
                    if (TextUtils.isEmpty(entity.productVenderType) || TextUtils.equals(entity.productVenderType, "0")){
                        mTvProductVenderType.setVisibility(INVISIBLE);
                    }else{
                        mTvProductVenderType.setVisibility(VISIBLE);
                    }
                }
                // 清单卡片逻辑
            }else if (MessageShowUitl.isInventoryLink(entity.textContent)){
                mLlProductContainer.setVisibility(GONE);
                // Long-click starts disabled for the inventory card and is re-enabled only on the
                // success path below, outside a session log.
                mLlInventoryDetailContainer.setCanLongClick(false);
                // Not yet converted: without an inventory id the message stays plain text; with
                // one, the card container shows only its loading text while a fetch request is
                // posted.
                if (!entity.hasTransfer2InventoryTemplet){
                        String pid = MessageShowUitl.getInventoryLinkPid(entity.textContent);
                        if (pid == null ||
                                TextUtils.isEmpty(pid)){
                            mTextView.setVisibility(VISIBLE);
                            mInventoryContainer.setVisibility(GONE);
                        }else{
                            mTextView.setVisibility(GONE);
                            mInventoryContainer.setVisibility(VISIBLE);
                            mLlInventoryDetailContainer.setVisibility(GONE);
                            mTvInventoryLoading.setVisibility(VISIBLE);
                            // Links containing "youpin/qingdan/" request inventory type "3"; every
                            // other inventory link requests type "1".
                            if (entity.textContent.contains("youpin/qingdan/")){
                                sendEvent2GetInventoryTemplate(pid,"3");
                            }else{
                                sendEvent2GetInventoryTemplate(pid,"1");
                            }

                        }

                }else{
                    mTextView.setVisibility(GONE);
                    // hasGetInventoryInfoSuccess picks the filled card or the text fallback;
                    // showInventoryTemplate reads entity.materialBriefInfo, so it is only called
                    // on the success path.
                    if (entity.hasGetInventoryInfoSuccess){
                        mInventoryContainer.setVisibility(VISIBLE);
                        mTvInventoryLoading.setVisibility(GONE);
                        mLlInventoryDetailContainer.setVisibility(VISIBLE);
                        if (!isFromGroupSessionLog){
                            mLlInventoryDetailContainer.setCanLongClick(true);
                        }
                        showInventoryTemplate();
                    }else {
                        // 因为获取清单失败了 所以展示text模版
                        mTextView.setVisibility(VISIBLE);
                        mInventoryContainer.setVisibility(GONE);
                    }
                }
            }else{
                mInventoryContainer.setVisibility(GONE);
                mLlProductContainer.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
            }
        }


        // Text is set on every path, even when a card hides the text view, so the view always
        // matches the bound message.
        mTextView.setTextSupportHtml(entity.textContent, true);


        // Failed messages never get a checkbox, even in choice mode; the checked state is restored
        // from the entity on every bind because rows are reused.
        if (entity.canChoiceState && !TextUtils.equals(entity.sendStatus, "send_status_fail")) {
            mCheckBox.setVisibility(VISIBLE);
        } else {
            mCheckBox.setVisibility(GONE);
        }
        mCheckBox.setChecked(entity.checkState);

        // The timestamp row appears only when the entity's showChatTime is true.
        if (entity.showChatTime) {
            mTvTimeStamp.setVisibility(VISIBLE);
            mTvTimeStamp.setText(MessageShowUitl.getNewChatTime(entity.timeStamp));
        } else {
            mTvTimeStamp.setVisibility(GONE);
        }
        // With member info, the avatar falls back to the default portrait when the URL is empty or
        // loading fails, and an empty nickname shows the placeholder name.
        if (entity.groupMemberInfo != null) {

            JDDisplayImageOptions options = new JDDisplayImageOptions();
            options.showImageOnFail(
                            R.drawable.user_head_portrait_icon);
            options.showImageForEmptyUri(getResources().getDrawable(R.drawable.user_head_portrait_icon));

            JDImageUtils.displayImage(entity.groupMemberInfo.avatar, mHeadImageview, options);

            if (TextUtils.isEmpty(entity.groupMemberInfo.nick)) {
                mTvNickName.setText(getResources().getString(R.string.group_replace_nickname));
            } else {
                mTvNickName.setText(entity.groupMemberInfo.nick);
            }


            // Only roles "0" and "1" get a labelled, coloured badge; any other value, including
            // null, hides it.
            if (TextUtils.equals(entity.groupMemberInfo.role, "0")) {
                //群主
                mTvIdentify.setVisibility(VISIBLE);
                mTvIdentify.setText(getResources().getString(R.string.group_member_role_qunzhu));
                mTvIdentify.setBackgroundResource(R.drawable.jd_ics_sdk_bg_group_member_role_qunzhu);

            } else if (TextUtils.equals(entity.groupMemberInfo.role, "1")) {
                //管理员
                mTvIdentify.setVisibility(VISIBLE);
                mTvIdentify.setText(getResources().getString(R.string.group_member_role_guanliyuan));
                mTvIdentify.setBackgroundResource(R.drawable.jd_ics_sdk_bg_group_member_role_guanliyuan);

            } else {
                //普通成员
                mTvIdentify.setVisibility(GONE);

            }

        } else {

            // Without member info the row shows the placeholder name, hides the badge and loads
            // the default portrait through Glide.
            mTvIdentify.setVisibility(GONE);
            mTvNickName.setText(getResources().getString(R.string.group_replace_nickname));
            Glide.with(this.getContext())
                    .load(R.drawable.user_head_portrait_icon)
                    .error(R.drawable.user_head_portrait_icon)
                    .placeholder(R.drawable.user_head_portrait_icon)
                    .into(mHeadImageview);
        }

        // Long-click menus are enabled only in a live conversation when the current user's cached
        // member record exists and its role is not "2". The checks run in order, so a null
        // MyInfo.mMy or a missing cache entry falls through to the disabled branch. The inventory
        // card is never enabled here, only on the success path above, but this else branch
        // disables it.
        if (!isFromGroupSessionLog && // 不是从会话日志来的
                MyInfo.mMy != null &&
                GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin) != null &&
                GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role != null &&
                !TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role,"2")) {
            mTextView.setCanLongClick(true);
            mLlProductContainer.setCanLongClick(true);
        } else {
            mTextView.setCanLongClick(false);
            mLlProductContainer.setCanLongClick(false);
            mLlInventoryDetailContainer.setCanLongClick(false);
        }

    }


    /**
     * Must run once before update: inflates the row layout into this view and caches child views;
     * the listeners set here read the entity field only when clicked.
     */
    @Override
    public void init(GroupChattingState state) {
        mGroupChattingState = state;

        // Inflating with this view as root attaches the layout to it and returns the root, so
        // lookups through view search this row.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.group_chat_item_up_text, this);
        mTvTimeStamp = (TextView) view.findViewById(R.id.comment_chat_timestamp);
        mTextView = (HtmlTextView) view.findViewById(R.id.chat_right_text);
        mTextView.isGroupChat(true);
        mHeadImageview = (SimpleDraweeView) view.findViewById(R.id.user_head_portrait);
        mTvNickName = (TextView) view.findViewById(R.id.tv_chat_groupname_nickname);
        mTvIdentify = (TextView) view.findViewById(R.id.tv_chat_groupname_identify_right);
        mCheckBox = (CheckBox) view.findViewById(R.id.cb_groupchat_right);
        mIvRetrySend = (ImageView) view.findViewById(R.id.retry_send_left_message);
        mLlProductContainer = (LongClickPopLinearlayout) view.findViewById(R.id.ll_group_chat_item_up_product_templet);
        // The product card always uses the right-side white bubble background.
        mLlProductContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_group_chat_pop_right_white));

        mIvProductImageUrl = (ImageView) view.findViewById(R.id.iv_group_chat_item_up_product_imageurl);
        mTvProductTitle = (TextView) view.findViewById(R.id.tv_chat_item_up_product_title);
        mTvProductVenderType = (TextView) view.findViewById(R.id.tv_chat_item_up_product_venderType);
        mTvProductPrice = (TextView) view.findViewById(R.id.tv_chat_item_up_product_price);

        mInventoryContainer = (LinearLayout) view.findViewById(R.id.item_group_chat_inventory_detail_container);
        mLlInventoryDetailContainer = (LongClickPopLinearlayout) view.findViewById(R.id.ll_group_chat_item_up_inventory_templet);
        mTvInventoryLoading = (TextView) view.findViewById(R.id.tv_item_group_chat_inventory_loading);
        mInventoryTitle = (TextView) view.findViewById(R.id.tv_item_group_chat_inventory_title);
        mIvInventory = (ImageView) view.findViewById(R.id.iv_item_group_chat_inventory);
        mIvInventoryDesc = (ImageView) view.findViewById(R.id.iv_item_group_chat_inventory_desc);
        mTvInventoryDesc = (TextView) view.findViewById(R.id.tv_item_group_chat_inventory_desc);

        // Opens the product page for the pid parsed from the bound text; with no pid, neither the
        // analytics report nor navigation happens.
        mLlProductContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String pid = MessageShowUitl.getProductionLinkPid(entity.textContent);
                if (pid == null || "".equals(pid))
                    return;
                reportProductCardClickEvent(isFromGroupSessionLog,"1");

                UIHelper.gotoProductDetailPage(getContext(),pid);
            }
        });

        // Opens a web page with the text cut just after the first occurrence of the inventory id,
        // e.g. "abc/qingdan/77?s=1 more" with pid "77" gives "abc/qingdan/77". Exceptions are
        // caught and printed so a malformed text cannot crash the click.
        mLlInventoryDetailContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String textContent = entity.textContent;
                    String pid = MessageShowUitl.getInventoryLinkPid(entity.textContent);
                    if (pid == null) {
                        return;
                    }
                    // 截取链接到清单id为止
                    int pidPositionInTextContent = textContent.indexOf(pid);
                    String headString = textContent.substring(0, pidPositionInTextContent + pid.length());
                    reportProductCardClickEvent(isFromGroupSessionLog,"2");

                    UIHelper.showJdAppActivityWeb(getContext(), headString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Copies the checkbox state into the entity before notifying, so the choice survives the
        // next update; the listener may be null, in which case only the entity changes.
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                GroupHotPointCheckAction groupHotPointCheckAction = new GroupHotPointCheckAction();
                groupHotPointCheckAction.checkOrNot = mCheckBox.isChecked();
                groupHotPointCheckAction.msgId = entity.msgId;
                entity.checkState = mCheckBox.isChecked();
                groupHotPointCheckAction.mGroupMsgShowBaseEntity = entity;
                if (mOnGroupHotPointCheckListener != null) {
                    mOnGroupHotPointCheckListener.handleHotPointCheckList(groupHotPointCheckAction);
                }
            }
        });

        // Sends the bound text and its message id in a resend event; the handler does not check
        // sendStatus, it relies on the icon being visible only while sending or failed.
        mIvRetrySend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                GroupChatEvent groupChatEvent = new GroupChatEvent("group_chat_resend_message");
                ResendMessageEntity messageEntity = new ResendMessageEntity(ResendMessageEntity.MESSAGE_RESEND_TEXT);
                messageEntity.reSendContent = entity.textContent;
                messageEntity.sendFailMessageId = entity.msgId;

                groupChatEvent.reSendMessageEntity = messageEntity;
                EventBus.getDefault().post(groupChatEvent);
            }
        });

    }

    /**
     * Reports a card click; cardType is "1" from the product card and "2" from the inventory card.
     * The record view and the conversation use different event names and a different field order
     * in the id, e.g. groupId "g", gid "d", mid "m", type "1" give "g_m_1_d" for the record and
     * "g_d_m_1" for the conversation.
     */
    final void reportProductCardClickEvent(boolean isFromGroupSessionLog,String cardType) {

        if (isFromGroupSessionLog){
            String actId = GroupInfo.groupId + "_" + entity.mid+"_"+cardType+"_"+ GroupInfo.gid;
            JDMtaUtils.sendCommonData(getContext(), "GroupChatRecord_Message",
                    actId, "", GroupChatActivty.class, "", "", "",
                    "GroupChat_Record", "");
        }else{
            String actId = GroupInfo.groupId + "_" + GroupInfo.gid + "_" + entity.mid + "_"+cardType;

            JDMtaUtils.sendCommonData(getContext(), "GroupChatConversation_Message",
                    actId, "", GroupChatActivty.class, "", "", "",
                    "GroupChat_Conversation", "");
        }
    }


    /**
     * Fetching the inventory is left to an EventBus subscriber; the event carries the bound entity
     * with the inventory id and type.
     */
    private void sendEvent2GetInventoryTemplate(String pid,String type) {
        GroupChatEvent groupChatEvent = new GroupChatEvent("group_chat_get_inventory_template");
        groupChatEvent.mEntity = entity;
        groupChatEvent.inventoryId = pid;
        groupChatEvent.inventoryType = type;
        EventBus.getDefault().post(groupChatEvent);
    }

    /**
     * Fills the inventory card from entity.materialBriefInfo, which must be non-null. The label is
     * compared with four localized strings to choose the icon and caption. Any other label,
     * including null, falls back to the generic inventory icon and text.
     */
    private void showInventoryTemplate() {
        InventoryTemplateEntity.MaterialBriefInfo materialBriefInfo = entity.materialBriefInfo;
        mInventoryTitle.setText(materialBriefInfo.title);
        Glide.with(getContext()).load(materialBriefInfo.image).into(mIvInventory);

        if (TextUtils.equals(materialBriefInfo.label,getResources().getString(R.string.group_chat_inventory_zixun))){
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_zixun));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_zixun));
        }else if (TextUtils.equals(materialBriefInfo.label,getResources().getString(R.string.group_chat_inventory_dapei))){
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_dapei));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_dapei));
        }else if (TextUtils.equals(materialBriefInfo.label,getResources().getString(R.string.group_chat_inventory_shangxin))){
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_shangxin));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_shangxin));
        }else if (TextUtils.equals(materialBriefInfo.label,getResources().getString(R.string.group_chat_inventory_maijiaxiu))){
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_maijiaxiu));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_maijiaxiu));
        }else{
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_qingdan));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_qingdan));
        }
    }




    /**
     * Set through setOnCheckAction; if it is never set it stays null, and the checkbox handler
     * skips the callback.
     */
    GroupChatRecycleviewAdapter.onGroupHotPointCheckListener mOnGroupHotPointCheckListener;

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener checkListener) {
        mOnGroupHotPointCheckListener = checkListener;
    }


}
