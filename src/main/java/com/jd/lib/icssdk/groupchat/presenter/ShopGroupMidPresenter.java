/*
 * Presents shop-group information and shop follow on a fragment. requestShopInfo and
 * requestToFocus send their parameters through ShopGroupMidInteractor, and the outcomes return as
 * GroupChatEvent types that onEventMainThread handles on the main thread. The group id is read
 * from the bundle captured in onAttach, so a request made before attach sends an empty id.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.os.Bundle;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.IFragmentUi;
import com.jd.lib.icssdk.groupchat.presenter.interactor.ShopGroupMidInteractor;
import com.jd.lib.icssdk.groupchat.ui.fragment.ShopGroupMidFragment;

import java.util.HashMap;
import java.util.Map;

public class ShopGroupMidPresenter extends BasePresenter<IFragmentUi> {
    public ShopGroupMidPresenter(){
        midInteractor = new ShopGroupMidInteractor();
    }

    private Bundle mBundle;

    private ShopGroupMidInteractor midInteractor;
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

    @Override
    public void onEventMainThread(BaseEvent event) {
        IFragmentUi ui = getUI();
        if(ui != null && event != null && event instanceof GroupChatEvent){
            if (((GroupChatEvent) event).type == null) {
                return;
            }
            // Progress is hidden for any GroupChatEvent that has a type, before the switch, so
            // even types this presenter ignores dismiss the spinner.
            ui.hideProgress();
            GroupChatEvent eventBus = (GroupChatEvent) event;
            switch (eventBus.type){
                case "GROUP_CHAT_SHOP_GROUP_MID_CALLBACK":  //店举群拉取信息成功的回调
                    getUI().changeUi(eventBus.mObj);
                    break;
                case "GROUP_CHAT_SHOP_GROUP_MID_NET_FAIDED_CALLBACK":  //店举群拉取信息失败的回调
                    getUI().showToast(eventBus.mObj.toString());
                    break;
                case "GROUP_CHAT_SHOP_TO_FOCUS_CALLBACK"://店举群关注店铺的回调
                    // Only the exact string "success" counts as a follow success; any other text
                    // is shown as the toast message, and a null mObj shows nothing.
                    if(eventBus.mObj != null){
                        if(eventBus.mObj.toString().equals("success")){
                            // On success the toast says the follow succeeded, and the UI is cast
                            // to ShopGroupMidFragment to flip its follow status, so this case
                            // needs that fragment as the attached view.
                            getUI().showToast("关注成功");
                            ((ShopGroupMidFragment)getUI()).changeFocusStatus();
                        }else {
                            getUI().showToast(eventBus.mObj.toString());
                        }
                    }
                    break;
                    default:
                            break;
            }
        }
    }

    public void requestShopInfo(){
        Map<String ,Object> params = new HashMap<>();
        // Without a bundle, or without a "groupId" key, the id sent is "".
        params.put("groupId", mBundle==null ? "" : mBundle.getString("groupId", ""));
        midInteractor.requestShopGroupInfo(params);
    }

    public void requestToFocus(int shopId){
        Map<String, Object> params = new HashMap<>();
        // shopId is boxed to an Integer in the map, so it goes out as a number, unlike the string
        // groupId.
        params.put("shopId", shopId);
        midInteractor.requestToFucus(params);
    }
}
