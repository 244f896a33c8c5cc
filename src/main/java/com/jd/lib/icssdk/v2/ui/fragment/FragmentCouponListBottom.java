/*
 * Lists the coupons carried by one chat message in a bottom dialog and lets the user claim one.
 * showBottomWindow copies the message's coupon list into datas, which the adapter displays.
 * Tapping a coupon posts a get_coupon ChattingEvent on the EventBus with that coupon, and also
 * with the message's entityId when one of the message's first three coupons has the same roleId.
 * The fragment listens on the EventBus only while its view exists. showBottomWindow must run
 * before the view is built, because initView and the click handler use mContext, datas, entity and
 * mChattingState.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCouponTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.CouponListAdapter;
import com.jd.lib.icssdk.v2.ui.base.BaseDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentCouponListBottom extends BaseDialogFragment {

    private RecyclerView rel_coupon_list;
    private CouponListAdapter adapter;
    private Context mContext;
    ChattingState mChattingState;
    /**
     * Filled by showBottomWindow and indexed by the click position.
     */
    List<JimiCouponTemplateData.Data> datas = new ArrayList<>();

    public static FragmentCouponListBottom getInstance() {
        return new FragmentCouponListBottom();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.bottom_dialog_coupon_list;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView limits event delivery to the
        // lifetime of the view.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        rel_coupon_list = null;
        super.onDestroyView();
    }

    @Override
    public void initView(View view) {
        rel_coupon_list = (RecyclerView) view.findViewById(R.id.rel_coupon_list);
        rel_coupon_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mContext comes from showBottomWindow and stays null if that was never called.
        adapter = new CouponListAdapter(mContext);
        adapter.setDataList(datas);
        rel_coupon_list.setAdapter(adapter);

        adapter.setOnClickListener(new CouponListAdapter.onClickListener() {
            @Override
            public void onClick(int pos) {
                JimiCouponTemplateData.Data data = datas.get(pos);
                HashMap<String, Object> reqParmas = new HashMap<>();
                // entity must be set and its templateData must be a JimiCouponTemplateData.
                List<JimiCouponTemplateData.Data> inchatDatas = ((JimiCouponTemplateData) entity.templateData).tplData.data;
                // 只在前3条优惠券中查找相同roleId
                for (int i = 0; i < (inchatDatas.size() > 3 ? 3 : inchatDatas.size()); i++) {
                    // With five coupons in the message only indexes 0 to 2 are checked; with no
                    // match, the request carries only the coupon.
                    JimiCouponTemplateData.Data inData = inchatDatas.get(i);
                    if (data.roleId == inData.roleId) {
                        reqParmas.put("entityId", entity.entityId);
                        break;
                    }
                }
                // The event id comes from the chatting state passed to showBottomWindow.
                ChattingEvent mEvent = new ChattingEvent(mChattingState.EVENT_ID, "get_coupon");
                reqParmas.put("entity", data);
                mEvent.requestParamMap = reqParmas;
                EventBus.getDefault().post(mEvent);
            }
        });

    }

    MessageShowBaseEntity entity;

    public void showBottomWindow(Context context, MessageShowBaseEntity entity, ChattingState state) {
        mContext = context;
        this.mChattingState = state;
        // A null entity, or template data without a coupon list, leaves both datas and entity as
        // they were.
        if (entity != null) {
            this.entity = entity;
            JimiCouponTemplateData templateData = (JimiCouponTemplateData) entity.templateData;
            if (templateData != null && templateData.tplData != null && templateData.tplData.data != null) {
                datas.clear();
                datas.addAll(templateData.tplData.data);
            }
        }
    }


    @Subscribe
    public void onEvent(ChattingEvent event) {
        // Any exception from the adapter, including one thrown because initView has not yet
        // created it, is ignored.
        if (event.type == "get_coupon_refreshdialog") {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }
}
