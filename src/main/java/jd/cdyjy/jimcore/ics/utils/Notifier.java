/*
 * Delivers an incoming chat message to the user: a floating popup while the app's own process is
 * in the foreground, otherwise a system notification. notify() checks foreground state first, then
 * either hands the entity to PopWindowNotifyManager or builds a NotificationCompat notification.
 * Each system notification uses the fixed ID_NOTIFICATION with the venderId as its tag, so each
 * vendor keeps one entry, and cancel() removes them using the tags recorded in mPostedTags.
 * EntityNotification carries the message data and is built only through its nested builder.
 */
package jd.cdyjy.jimcore.ics.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.weltetia.common.messagepop.JDMessagePopManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 通知管理类
 */

public class Notifier {

    private final static String TAG = "Notifier";
    /**
     * All system notifications share this id and differ only by tag, so a new message from the
     * same vendor replaces that vendor's earlier notification.
     */
    private static final int ID_NOTIFICATION = 1028;
    /**
     * Lazily created by either getInst overload; whichever runs first decides which Context the
     * shared instance keeps.
     */
    public static Notifier inst;
    /**
     * Only notify() assigns this, and only to true, so once a popup has been created it stays true
     * for the life of the process.
     */
    private static boolean mHasCreatPop = false;

    private Context context;
    private NotificationManager notificationManager;
    /**
     * Tags of posted notifications, kept so cancel() can remove tagged entries. A null venderId is
     * stored as a null element, which HashSet accepts.
     */
    private final Set<String> mPostedTags = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Uses the application context from App. After the first call the instance exists, so any
     * later context argument to either overload is ignored.
     */
    public static Notifier getInst() {
        if (inst == null) {
            synchronized (Notifier.class) {
                if (inst == null) {
                    inst = new Notifier(App.getAppContext());
                }
            }
        }
        return inst;
    }

    /**
     * Same check as getInst(), but the caller's context is kept if this call creates the instance.
     */
    public static Notifier getInst(Context context) {
        if (inst == null) {
            synchronized (Notifier.class) {
                if (inst == null) {
                    inst = new Notifier(context);
                }
            }
        }
        return inst;
    }

