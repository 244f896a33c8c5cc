package jd.cdyjy.jimcore.core.tcp;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 协议抓包：开启后，长连接收发的每一帧原文都写入日志。
 * App.init() switches it off; the connection asks it for every frame it writes or reads.
 */
public class ProtocolRecorder {
    private static final String TAG = "ProtocolRecorder";

    /**
     * 是否启用抓包
     */
    public static boolean record = false;

    /**
     * @param send  true for a frame written to the server, false for one read from it
     * @param frame the frame text without its end marker
     */
    public static void recordFrame(boolean send, String frame) {
        if (record) {
            LogUtils.i(TAG, (send ? "send >>> " : "recv <<< ") + frame);
        }
    }
}
