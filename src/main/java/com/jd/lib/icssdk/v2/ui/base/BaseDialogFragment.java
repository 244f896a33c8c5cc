package com.jd.lib.icssdk.v2.ui.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jd.lib.icssdk.R;

/**
 * Base of the bottom dialogs that are built from one layout: onCreateView inflates
 * getLayoutResource() and hands the view to initView. Like the other bottom windows, the dialog
 * window fills the screen and sits at the bottom; a tap on the layout's click_view (the area
 * around the content) or on its iv_close button closes it. Subclasses set their own style in
 * onCreate.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * The layout of the dialog's content.
     */
    public abstract int getLayoutResource();

    /**
     * Looks up and fills the views of the inflated layout.
     */
    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        initView(view);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Layouts without these views are closed by the back key only.
        View clickView = view.findViewById(R.id.click_view);
        if (clickView != null) {
            clickView.setOnClickListener(dismissListener);
        }
        View closeView = view.findViewById(R.id.iv_close);
        if (closeView != null) {
            closeView.setOnClickListener(dismissListener);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
