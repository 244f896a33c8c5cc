package com.jd.lib.icssdk.groupchat.model.entity.marketing;

import java.io.Serializable;

/**
 * Answer of the group daily sign-in. code "0" is a handled request; data.code 1 signed in, 2
 * already signed in, anything else a failure with data.text.
 */
public class GroupSignEntity implements Serializable {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int code;
        private String text;

        public int getCode() {
            return code;
        }

        public String getText() {
            return text;
        }
    }
}
