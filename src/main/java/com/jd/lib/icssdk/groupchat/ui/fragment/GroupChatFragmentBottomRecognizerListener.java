/*
 * Receives speech-recognition callbacks through the iFlytek RecognizerListener interface and
 * passes them to the group chat fragment's bottom bar, which owns this listener. Each callback
 * first checks that the fragment and its activity exist and that the activity is not destroyed. If
 * the check fails, the callback returns after logging. Partial and final results go to the
 * fragment's handleResult. A final result or an error ends the session: the recognizer is
 * cancelled, the button state is reset, the input box gets focus and the keyboard is hidden.
 * Volume updates drive the fragment's audio visualizer.
 */
package com.jd.lib.icssdk.groupchat.ui.fragment;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 语音识别回调
 *
 */
class GroupChatFragmentBottomRecognizerListener implements RecognizerListener {
    /**
     * Fragment whose recognizer, input box, visualizer and button state the callbacks act on. It
     * is set once by the constructor and kept for the listener's lifetime.
     */
    final GroupChatFragmentBottom fragment;

    GroupChatFragmentBottomRecognizerListener(GroupChatFragmentBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBeginOfSpeech() {
        LogUtils.d(GroupChatFragmentBottom.TAG, "------ onBeginOfSpeech() ------>");
        // This guard is repeated in every callback. It casts the host activity to GroupChatActivty
        // and stops if either of its two destroyed flags is set, so no view of a torn-down screen
        // is touched.
        if (fragment == null ||
                fragment.getActivity() == null ||
                (( GroupChatActivty ) fragment.getActivity()).checkDestroyed() ||
                (( GroupChatActivty ) fragment.getActivity()).isDestroyed) {
            LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onBeginOfSpeech() ,this == null ------");
            return;
        }
        LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onBeginOfSpeech() ------");
    }

    @Override
    public void onError(SpeechError error) {
        LogUtils.d(GroupChatFragmentBottom.TAG, "------ onError() ------>");
        if (fragment == null ||
                fragment.getActivity() == null ||
                (( GroupChatActivty ) fragment.getActivity()).checkDestroyed() ||
                (( GroupChatActivty ) fragment.getActivity()).isDestroyed) {
            LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onError() ,this == null ------");
            return;
        }
        // The recognizer is cancelled before any message is chosen, so a failed session ends even
        // when error is null and no toast appears.
        fragment.cancelSpeechRecognizer();
        if (error != null) {
            int errorCode = error.getErrorCode();
            // Known codes map to localized string resources. Code 10118 deliberately shows
            // nothing. Any other code falls back to the library's own plain description of the
            // error.
            switch (errorCode) {
                case 10118:
                    // 不提示
                    break;
                case 20002:
                    ToastUtil.showShortToast(fragment.getString(R.string.ifly_err_network_timeout_20002));
                    break;
                case 20006:
                    ToastUtil.showShortToast(fragment.getString(R.string.ifly_err_audio_record_20006));
                    break;
                case 20005:
                    ToastUtil.showShortToast(fragment.getString(R.string.ifly_err_no_match_20005));
                    break;
                case 20003:
                    ToastUtil.showShortToast(fragment.getString(R.string.ifly_err_network_expection_20003));
                    break;
                case 20001:
                    ToastUtil.showShortToast(fragment.getString(R.string.ifly_err_no_network_20001));
                    break;
                case 20007:
                    ToastUtil.showShortToast(fragment.getString(R.string.ifly_err_no_sppech_20007));
                    break;
                case 20004:
                    ToastUtil.showShortToast(fragment.getString(R.string.ifly_err_invalid_result_20004));
                    break;
                default:
                    ToastUtil.showShortToast(error.getPlainDescription(true));
                    break;
            }
            // Only non-null errors are logged at error level, after the toast has been shown.
            LogUtils.e(GroupChatFragmentBottom.TAG, "<------ RecognizerListener.onError() ,error=" + error.toString());
        }
        // The same reset runs after a final result in onResult: the button state is cleared with
        // null, focus returns to the text box and the soft keyboard is hidden.
        fragment.setBtnCheckState(null);
        fragment.mInputBox.requestFocus();
        fragment.hideImm(fragment.getContext(), null);
        LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onError() ------");
    }

    @Override
    public void onEndOfSpeech() {
        LogUtils.d(GroupChatFragmentBottom.TAG, "------ onEndOfSpeech() ------>");
        if (fragment == null ||
                fragment.getActivity() == null ||
                (( GroupChatActivty ) fragment.getActivity()).checkDestroyed() ||
                (( GroupChatActivty ) fragment.getActivity()).isDestroyed) {
            LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onEndOfSpeech() ,this == null ------");
            return;
        }
        LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onEndOfSpeech() ------");
    }

    @Override
    public void onResult(RecognizerResult rlt, boolean isLast) {
        LogUtils.d(GroupChatFragmentBottom.TAG, "------ RecognizerListener.onResult() ------>");
        // Unlike the other callbacks, this one wraps its work in the positive form of the guard.
        // When the fragment is unusable, it logs at error level instead of debug.
        if (fragment != null &&
                fragment.getActivity() != null &&
                !(( GroupChatActivty ) fragment.getActivity()).checkDestroyed() &&
                !(( GroupChatActivty ) fragment.getActivity()).isDestroyed) {
            // Every result, partial or final, is handed to the fragment first. Only the chunk
            // flagged isLast ends the session and resets the input bar.
            fragment.handleResult(rlt, isLast);
            if (isLast) {
                // The final raw result string is logged at info level before the session is torn
                // down.
                LogUtils.i(GroupChatFragmentBottom.TAG, "------ RecognizerListener.onResult()," + "isLast------results:" + rlt.getResultString() + "isLast : " + isLast);
                fragment.cancelSpeechRecognizer();
                fragment.setBtnCheckState(null);
                fragment.mInputBox.requestFocus();
                fragment.hideImm(fragment.getContext(), null);
            } else {
                LogUtils.d(GroupChatFragmentBottom.TAG, "<------ RecognizerListener.onResult() ------");
            }
        } else {
            LogUtils.e(GroupChatFragmentBottom.TAG, "<------ RecognizerListener.onResult() ,this == null ------");
        }

    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {
        // This guard logs with the onEvent label rather than its own name.
        if (fragment == null ||
                fragment.getActivity() == null ||
                (( GroupChatActivty ) fragment.getActivity()).checkDestroyed() ||
                (( GroupChatActivty ) fragment.getActivity()).isDestroyed) {
            LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onEvent() ,this == null ------");
            return;
        }
        try {
            // The reported level is multiplied by 8 before reaching the visualizer, so a level of
            // 5 is drawn as 40. Any exception is printed and swallowed, so a drawing failure does
            // not break the recognition callbacks.
            fragment.mAudioVisualizerView.setVolume(i * 8);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
        LogUtils.d(GroupChatFragmentBottom.TAG, "------ onEvent() ------>");
        if (fragment == null ||
                fragment.getActivity() == null ||
                (( GroupChatActivty ) fragment.getActivity()).checkDestroyed() ||
                (( GroupChatActivty ) fragment.getActivity()).isDestroyed) {
            LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onEvent() ,this == null ------");
            return;
        }
        // Events are only logged with their type and two integer arguments. None of them change
        // the fragment, and the bundle is ignored.
        LogUtils.i(GroupChatFragmentBottom.TAG, "------ RecognizerListener.onEvent() ,eventType=" + i + ",arg1=" + i1 + ",arg2=" + i2);
        LogUtils.d(GroupChatFragmentBottom.TAG, "<------ onEvent() ------");
    }
}
