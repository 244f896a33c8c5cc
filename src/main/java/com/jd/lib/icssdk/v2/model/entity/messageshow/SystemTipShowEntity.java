package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

/**
 * System tip row, e.g. the keyword prompt that follows an answer; packet is a TcpDownSystemInfo.
 */
public class SystemTipShowEntity extends MessageShowBaseEntity {
    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_SYSTEM_TIP;
    }
}
