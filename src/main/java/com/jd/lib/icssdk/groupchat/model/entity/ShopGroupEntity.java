/*
 * The outer class has no fields and only groups two nested types. ShopGroupResult describes the
 * group, keeps member avatars as a list of strings, and links to its shop through shopInfo, a
 * ShopGroupInfo. All three classes are Serializable, so a filled result can travel as an Intent or
 * Bundle extra.
 */
package com.jd.lib.icssdk.groupchat.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A shop's group as its introduction page shows it.
 */
public class ShopGroupEntity implements Serializable {

    public static class ShopGroupResult implements Serializable {
        public String groupId;
        public String groupName;
        public String avatar;
        public String intro;
        public String groupsThreshold;
        public String twoBarCode;
        public String userCount;
        public List<String> chatUserAvatarList;
        public ShopGroupInfo shopInfo;
    }

    public static class ShopGroupInfo implements Serializable {
        public int shopId;
        public String shopName;
        public String squareLogoUrl;
        public String venderType;
        public String aggregateScore;
        public int followCount;
        public String followCountStr;
        public boolean isFollowed;
    }
}
