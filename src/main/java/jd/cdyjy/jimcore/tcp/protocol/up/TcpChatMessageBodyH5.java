/*
 * Mirrors the chat message body as the web page sends it in JSON. Text, media, card, template,
 * transfer and evaluation fields sit side by side, and which of them are set depends on type. The
 * nested Trans, TransInfo and Ext carry the transfer data and the page's extra info.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 消息体 as the web chat page (H5) sends it through the JS bridge. It differs from
 * TcpChatMessageBody in carrying chatinfo as a string and the fields of an evaluation;
 * ProtocolConvertBeanUtils turns it into a TcpChatMessageBody before sending.
 */
public class TcpChatMessageBodyH5 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Decides which of the other fields a message uses; the class itself enforces no pairing.
     */
    @Expose
    @SerializedName("type")
    public String type;

    /**
     * chatinfo as the page sends it: a json string
     */
    @Expose
    @SerializedName("chatinfo")
    public String chatinfo;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("style")
    public String style;

    @Expose
    @SerializedName("url")
    public String url;

    /**
     * Width, height and duration are ints and size is a long, so missing keys read as 0 rather
     * than null.
     */
    @Expose
    @SerializedName("width")
    public int width;

    @Expose
    @SerializedName("height")
    public int height;

    @Expose
    @SerializedName("thumbnail")
    public String thumbnail;

    @Expose
    @SerializedName("duration")
    public int duration;

    @Expose
    @SerializedName("format")
    public String format;

    @Expose
    @SerializedName("size")
    public long size;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("desc")
    public String desc;

    /**
     * keyWordPrompt and urlPrompMap are strings in this bean. Gson fails to parse a JSON object
     * under these keys, so the page must send text.
     */
    @Expose
    @SerializedName("keyWordPrompt")
    public String keyWordPrompt;

    @Expose
    @SerializedName("urlPrompMap")
    public String urlPrompMap;

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("msg")
    public String msg;

    @Expose
    @SerializedName("tid")
    public String tid;

    @Expose
    @SerializedName("tversion")
    public String tversion;

    /**
     * Kept as text; for template messages it holds the serialized payload, such as a list of
     * RedPacketData.
     */
    @Expose
    @SerializedName("data")
    public String data;

    @Expose
    @SerializedName("html")
    public String html;

    /**
     * A nested object, not a string: the page must send "trans" as a JSON object or parsing fails.
     */
    @Expose
    @SerializedName("trans")
    public Trans trans;

    @Expose
    @SerializedName("ext")
    public Ext ext;

    /**
     * 评价: the rated vender
     */
    @Expose
    @SerializedName("venderId")
    public String venderId;

    @Expose
    @SerializedName("appId")
    public String appId;

    /**
     * score, evaqId and proVer are strings, matching the fields of the same names in
     * TcpUpChatEvaluate.Body and TcpUpJimiEvaluate.Body.
     */
    @Expose
    @SerializedName("score")
    public String score;

    @Expose
    @SerializedName("evaqId")
    public String evaqId;

    @Expose
    @SerializedName("proVer")
    public String proVer;

    /**
     * sessionType matches the field in TcpUpJimiEvaluate.Body; TcpUpChatEvaluate.Body has none.
     */
    @Expose
    @SerializedName("sessionType")
    public String sessionType;

    public TcpChatMessageBodyH5() {
    }

    /**
     * 转人工信息
     */
    public static class Trans implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * An int, unlike the string codes elsewhere in this body; a missing key reads as 0.
         */
        @Expose
        @SerializedName("code")
        public int code;
        @Expose
        @SerializedName("transDdDest")
        public String transDdDest;
        @Expose
        @SerializedName("showSubmitArbit")
        public String showSubmitArbit;
        @Expose
        @SerializedName("leaveMsg")
        public String leaveMsg;
        @Expose
        @SerializedName("telUrl")
        public String telUrl;
        @Expose
        @SerializedName("transInfo")
        public TransInfo transInfo;

        public Trans() {
        }
    }

    /**
     * Entry parameters for the target session, with the same six keys as TcpUpGetChatInfo.body.
     */
    public static class TransInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("groupId")
        public String groupId;
        @Expose
        @SerializedName("appId")
        public String appId;
        @Expose
        @SerializedName("entry")
        public String entry;
        @Expose
        @SerializedName("venderId")
        public String venderId;
        @Expose
        @SerializedName("pid")
        public String pid;
        @Expose
        @SerializedName("orderId")
        public String orderId;

        public TransInfo() {
        }
    }

    /**
     * Ext wraps h5Info as a string, so nested page data must arrive already serialized.
     */
    public static class Ext implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("h5Info")
        public String h5Info;

        public Ext() {
        }
    }
}
