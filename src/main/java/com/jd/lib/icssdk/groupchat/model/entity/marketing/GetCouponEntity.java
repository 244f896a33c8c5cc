package com.jd.lib.icssdk.groupchat.model.entity.marketing;

import java.io.Serializable;

/**
 * Answer of taking a group coupon. code "0" is a handled request; data.code "1" or "2" a coupon
 * got, anything else a failure with data.text.
 */
public class GetCouponEntity implements Serializable {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String code;
        private String text;
        /** New state of the coupon card, a number. */
        private String status;

        public String getCode() {
            return code;
        }

        public String getText() {
            return text;
        }

        public String getStatus() {
            return status;
        }
    }
}
