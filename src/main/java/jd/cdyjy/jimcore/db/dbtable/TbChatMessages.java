/*
 * Describes one chat message as a database row: each annotated public field is stored in the
 * column named by its @Column, and every field starts at a default so nothing is null when first
 * built. The integer constants are the codes kept in the readed and state columns for read, send,
 * upload and download progress. MS_FILE_MSG_EXPLAIN holds the display text for the file-transfer
 * codes. sendStatus and fileStatus are two views of the same stored state value.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

public class TbChatMessages extends TbBase implements Serializable {

    /**
     * Direction flags are distinct bits (1 and 2), so both can be tested with a bitwise AND.
     */
    public static final int DIRECTION_UP                            = 0x1;// 上播
    public static final int DIRECTION_DOWN                          = 0x2;// 下播

    /**
     * Read and send codes run from 0 to 8; values 0 to 5 are reused below by the download codes,
     * so a number in the state column has to be read together with the message's kind.
     */
    public static final int MS_READ                                 = 0x00;    //已读
    public static final int MS_UNREAD                               = 0x01;    //未读
    public static final int MS_SENDING                              = 0x02;    //发送中
    public static final int MS_SENDED                               = 0x03;    //已发送
    public static final int MS_FAILED                               = 0x04;    //发送失败
    public static final int MS_RECEIVED                             = 0x05;    //收到
    public static final int MS_UPLOAD_FAIL                          = 0x06;    //上传失败
    public static final int MS_UPLOAD_CANCEL                        = 0x07;    //取消上传
    public static final int MS_UPLOAD_START                         = 0x08;    //开始上传
    /**
     * Shares the value 5 with MS_RECEIVED; 5 is also the index of the upload-success text in
     * MS_FILE_MSG_EXPLAIN.
     */
    public static final int MS_UPLOAD_SUCESS                        = 0x05;    //上传成功

    /**
     * Download codes 0 to 4 are the same numbers as the indexes of their texts in
     * MS_FILE_MSG_EXPLAIN; for example, MS_DOWNLOAD_START is 3, and entry 3 is the start-download
     * text.
     */
    public static final int MS_DOWNLOAD_FAIL                        = 0x02;    //下载失败
    public static final int MS_DOWNLOAD_SUCCESS                     = 0x01;    //下载成功
    public static final int MS_DOWNLOAD_FILE_NULL                   = 0x00;    //文件为空
    public static final int MS_DOWNLOAD_START                       = 0x03;    //开始下载
    /**
     * -1 sits outside every other range and is the default for readeStatus, sendStatus and
     * fileStatus, meaning no transfer state has been set yet.
     */
    public static final int MS_DOWNLOAD_FILE_NORMAL                 = -1;      //普通
    public static final int MS_DOWNLOAD_TIPS                        = 4;       //点击下载

    /**
     * Has the same value as MS_UPLOAD_FAIL (6), so the two cannot be told apart once stored.
     */
    public static final int MS_UPLOADING                           = 0x06;     //上传中

    /**
     * Voice read flags 9 and 10 lie past the end of MS_FILE_MSG_EXPLAIN, so they have no text
     * entry there.
     */
    public static final int MS_AUDIO_UNREAD                        = 9;       // 语音消息 未读
    public static final int MS_AUDIO_READ                          = 10;      // 语音消息 已读

    public static final int MS_DRAFT                               = 11;       //草稿

    public static final String UNKNOW_FILE_TYPE_TIPS = "未知文件类型";
    public static final String VOICE_KIND = "voice";

    /**
     * Indexed by the file codes 0 to 8; for example, MS_UPLOAD_CANCEL (7) selects the
     * cancel-upload text. The value -1 and the voice codes 9 and 10 fall outside the array.
     */
    public static final String[] MS_FILE_MSG_EXPLAIN = {"文件失效", "下载完成", "下载失败", "开始下载", "点击下载", "上传成功", "上传失败", "取消上传", "开始上传"};

    /**
     * Account that owns this stored copy of the message; it is kept apart from from_pin and
     * to_pin, which hold the sender and the receiver.
     */
    @Column(column = "localPin")
    public String localPin = "";

    @Column(column = "UUID")
    public String UUID = "";

    @Column(column = "type")
    public String type = "";

    @Column(column = "from_pin")
    public String from_pin = "";

    @Column(column = "from_app")
    public String from_app = "";

    @Column(column = "from_clienttype")
    public String from_clienttype = "";

    @Column(column = "to_pin")
    public String to_pin = "";

    @Column(column = "to_app")
    public String to_app = "";

    @Column(column = "to_clienttype")
    public String to_clienttype = "";

    /**
     * The body_* columns hold a nested message body flattened into one row, with underscores
     * standing for each level of nesting, as in body_trans_transInfo_*.
     */
    @Column(column = "body_chatinfo_groupId")
    public String body_chatinfo_groupId = "";

    @Column(column = "body_chatinfo_inviteFlag")
    public String body_chatinfo_inviteFlag = "";

    @Column(column = "body_chatinfo_venderId")
    public String body_chatinfo_venderId = "";

    @Column(column = "body_chatinfo_pid")
    public String body_chatinfo_pid = "";

    @Column(column = "body_chatinfo_orderId")
    public String body_chatinfo_orderId = "";

    @Column(column = "body_type")
    public String body_type = "";

    @Column(column = "body_html")
    public String body_html = "";

    @Column(column = "body_tid")
    public String body_tid = "";

    @Column(column = "body_data")
    public String body_data = "";

    @Column(column = "body_trans_code")
    public String body_trans_code = "";

    @Column(column = "body_trans_transDdDest")
    public String body_trans_transDdDest = "";

    @Column(column = "body_trans_showSubmitArbit")
    public String body_trans_showSubmitArbit = "";

    @Column(column = "body_trans_leaveMsg")
    public String body_trans_leaveMsg = "";

    @Column(column = "body_trans_telUrl")
    public String body_trans_telUrl = "";

    @Column(column = "body_trans_transInfo_groupId")
    public String body_trans_transInfo_groupId = "";

    @Column(column = "body_trans_transInfo_appId")
    public String body_trans_transInfo_appId = "";

    @Column(column = "body_trans_transInfo_entry")
    public String body_trans_transInfo_entry = "";

    @Column(column = "body_trans_transInfo_venderId")
    public String body_trans_transInfo_venderId = "";

    @Column(column = "body_trans_transInfo_pid")
    public String body_trans_transInfo_pid = "";

    @Column(column = "body_trans_transInfo_orderId")
    public String body_trans_transInfo_orderId = "";

    @Column(column = "body_chatinfo_entry")
    public String body_chatinfo_entry = "body_chatinfo_entry";

    @Column(column = "body_code")
    public String body_code = "";

    @Column(column = "body_msg")
    public String body_msg = "";

    @Column(column = "body_content")
    public String body_content = "";

    @Column(column = "body_style")
    public String body_style = "";

    @Column(column = "body_keyWordPrompt")
    public String body_keyWordPrompt = "";

    @Column(column = "body_urlPrompMap")
    public String body_urlPrompMap = "";

    @Column(column = "body_url")
    public String body_url = "";

    @Column(column = "body_fileType")
    public String body_fileType = "";

    @Column(column = "body_md5")
    public String body_md5 = "";

    /**
     * Sizes, durations and dimensions are stored as strings like every other body field, so they
     * must be parsed before any arithmetic.
     */
    @Column(column = "body_size")
    public String body_size = "";

    @Column(column = "body_name")
    public String body_name = "";

    @Column(column = "body_desc")
    public String body_desc = "";

    @Column(column = "body_duration")
    public String body_duration = "";

    @Column(column = "body_format")
    public String body_format = "";

    @Column(column = "body_width")
    public String body_width = "";

    @Column(column = "body_height")
    public String body_height = "";

    @Column(column = "body_thumbnail")
    public String body_thumbnail = "";

    @Column(column = "body_title")
    public String body_title = "";

    @Column(column = "body_image")
    public String body_image = "";

    /**
     * Holds the message text as it was received, next to the parsed fields.
     */
    @Column(column = "originalProtocol")
    public String originalProtocol = "";

    /**
     * Local file paths are set on this device and are kept in separate columns from body_url and
     * body_thumbnail.
     */
    @Column(column = "localPathOriginal")
    public String localPathOriginal = "";

    @Column(column = "localPathPreview")
    public String localPathPreview = "";

    @Column(column = "localPathThumbnail")
    public String localPathThumbnail = "";

    /**
     * Stored in the column "readed"; it holds codes such as MS_READ, MS_UNREAD or the voice read
     * codes.
     */
    @Column(column = "readed")
    public int readeStatus = MS_DOWNLOAD_FILE_NORMAL;

    // sendStatus and fileStatus share the "state" column
    @Column(column = "state")
    public int sendStatus = MS_DOWNLOAD_FILE_NORMAL;

    /**
     * Both fields default to -1. A row read back puts the same stored number into both fields.
     */
    @Column(column = "state")
    public int fileStatus = MS_DOWNLOAD_FILE_NORMAL;

    /**
     * The no-argument constructor lets the database layer build an instance and then fill in its
     * fields.
     */
    public TbChatMessages(){
        super();
    }

}
