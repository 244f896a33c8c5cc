/*
 * Shows a one-button dialog telling the user they were signed in elsewhere. It uses the server's
 * message text, or a default string when that text is empty. Pressing OK dismisses the dialog and
 * calls finishAllActivity.
 */
package com.jd.lib.icssdk.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DialogFactory;

import jd.cdyjy.jimcore.ics.utils.ActivityManagerUtil;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatError;

class PuntedDialogRunnable implements Runnable {
	final BaseActivity activity;
	final Activity currentActivity;
	final TcpDownChatError tcpDownChatError;

	PuntedDialogRunnable(BaseActivity activity, TcpDownChatError tcpDownChatError, Activity currentActivity) {
		this.activity = activity;
		this.tcpDownChatError = tcpDownChatError;
		this.currentActivity = currentActivity;
	}

	@Override public void run() {
		// An empty or null msgtext falls back to the you_punted_by_another resource string.
		String msgtext = !TextUtils.isEmpty(tcpDownChatError.body.msgtext) ? tcpDownChatError.body.msgtext
				: activity.getString(R.string.you_punted_by_another);
		// The dialog is built on currentActivity but stored in activity.mDialog. The click
		// listener reaches it through that field to dismiss it.
		activity.mDialog = DialogFactory.createDialogWithStyle1(// 构造
				currentActivity, msgtext, currentActivity.getString(R.string.jd_dd_ok), new View.OnClickListener() {// 设置按钮监听器
					@Override public void onClick(View v) {
						try {
							activity.mDialog.dismiss();
							ActivityManagerUtil.getInstance().finishAllActivity();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		activity.mDialog.show();// 显示

	}
}
