/*
 * Retry click handler for core states 3 to 5. It resets the connection UI, fills a missing user
 * pin and aid from the global MyInfo.mMy, and logs in again. It then schedules a follow-up message
 * on the presenter's handler.
 */
package com.jd.lib.icssdk.v2.presenter;

import android.text.TextUtils;
import android.view.View;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.ServiceManager;

class ChattingPresenter$1$1 implements View.OnClickListener {
   final ChattingPresenter$1 parent;

   ChattingPresenter$1$1(ChattingPresenter$1 parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(View view) {
      this.parent.presenter.getUI().hideRetryContainer();
      this.parent.presenter.getUI().showConnectLoading();
      this.parent.presenter.getUI().dismissAuthLimitError();
      // The pin and aid are copied only when the chat's own pin is empty and a global pin exists,
      // so a pin already set on the chat is never overwritten.
      if (
              TextUtils.isEmpty(this.parent.presenter.mChattingState.mUser.pin) &&
                      MyInfo.mMy != null &&
                      !TextUtils.isEmpty(MyInfo.mMy.pin)
      ) {
         this.parent.presenter.mChattingState.mUser.pin = MyInfo.mMy.pin;
         this.parent.presenter.mChattingState.mUser.aid = MyInfo.mMy.aid;
      }

      if (!TextUtils.isEmpty(this.parent.presenter.mChattingState.mUser.pin)) {
         // With an aid, reLogin is called with the pin and aid. Without one, login is called with
         // the pin and an empty second argument. If the pin is still empty, no login call is made.
         if (!TextUtils.isEmpty(this.parent.presenter.mChattingState.mUser.aid)) {
            ServiceManager.getInstance()
                    .reLogin(this.parent.presenter.mChattingState.mUser.pin, this.parent.presenter.mChattingState.mUser.aid);
         } else {
            ServiceManager.getInstance().login(this.parent.presenter.mChattingState.mUser.pin, "");
         }
      }

      // Posts what=18 to mMyHandler after 10 seconds.
      this.parent.presenter.mMyHandler.sendEmptyMessageDelayed(18, 10000L);
   }
}
