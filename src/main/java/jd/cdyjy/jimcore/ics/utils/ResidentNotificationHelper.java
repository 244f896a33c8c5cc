/*
 * Posts and cancels Android notifications through the system NotificationManager, and also
 * supplies a gray icon color and a short time string. showNotifyOnlyText builds a text-only
 * notification and posts it under id 10. clearNotification cancels whatever id it is given, so
 * passing NOTICE_ID_TYPE_10 removes that notification. Every method is static and fetches the
 * manager from the given Context on each call.
 */
package jd.cdyjy.jimcore.ics.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.weltetia.common.R$string;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.cdyjy.jimcore.R;

/**
 * 发送常驻通知的工具类
 *
 */

public class ResidentNotificationHelper {
    /**
     * 通知的id
     */
    private static final int ID_NOTIFICATION = 1028;

    public final static int NOTICE_ID_TYPE_0 = R$string.app_name;

    /**
     * 序号
     */
    public static int index = 0;

    /**
     * 测试信息通知
     *
     */
    public static final int NOTICE_ID_TYPE_10 = 10;


    /**
     * 通知关闭的广播
     */
    public static final String ACTION_CLOSE_NOTICE = "cn.campusapp.action.closenotice";

    /**
     * 通知id的key
     */
    public static final String NOTICE_ID_KEY = "NOTICE_ID";

    /**
     * 显示只有文字效果的通知
     *
     */
    public static void showNotifyOnlyText(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // VISIBILITY_PUBLIC lets the full title and text show on the lock screen.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle("我是只有文字效果的通知")
                .setContentText("我没有铃声、震动、呼吸灯,但我就是一个通知");
        // Posting again with the same id 10 replaces the earlier notification instead of adding a
        // second one.
        manager.notify(NOTICE_ID_TYPE_10, builder.build());
    }


    /**
     * 获取图标的颜色
     */
    public static int getIconColor() {
        // A six-digit hex string gets full alpha, so this is opaque gray 0xFF999999.
        return Color.parseColor("#999999");
    }

    private static String getTime() {
        // Formats the current device time as 24-hour hours and minutes, for example 14:05.
        return new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE).format(new Date());
    }

    public static void clearNotification(Context context, int notficationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notficationId);
    }


}
