/*
 * Renders one incoming promotion message in the chat list. init inflates the bubble layout and
 * caches its child views; update depends on those cached views, so it must come after init. update
 * sets the nickname and time, then passes promotion template data to refreshView. refreshView
 * loads the avatar and message text, counts the entries to decide whether the see-detail link
 * shows, and rebuilds the item list from the first five list positions. Each entry goes through
 * showGiftsOrNot, which chooses between refreshItem's gift block (gift rows plus an optional
 * restriction row) and a single description row.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiPromotionTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiPromotionEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentPromotionListBottomWindow;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.jdsdk.utils.DPIUtil;

import java.util.List;

public class ChatDownJimiPromotionView extends RelativeLayout implements IChatView<ChatDownJimiPromotionEntity> {
    private SimpleDraweeView dv_head;

    private HtmlTextView tv_text;

    private TextView tv_time;

    Context mContext;

    ChattingState mChattingState;

    private LinearLayout layout_chat;

    private TextView mTvNickName;

    private LinearLayout lin_item;

    private RelativeLayout rl_see_detail;

    /**
     * Type value that marks an entry as a gift promotion. showGiftsOrNot calls equals on this
     * constant, so a null entry type counts as not-gift.
     */
    public static final String TYPE_GIFTS = "10";

    public static final String GIFT_DISPLAY = "1";

    public static final String GIFT_ATTACHMENT = "1";

    public static final int MAX_COUNT = 3;

    public ChatDownJimiPromotionView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatDownJimiPromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatDownJimiPromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void update(final ChatDownJimiPromotionEntity baseEntity) {
        // A null entity leaves the view unchanged, still showing whatever the previous binding
        // set.
        if (baseEntity != null) {
            // 显示气泡上方昵称
            if (baseEntity.localState.need2ShowDownNickName) {
                mTvNickName.setText(baseEntity.localState.showDownNickName);
                mTvNickName.setVisibility(VISIBLE);
            } else {
                mTvNickName.setVisibility(GONE);
            }
            // 显示气泡下方时间
            if (baseEntity.packet != null) {
                if (baseEntity.localState.showTime) {
                    tv_time.setVisibility(VISIBLE);
                    tv_time.setText(MessageShowUitl.getNewChatTime(baseEntity.packet.timestamp));
                } else {
                    tv_time.setVisibility(GONE);
                }

                // The instanceof test also rejects null, so the cast in refreshView cannot fail.
                // The promotion body is only redrawn when a packet is present.
                if (baseEntity.templateData != null && baseEntity.templateData instanceof JimiPromotionTemplateData) {
                    refreshView(baseEntity);
                }
            }

        }
    }

    /**
     * Draws the bubble body. It returns early, keeping the previous content, when the template or
     * its tplData is null.
     */
    private void refreshView(final ChatDownJimiPromotionEntity baseEntity) {
        final JimiPromotionTemplateData templateData = (JimiPromotionTemplateData) baseEntity.templateData;

        if (templateData == null) {
            return;
        }

        if (templateData.tplData == null) {
            return;
        }

        // 头像
        String clientType = null;
        // update only calls this with a packet present, so the empty client type is only a
        // fallback for the avatar lookup.
        if (baseEntity.packet == null) {
            clientType = "";
        } else {
            clientType = baseEntity.packet.from.clientType;
        }
        String headUrl = MessageShowUitl.getVenderAvatar(mChattingState, clientType);
        JDImageUtils.displayImage(headUrl, dv_head);

        // A null or empty message falls back to the default_message_text string resource.
        if (TextUtils.isEmpty(templateData.tplData.message)) {
            tv_text.setTextSupportHtml(getContext().getString(R.string.default_message_text));
        } else {
            tv_text.setTextSupportHtml(templateData.tplData.message);
        }

        if (templateData.tplData.data != null) {

            // count sums the rows the promotion represents. An entry with a non-empty gift list
            // adds one per gift, any other non-null entry adds one, and null entries add nothing.
            // For example, entries with 3 gifts, no gifts and 1 gift give 3 + 1 + 1 = 5, which
            // reaches the threshold below.
            int count = 0;
            for (int i = 0; i < templateData.tplData.data.size(); i++) {
                if (templateData.tplData.data.get(i) == null) {
                    continue;
                }
                if (templateData.tplData.data.get(i).gifts != null && templateData.tplData.data.get(i).gifts.size() > 0) {
                    count += templateData.tplData.data.get(i).gifts.size();
                } else {
                    count++;
                }
            }

            // At five or more rows the see-detail link appears. Its click opens
            // FragmentPromotionListBottomWindow with the whole entity, but only when the context
            // is a FragmentActivity, whose platform fragment manager hosts the window.
            if (count >= 5) {
                rl_see_detail.setVisibility(VISIBLE);
                rl_see_detail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof FragmentActivity) {

                            FragmentPromotionListBottomWindow fragmentPromotionListBottomWindow = FragmentPromotionListBottomWindow.getInstance();
                            fragmentPromotionListBottomWindow.showBottomWindow(getContext(), baseEntity, mChattingState);
                            fragmentPromotionListBottomWindow.show(((FragmentActivity) mContext).getFragmentManager(), "");
                        }
                    }

                });
            } else {
                rl_see_detail.setVisibility(GONE);
            }

            // Clears the old rows first because update can bind this same view again; otherwise
            // rows from the earlier binding would stay and the new ones would be appended after
            // them.
            lin_item.removeAllViews();
            // Only the first five list positions are drawn, and null positions count toward that
            // limit, so a list whose first entry is null draws at most four rows. The bottom
            // window receives the whole entity.
            for (int i = 0; i < templateData.tplData.data.size() && i < 5; i++) {
                JimiPromotionTemplateData.Data data = templateData.tplData.data.get(i);
                if (data != null) {
                    showGiftsOrNot(data);
                }
            }

        }

    }

    /**
     * Uses the gift layout only when type equals TYPE_GIFTS and gifts is non-empty. Everything
     * else, including a type-10 entry with no gifts, gets one description row. An entry of another
     * type that carries gifts therefore draws one row, even though refreshView counted one per
     * gift.
     */
    public void showGiftsOrNot(JimiPromotionTemplateData.Data data) {
        if (!TYPE_GIFTS.equals(data.type)) {
            refreshItem(data, false);
            return;
        }

        List<JimiPromotionTemplateData.Gift> gifts = data.gifts;
        if (gifts != null && gifts.size() != 0) {
            refreshItem(data, true);
        } else {
            refreshItem(data, false);
        }
    }

    /**
     * Appends one entry's rows to lin_item. With isGifts true, it adds a vertical container
     * holding one row per gift plus an optional restriction row. Otherwise it adds a single row
     * with typeName and the HTML desc.
     */
    public void refreshItem(final JimiPromotionTemplateData.Data data, boolean isGifts) {
        if (isGifts) {
            List<JimiPromotionTemplateData.Gift> gifts = data.gifts;

            // With a null or empty gift list, nothing is added for this entry.
            if (gifts != null && gifts.size() > 0) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lin_item.addView(linearLayout);

                // A non-empty giftRestrict adds a trailing restriction row, which also changes the
                // divider rule in the loop below.
                boolean showGiftRestrict = !TextUtils.isEmpty(data.giftRestrict);

                for (int j = 0; j < data.gifts.size(); j++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_promotion_list_template_without_margin_item, null);
                    View divider = view.findViewById(R.id.divider);
                    // Each gift row except the last gets its divider indented 53dp with a 5dp top
                    // margin. The last row keeps the layout's own margins unless a restriction row
                    // follows it. With 2 gifts and no restriction only row 0 is indented; with a
                    // restriction both rows are.
                    if (j != data.gifts.size() - 1 || showGiftRestrict) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
                        layoutParams.setMargins(DPIUtil.dip2px(53), DPIUtil.dip2px(5), 0, 0);
                    }

                    View lin_type = view.findViewById(R.id.lin_type);
                    // The type label shows on the first row only. Later rows use INVISIBLE rather
                    // than GONE, so they keep the label's space and their text lines up with the
                    // first row.
                    if (j == 0) {
                        lin_type.setVisibility(VISIBLE);
                    } else {
                        lin_type.setVisibility(INVISIBLE);
                    }

                    TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
                    HtmlTextView tv_desc = (HtmlTextView) view.findViewById(R.id.tv_desc);
                    View ll_right = view.findViewById(R.id.ll_right);
                    ll_right.setVisibility(VISIBLE);
                    TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                    tv_type_name.setText(data.typeName);
                    tv_desc.setText(gifts.get(j).wareName);
                    // The quantity reads x followed by num, for example x2.
                    tv_num.setText("x" + data.gifts.get(j).num);

                    // Rows with an empty wareUrl get no click listener. Otherwise a click opens
                    // the URL through UIHelper, but only when the context is an Activity.
                    if (!TextUtils.isEmpty(data.gifts.get(j).wareUrl)) {
                        final String wareUrl = data.gifts.get(j).wareUrl;
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (mContext instanceof Activity) {
                                    UIHelper.showJdAppActivityWeb((Activity) mContext, wareUrl);
                                }
                            }
                        });
                    }

                    linearLayout.addView(view);
                }

                // The restriction row reuses the item layout with the type label hidden and the
                // right-hand quantity area removed, and shows giftRestrict as its description.
                if (showGiftRestrict) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_promotion_list_template_without_margin_item, null);
                    View lin_type = view.findViewById(R.id.lin_type);
                    lin_type.setVisibility(INVISIBLE);
                    TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
                    HtmlTextView tv_desc = (HtmlTextView) view.findViewById(R.id.tv_desc);
                    View ll_right = view.findViewById(R.id.ll_right);
                    ll_right.setVisibility(GONE);
                    tv_type_name.setText(data.typeName);
                    tv_desc.setText(data.giftRestrict);
                    linearLayout.addView(view);
                }

            }

        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_promotion_list_template_without_margin_item, null);
            TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
            HtmlTextView tv_desc = (HtmlTextView) view.findViewById(R.id.tv_desc);
            tv_type_name.setText(data.typeName);
            tv_desc.setTextSupportHtml(data.desc);

            // The row is clickable only when adUrl is non-empty. The URL is copied into a final
            // local so the listener can capture it.
            if (!TextUtils.isEmpty(data.adUrl)) {
                final String adUrl = data.adUrl;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mContext instanceof Activity) {
                            UIHelper.showJdAppActivityWeb((Activity) mContext, adUrl);
                        }
                    }
                });
            }

            lin_item.addView(view);
        }

    }

    /**
     * Must run before update. It stores the chatting state used by the avatar lookup, the bottom
     * window and the avatar click, inflates chat_item_down_jimi_promotion into this view, and
     * caches the children that update and refreshView use.
     */
    @Override
    public void init(ChattingState state) {
        mChattingState = state;
        LayoutInflater.from(mContext).inflate(R.layout.chat_item_down_jimi_promotion, this);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        dv_head = (SimpleDraweeView) findViewById(R.id.dv_head);
        tv_text = (HtmlTextView) findViewById(R.id.tv_text);
        tv_time = (TextView) findViewById(R.id.tv_time);
        layout_chat = (LinearLayout) findViewById(R.id.layout_chat);
        lin_item = (LinearLayout) findViewById(R.id.lin_item);
        rl_see_detail = (RelativeLayout) findViewById(R.id.rl_see_detail);

        dv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An avatar click opens the shop page for mShopedVenderId and records a click
                // event tagged with mVenderId.
                UIHelper.gotoShopPage(mContext, mChattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(mContext, "DongdongChat_MerchantAvatar", null, "", mChattingState.mVenderId, "DongdongChat_Main");
            }
        });
    }
}
