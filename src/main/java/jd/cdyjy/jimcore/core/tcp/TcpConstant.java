package jd.cdyjy.jimcore.core.tcp;

/**
 * 长连接的运行参数。App.settingRunEvn() 写入各环境的主机，CoreModelTimline.init() 写入端口、客户端类型和
 * 登录前的动作开关；运行时的 TCP 主机以 tracker 下发的为准（HostTracePools），tracker 没有下发时才用这里的默认主机。
 */
public class TcpConstant {

    /**
     * 广播：核心服务命令/状态（extras: what, obj1, obj2）
     */
    public static final String BROADCAST_SERVICE_COMMAND = "tl.action.ServiceCommand";
    /**
     * 广播：收到数据包（extra: obj1）
     */
    public static final String BROADCAST_PACKET_RECEIVED = "tl.action.PacketReceived";
    /**
     * 广播：需要发送的数据包（extra: obj1）
     */
    public static final String BROADCAST_PACKET_SEND = "tl.action.PacketSend";

    /**
     * true: 测试环境（TCP_TEST_HOST/PORT_TEST_DEFAULT/HTTP_TEST_HOST）；false: 正式环境（TCP_DEFAULT/PORT_DEFAULT/HTTP_DEFAULT）
     */
    public static boolean DEBUG_TEST_ENV = false;
    public static int CORE_MODE = 6;

    public static String HTTP_DEFAULT = "";
    public static String TCP_DEFAULT = "";
    public static int PORT_DEFAULT = 443;

    public static String HTTP_TEST_HOST = "";
    public static String TCP_TEST_HOST = "";
    public static int PORT_TEST_DEFAULT = 443;

    /**
     * 默认主机是否走 TLS；tracker 下发的主机各自带 ssl 标志
     */
    public static boolean SSL = false;

    public static String CLIENT_TYPE = "";

    /**
     * 登录前是否先请求 tracker 获取 TCP 主机
     */
    public static boolean DO_ACTION_REQUEST_TRACKER = false;
    /**
     * 登录前是否先获取登录令牌
     */
    public static boolean DO_ACTION_LOGIN_TOKEN = false;
}
