package com.jd.lib.icssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers of the input bar.
 */
public class SoftInputUtil {

    /**
     * Hides the soft keyboard of the input box after delayMillis. The short delay lets a touch on
     * the bar finish first, so the keyboard and the panel that takes its place do not make the
     * screen jump. Nothing happens once the activity is finishing.
     */
    public static void InputShake(final EditText inputBox, final Activity activity, int delayMillis) {
        if (inputBox == null || activity == null) {
            return;
        }
        inputBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
                }
            }
        }, delayMillis);
    }
}
