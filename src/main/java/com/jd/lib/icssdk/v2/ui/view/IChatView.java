/*
 * Contract for chat item views: init receives the chatting state, and update receives a message
 * entity of type T.
 */
package com.jd.lib.icssdk.v2.ui.view;

import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public interface IChatView<T extends MessageShowBaseEntity> {

  void update(T obj);

  void init(ChattingState chattingState);

}
