package com.jd.lib.icssdk.v2.model.entity.quickentry;

import java.io.Serializable;

/**
 * An entry of the quick-entry strip above the input bar.
 */
public class QuickEntryItem implements Serializable {
    public String name;
}
