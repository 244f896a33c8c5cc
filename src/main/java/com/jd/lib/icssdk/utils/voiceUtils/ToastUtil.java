/*
 * Each public method ends in show, which checks the calling thread's looper: on the main looper
 * the toast is shown at once, otherwise the same call is posted to one shared main-looper handler.
 */
package com.jd.lib.icssdk.utils.voiceUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.lib.icssdk.AppIcs;

/**
 * Toasts on the application context. Callers on any thread are served: the toast is posted to the
 * main thread. Empty text shows nothing.
 */
public class ToastUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The resource id becomes text here, so with no application context nothing is looked up or
     * shown.
     */
    public static void showShortToast(int resId) {
        Context context = AppIcs.getInst();
        if (context != null) {
            show(context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        final Context context = AppIcs.getInst();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Toast needs a looper thread, and posting from the main thread would only delay the
        // toast.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
