/*
 * Renders one hotspot item in a group chat space list, either as an HTML text message or, when the
 * item's material type is "1" and it carries extra data, as an inventory card with a title, an
 * image and a label badge. init must run first: it inflates the layout, finds the child views and
 * wires the click listeners. update then binds a HotspotEntity, storing its id and group message
 * in fields that those listeners read when clicked. setDeleteListener supplies the listener and
 * position that the more-options icon passes to HotspotDeletePopWindows, and setAccountStatus
 * decides whether that icon is visible.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.ISpaceView;
import com.jd.lib.icssdk.groupchat.interfaces.OnItemDeleteListener;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.groupchat.ui.fragment.HotspotFragment;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.ui.view.LongClickPopLinearlayout;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.InventoryTemplateEntity;

/**
 * 圈子 热点->文本
 */
public class SpaceHotspotTextView extends RelativeLayout implements ISpaceView<HotspotEntity> {
    private HtmlTextView mTextView;
    private TextView mTimeGapTextView;
    private TextView mTvProductTitle, mTvProductVenderType, mTvProductPrice;
    private ImageView mIvProductImageUrl;
    ImageView mDeleteImage;
    /**
     * Item position from setDeleteListener, passed unchanged to the delete popup together with
     * mDeleteListener.
     */
    int mPosition;
    OnItemDeleteListener mDeleteListener;
    /**
     * Group message of the bound item, set by update; the click handlers and
     * reportProductCardClickEvent read its textContent and mid.
     */
    GroupMsgShowBaseEntity mEntity;
    /**
     * Hotspot item id (entity.id), not the message's mid; it is the id carried by every
     * GroupChatEvent posted from this view.
     */
    String msgId;

    //添加商品卡片,设置点击事件的布局容器
    private LongClickPopLinearlayout mLlProductContainer;
    //库存单条消息布局内ViewGroup
    private LongClickPopLinearlayout mLlInventoryContainer;

    //库存单条消息布局
    private TextView mTvInventoryTitle;
    private ImageView mIvInventory;
    private ImageView mIvInventoryDesc;
    private TextView mTvInventoryDesc;


    public SpaceHotspotTextView(Context context) {
        super(context);
    }

