package jd.cdyjy.jimcore.db.bean;

/**
 * 聊天消息, one row of the _MSG_ table (see DaoMsg for the columns).
 * <p>readed, state and isShow start at -1, which DaoMsg reads as "not set": an update leaves the
 * column alone, and an insert stores no isShow. body_width and body_height start at -1 for the
 * same reason. sendMessageReaded, revoke and body_keyWordPrompt live in RESERVED_WORD1, 2 and 3.
 * DaoMsg does not write body_data, body_desc/duration/format/name/size/style or body_trans_*;
 * they only carry packet values between the converters.</p>
 */
public class Msg {

    /**
     * Row id (_id), as text.
     */
    public String id;
    /**
     * 消息的唯一标识 (the packet id).
     */
    public String UUID;
    /**
     * Pin of the logged-in user the row belongs to.
     */
    public String localPin;
    public String type;
    public String datetime;
    public long timestamp;
    public int mid;
    public String createFrom;

    public String from_pin;
    public String from_app;
    public String from_clienttype;
    public String to_pin;
    public String to_app;
    public String to_clienttype;

    public String body_chatinfo_groupId;
    public String body_chatinfo_inviteFlag;
    public String body_chatinfo_venderId;
    public String body_chatinfo_pid;
    public String body_chatinfo_orderId;
    public String body_chatinfo_entry;

    public String body_type;
    public String body_content;
    public String body_url;
    public String body_thumbnail;
    public int body_width = -1;
    public int body_height = -1;
    public String body_title;
    public String body_image;
    public String body_tid;
    public String body_tversion;
    public String body_data;
    public String body_desc;
    public int body_duration;
    public String body_format;
    public String body_name;
    public long body_size;
    public String body_style;
    public String body_keyWordPrompt;

    public int body_trans_code;
    public String body_trans_transDdDest;
    public String body_trans_showSubmitArbit;
    public String body_trans_leaveMsg;
    public String body_trans_telUrl;
    public String body_trans_transInfo_groupId;
    public String body_trans_transInfo_appId;
    public String body_trans_transInfo_entry;
    public String body_trans_transInfo_venderId;
    public String body_trans_transInfo_pid;
    public String body_trans_transInfo_orderId;

    /**
     * The packet JSON as received or sent.
     */
    public String originalProtocol;
    public String localPathOriginal;
    public String localPathPreview;
    public String localPathThumbnail;

    public int readed = -1;
    public int state = -1;
    public int isShow = -1;
    /**
     * Read receipt of a sent message (RESERVED_WORD1).
     */
    public String sendMessageReaded;
    /**
     * "revoke_message" once revoked (RESERVED_WORD2).
     */
    public String revoke;

    public Msg() {
    }
}
