/*
 * Retry click handler for core states outside 1 to 5. It resets the connection UI, reloads the
 * chat info, and posts what=18 to mMyHandler after 10 seconds.
 */
package com.jd.lib.icssdk.v2.presenter;

import android.view.View;

class ChattingPresenter$1$2 implements View.OnClickListener {
   final ChattingPresenter$1 parent;

   ChattingPresenter$1$2(ChattingPresenter$1 parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(View view) {
      this.parent.presenter.getUI().hideRetryContainer();
      this.parent.presenter.getUI().showConnectLoading();
      this.parent.presenter.getUI().dismissAuthLimitError();
      // If the HTTP chat-info fetch has not failed, it is repeated through requestChatInfoHttp;
      // after a failure, requestChatInfo is used instead. The extra true is added only when both
      // sayHelloValid and sayHello are set. For example, valid but sayHello false gives
      // requestChatInfoHttp(true, true).
      if (!this.parent.presenter.mChattingState.mIsFailHttpGetChatInfo) {
         if (this.parent.sayHelloValid) {
            if (this.parent.sayHello) {
               this.parent.presenter.requestChatInfoHttp(true, true, true);
            } else {
               this.parent.presenter.requestChatInfoHttp(true, true);
            }
         } else {
            this.parent.presenter.requestChatInfoHttp(true, true);
         }
      } else if (this.parent.sayHelloValid) {
         if (this.parent.sayHello) {
            this.parent.presenter.requestChatInfo(true);
         } else {
            this.parent.presenter.requestChatInfo();
         }
      } else {
         this.parent.presenter.requestChatInfo();
      }

      this.parent.presenter.mMyHandler.sendEmptyMessageDelayed(18, 10000L);
   }
}
