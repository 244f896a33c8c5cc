package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;

/**
 * 上行聊天消息: chat_message (人工) and jimi_message (机器人).
 */
public class TcpUpAsk extends BaseUpMessage {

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

    public int localThumbnailWidth;

    public int localThumbnailHeight;

    /**
     * true while the packet waits for its thumbnail to load (local).
     */
    public boolean waitForAction;

    /**
     * EnumMessageDownloadStatus value of that wait (local).
     */
    public int waitForActionState;

    public TcpUpAsk() {
    }

    /**
     * @param type    chat_message / jimi_message
     * @param id      消息uuid
     * @param aid     登录返回的aid
     * @param fromPin 发送者pin
     * @param toPin   接收者pin, usually empty: the server routes by body.chatinfo
     * @param body    消息体
     * @param toApp   接收方应用 (vender app id)
     * @param ver     协议版本, e.g. "4.2"
     */
    public TcpUpAsk(String type, String id, String aid, String fromPin, String toPin,
                    TcpChatMessageBody body, String toApp, String ver) {
        fillEnvelope(type, id, aid, fromPin, toPin, toApp);
        this.body = body;
        this.ver = ver;
    }

    /**
     * Same as the eight-argument constructor without a protocol version.
     */
    public TcpUpAsk(String type, String id, String aid, String fromPin, String toPin,
                    TcpChatMessageBody body, String toApp) {
        this(type, id, aid, fromPin, toPin, body, toApp, null);
    }
}
