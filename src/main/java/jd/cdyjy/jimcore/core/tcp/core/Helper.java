package jd.cdyjy.jimcore.core.tcp.core;

/**
 * 核心服务 handler 的附加消息码
 */
public class Helper {
    /**
     * 登录令牌获取结束（成功或失败），msg.obj 为 UserInfo
     */
    public static final int NOTIFY_LOGIN_TOKEN_FINISHED = 1147;
}
