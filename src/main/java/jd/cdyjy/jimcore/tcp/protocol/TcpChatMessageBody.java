/*
 * Models a chat message body as JSON through Gson. Every field has @Expose and @SerializedName, so
 * it is read and written under the given key even when Gson is limited to exposed fields. Text,
 * media, file, rich-text, template, transfer and card fields sit side by side. Which ones a body
 * fills depends on its type, and fields missing from the JSON stay null, 0 or false. The nested
 * types ext, Template, Action, trans and transInfo model sub-objects, with trans holding a
 * transInfo. The constructors fill different subsets of fields for building bodies in code, and
 * the class and its nested types implement Serializable with a fixed serialVersionUID.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.weltetia.common.utils.StatisticsReportUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息解析, 客户不需要理解包体的含义
 */
public class TcpChatMessageBody implements Serializable {

    /**
     * Changing this value makes Java deserialization of instances written under the old value fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 聊天消息类型
     */
    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("chatinfo")
    public Chatinfo chatinfo;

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
     * Filled by the constructors that take width and height. The media constructor with thumbWidth
     * and thumbHeight leaves these two at 0.
     */
    @Expose
    @SerializedName("width")
    public int width;

    @Expose
    @SerializedName("height")
    public int height;

    @Expose
    @SerializedName("thumbnail") //thumburl
    public String thumbnail;

    @Expose
    @SerializedName("duration")
    public int duration;

    @Expose
    @SerializedName("format")
    public String format;

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * Set from size by the media constructor and from filesize by the file constructor. It is 0
     * when absent from JSON.
     */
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
    @Expose
    @SerializedName("keyWordPrompt")
    public String keyWordPrompt;
    /**
     * Declared as String, so the JSON value under urlPrompMap has to be a string. Gson rejects a
     * JSON object here with a syntax error.
     */
    @Expose
    @SerializedName("urlPrompMap")
    public String urlPrompMap;

    @Expose
    @SerializedName("thumbWidth")
    public int thumbWidth;

    @Expose
    @SerializedName("thumbHeight")
    public int thumbHeight;


    /**
     * Only the (uuid, venderId) constructor fills this, using
     * StatisticsReportUtil.readDeviceUUID().
     */
    @Expose
    @SerializedName("deviceCode")
    public String deviceCode;

    @Expose
    @SerializedName("venderId")
    public String venderId;

    @Expose
    @SerializedName("uuid")
    public String uuid;

    /**
     * The field has the same name as its nested type trans. Inside this class, a bare trans refers
     * to the field in expression context and to the type in declaration context.
     */
    @Expose
    @SerializedName("trans")
    public trans trans;

    /**
     * Never null after construction through any constructor. When Gson builds the body with the
     * no-arg constructor, a JSON body without an action key keeps this empty Action instead of
     * null.
     */
    @Expose
    @SerializedName("action")
    public Action action = new Action();

    /**
     * Raw Map, so keys and values carry no declared types and callers have to cast what they read.
     */
    @Expose
    @SerializedName("updata")
    public Map updata;    /*富文本文本使用*/
    @Expose
    @SerializedName("showType")
    public int showType;     /*对应富文本中不同类型的showType*/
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
    public String tversion; /*富文本模版，样式使用*/
    @Expose
    @SerializedName("html")
    public String html; /*富文本 html使用*/
    /**
     * Filled by the media constructor, by the 12-argument constructor from jsonString, and by the
     * template constructor.
     */
    @Expose
    @SerializedName("data")
    public String data;
    ////////////////自定义气泡的业务组件服务端下发展示/////////////////
    @Expose
    @SerializedName("render")
    public String render;

    /**
     * A primitive boolean, so a missing transferIM key reads as false.
     */
    @Expose
    @SerializedName("transferIM")
    public boolean transferIM;

    /**
     * Only the template constructor creates a Template here, and it sets just nativeId. Otherwise
     * the field comes from JSON or stays null.
     */
    @Expose
    @SerializedName("template")
    public Template template;


    @Expose
    @SerializedName("subType")
    public String subType;

    @Expose
    @SerializedName("componentHtml")
    public String componentHtml;


    @SerializedName("ext")
    @Expose
    public ext ext;

    /**
     * Holds a single string, h5Info.
     */
    public static class ext implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("h5Info")
        public String h5Info;

