/*
 * Bottom sheet that offers call, send-message, copy and cancel actions for a phone number and
 * reports the tapped one to a listener as an int code. The constructor inflates the layout and
 * wires all four buttons to onClick. setPhone fills the description text. Each tap notifies the
 * listener, if one is set, then dismisses the dialog.
 */
package com.jd.lib.icssdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

public class CheckPhoneDialog extends Dialog  implements View.OnClickListener{

    private TextView tv_des;
    private TextView tv_call;
    private TextView tv_send_msg;
    private TextView tv_copy_num;
    private TextView tv_cancel;
    private CheckPhoneDialog.OnCheckPhoneClickListener listener;

    /**
     * Codes passed to OnCheckPhoneClickListener.onClick, one per button.
     */
    public static final int TYPE_CALL = 10010;
    public static final int TYPE_SEND_MSG = 10011;
    public static final int TYPE_COPY = 10012;
    public static final int TYPE_CANCEL = 10013;

    public CheckPhoneDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_bottom_layout_check_phone);
        initConfig();
        initView();
    }

    public CheckPhoneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_bottom_layout_check_phone);
        initConfig();
        initView();
    }

    private void initConfig() {
        Window window = getWindow();
        //设置宽度 全屏
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置Gravity
        window.setGravity(Gravity.BOTTOM);
        // 设置动画
        window.setWindowAnimations(R.style.CustomDialogAnim);

        // 点击外部是否消失
        setCanceledOnTouchOutside(true);
        // 点击返回键是否消失
        setCancelable(true);
    }

    private void initView() {
        tv_des =  (TextView) findViewById(R.id.tv_des);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_send_msg = (TextView) findViewById(R.id.tv_send_msg);
        tv_copy_num = (TextView) findViewById(R.id.tv_copy_num);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        tv_call.setOnClickListener(this);
        tv_send_msg.setOnClickListener(this);
        tv_copy_num.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    public void setOnCheckPhoneClickListener(CheckPhoneDialog.OnCheckPhoneClickListener listener) {
        this.listener = listener;
    }

    public void setPhone(String phone){
        if (tv_des!=null && phone!=null){
            // The number is followed by a fixed prompt; a null number or a missing view leaves the
            // previous text.
            tv_des.setText((new StringBuilder(phone)).append("可能是一个电话号码，你可以"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Defaults to cancel, so the cancel button and any other id map to TYPE_CANCEL.
        int type = CheckPhoneDialog.TYPE_CANCEL;
        if (id == R.id.tv_call) {
            type = CheckPhoneDialog.TYPE_CALL;
        } else if (id == R.id.tv_send_msg) {
            type = CheckPhoneDialog.TYPE_SEND_MSG;
        } else if (id == R.id.tv_copy_num) {
            type = CheckPhoneDialog.TYPE_COPY;
        }
        if (listener != null){
            listener.onClick(type);
        }
        // Dismisses after every tap, whether or not a listener is set.
        this.dismiss();
    }

    public interface OnCheckPhoneClickListener{
        void onClick(int type);
    }
}
