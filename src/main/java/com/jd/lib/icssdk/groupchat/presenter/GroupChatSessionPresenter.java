/*
 * Relays group-chat session work between the view and GroupChatSessionInteractor. Callers ask for
 * a session through getChatSessionById, and results come back as GroupChatEvent objects that
 * onEventMainThread switches on by their type string. A message-log event replaces the whole shown
 * list, while product and inventory replies fill fields on the event's own message entity and
 * refresh only that item. A product-detail request passes the state stored by
 * setGroupChattingState to the interactor as it stands, so that value is null until the setter
 * runs.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.IGroupChatSessionUI;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.presenter.interactor.GroupChatSessionInteractor;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductTemplateData;

import java.util.List;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatSessionPresenter extends BasePresenter<IGroupChatSessionUI> {

    private GroupChatSessionInteractor mGroupChatInteractor;
    private GroupChattingState mGroupChattingState;

    public GroupChatSessionPresenter() {
        // One interactor per presenter, created with this presenter as its argument.
        mGroupChatInteractor = new GroupChatSessionInteractor(this);
    }

    public void setGroupChattingState(GroupChattingState groupChattingState) {
        mGroupChattingState = groupChattingState;
    }

    public void getChatSessionById(String groupId, String pin, String platform) {
        mGroupChatInteractor.getChatSessionById(groupId, pin, platform);
    }

    @Override
    protected IGroupChatSessionUI createNullObject() {
        return null;
    }

    @Override
    protected void onAttach(IGroupChatSessionUI ui) {

    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Events that arrive with no attached UI, of another class, or without a type are dropped
        // here, so the branches below can read evt.type.
        if (getUI() == null || event == null || !(event instanceof GroupChatEvent)
                || ((GroupChatEvent) event).type == null) {
            return;
        }
        GroupChatEvent evt = (GroupChatEvent) event;
        switch (evt.type) {
            case "group_chat_session_log_callback":
                // Unchecked cast: mObj is taken to hold the full list of display entities for the
                // session log.
                List<GroupMsgShowBaseEntity> showList = (List<GroupMsgShowBaseEntity>) evt.mObj;
                getUI().refreshShowList(showList);
                break;
            // 请求商品信息
            case "group_chat_get_product_detail":
                mGroupChatInteractor.getProductTempDetail(evt.mEntity, evt.pid, mGroupChattingState);
                break;
            // 请求商品信息 success
            case "group_chat_get_product_detail_success":
                try {
                    // The reply must be a JSON object with a "result" member holding the product
                    // template as JSON text; getString throws JSONException when the key is
                    // absent, which lands in the catch and leaves the item untouched.
                    JSONObject jsonObject = new JSONObject(evt.getProductDetailContent);
                    String resultStr = jsonObject.getString("result").toString();
                    ProductTemplateData productTemplateData = GsonFactory.getInstance().formJson(resultStr, ProductTemplateData.class);

                    GroupMsgShowBaseEntity baseEntity = evt.mEntity;
                    baseEntity.productTitle = productTemplateData.name;
                    // Vendor type comes from the pid length: a pid of 10 or more characters gives
                    // "0", e.g. a 12-digit pid gives "0" and an 8-digit one gives "1".
                    baseEntity.productVenderType = productTemplateData.pid.length() >= 10 ? "0" : "1";
                    baseEntity.productPrice = productTemplateData.price2;
                    baseEntity.productImageUrl = productTemplateData.imgurl;

                    // The flag is set only after every field is copied, so a JSONException above
                    // skips it and the refresh.
                    baseEntity.hasTransfer2ProductTemplet = true;
                    if (getUI() != null) {
                        getUI().refreshShowListItem(baseEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "group_chat_get_inventory_template":
                mGroupChatInteractor.getInventoryTemplateDetails(evt.mEntity, evt.inventoryId, evt.inventoryType);
                break;
            case "group_chat_get_inventory_template_success":
                GroupMsgShowBaseEntity baseEntity = evt.mEntity;
                // Success and failure both set hasTransfer2InventoryTemplet; only
                // hasGetInventoryInfoSuccess and the copied materialBriefInfo tell them apart.
                baseEntity.hasTransfer2InventoryTemplet = true;
                baseEntity.materialBriefInfo = evt.materialBriefInfo;
                baseEntity.hasGetInventoryInfoSuccess = true;
                getUI().refreshShowListItem(baseEntity);
                break;
            case "group_chat_get_inventory_template_fail":
                GroupMsgShowBaseEntity baseEntityFail = evt.mEntity;
                baseEntityFail.hasTransfer2InventoryTemplet = true;
                baseEntityFail.hasGetInventoryInfoSuccess = false;
                getUI().refreshShowListItem(baseEntityFail);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected void onDetach(IGroupChatSessionUI ui) {

    }
}
