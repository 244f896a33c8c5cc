package com.jd.lib.icssdk.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

/**
 * Modal "loading" dialog of the web chat screen: a spinner and a line of text that can be changed
 * while it shows. The back key does not close it; the screen dismisses it.
 */
public class FragmentLoading extends DialogFragment {

    private TextView mTextView;

    public static FragmentLoading newInstance() {
        return new FragmentLoading();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.jd_ics_sdk_customprogressdialog);
        dialog.setCanceledOnTouchOutside(false);
        mTextView = (TextView) dialog.findViewById(R.id.tv_ics_loading);
        return dialog;
    }

    /**
     * The text line, or null before the dialog was created.
     */
    public TextView getTextView() {
        return mTextView;
    }
}