    /**
     * Looks up the NotificationManager once here; notify() and the cancel methods rely on it.
     */
    public Notifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The popup branch does not use title, message or the 5-second sound window. Those apply only
     * to the system notification.
     */
    public void notify(EntityNotification entityNotification) {
        boolean isOnForeground = isAppOnForeground(context.getApplicationContext());
        LogUtils.d(TAG, "notify()..." + isOnForeground);
        if (isOnForeground) {
            // A new popup is not shown if the message popup manager reports one already showing.
            // The entity is then dropped, with no system notification as a fallback.
            if (!JDMessagePopManager.getInstance().checkMessagePopShow()) {
                //创建浮窗
                PopWindowNotifyManager.getInst(context.getApplicationContext()).showPopwindow(entityNotification);
                mHasCreatPop = true;
            }
        } else {
            LogUtils.d(TAG, "notify()...");
            String title = entityNotification.title;
            String message = entityNotification.message;
            // Empty or null title and message fall back to string resources, so the notification
            // never shows blank text.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.noti_remind);
            }
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.receive_new_msg);
            }
            NotificationCompat.Builder mBuilder;
            // From Android O the builder needs a channel id. It must match the channel created
            // further down, or the notification is not shown on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(context, "618");
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }

            mBuilder.setWhen(System.currentTimeMillis()); // 通知生成的时间，会在通知信息里显示，通常是系统获取到的时间
            // 判断是否在距离上一个通知的５秒时间内
            boolean flag = DateUtils.compareDatetimeBetween5Seconds(SharedPreferencesUtil.getString("noti_time", ""), DateUtils.getDateEN());
            // The stored time is updated only when a sound is allowed. The window therefore counts
            // from the last notification that played a sound, and messages arriving within five
            // seconds of it are posted silently.
            if (!flag) {
                SharedPreferencesUtil.putString("noti_time", DateUtils.getDateEN());
                // Any failure while reading the setting or building the sound URI is swallowed,
                // and the notification is still posted without a custom sound.
                try {
                    // A push tune setting of 1 disables the custom sound. Any other value plays
                    // the packaged raw resource.
                    if (AppSetting.getInst().getPushTuneOffFlag() != 1) {
                        String uri = "android.resource://" + context.getPackageName() + "/" + com.weltetia.app.mall.mylib.R.raw.dongdong_notification;
                        LogUtils.d(TAG, "uri：" + uri);
                        mBuilder.setSound(Uri.parse(uri));
                    }
                } catch (Exception e) {
                }
            }
            // Tapping the notification sends this broadcast rather than opening an activity. A
            // receiver reads userPin and venderId from the extras.
            Intent intent = new Intent("jd.im.sdk.notification.send.jd_aura");
            intent.putExtra("userPin", entityNotification.userPin);
            intent.putExtra("venderId", entityNotification.venderId);
            // The request code is derived from venderId, so each vendor gets its own PendingIntent,
            // because extras do not count toward its identity. FLAG_UPDATE_CURRENT overwrites its
            // userPin and venderId with this entity's values.
            int requestCode = entityNotification.venderId == null ? 0 : entityNotification.venderId.hashCode();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT); // 点击通知后要发送的广播

            // Registering the channel again with the same id on each call is accepted by the
            // system. The channel must exist before notificationManager.notify runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                String channelId = "618";
                CharSequence channelName = "示例通知";
                int importance = NotificationManager.IMPORTANCE_MAX;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                notificationManager.createNotificationChannel(mChannel);
            }
            // The pattern replaces each emoticon code with the smiley string. For example, "hi
            // #E-s12" matches "#E-" plus s12, and "#E-ab" matches through the two-character
            // branch. Both become "hi " followed by the smiley text. The same replacement is
            // applied to the ticker.
            Notification notification = mBuilder.setDefaults(Notification.DEFAULT_LIGHTS) // 设置通知的默认效果为闪光灯
                    .setAutoCancel(true) // 用户点击通知栏内容区域后，通知栏中相关通知自动消失
                    .setContentTitle(title) // 通知的标题内容
                    .setContentText(message.replaceAll("(#E\\-([sbj]\\d{2}|.{2}))",
                            context.getString(R.string.smiley))) // 通知的内容
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            com.weltetia.common.R.drawable.jd_dongdong_sdk_logo_aura)) // 设置本条通知的大图标
                    .setSmallIcon(com.weltetia.common.R.drawable.jd_dongdong_sdk_pic_girl114_aura) // 指定本条通知在接到时，在状态栏中显示的小图标
                    .setTicker(message.replaceAll("(#E\\-([sbj]\\d{2}|.{2}))", context.getString(R.string.smiley))) // 本条通知在接到时，在状态栏中显示的提示信息
                    .setContentIntent(pendingIntent) // 设置当用户点击通知栏中本条通知时，要发送的广播
                    .build();

            // The tag plus the fixed id identifies the entry. A second message from vendor "A"
            // replaces A's notification, while vendor "B" gets a separate one.
            notificationManager.notify(entityNotification.venderId, ID_NOTIFICATION, notification);
            // Recorded after posting so cancel() can reach it later. Adding a duplicate tag has no
            // effect on the set.
            mPostedTags.add(entityNotification.venderId);
            LogUtils.d("hello", "notify(1)...");
        }
    }

    /**
     * 应用是否在前台
     *
     * @param context
     * @return
     */
    private boolean isAppOnForeground(Context context) {
        // Returns true only when a process whose name exactly equals the package name has
        // IMPORTANCE_FOREGROUND. Processes named like "pkg:service" never match.
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list the app is treated as being in the background, so notify() posts a
        // system notification.
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            //确认应用前台和后台的方法，用getRunningAppProcesses()获取到的是运行中的进程，然后再获取每个进程里运行的package。
            // importance 该进程的重要程度分为几个级别，其中一个就是
            // IMPORTANCE_FOREGROUND 代表在前台运行
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so callers can read whether a popup was ever created without holding the instance.
     */
    public static boolean getNotifierFlag() {
        return mHasCreatPop;
    }

    /**
     * 取消所有通知
     */
    public void cancel() {
        // First cancels the untagged entry with the shared id, then every tagged one recorded by
        // notify().
        if (notificationManager != null) {
            notificationManager.cancel(ID_NOTIFICATION);
            // Iterating a synchronized set needs a manual lock on the set itself; without it, a
            // concurrent add from notify() could break the loop.
            synchronized (mPostedTags) {
                for (String tag : mPostedTags) {
                    notificationManager.cancel(tag, ID_NOTIFICATION);
                }
                mPostedTags.clear();
            }
        }
    }

    /**
     * 通过tag取消通知
     */
    public void cancelByTag(String tag) {
        // Cancels only the entry for this tag. The tag stays in mPostedTags, so a later cancel()
        // cancels it again, which has no effect once it is gone.
        if (notificationManager != null) {
            notificationManager.cancel(tag, ID_NOTIFICATION);
        }
    }

    /**
     * Plain data holder read by notify() and the popup manager. Fields are public and mutable
     * after build().
     */
    public static class EntityNotification {
        public String title;
        public String message;// （文字消息）
        public String detialMessage;// （内存中详细的多条消息展示）
        public String url;
        public String time;
        public String venderId;
        public String userPin;
        public int count;
        public boolean isDisMore;
        public String msgId;
        public BaseMessage.From msgFrom;
        public BaseMessage.To msgTo;
        public int msgOfflineFlag;
        public int mPopSingleFlag;
        public String isRevoke;

        /**
         * Private, so instances come only from EntityNotificationBuilder.build(), which copies
         * every builder field, including popSingleFlag into mPopSingleFlag.
         */
        private EntityNotification(EntityNotificationBuilder builder) {
            this.title = builder.title;
            this.message = builder.message;
            this.detialMessage = builder.detialMessage;
            this.url = builder.url;
            this.time = builder.time;
            this.venderId = builder.venderId;
            this.userPin = builder.userPin;
            this.count = builder.count;
            this.isDisMore = builder.isDisMore;
            this.msgId = builder.msgId;
            this.msgFrom = builder.msgFrom;
            this.msgTo = builder.msgTo;
            this.msgOfflineFlag = builder.msgOfflineFlag;
            this.mPopSingleFlag = builder.popSingleFlag;
            this.isRevoke = builder.isRevoke;
        }

        /**
         * Each setter returns the builder for chaining. Unset fields stay null, 0 or false.
         */
        public static class EntityNotificationBuilder {
            private String title;
            private String message;
            private String detialMessage;
            private String url;
            private String time;
            private String venderId;
            private String userPin;
            private int count;
            private boolean isDisMore;
            private String msgId;
            private BaseMessage.From msgFrom;
            private BaseMessage.To msgTo;
            private int msgOfflineFlag;
            private String isRevoke;
            /**
             * Defaults to 0 unless setSingleFlag is called.
             */
            private int popSingleFlag = 0;

            public EntityNotificationBuilder() {

            }

            public EntityNotificationBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public EntityNotificationBuilder isRevoke(String isRevoke) {
                this.isRevoke = isRevoke;
                return this;
            }

            public EntityNotificationBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public EntityNotificationBuilder setDetialMessage(String detialMessage) {
                this.detialMessage = detialMessage;
                return this;
            }

            public EntityNotificationBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public EntityNotificationBuilder setTime(String time) {
                this.time = time;
                return this;
            }

            public EntityNotificationBuilder setVenderId(String venderId) {
                this.venderId = venderId;
                return this;
            }

            public EntityNotificationBuilder setUserPin(String userPin) {
                this.userPin = userPin;
                return this;
            }

            public EntityNotificationBuilder setCount(int count) {
                this.count = count;
                return this;
            }

            public EntityNotificationBuilder setDisMore(boolean DisMore) {
                isDisMore = DisMore;
                return this;
            }

            public EntityNotificationBuilder setMsgId(String msgId) {
                this.msgId = msgId;
                return this;
            }

            public EntityNotificationBuilder setMsgFrom(BaseMessage.From msgFrom) {
                this.msgFrom = msgFrom;
                return this;
            }

            public EntityNotificationBuilder setMsgTo(BaseMessage.To msgTo) {
                this.msgTo = msgTo;
                return this;
            }

            public EntityNotificationBuilder setMsgOfflineFlag(int msgOfflineFlag) {
                this.msgOfflineFlag = msgOfflineFlag;
                return this;
            }

            /**
             * Sets detialMessage, exactly as setDetialMessage does.
             */
            public EntityNotificationBuilder set(String detialMessage) {
                this.detialMessage = detialMessage;
                return this;
            }

            public EntityNotificationBuilder setSingleFlag(int flag) {
                this.popSingleFlag = flag;
                return this;
            }

            /**
             * Each call creates a new entity from the builder's current values, so one builder can
             * produce several entities.
             */
            public EntityNotification build() {
                return new EntityNotification(this);
            }

        }

        @Override
        public String toString() {
            // Covers only venderId, title, message, detialMessage, url, count, time and userPin;
            // message ids, flags, sender and receiver are left out.
            return "EntityNotification{" +
                    "venderId='" + venderId + '\'' +
                    "title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", detialMessage='" + detialMessage + '\'' +
                    ", url='" + url + '\'' +
                    ", count=" + count +
                    ", time='" + time + '\'' +
                    ", userPin='" + userPin + '\'' +
                    '}';
        }
    }
}
