/*
 * volatile keeps each 64-bit write atomic and visible across threads.
 */
package jd.cdyjy.jimcore.core.ipc_global;

/**
 * 服务器时间差：本地时钟减去服务器时钟（毫秒），在认证成功时测得，由核心推给界面。
 */
public class ServerTime {
    public static volatile long mTimeDiff = 0L;
}
