package jd.cdyjy.jimcore.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 设备相关: wake lock held while the core connects and logs in, device id, app version.
 */
public class TelephoneUtils {
    private static final String TAG = TelephoneUtils.class.getSimpleName();

    private static PowerManager.WakeLock sWakeLock;

    /**
     * Takes one process-wide partial wake lock, so the CPU keeps running until releaseWakeLock.
     * Calling it again while the lock is held does nothing. Needs android.permission.WAKE_LOCK.
     */
    public static synchronized void acquireWakeLock(Context context) {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jimcore:" + TAG);
            sWakeLock.setReferenceCounted(false);
        }
        if (!sWakeLock.isHeld()) {
            LogUtils.d(TAG, "acquireWakeLock: >>>");
            sWakeLock.acquire();
        }
    }

    public static synchronized void releaseWakeLock() {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            LogUtils.d(TAG, "releaseWakeLock: >>>");
            sWakeLock.release();
        }
    }

    /**
     * The ANDROID_ID of the device, which needs no permission; null when the system has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * versionName of the app that runs the SDK, or "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getVersionName: >>><<<", e);
        }
        return "";
    }
}
