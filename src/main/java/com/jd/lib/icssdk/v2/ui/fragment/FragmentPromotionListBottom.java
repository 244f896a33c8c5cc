/*
 * Shows a bottom-sheet dialog that lists promotion entries under a header text. Callers must call
 * showBottomWindow before the view is built. That call keeps the context, the chat state and the
 * template's tplData, but only when every argument is non-null and the template is a
 * JimiPromotionTemplateData. initView then connects a vertical RecyclerView to a
 * PromotionListAdapter and fills the header and the list from tplData if one was kept. onCreate
 * applies a title-less bottom-window style.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiPromotionTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiPromotionEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.PromotionListAdapter;
import com.jd.lib.icssdk.v2.ui.base.BaseDialogFragment;

public class FragmentPromotionListBottom extends BaseDialogFragment {
    private RecyclerView rel_promotion_list;
    private TextView tv_desc;
    private View click_view;
    private ImageView iv_close;
    private PromotionListAdapter adapter;

    private Context mContext;
    private ChattingState mChattingState;
    private JimiPromotionTemplateData.TplData tplData;

    /**
     * Each call returns a new instance, so no state is carried from one dialog to the next.
     */
    public static FragmentPromotionListBottom getInstance() {
        return new FragmentPromotionListBottom();
    }

    /**
     * If any argument is null or the template is of another type, nothing is stored. The dialog
     * then shows an empty list and no header text.
     */
    public void showBottomWindow(Context context, ChatDownJimiPromotionEntity promotionEntity,
                                 ChattingState chattingState) {
        if (context != null && promotionEntity != null && chattingState != null) {
            if (promotionEntity.templateData instanceof JimiPromotionTemplateData) {
                mContext = context;
                mChattingState = chattingState;
                tplData = ((JimiPromotionTemplateData) promotionEntity.templateData).tplData;
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.bottom_dialog_promotion_recycler_list;
    }

    @Override
    public void initView(View view) {
        rel_promotion_list = (RecyclerView) view.findViewById(R.id.rel_promotion_list);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        click_view = view.findViewById(R.id.click_view);
        // The adapter and layout manager use the hosting activity, not the context passed to
        // showBottomWindow. They are therefore built even when that context was never stored.
        adapter = new PromotionListAdapter(getActivity());
        rel_promotion_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rel_promotion_list.setAdapter(adapter);
        // Without tplData, the adapter keeps its initial empty list and the header keeps its
        // layout text.
        if (tplData != null) {
            tv_desc.setText(tplData.desc);
            adapter.setDataList(tplData.data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here in onCreate, before the dialog is created, for the
        // bottom-window style to take effect.
        setStyle(STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
