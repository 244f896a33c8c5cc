/*
 * Backs the hot-spot list of a group space. It pages hot-spot messages, opens the chat record for
 * a chosen message, reports clicks and deletions through JDMtaUtils, fills product details into
 * message entities and deletes hot-spot items. Requests go out through SpaceHotSpotInteractor, and
 * the answers and UI actions come back as GroupChatEvent objects that onEventMainThread dispatches
 * by their type string. The gid and groupId used by requests, jumps and reports come from the
 * bundle captured in onAttach, falling back to "" when no bundle is held.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.IFragmentUi;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceHotSpotInteractor;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceNextPageInteractor;
import com.jd.lib.icssdk.groupchat.ui.activity.SpaceTrendsActivity;
import com.jd.lib.icssdk.groupchat.ui.fragment.HotspotFragment;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductTemplateData;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

import org.json.JSONObject;

public class SpaceHotSpotPresenter extends BasePresenter<IFragmentUi> {
    private Bundle mBundle;
    private static final String TAG = "SpaceHotSpotPresenter";

    public void init() {

    }

    @Override
    protected void onAttach(IFragmentUi view) {
        mBundle = view.getBundle();
    }

    @Override
    protected void onDetach(IFragmentUi view) {

    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected IFragmentUi createNullObject() {
        return null;
    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    private SpaceHotSpotInteractor mInteractor;

    public SpaceHotSpotPresenter() {
        mInteractor = new SpaceHotSpotInteractor(this);
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        IFragmentUi ui = getUI();
        if (ui != null && event != null && event instanceof GroupChatEvent) {
            if (((GroupChatEvent) event).type == null) {
                return;
            }
            GroupChatEvent eventBus = (GroupChatEvent) event;
            switch (eventBus.type) {
                case "group_chat_hotspot_request_callback": //热点信息拉取成功回调
                    // The list cast is unchecked and is passed on together with the request type
                    // of the page that produced it.
                    ui.notifyData((List<GroupMsgShowBaseEntity>) eventBus.mObj, eventBus.mRequestType);
                    break;

                case "group_chat_jump_record_page": //请求转跳到聊天纪录页
                    // The record page gets the message id from mObj plus the group's gid and
                    // groupId; a null mObj gives an empty msgId.
                    Bundle bundle = new Bundle();
                    bundle.putString("msgId", eventBus.mObj == null ? "" : eventBus.mObj.toString());
                    bundle.putString("gid", mBundle==null ? "" : mBundle.getString("gid",""));
                    bundle.putString("groupId", mBundle==null ? "" : mBundle.getString("groupId", ""));
                    UIHelper.startGroupChatSessionLog(ui.getFragmentActivity(), bundle);
                    break;
                case "group_chat_jump_click_record"://删除热点或点击热点的打点
                    // msgType "100" marks a delete click and goes to the more-operation report;
                    // any other type is a message click, and its type is kept in the report label.
                    if ("100".equals(eventBus.msgType)) {
                        deleteClickEventReport((String) eventBus.mObj);
                    }else {
                        hotspotClickEventReport((String)eventBus.mObj, eventBus.msgType);
                    }
                    break;
                case "group_chat_hotspot_request_error":   //请求下一页失败的回调 或 无网络的回调
                    // The message is handled first: "empty" shows the empty view, any other text
                    // is shown as a toast, and a null mObj shows neither.
                    if (eventBus.mObj != null) {
                        if (TextUtils.equals(eventBus.mObj.toString(), "empty")) {  //返回空数据时的情况
                            getUI().netEmpty();
                        } else {  //异常
                            getUI().showToast(eventBus.mObj.toString());
                        }
                    }
                    // The request type then picks the recovery: FIRST_TIME shows the network error
                    // view, LOAD_MORE does nothing more, and any other type ends the
                    // pull-to-refresh.
                    if (eventBus.mRequestType == SpaceNextPageInteractor.RequestType.FIRST_TIME) {
                        ui.netError();
                    } else if (eventBus.mRequestType != SpaceNextPageInteractor.RequestType.LOAD_MORE) {
                        ui.completeRefresh();  //刷新失败
                    }

                    break;

                case "group_chat_get_product_detail":
                    // The product details are requested for the entity and pid carried by this
                    // event; a reply of type group_chat_get_product_detail_success is handled in
                    // the next case.
                    mInteractor.getProductTempDetail(eventBus.mEntity, eventBus.pid);
                    break;

                case "group_chat_get_product_detail_success":
                    try {
                        // The response's "result" field is parsed into ProductTemplateData. Any
                        // exception from parsing or from reading its fields is caught below and
                        // logged, and the list item is then not refreshed.
                        JSONObject jsonObject = new JSONObject(eventBus.getProductDetailContent);
                        String resultJson = jsonObject.getString("result").toString();
                        //更新数据
                        ProductTemplateData productTemplateData = GsonFactory.getInstance().formJson(resultJson, ProductTemplateData.class);
                        GroupMsgShowBaseEntity entity = eventBus.mEntity;
                        entity.productTitle = productTemplateData.name;
                        // The vendor type comes from the pid length: a pid of ten or more
                        // characters, such as "1000000001", gives "0", and a shorter one, such as
                        // "12345", gives "1".
                        entity.productVenderType = productTemplateData.pid.length() >= 10 ? "0" : "1";
                        entity.productPrice = productTemplateData.price2;
                        entity.productImageUrl = productTemplateData.imgurl;
                        // The entity is flagged as converted to a product template before its list
                        // row is redrawn.
                        entity.hasTransfer2ProductTemplet = true;
                        getUI().refreshShowListItem(entity);

                    } catch (Exception ex) {
                        LogUtils.d(TAG, "get product failed" + ex.getMessage().toString());
                        ex.printStackTrace();
                    }
                    break;
                case "GROUP_CHAT_HOTSPOT_SUCCESS_DELETE_EVENT":

                    // A successful delete carries the row position as an Integer. The UI is cast
                    // to HotspotFragment to remove that row, so this case needs that fragment as
                    // the attached view.
                    if (eventBus.mObj != null && (eventBus.mObj instanceof Integer)) {
                        ((HotspotFragment) getUI()).deleteListItem((int) (eventBus.mObj));
                    }

                    break;
                case "group_chat_hotspot_delete_event":

                    // A delete request carries the HotspotEntity, whose id and indexKey are sent
                    // through deleteHotspot; the row stays until the success event above arrives.
                    if (eventBus.mObj != null && eventBus.mObj instanceof HotspotEntity) {
                        HotspotEntity entity = (HotspotEntity) eventBus.mObj;
                        deleteHotspot(entity.id,entity.indexKey);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求下一页
     */
    public void requestSpaceDataHttp(SpaceNextPageInteractor.RequestType requestType) {

        // Only the first load shows progress and clears the error view; refresh and load-more keep
        // the current screen as it is.
        if (requestType == SpaceNextPageInteractor.RequestType.FIRST_TIME) {
            getUI().showProgress();
            getUI().hideErrorView();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("gid", mBundle == null ? "" : mBundle.getString("gid", ""));
        params.put("groupId", mBundle == null ? "" : mBundle.getString("groupId", ""));
        // Each page asks for 10 items.
        params.put("pageSize", 10);
        mInteractor.tryShowNextPage(requestType, params);
    }

    /**
     * 请求删除热点消息
     */
    public void deleteHotspot(String msgId, String indexKey){
        // The server is told which item to delete by gid, id and indexKey; groupId is not sent
        // here.
        Map<String, Object> params = new HashMap<>();
        params.put("gid", mBundle == null ? "" : mBundle.getString("gid", ""));
        params.put("id",msgId);
        params.put("indexKey",indexKey);
        mInteractor.requestToDeleteHotspot(params);
    }

    /**
     * 热点item的点击事件的打点
     * @param msgId 消息的id
     * @param msgType 消息的类型
     */
    private void hotspotClickEventReport(String msgId, String msgType){
        // The label joins groupId, msgId, msgType and gid with "_". For groupId "g1", msgId "m9",
        // msgType "2" and gid "x" it is "g1_m9_2_x", with empty parts between the underscores when
        // no bundle is held.
        StringBuilder builder = new StringBuilder();
        builder.append(mBundle==null ? "" : mBundle.getString("groupId", ""))
                .append("_").append(msgId)
                .append("_").append(msgType)
                .append("_").append(mBundle==null ? "" : mBundle.getString("gid", ""));
        // getUI() is not null-checked here; the only caller, onEventMainThread, has already
        // checked it.
        JDMtaUtils.sendCommonData(getUI().getFragmentActivity(),"GroupChatTrend_Message",builder.toString(),"",
                SpaceTrendsActivity.class,"","","","GroupChat_Trend","");
    }

    /**
     * 删除热点item部分的点击事件的打点
     * @param msgId 消息的id
     */
    private void deleteClickEventReport(String msgId){
        // This is the same label without the message type, for example "g1_m9_x", sent under the
        // more-operation event id.
        StringBuilder builder = new StringBuilder();
        builder.append(mBundle==null ? "" : mBundle.getString("groupId", ""))
                .append("_").append(msgId)
                .append("_").append(mBundle==null ? "" : mBundle.getString("gid", ""));
        JDMtaUtils.sendCommonData(getUI().getFragmentActivity(),"GroupChatTrend_MoreOperation",builder.toString(),"",
                SpaceTrendsActivity.class,"","","","GroupChat_Trend","");
    }
}
