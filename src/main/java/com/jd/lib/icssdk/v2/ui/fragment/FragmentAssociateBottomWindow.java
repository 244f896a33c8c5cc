/*
 * Shows a bottom dialog with one toggle for associative input and passes each flip of that toggle
 * to the chat screen that hosts it. Before showing, the caller stores the current setting with a
 * showBottomWindow overload: a ChattingState for ActivityChattingNew hosts or a boolean for
 * ActivityChatting hosts. onResume copies that setting into the toggle. onClick either dismisses
 * the dialog or flips the toggle and calls the host's toogleAssociateSwitch. The runtime type of
 * getActivity() decides which stored value is read and which host method is called.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.activity.ActivityChatting;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.widget.ToggleButton;

/**
 * Bottom dialog with the switch for associative input.
 */

public class FragmentAssociateBottomWindow extends DialogFragment implements View.OnClickListener {

    private ToggleButton mToggleButton;

    public FragmentAssociateBottomWindow() {
    }

    public static FragmentAssociateBottomWindow getInstance() {
        return new FragmentAssociateBottomWindow();
    }


    /**
     * Set by showBottomWindow(ChattingState) and read in onResume only when the host is
     * ActivityChattingNew.
     */
    private ChattingState chattingState;
    /**
     * Set by showBottomWindow(boolean) and read in onResume only when the host is
     * ActivityChatting; it stays false unless set.
     */
    private boolean isOpenAssociate;

    private Context context;

    public void showBottomWindow(ChattingState chattingState) {
        this.chattingState = chattingState;
    }

    public void showBottomWindow(boolean isOpenAssociate) {
        this.isOpenAssociate = isOpenAssociate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before onCreateDialog builds the dialog, for the BottomWindow
        // style and the no-title flag to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.jd_ics_sdk_chat_layout_mode_dialog_associate, container, false);
        initView(content);
        return content;
    }

    private void initView(View view) {
        view.findViewById(R.id.click_view).setOnClickListener(this);
        view.findViewById(R.id.close_comment_dialog_icon).setOnClickListener(this);
        mToggleButton = (ToggleButton) view.findViewById(R.id.tb_ics_bottom_dialog_associate);
        // The toggle shares this listener with the two dismiss targets, so onClick tells all three
        // apart by view id.
        mToggleButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the host is neither chat activity type, the toggle keeps its default state.
        if(getActivity() instanceof ActivityChattingNew){
            // A copy the system recreates was given no state: it takes its screen's.
            if (chattingState == null) {
                chattingState = ((ActivityChattingNew) getActivity()).mChattingState;
            }
            mToggleButton.setOpen(chattingState.isAssociateInputOpen);
        }else if(getActivity() instanceof ActivityChatting){
            mToggleButton.setOpen(isOpenAssociate);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The window fills the whole screen with no decor padding, so the click_view area is part
        // of the dialog, and tapping it dismisses the dialog through onClick.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click_view || v.getId() == R.id.close_comment_dialog_icon) {
            dismiss();
        } else if (v.getId() == R.id.tb_ics_bottom_dialog_associate) {
            // The toggle is flipped first, so the host gets the negation of the new value, which
            // is the value the toggle had before this click: if the toggle was open, this click
            // closes it and true is passed.
            mToggleButton.setOpen(!mToggleButton.isOpen());
            if(getActivity() instanceof ActivityChattingNew){
                ((ActivityChattingNew)getActivity()).getPresenter().toogleAssociateSwitch(!(mToggleButton.isOpen()));
            }else if(getActivity() instanceof ActivityChatting){
                ((ActivityChatting)getActivity()).toogleAssociateSwitch(!(mToggleButton.isOpen()));
            }

        }
    }

}
