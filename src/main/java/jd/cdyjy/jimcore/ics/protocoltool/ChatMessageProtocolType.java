package jd.cdyjy.jimcore.ics.protocoltool;

/**
 * 通信消息协议类型描述.
 * 每个消息类型对应一个字符串, 用于标识消息内容对应的类型
 */
public class ChatMessageProtocolType {

    /**
     * 普通聊天消息
     */
    public static final String COMMON = "common";

    /**
     * 临时会话消息
     */
    public static final String JIMI = "jimi";

    /**
     * 文本信息
     */
    public static final String TEXT = "text";

    /**
     * 图片信息
     */
    public static final String IMAGE = "image";

    /**
     * 语音信息
     */
    public static final String VOICE = "voice";

    /**
     * 视频信息
     */
    public static final String VIDEO = "video";

    /**
     * 文件信息
     */
    public static final String FILE = "file";

    /**
     * 客服满意度评价
     */
    public static final String EVA = "eva";

    /**
     * 评价链接已被访问
     */
    public static final String EVAED = "evaed";

    /**
     * 抖一抖
     */
    public static final String SHAKE = "shake";

    /**
     * 定位
     */
    public static final String LOCATION = "location";

    /**
     * html链接
     */
    public static final String HTML = "html";

    /**
     * 自定制业务卡片
     */
    public static final String TEMPLATE = "template";

    /**
     * 超链接
     */
    public static final String LINK = "link";
}
