/*
 * Renders one incoming receipt message in the chat list. init inflates the bubble layout, caches
 * its views and gives the form RecyclerView a linear layout manager; update must come after it.
 * update sets the nickname and time and passes receipt template data to refreshView. refreshView
 * fills the avatar, message and title, and binds the form rows that have both a name and a value
 * through MyRecyclerAdapter and MyHolder. It also shows a download link whose click opens the
 * first of the receipt's file URLs.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiReceiptTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiReceiptEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatDownJimiReceiptView extends RelativeLayout implements IChatView<ChatDownJimiReceiptEntity> {
    private SimpleDraweeView dv_head;

    private HtmlTextView tv_text;

    private TextView tv_time;

    Context mContext;

    ChattingState mChattingState;

    private TextView mTvNickName;

    private TextView tv_title;

    private RecyclerView rv_forms;

    private TextView tv_receipt_download;

    public ChatDownJimiReceiptView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatDownJimiReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatDownJimiReceiptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Stores the state later read by the avatar lookup and the avatar click, then caches the child
     * views. The layout manager is set here because a RecyclerView lays out no rows without one.
     */
    @Override
    public void init(ChattingState state) {
        mChattingState = state;

        LayoutInflater.from(mContext).inflate(R.layout.chat_item_down_jimi_receipt, this);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        tv_text = (HtmlTextView) findViewById(R.id.tv_text);
        tv_time = (TextView) findViewById(R.id.tv_time);
        dv_head = (SimpleDraweeView) findViewById(R.id.dv_head);  //头像
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv_forms = (RecyclerView) findViewById(R.id.rv_forms);
        rv_forms.setLayoutManager(new LinearLayoutManager(getContext()));
        tv_receipt_download = (TextView) findViewById(R.id.tv_receipt_download);

        dv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(mContext, mChattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(mContext, "DongdongChat_MerchantAvatar", null, "", mChattingState.mVenderId, "DongdongChat_Main");
            }
        });

    }

    @Override
    public void update(final ChatDownJimiReceiptEntity baseEntity) {
        // A null entity changes nothing. The time and the receipt body are only refreshed when a
        // packet exists.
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

                if (baseEntity.templateData != null && baseEntity.templateData instanceof JimiReceiptTemplateData) {
                    refreshView(baseEntity);
                }
            }

        }
    }

    /**
     * Public, but called here from update. It returns early, leaving the earlier content, when the
     * template data or tplData is null.
     */
    public void refreshView(final ChatDownJimiReceiptEntity baseEntity) {

        final JimiReceiptTemplateData templateData = (JimiReceiptTemplateData) baseEntity.templateData;

        if (templateData == null) {
            return;
        }

        if (templateData.tplData == null) {
            return;
        }

        // 头像
        String clientType = null;
        // update calls this only with a packet present, so the empty client type is a fallback for
        // the avatar lookup.
        if (baseEntity.packet == null) {
            clientType = "";
        } else {
            clientType = baseEntity.packet.from.clientType;
        }
        String headUrl = MessageShowUitl.getVenderAvatar(mChattingState, clientType);
        JDImageUtils.displayImage(headUrl, dv_head);

        final JimiReceiptTemplateData.TplData tplData = templateData.tplData;
        if (TextUtils.isEmpty(tplData.message)) {
            tv_text.setTextSupportHtml(getContext().getString(R.string.default_message_text));
        } else {
            tv_text.setTextSupportHtml(tplData.message);
        }

        tv_title.setText(tplData.title);

        List<JimiReceiptTemplateData.Form> form = tplData.form;
        // formList keeps only entries whose name and value are both non-empty. For example, a form
        // of {a, empty} and {b, c} shows one row, b: c. A null form gives an empty list and no
        // rows.
        List<JimiReceiptTemplateData.Form> formList = new ArrayList<>();


        if (form != null) {
            for (JimiReceiptTemplateData.Form item : form) {
                if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.value)) {
                    formList.add(item);
                }
            }
        }

        // A new adapter is set on each refresh, so the rows from an earlier binding are replaced
        // rather than kept.
        rv_forms.setAdapter(new MyRecyclerAdapter(formList));

        // The download link shows only when eInvoice is true.
        if (tplData.eInvoice) {
            tv_receipt_download.setVisibility(VISIBLE);
        } else {
            tv_receipt_download.setVisibility(GONE);
        }

        // The listener is attached even while the link is hidden. A click views only the first URL
        // in eFileUrls with ACTION_VIEW, and does nothing when the list is null or empty.
        tv_receipt_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                List<String> list = tplData.eFileUrls;

                if (list != null && list.size() > 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(list.get(0)));
                    mContext.startActivity(intent);
                }

            }
        });

    }

    /**
     * Adapter over the filtered list passed in at construction. It uses the outer view's mContext
     * to inflate its rows.
     */
    class MyRecyclerAdapter extends RecyclerView.Adapter<MyHolder> {

        List<JimiReceiptTemplateData.Form> formList;

        public MyRecyclerAdapter(List<JimiReceiptTemplateData.Form> formList) {
            this.formList = formList;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the row with parent so it gets proper layout params, but does not attach
            // it, because RecyclerView attaches rows itself.
            return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_receipt_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.mTvKey.setText(formList.get(position).name);
            holder.mTvValue.setText(formList.get(position).value);
        }

        @Override
        public int getItemCount() {
            return formList.size();
        }

    }

    /**
     * Holds the key and value TextViews so binding does not search the row's view tree each time.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        private TextView mTvKey;
        private TextView mTvValue;

        public MyHolder(View itemView) {
            super(itemView);
            mTvKey = (TextView) itemView.findViewById(R.id.tv_key);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }

}
