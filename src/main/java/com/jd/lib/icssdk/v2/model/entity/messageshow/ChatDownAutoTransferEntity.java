/*
 * Tags a message entry with VIEW_TYPE_CHAT_MESSAGE_DOWN_AUTO_TRANSFER and carries public string
 * identifiers and three boolean flags that callers read and set directly.
 */
package com.jd.lib.icssdk.v2.model.entity.messageshow;

import com.jd.lib.icssdk.v2.common.ChatConstants;

public class ChatDownAutoTransferEntity extends MessageShowBaseEntity {
    public String sid;
    public String groupId;
    public String secondOperation;
    public String nativeId;

    /**
     * Each flag starts false and lives on the instance, so a change holds as long as this entity
     * object is kept.
     */
    public boolean isTransferButtonClicked = false;
    public boolean isAutoSended = false;
    public boolean isShowTranAuto2Im = false;

    @Override
    public int getViewType() {
        return ChatConstants.ChatViewStyle.VIEW_TYPE_CHAT_MESSAGE_DOWN_AUTO_TRANSFER;
    }
}
