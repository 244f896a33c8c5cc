/*
 * Tracks upload status and progress per packet id in two static maps. Every method is static
 * synchronized, so they share the class lock. Both values only grow for an id until
 * removeByPacketId clears both entries, and empty ids are ignored.
 */
package com.jd.lib.icssdk.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UploadStatusUtils {
    // 等待上传
    public static final int STATUS_WAITING = 0;
    // 正在上传
    public static final int STATUS_LOADING = 1;
    public static Map<String, Integer> packetId2state = new HashMap<>();// 状态
    private static Map<String, Integer> packetId2Progress = new HashMap<>();// 进度

    public static synchronized void updateStatus(String packetId, int status) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }

        Integer o = packetId2state.get(packetId);
        // Only a higher status is stored, so WAITING (0) after LOADING (1) is ignored.
        if (o == null || o < status) {
            packetId2state.put(packetId, status);
        }
    }

    public static synchronized void updateProgress(String packetId, int progress) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }

        Integer o = packetId2Progress.get(packetId);

        // Progress never moves back: 40 followed by 30 stays 40.
        if (o == null || o < progress) {
            packetId2Progress.put(packetId, progress);
        }
    }

    public static synchronized boolean isWaiting(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }

        Integer o = packetId2state.get(packetId);

        // An unknown id is neither waiting nor loading.
        if (o != null && o == STATUS_WAITING) {
            return true;
        }
        return false;
    }

    public static synchronized boolean isLoading(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }

        Integer o = packetId2state.get(packetId);

        if (o != null && o == STATUS_LOADING) {
            return true;
        }
        return false;
    }

    public static synchronized void removeByPacketId(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }

        packetId2state.remove(packetId);
        packetId2Progress.remove(packetId);
    }

    public static synchronized int findProgressByPacketId(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return 0;
        }

        // A missing entry reads as 0, the same as no progress.
        Integer o = packetId2Progress.get(packetId);
        if (o == null) {
            return 0;
        }
        return o;
    }

}
