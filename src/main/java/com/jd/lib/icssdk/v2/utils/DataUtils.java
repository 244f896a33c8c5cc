package com.jd.lib.icssdk.v2.utils;

import android.util.SparseArray;

/**
 * Guards against double taps.
 */
public class DataUtils {

    /** Taps closer than this to the previous one of the same id are dropped. */
    private static final long FAST_CLICK_INTERVAL = 500L;

    private static final SparseArray<Long> sLastClickTimes = new SparseArray<>();

    /**
     * True when the previous tap with the same id came less than FAST_CLICK_INTERVAL ms ago. The
     * time of this tap is remembered either way.
     */
    public static synchronized boolean isFastClick(int id) {
        long now = System.currentTimeMillis();
        Long last = sLastClickTimes.get(id);
        sLastClickTimes.put(id, now);
        return last != null && now - last < FAST_CLICK_INTERVAL;
    }
}
