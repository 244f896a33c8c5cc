/*
 * Shows a bottom dialog with save and cancel actions for a chat image. The caller creates it with
 * getInstance and registers a RecyclerViewItemClickListener through setClickListener before
 * showing it. onClick reports a save to that listener as item 0, and either button closes the
 * dialog. onStart stretches the window to full size with its content at the bottom.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;

public class FragmentSaveChatImageWindow extends DialogFragment implements View.OnClickListener{

    private RecyclerViewItemClickListener mListener;
    private TextView mSave;
    private TextView mCancle;


    public static FragmentSaveChatImageWindow getInstance() {
        return new FragmentSaveChatImageWindow();
    }

    public void setClickListener(RecyclerViewItemClickListener itemClickListener){
        this.mListener = itemClickListener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View _View = inflater.inflate(R.layout.jd_ics_sdk_fragment_save_chat_image_window, container, false);
        initView(_View);
        return _View;
    }

    private void initView(View view){
        mSave = (TextView) view.findViewById(R.id.image_save);
        mCancle = (TextView) view.findViewById(R.id.image_cancel);

        mSave.setOnClickListener(this);
        mCancle.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);

        // Leaves 30 pixels of decor padding on the left and right, so the buttons are inset from
        // the screen edges. These values are raw pixels, not dp.
        window.getDecorView().setPadding(30, 0, 30, 0);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_save) {
            // A save is reported as position 0 through the item-click callback, so the listener
            // must be set before the user can tap.
            mListener.OnItemClick(0);
        } else if (v.getId() == R.id.image_cancel){
        }
        // Dismisses after either button. Cancel has no other effect.
        dismiss();
    }
}
