package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;

/**
 * 下行聊天消息: chat_message, jimi_message, revoke_message and pull_msg_read_result.
 */
public class TcpDownAnswer extends BaseMessage {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("body")
    public TcpChatMessageBody body;

    /**
     * 本地图片原图路径 (local)
     */
    public String localUrl;

    /**
     * 本地缩略图 (local)
     */
    public String localThumbnail;

    /**
     * true while the message waits for its thumbnail to load (local).
     */
    public boolean waitForAction;

    /**
     * EnumMessageDownloadStatus value of that wait (local).
     */
    public int waitForActionState;

    public TcpDownAnswer() {
    }
}
