/*
 * Message entity that carries one locally produced tip string and reports the local-tip view type,
 * so it is rendered as a tip row.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstans;

public class LocalTipShowEntity extends MessageShowBaseEntity {
    public String localTip;

    @Override
    public int getViewType() {
        return ChatConstans.ChatViewStyle.VIEW_TYPE_LOCAL_TIP;
    }
}
