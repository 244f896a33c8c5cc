/*
 * Shows a bottom-anchored dialog that lists four speech-recognition languages and applies the
 * picked one to the chat input that opened it. Through one of the initView overloads, the caller
 * hands over the label view to update, the current language label, and either a FragmentChatBottom
 * or a GroupChatFragmentBottom. This must happen before the dialog is created, because
 * onCreateDialog uses the label to highlight the current option. Each option click dismisses the
 * dialog, sends a recognizer language string to whichever bottom fragment is set, writes the
 * option's label into the caller's view and restarts recognition.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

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
import com.jd.lib.icssdk.groupchat.ui.fragment.GroupChatFragmentBottom;
import com.jd.lib.icssdk.utils.DialogFactory;
import com.jd.lib.icssdk.utils.DisplayUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class FragmentAudioSwitch extends DialogFragment implements View.OnClickListener {

    /**
     * The full class name, used as the log tag for the lifecycle traces below.
     */
    public static final String TAG = FragmentAudioSwitch.class.getName();
    /**
     * the fragment initialization parameters
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Together with ARG_PARAM1, these are the Bundle keys for the two strings given to
     * newInstance(String, String); onCreate reads both back from the arguments.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private int mVenderType;

    private String mVenderId;
    private TextView mSelectLanguage;
    private Dialog mCommentDialog;
    private boolean mIsSelectLanguage;
    private String mDefaultLanguage;
    private LinearLayout mLanguageLin;
    private TextView mLanguage1;
    private TextView mLanguage2;
    private TextView mLanguage3;
    private TextView mLanguage4;
    /**
     * This is the caller's label view, set only through initView; it must be set before any option
     * is clicked, because every click writes its label here.
     */
    private TextView mSelectLanguageBottom;
    /**
     * Each initView overload sets one of these two fields; setLanguage and startListening forward
     * to whichever of them is not null.
     */
    private FragmentChatBottom fragmentChatBottom;
    private GroupChatFragmentBottom mGroupChatFragmentBottom;

    /**
     * Stores both strings in the arguments Bundle for onCreate to read; the no-argument factory
     * sets no arguments, so both fields then stay null.
     */
    public static FragmentAudioSwitch newInstance(String param1, String param2) {
        FragmentAudioSwitch fragment = new FragmentAudioSwitch();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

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

    /**
     * This override and the other lifecycle overrides below only add entry and exit log lines
     * around the superclass call.
     */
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
        // Lets Back cancel the dialog; setCanceledOnTouchOutside in onCreateDialog also lets a tap
        // outside the dialog cancel it.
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
        // Returns no view, because the content comes from the dialog that onCreateDialog builds
        // from its own layout.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(TAG, "------ onCreateDialog() ------>");

        // The dialog is built here, so each findViewById below searches this dialog's content and
        // not a fragment view.
        mCommentDialog = DialogFactory.creatRequestDialog(getActivity(),R.layout.jd_ics_sdk_activity_audio_switch);
        mSelectLanguage = (TextView) mCommentDialog.findViewById(R.id.selectLanguage);
        mSelectLanguage.setOnClickListener(this);

        mLanguageLin = (LinearLayout) mCommentDialog.findViewById(R.id.language_lin);

        mLanguage1 = (TextView) mCommentDialog.findViewById(R.id.language1);
        mLanguage2 = (TextView) mCommentDialog.findViewById(R.id.language2);
        mLanguage3 = (TextView) mCommentDialog.findViewById(R.id.language3);
        mLanguage4 = (TextView) mCommentDialog.findViewById(R.id.language4);

        // All four options share this listener, and onClick tells them apart by view id.
        mLanguage1.setOnClickListener(this);
        mLanguage2.setOnClickListener(this);
        mLanguage3.setOnClickListener(this);
        mLanguage4.setOnClickListener(this);

        // mDefaultLanguage is set through initView and may be null. It is compared with the label
        // strings, not the recognizer strings. If nothing matches, no option is highlighted.
        if(getString(R.string.jd_chat_audio_language1).equals(mDefaultLanguage)){
            // Only the matching option is recoloured: a mDefaultLanguage equal to the language2
            // label colours mLanguage2 and leaves the other three at their layout colour.
            mLanguage1.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }else if(getString(R.string.jd_chat_audio_language2).equals(mDefaultLanguage)){
            mLanguage2.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }else if(getString(R.string.jd_chat_audio_language3).equals(mDefaultLanguage)){
            mLanguage3.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }else if(getString(R.string.jd_chat_audio_language4).equals(mDefaultLanguage)){
            mLanguage4.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
        }

        mCommentDialog.setCanceledOnTouchOutside(true);
        Window window = mCommentDialog.getWindow();

        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wl = window.getAttributes();
        // The width is set to the full screen width so the bottom-anchored dialog spans edge to
        // edge, while the height keeps its layout value.
        wl.width = DisplayUtils.getScreenWidth();

        window.setAttributes(wl);
        // Keeps the soft keyboard hidden when the dialog opens and lets the window resize if the
        // keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LogUtils.d(TAG, "<------ onCreateDialog() ------");
        return mCommentDialog;
    }

    /**
     * Stores the caller's references for the one-to-one chat bottom bar; call it before the dialog
     * is shown so that onCreateDialog can highlight the default label.
     */
    public void initView(TextView mSelectLanguageBottom, String mDefaultLanguage,FragmentChatBottom fragmentChatBottom){
        this.mSelectLanguageBottom = mSelectLanguageBottom;
        this.mDefaultLanguage = mDefaultLanguage;
        this.fragmentChatBottom = fragmentChatBottom;

    }

    /**
     * Group-chat form of initView: it stores the same label view and default label, but picks go
     * to a GroupChatFragmentBottom.
     */
    public void initView(TextView mSelectLanguageBottom, String mDefaultLanguage,GroupChatFragmentBottom groupchatfragmentbottom,boolean isSelectLanguage){
        this.mSelectLanguageBottom = mSelectLanguageBottom;
        this.mDefaultLanguage = mDefaultLanguage;
        this.mGroupChatFragmentBottom = groupchatfragmentbottom;

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.selectLanguage){
            // the header itself does nothing
        }else if(v.getId() == R.id.language1){
            // Every option branch runs the same steps in order: dismiss, highlight, set the
            // recognizer language, update the caller's label, then restart listening.
            // dismissAllowingStateLoss does not throw if the host's state has already been saved.
            // Option 1, for example, sends the jd_chat_audio_chinese string to the recognizer but
            // shows the jd_chat_audio_language1 label, so the two values come from different
            // resources.
            dismissAllowingStateLoss();
            mLanguage1.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
            setLanguage(getString(R.string.jd_chat_audio_chinese));
            mSelectLanguageBottom.setText(getString(R.string.jd_chat_audio_language1));
            startListening();

        }else if(v.getId() == R.id.language2){
            dismissAllowingStateLoss();
            mLanguage2.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
            setLanguage(getString(R.string.jd_chat_audio_english));
            mSelectLanguageBottom.setText(getString(R.string.jd_chat_audio_language2));
            startListening();
        }else if(v.getId() == R.id.language3){
            dismissAllowingStateLoss();
            mLanguage3.setTextColor(getResources().getColor(R.color.jd_ics_sdk_audio_language_select));
            setLanguage(getString(R.string.jd_chat_audio_yueyu));
            mSelectLanguageBottom.setText(getString(R.string.jd_chat_audio_language3));
            startListening();
        }else if(v.getId() == R.id.language4){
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

    /**
     * Passes the recognizer language string to each bottom fragment that is set; if neither is
     * set, picking an option changes nothing.
     */
    private void setLanguage(String language){

        if(fragmentChatBottom != null){
            fragmentChatBottom.setSpeechRecognizerLanguage(language);
        }

        if(mGroupChatFragmentBottom != null){
            mGroupChatFragmentBottom.setSpeechRecognizerLanguage(language);
        }
    }

    /**
     * Stops and then starts each recognizer that is set; onClick calls setLanguage before this, so
     * listening restarts after the new language has been handed over.
     */
    private void startListening(){
        if(fragmentChatBottom != null){
            fragmentChatBottom.stopSpeechRecognizer();
            fragmentChatBottom.startSpeechRecognizer();
        }

        if(mGroupChatFragmentBottom != null){
            mGroupChatFragmentBottom.stopSpeechRecognizer();
            mGroupChatFragmentBottom.startSpeechRecognizer();
        }
    }
}
