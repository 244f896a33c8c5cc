package com.jd.lib.icssdk.v2.model.entity.quickentry;

import java.io.Serializable;
import java.util.List;

/**
 * Robot quick entries, sent as the data of a cfg.quickEntry event message.
 */
public class JimiQuickEntryResult implements Serializable {
    public Header header;
    public Body body;

    public static class Header implements Serializable {
        /** "59999" means no entries. */
        public String code;
    }

    public static class Body implements Serializable {
        public List<JimiQuickEntryItem> entrys;
    }
}
