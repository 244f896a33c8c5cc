/*
 * Holds what one row of the group chat list needs to draw a message: ids, sender, time, content,
 * media size, selection flags, and product or inventory details added later. The builder writes
 * straight into one entity it creates up front. build() returns that same instance every time, so
 * setter calls made after build() still change it. The product fields, the inventory fields and
 * checkState have no setter and are assigned on the entity directly.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import java.io.Serializable;

/**
 * 群聊消息列表的显示实体 (one item of the group chat list), built from a group packet.
 */
public class GroupMsgShowBaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 消息uuid
     */
    public String msgId;

    /**
     * 服务端mid
     */
    public int mid;

    /**
     * 发送者pin
     */
    public String pin;

    /**
     * 当前登录用户pin
     */
    public String localPin;

    /**
     * 消息时间, ms
     */
    public long timeStamp;

    /**
     * view type of the item
     */
    public int showType;

    /**
     * send_status_sending / send_status_success / send_status_fail
     */
    public String sendStatus;

    public String textContent;

    public String url;

    public String thumbnail;

    /**
     * Width and height of the media; they stay 0 when the builder never sets them.
     */
    public int width;

    public int height;

    /**
     * show the time above the item
     */
    public boolean showChatTime;

    /**
     * sender's member info, null until known
     */
    public GroupMembers.ChatUsersBean groupMemberInfo;

    /**
     * items can be ticked (hot point selection)
     */
    public boolean canChoiceState;

    /**
     * item of the group record page
     */
    public boolean isGroupSessionLogMode;

    /**
     * ticked
     */
    public boolean checkState;

    /**
     * product details were fetched for the item
     */
    public boolean hasTransfer2ProductTemplet;

    public String productTitle;

    public String productPrice;

    public String productImageUrl;

    /**
     * "0" self-run, "1" shop
     */
    public String productVenderType;

    /**
     * inventory details were requested for the item
     */
    public boolean hasTransfer2InventoryTemplet;

    /**
     * Independent of hasTransfer2InventoryTemplet, so a row can have its request flagged while
     * this flag stays false.
     */
    public boolean hasGetInventoryInfoSuccess;

    /**
     * Inventory details drawn for the item; null until assigned.
     */
    public InventoryTemplateEntity.MaterialBriefInfo materialBriefInfo;

    public GroupMsgShowBaseEntity() {
    }

    public static class GroupMsgShowBaseEntityBuilder {
        /**
         * Created once per builder; every setter writes into it, so reusing the builder for a
         * second row would also change the first.
         */
        private final GroupMsgShowBaseEntity entity = new GroupMsgShowBaseEntity();

        public GroupMsgShowBaseEntityBuilder setMsgId(String msgId) {
            entity.msgId = msgId;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setMid(int mid) {
            entity.mid = mid;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setPin(String pin) {
            entity.pin = pin;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setLocalPin(String localPin) {
            entity.localPin = localPin;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setTimeStamp(long timeStamp) {
            entity.timeStamp = timeStamp;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setShowType(int showType) {
            entity.showType = showType;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setSendStatus(String sendStatus) {
            entity.sendStatus = sendStatus;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setTextContent(String textContent) {
            entity.textContent = textContent;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setUrl(String url) {
            entity.url = url;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setThumbnail(String thumbnail) {
            entity.thumbnail = thumbnail;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setWidth(int width) {
            entity.width = width;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setHeight(int height) {
            entity.height = height;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setShowChatTime(boolean showChatTime) {
            entity.showChatTime = showChatTime;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setGroupMemberInfo(GroupMembers.ChatUsersBean groupMemberInfo) {
            entity.groupMemberInfo = groupMemberInfo;
            return this;
        }

        public GroupMsgShowBaseEntityBuilder setCanChoiceState(boolean canChoiceState) {
            entity.canChoiceState = canChoiceState;
            return this;
        }

        /**
         * The setter name drops the "is" prefix that the field has.
         */
        public GroupMsgShowBaseEntityBuilder setGroupSessionLogMode(boolean isGroupSessionLogMode) {
            entity.isGroupSessionLogMode = isGroupSessionLogMode;
            return this;
        }

        /**
         * Returns the builder's own entity, not a copy; fields never set keep Java defaults (null,
         * 0, false).
         */
        public GroupMsgShowBaseEntity build() {
            return entity;
        }
    }
}
