/*
 * Does the data work behind ChatSettingPresenter. Its delete step reports straight back with
 * result 0 and a fixed success text, with no I/O here, and its clear-state and cancel hooks do
 * nothing.
 */
package com.jd.lib.icssdk.v2.presenter.interactor;

import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.v2.presenter.ChatSettingPresenter;

public class ChatSettingInteractor extends BaseInteractor {

    private final String TAG = "ChatSettingInteractor";
    private ChatSettingPresenter mPresenter;

    public ChatSettingInteractor(ChatSettingPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void clearState(int stateAction) {

    }

    @Override
    public void cancleIO() {

    }


    public void deleteAllMessage() {
        mPresenter.resultDeleteAllMsg(0,"删除成功");
    }
}
