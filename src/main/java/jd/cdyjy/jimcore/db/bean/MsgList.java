package jd.cdyjy.jimcore.db.bean;

/**
 * 最近会话, one row of the _MSG_LIST_ table (see DaoMsgList): a vender conversation, or a group one
 * when group_chat_gid is set.
 * <p>state and group_chat_readState start at -1, which DaoMsgList skips when writing. For a group
 * row RESERVED_WORD1/2 carry the id and read flag of an @-mention and RESERVED_WORD3 the sender's
 * nickname.</p>
 */
public class MsgList {

    /**
     * Row id (_id), as text.
     */
    public String id;
    public String venderId;
    public String appId;
    public String venderName;
    public String avatar;
    public String label;

    public String message_id;
    public int message_mid;
    /**
     * Time of the last message, in milliseconds.
     */
    public long message_datetime;
    public String message_body_type;
    public String message_body_chatinfo_groupId;
    public String message_body_chatinfo_venderId;
    public String message_body_chatinfo_pid;
    public String message_body_chatinfo_orderId;
    public String message_body_chatinfo_entry;
    /**
     * The last message's packet JSON, shown as the preview.
     */
    public String content;
    public int state = -1;
    public String sessionType;
    public int isShow;

    public String RESERVED_WORD1;
    public String RESERVED_WORD2;
    public String RESERVED_WORD3;

    public String group_chat_msgType;
    public String group_chat_gid;
    public String group_chat_groupname;
    public String group_chat_groupAvatar;
    /**
     * 0 unread, 1 read.
     */
    public int group_chat_readState = -1;

    public MsgList() {
    }
}