    public SpaceHotspotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceHotspotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(GroupChattingState groupChattingState) {
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // which is why the bare findViewById call further down finds the more-options icon.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.group_item_hotspot_text_layout, this);

        //添加商品卡片,设置点击事件的布局容器
        mLlInventoryContainer = (LongClickPopLinearlayout) view.findViewById(R.id.ll_group_chat_item_up_inventory_templet);
        // Long-press handling is turned off on both card containers and on the text view, so these
        // items respond only to taps.
        mLlInventoryContainer.setCanLongClick(false);
        mLlProductContainer = (LongClickPopLinearlayout) view.findViewById(R.id.group_hotspot_product_card);
        mLlProductContainer.setCanLongClick(false);
        mIvProductImageUrl = (ImageView) view.findViewById(R.id.iv_group_chat_item_up_product_imageurl);
        mTvProductTitle = (TextView) view.findViewById(R.id.tv_chat_item_up_product_title);
        mTvProductVenderType = (TextView) view.findViewById(R.id.tv_chat_item_up_product_venderType);
        mTvProductPrice = (TextView) view.findViewById(R.id.tv_chat_item_up_product_price);

        mTimeGapTextView = (TextView)view.findViewById(R.id.group_hotspot_time_gap);
        mTvInventoryTitle = (TextView)view.findViewById(R.id.tv_item_group_chat_inventory_title);
        mIvInventory = (ImageView)view.findViewById(R.id.iv_item_group_chat_inventory);
        mIvInventoryDesc = (ImageView)view.findViewById(R.id.iv_item_group_chat_inventory_desc);
        mTvInventoryDesc = (TextView)view.findViewById(R.id.tv_item_group_chat_inventory_desc);

        mLlProductContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id is parsed from the message text; the record event and the product
                // page open only when that id is non-null and non-empty.
                String pid = MessageShowUitl.getProductionLinkPid(mEntity.textContent);
                if (pid != null && !"".equals(pid)) {
                    GroupChatEvent event = new GroupChatEvent("group_chat_jump_click_record", msgId);
                    event.msgType = "1";
                    EventBus.getDefault().post(event);
                    UIHelper.gotoProductDetailPage(getContext(), pid);
                }
            }
        });

        mTextView = (HtmlTextView) view.findViewById(R.id.group_hotspot_text);
        mTextView.isGroupChat(true);
        mTextView.setCanLongClick(false);
        // Called on this rather than on view; both resolve the same child because the layout was
        // attached to this.
        mDeleteImage = (ImageView) findViewById(R.id.jd_ics_sdk_space_item_more_img);

        mDeleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatEvent event = new GroupChatEvent("group_chat_jump_click_record", msgId);
                // msgType "100" marks a tap on the more-options icon; the event is posted before
                // the delete popup opens.
                event.msgType = "100";
                EventBus.getDefault().post(event);
                HotspotDeletePopWindows.showWindow(mDeleteImage, mDeleteListener, mPosition);
            }
        });
        //库存卡片点击事件
        mLlInventoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String inventoryUrl = mEntity.textContent;

                    // Finds the inventory link inside the message text.
                    String linkRealUrl = MessageShowUitl.getInventoryLinkPid(inventoryUrl);
                    if (linkRealUrl != null) {
                        // Keeps the text from its start through the end of the found link and
                        // drops whatever follows. For text "abcXYZdef" with link "XYZ": index 3,
                        // length 3, so substring(0, 6) gives "abcXYZ".
                        int index = inventoryUrl.indexOf(linkRealUrl);
                        int len = linkRealUrl.length();
                        linkRealUrl = inventoryUrl.substring(0, index + len);
                        // Type "2" is reported for inventory-card taps before the web page opens.
                        reportProductCardClickEvent("2");
                        UIHelper.showJdAppActivityWeb(getContext(), linkRealUrl);
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or opening is printed, and the tap then
                    // has no further effect.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener listener) {

    }

    @Override
    public void setDeleteListener(OnItemDeleteListener listener, int position) {
        this.mDeleteListener = listener;
        this.mPosition = position;
    }

    @Override
    public void update(HotspotEntity entity) {
        this.msgId = entity.id;
        this.mEntity = entity.groupMsg;
        // Every call resets the view to text-only, with both cards hidden, before the card test
        // runs, so nothing a previous update showed carries over.
        mTimeGapTextView.setText(entity.timeGap);
        mTextView.setShowBaseEntity(mEntity);
        mLlProductContainer.setShowBaseEntity(mEntity);
        mTextView.setTextSupportHtml(mEntity.textContent);
        mLlProductContainer.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        mLlInventoryContainer.setVisibility(View.GONE);
        //商品推广导购卡片
        if (entity.materialType != null
                && TextUtils.equals(entity.materialType, "1")
                && entity.extraEntity != null) {
            // In the card case only the inventory container is shown; the product card stays
            // hidden on both branches.
            mTextView.setVisibility(View.GONE);
            mLlProductContainer.setVisibility(View.GONE);
            mLlInventoryContainer.setVisibility(View.VISIBLE);
            showInventoryTemp(entity.extraEntity);
        }
    }

    @Override
    public void setAccountStatus(String accountStatus) {
        // Only the exact string "1" shows the icon; any other value, including null, makes it
        // INVISIBLE, so it still keeps its space in the layout.
        if ("1".equals(accountStatus)) {
            mDeleteImage.setVisibility(ImageView.VISIBLE);
        } else {
            mDeleteImage.setVisibility(ImageView.INVISIBLE);
        }
    }

    @Override
    public void update(GroupMsgShowBaseEntity entity) {
    }

    /**
     * The label is compared against localized string resources. Each of the four matching labels
     * selects its own icon and caption, and any other label, including null, falls through to the
     * qingdan icon and caption.
     */
    private void showInventoryTemp(InventoryTemplateEntity.MaterialBriefInfo entityData) {
        mTvInventoryTitle.setText(entityData.title);
        // Glide loads the image as a bitmap straight into the card's image view.
        Glide.with(getContext()).load(entityData.image).asBitmap().into(mIvInventory);
        if (TextUtils.equals(entityData.label, getResources().getString(R.string.group_chat_inventory_zixun))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_zixun));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_zixun));
        } else if (TextUtils.equals(entityData.label, getResources().getString(R.string.group_chat_inventory_dapei))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_dapei));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_dapei));
        } else if (TextUtils.equals(entityData.label, getResources().getString(R.string.group_chat_inventory_shangxin))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_shangxin));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_shangxin));
        } else if (TextUtils.equals(entityData.label, getResources().getString(R.string.group_chat_inventory_maijiaxiu))) {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_maijiaxiu));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_maijiaxiu));
        } else {
            mIvInventoryDesc.setImageDrawable(getResources().getDrawable(R.drawable.jd_ics_sdk_icon_inventory_qingdan));
            mTvInventoryDesc.setText(getResources().getString(R.string.group_chat_inventory_qingdan));
        }
    }

    /**
     * 卡片点击事件埋点
     */
    final void reportProductCardClickEvent(String type) {
        // The local msgId shadows the field and holds the message's mid rather than the hotspot
        // id.
        String pin = GroupInfo.groupId;
        long msgId = mEntity.mid;
        String cityID = GroupInfo.gid;
        // The label joins groupId, mid, type and gid with underscores; for example, groupId "g1",
        // mid 42, type "2" and gid "c9" give "g1_42_2_c9". It is sent under event
        // "GroupChatTrend_Message" with page "GroupChat_Trend" and the HotspotFragment class.
        JDMtaUtils.sendCommonData(getContext(), "GroupChatTrend_Message"
                , pin + "_" + msgId + "_" + type + "_" + cityID
                , ""
                , HotspotFragment.class
                , ""
                , ""
                , ""
                , "GroupChat_Trend"
                , "");
    }
}
