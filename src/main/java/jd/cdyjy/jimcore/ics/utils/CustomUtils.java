package jd.cdyjy.jimcore.ics.utils;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class CustomUtils {
    private static final String TAG = CustomUtils.class.getSimpleName();

    /**
     * filter the repeat event.
     *
     * @param curEvent the current event Key saved into the sp.
     * @param delay the minimum interval in milliseconds between two handled events.
     * @return true if the event repeats within the delay and should be ignored.
     */
    public static boolean filterRepeatEvent(String curEvent, long delay) {
        LogUtils.i(TAG, "filterRepeatEvent(): >>>, key:" + curEvent + ", time" + delay);
        boolean handled = false;
        try {
            long lastHandleTime = SharedPreferencesUtil.getLong(curEvent, 0L);
            // A missing key reads as 0, so the first call for a key is always handled and stores
            // the current time.
            if(lastHandleTime <= 0){
                LogUtils.i(TAG, "filterRepeatEvent(): >>><<<: first entry event, handle it!!!");
                handled = false;
                SharedPreferencesUtil.putLong(curEvent, System.currentTimeMillis());
            } else {
                long curTime = System.currentTimeMillis();
                // Example: last 1000, delay 500. At 1400 the event is ignored; at 1600 it is
                // handled and 1600 is stored.
                if (Math.abs(curTime - lastHandleTime) < delay) {
                    LogUtils.e(TAG, "filterRepeatEvent(): >>><<<: repeat event, ignore it!!!");
                    handled = true;
                } else {
                    LogUtils.i(TAG, "filterRepeatEvent(): >>><<<: entry event, handle it!!!");
                    handled = false;
                    SharedPreferencesUtil.putLong(curEvent, curTime);
                }
            }
        } catch (Exception e){
            LogUtils.d(TAG, "filterRepeatEvent(): >>><<<:", e);
            LogUtils.i(TAG, "filterRepeatEvent(): <<<<<");
        }
        return handled;
    }
}
