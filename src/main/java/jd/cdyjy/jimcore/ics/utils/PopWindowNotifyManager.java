package jd.cdyjy.jimcore.ics.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 应用内消息浮窗: while the app is in the foreground a new message is shown in a small floating
 * window at the top of the screen, over whatever page is in front (the host's or the SDK's),
 * instead of the tray. The window is added through the WindowManager of the context given to
 * getInst (an overlay window, permission SYSTEM_ALERT_WINDOW); a new message replaces the window
 * that is up. It closes by itself after SHOW_DURATION_MS; a tap sends the same broadcast as the
 * tray notification and closes it.
 * <p>
 * While a window is up, currentShowVenderId, currentShowTitle and currentShowWindowIsOffline
 * describe it, and NotificationManager counts further messages in onlineMsgCount and
 * offlineMsgCount to build summary texts; all of them are reset when it closes. Must be used on
 * the main thread.
 */
public class PopWindowNotifyManager {
    private static final String TAG = PopWindowNotifyManager.class.getSimpleName();

    private static final long SHOW_DURATION_MS = 3000;

    public static String currentShowTitle;
    public static String currentShowVenderId;
    public static boolean currentShowWindowIsOffline;
    public static int offlineMsgCount;
    public static int onlineMsgCount;

    private static PopWindowNotifyManager sInst;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WindowManager mWindowManager;
    private View mWindowView;
    private TextView mTitleView;
    private TextView mMessageView;
    private Notifier.EntityNotification mShowing;

    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private PopWindowNotifyManager(Context context) {
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static PopWindowNotifyManager getInst(Context context) {
        if (sInst == null) {
            synchronized (PopWindowNotifyManager.class) {
                if (sInst == null) {
                    sInst = new PopWindowNotifyManager(context);
                }
            }
        }
        return sInst;
    }

    /**
     * Shows the entity in a new window at the top of the screen, in place of the one that is up
     * (whose counts stay), and restarts the timer. When none was up, the count of the entity's kind
     * (offline or online) starts from its count. When the window can't be added (no overlay
     * permission) nothing is shown.
     */
    public void showPopwindow(Notifier.EntityNotification entity) {
        if (entity == null) {
            return;
        }
        mHandler.removeCallbacks(mDismissTask);
        boolean first = mWindowView == null;
        removeWindow();
        View window = createWindow(mContext);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        try {
            mWindowManager.addView(window, params);
        } catch (Exception e) {
            LogUtils.e(TAG, "showPopwindow: >>><<<", e);
            dismiss();
            return;
        }
        mWindowView = window;
        mShowing = entity;
        mTitleView.setText(entity.title);
        mMessageView.setText(entity.message);
        currentShowTitle = entity.title;
        currentShowVenderId = entity.venderId;
        currentShowWindowIsOffline = entity.msgOfflineFlag == 1;
        if (first && currentShowWindowIsOffline) {
            offlineMsgCount = entity.count;
        } else if (first) {
            onlineMsgCount = entity.count;
        }
        mHandler.postDelayed(mDismissTask, SHOW_DURATION_MS);
    }

    private View createWindow(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 12);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#252525"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.parseColor("#666666"));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mMessageView.setMaxLines(2);
        mMessageView.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(mTitleView);
        content.addView(mMessageView);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWindowClick();
            }
        });
        return content;
    }

    /**
     * Same broadcast as a tap on the tray notification (see Notifier).
     */
    private void onWindowClick() {
        Notifier.EntityNotification entity = mShowing;
        dismiss();
        if (entity == null) {
            return;
        }
        Intent intent = new Intent("jd.im.sdk.notification.send.jd_aura");
        intent.putExtra("userPin", entity.userPin);
        intent.putExtra("venderId", entity.venderId);
        mContext.sendBroadcast(intent);
    }

    private void dismiss() {
        mHandler.removeCallbacks(mDismissTask);
        removeWindow();
        mShowing = null;
        currentShowTitle = null;
        currentShowVenderId = null;
        currentShowWindowIsOffline = false;
        offlineMsgCount = 0;
        onlineMsgCount = 0;
    }

    private void removeWindow() {
        if (mWindowView != null) {
            try {
                mWindowManager.removeView(mWindowView);
            } catch (Exception e) {
                LogUtils.e(TAG, "removeWindow: >>><<<", e);
            }
        }
        mWindowView = null;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
