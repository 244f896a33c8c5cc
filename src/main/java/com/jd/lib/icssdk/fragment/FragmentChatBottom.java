/*
 * Runs the bottom input bar of a chat screen: a text box with a send button, plus three panels
 * (emoji pager, voice input, tool grid) that are inflated from ViewStubs on first use and shown in
 * place of the soft keyboard. Every tap is routed through onClick; showToolContent and
 * hideToolContent switch the panels, guided by the shared mKeyBoardShow flag, which the focus,
 * layout, click and back-key handlers keep updated. Voice input first clears the permission
 * checks, then starts a speech recognizer whose listener parses each result into the text box.
 * Camera and gallery picks return through onActivityResult, which stores the image message,
 * renders it through the host activity's JS bridge and starts the upload. initData supplies the
 * pin and vender id that key the draft and message store calls made in onResume, onPause and
 * onActivityResult.
 */
package com.jd.lib.icssdk.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.ui.activity.ActivityChatting;
import com.jd.lib.icssdk.ui.adapter.SmileyPageAdapter;
import com.jd.lib.icssdk.utils.DialogFactory;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.FileUtils;
import com.jd.lib.icssdk.utils.PermissionsUtil;
import com.jd.lib.icssdk.utils.SpeechRecognizerFactory;
import com.jd.lib.icssdk.utils.UploadImageUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.ui.adapter.ChatJoyPagerAdapter;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentJoyBig;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentJoySmall;
import com.jd.lib.icssdk.widget.EditTextWithSmiley;
import com.jd.lib.icssdk.widget.audiovisualizerview.AudioVisualizerView;
import com.weltetia.sdk.dongdongsmilesdk.SmileyParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * ViewEquiqment chatting activity voice part,input view and so on
 */

public class FragmentChatBottom extends Fragment implements View.OnClickListener, EditTextWithSmiley.KeyCodeBackObserver {
    /**
     * Log tag for every LogUtils call in this fragment.
     */
    public static final String TAG = FragmentChatBottom.class.getSimpleName();

    private static final int SHAKEINPUTTIME = 150;

    /**
     * Whole bottom bar; hideBottomView and showBottomView toggle it, and tapping it closes any
     * open panel.
     */
    private LinearLayout mChattingBottomLayout;

    private ImageButton mVoiceButton;

    /**
     * Inflated once by initSmiley; after that mSmileyLayout is non-null and is reused instead of
     * inflating again.
     */
    private ViewStub mSmileyStub;

    /**
     * Inflated once by initAudio, which then fills mAudioLayout and the audio panel's child views.
     */
    ViewStub mAudioStub;

    /**
     * Inflated once by initTool, which then fills mToolLin and the tool buttons.
     */
    private ViewStub mToolSub;

    /**
     * Stays null until the emoji stub is inflated, so every visibility check on it first tests for
     * null.
     */
    private LinearLayout mSmileyLayout;

    /**
     * Stays null until initAudio runs; isAudioShow and the panel switching treat null as closed.
     */
    RelativeLayout mAudioLayout;

    /**
     * Stays null until initTool runs; isToolShow reports false while it is null.
     */
    private LinearLayout mToolLin;

    /**
     * Header for pager page 1; its background swaps with joy_small on a header tap or a swipe.
     */
    RelativeLayout joy_big;

    /**
     * Header for pager page 0, highlighted when page 0 is current.
     */
    RelativeLayout joy_small;

    private ImageButton mSmileyButton;

    ImageButton mToolBtn;

    /**
     * Shown only while the trimmed input is non-empty, and then it replaces the voice button.
     */
    TextView mSendButton;

    EditTextWithSmiley mInputBox;

    /**
     * Tracks whether the soft keyboard is believed to be up. Focus changes, input-box clicks,
     * hideImm, showImm and onKeyBack set it. showToolContent reads it to decide whether tapping an
     * open panel's button returns to the keyboard or closes everything, and
     * calculateFunctionViewHeight reads it to pick the window's soft input mode.
     */
    boolean mKeyBoardShow;

    /**
     * Pager created by initSmiley with two joy fragments; initSmileyData can replace its adapter.
     */
    private ViewPager mSmileyPager;

    private LinearLayout mIndicatorLayout;

    private TextView mRattingButton;

    private TextView mOrderButton;

    private TextView mHistoryButton;

    private TextView mTvAssociateButton;

    private TextView mCameraButton;

    private TextView mGalleryButton;

    /**
     * Set by initData and passed as a key to the draft, message and chat-list store calls.
     */
    private String mVenderId;

    /**
     * Set by initData; used as the owner key for the stored drafts and messages.
     */
    private String mPin;

    /**
     * Assigned only in initSmileyData; its SMILEY_TAGS array turns a grid item id into tag text.
     */
    SmileyParser mSmileyParser;

    ArrayList<ImageView> mSmileyTagList;

    /**
     * Created in onCreateView and destroyed and nulled in onDestroy; every start, stop, cancel and
     * language call checks it for null first.
     */
    private SpeechRecognizer mSpeechRecognizer;

    /**
     * Tapping it stops listening through stopSpeechRecognizer.
     */
    private TextView mAudioComplete;

    /**
     * Shows the current recognition language; its text is handed to FragmentAudioSwitch when it is
     * tapped.
     */
    private TextView mSelectLanguage;

    private SmileyPageAdapter mSmileyPageAdapter;

    /**
     * Null until the audio panel is inflated, so the recognizer callbacks check it before use.
     */
    AudioVisualizerView mAudioVisualizerView;

