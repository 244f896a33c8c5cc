/*
 * Shows a bottom dialog listing the promotions carried by a promotion message entity.
 * showBottomWindow only stores the context, chatting state, entity and its template data.
 * initView, a BaseDialogFragment hook, reads them and, when the template has at least one item,
 * sets the HTML title and attaches MyAdapter. MyAdapter flattens each promotion item into one or
 * more display rows, and getView styles each row by its type, its gift flags and its place in its
 * group. Rows with a URL open a web page when tapped, as long as the stored context is an
 * Activity.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiPromotionTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiPromotionEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.base.BaseDialogFragment;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.jdsdk.utils.DPIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销列表的dialogfragment
 */
public class FragmentPromotionListBottomWindow extends BaseDialogFragment {
    private View click_view;//点击图层
    Context mContext;

    private ChattingState mChattingState;
    private JimiPromotionTemplateData.TplData tplData;
    private ChatDownJimiPromotionEntity entity;


    private ListView rel_promotion_list;
    private HtmlTextView tv_title;
    private ImageView iv_close;


    public static FragmentPromotionListBottomWindow getInstance() {
        return new FragmentPromotionListBottomWindow();
    }


    /**
     * All three arguments must be non-null and the template data must be a
     * JimiPromotionTemplateData. Otherwise nothing is stored, and initView later attaches no
     * adapter.
     */
    public void showBottomWindow(Context context, ChatDownJimiPromotionEntity entity, ChattingState chattingState) {
        if (context != null && entity != null && chattingState != null) {
            if (entity.templateData instanceof JimiPromotionTemplateData) {
                this.mContext = context;
                this.mChattingState = chattingState;
                this.tplData = ((JimiPromotionTemplateData) entity.templateData).tplData;
                this.entity = entity;

            }
        }
    }




    @Override
    public int getLayoutResource() {
        return R.layout.bottom_dialog_promotion_list;
    }


