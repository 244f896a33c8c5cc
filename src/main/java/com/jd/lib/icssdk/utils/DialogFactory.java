package com.jd.lib.icssdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Builds the SDK's plain dialogs. The message dialogs share one layout: an optional title, the
 * message, and two buttons, jd_dialog_pos_button on the left and jd_dialog_neg_button on the
 * right.
 */
public class DialogFactory {

    private static final String TAG = DialogFactory.class.getSimpleName();

    /**
     * A dialog without a title bar whose content is the given layout. The caller looks up the
     * views, places and shows it.
     */
    public static Dialog creatRequestDialog(Activity activity, int layoutResId) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setContentView(layoutResId);
        return dialog;
    }

    /**
     * A message with one button. The listener gets the clicks of jd_dialog_pos_button and has to
     * dismiss the dialog itself. Not shown yet.
     */
    public static Dialog createDialogWithStyle1(Activity activity, String message, String buttonText,
                                                View.OnClickListener listener) {
        Dialog dialog = createMessageDialog(activity, null, message);
        TextView pos = (TextView) dialog.findViewById(R.id.jd_dialog_pos_button);
        pos.setText(buttonText);
        pos.setOnClickListener(listener);
        dialog.findViewById(R.id.jd_dialog_neg_button).setVisibility(View.GONE);
        return dialog;
    }

    /**
     * A message with two buttons: posText on jd_dialog_pos_button, negText on
     * jd_dialog_neg_button. One listener gets both clicks and tells them apart by view id; it has
     * to dismiss the dialog itself. Not shown yet.
     */
    public static Dialog createDialogWithStyle2(Activity activity, String message, String posText, String negText,
                                                View.OnClickListener listener) {
        Dialog dialog = createMessageDialog(activity, null, message);
        TextView pos = (TextView) dialog.findViewById(R.id.jd_dialog_pos_button);
        TextView neg = (TextView) dialog.findViewById(R.id.jd_dialog_neg_button);
        pos.setText(posText);
        neg.setText(negText);
        pos.setOnClickListener(listener);
        neg.setOnClickListener(listener);
        return dialog;
    }

    /**
     * Shows a title and content with cancel on the left and confirm on the right. Either button
     * dismisses the dialog before its listener runs; a null listener only dismisses.
     */
    public static void showContentCommonDialog(Activity activity, String title, String content,
                                               final DialogInterface.OnClickListener cancelListener,
                                               final DialogInterface.OnClickListener confirmListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = createMessageDialog(activity, title, content);
        TextView cancel = (TextView) dialog.findViewById(R.id.jd_dialog_pos_button);
        TextView confirm = (TextView) dialog.findViewById(R.id.jd_dialog_neg_button);
        cancel.setText(R.string.jd_ics_sdk_dialog_cancel);
        confirm.setText(R.string.jd_ics_sdk_dialog_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Tells the user that the named permissions were refused for good and offers to open this
     * app's page in the system settings, where they can be granted.
     *
     * @param permissionNames the refused permissions as shown to the user, e.g. "相机、存储"
     */
    public static void showSettingDialog(final Activity activity, String permissionNames) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getString(R.string.jd_ics_sdk_permission_setting_tip,
                TextUtils.isEmpty(permissionNames) ? "" : permissionNames);
        final Dialog dialog = createMessageDialog(activity, null, message);
        TextView cancel = (TextView) dialog.findViewById(R.id.jd_dialog_pos_button);
        TextView setting = (TextView) dialog.findViewById(R.id.jd_dialog_neg_button);
        cancel.setText(R.string.jd_ics_sdk_dialog_cancel);
        setting.setText(R.string.jd_ics_sdk_dialog_go_setting);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(TAG, "showSettingDialog: no settings screen, " + e.toString());
                }
            }
        });
        dialog.show();
    }

    private static Dialog createMessageDialog(Activity activity, String title, String message) {
        Dialog dialog = creatRequestDialog(activity, R.layout.jd_ics_sdk_show_content_common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) dialog.findViewById(R.id.jd_dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.jd_dialog_content)).setText(message);
        return dialog;
    }
}