    // 定义handler
    Handler mHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that builds the fragment.
        // Messages with what 3 and 4 forward success and failure to the visualizer if it exists;
        // any other code is only logged.
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 3:
                        if (mAudioVisualizerView != null) {
                            mAudioVisualizerView.onRecordSuccess();
                        }
                        break;
                    case 4:
                        if (mAudioVisualizerView != null) {
                            mAudioVisualizerView.onRecordFail();
                        }
                        break;
                    default:
                        LogUtils.e(TAG, "Not case");
                        break;
                }
            }
        }
    };

    /**
     * Request codes for startActivityForResult; they must stay distinct because onActivityResult
     * switches on them. The capture result (16) opens a preview screen, and that screen's result
     * (17) is what actually sends the image.
     */
    public static final int OPEN_CAMERA_REQUEST_CODE = 16;
    public static final int OPEN_CAMERA_VIEW_CODE = 17;
    public static final int OPEN_GALLERY_REQUEST_CODE = 18;

    /**
     * Request codes for permission prompts; onRequestPermissionsResult picks what to do next from
     * them, for example opening the camera after a PERMISSION_CAMERA grant.
     */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    public static final int PERMISSION_GALLERY = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int PERMISSION_AUDIO = 4;

    /**
     * Panel height in dp, used when no measured keyboard height above 140 dp is available.
     */
    private static float DEFAULT_FUNCTION_HEIGHT = 300f;

    /**
     * onPause compares the trimmed current text with this value, so a draft the user did not
     * change is not written again.
     */
    private String mLastDraft;

    /**
     * INVISIBLE also counts as shown here, because the test is only against GONE; returns false
     * before the panel is inflated.
     */
    public boolean isSmileyShow() {
        return mSmileyLayout != null && mSmileyLayout.getVisibility() != View.GONE;
    }

    public boolean isAudioShow() {
        return mAudioLayout != null && mAudioLayout.getVisibility() != View.GONE;
    }

    public boolean isToolShow() {
        return mToolLin != null && mToolLin.getVisibility() != View.GONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container (the fragment manager attaches it), then
        // wires the views and creates the recognizer.
        View view = inflater.inflate(R.layout.jd_ics_sdk_fragment_chat_bottom, container, false);
        initView(view);
        initSpeechRecognizer();
        return view;
    }

    private void initView(View view) {
        // Returning true from the touch listener consumes every touch that reaches this bar, so
        // none of them passes to the views behind it.
        ViewGroup mBtnLayout = (ViewGroup) view.findViewById(R.id.layout_bottom_btn);
        mBtnLayout.setClickable(true);
        mBtnLayout.setOnClickListener(this);
        mBtnLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mVoiceButton = (ImageButton) view.findViewById(R.id.voiceButton);
        mVoiceButton.setOnClickListener(this);

        mSmileyStub = (ViewStub) view.findViewById(R.id.smileyStub);
        mAudioStub = (ViewStub) view.findViewById(R.id.audioStub);
        mToolSub = (ViewStub) view.findViewById(R.id.toolStub);

        mSmileyButton = (ImageButton) view.findViewById(R.id.smileyButton);
        mSmileyButton.setOnClickListener(this);
        mToolBtn = (ImageButton) view.findViewById(R.id.toolBtn);
        // Returning false lets the normal touch handling continue, so the click listener set below
        // still fires.
        mToolBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mToolBtn.setOnClickListener(this);
        mSendButton = (TextView) view.findViewById(R.id.btn_send);
        mSendButton.setOnClickListener(this);


        mInputBox = (EditTextWithSmiley) view.findViewById(R.id.inputBox);
        // Registers this fragment so the input box calls onKeyBack when the back key is pressed.
        mInputBox.registKeyCodeObserver(this);
        mInputBox.setOnClickListener(this);

        // Fires when the box's bottom edge moves up within its parent while the keyboard flag is
        // set. If the emoji or audio panel is visible at that moment, they are closed so the
        // keyboard and a panel are never shown together.
        mInputBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mKeyBoardShow && bottom < oldBottom && oldBottom - bottom > 0) {
                    // Because && binds tighter than ||, this reads as (emoji panel visible) or
                    // (audio panel visible).
                    if (mSmileyLayout != null && mSmileyLayout.getVisibility() == View.VISIBLE || mAudioLayout != null && mAudioLayout.getVisibility() == View.VISIBLE) {
                        hideToolContent();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    mKeyBoardShow = true;
                }
            }
        });

        // Keeps the keyboard flag equal to the box's focus: gaining focus sets it, losing focus
        // clears it.
        mInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyBoardShow = true;
                } else {
                    mKeyBoardShow = false;
                }
            }
        });

        // Switches between the voice and send buttons on every edit. Whitespace-only text counts
        // as empty: "  " trims to "", so the voice button comes back and the send button is
        // hidden.
        mInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String content = s.toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        mSendButton.setBackgroundResource(R.drawable.jim_ic_send_e);
                        mVoiceButton.setVisibility(View.GONE);
                        mSendButton.setVisibility(View.VISIBLE);
                    } else {
                        mSendButton.setBackgroundResource(R.color.c_CCCCCC);
                        mVoiceButton.setVisibility(View.VISIBLE);
                        mSendButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A tap on the bar while any panel is visible closes the panels and brings the keyboard
        // back for the input box; with no panel open, the tap does nothing.
        mChattingBottomLayout = (LinearLayout) view.findViewById(R.id.chattingBottomLayout);
        mChattingBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSmileyLayout != null && mSmileyLayout.getVisibility() == View.VISIBLE || mAudioLayout != null && mAudioLayout.getVisibility() == View.VISIBLE || mToolLin != null && mToolLin.getVisibility() == View.VISIBLE) {
                    hideToolContent();
                    showImm(getContext(), mInputBox);
                }
            }
        });

        // Marks the controls clickable explicitly, apart from the listeners already attached.
        mInputBox.setClickable(true);
        mToolBtn.setClickable(true);
        mSmileyButton.setClickable(true);
        mVoiceButton.setClickable(true);
        mSendButton.setClickable(true);
    }

    /**
     * Destroys any recognizer left from an earlier call before creating a new one. onCreateView
     * can run again for the same fragment instance when its view is rebuilt, and this keeps one
     * recognizer per fragment.
     */
    private void initSpeechRecognizer() {
        if (mSpeechRecognizer != null) {
            try {
                mSpeechRecognizer.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mSpeechRecognizer = SpeechRecognizerFactory.createSpeechRecognizer();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Cancels any active recognition when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        cancelSpeechRecognizer();
    }

    /**
     * Only acts while the audio panel is open: it cancels recognition and closes the panels. Any
     * exception here is only logged.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (isAudioShow()) {
                cancelSpeechRecognizer();
                hideToolContent();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reloads the stored draft into the box each time the fragment comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDraftMsg();
    }

    /**
     * Looks up the draft saved under this pin and vender id with the draft send status. When a
     * non-empty draft is found, its text is loaded with emoji spans, the cursor goes to the end
     * and the box takes focus. Because mLastDraft then equals the stored body, onPause skips the
     * rewrite if the text is left unchanged.
     */
    private void initDraftMsg() {
        Msg msg = DaoMsg.findDraft(mPin, mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
        // mLastDraft holds the stored draft, or null when there is none (also when it was deleted).
        mLastDraft = null;
        if (msg != null && !TextUtils.isEmpty(msg.body_content)) {
            mLastDraft = msg.body_content;
            mInputBox.setText(SmileyParser.getInstance().addSmileySpans(msg.body_content));
            mInputBox.setSelection(mInputBox.getText().length());
            mInputBox.requestFocus();

        }
    }

    /**
     * After this, mSpeechRecognizer is null, so any later start, stop or cancel call does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySpeechRecognizer();
    }

    /**
     * Handles the draft in three cases. Non-empty text that differs from mLastDraft deletes the
     * old draft row, and the host saves the new one. Non-empty text equal to mLastDraft writes
     * nothing. Empty or whitespace-only text deletes the draft and clears the chat-list content.
     * In every case the chat list item is then refreshed, and failures are only printed.
     */
    @Override
    public void onPause() {
        super.onPause();

        //草稿内容
        try {
            if (mInputBox != null && mInputBox.getText() != null) {
                String currentDraft = mInputBox.getText().toString().trim();
                if (!TextUtils.isEmpty(currentDraft)) {
                    if (!currentDraft.equals(mLastDraft)) {
                        LogUtils.d(TAG, "saveDraft");
                        DaoMsg.deleteMsgDraft(mPin, mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
                        ((ActivityChatting) getActivity()).saveDraft(currentDraft);
                    }
                } else {
                    DaoMsg.deleteMsgDraft(mPin, mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
                    DaoMsgList.deleteContent(mPin, mVenderId, "");
                }
                MessageCenterReq.updateChatListItem(mVenderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null token removes every pending callback and message, including volume updates still
        // queued by the recognizer listener.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the identity used for all store queries; it should be set before onResume reads the
     * draft.
     */
    public void initData(String pin, String venderId) {
        mPin = pin;
        mVenderId = venderId;
    }

    /**
     * Returns early if the host activity is gone or destroyed, then dispatches on the view id.
     * Most branches clear the box's focus and cancel any active recognition before opening
     * something else.
     */
    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick");
        if (getActivity() == null || ((ActivityChatting) getActivity()).checkDestroyed() || ((ActivityChatting) getActivity()).isDestroyed) {
            LogUtils.e(TAG, "<------ onClick() activity null ------");
            return;
        }
        int id = view.getId();
        // Whitespace-only input is ignored, but the untrimmed text is sent, so " hi " goes out as
        // " hi ".
        if (id == R.id.btn_send) {
            Editable msg = mInputBox.getText();
            if (msg != null) {
                String content = msg.toString();
                if (!TextUtils.isEmpty(content.trim())) {
                    sendMessage(content);
                }
            }
        } else if (id == R.id.toolBtn) {
            LogUtils.d(TAG, "onClick -----toolBtn");
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            initTool(mToolSub);
            showToolContent(mToolLin);

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_PlusMore", null);
            }
        } else if (id == R.id.voiceButton) {
            mInputBox.clearFocus();
            if (isAudioShow()) {
                setBtnCheckState(null);
            } else {
                setBtnCheckState(view);
            }
            requestAudioPermission();

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_VoiceInput", null);
            }
        } else if (id == R.id.ratingButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            setBtnCheckState(view);
            ModelSdkBase modelSdkBaseRatting = ProtocolFactory.createWebPopupOpen("openWebPopup", "evaluate");
            String levaePageJson = JsonUtils.getInstance().toJson(modelSdkBaseRatting);
            ((ActivityChatting) getActivity()).mJSCallback.callJs(levaePageJson);

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_MoreFunction", "evaluation");
            }
        } else if (id == R.id.galleryButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            requestGalleryPermission();

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_MoreFunction", "photo");
            }
        } else if (id == R.id.cameraButton) {
            cancelSpeechRecognizer();
            requestCameraPermission();

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_MoreFunction", "camera");
            }
        } else if (id == R.id.orderButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            ModelSdkBase modelSdkBaseOrder = ProtocolFactory.createWebPopupOpen("openWebPopup", "orderList");
            String orderPageJson = JsonUtils.getInstance().toJson(modelSdkBaseOrder);
            ((ActivityChatting) getActivity()).mJSCallback.callJs(orderPageJson);

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_MoreFunction", "order");
            }
        } else if (id == R.id.historyButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            ModelSdkBase modelSdkBaseHistory = ProtocolFactory.createWebPopupOpen("openWebPopup", "recent");
            String viewCenterJson = JsonUtils.getInstance().toJson(modelSdkBaseHistory);
            ((ActivityChatting) getActivity()).mJSCallback.callJs(viewCenterJson);

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_MoreFunction", "recentViewer");
            }
        } else if (id == R.id.smileyButton) {
            LogUtils.d(TAG, "onClick -----smileyButton");
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            if (isSmileyShow()) {
                ((ActivityChatting) getActivity()).lockContentHeight();
                hideToolContent();
                ((ActivityChatting) getActivity()).unlockContentHeightDelayed(view);
                showImm(getContext(), mInputBox);
            } else {
                setBtnCheckState(view);
                initSmiley(mSmileyStub);
                showToolContent(mSmileyLayout);
            }

            if (getActivity() instanceof ActivityChatting) {
                ((ActivityChatting) getActivity()).onClickMta(getActivity(), "DongdongChat_Emoticons", null);
            }
        } else if (id == R.id.inputBox) {
            LogUtils.d(TAG, "inputBox---->clicked");
            mKeyBoardShow = true;
            cancelSpeechRecognizer();
            //hide other dialog view
            if (mSmileyLayout != null && mSmileyLayout.isShown() || mAudioLayout != null && mAudioLayout.isShown()) {
                ((ActivityChatting) getActivity()).lockContentHeight();
                hideToolContent();
                ((ActivityChatting) getActivity()).unlockContentHeightDelayed(view);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                setBtnCheckState(null);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else if (id == R.id.audioComplete) {
            stopSpeechRecognizer();
        } else if (id == R.id.selectLanguage) {
            FragmentAudioSwitch fas = FragmentAudioSwitch.newInstance();
            fas.initView(mSelectLanguage, mSelectLanguage.getText().toString(), this);
            fas.show(getActivity().getSupportFragmentManager().beginTransaction(), FragmentAudioSwitch.class.getName());
        } else if (id == R.id.rl_local) {
            mSmileyPager.setCurrentItem(0);
            joy_small.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
            joy_big.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
        } else if (id == R.id.rl_collect) {
            mSmileyPager.setCurrentItem(1);
            joy_big.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
            joy_small.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
        } else if (id == R.id.associateButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            ((ActivityChatting) getActivity()).showBottomDialog(19);
        }
    }


    /**
     * The host sends the text, and clearing the box makes the text watcher bring the voice button
     * back. The keyboard call happens only when the emoji panel has been inflated and is GONE;
     * with a null view, hideImm takes its toggle branch.
     */
    public void sendMessage(String content) {
        ((ActivityChatting) getActivity()).sendText(content);
        mInputBox.setText("");
        if (mSmileyLayout != null && mSmileyLayout.getVisibility() == View.GONE) {
            hideImm(getContext(), null);
        }
    }

    /**
     * Clears all three buttons, then selects the one matching the view's id. A null view, or any
     * other id (for example ratingButton), leaves all three unselected.
     */
    final void setBtnCheckState(View view) {
        mVoiceButton.setSelected(false);
        mSmileyButton.setSelected(false);
        mToolBtn.setSelected(false);
        if (view != null) {
            int id = view.getId();
            if (id == R.id.voiceButton) {
                mVoiceButton.setSelected(true);
            } else if (id == R.id.smileyButton) {
                mSmileyButton.setSelected(true);
            } else if (id == R.id.toolBtn) {
                mToolBtn.setSelected(true);
            }
        }
    }


    /**
     * Returns early if the host activity is gone or destroyed. Each case catches and prints its
     * own exceptions, and super is called once the switch is done.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "------ onActivityResult(), resultCode=" + resultCode + " ------" + "requestCode = " + requestCode + "------");
        if (getActivity() == null || ((ActivityChatting) getActivity()).checkDestroyed() || ((ActivityChatting) getActivity()).isDestroyed) {
            LogUtils.e(TAG, "<------ onActivityResult() activity null ------");
            return;
        }
        switch (requestCode) {
            // Reads the URI kept by FileUtils for the last capture. On Android N and later, that
            // URI's path is not a file path, so the segment starting at the fixed directory marker
            // is appended to the SD card path to rebuild the file location. If the marker is
            // missing, substring throws and the catch only prints the stack trace.
            case OPEN_CAMERA_REQUEST_CODE:
                try {
                    Uri uri = FileUtils.getLastCameraUri();
                    if (uri != null) {
                        LogUtils.d(TAG, "------ onActivityResult(), uri=" + uri.toString() + " ------");
                        String cameraPath = uri.getPath();
                        if (!TextUtils.isEmpty(cameraPath)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                cameraPath = cameraPath.substring(cameraPath.indexOf("/JDIM"), cameraPath.length());
                                cameraPath = FileUtils.getSDCardPath() + cameraPath;
                            }
                            File cacheFile = new File(cameraPath);
                            // If the file exists, it goes to the preview screen, whose result
                            // comes back as OPEN_CAMERA_VIEW_CODE. A media scan is also requested
                            // so the photo shows up in the gallery; a scan failure is only logged.
                            if (cacheFile.exists()) {
                                LogUtils.d(TAG, "------ onActivityResult(), cacheFile.length()=" + cacheFile.length() + " ------");
                                Bundle mBundle = new Bundle();
                                mBundle.putString("localPathOriginal", cameraPath);
                                UIHelper.showCameraView(getActivity(), mBundle, OPEN_CAMERA_VIEW_CODE);

                                try {
                                    MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                                            new String[]{cameraPath}, null, null);
                                } catch (Exception e) {
                                    LogUtils.d(TAG, "------ onActivityResult(), OPEN_CAMERA_REQUEST_CODE=" + e.toString()
                                            + " ------");
                                }

                            } else {
                                LogUtils.d(TAG, "------ onActivityResult(), cacheFile " + cacheFile.getPath() + " not exists ------");
                            }
                        }
                        LogUtils.d(TAG, "------ onActivityResult(), cameraPath=" + cameraPath.toString() + " ------");
                    } else {
                        LogUtils.d(TAG, "------ onActivityResult()  uri is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The preview screen returns the file path. The image is sent with zero width and
            // height, stored as a read, visible message in sending state, drawn in the web view
            // with the same file URL as both original and thumbnail, and then uploaded from that
            // path.
            case OPEN_CAMERA_VIEW_CODE:
                try {
                    if (data != null) {
                        String localPathOriginal = data.getStringExtra("localPathOriginal");

                        String originalUrl = "file://" + localPathOriginal;
                        TcpUpAsk upAsk = (TcpUpAsk) ((ActivityChatting) getActivity()).sendImageMessage(localPathOriginal, localPathOriginal, 0, 0);

                        Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(upAsk);
                        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                        msg.readed = EnumMessageReadStatus.READ.value();
                        msg.originalProtocol = upAsk.packet;
                        msg.isShow = 1;
                        DaoMsg.saveMsg(mPin, msg);

                        ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SENDING.value(),
                                "sdk", EnumMessageDirection.SEND.value(), EnumMessageReadStatus.READ.value(), originalUrl, originalUrl, 0, 0);
                        LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,info:" + info);

                        ModelSdkBase chatMsgShowData = ProtocolFactory.createChatMsgShow(ProtocolConvertBeanUtils.rebuildTcpUpPacket(upAsk), upAsk.type, info);
                        String request = JsonUtils.getInstance().toJson(chatMsgShowData);
                        ((ActivityChatting) getActivity()).mJSCallback.callJs(request);
                        UploadImageUtils uploadImage = new UploadImageUtils(upAsk, ((ActivityChatting) getActivity()).mJSCallback);
                        uploadImage.upload(localPathOriginal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Gallery results carry a list of Image objects and a flag that chooses between
            // sending the original or the thumbnail. Each image is renamed, sized, stored, drawn
            // in the web view and uploaded in turn.
            case OPEN_GALLERY_REQUEST_CODE: //选择图库完成后回调
                try {
                    if (data != null) {
                        ArrayList<Image> imageFiles = (ArrayList<Image>) data.getSerializableExtra("imgInfo");
                        boolean showOriginal = data.getBooleanExtra("showOriginal", false);
                        if (!imageFiles.isEmpty()) {
                            for (int i = 0; i < imageFiles.size(); i++) {
                                // 处理图片名称不能识别的情况
                                Image image = imageFiles.get(i);
                                String originImgPath = image.getImagePath();
                                String thumbImgPath = image.getThumbnailPath();

                                File originImgFile = new File(originImgPath);
                                String originImgName = originImgFile.getName();

                                // If filtering leaves nothing, the old name is kept. The stored
                                // path changes only when the name actually differs and renameTo
                                // succeeds, so a failed rename keeps sending from the old path.
                                String newOriginImgName = FileUtils.filterSpecialAsscii(originImgName);
                                if (TextUtils.isEmpty(newOriginImgName)) {
                                    newOriginImgName = originImgName;
                                }
                                String newOriginImgPath = originImgFile.getParent() + "/" + newOriginImgName;
                                if (!TextUtils.isEmpty(originImgPath) && !originImgPath.equals(newOriginImgPath)) {
                                    if (originImgFile.renameTo(new File(newOriginImgPath))) {
                                        image.setImagePath(newOriginImgPath);
                                    }
                                }

                                // The thumbnail gets the same renaming, and only when it has a
                                // path at all.
                                if (!TextUtils.isEmpty(thumbImgPath)) {
                                    File thumbImgFile = new File(thumbImgPath);
                                    String thumbImgName = thumbImgFile.getName();
                                    String newThumbImgName = FileUtils.filterSpecialAsscii(thumbImgName);
                                    if (TextUtils.isEmpty(newThumbImgName)) {
                                        newThumbImgName = thumbImgName;
                                    }
                                    String newthumbImgPath = thumbImgFile.getParent() + "/" + newThumbImgName;
                                    if (!thumbImgPath.equals(newthumbImgPath) && thumbImgFile.renameTo(new File(newthumbImgPath))) {
                                        image.setThumbnailPath(newthumbImgPath);
                                    }
                                }
                                // The original URL always comes from the image path. With
                                // showOriginal, the upload path prefers the original and falls
                                // back to the thumbnail; without it, the order is reversed. If
                                // both paths are empty, the upload path and the thumb URL are both
                                // empty.
                                String showImagePath;
                                String originalUrl = "file://" + image.getImagePath();
                                String thumbUrl = "";
                                if (showOriginal) {
                                    //原图
                                    if (!TextUtils.isEmpty(image.getImagePath())) {
                                        showImagePath = image.getImagePath();
                                        thumbUrl = "file://" + image.getImagePath();
                                    } else if (!TextUtils.isEmpty(image.getThumbnailPath())) {
                                        showImagePath = image.getThumbnailPath();
                                        thumbUrl = "file://" + image.getThumbnailPath();
                                    } else {
                                        showImagePath = "";
                                    }
                                } else {
                                    //压缩图
                                    if (!TextUtils.isEmpty(image.getThumbnailPath())) {
                                        showImagePath = image.getThumbnailPath();
                                        thumbUrl = "file://" + image.getThumbnailPath();
                                    } else if (!TextUtils.isEmpty(image.getImagePath())) {
                                        showImagePath = image.getImagePath();
                                        thumbUrl = "file://" + image.getImagePath();
                                    } else {
                                        showImagePath = "";
                                    }
                                }

                                // Each axis falls back on its own: a thumbnail of width 200 and
                                // height 0 with an 800x600 original gives 200x600.
                                int thumbWidth = 0;
                                int thumbHeight = 0;
                                if (image.getThumbnailWidth() > 0) {
                                    thumbWidth = image.getThumbnailWidth();
                                } else {
                                    thumbWidth = image.getOriginalWidth();
                                }
                                if (image.getThumbnailHeight() > 0) {
                                    thumbHeight = image.getThumbnailHeight();
                                } else {
                                    thumbHeight = image.getOriginalHeight();
                                }
                                TcpUpAsk upAsk = (TcpUpAsk) ((ActivityChatting) getActivity()).sendImageMessage(image.getImagePath(), image.getThumbnailPath(), thumbWidth, thumbHeight);
                                // A null ask returns from onActivityResult entirely, so later
                                // images in the list are not sent and the super call at the end is
                                // not reached.
                                if (upAsk == null) return;
                                // The message is stored as sending, read and visible, and a
                                // chat-list entry for it is saved too, so the conversation list
                                // reflects the outgoing image.
                                Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(upAsk);
                                msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                                msg.readed = EnumMessageReadStatus.READ.value();
                                msg.originalProtocol = upAsk.packet;
                                msg.isShow = 1;
                                DaoMsg.saveMsg(mPin, msg);
                                MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(upAsk);
                                LogUtils.d(TAG, "sendImg: >>><<<<,msgList:" + msgList);
                                DaoMsgList.save(mPin, msgList);

                                ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SENDING.value(),
                                        "sdk", EnumMessageDirection.SEND.value(), EnumMessageReadStatus.READ.value(), originalUrl, thumbUrl, thumbWidth, thumbHeight);
                                LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,info:" + info);

                                ModelSdkBase chatMsgShowData = ProtocolFactory.createChatMsgShow(ProtocolConvertBeanUtils.rebuildTcpUpPacket(upAsk), upAsk.type, info);
                                String request = JsonUtils.getInstance().toJson(chatMsgShowData);
                                ((ActivityChatting) getActivity()).mJSCallback.callJs(request);
                                UploadImageUtils uploadImage = new UploadImageUtils(upAsk, ((ActivityChatting) getActivity()).mJSCallback);
                                // Uploads the file chosen above: the thumbnail or the original,
                                // depending on showOriginal and on which paths exist.
                                uploadImage.upload(showImagePath);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "<------ onActivityResult() ------");
    }

    /**
     * Needs external storage; without it, only a toast is shown. On N and later, a content URI
     * from the app's ".fileProvider" authority with read and write grants is handed to the camera;
     * earlier releases get a URI from FileUtils. If camera permission is missing, it is requested
     * with PERMISSION_CAMERA, and that result calls openCamera again when nothing was denied.
     */
    public void openCamera() {

        if (FileUtils.hasExternalStorage()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils.d(TAG, "SDK_INT> =24");
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider",
                        FileUtils.createLastCameraPath());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                LogUtils.d(TAG, "SDK_INT<24");
                uri = FileUtils.createLastCameraUri();
            }

            if (uri != null) {
                intent.putExtra("return-data", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                LogUtils.d(TAG, "sendFile + start camera localPathOriginal is ->" + uri.getPath());
                if (PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                    startActivityForResult(intent, OPEN_CAMERA_REQUEST_CODE);
                } else {
                    PermissionsUtil.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA, this);
                }
            }
        } else {
            ToastUtil.showShortToast(R.string.no_sdcard);
        }
    }

    /**
     * With a view, hides the keyboard using that view's window token and clears the flag. With
     * null, it toggles the keyboard, which may open or close it depending on its current state,
     * and sets the flag to true.
     */
    public void hideImm(Context context, View currentFocus) {
        if (context == null) {
            LogUtils.d(TAG, "context is null");
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (currentFocus != null) {
            LogUtils.d(TAG, "hideImm");
            mKeyBoardShow = false;
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            LogUtils.d(TAG, "showImm");
            mKeyBoardShow = true;
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Always focuses the input box first. With a view, it shows the keyboard for that view and
     * sets the flag; with null, it toggles the keyboard and clears the flag.
     */
    public void showImm(Context context, View currentFocus) {
        if (context == null) {
            LogUtils.d(TAG, "context is null");
            return;
        }
        mInputBox.requestFocus();
        mInputBox.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (currentFocus != null) {
            LogUtils.d(TAG, "showImm");
            mKeyBoardShow = true;
            imm.showSoftInput(currentFocus, 0);
        } else {
            LogUtils.d(TAG, "hideImm");
            mKeyBoardShow = false;
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The first call inflates the stub, sizes the panel and leaves it GONE, so the GONE check in
     * showToolContent then opens it. Later calls only recompute the height. The pager holds two
     * fragments: page 0 writes into the input box, and page 1 gets the pin.
     */
    private void initSmiley(ViewStub smileyStub) {
        if (mSmileyLayout != null) {
            calculateFunctionViewHeight(mSmileyLayout);

        } else {
            View view = smileyStub.inflate();
            mSmileyLayout = (LinearLayout) view.findViewById(R.id.smileyLayout);
            calculateFunctionViewHeight(mSmileyLayout);
            mSmileyLayout.setVisibility(View.GONE);
            mSmileyPager = (ViewPager) view.findViewById(R.id.smileyPager);
            mIndicatorLayout = (LinearLayout) view.findViewById(R.id.indicatorLayout);

            joy_small = (RelativeLayout) view.findViewById(R.id.rl_local);
            joy_big = (RelativeLayout) view.findViewById(R.id.rl_collect);

            joy_small.setOnClickListener(this);
            joy_big.setOnClickListener(this);

            List<Fragment> data = new ArrayList<>();
            data.add(new FragmentJoySmall(mInputBox));
            data.add(new FragmentJoyBig(null, mPin));
            ChatJoyPagerAdapter mPagerAdapter = new ChatJoyPagerAdapter(getActivity().getSupportFragmentManager(), data);
            mSmileyPager.setAdapter(mPagerAdapter);
            mSmileyPager.setCurrentItem(0);
            mSmileyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                // Only pages 0 and 1 change the header colours; each highlights its own header and
                // resets the other.
                @Override
                public void onPageSelected(int i) {
                    if (i == 0) {
                        joy_small.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
                        joy_big.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                    }

                    if (i == 1) {
                        joy_big.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
                        joy_small.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Same inflate-once pattern as initSmiley. It also wires the stop and language buttons and
     * picks up the visualizer the recognizer callbacks draw on.
     */
    final void initAudio(ViewStub audioStub) {
        if (mAudioLayout != null) {
            calculateFunctionViewHeight(mAudioLayout);
        } else {
            View view = audioStub.inflate();
            mAudioLayout = (RelativeLayout) view.findViewById(R.id.audioLayout);
            calculateFunctionViewHeight(mAudioLayout);
            mAudioLayout.setVisibility(View.GONE);
            mAudioComplete = (TextView) view.findViewById(R.id.audioComplete);
            mAudioComplete.setOnClickListener(this);
            mSelectLanguage = (TextView) view.findViewById(R.id.selectLanguage);
            mSelectLanguage.setOnClickListener(this);
            mAudioVisualizerView = (AudioVisualizerView) view.findViewById(R.id.audioVisualizer);
        }
    }

    /**
     * Same inflate-once pattern. The associate button is made visible only when the host's switch
     * config exists, its input-prompt flag equals "1", and the host's vender id is not "1";
     * otherwise the layout's own visibility stays. Its click listener is attached either way.
     */
    private void initTool(ViewStub toolStub) {
        if (mToolLin != null) {
            calculateFunctionViewHeight(mToolLin);
        } else {
            View view = toolStub.inflate();
            mToolLin = (LinearLayout) view.findViewById(R.id.toolLayout);
            calculateFunctionViewHeight(mToolLin);
            mToolLin.setVisibility(View.GONE);
            mGalleryButton = (TextView) view.findViewById(R.id.galleryButton);
            mGalleryButton.setOnClickListener(this);
            mCameraButton = (TextView) view.findViewById(R.id.cameraButton);
            mCameraButton.setOnClickListener(this);
            mOrderButton = (TextView) view.findViewById(R.id.orderButton);
            mOrderButton.setOnClickListener(this);
            mHistoryButton = (TextView) view.findViewById(R.id.historyButton);
            mHistoryButton.setOnClickListener(this);
            mRattingButton = (TextView) view.findViewById(R.id.ratingButton);
            mRattingButton.setOnClickListener(this);
            mTvAssociateButton = (TextView) view.findViewById(R.id.associateButton);
            if (((ActivityChatting) getActivity()).mSwitchConfig != null
                    && TextUtils.equals(((ActivityChatting) getActivity()).mSwitchConfig.getShowInputPrompt(), "1")
                    && !TextUtils.equals(((ActivityChatting) getActivity()).mVenderId, "1")) {
                mTvAssociateButton.setVisibility(View.VISIBLE);
            }
            mTvAssociateButton.setOnClickListener(this);
            mTvAssociateButton.setClickable(true);
            mGalleryButton.setClickable(true);
            mCameraButton.setClickable(true);
            mOrderButton.setClickable(true);
            mHistoryButton.setClickable(true);
            mRattingButton.setClickable(true);
        }
    }

    private RecognizerListener miFlytekRecognizerListener = new RecognizerListener() {

        // The peak value is scaled by 1/30, so a reading of 15 becomes 0.5. The update is posted
        // through mHandler, so the visualizer is drawn on that handler's thread.
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            //相当于电波峰值是1-30，所以转换一下让他可以在0-1内变化
            final float volumeNum = (float) ((double) i / 30.0);
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mAudioVisualizerView != null)
                            mAudioVisualizerView.receiveRecordState(volumeNum);
                    }
                });
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if (mAudioVisualizerView != null) {
                mAudioVisualizerView.onBeginSpeech();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (mAudioVisualizerView != null) {
                mAudioVisualizerView.onStopSpeech();
            }
        }

        // Partial and final results both pass through handleResult, which appends to the box. Only
        // the last one tells the visualizer that recording succeeded.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            LogUtils.d(TAG, "handleResult(): >>><<< onResult: isLast:" + isLast);
            handleResult(results, isLast);
            if (isLast) {
                mAudioVisualizerView.onRecordSuccess();
            }
        }

        // Errors are only logged; the panel stays open and the visualizer is not told.
        @Override
        public void onError(SpeechError speechError) {
            LogUtils.d(TAG, "handleResult(): >>><<< onError: speechError:" + speechError);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Joins the first candidate word of each entry. For
     * {"sn":1,"ws":[{"cw":[{"w":"hel"}]},{"cw":[{"w":"lo"}]}]}, the text "hello" is appended to
     * the box and the cursor moves to the end. If the JSON cannot be parsed, the raw result string
     * replaces the box's whole content instead.
     */
    final void handleResult(RecognizerResult results, boolean isLast) {
        LogUtils.d(TAG, "------ handleResult() ------" + ">" + "results.getResultString() ："+results.getResultString() + "isLast :" + isLast);

        HashMap<String, String> mIatResults = new LinkedHashMap<>();
        String json = results.getResultString();
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "------ json analysis exception : json=" + json + ",e:" + e.toString());
            mInputBox.setText(json);
            mInputBox.setSelection(mInputBox.length());
            return;
        }

        LogUtils.d(TAG, "handleResult(): >>><<< text:" + ret.toString());
        // optString gives "" when "sn" is absent. The map is created fresh on each call, so it
        // holds only this result and the loop below yields just that text.
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, ret.toString());

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        mInputBox.append(resultBuffer.toString());
        mInputBox.setSelection(mInputBox.length());
        LogUtils.d(TAG, "<------ handleResult() ------");
    }

    /**
     * Puts a SmileyPageAdapter on mSmileyPager, replacing the adapter set there before, and links
     * grid taps to the input box.
     */
    private void initSmileyData() {
        LogUtils.d(TAG, "------ initSmileyData() ------" + ">");
        mSmileyParser = SmileyParser.getInstance();
        if (mSmileyParser == null)
            mSmileyParser = SmileyParser.getInstance();

        mSmileyTagList = new ArrayList<>();
        mSmileyPageAdapter = new SmileyPageAdapter(getActivity(), AppIcs.getInstance(), mIndicatorLayout, mSmileyTagList);
        mSmileyPager.setAdapter(mSmileyPageAdapter);
        mSmileyPageAdapter.setOnGridViewItemSelectedListener(new SmileyPageAdapter.onGridViewItemSelectedListener() {
            @Override
            public void onSmileyItemSelected(int smileyID) {
                // The delete item removes the one character just before the cursor: with the
                // cursor at 5, index 4 is removed. At 0 there is nothing to delete. Any other id
                // appends that smiley's tag text.
                if (smileyID == ConstantUtils.SMILEY_DELETE) {
                    int code = mInputBox.getSelectionStart();
                    if (code == 0) {
                        return;
                    }
                    code = code - 1;
                    mInputBox.getText().delete(code, code + 1);
                } else {
                    String tag = (String) mSmileyParser.SMILEY_TAGS[smileyID];
                    mInputBox.append(tag);
                }
            }
        });
        // Keeps the page indicator in step with the selected grid page.
        mSmileyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSmileyPageAdapter.setSelectedIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Runs one block per panel, and a block is skipped if its panel was never inflated. For the
     * target panel: if it is GONE, its button is marked, the keyboard is hidden and the panel
     * shown (audio also starts listening). If it is already shown, the selection is cleared; then,
     * with the keyboard flag set, the keyboard is hidden and the panel kept (audio restarts
     * listening), and otherwise every panel closes (audio also cancels). Every other visible panel
     * is hidden, so opening emoji while tools are up swaps one for the other.
     */
    final void showToolContent(View view) {
        if (mAudioLayout != null) {
            if (mAudioLayout == view) {
                if (mAudioLayout.getVisibility() == View.GONE) {
                    setBtnCheckState(mVoiceButton);
                    hideImm(getContext(), view);
                    view.setVisibility(View.VISIBLE);
                    startSpeechRecognizer();
                } else {
                    setBtnCheckState(null);
                    if (mKeyBoardShow) {
                        hideImm(getContext(), view);
                        startSpeechRecognizer();
                    } else {
                        hideToolContent();
                        cancelSpeechRecognizer();
                    }
                }
            } else {
                if (mAudioLayout.getVisibility() == View.VISIBLE) {
                    mVoiceButton.setSelected(false);
                    mAudioLayout.setVisibility(View.GONE);
                    cancelSpeechRecognizer();
                }
            }
        }

        if (mSmileyLayout != null) {
            if (mSmileyLayout == view) {
                if (mSmileyLayout.getVisibility() == View.GONE) {
                    setBtnCheckState(mSmileyButton);
                    hideImm(getContext(), view);
                    view.setVisibility(View.VISIBLE);
                } else {
                    setBtnCheckState(null);
                    if (mKeyBoardShow) {
                        hideImm(getContext(), view);
                    } else {
                        hideToolContent();
                    }
                }
            } else {
                if (mSmileyLayout.getVisibility() == View.VISIBLE) {
                    mSmileyButton.setSelected(false);
                    mSmileyLayout.setVisibility(View.GONE);
                }
            }
        }

        if (mToolLin != null) {
            if (mToolLin == view) {
                if (mToolLin.getVisibility() == View.GONE) {
                    setBtnCheckState(mToolBtn);
                    hideImm(getContext(), view);
                    view.setVisibility(View.VISIBLE);
                } else {
                    setBtnCheckState(null);
                    if (mKeyBoardShow) {
                        hideImm(getContext(), view);
                    } else {
                        hideToolContent();
                    }
                }
            } else {
                if (mToolLin.getVisibility() == View.VISIBLE) {
                    mToolLin.setSelected(false);
                    mToolLin.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the whole bar, closes the keyboard through the input box's window token, and closes
     * every panel.
     */
    public void hideBottomView() {
        mChattingBottomLayout.setVisibility(View.GONE);
        hideImm(getActivity(), mInputBox);
        hideToolContent();
    }

    /**
     * Only makes the bar visible again; panels and keyboard stay as they were.
     */
    public void showBottomView() {
        mChattingBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike hideToolContent, this cancels recognition when it closes the audio panel and does not
     * touch the input box's focus.
     */
    public void checkContentState() {
        setBtnCheckState(null);
        if (mAudioLayout != null && mAudioLayout.getVisibility() != View.GONE) {
            mAudioLayout.setVisibility(View.GONE);
            cancelSpeechRecognizer();
        }

        if (mSmileyLayout != null && mSmileyLayout.getVisibility() != View.GONE) {
            mSmileyLayout.setVisibility(View.GONE);
        }

        if (mToolLin != null && mToolLin.getVisibility() != View.GONE) {
            mToolLin.setVisibility(View.GONE);
        }
    }

    // Closes every open panel and stops listening, whatever the keyboard flag says.
    public void forceHideAllTool() {
        checkContentState();
    }

    /**
     * Clears button states and focus and hides every inflated panel. Recognition keeps running, so
     * callers such as onStop cancel it first.
     */
    public void hideToolContent() {
        setBtnCheckState(null);
        mInputBox.clearFocus();
        if (mAudioLayout != null && mAudioLayout.getVisibility() != View.GONE) {
            mAudioLayout.setVisibility(View.GONE);
        }

        if (mSmileyLayout != null && mSmileyLayout.getVisibility() != View.GONE) {
            mSmileyLayout.setVisibility(View.GONE);
        }

        if (mToolLin != null && mToolLin.getVisibility() != View.GONE) {
            mToolLin.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes a panel to the keyboard height cached under "softInputHeight". If a value is cached, a
     * current positive measurement that differs replaces it in the preferences; a height below 140
     * dp becomes the 300 dp default. With nothing cached, the fresh measurement is used but not
     * stored, and anything at or below 140 dp becomes 300 dp (for example, a measurement of 0
     * gives 300 dp).
     */
    private void calculateFunctionViewHeight(View view) {
        ViewGroup.LayoutParams broad = view.getLayoutParams();
        int softHeight = SharedPreferencesUtil.getInt("softInputHeight", 0);
        if (softHeight > 0) {//已经记住键盘的高度
            int softHeight2 = DisplayUtils.getSoftInputHeight2(getActivity());
            if (softHeight2 > 0 && softHeight2 != softHeight) {//键盘高度发生了变化 更新SP
                softHeight = softHeight2;
                SharedPreferencesUtil.putInt("softInputHeight", softHeight);
            }
            if (softHeight < DisplayUtils.dip2px(140)) {//若过低则使用默认高度
                softHeight = DisplayUtils.dip2px(DEFAULT_FUNCTION_HEIGHT);
            }
            broad.height = softHeight;
        } else {//不清楚键盘高度
            broad.height = DisplayUtils.getSoftInputHeight2(getActivity());
            if (broad.height <= DisplayUtils.dip2px(140)) {
                broad.height = DisplayUtils.dip2px(DEFAULT_FUNCTION_HEIGHT);//为没有记住键盘高度的设备 设置一个合理默认高度
            }
        }
        view.setLayoutParams(broad);
        // While the keyboard is believed up, adjust-nothing stops the window from resizing as the
        // keyboard gives way to the panel. Otherwise the window resizes and the keyboard stays
        // hidden.
        if (mKeyBoardShow) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * When PermissionsUtil.isMNC() is true, a request is always sent: only storage if camera is
     * already held, only camera if storage is held, and both otherwise, including when both are
     * already granted. The PERMISSION_CAMERA result then opens the camera. When isMNC() is false,
     * panels close and the camera opens at once.
     */
    private void requestCameraPermission() {
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
                @Override
                public void onStart() {
                }
            });

            boolean cameraPermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA);
            boolean storagePermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = null;
            if (cameraPermission || storagePermission) {
                if (cameraPermission && !storagePermission) {
                    permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else if (!cameraPermission && storagePermission) {
                    permissions = new String[]{Manifest.permission.CAMERA};
                } else {
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
            } else {
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }

            PermissionsUtil.getInstance().requestPermissions(getActivity(),
                    permissions, PERMISSION_CAMERA, this);
        } else {
            hideToolContent();
            openCamera();
        }
    }

    /**
     * When isMNC() is true, storage is always requested, and the PERMISSION_GALLERY result opens
     * the picker. Otherwise the panels close and the picker opens at once.
     */
    private void requestGalleryPermission() {
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
                @Override
                public void onStart() {
                }
            });
            PermissionsUtil.getInstance().requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GALLERY, this);
        } else {
            hideToolContent();
            Bundle mBundle = new Bundle();
            UIHelper.showPic(getActivity(), mBundle, OPEN_GALLERY_REQUEST_CODE);
        }
    }

    /**
     * Requests only what is missing: with audio held and storage missing, only storage is asked
     * for. When nothing is missing, or isMNC() is false, the audio panel is inflated and opened at
     * once.
     */
    private void requestAudioPermission() {
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
                @Override
                public void onStart() {
                }
            });

            List<String> permissions = new ArrayList<>();
            boolean audioPermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
            boolean storagePermission = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!audioPermission) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!storagePermission) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {
                int size = permissions.size();
                PermissionsUtil.getInstance().requestPermissions(getActivity(),
                        permissions.toArray(new String[size]), PERMISSION_AUDIO, this);
            } else {
                initAudio(mAudioStub);
                showToolContent(mAudioLayout);
            }
        } else {
            initAudio(mAudioStub);
            showToolContent(mAudioLayout);
        }
    }

    /**
     * Empty permission or result arrays end the call without action. Each case joins the labels of
     * denied permissions with "、" for the settings dialog; camera and storage both denied give
     * "camera label、storage label". When a rationale should be shown, the same request is sent
     * again; otherwise the settings dialog opens.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions == null || permissions.length <= 0 || grantResults == null || grantResults.length <= 0) {
            return;
        }
        String permissionGroup = null;
        boolean hasDenyPermission = false;
        switch (requestCode) {
            // Only the first entry is checked. A grant does nothing further; a denial re-asks or
            // opens the settings dialog.
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                        PermissionsUtil.getInstance().requestPermissions(getActivity(),
                                permissions, PERMISSION_WRITE_EXTERNAL_STORAGE, this);
                    } else {
                        DialogFactory.showSettingDialog(getActivity(), getString(R.string.permission_storage));
                    }
                }
                break;
            // Only a denied storage permission counts as a denial here. Without one, the panels
            // close and the picker opens.
            case PERMISSION_GALLERY:
                hasDenyPermission = false;
                permissionGroup = null;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionGroup = !TextUtils.isEmpty(permissionGroup) ? permissionGroup.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);
                        hasDenyPermission = true;
                    }
                }
                if (!hasDenyPermission) {
                    hideToolContent();
                    Bundle mBundle = new Bundle();
                    UIHelper.showPic(getActivity(), mBundle, OPEN_GALLERY_REQUEST_CODE);
                } else {
                    if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                        PermissionsUtil.getInstance().requestPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GALLERY, this);
                    } else {
                        DialogFactory.showSettingDialog(getActivity(), permissionGroup);
                    }
                }

                break;
            // A denied camera or storage permission blocks openCamera. When nothing is denied, the
            // panels close and the camera opens.
            case PERMISSION_CAMERA:
                hasDenyPermission = false;
                permissionGroup = null;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionGroup = !TextUtils.isEmpty(permissionGroup) ? permissionGroup.concat("、").concat(getString(R.string.permission_camera)) : getString(R.string.permission_camera);
                        hasDenyPermission = true;
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionGroup = !TextUtils.isEmpty(permissionGroup) ? permissionGroup.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);
                        hasDenyPermission = true;
                    }
                }
                if (!hasDenyPermission) {
                    hideToolContent();
                    openCamera();
                } else {
                    if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                        PermissionsUtil.getInstance().requestPermissions(getActivity(),
                                permissions, PERMISSION_CAMERA, this);
                    } else {
                        DialogFactory.showSettingDialog(getActivity(), permissionGroup);
                    }
                }
                break;
            // A denied audio or storage permission blocks the panel. When nothing is denied, the
            // audio panel is inflated if needed and opened, which also starts listening.
            case PERMISSION_AUDIO:
                hasDenyPermission = false;
                permissionGroup = null;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionGroup = !TextUtils.isEmpty(permissionGroup) ? permissionGroup.concat("、").concat(getString(R.string.permission_audio)) : getString(R.string.permission_audio);
                        hasDenyPermission = true;
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionGroup = !TextUtils.isEmpty(permissionGroup) ? permissionGroup.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);
                        hasDenyPermission = true;
                    }
                }
                if (!hasDenyPermission) {
                    initAudio(mAudioStub);
                    showToolContent(mAudioLayout);
                } else {
                    if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                        PermissionsUtil.getInstance().requestPermissions(getActivity(),
                                permissions, PERMISSION_AUDIO, this);
                    } else {
                        DialogFactory.showSettingDialog(getActivity(), permissionGroup);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * After a 250 ms delay, closes the emoji and audio panels (the audio one also cancels
     * recognition), clears those two buttons, marks the keyboard as down and restores the resize
     * mode. The tool panel and its button are left as they are.
     */
    @Override
    public void onKeyBack() {
        mInputBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSmileyLayout != null && mSmileyLayout.getVisibility() != View.GONE) {
                    mSmileyLayout.setVisibility(View.GONE);
                }
                if (mAudioLayout != null && mAudioLayout.getVisibility() != View.GONE) {
                    mAudioLayout.setVisibility(View.GONE);
                    cancelSpeechRecognizer();
                }
                mSmileyButton.setSelected(false);
                mVoiceButton.setSelected(false);
                mKeyBoardShow = false;
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }, 250);
    }

    /**
     * Passes the shared listener, so results flow to handleResult. This does nothing after
     * onDestroy.
     */
    public void startSpeechRecognizer() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.startListening(miFlytekRecognizerListener);
        }
    }

    /**
     * Cancels only an active session, which drops any pending result.
     */
    public void cancelSpeechRecognizer() {
        if (mSpeechRecognizer != null) {
            if (mSpeechRecognizer.isListening()) {
                mSpeechRecognizer.cancel();
            }
        }
    }

    /**
     * Ends recording for an active session, leaving it able to deliver the final result.
     */
    public void stopSpeechRecognizer() {
        if (mSpeechRecognizer != null) {
            if (mSpeechRecognizer.isListening()) {
                mSpeechRecognizer.stopListening();
            }
        }
    }

    /**
     * Nulls the field after destroying, so every other recognizer method becomes a no-op.
     */
    public void destroySpeechRecognizer() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    /**
     * Sets the recognizer's "language" parameter; nothing happens once the recognizer has been
     * destroyed.
     */
    public void setSpeechRecognizerLanguage(String language) {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.setParameter("language", language);
        }
    }
}
