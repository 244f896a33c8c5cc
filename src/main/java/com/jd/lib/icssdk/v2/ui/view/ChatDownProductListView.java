/*
 * Builds the product list card. bind uses tplData.message as the text and adds up to MAX_ROWS
 * product rows; each row has its own click listener that opens that product's page. A shared
 * action then opens list window 12 for choosing the product to ask about. Without template data,
 * only the message is set.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductListTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;

/**
 * Robot product list card (template product_jimi_list): the first products with picture, name,
 * price and good-rating rate (a tap opens the product); the action opens the list window (12),
 * where the product to ask about is chosen.
 */
public class ChatDownProductListView extends JimiCardBaseView {

    public ChatDownProductListView(Context context) {
        super(context);
    }

    @Override
    void bind(final MessageShowBaseEntity entity) {
        ProductListTemplateData data = entity.templateData instanceof ProductListTemplateData ? (ProductListTemplateData) entity.templateData : null;
        if (data == null || data.tplData == null) {
            setMessage(entity, null);
            return;
        }
        setMessage(entity, data.tplData.message);
        if (data.tplData.data == null || data.tplData.data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.tplData.data.size() && i < MAX_ROWS; i++) {
            final ProductListTemplateData.TplDataBean.DataBean product = data.tplData.data.get(i);
            // The rate is formatted only when applauseRate is non-empty, so a row never shows the
            // rate label around a blank value; the string resource takes applauseRate as its only
            // argument.
            String rate = TextUtils.isEmpty(product.applauseRate) ? null : String.format(getContext().getString(R.string.applause_rate), product.applauseRate);
            // product is captured final, so each row's tap opens its own wareUrl through
            // jumpWebActivity, separately from the card's action.
            addRow(product.imagePath, product.wareName, rate, MessageShowUitl.formatPrise(product.price), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageShowUitl.jumpWebActivity(getContext(), product.wareUrl);
                }
            });
        }
        // This line is reached only with at least one product; single rows open one product, while
        // this action opens the whole list for selection.
        setAction(getContext().getString(R.string.jd_ics_card_select_product), new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(12, entity);
                reportClick(entity, "select");
            }
        });
    }
}
