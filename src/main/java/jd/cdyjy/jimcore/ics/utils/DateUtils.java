package jd.cdyjy.jimcore.ics.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 时间工具. Times are ms since the epoch; text dates use the form "yyyy-MM-dd HH:mm:ss" in the
 * device's time zone.
 */
public class DateUtils {
    private static final String TAG = DateUtils.class.getSimpleName();

    private static final String FORMAT_EN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Local clock minus server clock, in ms; set from the auth_result timestamp.
     */
    private static volatile long sServerTimeOffset = 0;

    public static String getDateEN() {
        return getDateEN(System.currentTimeMillis());
    }

    public static String getDateEN(long timestamp) {
        return new SimpleDateFormat(FORMAT_EN, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Parses a getDateEN text back to ms; 0 when it is empty or not in that form.
     */
    public static long dateToLong(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(FORMAT_EN, Locale.getDefault()).parse(datetime).getTime();
        } catch (ParseException e) {
            LogUtils.e(TAG, "dateToLong: >>><<< " + datetime, e);
            return 0;
        }
    }

    /**
     * True when both texts parse and lie less than five seconds apart. An empty or unparsable
     * first text (no earlier notice) gives false.
     */
    public static boolean compareDatetimeBetween5Seconds(String lastDatetime, String nowDatetime) {
        long last = dateToLong(lastDatetime);
        long now = dateToLong(nowDatetime);
        if (last == 0 || now == 0) {
            return false;
        }
        return Math.abs(now - last) < 5000;
    }

    /**
     * Formats a time given as ms text (e.g. "1700000000000") with the given pattern; text that is
     * not a number is returned as it is, null as "".
     */
    public static String getFromatDate(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            long ms = Long.parseLong(time.trim());
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * Time shown in a notification: "HH:mm" for today; for other days "MM-dd HH:mm" when
     * withDate, else "HH:mm" too.
     */
    public static String getNotifyShowTime(long timestamp, boolean withDate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        String pattern = (today || !withDate) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Remembers how far the local clock is ahead of the given server time.
     */
    public static void synchrosizedServerTime(long serverTimestamp) {
        sServerTimeOffset = System.currentTimeMillis() - serverTimestamp;
        LogUtils.d(TAG, "synchrosizedServerTime: offset:" + sServerTimeOffset);
    }

    /**
     * The current time on the server clock (local time before any sync).
     */
    public static long getServerTimeLong() {
        return System.currentTimeMillis() - sServerTimeOffset;
    }
}
