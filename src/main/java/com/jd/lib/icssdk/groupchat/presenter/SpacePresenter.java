/*
 * Handles joining a group from its space page. requestAccountImageHttp shows progress and asks
 * SpaceInteractor for the account data. A "group_chat_get_nick" event then stores the nickname and
 * sends the join request with the bundle's groupId, and "group_chat_has_join_group" updates the
 * join button and hides progress. requestHasInGroup checks membership on its own with the same
 * groupId, which comes from the bundle captured in onAttach.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.ISpaceUi;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceInteractor;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class SpacePresenter extends BasePresenter<ISpaceUi> {

    private Activity mContext;
    SpaceInteractor mInteractor;
    private Bundle mBundle;

    public static final String EMPTY_CASE = "empty";

    private static final String TAG = "SpacePresenter";

    public SpacePresenter(Activity context) {
        mContext = context;
        mInteractor = new SpaceInteractor(this);
    }

    @Override
    protected void onAttach(ISpaceUi view) {
        mBundle = view.getBundle();
    }

    @Override
    protected void onDetach(ISpaceUi view) {

    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected ISpaceUi createNullObject() {
        // The null object is the activity itself cast to ISpaceUi, so the activity given to the
        // constructor must implement that interface, or this cast throws ClassCastException.
        return  (ISpaceUi) mContext;
    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    /**
     * This stays "" until a nick event arrives, and getNickName returns that value until then.
     */
    private String mNickName = "";

    @Override
    public void onEventMainThread(BaseEvent event) {

        ISpaceUi ui = getUI();
        if(ui != null && event != null && event instanceof GroupChatEvent){
            if (((GroupChatEvent) event).type == null) {
                return;
            }
            GroupChatEvent eventBus = (GroupChatEvent) event;
            switch (eventBus.type) {
                case "GROUP_CHAT_SPACE_NET_ERROR":
                    // Only the net error and has-join cases hide progress; the nick case leaves
                    // the dialog up while the join request runs.
                    dismissDialog();
                    break;
                case "group_chat_has_join_group":
                    String gid = (String) eventBus.mObj;
                    LogUtils.e(TAG,"gid:"+gid);
                    // mObj is cast to String, so this event must carry the gid as a String or
                    // null.
                    ui.changeJoinButtonStatus(eventBus.mStatus, gid);
                    dismissDialog();
                    break;
                case "group_chat_get_nick":  //拉取到用户名 进行入群申请
                    mNickName = (String)((GroupChatEvent) event).mObj;
                    LogUtils.e(TAG,"mNickName:"+mNickName);
                    requestToJoinGroup();
                    break;
                default:
                    break;
            }
        }
    }

    private void requestToJoinGroup(){
        Map<String, String> params = new HashMap<>();
        params.put("groupId", mBundle==null ? "" : mBundle.getString("groupId", ""));
        params.put("nick",mNickName);
        mInteractor.requestToJoinGroupHttp(params);
    }

    /**
     * 请求  当前用户 + 群组当前是否在群内
     */
    public void requestHasInGroup() {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", mBundle==null ? "" : mBundle.getString("groupId", ""));
        mInteractor.requestHasInGroupHttp(params);
    }

    public void requestAccountImageHttp() {
        showDialog();
        mInteractor.requestAccountImageHttp();
    }

    private void showDialog() {
        // The null check makes showing and hiding progress do nothing when no view is attached.
        ISpaceUi ui = getUI();
        if(ui != null){
            ui.showProgress();
        }
    }

    private void dismissDialog() {
        ISpaceUi ui = getUI();
        if(ui != null){
            ui.hideProgress();
        }
    }

    public String getNickName() {
        return mNickName;
    }
}
