/*
 * Shows a full-width language picker dialog, pinned to the bottom of the screen, for speech input
 * in the chat screen. The caller passes in the TextView that shows the chosen language, the
 * current language label and the FragmentChatBottom through initView, and then shows the fragment.
 * onCreateDialog builds the dialog from a layout and highlights the entry whose label matches the
 * current language. Tapping one of the four entries closes the dialog, sets the recognizer
 * language, updates the caller's label and restarts speech recognition. The lifecycle overrides
 * only log and call through to super.
 */
package com.jd.lib.icssdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DialogFactory;
import com.jd.lib.icssdk.utils.DisplayUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class FragmentAudioSwitch extends DialogFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String TAG = FragmentAudioSwitch.class.getName();
    private String mParam1;
    private String mParam2;
    private Dialog mCommentDialog;
    private TextView mSelectLanguageBottom;
    private TextView mSelectLanguage;
    private LinearLayout mLanguageLin;
    private TextView mLanguage1;
    private TextView mLanguage2;
    private TextView mLanguage3;
    private TextView mLanguage4;
    private boolean mIsSelectLanguage;
    private String mDefaultLanguage;
    private String mVenderId;
    private int mVenderType;
    private FragmentChatBottom fragmentChatBottom;

    /**
     * The two strings go into the arguments bundle and onCreate reads them back into mParam1 and
     * mParam2, so they survive fragment re-creation.
     */
    public static FragmentAudioSwitch newInstance(String param1, String param2) {
        FragmentAudioSwitch fragment = new FragmentAudioSwitch();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments bundle is set, so onCreate leaves mParam1 and mParam2 null.
     */
    public static FragmentAudioSwitch newInstance() {
        LogUtils.d(TAG, "------ newInstance() ------>");
        FragmentAudioSwitch fragment = new FragmentAudioSwitch();
        LogUtils.d(TAG, "<------ newInstance() ------");
        return fragment;
    }

    public FragmentAudioSwitch() {
        LogUtils.d(TAG, "------ FragmentEvaluate() ------>");

        LogUtils.d(TAG, "<------ FragmentEvaluate() ------");
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtils.d(TAG, "------ onAttach() ------>");
        super.onAttach(activity);
        LogUtils.d(TAG, "<------ onAttach() ------");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);
        // Lets the back key dismiss the dialog, and setCanceledOnTouchOutside below also lets a
        // tap outside it close the dialog.
        setCancelable(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        LogUtils.d(TAG, "<------ onCreate() ------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "------ onCreateView() ------>");
        LogUtils.d(TAG, "<------ onCreateView() ------");
        // Returns null because all the content is supplied by the Dialog built in onCreateDialog,
        // not by a fragment view.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(TAG, "------ onCreateDialog() ------>");
        // The views are looked up on the dialog, not on a fragment view, because the layout is
        // inflated into the dialog.
        mCommentDialog = DialogFactory.creatRequestDialog(getActivity(),
                R.layout.jd_ics_sdk_activity_audio_switch);
        mSelectLanguage = (TextView) mCommentDialog.findViewById(R.id.selectLanguage);
        mSelectLanguage.setOnClickListener(this);
        mLanguageLin = (LinearLayout) mCommentDialog.findViewById(R.id.language_lin);
        mLanguage1 = (TextView) mCommentDialog.findViewById(R.id.language1);
        mLanguage2 = (TextView) mCommentDialog.findViewById(R.id.language2);
        mLanguage3 = (TextView) mCommentDialog.findViewById(R.id.language3);
        mLanguage4 = (TextView) mCommentDialog.findViewById(R.id.language4);
        mLanguage1.setOnClickListener(this);
        mLanguage2.setOnClickListener(this);
        mLanguage3.setOnClickListener(this);
        mLanguage4.setOnClickListener(this);

        // mDefaultLanguage is set by initView and may be null. Only the entry whose label equals
        // it is highlighted. If none matches, no entry is highlighted.
        if(getString(R.string.jd_chat_audio_language1).equals(mDefaultLanguage)){
            mLanguage1.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }else if(getString(R.string.jd_chat_audio_language2).equals(mDefaultLanguage)){
            mLanguage2.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }else if(getString(R.string.jd_chat_audio_language3).equals(mDefaultLanguage)){
            mLanguage3.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }else if(getString(R.string.jd_chat_audio_language4).equals(mDefaultLanguage)){
            mLanguage4.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }

        mCommentDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mCommentDialog.getWindow();
        // Pins the window to the bottom edge and sets its width to the screen width; the soft
        // keyboard stays hidden and the window resizes if one opens.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtils.getScreenWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LogUtils.d(TAG, "<------ onCreateDialog() ------");
        return mCommentDialog;
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog reads mDefaultLanguage
     * and onClick writes to mSelectLanguageBottom without a null check. The parameter has the same
     * name as the field, so "this." is needed to set the field.
     */
    public void initView(TextView selectLanguage,String mDefaultLanguage, FragmentChatBottom fragmentChatBottom){
        mSelectLanguageBottom = selectLanguage;
        this.mDefaultLanguage = mDefaultLanguage;
        this.fragmentChatBottom = fragmentChatBottom;
    }

    @Override
    public void onClick(View v) {
        // A tap on the selectLanguage view is caught here so that it does nothing.
        if(v.getId() == R.id.selectLanguage){

        }else if (v.getId() == R.id.language1) {
            // Each branch closes the dialog first; dismissAllowingStateLoss avoids an exception
            // when the state was already saved. The recognizer is given a different string from
            // the label: for example, language3 sends jd_chat_audio_yueyu to the recognizer but
            // shows jd_chat_audio_language3 in the caller's TextView.
            dismissAllowingStateLoss();
            mLanguage1.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
            setLanguage(getString(R.string.jd_chat_audio_chinese));
            mSelectLanguageBottom.setText(getString(R.string.jd_chat_audio_language1));
            startListening();
        } else if (v.getId() == R.id.language2) {
            dismissAllowingStateLoss();
            mLanguage2.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
            setLanguage(getString(R.string.jd_chat_audio_english));
            mSelectLanguageBottom.setText(getString(R.string.jd_chat_audio_language2));
            startListening();
        } else if (v.getId() == R.id.language3) {
            dismissAllowingStateLoss();
            mLanguage3.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
            setLanguage(getString(R.string.jd_chat_audio_yueyu));
            mSelectLanguageBottom.setText(getString(R.string.jd_chat_audio_language3));
            startListening();
        } else if (v.getId() == R.id.language4) {
            dismissAllowingStateLoss();
            mLanguage4.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
            setLanguage(getString(R.string.jd_chat_audio_sch));
            mSelectLanguageBottom.setText(getString(R.string.jd_chat_audio_language4));
            startListening();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.d(TAG, "------ onActivityCreated() ------>");
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(TAG, "<------ onActivityCreated() ------");
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "------ onStart() ------>");
        super.onStart();
        LogUtils.d(TAG, "<------ onStart() ------");
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "------ onResume() ------>");
        super.onResume();
        LogUtils.d(TAG, "<------ onResume() ------");
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "------ onPause() ------>");
        super.onPause();
        LogUtils.d(TAG, "<------ onPause() ------");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "------ onStop() ------>");
        super.onStop();
        LogUtils.d(TAG, "<------ onStop() ------");
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG, "------ onDestroyView() ------>");
        super.onDestroyView();
        LogUtils.d(TAG, "<------ onDestroyView() ------");
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "------ onDestroy() ------>");
        super.onDestroy();
        LogUtils.d(TAG, "<------ onDestroy() ------");
    }

    @Override
    public void onDetach() {
        LogUtils.d(TAG, "------ onDetach() ------>");
        super.onDetach();
        LogUtils.d(TAG, "<------ onDetach() ------");
    }

    private void setLanguage(String language){
        // Does nothing when initView was never called or was passed a null FragmentChatBottom.
        if(fragmentChatBottom!=null){
            fragmentChatBottom.setSpeechRecognizerLanguage(language);
        }
    }

    private void startListening(){
        if(fragmentChatBottom!=null){
            // Stops the recognizer before starting it so the new session uses the language just
            // set by setLanguage.
            fragmentChatBottom.stopSpeechRecognizer();
            fragmentChatBottom.startSpeechRecognizer();
        }
    }
}
