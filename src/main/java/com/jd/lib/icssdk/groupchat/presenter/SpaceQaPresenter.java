/*
 * Pages the question-and-answer list of a group space. requestSpaceDataHttp sends groupId, gid and
 * a page size of 10 through SpaceQaInteractor, and onEventMainThread handles the replies on the
 * main thread. A success event passes the list and the request type to the view. An error event
 * shows the empty view or a toast, then shows the network error view for a first load, ends the
 * refresh for a refresh, and does nothing more for load-more. The ids come from the bundle
 * captured in onAttach, or "" without one.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.IFragmentUi;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceNextPageInteractor;
import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceQaInteractor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceQaPresenter extends BasePresenter<IFragmentUi> {
    private Bundle mBundle;
    public void init(Handler mHandler) {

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

    private SpaceQaInteractor mInteractor;

    public SpaceQaPresenter() {
        mInteractor = new SpaceQaInteractor(this);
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
            GroupChatEvent eventBus = (GroupChatEvent) event;
            // There is no default case, so other event types pass through with no effect.
            switch (eventBus.type) {

                case "group_chat_qa_request_callback": //问答拉取成功回调
                    // The raw List cast is unchecked, so an mObj that is not a List throws
                    // ClassCastException here.
                    ui.notifyData((List) eventBus.mObj,eventBus.mRequestType);
                    break;
                case "group_chat_qa_request_error":   //请求下一页失败的回调 或 无网络的回调
                    if (eventBus.mObj != null) {
                        // "empty" must match the text the error event sends for no data; a null
                        // mObj skips straight to the request-type check.
                        if (TextUtils.equals(eventBus.mObj.toString(), "empty")) {  //返回空数据时的情况
                            getUI().netEmpty();
                        } else {  //异常
                            getUI().showToast(eventBus.mObj.toString());
                        }
                    }
                    // For example, a FIRST_TIME failure with mObj "empty" shows the empty view and
                    // then the network error view, while a LOAD_MORE failure stops after the toast
                    // or empty view.
                    if (eventBus.mRequestType == SpaceNextPageInteractor.RequestType.FIRST_TIME) {
                        ui.netError();
                    } else if (eventBus.mRequestType != SpaceNextPageInteractor.RequestType.LOAD_MORE){
                        ui.completeRefresh();  //刷新失败
                    }
                    break;
            }
        }
    }

    /**
     * 请求下一页
     */
    public void requestSpaceDataHttp(SpaceNextPageInteractor.RequestType requestType) {

        if (requestType == SpaceNextPageInteractor.RequestType.FIRST_TIME) {
            // getUI() is used without a null check, so the fragment must be attached before the
            // first load.
            getUI().showProgress();
            getUI().hideErrorView();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", mBundle==null ? "" : mBundle.getString("groupId", ""));
        params.put("gid", mBundle==null ? "" : mBundle.getString("gid", ""));
        params.put("pageSize", 10);
        mInteractor.tryShowNextPage(requestType, params);
    }

}
