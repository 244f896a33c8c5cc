/*
 * Drives the bottom bar of a chat screen: the text box, the send button, and three panels inflated
 * on first use (smiley pages, voice dictation, and a tool grid with gallery, camera, order,
 * history, rating, suggestion and red-packet buttons). Clicks funnel through onClick, which
 * inflates panels via the initX methods and toggles them with showToolContent, launches pickers
 * and camera intents, and starts permission requests whose outcomes are handled in
 * onRequestPermissionsResult. Picked or captured media comes back in onActivityResult, where each
 * item is sent through the hosting ActivityChattingNew's presenter, stored as a Msg, added to the
 * visible list and uploaded. The mKeyBoardShow flag, panel visibility and button selection state
 * are shared by hideImm, showImm, showToolContent and calculateFunctionViewHeight. initData
 * supplies the pin, vender id and chatting state that draft loading in onResume and draft saving
 * in onPause read.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.jd.lib.icssdk.redpacket.RedPacketInfo;
import com.jd.lib.icssdk.redpacket.SendRedPacketResult;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.ui.adapter.SmileyPageAdapter;
import com.jd.lib.icssdk.utils.DialogFactory;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.FileUtils;
import com.jd.lib.icssdk.utils.PermissionsUtil;
import com.jd.lib.icssdk.utils.RecentlyPhotoUtils;
import com.jd.lib.icssdk.utils.SoftInputUtil;
import com.jd.lib.icssdk.utils.SpeechRecognizerFactory;
import com.jd.lib.icssdk.utils.UploadImageUtils;
import com.jd.lib.icssdk.utils.VideoClipsUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity.MsgState;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;
import com.jd.lib.icssdk.v2.ui.adapter.ChatJoyPagerAdapter;
import com.jd.lib.icssdk.widget.BottomDialog;
import com.jd.lib.icssdk.widget.EditTextWithSmiley;
import com.jd.lib.icssdk.widget.OpenAlbumDialog;
import com.jd.lib.icssdk.widget.audiovisualizerview.AudioVisualizerView;
import com.weltetia.common.unification.album.LocalMedia;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.sdk.dongdongsmilesdk.SmileyParser;
import com.weltetia.sdk.jdtoast.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.http.OtherTaskExecutor;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles clicks for its own views and the back-key callback from EditTextWithSmiley; the host
 * must be an ActivityChattingNew, because most paths cast getActivity() to it without checking.
 */
public class FragmentChatBottom extends Fragment implements View.OnClickListener, EditTextWithSmiley.KeyCodeBackObserver {
    public static final String TAG = FragmentChatBottom.class.getSimpleName();
    /**
     * Value passed to SoftInputUtil.InputShake by the touch listeners and by onKeyBack.
     */
    private static final int SHAKEINPUTTIME = 150;
    /**
     * Numerator of the 300/1920 share of the window's root height that calculateFunctionViewHeight
     * falls back to; it is a float so the division keeps its fraction (0.15625).
     */
    private static float DEFAULT_FUNCTION_HEIGHT = 300;
    /**
     * Request codes matched in onRequestPermissionsResult; the gallery, camera and audio helpers
     * send the last three.
     */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    public static final int PERMISSION_GALLERY = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int PERMISSION_AUDIO = 4;
    /**
     * The camera intent returns under OPEN_CAMERA_REQUEST_CODE, the preview screen it then opens
     * returns under OPEN_CAMERA_VIEW_CODE, and the picture picker returns under
     * OPEN_GALLERY_REQUEST_CODE.
     */
    public static final int OPEN_CAMERA_REQUEST_CODE = 16;
    public static final int OPEN_CAMERA_VIEW_CODE = 17;
    public static final int OPEN_GALLERY_REQUEST_CODE = 18;

    ImageButton            mToolBtn;
    private TextView       mAudioComplete;
    private TextView       mRattingButton;
    private TextView       mHistoryButton;
    private TextView       mOrderButton;
    private TextView       mTakeButton;
    private TextView       mCameraButton;
    private TextView       mGalleryButton;
    private TextView       mTvAssociateButton;
    private TextView       mRedPacketButton;
    /**
     * Tool grid root. It stays null until initTool inflates mToolSub, which is why every
     * visibility check tests it for null first.
     */
    private LinearLayout   mToolLin;
    private ViewStub       mToolSub;
    private ImageButton    mSmileyButton;
    private ViewStub       mSmileyStub;
    private ImageButton    mVoiceButton;
    ViewStub     mAudioStub;
    TextView     mSendButton;
    /**
     * True when this code believes the soft keyboard is up. showImm, hideImm and a click on the
     * input box set it; the input box layout listener, showToolContent and
     * calculateFunctionViewHeight read it.
     */
    boolean      mKeyBoardShow;
    String       mPin;
    private String mVenderId;
    /**
     * Set by initData. It supplies EVENT_ID for the draft event, TOKEN_VIDEO for recording, and
     * the vender id and user for red packets.
     */
    ChattingState chattingState;

    private LinearLayout       mChattingBottomLayout;
    private ViewPager          mSmileyPager;
    private SpeechRecognizer   mSpeechRecognizer;
    private SmileyPageAdapter mSmileyPageAdapter;
    ArrayList<ImageView> mSmileyTagList;
    private LinearLayout     mIndicatorLayout;

    /**
     * Draft body loaded by initDraftMsg. onPause skips saving again when the trimmed text still
     * equals it.
     */
    private String mLastDraft;
    /**
     * Tab headers above the two smiley pages. Their backgrounds swap so the current page's tab
     * gets c_F5F6F7 and the other gets c_ffffff.
     */
    RelativeLayout joy_small;
    RelativeLayout joy_big;

    /**
     * Refreshed from AppSetting each time initTool runs. "1" sends the gallery button to
     * VideoClipsUtils.showAlbum and shows the take button in place of the camera button.
     */
    private String mShortVideoSwitch = "0"; // 0 拍照；1 拍视频，默认拍照

