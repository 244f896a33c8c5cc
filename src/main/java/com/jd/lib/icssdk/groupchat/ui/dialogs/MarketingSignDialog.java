/*
 * Shows a sign-in result dialog with a status, the current score and, for type 1, the increased
 * score, then closes itself three seconds after it is created. newInstance packs the values into
 * the arguments, and onCreate reads them back and starts the timer. onCreateView fills the cached
 * view, and onDismiss cancels a timer that has not fired yet.
 */
package com.jd.lib.icssdk.groupchat.ui.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

import java.lang.ref.WeakReference;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class MarketingSignDialog extends DialogFragment {
    private static final String TAG = MarketingSignDialog.class.getSimpleName();
    private String mCurrentScore;
    private String mIncreasedScore;
    private String mStatus;
    private View mView;
    private static final int DIALOG_MSG = 0;
    private InnerHandler mHandler;
    /**
     * A value of 1 shows the increased score, 2 hides it, and any other value leaves that view as
     * inflated.
     */
    private int mType;

    /*
     * 新建对象
     */
    public static MarketingSignDialog newInstance(int type, String status, String current, String increased) {
        Bundle args = new Bundle();
        // The Strings and the boxed int are stored as Serializable values. onCreate can still read
        // them back with getString and getInt, since the stored objects are a String and an
        // Integer.
        args.putSerializable("current", current);
        args.putSerializable("status", status);
        args.putSerializable("increased", increased);
        args.putSerializable("type", type);
        MarketingSignDialog marketingSignDialog = new MarketingSignDialog();
        marketingSignDialog.setArguments(args);
        return marketingSignDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentScore = getArguments().getString("current");
            mIncreasedScore = getArguments().getString("increased");
            mStatus = getArguments().getString("status");
            mType = getArguments().getInt("type");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SignDialogTheme);
        mHandler = new InnerHandler(MarketingSignDialog.this);
        // The 3000 ms countdown starts at creation, not when the dialog appears, so a dialog shown
        // later stays up for less time.
        mHandler.sendEmptyMessageDelayed(DIALOG_MSG, 3000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment and reused. It is first removed from its old
        // parent because a view can be attached to only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.jd_ics_sdk_dialog_marketing_sign, container, false);
        }
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        ((TextView) mView.findViewById(R.id.dialog_sign_status_tv)).setText(mStatus);
        ((TextView) mView.findViewById(R.id.dialog_sign_current_score_tv)).setText(mCurrentScore);
        TextView textView = ((TextView) mView.findViewById(R.id.dialog_sign_increased_score_tv));
        try {
            switch (mType){
                case 1:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(mIncreasedScore);
                    break;
                case 2:
                    textView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }

        return mView;
    }

    public void showDialog(FragmentManager fragmentManager) {
        try {
            // A fragment that is already added is removed first, since showing an added fragment
            // again throws; any failure here is only logged.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commit();
            }
            show(fragmentManager, TAG);

        } catch (Exception e) {
            LogUtils.e(TAG, "======ERROR:" + e.toString());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            if (mHandler != null) {
                // Cancels the pending auto-dismiss so it cannot fire after the dialog has already
                // closed.
                mHandler.removeMessages(DIALOG_MSG);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "======ERROR:" + e.toString());
        }
    }

    static class InnerHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the dialog alive; once the dialog is
         * collected, the message is ignored.
         */
        WeakReference<MarketingSignDialog> mReference;

        InnerHandler(MarketingSignDialog marketingSignDialog) {
            this.mReference = new WeakReference<>(marketingSignDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mReference == null || mReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case DIALOG_MSG:
                    // Dismisses while allowing state loss, since the delay may end after the
                    // host's state has been saved.
                    mReference.get().dismissAllowingStateLoss();
                    break;
                default:
                    break;
            }
        }
    }

}