        @Override
        public String toString() {
            return "ext{" +
                    ", h5Info='" + h5Info + '\'' +
                    '}';
        }
    }

    /**
     * toString prints cb, nativeId and url but not code.
     */
    public static class Template implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("code")
        public String code;
        @Expose
        @SerializedName("nativeId")
        public String nativeId;
        @Expose
        @SerializedName("cb")
        public String cb;
        @Expose
        @SerializedName("url")
        public String url;

        @Override
        public String toString() {
            return "Template{" +
                    "cb='" + cb + '\'' +
                    ", nativeId='" + nativeId + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Wraps a single code string and backs the default value of the outer action field.
     */
    public static class Action implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("code")
        public String code;

        @Override
        public String toString() {
            return "Action{" +
                    "code='" + code + '\'' +
                    '}';
        }
    }

    /**
     * code is an int, so a missing code key reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    public static class trans implements Serializable {
        private static final long serialVersionUID = 1L;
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


        /**
         * The trans toString call concatenates this field, which uses transInfo.toString or prints
         * null when it is absent.
         */
        @Expose
        @SerializedName("transInfo")
        public transInfo transInfo;

        @Override
        public String toString() {
            return "trans{" +
                    "code=" + code +
                    ", transDdDest='" + transDdDest + '\'' +
                    ", showSubmitArbit='" + showSubmitArbit + '\'' +
                    ", leaveMsg='" + leaveMsg + '\'' +
                    ", telUrl='" + telUrl + '\'' +
                    ", transInfo=" + transInfo +
                    '}';
        }
    }

    public static class transInfo implements Serializable {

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

        @Override
        public String toString() {
            return "transInfo{" +
                    "groupId='" + groupId + '\'' +
                    ", appId='" + appId + '\'' +
                    ", entry='" + entry + '\'' +
                    ", venderId='" + venderId + '\'' +
                    ", pid='" + pid + '\'' +
                    ", orderId='" + orderId + '\'' +
                    '}';
        }
    }

    /**
     * Null, not an empty list, when the key is absent.
     */
    @Expose
    @SerializedName("ids")
    public List<String> ids;

    @Expose
    @SerializedName("atUsers")
    public List<GroupAtUserInfo> atUsers; //发送群消息的@列表

    @Expose
    @SerializedName("param")
    public GroupTcpChatMessageBody.ExtendSendInfo param;   /*扩展信息*/

    /**
     * A long that reads as 0 when mid is missing from the JSON.
     */
    @Expose
    @SerializedName("mid")
    public long mid;

    @Expose
    @SerializedName("sid")
    public String sid;

    @Expose
    @SerializedName("fileType")
    public String fileType; /*附件类型*/

    ////////////////卡片点击回传的业务信息/////////////////
    @Expose
    @SerializedName("bizId")
    public String bizId;

    @Expose
    @SerializedName("msgType")
    public String msgType;

    @Expose
    @SerializedName("source")
    public String source;

    /**
     * Of all the fields, only the three card fields bizId, msgType and source have getters; the
     * rest are read and written directly.
     */
    public String getBizId() {
        return bizId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSource() {
        return source;
    }


    /**
     * Gson uses a no-arg constructor when one exists, so field initializers such as the default
     * Action run before JSON values overwrite them.
     */
    public TcpChatMessageBody() {
    }
    /**
     * Sets only the device code, venderId and uuid. type, chatinfo and content stay null.
     */
    public TcpChatMessageBody(String uuid, String venderId) {
        this.deviceCode = StatisticsReportUtil.readDeviceUUID();
        this.venderId = venderId;
        this.uuid = uuid;
    }

    /**
     * Builds a media body: the parameters are in a different order from the fields, width, height
     * and content stay default, and thumbnail dimensions go into thumbWidth and thumbHeight.
     */
    public TcpChatMessageBody(String type, String url, String thumbnail, int thumbWidth,
                              int thumbHeight, int duration, Chatinfo chatInfo, String format, String data, long size) {
        this.type = type;
        this.url = url;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.size = size;
        this.chatinfo = chatInfo;
        this.format = format;
        this.data = data;
    }

    /**
     * Identical to the 12-argument constructor except that it leaves data null.
     */
    public TcpChatMessageBody(String type, String content, String url, String thumbnail, int width,
                              int height, int duration, Chatinfo chatinfo, String title, String image, String desc) {
        this.type = type;
        this.content = content;
        this.url = url;
        this.thumbnail = thumbnail;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.chatinfo = chatinfo;
        this.title = title;
        this.image = image;
        this.desc = desc;
    }

    public TcpChatMessageBody(String type, String content, String url, String thumbnail, int width,
                              int height, int duration, Chatinfo chatinfo, String title, String image, String desc, String jsonString) {
        this.type = type;
        this.content = content;
        this.url = url;
        this.thumbnail = thumbnail;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.chatinfo = chatinfo;
        this.title = title;
        this.image = image;
        this.desc = desc;
        this.data = jsonString;
    }

    /**
     * File variant: filename goes to name and filesize to size. No width or height parameter, so
     * both stay 0.
     */
    public TcpChatMessageBody(String type, String content, String url, String thumbnail,
                              int duration, Chatinfo chatinfo, String title, String image, String desc, String filename, long filesize) {
        this.type = type;
        this.content = content;
        this.url = url;
        this.thumbnail = thumbnail;
        this.duration = duration;
        this.chatinfo = chatinfo;
        this.title = title;
        this.image = image;
        this.desc = desc;
        this.name = filename;
        this.size = filesize;
    }

    /**
     * Creates a fresh Template holding only nativeId. Its code, cb and url stay null.
     */
    public TcpChatMessageBody(String type, Chatinfo chatinfo, String data, String nativeId) {
        this.type = type;
        this.chatinfo = chatinfo;
        this.data = data;
        this.template = new Template();
        this.template.nativeId = nativeId;
    }

    /**
     * Prints nested objects through their own toString, and null for absent ones. It leaves out
     * thumbWidth, thumbHeight, deviceCode, venderId, uuid, subType, ids, atUsers, param, mid, sid,
     * fileType, bizId, msgType and source, so log lines built from it do not show those values.
     */
    @Override
    public String toString() {
        return "TcpChatMessageBody{" +
                "type='" + type + '\'' +
                ", chatinfo=" + chatinfo +
                ", content='" + content + '\'' +
                ", style='" + style + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", thumbnail='" + thumbnail + '\'' +
                ", duration=" + duration +
                ", format='" + format + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", desc='" + desc + '\'' +
                ", keyWordPrompt='" + keyWordPrompt + '\'' +
                ", urlPrompMap='" + urlPrompMap + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", tid='" + tid + '\'' +
                ", tversion='" + tversion + '\'' +
                ", html='" + html + '\'' +
                ", data='" + data + '\'' +
                ", render='" + render + '\'' +
                ", transferIM=" + transferIM +
                ", template=" + template +
                ", trans=" + trans +
                ", componentHtml='" + componentHtml + '\'' +
                ", ext=" + ext +
                ", action=" + action +
                ", updata=" + updata +
                ", showType=" + showType +
                '}';
    }
}
