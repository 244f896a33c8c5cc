package com.jd.lib.icssdk.v2.model.entity.quickentry;

import java.io.Serializable;

/**
 * A robot quick entry. type "message" sends value, "link" opens value, "action" sends text with
 * actionCode.
 */
public class JimiQuickEntryItem implements Serializable {
    public String type;
    public String text;
    public String value;
    public String actionCode;
}
