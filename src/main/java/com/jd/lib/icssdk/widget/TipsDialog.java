/*
 * A two-button confirmation dialog: the constructor sets the layout, sizes the window to its
 * content, finds the text views and wires the buttons. Either button reports to the optional
 * OnTipsClickListener and then dismisses the dialog. Each text setter changes its label only for a
 * non-empty string; otherwise the layout's own text stays.
 */
package com.jd.lib.icssdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

public class TipsDialog extends Dialog {

    private TextView cancelTv;
    private TextView confirmTv;
    private TextView tipsTv;

    OnTipsClickListener listener;

    public TipsDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public TipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // Must come before initView, which looks up the text views inside this layout.
        setContentView(R.layout.dialog_tips_layout);
        initConfig();
        initView();
        initListener();
    }

    private void initConfig() {
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A touch outside closes the dialog without calling either listener method, since only the
        // button clicks call them.
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        tipsTv = findViewById(R.id.tips_tv);
        cancelTv = findViewById(R.id.cancel_tv);
        confirmTv = findViewById(R.id.confirm_tv);
    }

    private void initListener() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and when no listener is set the button still
                // closes the dialog.
                if(listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    public void setOnTipsClickListener(OnTipsClickListener listener) {
        this.listener = listener;
    }

    public void setTips(String tips) {
        // Null or empty text is ignored, so the text from the layout is kept.
        if(TextUtils.isEmpty(tips))
            return;

        if(tipsTv == null)
            return;

        tipsTv.setText(tips);
    }

    public void setCancelText(String str) {
        if(TextUtils.isEmpty(str))
            return;

        if(cancelTv == null)
            return;

        cancelTv.setText(str);
    }

    public void setConfirmText(String str) {
        if(TextUtils.isEmpty(str))
            return;

        if(confirmTv == null)
            return;

        confirmTv.setText(str);
    }

    /**
     * Set through setOnTipsClickListener; onCancel comes from the cancel view and onConfirm from
     * the confirm view.
     */
    public interface OnTipsClickListener {
        void onCancel();
        void onConfirm();
    }
}
