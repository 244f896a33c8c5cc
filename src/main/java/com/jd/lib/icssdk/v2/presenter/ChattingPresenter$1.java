/*
 * Runnable that reads the core connection state through BinderProxyClient and picks what the chat
 * screen shows: loading for states 1 and 2, and a retry container otherwise. States 3, 4 and 5 get
 * the login retry ($1$1); any other value gets the chat-info retry ($1$2). Only the chat-info
 * retry reads the stored sayHello flags.
 */
package com.jd.lib.icssdk.v2.presenter;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.core.BinderProxyClient;

import jd.cdyjy.jimcore.core.utils.LogUtils;

class ChattingPresenter$1 implements Runnable {
   final ChattingPresenter presenter;
   final boolean sayHelloValid;
   final boolean sayHello;

   ChattingPresenter$1(ChattingPresenter presenter, boolean sayHelloValid, boolean sayHello) {
      this.presenter = presenter;
      this.sayHelloValid = sayHelloValid;
      this.sayHello = sayHello;
   }

   @Override
   public void run() {
      // Loading is hidden first, so each branch starts from a hidden indicator.
      this.presenter.getUI().hideConnectLoading();
      int coreState = BinderProxyClient.proxyUpdateCoreState();
      LogUtils.d("ChattingPresenter", "reloadChatInfo>>>coreState：" + coreState);
      if (coreState == 1) {
         // States 1 and 2 take identical steps: hide loading if the connect status is visible,
         // then show loading again.
         if (this.presenter.getUI().connectStatusVisible()) {
            this.presenter.getUI().hideConnectLoading();
         }

         this.presenter.getUI().showConnectLoading();
      } else if (coreState == 2) {
         if (this.presenter.getUI().connectStatusVisible()) {
            this.presenter.getUI().hideConnectLoading();
         }

         this.presenter.getUI().showConnectLoading();
      } else if (coreState != 3 && coreState != 4 && coreState != 5) {
         LogUtils.d("ChattingPresenter", "reloadChatInfo>>>" + R.string.connet_error);
         this.presenter.getUI().showRetryContainer();
         this.presenter.getUI().setRetryClickListener(new ChattingPresenter$1$2(this));
      } else {
         this.presenter.getUI().showRetryContainer();
         this.presenter.getUI().setRetryClickListener(new ChattingPresenter$1$1(this));
      }

   }
}
