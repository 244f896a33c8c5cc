package com.jd.lib.icssdk.v2.model.entity.quickentry;

/**
 * A vender quick entry. type -1000 marks the local service-evaluation entry.
 */
public class PersonalQuickEntryItem extends QuickEntryItem {
    public int id;
    public int type;
    public String content;
}