    /**
     * A panel counts as shown when it has been inflated and is not GONE, so INVISIBLE also counts;
     * isAudioShow and isToolShow use the same rule.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before initSpeechRecognizer, and both run on every view creation, so a
        // recreated view gets fresh view references and a fresh recognizer.
        View view = inflater.inflate(R.layout.jd_ics_sdk_fragment_chat_bottom, container, false);
        initView(view);
        initSpeechRecognizer();
        return view;
    }

    private void initView(View view) {
        // The whole button row is clickable and uses this fragment as its listener. Its id matches
        // no branch of onClick, so a click on it only passes the activity guard and logs.
        final ViewGroup layout_bottom_btn = (ViewGroup) view.findViewById(R.id.layout_bottom_btn);
        layout_bottom_btn.setClickable(true);
        layout_bottom_btn.setOnClickListener(this);
        layout_bottom_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release the input box is shaken via SoftInputUtil.InputShake. Returning false
                // leaves the event unconsumed, so the normal click still reaches onClick.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtils.i(TAG, "onTouch:" + " layout_bottom_btn ACTION_UP");
                    SoftInputUtil.InputShake(mInputBox, getActivity(), SHAKEINPUTTIME);
                    LogUtils.i(TAG, "isAudioShow " + isAudioShow());
                }
                return false;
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
        // Same release-time shake as the button row, again returning false so onClick still
        // handles the tap.
        mToolBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtils.i(TAG, "onTouch:" + " mToolBtn ACTION_UP");
                    SoftInputUtil.InputShake(mInputBox, getActivity(), SHAKEINPUTTIME);
                }
                return false;
            }
        });
        mToolBtn.setOnClickListener(this);
        mSendButton = (TextView) view.findViewById(R.id.btn_send);
        mSendButton.setOnClickListener(this);
        mInputBox = (EditTextWithSmiley) view.findViewById(R.id.inputBox);
        // Registers this fragment as the box's KeyCodeBackObserver; its onKeyBack callback is
        // defined further down.
        mInputBox.registKeyCodeObserver(this);
        mInputBox.setOnClickListener(this);
        // Each relayout of the input box, such as the window resizing for the keyboard, scrolls
        // the message list to the end while mKeyBoardShow is set. Both SDK branches do the same
        // thing.
        mInputBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (mKeyBoardShow) {
                        ((ActivityChattingNew) getActivity()).smoothScrollToEnd();
                    }
                } else {
                    if (mKeyBoardShow) {
                        ((ActivityChattingNew) getActivity()).smoothScrollToEnd();

                    }
                }
            }
        });
        mInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "onFocusChange");
            }
        });
        mInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text becomes empty and the smiley panel is inflated but not VISIBLE,
                // hideImm runs with a null view, which toggles the soft input and sets
                // mKeyBoardShow. When the panel was never inflated or is VISIBLE, nothing happens.
                // Non-empty text calls onClickInputBox on the box.
                if (mInputBox.getText() == null || mInputBox.getText().length() <= 0) {
                    LogUtils.i(TAG, "onTextChanged ，isEmpty");
                    if (mSmileyLayout == null || mSmileyLayout.getVisibility() == View.VISIBLE) {
                    } else {
                        LogUtils.d(TAG, "hideImm");
                        hideImm(getContext(), null);
                    }
                } else {
                    LogUtils.i(TAG, "onTextChanged ，!isEmpty");
                    mInputBox.onClickInputBox();
                }
                // With suggestions on for this user and vender, the typed text asks for them (empty
                // text clears them).
                ChattingState state = ((ActivityChattingNew) getActivity()).getChattingState();
                // All three tests must pass: the suggestion switch on the state, a non-null
                // switchConfig, and a prompt flag of exactly "1". The text is trimmed first, so "
                // ab " asks for suggestions with "ab".
                if (state.isAssociateInputOpen && state.switchConfig != null && "1".equals(state.switchConfig.getShowInputPrompt())) {
                    ((ActivityChattingNew) getActivity()).getPresenter().getAssociateInputMsg(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mChattingBottomLayout = (LinearLayout) view.findViewById(R.id.chattingBottomLayout);
        mChattingBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mKeyBoardShow) {
                } else {
                    LogUtils.d(TAG, "------ mChattingBottomLayout ------ isSmileyShow");
                }

            }
        });
        mInputBox.setClickable(true);
        mToolBtn.setClickable(true);
        mSmileyButton.setClickable(true);
        mVoiceButton.setClickable(true);
        mSendButton.setClickable(true);
    }

    /**
     * Destroys any recognizer left from an earlier view before creating a new one, so a second
     * onCreateView does not leave two alive. A failing destroy is only printed.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any dictation still listening once the fragment leaves its activity.
        cancelSpeechRecognizer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // EventBus registration is tied to onStart and onStop, so onEventMainThread only receives
        // events while the fragment is started.
        EventBus.getDefault().unregister(this);
        try {
            // Leaving the screen with the voice panel open cancels listening and collapses every
            // panel. Failures here are logged, not rethrown.
            if (isAudioShow()) {
                cancelSpeechRecognizer();
                hideToolContent();
            }
        } catch (final Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The draft is reloaded on every resume and replaces the box text whenever a non-empty
        // draft exists.
        initDraftMsg();
    }

    private void initDraftMsg() {
        // Looks up the stored draft for this pin and vender. mLastDraft is reset first, so a
        // missing or empty draft leaves it null.
        Msg lastDraft = DaoMsg.findDraft(mPin, mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
        mLastDraft = null;
        if (lastDraft != null && !TextUtils.isEmpty(lastDraft.body_content)) {
            mLastDraft = lastDraft.body_content;
            // Smiley codes in the stored text become image spans again, the cursor moves to the
            // end and the box takes focus. Setting the text also fires the TextWatcher in
            // initView.
            mInputBox.setText(SmileyParser.getInstance().addSmileySpans(lastDraft.body_content));
            mInputBox.setSelection(mInputBox.getText().length());
            mInputBox.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing has three outcomes. Changed non-empty text deletes the old draft row and posts a
        // save_draft ChattingEvent carrying the trimmed text. Text equal to mLastDraft writes
        // nothing. Empty text deletes the draft and clears the chat list row's content with an
        // empty string. Whenever the box exists, the chat list item is refreshed afterwards.
        try {
            if (mInputBox != null && mInputBox.getText() != null) {
                final String content = mInputBox.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    if (!content.equals(mLastDraft)) {
                        LogUtils.d(TAG, "saveDraft");
                        DaoMsg.deleteMsgDraft(mPin, mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
                        // Reads chattingState.EVENT_ID, so initData must have run before the first
                        // pause. Any exception is caught below and only printed.
                        EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "save_draft", content));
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
        // Drops every pending callback on mHandler, including the delayed photo dialog from
        // checkNewPhoto.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The host calls this before onResume; the fragment only stores these references.
     */
    public void initData(String pin, String venderId, ChattingState chattingState) {
        this.mPin = pin;
        this.mVenderId = venderId;
        this.chattingState = chattingState;
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick");
        // Clicks are ignored once the activity is gone or being destroyed, because the branches
        // below cast getActivity() to ActivityChattingNew.
        if (getActivity() == null ||
                ((ActivityChattingNew) getActivity()).checkDestroyed() ||
                ((ActivityChattingNew) getActivity()).isDestroyed) {
            LogUtils.e(TAG, "<------ onClick() activity null ------");
            return;
        }
        final int id = v.getId();
        // Send: the text goes out, every panel collapses, and the keyboard is shown again for the
        // next message.
        if (id == R.id.btn_send) {
            sendMessageFromInputText();
            hideToolContent();
            showImm(getContext(), mInputBox);
        } else if (id == R.id.toolBtn) {
            // The input box loses focus and dictation stops. The tool grid is then inflated on
            // first use and toggled by showToolContent.
            LogUtils.d(TAG, "onClick -----toolBtn");
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            initTool(mToolSub);
            showToolContent(mToolLin);
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_PlusMore",null);
            }
        } else if (id == R.id.voiceButton) {
            // The voice button's selection is set before the permission request, so it follows the
            // click even when the panel only opens after a grant. requestAudioPermission itself
            // opens or toggles the panel.
            mInputBox.clearFocus();
            if (isAudioShow()) {
                setBtnCheckState(null);
            } else {
                setBtnCheckState(v);
            }
            requestAudioPermission();
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_VoiceInput",null);
            }
        } else if (id == R.id.ratingButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            setBtnCheckState(v);
            // Rating, order and history each build a web popup protocol through ProtocolFactory,
            // then ask the activity for its bottom dialog with a branch-specific number and flag.
            ProtocolFactory.createWebPopupOpen("openWebPopup","evaluate");
            ((ActivityChattingNew) getActivity()).showBottomDialog(10,false);
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_MoreFunction","evaluation");
            }
        } else if (id == R.id.galleryButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            // With the switch at "1", the album comes from VideoClipsUtils without a permission
            // check. Otherwise the storage permission is checked before the picture picker opens.
            if (TextUtils.equals("1", mShortVideoSwitch)) {
                VideoClipsUtils.showAlbum(getActivity(), null);
            } else {
                requestGalleryPermission();
            }
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_MoreFunction","photo");
            }
        } else if (id == R.id.cameraButton) {
            // This path does not clear input focus. requestCameraPermission hides the panels and
            // opens the camera once permissions allow.
            cancelSpeechRecognizer();
            requestCameraPermission();
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_MoreFunction","camera");
            }
        } else if (id == R.id.takeButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            // One BottomDialog is kept for the fragment's lifetime, but its items and listener are
            // set again on every click.
            if (mDialog == null) {
                mDialog = new BottomDialog(getActivity());
            }
            // Items go to setFunctionConfigList video first, then photo. Each carries its function
            // id for the switch in onItemClick.
            BottomDialog.FunctionItem video =
                    new BottomDialog.FunctionItem(
                            ContextCompat.getColor(getActivity(), R.color.c_FF3B30), 20, "录视频", TYPE_JUMP_VIDEO);
            BottomDialog.FunctionItem photo =
                    new BottomDialog.FunctionItem(
                            ContextCompat.getColor(getActivity(), R.color.c_007aff), 20, "拍照片", TYPE_JUMP_PIC);
            ArrayList<BottomDialog.FunctionItem> functionItems = new ArrayList<>();
            functionItems.add(video);
            functionItems.add(photo);
            mDialog.setFunctionConfigList(functionItems);

            BottomDialog.FunctionItem cancel =
                    new BottomDialog.FunctionItem(
                            ContextCompat.getColor(getActivity(), R.color.c_007aff), 20, "取消", TYPE_CANCEL);
            mDialog.setCancelConfig(cancel);
            mDialog.setFunctionItemClickListener(new BottomDialog.OnFunctionItemClickListener() {
                @Override
                public void onItemClick(DialogInterface dialog, BottomDialog.FunctionItem config) {
                    // An empty TOKEN_VIDEO is passed as an empty string. The video choice opens
                    // the recorder, the photo choice goes straight to openCamera with no
                    // permission check here, and every choice ends with dismiss.
                    int type = config.getFunctionId();
                    String token = "";
                    if (!TextUtils.isEmpty(chattingState.TOKEN_VIDEO)) {
                        token = chattingState.TOKEN_VIDEO;
                    }
                    switch (type) {
                        case TYPE_JUMP_VIDEO:
                            UIHelper.showVideoRecord(getActivity(), null, 0, 0, token);
                            break;
                        case TYPE_JUMP_PIC:
                            openCamera();
                            break;
                        case TYPE_CANCEL:
                            dialog.dismiss();
                            break;
                    }
                    dialog.dismiss();
                }
            });
            mDialog.show();
        } else if (id == R.id.orderButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            ProtocolFactory.createWebPopupOpen("openWebPopup","orderList");
            ((ActivityChattingNew) getActivity()).showBottomDialog(0,true);
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_MoreFunction","order");
            }
        } else if (id == R.id.historyButton) {
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            ProtocolFactory.createWebPopupOpen("openWebPopup","recent");
            ((ActivityChattingNew) getActivity()).showBottomDialog(1,true);
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_MoreFunction","recentViewer");
            }
        } else if (id == R.id.smileyButton) {
            // If the smiley panel is showing, the activity's content height is locked, the panels
            // are hidden, the unlock is scheduled and the keyboard is shown, which swaps panel for
            // keyboard. Otherwise the panel is inflated on first use and toggled open.
            LogUtils.d(TAG, "onClick -----smileyButton");
            mInputBox.clearFocus();
            cancelSpeechRecognizer();
            if (isSmileyShow()) {
                ((ActivityChattingNew) getActivity()).lockContentHeight();
                hideToolContent();
                ((ActivityChattingNew) getActivity()).unlockContentHeightDelayed(v);
                showImm(getContext(), mInputBox);
            } else {
                setBtnCheckState(v);
                initSmiley(mSmileyStub);
                showToolContent(mSmileyLayout);

            }
            if (getActivity() instanceof ActivityChattingNew) {
                ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_Emoticons",null);
            }
        } else if (id == R.id.inputBox) {
            LogUtils.d(TAG, "inputBox---->clicked");
            // Tapping the box marks the keyboard as up and stops dictation. If the smiley or voice
            // panel is on screen, it is hidden between the lock and the delayed unlock of the
            // content height.
            mKeyBoardShow = true;
            cancelSpeechRecognizer();
            if ((mSmileyLayout != null && mSmileyLayout.isShown()) || (mAudioLayout != null && mAudioLayout.isShown())) {
                ((ActivityChattingNew) getActivity()).lockContentHeight();
                hideToolContent();
                ((ActivityChattingNew) getActivity()).unlockContentHeightDelayed(v);
                // Both branches set the window to resize for the keyboard, together with the
                // always-hidden state flag.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                // 关闭展开状态
                setBtnCheckState(null);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else if (id == R.id.audioComplete) {
            // Uses stopListening rather than the cancel used on other paths.
            stopSpeechRecognizer();
        } else if (id == R.id.selectLanguage) {
            // The language picker receives the label view, its current text and this fragment.
            FragmentAudioSwitch fragmentAudioSwitch = FragmentAudioSwitch.newInstance();
            fragmentAudioSwitch.initView(mSelectLanguage, mSelectLanguage.getText().toString(), this);
            fragmentAudioSwitch.show(getActivity().getSupportFragmentManager().beginTransaction(), FragmentAudioSwitch.class.getName());
        } else if (id == R.id.rl_local) {
            // Tab clicks repeat the pager's onPageSelected colouring from initSmiley: rl_local
            // selects page 0 and rl_collect selects page 1.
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
            ((ActivityChattingNew) getActivity()).showBottomDialog(19, false);
        } else if (R.id.btn_red_packet == id) {
			((ActivityChattingNew) getActivity()).getAllocateInfo(chattingState.mVenderId);
        }
    }

    final void sendMessageFromInputText() {
        // The send click is reported even when the box is empty and nothing is sent.
        JDMtaUtils.onClickWithPageId(getActivity(), "DongdongChat_KeyBoardSend", null, "", chattingState.mVenderId, "DongdongChat_Main");
        if (mInputBox != null) {
            Editable message = mInputBox.getText();
            if (message != null) {
                String messageContent = message.toString().trim();
                // Emptiness is judged on trimmed text, but the untrimmed text is sent. So "  hi "
                // goes out with its spaces, and "   " sends nothing.
                if (!TextUtils.isEmpty(messageContent)) {
                    sendMessage(message.toString());
                }
            }
        }
    }

    /**
     * Hands non-empty text to the presenter and clears the box. Clearing fires the TextWatcher
     * with empty text, which runs its own keyboard handling and, with suggestions on, requests
     * them for an empty string.
     */
    public void sendMessage(final String content) {
        if (!TextUtils.isEmpty(content)) {
            ((ActivityChattingNew) getActivity()).getPresenter().sendText(content);
            mInputBox.setText("");
            // This extra hideImm runs only when the smiley panel has been inflated and is GONE. If
            // the panel was never inflated, nothing happens here.
            if (mSmileyLayout != null && mSmileyLayout.getVisibility() == View.GONE) {
                hideImm(getContext(), null);
            }
        }
    }

    /**
     * All three toggles are cleared first, then only voiceButton, smileyButton or toolBtn can
     * become selected. So null or any other view, such as the rating button, leaves all three
     * unselected.
     */
    final void setBtnCheckState(View view) {
        mVoiceButton.setSelected(false);
        mSmileyButton.setSelected(false);
        mToolBtn.setSelected(false);
        if (view == null) {
            return;
        }
        int rid = view.getId();
        if (rid == R.id.voiceButton) {
            mVoiceButton.setSelected(true);
        } else if (rid == R.id.smileyButton) {
            mSmileyButton.setSelected(true);
        } else if (rid == R.id.toolBtn) {
            mToolBtn.setSelected(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "------ onActivityResult(), resultCode=" + resultCode + " ------" + "requestCode = " + requestCode + "------");
        // Results that arrive after the activity is gone or being destroyed are dropped, and
        // super.onActivityResult is skipped as well.
        if (getActivity() == null ||
                ((ActivityChattingNew) getActivity()).checkDestroyed() ||
                ((ActivityChattingNew) getActivity()).isDestroyed) {
            LogUtils.e(TAG, "<------ onActivityResult() activity null ------");
            return;
        }
        try {
            // All branch bodies share one try, so an exception in any of them is printed and
            // control still reaches super.onActivityResult. The early returns below, for null data
            // or a null send result, skip that call.
            switch (requestCode) {
                case OPEN_CAMERA_REQUEST_CODE:
                    // The camera wrote to the file prepared by openCamera, and FileUtils hands
                    // back that last camera Uri.
                    Uri uri = FileUtils.getLastCameraUri();
                    if (uri != null) {
                        LogUtils.d(TAG, "------ onActivityResult(), uri=" + uri.toString() + " ------");
                        String cameraPath = "";
                        if (!TextUtils.isEmpty(cameraPath = uri.getPath())) {
                            // From Android 7 the Uri is a FileProvider content Uri, so its path is
                            // rebuilt as the SD card path plus everything from the marker folder
                            // found with indexOf. If the marker is absent, substring gets -1 and
                            // throws into the outer catch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String realPath = cameraPath.substring(cameraPath.indexOf("/JDIM"), cameraPath.length());
                                cameraPath = FileUtils.getSDCardPath() + realPath;
                            }
                            File cacheFile = new File(cameraPath);
                            // Only an existing file moves on to the preview screen, whose result
                            // returns under OPEN_CAMERA_VIEW_CODE. The scan adds the file to the
                            // MediaStore index, and a scan failure is only logged.
                            if (cacheFile.exists()) {
                                LogUtils.d(TAG, "------ onActivityResult(), cacheFile.length()=" + cacheFile.length() + " ------");
                                final Bundle bundlePhoto = new Bundle();
                                bundlePhoto.putString("localPathOriginal", cameraPath);
                                UIHelper.showCameraView(getActivity(), bundlePhoto, OPEN_CAMERA_VIEW_CODE);
                                try {
                                    MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{cameraPath},
                                            null, null);
                                } catch (Exception e) {
                                    LogUtils.d(TAG, "------ onActivityResult(), OPEN_CAMERA_REQUEST_CODE=" + e.toString() + " ------");
                                }
                            } else {
                                LogUtils.d(TAG, "------ onActivityResult(), cacheFile " + cacheFile.getPath() + " not exists ------");
                            }
                        }
                        LogUtils.d(TAG, "------ onActivityResult(), cameraPath=" + cameraPath.toString() + " ------");
                    } else {
                        LogUtils.d(TAG, "------ onActivityResult()  uri is null");
                    }
                    break;
                case OPEN_CAMERA_VIEW_CODE:
                    if (data != null) {
                        String localPathOriginal = data.getStringExtra("localPathOriginal");
                        String imgOriginalUrl = "file://" + localPathOriginal;
                        int[] widthAndHeight = FileUtils.getImgWidthAndHeight(localPathOriginal);
                        TcpUpAsk tcpUpAsk = (TcpUpAsk) ((ActivityChattingNew) getActivity()).getPresenter().sendImageMessage(localPathOriginal, localPathOriginal, widthAndHeight[0], widthAndHeight[1]);
                        // A null send result returns from the whole method, skipping
                        // super.onActivityResult.
                        if (tcpUpAsk == null) {
                            return;
                        }
                        // The packet is stored as a Msg marked sending, read and shown. It is then
                        // added to the list, uploaded, and saved as the last photo path, so
                        // checkNewPhoto will not offer it again.
                        Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                        msg.readed = EnumMessageReadStatus.READ.value();
                        msg.originalProtocol = tcpUpAsk.packet;
                        msg.isShow = 1;
                        // Unlike the gallery branch, no MsgList row is saved here.
                        DaoMsg.saveMsg(mPin, msg);
                        MsgState msgState = new MsgState(
                                EnumMessageSendStatus.MSG_SENDING.value(),
                                "sdk",
                                EnumMessageDirection.SEND.value(),
                                EnumMessageReadStatus.READ.value(),
                                imgOriginalUrl,
                                imgOriginalUrl,
                                widthAndHeight[0],
                                widthAndHeight[1],
                                EnumReadAck.UNREAD.value());
                        LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,msgState:" + msgState);
                        ((ActivityChattingNew) getActivity()).addNewMessageShow(tcpUpAsk, msgState);
                        //上传图片的实现
                        UploadImageUtils uploadImageUtils = new UploadImageUtils(tcpUpAsk, getActivity());
                        uploadImageUtils.upload(localPathOriginal);
                        RecentlyPhotoUtils.saveLastPath(localPathOriginal);
                    }
                    break;
                case OPEN_GALLERY_REQUEST_CODE:
                    if (data != null) {
                        // Each picked image is sent separately, in list order. A null send result
                        // returns from the whole method, so the rest of the batch is not sent.
                        ArrayList<Image> imgs = (ArrayList<Image>) data.getSerializableExtra("imgInfo");
                        boolean showOriginal = data.getBooleanExtra("showOriginal", false);
                        if (imgs != null && !imgs.isEmpty()) {
                            for (int i = 0; i < imgs.size(); i++) {
                                Image img = imgs.get(i);
                                //过滤特殊字符
                                String pathSource = img.getImagePath();
                                String pathThumb = img.getThumbnailPath();

                                // File names pass through filterSpecialAsscii and the file is
                                // renamed on disk. An empty filtered name keeps the old name, and
                                // a failed rename leaves the Image's path unchanged.
                                File fileSource = new File(pathSource);
                                String fileSourceName = fileSource.getName();
                                String newFileSourceName = FileUtils.filterSpecialAsscii(fileSourceName);
                                if (TextUtils.isEmpty(newFileSourceName)) {
                                    newFileSourceName = fileSourceName;
                                }
                                String dirSource = fileSource.getParent();
                                String newPathSource = dirSource + "/" + newFileSourceName;
                                //重命名原图
                                if (!TextUtils.isEmpty(pathSource) && !pathSource.equals(newPathSource)) {
                                    if (fileSource.renameTo(new File(newPathSource))) {
                                        img.setImagePath(newPathSource);
                                    }
                                }
                                //重命名缩略图
                                if (!TextUtils.isEmpty(pathThumb)) {
                                    File fileThumb = new File(pathThumb);
                                    String fileThumbName = fileThumb.getName();
                                    String newFileThumbName = FileUtils.filterSpecialAsscii(fileThumbName);
                                    if (TextUtils.isEmpty(newFileThumbName)) {
                                        newFileThumbName = fileThumbName;
                                    }
                                    String dirThumb = fileThumb.getParent();
                                    String newPathThumb = dirThumb + "/" + newFileThumbName;
                                    if (!pathThumb.equals(newPathThumb)) {
                                        if (fileThumb.renameTo(new File(newPathThumb))) {
                                            img.setThumbnailPath(newPathThumb);
                                        }
                                    }
                                }

                                // localPath is what gets uploaded and showUri is what gets
                                // displayed. When neither path exists, both are empty strings.
                                final String showUri;
                                final String localPath;
                                // Built after the renaming, so it points at the new name when the
                                // rename worked.
                                final String imageOriginal = "file://" + img.getImagePath();
                                if (showOriginal) { // 发送原图
                                    if (!TextUtils.isEmpty(img.getImagePath())) { // 有原图，用原图
                                        localPath = img.getImagePath();
                                        showUri = "file://" + img.getImagePath();
                                    } else if (!TextUtils.isEmpty(img.getThumbnailPath())) { // 没原图有缩略图用缩略图
                                        localPath = img.getThumbnailPath();
                                        showUri = "file://" + img.getThumbnailPath();
                                    } else {
                                        localPath = "";
                                        showUri = "";
                                    }
                                } else { // 不发原图
                                    if (!TextUtils.isEmpty(img.getThumbnailPath())) { // 有缩略图用缩略图
                                        localPath = img.getThumbnailPath();
                                        showUri = "file://" + img.getThumbnailPath();
                                    } else if (!TextUtils.isEmpty(img.getImagePath())) { // 没缩略图有原图用原图
                                        localPath = img.getImagePath();
                                        showUri = "file://" + img.getImagePath();
                                    } else {
                                        localPath = "";
                                        showUri = "";
                                    }
                                }

                                int pictureW;
                                int pictureH;
                                // Each side independently prefers the thumbnail size when it is
                                // positive. A 0x0 thumbnail with a 4000x3000 original gives
                                // 4000x3000, and a 200x0 thumbnail gives 200x3000.
                                if (img.getThumbnailWidth() > 0) {
                                    pictureW = img.getThumbnailWidth();
                                } else {
                                    pictureW = img.getOriginalWidth();
                                }
                                if (img.getThumbnailHeight() > 0) {
                                    pictureH = img.getThumbnailHeight();
                                } else {
                                    pictureH = img.getOriginalHeight();
                                }
                                // The presenter gets both renamed paths. Besides the Msg row, this
                                // branch also saves a MsgList row built from the same packet.
                                TcpUpAsk tcpUpAsk = (TcpUpAsk) ((ActivityChattingNew) getActivity()).getPresenter().sendImageMessage(img.getImagePath(), img.getThumbnailPath(), pictureW, pictureH);
                                if (tcpUpAsk == null) {
                                    return;
                                }
                                Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                                msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                                msg.readed = EnumMessageReadStatus.READ.value();
                                msg.originalProtocol = tcpUpAsk.packet;
                                msg.isShow = 1;
                                DaoMsg.saveMsg(mPin, msg);
                                MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(tcpUpAsk);
                                LogUtils.d(TAG, "sendImg: >>><<<<,msgList:" + msgList);
                                DaoMsgList.save(mPin, msgList);

                                MsgState msgState = new MsgState(
                                        EnumMessageSendStatus.MSG_SENDING.value(),
                                        "sdk",
                                        EnumMessageDirection.SEND.value(),
                                        EnumMessageReadStatus.READ.value(),
                                        imageOriginal,
                                        showUri,
                                        pictureW,
                                        pictureH,
                                        EnumReadAck.UNREAD.value());
                                LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,msgState:" + msgState);
                                ((ActivityChattingNew) getActivity()).addNewMessageShow(tcpUpAsk, msgState);
                                //上传图片的实现
                                UploadImageUtils u = new UploadImageUtils(tcpUpAsk, getActivity());
                                u.upload(localPath);
                            }
                        }
                    }
                    break;
                // Request code 101 carries a record result, which onRecordResult handles. Null
                // data returns without calling super.
                case 101:
                    if (data != null) {
                        onRecordResult(data);
                    } else {
                        return;
                    }
                    break;
                // Request code 1000 carries a parcelable list under "selcteMedias", which
                // uploadMedia splits into videos and pictures.
                case 1000:
                    if (data != null) {
                        final ArrayList<LocalMedia> localMediaList = data.getParcelableArrayListExtra("selcteMedias");
                        uploadMedia(localMediaList);
                    } else {
                        return;
                    }
                    break;

                // Only resultCode 1024 is handled. Its JSON string is parsed through GsonFactory,
                // and a red packet message goes out only when resCode is 0 and redPacketInfo is
                // present. Missing data or bad JSON is caught and printed inside this case.
                case 10001:
                    try {
                        if (resultCode == 1024){
                        String sendRedPacketResultStr = data.getStringExtra("redPacketResult");
                        SendRedPacketResult sendRedPacketResult = (SendRedPacketResult) GsonFactory.getInstance().formJson(sendRedPacketResultStr, SendRedPacketResult.class);
                        if (sendRedPacketResult != null && sendRedPacketResult.redPacketInfo != null && sendRedPacketResult.resCode == 0) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof ActivityChattingNew) {
                                    ((ActivityChattingNew) activity).getPresenter().sendRedPacketMessage(sendRedPacketResult.redPacketInfo.redPacketId, sendRedPacketResult.redPacketInfo.redPacketDesc, 0);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "<------ onActivityResult() ------");
    }


    /**
     * State 100 reads videoPath and uploads it as a video, and state 101 reads photoPath and sends
     * it as a picture. Any other state, including the default 0 when the extra is missing, does
     * nothing, as does a null path.
     */
    private void onRecordResult(Intent data) {
        final int state = data.getIntExtra("videoRecordReturnState", 0);
        if (state == 100) {
            String path = data.getStringExtra("videoPath");
            if (path != null) {
                uploadVideo(path);
            }
        } else if (state == 101) {
            String path = data.getStringExtra("photoPath");
            if (path != null) {
                // The photo follows the same route as a preview result: one path for original and
                // thumbnail, dimensions read from the file, a sending Msg row, display, upload,
                // and saved as the last photo path.
                final String imgOriginal = path;
                String imgOriginalUrl = "file://" + imgOriginal;
                int[] widthAndHeight = FileUtils.getImgWidthAndHeight(imgOriginal);
                TcpUpAsk tcpUpAsk = (TcpUpAsk) ((ActivityChattingNew) getActivity()).getPresenter().sendImageMessage(imgOriginal, imgOriginal, widthAndHeight[0], widthAndHeight[1]);
                if (tcpUpAsk != null) {
                    Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                    if (msg != null) {
                        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                        msg.readed = EnumMessageReadStatus.READ.value();
                        msg.originalProtocol = tcpUpAsk.packet;
                        msg.isShow = 1;
                        DaoMsg.saveMsg(mPin, msg);
                        MsgState msgState = new MsgState(
                                EnumMessageSendStatus.MSG_SENDING.value(),
                                "sdk",
                                EnumMessageDirection.SEND.value(),
                                EnumMessageReadStatus.READ.value(),
                                imgOriginalUrl,
                                imgOriginalUrl,
                                widthAndHeight[0],
                                widthAndHeight[1],
                                EnumReadAck.UNREAD.value());
                        LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,msgState:" + msgState);
                        ((ActivityChattingNew) getActivity()).addNewMessageShow(tcpUpAsk, msgState);
                        //上传图片的实现
                        UploadImageUtils u = new UploadImageUtils(tcpUpAsk, getActivity());
                        u.upload(imgOriginal);
                        RecentlyPhotoUtils.saveLastPath(imgOriginal);
                    }
                }
            }
        }
    }

    /**
     * Function ids given to the take-button dialog items and switched on in its click listener.
     */
    public static final int TYPE_JUMP_VIDEO = 1; // 录视频
    public static final int TYPE_JUMP_PIC   = 2; // 拍照
    public static final int TYPE_CANCEL     = 3; // 取消

    /**
     * Created on the first take-button click and reused afterwards.
     */
    BottomDialog mDialog;

    /**
     * Language label inside the voice panel; null until initAudio inflates it.
     */
    private TextView mSelectLanguage;

    /**
     * A null or empty list returns, and null entries are skipped. An item whose picture type
     * contains "video" goes to uploadVideo. Every other item goes to sendImageInfo with its path
     * as both original and thumbnail.
     */
    private void uploadMedia(List<LocalMedia> selcteMedias) {
        if (selcteMedias == null || selcteMedias.isEmpty()) {
            return;
        }
        for (int i = 0; i < selcteMedias.size(); i++) {
            LocalMedia localMedia = selcteMedias.get(i);
            if (localMedia != null) {
                if (localMedia.getPictureType().contains("video")) {
                    uploadVideo(localMedia.getPath());
                } else {
                    sendImageInfo(getActivity(), mPin, localMedia.getPath(), localMedia.getPath(), localMedia.getWidth(), localMedia.getHeight());
                }
            }
        }
    }

    /**
     * Sends one local picture. Nothing happens unless the activity, pin and both paths are
     * non-null, and the activity must be an ActivityChattingNew.
     */
    public void sendImageInfo(FragmentActivity activity, String pin, String path, String pathSmall, int localWidth, int localHeight) {
        if (activity != null && pin != null && path != null && pathSmall != null) {
            int pictureW;
            int pictureH;
            // The given sizes are used only if both are non-zero. Otherwise both come from the
            // file, so 1080x0 is replaced by the file's measured pair.
            if (localWidth != 0 && localHeight != 0) {
                pictureW = localWidth;
                pictureH = localHeight;
            } else {
                int[] scales = FileUtils.getImgWidthAndHeight(path);
                pictureW = scales[0];
                pictureH = scales[1];
            }
            String finalPath = path;
            String finalPathThumb = pathSmall;
             {
                String pathSource = path;
                String pathThumb = pathSmall;

                File fileSource = new File(pathSource);
                String fileSourceName = fileSource.getName();
                String newFileSourceName = FileUtils.filterSpecialAsscii(fileSourceName);
                if (TextUtils.isEmpty(newFileSourceName)) {
                    newFileSourceName = fileSourceName;
                }
                String dirSource = fileSource.getParent();
                String newPathSource = dirSource + "/" + newFileSourceName;
                //重命名原图
                if (!TextUtils.isEmpty(pathSource) && !pathSource.equals(newPathSource) && fileSource.renameTo(new File(newPathSource))) {
                    finalPath = newPathSource;
                }
                //重命名缩略图
                if (!TextUtils.isEmpty(pathThumb)) {
                    File fileThumb = new File(pathThumb);
                    String fileThumbName = fileThumb.getName();
                    String newFileThumbName = FileUtils.filterSpecialAsscii(fileThumbName);
                    if (TextUtils.isEmpty(newFileThumbName)) {
                        newFileThumbName = fileThumbName;
                    }
                    String dirThumb = fileThumb.getParent();
                    String newPathThumb = dirThumb + "/" + newFileThumbName;
                    if (!pathThumb.equals(newPathThumb) && fileThumb.renameTo(new File(newPathThumb))) {
                        finalPathThumb = newPathThumb;
                    }
                }
            }
            final String imgOriginal = finalPath;
            final String thumbImgOriginal = finalPathThumb;

            String imgOriginalUrl = "file://" + imgOriginal;

            String showUri;
            String localPath;
            // Unlike the gallery branch, the original is always preferred here, with the thumbnail
            // only as a fallback.
            if (!TextUtils.isEmpty(imgOriginal)) { // 有原图，用原图
                localPath = imgOriginal;
                showUri = "file://" + imgOriginal;
            } else if (!TextUtils.isEmpty(thumbImgOriginal)) { // 没原图有缩略图用缩略图
                localPath = thumbImgOriginal;
                showUri = "file://" + thumbImgOriginal;
            } else {
                localPath = "";
                showUri = "";
            }

            // A null packet or a null converted Msg ends quietly. Otherwise Msg and MsgList rows
            // are saved under the given pin, the message is shown and localPath is uploaded.
            TcpUpAsk tcpUpAsk = (TcpUpAsk) ((ActivityChattingNew) activity).getPresenter().sendImageMessage(imgOriginal, thumbImgOriginal, pictureW, pictureH);

            if (tcpUpAsk != null) {
                Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                if (msg != null) {
                    msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                    msg.readed = EnumMessageReadStatus.READ.value();
                    msg.originalProtocol = tcpUpAsk.packet;
                    msg.isShow = 1;
                    DaoMsg.saveMsg(pin, msg);
                    MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList(tcpUpAsk);
                    LogUtils.d(TAG, "sendImg: >>><<<<,msgList:" + msgList);
                    DaoMsgList.save(pin, msgList);

                    MsgState msgState = new MsgState(
                            EnumMessageSendStatus.MSG_SENDING.value(),
                            "sdk",
                            EnumMessageDirection.SEND.value(),
                            EnumMessageReadStatus.READ.value(),
                            imgOriginalUrl,
                            showUri,
                            pictureW,
                            pictureH,
                            EnumReadAck.UNREAD.value());
                    LogUtils.d(TAG, "FragmentChatBottom: onClick(): >>><<< tv_photo_send event: >>><<<<,msgState:" + msgState);
                    ((ActivityChattingNew) activity).addNewMessageShow(tcpUpAsk, msgState);
                    //上传图片的实现
                    UploadImageUtils u = new UploadImageUtils(tcpUpAsk, activity);
                    u.upload(localPath);
                }

            }
        }
    }

    /**
     * Everything in run executes on a thread from OtherTaskExecutor, including the casts to the
     * activity and addNewMessageShow; the caller returns at once.
     */
    private void uploadVideo(final String path) {
        OtherTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoClipsUtils.VideoBean videoBean = VideoClipsUtils.getVideoInfo(path);
                // 本地路径 前缀是 file://
                MsgState msgState = new MsgState(
                        EnumMessageSendStatus.MSG_SENDING.value(),
                        "sdk",
                        EnumMessageDirection.SEND.value(),
                        EnumMessageReadStatus.READ.value(),
                        "",
                        "file://" + path,
                        0,
                        0,
                        EnumReadAck.UNREAD.value(),
                        "MSG_VIDEO",
                        0,
                        path,
                        videoBean.videoWidth,
                        videoBean.videoHeight,
                        videoBean.duration ,"6",
                        videoBean.cache_path_image);
                // The presenter receives the whole MsgState. No UploadImageUtils step runs for
                // video here, and only a Msg row is saved.
                TcpUpAsk tcpUpAsk = (TcpUpAsk) ((ActivityChattingNew) getActivity()).getPresenter().sendVideoMsg(msgState);
                if (tcpUpAsk != null) {
                    Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                    if (msg != null) {
                        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                        msg.readed = EnumMessageReadStatus.READ.value();
                        msg.originalProtocol = tcpUpAsk.packet;
                        msg.isShow = 1;
                        DaoMsg.saveMsg(mPin, msg);
                        LogUtils.d(TAG, "FragmentChatBottom: uploadVideo(): >>><<< event: >>><<<<,msgState:" + msgState);
                        ((ActivityChattingNew) getActivity()).addNewMessageShow(tcpUpAsk, msgState);
                    }

                }
            }
        });
    }

    public void openCamera() {
        // Without external storage, a short toast is shown and the camera is not opened.
        if (!FileUtils.hasExternalStorage()) {
            ToastUtil.showShortToast(R.string.no_sdcard);
            return;
        }
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            LogUtils.d(TAG, "SDK_INT> =24");
            // The provider authority is the package name plus ".fileProvider", which has to match
            // a declared FileProvider. The read and write grants let the camera app write through
            // the content Uri.
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", FileUtils.createLastCameraPath());
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            LogUtils.d(TAG, "SDK_INT<24");
            // Older versions pass a plain Uri created by FileUtils.
            uri = FileUtils.createLastCameraUri();
        }
        if (uri != null) {
            // EXTRA_OUTPUT makes the camera write the image to that Uri. onActivityResult then
            // finds the file through FileUtils.getLastCameraUri rather than through the returned
            // intent.
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            LogUtils.d(TAG, "sendFile + start camera localPathOriginal is ->" + uri.getPath());
            startActivityForResult(intent, OPEN_CAMERA_REQUEST_CODE);
        }
    }

    //强制隐藏键盘
    public void hideImm(Context context, View view) {
        // With a view, the keyboard is hidden from that view's window and mKeyBoardShow is
        // cleared. With null, the soft input is toggled and mKeyBoardShow is set to true.
        if (context == null) {
            LogUtils.d(TAG, "context is null");
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            LogUtils.d(TAG, "hideImm");
            mKeyBoardShow = false;
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            LogUtils.d(TAG, "showImm");
            mKeyBoardShow = true;
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void showImm(Context context, View view) {
        if (context == null) {
            LogUtils.d(TAG, "context is null");
            return;
        }
        // The input box takes focus before any keyboard call, whatever view is passed.
        mInputBox.requestFocus();
        mInputBox.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a view, the keyboard is shown for it and mKeyBoardShow is set. With null, the soft
        // input is toggled and mKeyBoardShow is cleared.
        if (view != null) {
            LogUtils.d(TAG, "showImm");
            mKeyBoardShow = true;
            imm.showSoftInput(view, 0);
        } else {
            LogUtils.d(TAG, "hideImm");
            mKeyBoardShow = false;
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Panel roots inflated on first use by initAudio and initSmiley; null until then.
     */
    RelativeLayout   mAudioLayout;
    private LinearLayout   mSmileyLayout;
    AudioVisualizerView mAudioVisualizerView;

    /**
     * Input box assigned in initView; most methods assume it is non-null.
     */
    EditTextWithSmiley mInputBox;
    SmileyParser       mSmileyParser;

    /**
     * Inflates the smiley stub only once; later calls just recompute the height. A freshly
     * inflated panel starts GONE, so showToolContent can toggle it open.
     */
    private void initSmiley(ViewStub stub) {
        if (mSmileyLayout != null) {
            calculateFunctionViewHeight(mSmileyLayout);
        } else {
            View root = stub.inflate();
            mSmileyLayout = (LinearLayout) root.findViewById(R.id.smileyLayout);
            joy_small = (RelativeLayout) root.findViewById(R.id.rl_local);
            joy_big = (RelativeLayout) root.findViewById(R.id.rl_collect);
            calculateFunctionViewHeight(mSmileyLayout);
            mSmileyLayout.setVisibility(View.GONE);

            mSmileyPager = (ViewPager) root.findViewById(R.id.smileyPager);
            mIndicatorLayout = (LinearLayout) root.findViewById(R.id.indicatorLayout);

            joy_small.setOnClickListener(this);
            joy_big.setOnClickListener(this);

            // Two pages: small smileys that write into the input box, and large ones that receive
            // the presenter and pin. The adapter uses the activity's fragment manager.
            List<Fragment> list = new ArrayList<>();
            list.add(new FragmentJoySmall(mInputBox));
            list.add(new FragmentJoyBig(((ActivityChattingNew) getActivity()).getPresenter(), mPin));

            ChatJoyPagerAdapter chatJoyPagerAdapter = new ChatJoyPagerAdapter(getActivity().getSupportFragmentManager(), list);
            mSmileyPager.setAdapter(chatJoyPagerAdapter);
            mSmileyPager.setCurrentItem(0);

            mSmileyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page 0 highlights rl_local; any other page highlights rl_collect.
                    if (position == 0) {
                        joy_small.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
                        joy_big.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                    } else {
                        joy_big.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
                        joy_small.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    /**
     * Inflates the voice panel once, starting GONE, and wires its finish and language views to
     * onClick. Later calls only recompute the height.
     */
    final void initAudio(ViewStub stub) {
        if (mAudioLayout != null) {
            calculateFunctionViewHeight(mAudioLayout);
        } else {
            View root = stub.inflate();
            mAudioLayout = (RelativeLayout) root.findViewById(R.id.audioLayout);
            calculateFunctionViewHeight(mAudioLayout);
            mAudioLayout.setVisibility(View.GONE);
            mAudioComplete = (TextView) root.findViewById(R.id.audioComplete);
            mAudioComplete.setOnClickListener(this);
            mSelectLanguage = (TextView) root.findViewById(R.id.selectLanguage);
            mSelectLanguage.setOnClickListener(this);
            mAudioVisualizerView = (AudioVisualizerView) root.findViewById(R.id.audioVisualizer);
        }
    }


    /**
     * 初始化更多面板
     */
    private void initTool(ViewStub stub) {
        // The video switch is refreshed on every call, but take and camera visibility are decided
        // only on first inflation. A later switch change therefore only affects the gallery branch
        // of onClick.
        mShortVideoSwitch = AppSetting.getInst().getVideoSwitch();
        if (mToolLin != null) {
            calculateFunctionViewHeight(mToolLin);
        } else {
            View root = stub.inflate();
            mToolLin = (LinearLayout) root.findViewById(R.id.toolLayout);
            calculateFunctionViewHeight(mToolLin);
            mToolLin.setVisibility(View.GONE);
            mGalleryButton = (TextView) root.findViewById(R.id.galleryButton);
            mGalleryButton.setOnClickListener(this);
            mCameraButton = (TextView) root.findViewById(R.id.cameraButton);
            mCameraButton.setOnClickListener(this);
            mTakeButton = (TextView) root.findViewById(R.id.takeButton);
            mTakeButton.setOnClickListener(this);
            mOrderButton = (TextView) root.findViewById(R.id.orderButton);
            mOrderButton.setOnClickListener(this);
            mHistoryButton = (TextView) root.findViewById(R.id.historyButton);
            mHistoryButton.setOnClickListener(this);
            mRattingButton = (TextView) root.findViewById(R.id.ratingButton);
            mRattingButton.setOnClickListener(this);
            mRedPacketButton = (TextView) root.findViewById(R.id.btn_red_packet);
            // The red-packet button is visible only when AppSetting's switch reads "1".
            if(TextUtils.equals(AppSetting.getInst().getRedPacketSwitch(),"1")){
                mRedPacketButton.setVisibility(View.VISIBLE);
            } else {
                mRedPacketButton.setVisibility(View.GONE);
            }
            mRedPacketButton.setOnClickListener(this);

            mTvAssociateButton = (TextView) root.findViewById(R.id.associateButton);
            // The suggestion button is made visible only when switchConfig exists, its
            // input-prompt flag is "1" and the vender id is not "1". Otherwise it keeps the
            // visibility from the layout.
            if (((ActivityChattingNew) getActivity()).getChattingState().switchConfig != null) {
                if(TextUtils.equals(((ActivityChattingNew) getActivity()).getChattingState().switchConfig.getShowInputPrompt(), "1")){
                    if(!TextUtils.equals(((ActivityChattingNew) getActivity()).getChattingState().mVenderId,"1")){
                        mTvAssociateButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            mTvAssociateButton.setOnClickListener(this);
            mTvAssociateButton.setClickable(true);

            mGalleryButton.setClickable(true);
            mCameraButton.setClickable(true);
            mOrderButton.setClickable(true);
            mHistoryButton.setClickable(true);
            mRattingButton.setClickable(true);
            // "1" shows the take button, which leads to the video-or-photo dialog, and hides the
            // camera button; any other value does the reverse.
            if (TextUtils.equals("1", mShortVideoSwitch)) {
                // 拍视频
                mTakeButton.setVisibility(View.VISIBLE);
                mCameraButton.setVisibility(View.GONE);
            } else {
                // 拍照片
                mTakeButton.setVisibility(View.GONE);
                mCameraButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Concatenates the first candidate word of each ws entry and appends it to the input box. For
     * example, entries with w "hel" and "lo" append "hello". The map is rebuilt on every call, so
     * it holds one entry keyed by sn, and each call appends only its own fragment.
     */
    final void handleResult(RecognizerResult results, boolean isLast) {
        LogUtils.d(TAG, "------ handleResult() ------>" + "results.getResultString() ：" + results.getResultString() + "isLast :" + isLast);
        HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
        final StringBuffer text = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(results.getResultString());
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");// 听写结果值
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                text.append(obj.getString("w"));
            }
        } catch (Exception e) {
            // If the JSON cannot be read, the raw result string replaces the box text and the
            // cursor moves to the end.
            LogUtils.e(TAG, "------ json analysis exception : json=" + results.getResultString() + ",e:" + e.toString());
            mInputBox.setText(results.getResultString());
            mInputBox.setSelection(mInputBox.length());
            return;
        }
        LogUtils.d(TAG, "handleResult(): >>><<< text:" + text.toString());

        String sn = null;
        // 讯飞读json格式
        try {
            // A JSON failure here leaves sn null, which the LinkedHashMap accepts as a key.
            sn = new JSONObject(results.getResultString()).optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text.toString());

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        mInputBox.append(resultBuffer.toString());
        mInputBox.setSelection(mInputBox.length());
        LogUtils.d(TAG, "<------ handleResult() ------");
    }


    /**
     * Builds the paged smiley grid with SmileyPageAdapter. mSmileyPager and mIndicatorLayout must
     * already be set by initSmiley.
     */
    private void initSmileyData() {
        LogUtils.d(TAG, "------ initSmileyData() ------>");
        mSmileyParser = SmileyParser.getInstance();
        if (mSmileyParser == null) {
            mSmileyParser = SmileyParser.getInstance();
        }
        mSmileyTagList = new ArrayList<ImageView>();
        mSmileyPageAdapter = new SmileyPageAdapter(getActivity(), AppIcs.getInstance(), mIndicatorLayout, mSmileyTagList);
        mSmileyPager.setAdapter(mSmileyPageAdapter);
        mSmileyPageAdapter.setOnGridViewItemSelectedListener(new SmileyPageAdapter.OnGridViewItemSelectedListener() {
            @Override
            public void onSelected(int pageIndex, int pos) {
                // Grid position 4 deletes: a DEL key-down is sent to the box when it has text,
                // plus an ENTER key-up before Honeycomb. Position 3 and all other positions append
                // the smiley for that page and slot.
                if (pos == 3) {
                    mInputBox.append(mSmileyParser.getImageForSmilyID(pageIndex, pos));
                } else if (pos == 4) {
                    String s = mInputBox.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        KeyEvent keyCode = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            keyCode = new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL);
                            mInputBox.onKeyDown(KeyEvent.KEYCODE_DEL, keyCode);
                        } else {
                            keyCode = new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL);
                            mInputBox.onKeyDown(KeyEvent.KEYCODE_DEL, keyCode);

                            KeyEvent keyCodenw = new KeyEvent(KeyEvent.ACTION_UP,
                                    KeyEvent.KEYCODE_ENTER);
                            mInputBox.onKeyUp(KeyEvent.KEYCODE_ENTER, keyCodenw);
                        }
                    }
                } else {
                    mInputBox.append(mSmileyParser.getImageForSmilyID(pageIndex, pos));
                }
                // The send button's selected state follows whether the box has text after the
                // change.
                String s = mInputBox.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    mSendButton.setSelected(true);
                } else {
                    mSendButton.setSelected(false);
                }
            }
        });
        mSmileyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                LogUtils.d(TAG, "onPageSelected: " + index);
                // Only the indicator at the selected index is enabled.
                for (int i = 0; i < mSmileyTagList.size(); i++) {
                    if (i == index) {
                        mSmileyTagList.get(i).setEnabled(true);
                    } else {
                        mSmileyTagList.get(i).setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 显示点击"面板"按钮之后展出的内容
     */
    final void showToolContent(View content) {
        // Handles the audio, smiley and tool panels in turn: the one matching content is toggled,
        // and any other visible one is hidden, so at most one stays open. A panel that was never
        // inflated is skipped, so content must come from an initX call first.
        if (mAudioLayout != null) {
            if (mAudioLayout == content) {
                // Opening: select the voice button, hide the keyboard (which clears
                // mKeyBoardShow), show the panel, start listening and scroll to the end.
                if (mAudioLayout.getVisibility() == View.GONE) {
                    setBtnCheckState(mVoiceButton);
                    hideImm(getContext(), content);
                    content.setVisibility(View.VISIBLE);
                    startSpeechRecognizer();
                    ((ActivityChattingNew) getActivity()).scrollToEnd();
                } else {
                    // Already open: if the keyboard was flagged up, it is hidden and listening
                    // restarts while the panel stays. Otherwise all panels close and listening is
                    // cancelled.
                    setBtnCheckState(null);
                    if (mKeyBoardShow) {
                        hideImm(getContext(), content);
                        startSpeechRecognizer();
                    } else {
                        hideToolContent();
                        cancelSpeechRecognizer();
                    }
                }
            } else if (mAudioLayout.getVisibility() == View.VISIBLE) {
                // Another panel is opening, so the voice panel closes and listening is cancelled.
                mVoiceButton.setSelected(false);
                mAudioLayout.setVisibility(View.GONE);
                cancelSpeechRecognizer();
            }
        }
        if (mSmileyLayout != null) {
            if (mSmileyLayout == content) {
                // Same toggle for the smiley panel, without the recognizer.
                if (mSmileyLayout.getVisibility() == View.GONE) {
                    setBtnCheckState(mSmileyButton);
                    hideImm(getContext(), content);
                    content.setVisibility(View.VISIBLE);
                    ((ActivityChattingNew) getActivity()).scrollToEnd();
                } else {
                    setBtnCheckState(null);
                    if (mKeyBoardShow) {
                        hideImm(getContext(), content);
                    } else {
                        hideToolContent();
                    }
                }
            } else if (mSmileyLayout.getVisibility() == View.VISIBLE) {
                mSmileyButton.setSelected(false);
                mSmileyLayout.setVisibility(View.GONE);
            }
        }
        if (mToolLin != null) {
            if (mToolLin == content) {
                // Opening the tool grid also checks for a new gallery photo to offer.
                if (mToolLin.getVisibility() == View.GONE) {
                    setBtnCheckState(mToolBtn);
                    hideImm(getContext(), content);
                    content.setVisibility(View.VISIBLE);
                    checkNewPhoto();
                    ((ActivityChattingNew) getActivity()).scrollToEnd();
                }else {
                    // Closing the tool grid also reports a close click through onClickMta.
                    setBtnCheckState(null);
                    if (mKeyBoardShow) {
                        hideImm(getContext(), content);
                    } else {
                        hideToolContent();
                    }
                    if(getActivity() instanceof ActivityChattingNew){
                        ((ActivityChattingNew) getActivity()).onClickMta(getActivity(),"DongdongChat_FloatingClose",null);
                    }
                }
            } else if (mToolLin.getVisibility() == View.VISIBLE) {
                // Clears the grid's own selected state, not that of toolBtn.
                mToolLin.setSelected(false);
                mToolLin.setVisibility(View.GONE);
            }
        }
    }

    private void checkNewPhoto() {
        // A photo is offered only if RecentlyPhotoUtils reports it as new and its path differs
        // from the saved last path. The path is saved first, so the same photo is offered only
        // once.
        final RecentlyPhotoUtils.FileItem f = RecentlyPhotoUtils.getRecentlyPhotoId(getContext());
        if (RecentlyPhotoUtils.isNewPhoto(f)) {
            if (f.filePath != null) {
                if (!RecentlyPhotoUtils.equalsLastPath(f.filePath)) {
                    // 保存最新照片的path
                    RecentlyPhotoUtils.saveLastPath(f.filePath);
                    // 延迟200ms后执行
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on mHandler after 200 ms; onPause removes it if the screen
                            // pauses first.
                            OpenAlbumDialog openAlbumDialog = new OpenAlbumDialog(getContext());
                            openAlbumDialog.setContentViewData(f);
                            openAlbumDialog.setOnOpenClickListener(new OpenAlbumDialog.OnOpenAlbumClickListener() {
                                @Override
                                public void onClickConfirm() {
                                    // Confirming sends the photo like a camera result: the same
                                    // path for original and thumbnail, dimensions from the file, a
                                    // sending Msg row, display and upload. Cancelling does
                                    // nothing.
                                    String imgOriginal = f.filePath;
                                    String imgOriginalUrl = "file://" + imgOriginal;
                                    int[] widthAndHeight = FileUtils.getImgWidthAndHeight(imgOriginal);
                                    TcpUpAsk tcpUpAsk = (TcpUpAsk) ((ActivityChattingNew) getActivity()).getPresenter().sendImageMessage(imgOriginal, imgOriginal, widthAndHeight[0], widthAndHeight[1]);
                                    if (tcpUpAsk != null) {
                                        Msg msg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(tcpUpAsk);
                                        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
                                        msg.readed = EnumMessageReadStatus.READ.value();
                                        msg.originalProtocol = tcpUpAsk.packet;
                                        msg.isShow = 1;
                                        DaoMsg.saveMsg(mPin, msg);
                                        MsgState msgState = new MsgState(
                                                EnumMessageSendStatus.MSG_SENDING.value(),
                                                "sdk",
                                                EnumMessageDirection.SEND.value(),
                                                EnumMessageReadStatus.READ.value(),
                                                imgOriginalUrl,
                                                imgOriginalUrl,
                                                widthAndHeight[0],
                                                widthAndHeight[1],
                                                EnumReadAck.UNREAD.value());
                                        LogUtils.d(TAG, "FragmentChatBottom: >>><<< tv_photo_send event: >>><<<<,msgState:" + msgState);
                                        ((ActivityChattingNew) getActivity()).addNewMessageShow(tcpUpAsk, msgState);
                                        //上传图片的实现
                                        UploadImageUtils u = new UploadImageUtils(tcpUpAsk, getActivity());
                                        u.upload(imgOriginal);
                                    }
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            });
                            openAlbumDialog.setContentView(openAlbumDialog.getContentView());
                            openAlbumDialog.show();
                        }
                    }, 200);
                }
            }
        }

    }

    /**
     * Handler bound to the thread that creates the fragment. It carries the delayed photo dialog,
     * and onPause clears its callbacks.
     */
    Handler mHandler = new Handler() {
    };
    /**
     * Hides the whole bottom bar, the keyboard for the input box and every panel; showBottomView
     * only restores the bar.
     */
    public  void    hideBottomView() {
        mChattingBottomLayout.setVisibility(View.GONE);
        hideImm(getActivity(), mInputBox);
        hideToolContent();
    }

    public void showBottomView() {
        mChattingBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 检查并隐藏所有更多布局的内容
     */
    public void checkContentState() {
        // Like hideToolContent, but it also cancels dictation when closing the voice panel and
        // leaves input focus alone.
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

    /**
     * 隐藏所有更多布局的内容
     */
    public void hideToolContent() {
        // Clears all selections and input focus and sets every inflated panel to GONE; dictation
        // is not cancelled here.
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
     * 设置界面高度和软键盘相同，平滑软件盘切换
     */
    private void calculateFunctionViewHeight(final View layout) {
        // When a stored height above 0 exists, a fresh measurement that is positive and different
        // replaces it in preferences and is used; otherwise the stored value is used. When nothing
        // is stored, the measurement is used directly and is not saved.
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        int spSoftInputHeight = SharedPreferencesUtil.getInt("softInputHeight", 0);
        if (spSoftInputHeight > 0) {
            int softInputHeight = DisplayUtils.getSoftInputHeight2(getActivity());
            if (softInputHeight > 0 && spSoftInputHeight != softInputHeight) {
                SharedPreferencesUtil.putInt("softInputHeight", softInputHeight);
            } else {
                softInputHeight = spSoftInputHeight;
            }
            // 低于140时模拟输入板键盘
            if (softInputHeight < DisplayUtils.dip2px(140)) {
                params.height = DisplayUtils.dip2px((getActivity().getWindow().getDecorView().getRootView().getHeight()) * (DEFAULT_FUNCTION_HEIGHT / 1920));
            } else {
                params.height = softInputHeight;
            }
        } else {
            params.height = DisplayUtils.getSoftInputHeight2(getActivity());
            //低于140时模拟输入板键盘
            if (params.height <= DisplayUtils.dip2px(140)) {
                params.height = DisplayUtils.dip2px((getActivity().getWindow().getDecorView().getRootView().getHeight()) * (DEFAULT_FUNCTION_HEIGHT / 1920));
            }
        }
        layout.setLayoutParams(params);
        // While the keyboard is flagged up, the window is set to adjust nothing, so it is not
        // resized under the panel. Otherwise it resizes and keeps the keyboard hidden.
        if (mKeyBoardShow) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    // 申请权限
    private void requestCameraPermission() {
        // When isMNC is true, the grant listener is set first and then the needed permissions are
        // requested. Otherwise the panels close and the camera opens directly.
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
                @Override
                public void onRequestAvailable() {
                    hideToolContent();
                    openCamera();
                }
            });

            boolean isCameraGranted = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA);
            boolean isWriteStorageGranted = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions;
            // If only the camera is granted, storage is requested; if only storage is granted, the
            // camera is requested. If both are granted or neither is, both are requested.
            if (isCameraGranted || isWriteStorageGranted) {
                if (isCameraGranted && !isWriteStorageGranted) {
                    permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else if (!isCameraGranted && isWriteStorageGranted) {
                    permissions = new String[]{Manifest.permission.CAMERA};
                } else {
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
            } else {
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_CAMERA, this);
        } else {
            // 低于MNC直接放行
            hideToolContent();
            openCamera();
        }
    }

    /**
     * Asks for storage alone. A grant hides the panels and opens the picker with an empty Bundle
     * under OPEN_GALLERY_REQUEST_CODE.
     */
    private void requestGalleryPermission() {
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
                @Override
                public void onRequestAvailable() {
                    hideToolContent();
                    final Bundle bundlePic = new Bundle();
                    UIHelper.showPic(getActivity(), bundlePic, OPEN_GALLERY_REQUEST_CODE);
                }
            });
            PermissionsUtil.getInstance().requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GALLERY, this);
        } else {
            // 低于MNC直接放行
            hideToolContent();
            final Bundle bundlePic = new Bundle();
            UIHelper.showPic(getActivity(), bundlePic, OPEN_GALLERY_REQUEST_CODE);
        }
    }

    private void requestAudioPermission() {
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.OnRequestPermissionsListener() {
                @Override
                public void onRequestAvailable() {
                    initAudio(mAudioStub);
                    showToolContent(mAudioLayout);
                }
            });
            // Lists only the missing record-audio and storage permissions. When none is missing,
            // the voice panel is inflated if needed and toggled at once.
            ArrayList<String> permissionsList = new ArrayList<>();
            boolean isAudioGranted = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
            boolean isWriteStorageGranted = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!isAudioGranted) permissionsList.add(Manifest.permission.RECORD_AUDIO);
            if(!isWriteStorageGranted) permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!permissionsList.isEmpty()){
                int permissionSize = permissionsList.size();
                String[] permissions = permissionsList.toArray(new String[permissionSize]);
                PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_AUDIO, this);
            }else{
                initAudio(mAudioStub);
                showToolContent(mAudioLayout);
            }
        } else {
            // 低于MNC直接放行
            initAudio(mAudioStub);
            showToolContent(mAudioLayout);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty permission or result arrays are ignored.
        if (permissions == null || permissions.length <= 0 || grantResults ==  null || grantResults.length <= 0) return;
        // grantFailed collects the labels of denied permissions joined by "、". For example, camera
        // and storage both denied give the camera label, then "、", then the storage label.
        // isFailed marks any denial.
        String grantFailed = "";
        boolean isFailed = false;
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                // Only the first entry is checked, and success does nothing further. Failure asks
                // again when a rationale should be shown, or else opens the settings dialog.
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功
                } else {
                    if(PermissionsUtil.shouldShowRationale(getActivity(), permissions)){
                        //再次弹出权限申请对话框
                        PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_WRITE_EXTERNAL_STORAGE, this);
                    }else {
                        DialogFactory.showSettingDialog(getActivity(), getString(R.string.permission_storage));
                    }
                }
                break;
            case PERMISSION_GALLERY:
                for(int i = 0; i < permissions.length; i++){
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grantFailed = !TextUtils.isEmpty(grantFailed) ? grantFailed.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);
                        isFailed = true;
                    }
                }
                // With no denial the picker opens. Otherwise storage is requested again if a
                // rationale is due, or the settings dialog names the denied permissions.
                if(!isFailed){
                    hideToolContent();
                    final Bundle bundlePic = new Bundle();
                    UIHelper.showPic(getActivity(), bundlePic, OPEN_GALLERY_REQUEST_CODE);
                }else {
                    if(PermissionsUtil.shouldShowRationale(getActivity(), permissions)){
                        //再次弹出权限申请对话框
                        PermissionsUtil.getInstance().requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GALLERY, this);
                    }else {
                        DialogFactory.showSettingDialog(getActivity(), grantFailed);
                    }
                }
                break;
            case PERMISSION_CAMERA:
                for(int i = 0; i < permissions.length; i++){
                    if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grantFailed = !TextUtils.isEmpty(grantFailed) ? grantFailed.concat("、").concat(getString(R.string.permission_camera)) : getString(R.string.permission_camera);
                        isFailed = true;
                    } else if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grantFailed = !TextUtils.isEmpty(grantFailed) ? grantFailed.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);
                        isFailed = true;
                    }
                }
                // With no denial the panels close and the camera opens; failures follow the same
                // ask-again-or-settings rule.
                if(!isFailed){
                    // 授权成功
                    hideToolContent();
                    openCamera();
                }else {
                    if(PermissionsUtil.shouldShowRationale(getActivity(), permissions)){
                        //再次弹出权限申请对话框
                        PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_CAMERA, this);
                    }else {
                        DialogFactory.showSettingDialog(getActivity(), grantFailed);
                    }
                }
                break;
            case PERMISSION_AUDIO:
                for(int i = 0; i < permissions.length; i++){
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grantFailed = !TextUtils.isEmpty(grantFailed) ? grantFailed.concat("、").concat(getString(R.string.permission_audio)) : getString(R.string.permission_audio);
                        isFailed = true;
                    } else if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        grantFailed = !TextUtils.isEmpty(grantFailed) ? grantFailed.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);
                        isFailed = true;
                    }
                }
                // With no denial the voice panel is inflated if needed and toggled open.
                if (!isFailed){
                    initAudio(mAudioStub);
                    showToolContent(mAudioLayout);
                }else {
                    if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)){
                        //再次弹出权限申请对话框
                        PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_AUDIO, this);
                    }else {
                        DialogFactory.showSettingDialog(getActivity(), grantFailed);
                    }
                }
                break;
        }
    }

    @Override
    public void onKeyBack() {
        // After 250 ms, the input box is shaken with SHAKEINPUTTIME.
        mInputBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtil.InputShake(mInputBox, getActivity(), SHAKEINPUTTIME);
            }
        }, 250);
    }

    public void startSpeechRecognizer() {
        // 开始听写
        if (mSpeechRecognizer != null) {
            // Each session reports through miFlytekRecognizerListener.
            mSpeechRecognizer.startListening(miFlytekRecognizerListener);
        }
    }

    public void cancelSpeechRecognizer() {
        // Cancel and stop do nothing when no recognizer exists or it is not listening.
        if (mSpeechRecognizer != null && mSpeechRecognizer.isListening()) {
            mSpeechRecognizer.cancel();
        }
    }

    public void stopSpeechRecognizer() {
        if (mSpeechRecognizer != null && mSpeechRecognizer.isListening()) {
            mSpeechRecognizer.stopListening();
        }
    }

    public void destroySpeechRecognizer() {
        // After destroy the field is null, so later start, cancel, stop and language calls do
        // nothing until initSpeechRecognizer runs again.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    public void setSpeechRecognizerLanguage(String language) {
        if (mSpeechRecognizer != null) {
            // Sets the "language" parameter on the current recognizer.
            mSpeechRecognizer.setParameter("language", language);
        }
    }

    /**
     * Receives dictation callbacks. Volume drives mAudioVisualizerView, which initAudio sets
     * before showToolContent can start a session.
     */
    private RecognizerListener miFlytekRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // 更新音量view
            mAudioVisualizerView.onDataReceived(volume);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // handleResult appends each result chunk to the input box.
            handleResult(results, isLast);
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.e(TAG, "onError: onError: " + error.getErrorCode() + ",msg:" + error.getMessage());
            // Only error code 10118 changes the UI, replacing the box hint with audio_no_detected;
            // other errors are only logged.
            if (error.getErrorCode() == 10118) {
                mInputBox.setHint(R.string.audio_no_detected);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            //此回调消息App可以不关注
        }
    };

    /**
     * EventBus delivers ChattingEvent here on the main thread while the fragment is started. A
     * value of 0 shows a cannot-send toast, 1 calls RedPacketInfo.giftMoney with this fragment and
     * the chat user's pin, and other values are ignored.
     */
    public void onEventMainThread(ChattingEvent event) {
        switch (event.sendRedPacket){
            case 0:
                // 不是红包开关
                ToastUtils.shortToast(getContext(), R.string.icssdk_cannot_send_red_packet_tip);
                break;
            case 1:
                RedPacketInfo.giftMoney(this, chattingState.mUser.pin);
                break;
            default:
                break;
        }
    }
}
