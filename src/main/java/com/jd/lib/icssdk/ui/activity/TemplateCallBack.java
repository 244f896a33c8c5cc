/*
 * Reacts to the result of a template request for one chat message and keeps the local store and
 * the chat page in step. On failure it sends the page a failed ChatMsgShow as JSON through the
 * activity's mJSCallback and marks the message MSG_FAILED in DaoMsg. On a reply with code 1 it
 * stores the template html and folds it into the message's originalProtocol. It then marks the
 * message MSG_SUCCESS and sends the page a success ChatMsgShow built from the updated protocol.
 * The message object passed in is changed in place.
 */
package com.jd.lib.icssdk.ui.activity;

import com.jd.lib.icssdk.ui.entity.TemplateEntity;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.Template;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoTemplate;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;

import okhttp3.callback.JsonCallBack;

class TemplateCallBack extends JsonCallBack<TemplateEntity> {
  final ActivityChatting chatting;
  
  final Msg msg;
  
  TemplateCallBack(ActivityChatting chatting, Msg msg) {
    this.chatting = chatting;
    this.msg = msg;
  }
  
  @Override
  public void fail(Exception e) {
    LogUtils.d("ActivityChatting", e.toString());
    // The direction is SEND when the message's from_pin equals the own pin in MyInfo.mMy,
    // otherwise RECEIVER. The read status is always READ and the text is empty.
    ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_FAILED.value(), "", this.msg.from_pin.equals(MyInfo.mMy.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value(), EnumMessageReadStatus.READ.value(), this.msg.body_url, this.msg.body_thumbnail, this.msg.body_width, this.msg.body_height);
    ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(this.msg.originalProtocol, this.msg.type, info);
    String json = JsonUtils.getInstance().toJson(modelSdkBase);
    this.chatting.mJSCallback.callJs(json);
    // The stored state is changed after the page is notified. The row is found by the activity's
    // mUser.pin and the message UUID.
    DaoMsg.updateState(this.chatting.mUser.pin, this.msg.UUID, EnumMessageSendStatus.MSG_FAILED.value());
  }
  
  @Override
  public void success(TemplateEntity entity) {
    if (entity != null) {
      // Only code 1 goes on. A null entity or any other code returns with nothing saved, the
      // message state untouched and the page not notified.
      switch (entity.code) {
        default:
          return;
        case 1:
          break;
      } 
      Template template = new Template();
      // The template row is keyed by the message's body_tid and body_tversion, with the html taken
      // from the reply.
      template.tid = this.msg.body_tid;
      template.tversion = this.msg.body_tversion;
      template.componentHtml = entity.template.componentHtml;
      DaoTemplate.saveOrUpdate(template);
      // The template html is saved by tid, merged into the packet JSON, and written back to
      // msg and the database before the page is notified. This way the JSON built below
      // already carries the html.
      this.msg.originalProtocol = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(this.msg.originalProtocol, template.componentHtml);
      DaoMsg.updateOriginalProtocol(this.chatting.mUser.pin, this.msg.UUID, this.msg.originalProtocol);
      // The state becomes MSG_SUCCESS only after the updated protocol has been written.
      DaoMsg.updateState(this.chatting.mUser.pin, this.msg.UUID, EnumMessageSendStatus.MSG_SUCCESS.value());
      // This is built the same way as in fail, apart from the success status. It reads the updated
      // originalProtocol, so the page receives the merged html.
      ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SUCCESS.value(), "", this.msg.from_pin.equals(MyInfo.mMy.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value(), EnumMessageReadStatus.READ.value(), this.msg.body_url, this.msg.body_thumbnail, this.msg.body_width, this.msg.body_height);
      ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(this.msg.originalProtocol, this.msg.type, info);
      String json = JsonUtils.getInstance().toJson(modelSdkBase);
      this.chatting.mJSCallback.callJs(json);
    } 
  }
}
