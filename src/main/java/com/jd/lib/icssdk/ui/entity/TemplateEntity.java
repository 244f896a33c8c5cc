package com.jd.lib.icssdk.ui.entity;

import java.io.Serializable;

/**
 * Answer of getTemplate.action: the html of a rich-text template. code 1 means found.
 */
public class TemplateEntity implements Serializable {
    public int code;
    public TemplateType template;

    public static class TemplateType implements Serializable {
        public String componentHtml;
    }
}
