/*
 * Handles the reply to a chat info HTTP request for an ActivityChatting screen. A reply is
 * accepted only if it passes several checks in turn. When accepted, its avatars and chat info are
 * copied onto the activity. A missing reply, any failed check or a network error instead calls the
 * activity's requestChatInfoHttpOld with the same two replace flags, so the screen still gets chat
 * info from that request.
 */
package com.jd.lib.icssdk.ui.activity;

import android.text.TextUtils;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.ui.UIHelper;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;

/**
 * Holds the target activity and two flags, and passes the flags unchanged to whichever path runs.
 */
class ActivityChatting$1 implements HttpGroup.OnCommonListener {
  final ActivityChatting this$0;
  
  final boolean val$replaceChatinfo;
  
  final boolean val$replaceSessionType;
  
  /**
   * The constructor takes replaceSessionType before replaceChatinfo, which is the same order both
   * downstream calls use.
   */
  ActivityChatting$1(ActivityChatting chatting, boolean replaceSessionType, boolean replaceChatinfo) {
    this.this$0 = chatting;
    this.val$replaceSessionType = replaceSessionType;
    this.val$replaceChatinfo = replaceChatinfo;
  }
  
  public void onEnd(HttpResponse response) {
    // false means the old chat info request is used as a fallback
    boolean success = true;
    if (response != null && response.getFastJsonObject() != null) {
      JDJSONObject fastJsonObject = response.getFastJsonObject();
      LogUtils.d("ActivityChatting", "newGetChatInfo:" + fastJsonObject);
      // Both code and subCode must be exactly "0". A missing key reads as the empty default and so
      // fails.
      if (TextUtils.equals("0", fastJsonObject.optString("code", ""))
          && TextUtils.equals("0", fastJsonObject.optString("subCode", ""))) {
        TcpDownGetChatInfo chatInfo = (TcpDownGetChatInfo)GsonFactory.getInstance().formJson(fastJsonObject.toString(), TcpDownGetChatInfo.class);
        if (chatInfo != null) {
          LogUtils.d("ActivityChatting", ">>><<< success: chat_info:" + chatInfo);
          if (chatInfo.body != null) {
            LogUtils.d("ActivityChatting", ">>><<< success: chat_info:" + chatInfo + "   chat_info.body.code--->" + chatInfo.body.code);
            // Only body codes 213001 and 230100 count as success. Any other code, including a null
            // one, falls back.
            if (!"213001".equals(chatInfo.body.code) && !"230100".equals(chatInfo.body.code)) {
              success = false;
            } else {
              // The failure flag is cleared and both avatars are stored before init_get_chat_info
              // runs, and mIsHttpMobileGatewa is set only after it returns.
              this.this$0.mIsFailHttpGetChatInfo = false;
              this.this$0.mVenderAvatarNew = chatInfo.body.venderImageUrl;
              this.this$0.mUserAvatar = chatInfo.body.userImageUrl;
              this.this$0.init_get_chat_info(chatInfo, this.val$replaceSessionType, this.val$replaceChatinfo);
              this.this$0.mIsHttpMobileGatewa = true;
            } 
            // This runs for every non-null body, even one whose code leads to the fallback
            // request.
            UIHelper.setNativeOrH5(chatInfo);
          } else {
            success = false;
          } 
        } else {
          success = false;
        } 
      } else {
        success = false;
      } 
    } else {
      success = false;
    } 
    // The fallback always passes false for its last two arguments.
    if (!success)
      this.this$0.requestChatInfoHttpOld(this.val$replaceSessionType, this.val$replaceChatinfo, false, false); 
  }
  
  /**
   * A network error takes the same fallback as a rejected reply.
   */
  public void onError(HttpError error) {
    LogUtils.d("ActivityChatting", "requestChatInfoHttp onerror:" + error);
    this.this$0.requestChatInfoHttpOld(this.val$replaceSessionType, this.val$replaceChatinfo, false, false);
  }
  
  public void onReady(HttpGroup.HttpSettingParams params) {
    LogUtils.d("ActivityChatting", "requestChatInfoHttp onready");
  }
}
