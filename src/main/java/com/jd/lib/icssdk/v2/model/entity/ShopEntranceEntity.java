package com.jd.lib.icssdk.v2.model.entity;

import java.io.Serializable;

/**
 * Answer of dealShopEntranceInfo.
 */
public class ShopEntranceEntity implements Serializable {
    public Result result;

    public static class Result implements Serializable {
        public String shopId;
        public String venderId;
        /** Text of the shop entrance; empty hides it. */
        public String shopEntranceName;
    }
}