    @Override
    public void initView(View view) {
        rel_promotion_list =(ListView) view.findViewById(R.id.rel_promotion_list);
        tv_title = (HtmlTextView) view.findViewById(R.id.tv_title);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        click_view = view.findViewById(R.id.click_view);
        // The adapter is attached only when the stored template has a non-empty item list.
        // Otherwise the title and list stay as the layout defines them.
        if (entity != null && tplData != null) {
            if (tplData.data != null && tplData.data.size() != 0) {
                tv_title.setTextSupportHtml(tplData.title);
                MyAdapter myAdapter = new MyAdapter(entity);
                rel_promotion_list.setAdapter(myAdapter);
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomWindow);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    class MyAdapter extends BaseAdapter {
        List<Model> listData = new ArrayList<Model>();
        ChatDownJimiPromotionEntity entity;

        /**
         * Builds every row once, here in the constructor. It relies on the template being a
         * JimiPromotionTemplateData with a non-null item list, which showBottomWindow and initView
         * check before this runs.
         */
        public MyAdapter(ChatDownJimiPromotionEntity entity) {
            this.entity = entity;

            JimiPromotionTemplateData _JimiPromotionTemplateData = (JimiPromotionTemplateData) entity.templateData;
            for (int i = 0; i < _JimiPromotionTemplateData.tplData.data.size(); i++) {
                JimiPromotionTemplateData.Data data = _JimiPromotionTemplateData.tplData.data.get(i);
                // Null items are skipped and produce no row.
                if (data == null) {
                    continue;
                }

                // An item with gifts yields one row per gift, plus a trailing restriction row when
                // giftRestrict is non-empty. For example, two gifts and a restriction give two
                // gift rows with isLast false, then a restriction row left at the default isLast
                // true. Without a restriction, the second gift row is the one marked last.
                if (data.gifts != null && data.gifts.size() > 0) {
                    List<JimiPromotionTemplateData.Gift> gifts = data.gifts;
                    boolean isFirst = true;
                    boolean hasGiftRestrict = false;
                    if (!TextUtils.isEmpty(data.giftRestrict)) {
                        hasGiftRestrict = true;
                    }

                    for (int j = 0; j < gifts.size(); j++) {
                        Model model = new Model();
                        model.desc = gifts.get(j).wareName;
                        model.num = gifts.get(j).num;
                        model.type_name = data.typeName;
                        model.type = data.type;
                        model.url = gifts.get(j).wareUrl;
                        if (j == gifts.size() - 1) {
                            if (!hasGiftRestrict) {
                                model.isLast = true;
                            } else {
                                model.isLast = false;
                            }
                        } else {
                            model.isLast = false;
                        }

                        // Only the first gift row of an item carries the type name, so each group
                        // is labelled once.
                        if (isFirst) {
                            model.showTypeName = true;
                        } else {
                            model.showTypeName = false;
                        }
                        model.isGiftRestrict = false;
                        listData.add(model);
                        isFirst = false;
                    }

                    if (hasGiftRestrict) {
                        Model model = new Model();
                        model.desc = data.giftRestrict;
                        model.showTypeName = false;
                        model.type_name = data.typeName;
                        // The restriction row has an empty count and no URL, so tapping it does
                        // nothing.
                        model.num = "";

                        model.isGiftRestrict = true;
                        model.type = data.type;
                        listData.add(model);
                    }
                } else {
                    // An item without gifts becomes a single row with its own description and ad
                    // URL, keeping the defaults of true for showTypeName and isLast.
                    Model model = new Model();
                    model.desc = data.desc;
                    model.isGiftRestrict = false;
                    model.num = "";
                    model.type_name = data.typeName;
                    model.type = data.type;
                    model.url = data.adUrl;
                    listData.add(model);
                }
            }
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Views are recycled through the ViewHolder kept in the tag. For that reason every
            // branch below sets visibility, text and the click listener explicitly instead of
            // relying on the inflated state.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.jd_ics_sdk_promotion_list_template_without_margin_item, null);
                viewHolder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
                viewHolder.tv_desc = (HtmlTextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                viewHolder.ll_right = convertView.findViewById(R.id.ll_right);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            final Model model = listData.get(position);
            // For type "10" rows the type name appears only on the first row of a group.
            // INVISIBLE, unlike GONE, keeps the space the label takes, so following rows keep the
            // same offset.
            if ("10".equals(model.type)) {
                //促销赠品显示后面的数量
                if (model.showTypeName) {
                    viewHolder.tv_type_name.setVisibility(View.VISIBLE);
                    viewHolder.tv_type_name.setText(model.type_name);
                } else {
                    viewHolder.tv_type_name.setVisibility(View.INVISIBLE);
                }

                // Restriction rows hide the right-hand count area. Gift rows show it as "x"
                // followed by num, for example "x2".
                if (model.isGiftRestrict) {
                    viewHolder.ll_right.setVisibility(View.GONE);
                } else {
                    viewHolder.ll_right.setVisibility(View.VISIBLE);
                }

                viewHolder.tv_desc.setTextSupportHtml(model.desc);
                viewHolder.tv_num.setText("x" + model.num);
            } else {

                // Rows of any other type always show the type name and never the count area.
                viewHolder.tv_type_name.setVisibility(View.VISIBLE);
                viewHolder.ll_right.setVisibility(View.GONE);
                viewHolder.tv_desc.setTextSupportHtml(model.desc);
                viewHolder.tv_type_name.setText(model.type_name);
            }
            // The divider under the last row of a group starts 15dp from the left, while inner
            // rows start at 53dp. This visibly separates one group from the next.
            if (model.isLast) {
                ((ViewGroup.MarginLayoutParams) viewHolder.divider.getLayoutParams()).setMargins(DPIUtil.dip2px(15), DPIUtil.dip2px(5), 0, 0);
            } else {
                ((ViewGroup.MarginLayoutParams) viewHolder.divider.getLayoutParams()).setMargins(DPIUtil.dip2px(53), DPIUtil.dip2px(5), 0, 0);
            }

            // The URL is copied into a final local for the listener. Clearing the listener in the
            // other branch stops a recycled view from opening the previous row's URL.
            if (!TextUtils.isEmpty(model.url)) {
                final String url = model.url;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page opens only when the stored context is an Activity, because
                        // UIHelper.showJdAppActivityWeb takes an Activity.
                        if (mContext instanceof Activity) {
                            UIHelper.showJdAppActivityWeb((Activity) mContext, url);
                        }
                    }
                });
            } else {
                convertView.setOnClickListener(null);
            }

            return convertView;
        }

        /**
         * One flattened display row. The defaults describe a standalone row that shows its type
         * name and ends its group.
         */
        class Model {
            public String desc;
            public String type_name;
            public String num;
            public String type;
            public String url;
            public boolean showTypeName = true;
            public boolean isGiftRestrict = false;
            public boolean isLast = true;
        }

        class ViewHolder {
            public TextView tv_type_name;
            public HtmlTextView tv_desc;
            public TextView tv_num;
            public View divider;
            public View ll_right;
        }
    }


}
