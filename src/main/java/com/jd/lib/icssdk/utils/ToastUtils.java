package com.jd.lib.icssdk.utils;

import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

/**
 * Short toast under the name group chat imports; shown through ToastUtil.
 */
public class ToastUtils {

    public static void showShort(String text) {
        ToastUtil.showShortToast(text);
    }
}
