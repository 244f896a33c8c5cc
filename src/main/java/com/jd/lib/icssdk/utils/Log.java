package com.jd.lib.icssdk.utils;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Short-named logging used by NetUtil and AudioButton; every call goes to LogUtils.
 */
public class Log {

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }
}
