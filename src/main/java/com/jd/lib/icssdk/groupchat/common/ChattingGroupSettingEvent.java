package com.jd.lib.icssdk.groupchat.common;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;

/**
 * Result of a group setting or member request, handled by the setting and member presenters by
 * type.
 */
public class ChattingGroupSettingEvent extends BaseEvent {
    public String type;
    public JDJSONObject rsp;

    public ChattingGroupSettingEvent(String type, JDJSONObject rsp) {
        this.type = type;
        this.rsp = rsp;
    }
}
