/*
 * Drives the chat settings screen. init takes the chat state and shows or hides the shop section.
 * Deleting all messages runs in steps: deleteAllMsg only opens a confirmation dialog,
 * requestDeleteAllMsg asks ChatSettingInteractor to delete, and the interactor calls
 * resultDeleteAllMsg to pass the outcome to the view. Methods that touch the view return early
 * when getUI() is null.
 */
package com.jd.lib.icssdk.v2.presenter;

import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.presenter.interactor.ChatSettingInteractor;
import com.jd.lib.icssdk.v2.ui.IChatSettingUi;

public class ChatSettingPresenter extends BasePresenter<IChatSettingUi> {

    private final String TAG = "ChatSettingPresenter";
    private ChatSettingInteractor mInteractor;

    private ChattingState mChattingState;


    public ChatSettingPresenter() {
        mInteractor = new ChatSettingInteractor(this);
    }

    @Override
    protected IChatSettingUi createNullObject() {
        return null;
    }

    /**
     * Call init after a view is attached. Otherwise switchShopState returns without showing or
     * hiding the shop layout, and the empty onAttach below does not run it again.
     */
    public void init(ChattingState chattingState) {
        mChattingState = chattingState;
        switchShopState();

    }


    private void switchShopState() {
        if(getUI() == null || mChattingState == null){
            return;
        }
        // A non-empty shop vendor id makes the shop layout visible with the vendor avatar and
        // name. An empty or null id hides the layout with GONE.
        if(!TextUtils.isEmpty(mChattingState.mShopedVenderId)){
            getUI().showShopLayout(View.VISIBLE);
            String shopAvatar = MessageShowUitl.getVenderAvatar(mChattingState,"");
            getUI().updateShopInfoSuccess(shopAvatar, mChattingState.mVenderName);
        }else {
            getUI().showShopLayout(View.GONE);
        }

    }


    @Override
    public void onEvent(BaseEvent baseEvent) {

    }

    @Override
    public void onEventMainThread(BaseEvent baseEvent) {

    }

    @Override
    protected void onAttach(IChatSettingUi view) {

    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected void onDetach(IChatSettingUi view) {

    }

    public void deleteAllMsg() {
        if(getUI() == null){
            return;
        }
        getUI().showDeleteDialog();
    }

    public void requestDeleteAllMsg() {
        mInteractor.deleteAllMessage();
    }

    /**
     * Only desc is passed to the view; result is not read here.
     */
    public void resultDeleteAllMsg(int result,String desc) {
        if(getUI() == null){
            return;
        }
        getUI().updateDeleteSuccess(desc);
    }


}
