package com.jd.lib.icssdk.v2.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of getInputPrompt: the input suggestions for the typed text.
 */
public class AssociateInputEntity implements Serializable {
    public int code;
    public List<PromptList> promptList;

    public static class PromptList implements Serializable {
        /** Suggested text; sent as a message when picked. */
        public String text;
        /** Parts of text that match the input; the first is highlighted. */
        public List<String> highlight;
        /** text with the first highlight wrapped in a font tag, set for display. */
        public String replaceHtmlContent;

        public String verifyCode;
        public String appId;
        public String venderId;
        public String proFlag;
        public String entryId;
        public String maincptId;
        public String cptId;
        public String sceneId;
        public String paidanType;
        public String abTest;
        public String pType;

        /**
         * Text of this suggestion for the exposure ("1") and click ("0") reports; the same for both.
         */
        public String getString(String reportType) {
            return text == null ? "" : text;
        }
    }
}
