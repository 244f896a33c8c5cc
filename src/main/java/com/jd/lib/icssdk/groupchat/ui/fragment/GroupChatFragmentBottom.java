package com.jd.lib.icssdk.groupchat.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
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
import com.jd.lib.icssdk.groupchat.common.GroupMsgHandleUtil;
import com.jd.lib.icssdk.groupchat.presenter.GroupChatPresenter;
import com.jd.lib.icssdk.groupchat.ui.activity.GroupChatActivty;
import com.jd.lib.icssdk.ui.UIHelper;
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
import com.jd.lib.icssdk.v2.ui.fragment.FragmentAudioSwitch;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentJoyBig;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentJoySmall;
import com.jd.lib.icssdk.widget.EditTextWithSmiley;
import com.jd.lib.icssdk.widget.audiovisualizerview.AudioVisualizerView;
import com.weltetia.common.utils.PersonalInfoManager;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.sdk.dongdongsmilesdk.SmileyParser;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnClickListener so a single onClick serves every button wired in initView,
 * initSmiley, initAudio and initTool, dispatching by view id; implements KeyCodeBackObserver so
 * the input box can report the back key to onKeyBack.
 */
public class GroupChatFragmentBottom extends Fragment implements  View.OnClickListener, EditTextWithSmiley.KeyCodeBackObserver {
    /**
     * Text as of the last edit seen by onTextChanged outside the '@' path. It is used to detect
     * growth.
     */
    String lastMsg="";
    /**
     * Set when the watcher finds a '@' at the start of the text or right after a newline; while
     * true the watcher returns before scanning, a single-character delete clears it, and
     * resetAtInfo sets it back to false.
     */
    boolean isAt=false;
    /**
     * Nickname returned by the member list; while it is non-empty the watcher skips the '@' scan
     * entirely. It is empty when the picker returned no user, the data was missing, or reading it
     * failed.
     */
    String chooseAtNickName="";
    /**
     * Members picked through '@' since the last send; checkAtUsersList prunes it before sendText
     * receives it. Picking the same member twice adds them twice.
     */
    private List<GroupMembers.ChatUsersBean> atUsersList=new ArrayList<>();
    boolean need2ShowSoftBoard=false;
    /**
     * Index just past the '@' that opened the member list, so handleAtBackNickName replaces the
     * single character at atIndex-1.
     */
    int atIndex;
    public static final String TAG = GroupChatFragmentBottom.class.getSimpleName();
    /** 权限申请 */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * PERMISSION_GALLERY, PERMISSION_CAMERA and PERMISSION_AUDIO are also the codes each grant
     * listener compares against before it opens the picker, the camera or the speech panel.
     */
    public static final int PERMISSION_GALLERY = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int PERMISSION_AUDIO = 4;

    /**
     * Activity request codes handled in onActivityResult: a camera capture (16) leads to the
     * preview screen (17), whose result is sent as an image; 18 is the picture picker and 19 the
     * member list used for '@'.
     */
    public static final int OPEN_GALLERY_REQUEST_CODE = 18;
    /*** 相机请求 */
    public static final int OPEN_CAMERA_REQUEST_CODE = 16;
    /*** 相机预览界面 */
    public static final int OPEN_CAMERA_VIEW_CODE = 17;
    public static final int OPEN_GROUPCHAT_MEMBER_LIST = 19;

    private TextView mHistoryButton, mRattingButton;

    private TextView mGalleryButton, mCameraButton, mOrderButton;

    private LinearLayout mSmileyLayout, mToolLin;

    private LinearLayout mIndicatorLayout;

    private LinearLayout mChattingBottomLayout;


    /**
     * Null until initAudio inflates mAudioStub; isAudioShow and the hide methods check for null
     * first.
     */
    RelativeLayout mAudioLayout;
    AudioVisualizerView mAudioVisualizerView;
    ImageButton mToolBtn;
    private ImageButton mVoiceButton;
    TextView mSendButton;
    private ImageButton mSmileyButton;

    /**
     * Each stub is inflated at most once, because a ViewStub cannot be inflated twice; the init
     * methods treat a non-null layout field as the sign that inflation already happened.
     */
    private ViewStub mSmileyStub, mToolSub;
    ViewStub mAudioStub;
    private TextView mAudioComplete, mSelectLanguage;
    private ViewPager mSmileyPager;

    /**
     * Headers for pager pages 0 and 1; the selected one gets the c_F5F6F7 background and the other
     * c_ffffff.
     */
    RelativeLayout joy_small;
    RelativeLayout joy_big;

    /**动态表情中的View*/
    ArrayList<ImageView> mSmileyTagList;
    /**内容对象*/
    private SmileyPageAdapter mSmileyPageAdapter;

    EditTextWithSmiley mInputBox;

    SmileyParser mSmileyParser;

    /** 当前键盘是否显示标志 */
    boolean mKeyBoardShow;

    /** 上一条信息草稿 */
    private String mLastDraft;
    /**
     * Set by initData; mPin is handed to FragmentJoyBig when the emoji panel is first built, so
     * initData has to run before the first emoji click for that page to get it.
     */
    private String mPin, mVenderId;

    /** 功能面板默认高度(dp) */
    private static float DEFAULT_FUNCTION_HEIGHT = 300F;
    /**
     * Created in onCreateView; after destroySpeechRecognizer sets it to null, the start, stop,
     * cancel and language methods do nothing.
     */
    private SpeechRecognizer mSpeechRecognizer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * True only after the emoji panel was inflated and while it is VISIBLE or INVISIBLE;
     * isAudioShow and isToolShow follow the same rule for their panels.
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

    /**
     * Creates the recognizer after the views, so it exists before any panel click can start
     * listening.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.jd_ics_sdk_fragment_chat_bottom, container, false);
        initView(root);

        initSpeechRecognizer();

        return root;
    }




    /**
     * Every button and the input box get this fragment as their click listener, which sends all
     * their clicks to the id switch in onClick.
     */
    private void initView(View root) {
        ViewGroup bottomGroup = root.findViewById(R.id.layout_bottom_btn);
        bottomGroup.setClickable(true);
        bottomGroup.setOnClickListener(this);

        // Touching the bar hides the keyboard, but the listener returns false so the touch still
        // reaches the click listener registered above.
        bottomGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //隐藏键盘
                hideImm(getActivity(), mInputBox);
                return false;
            }
        });
        mVoiceButton = root.findViewById(R.id.voiceButton);

        mVoiceButton.setOnClickListener(this);

        mSmileyStub = root.findViewById(R.id.smileyStub);
        mAudioStub = root.findViewById(R.id.audioStub);
        mToolSub = root.findViewById(R.id.toolStub);

        mSmileyButton = root.findViewById(R.id.smileyButton);
        mSmileyButton.setOnClickListener(this);


        mToolBtn =  root.findViewById(R.id.toolBtn);
        mToolBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mToolBtn.setOnClickListener(this);

        mSendButton = root.findViewById(R.id.btn_send);
        mSendButton.setOnClickListener(this);

        mInputBox = root.findViewById(R.id.inputBox);
        mInputBox.setHint(getResources().getString(R.string.group_fragmentbottom_input_hint));
        mInputBox.registKeyCodeObserver(this);
        mInputBox.setOnClickListener(this);
        mInputBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });

        // Shows the cursor only while the box has focus, so the clearFocus calls in onClick and
        // hideToolContent also hide the cursor.
        mInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mInputBox.setCursorVisible(true);
                } else {
                    mInputBox.setCursorVisible(false);
                }
            }
        });

        // Watches typing to catch a freshly entered '@' and open the member list; it reads and
        // writes lastMsg, isAt and atIndex, which onActivityResult and resetAtInfo also change.
        mInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // True only when exactly one character is removed and nothing is inserted, as with
                // a backspace; clearing isAt lets the next growth scan for '@' again. A
                // two-character deletion leaves isAt as it was.
                if (count - after == 1 && after == 0) {
                    //delete key to be deleted
                    isAt = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only empty text or text longer than lastMsg is processed. Deletions and
                // same-length replacements only update lastMsg and return here. For example,
                // lastMsg "ab" and new text "a" set lastMsg to "a".
                if (TextUtils.isEmpty(s)||s.length() > lastMsg.length()) {
                    LogUtils.d(TAG,"输入@1");
                } else {
                    lastMsg = s.toString();
                    return;
                }
                //截取@符号选择公众号的昵称进行输入
                if (isAt){
                    return;
                }
                // Scans only while no nickname is pending. The loop walks each '@' from the left
                // and stops at the first one that begins the text or follows a newline (0x0a). For
                // "a@b\n@", the '@' at 1 is skipped and the one at 4 matches, giving atIndex 5.
                if (TextUtils.isEmpty(chooseAtNickName)) {
                    int start2 = s.toString().indexOf('@');
                    while (start2 != -1) {
                        LogUtils.d(TAG,"找到 @ index" + start2);
                        if (start2 == 0) {
                            isAt = true;
                            break;
                        }else{
                            //查看是否前面是换号符 如果是也支持at输入显示
                            try {
                                // start2 is at least 1 in this branch, so the preceding character
                                // is always in range.
                                char lastChar=s.toString().charAt(start2 - 1);
                                if (lastChar==0x0a){
                                    isAt = true;
                                    break;
                                }
                            }catch (Exception e){

                            }
                        }
                        start2 = s.toString().indexOf('@', start2 + 1);
                    }

                    if (isAt) {
                        // lastMsg is not updated on this path, so it still holds the text from
                        // before the '@'. handleAtBackNickName builds the final text from the
                        // current box text.
                        atIndex = start2+1;
                        // Returns right after launching the picker; the rest of the mention flow
                        // continues in onActivityResult under OPEN_GROUPCHAT_MEMBER_LIST.
                        onNeedToCallMemberPage();
                        return;
                    }

                }

                // Reached for empty text, for growth with no qualifying '@', and for growth while
                // a nickname is pending; each case records the current text as the new baseline.
                lastMsg = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping the outer bottom layout closes the keyboard and any open panel.
        mChattingBottomLayout = root.findViewById(R.id.chattingBottomLayout);
        mChattingBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm(getActivity(), mInputBox);
                hideToolContent();
            }
        });

        mInputBox.setClickable(true);
        mToolBtn.setClickable(true);
        mSmileyButton.setClickable(true);
        mVoiceButton.setClickable(true);
        mSendButton.setClickable(true);

        mInputBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }


    /**
     * Destroys any previous recognizer before SpeechRecognizerFactory makes a new one; a failing
     * destroy is only printed, so creation still happens.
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Cancels any listening still in progress when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        cancelSpeechRecognizer();
    }

    /**
     * Acts only when the speech panel is shown: listening is cancelled and every panel closed. Any
     * exception is logged instead of escaping the lifecycle call.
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
     * Stores the ids this bar works with; call it before the emoji panel is first opened so
     * FragmentJoyBig receives the pin.
     */
    public void initData(String pin, String id) {
        this.mPin = pin;
        this.mVenderId = id;
    }

    /**
     * Ignores clicks once the host is gone or reports itself destroyed; the casts here and below
     * require the host to be a GroupChatActivty.
     */
    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick");

        if (getActivity() == null || ((GroupChatActivty) getActivity()).checkDestroyed() || ((GroupChatActivty) getActivity()).isDestroyed) {
            LogUtils.e(TAG, "<------ onClick() activity null ------");
            return;
        }

        int id = view.getId();
        if (id == R.id.btn_send) {
            // 发送窗口点击
            checkAtUsersList();
            Editable sendContent = mInputBox.getText();
            if (sendContent != null && !TextUtils.isEmpty(sendContent.toString().trim())) {
                sendMessage(sendContent.toString());
            }
            resetAtInfo();
        } else if (id == R.id.toolBtn) {
            // 点击功能按钮
            JDMtaUtils.onClickWithPageId(getContext(), "GroupChatConversation_MoreFunction", null, GroupInfo.groupId+"_"+ GroupInfo.gid, "GroupChat_Conversation");
            LogUtils.d(TAG, "onClick -----toolBtn");
            mInputBox.clearFocus();

            cancelSpeechRecognizer();

            initTool(mToolSub);
            showToolContent(mToolLin);

            if (getActivity() instanceof GroupChatActivty) {
            }
        } else if (id == R.id.voiceButton) {
            // 点击语音窗口
            mInputBox.clearFocus();

            // Sets the voice button state for the coming toggle before permission is checked; the
            // panel itself only opens or closes in showToolContent once permission is held.
            if (isAudioShow()) {

                setBtnCheckState(null);

            } else {
                setBtnCheckState(view);

            }
            requestAudioPermission();

            if (getActivity() instanceof GroupChatActivty) {
            }
        } else if (id == R.id.galleryButton) {
            // 点击打开相册
            JDMtaUtils.onClickWithPageId(getContext(), "GroupChatConversation_FloatIcon", null, GroupInfo.groupId+"_"+ GroupInfo.gid +"_1", "GroupChat_Conversation");
            mInputBox.clearFocus();

            cancelSpeechRecognizer();

            requestGalleryPermission();

            if (getActivity() instanceof GroupChatActivty) {
            }
        } else if (id == R.id.cameraButton) {
            // 点击照相
            JDMtaUtils.onClickWithPageId(getContext(), "GroupChatConversation_FloatIcon", null, GroupInfo.groupId+"_"+ GroupInfo.gid +"_2", "GroupChat_Conversation");

            cancelSpeechRecognizer();

            requestCameraPermission();

            if (getActivity() instanceof GroupChatActivty) {
            }
        } else if (id == R.id.smileyButton) {
            // 点击笑脸窗口
            LogUtils.d(TAG, "onClick -----smileyButton");
            mInputBox.clearFocus();

            cancelSpeechRecognizer();

            // Closing the emoji panel goes back to the keyboard, and the swap is wrapped in the
            // activity's lockContentHeight and unlockContentHeightDelayed calls, in that order.
            if (isSmileyShow()) { // hide smiley layout
                ((GroupChatActivty) getActivity()).lockContentHeight();
                hideToolContent();
                ((GroupChatActivty) getActivity()).unlockContentHeightDelayed(view);
                showImm(getContext(), mInputBox);
            } else { // show smiley layout
                setBtnCheckState(view);
                initSmiley(mSmileyStub);
                showToolContent(mSmileyLayout);

            }

            if (getActivity() instanceof GroupChatActivty) {
            }
        } else if (id == R.id.inputBox) {
            LogUtils.d(TAG, "inputBox---->clicked");
            // Assumes the keyboard appears on tap and records that, so a later panel toggle hides
            // the keyboard instead of closing everything.
            mKeyBoardShow = true;

            cancelSpeechRecognizer();

            //键盘和表情互相挤占,要先把之前的收起
            if ((mSmileyLayout != null && mSmileyLayout.isShown()) || (mAudioLayout != null && mAudioLayout.isShown())) {
                ((GroupChatActivty) getActivity()).lockContentHeight();
                hideToolContent();

                ((GroupChatActivty) getActivity()).unlockContentHeightDelayed(view);
                // Both branches end with the same window mode: keyboard hidden by default and the
                // window resized for it.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                setBtnCheckState(null);

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } else if (id == R.id.audioComplete) {
            // The done button uses stopListening, while leaving the panel uses cancel; both act
            // only while listening.
            stopSpeechRecognizer();
        } else if (id == R.id.selectLanguage) {
            // The language dialog receives the label view, its current text and this fragment, and
            // is shown through a new transaction on the activity's fragment manager.
            FragmentAudioSwitch audioSwitch = FragmentAudioSwitch.newInstance();
            audioSwitch.initView(mSelectLanguage, mSelectLanguage.getText().toString(), this, true);
            audioSwitch.show(getActivity().getSupportFragmentManager().beginTransaction(), FragmentAudioSwitch.class.getName());
        } else if (id == R.id.rl_local) {
            // Tab taps move the pager, and the pager's own page listener sets the same colors, so
            // the headers match whether the user taps or swipes.
            mSmileyPager.setCurrentItem(0);
            joy_small.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
            joy_big.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
        } else if (id == R.id.rl_collect) {
            mSmileyPager.setCurrentItem(1);
            joy_big.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
            joy_small.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
        }
    }

    /**
     * Sends through the activity's presenter together with atUsersList, then clears the box; empty
     * content sends nothing and leaves the box untouched.
     */
    public void sendMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            ((GroupChatPresenter)((GroupChatActivty)getActivity()).getPresenter()).sendText(content, atUsersList);
            mInputBox.setText("");
        }
    }

    /**
     * Clears all three selections, then selects only the button whose id matches view; null or any
     * other id leaves all three cleared.
     */
    final void setBtnCheckState(View view) {
        //消息输入框菜单点击状态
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
     * Refocuses the box on every resume, which also turns the cursor on through the focus
     * listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        mInputBox.requestFocus();
    }

    /**
     * Failures inside the switch are printed rather than thrown; the host check at the top guards
     * every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "------ onActivityResult(), resultCode=" + resultCode + " ------"+"requestCode = "+requestCode+"------");
        if (getActivity() == null || ((GroupChatActivty) getActivity()).checkDestroyed() || ((GroupChatActivty) getActivity()).isDestroyed) {
            LogUtils.e(TAG, "<------ onActivityResult() activity null ------");
            return;
        }


        try {
            switch (requestCode) {

                // The captured file is located through FileUtils.getLastCameraUri rather than the
                // data intent.
                case OPEN_CAMERA_REQUEST_CODE: { //打开相机
                    Uri uriLocal = FileUtils.getLastCameraUri();
                    if (uriLocal != null) {
                        LogUtils.d(TAG, "------ onActivityResult(), uri=" + uriLocal.toString() + " ------");
                        String cameraPath=uriLocal.getPath();
                        if (!TextUtils.isEmpty(cameraPath)) {
                            // 7.0后需要转化路径
                            if(Build.VERSION.SDK_INT >= 24){
                                // On API 24 and up the path is rebuilt: everything from "/JDIM" on
                                // is kept and prefixed with FileUtils.getSDCardPath(). For
                                // "/x/JDIM/a.jpg" the result is that SD card path followed by
                                // "/JDIM/a.jpg".
                                int index=cameraPath.indexOf("/JDIM");
                                String subString = cameraPath.substring(index, cameraPath.length());
                                cameraPath = FileUtils.getSDCardPath() + subString;
                            }
                            final File cacheFile = new File(cameraPath);
                            if (cacheFile.exists()) {
                                LogUtils.d(TAG, "------ onActivityResult(), cacheFile.length()=" + cacheFile.length() + " ------");
                                Bundle bundle = new Bundle();
                                bundle.putString("localPathOriginal", cameraPath);
                                // The preview screen replies under OPEN_CAMERA_VIEW_CODE; the file
                                // is also passed to the media scanner, and a scanner failure is
                                // only logged.
                                UIHelper.showCameraView(getActivity(), bundle, OPEN_CAMERA_VIEW_CODE);
                                String[] paths = new String[]{cameraPath};
                                try {
                                    MediaScannerConnection.scanFile(getActivity().getApplicationContext(), paths, null, null);
                                }catch (Exception e){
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
                }
                // The preview returns the chosen path as localPathOriginal, used as both original
                // and thumbnail with sizes 0; the message is added to the chat list and the file
                // is uploaded. A null message ends the method at once.
                case OPEN_CAMERA_VIEW_CODE: {
                    if (data != null) {
                        String localPathOriginal = data.getStringExtra("localPathOriginal");
                        GroupTcpUpAsk cdyjyMessage=(GroupTcpUpAsk)((GroupChatActivty)getActivity()).getPresenter().sendImageMessage(localPathOriginal, localPathOriginal, 0, 0);
                        if(cdyjyMessage==null){
                            return;
                        }
                        ((GroupChatActivty)getActivity()).addMessage(cdyjyMessage);

                        UploadImageUtils uploadImageUtils = new UploadImageUtils(cdyjyMessage,getActivity(), true);
                        uploadImageUtils.upload(localPathOriginal);
                    }
                }
                break;
                // 点击打开相册
                case OPEN_GALLERY_REQUEST_CODE: {
                    // 相册图片
                    if (data != null) {
                        ArrayList<Image> uriList=null;
                        // The picker returns a list of Image entries under imgInfo plus a
                        // showOriginal flag; each image becomes its own message and upload, in
                        // list order.
                        uriList=(ArrayList)data.getSerializableExtra("imgInfo");
                        boolean showOriginal=data.getBooleanExtra("showOriginal", false);
                        if (!uriList.isEmpty()) {
                            for (int i = 0; i < uriList.size(); i++) {
                                Image image=uriList.get(i);

                                String path=image.getImagePath();
                                String thumbPath=image.getThumbnailPath();
                                File file=new File(path);
                                String oldName=file.getName();
                                // File names changed by filterSpecialAsscii are renamed on disk
                                // before sending, and the Image path is switched to the new name
                                // when the rename succeeds.
                                // If filtering leaves nothing, the old name is kept.
                                String newName=FileUtils.filterSpecialAsscii(oldName);
                                if(TextUtils.isEmpty(newName)){
                                    newName=oldName;
                                }

                                String newNameWhole=file.getParent()+"/"+newName;
                                if(!TextUtils.isEmpty(path) && !path.equals(newNameWhole)){
                                    if (file.renameTo(new File(newNameWhole))) {
                                        image.setImagePath(newNameWhole);
                                    }
                                }

                                // The thumbnail goes through the same filtering and rename, but
                                // only when a thumbnail path exists.
                                if(!TextUtils.isEmpty(thumbPath)){
                                    File thumbFile=new File(thumbPath);
                                    String oldName2=thumbFile.getName();
                                    String newName2=FileUtils.filterSpecialAsscii(oldName2);
                                    if(TextUtils.isEmpty(newName2)){
                                        newName2=oldName2;
                                    }
                                    String newNameWhole2=thumbFile.getParent()+"/"+newName2;
                                    if(!thumbPath.equals(newNameWhole2)){
                                        if (thumbFile.renameTo(new File(newNameWhole2))) {
                                            image.setThumbnailPath(newNameWhole2);
                                        }
                                    }
                                }

                                // Chooses the file to upload: with showOriginal the full image
                                // comes first and the thumbnail is the fallback, otherwise the
                                // reverse. If both paths are empty, croppedImagePath stays "".
                                String croppedImagePath="";
                                String length= "file://"+image.getImagePath();
                                if(showOriginal){
                                    if(!TextUtils.isEmpty(image.getImagePath())){
                                        croppedImagePath=image.getImagePath();
                                        length = "file://"+image.getImagePath();
                                    }else if(!TextUtils.isEmpty(image.getThumbnailPath())){
                                        croppedImagePath=image.getThumbnailPath();
                                        length = "file://"+image.getThumbnailPath();
                                    }
                                }else{
                                    if(!TextUtils.isEmpty(image.getThumbnailPath())){
                                        croppedImagePath=image.getThumbnailPath();
                                        length = "file://"+image.getThumbnailPath();
                                    }else if(!TextUtils.isEmpty(image.getImagePath())){
                                        croppedImagePath=image.getImagePath();
                                        length = "file://"+image.getImagePath();
                                    }
                                }

                                // Each dimension is taken from the thumbnail when it is positive,
                                // otherwise from the original; a thumbnail width of 0 with an
                                // original width of 800 sends 800.
                                int thumbWidth=image.getThumbnailWidth()>0?image.getThumbnailWidth():image.getOriginalWidth();
                                int thumbHeight=image.getThumbnailHeight()>0?image.getThumbnailHeight():image.getOriginalHeight();
                                GroupTcpUpAsk cdyjyMessage=(GroupTcpUpAsk)((GroupChatActivty)getActivity()).getPresenter().sendImageMessage(image.getImagePath(),
                                        image.getThumbnailPath(), thumbWidth, thumbHeight);
                                // A null message returns from the whole method, so the remaining
                                // images in the list are not sent.
                                if(cdyjyMessage==null){
                                    return;
                                }
                                ((GroupChatActivty)getActivity()).addMessage(cdyjyMessage);

                                UploadImageUtils uploadImageUtils = new UploadImageUtils(cdyjyMessage,getActivity(), true);
                                uploadImageUtils.upload(croppedImagePath);
                            }
                        }
                    }
                    break;
                }
                // A picked user sets chooseAtNickName and joins atUsersList; a missing bundle or
                // any exception, including a null data intent, leaves the nickname empty.
                // handleAtBackNickName runs in both cases, so an empty pick still rewrites the
                // '@'.
                case OPEN_GROUPCHAT_MEMBER_LIST:
                    try {
                        Bundle bundleBringUsers=data.getBundleExtra("atBringBackUserInfo");
                        if(bundleBringUsers!=null) {
                            GroupMembers.ChatUsersBean atUserBe= (GroupMembers.ChatUsersBean)bundleBringUsers.getSerializable("atBringBackUserInfoExtra");
                            chooseAtNickName=atUserBe.nick;
                            atUsersList.add(atUserBe);
                        }else{
                            chooseAtNickName="";
                        }
                    }catch (Exception e){
                        chooseAtNickName="";
                    }

                    try {
                        need2ShowSoftBoard=true;
                        handleAtBackNickName();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.d(TAG, "<------ onActivityResult() ------");
    }

    /**打开相机*/
    public void openCamera(){
        // Without external storage only a toast is shown and no camera starts.
        if(!FileUtils.hasExternalStorage()){
            ToastUtil.showShortToast(R.string.no_sdcard);
            return;
        } else {
            Uri uri=null;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 7.0后需要通过FileProvider提供路径
            if(Build.VERSION.SDK_INT >= 24){
                LogUtils.d(TAG, "SDK_INT> =24");
                // On API 24 and up, a FileProvider uri with the package name plus ".fileProvider"
                // as authority points at FileUtils.createLastCameraPath(), and read and write
                // grants let the camera app use it. Below 24, FileUtils builds the uri directly.
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".fileProvider", FileUtils.createLastCameraPath());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }else{
                LogUtils.d(TAG, "SDK_INT<24");
                uri = FileUtils.createLastCameraUri();
            }

            if (uri != null) {
                // The capture target is passed as EXTRA_OUTPUT; if no uri could be built, nothing
                // is started.
                intent.putExtra("return-data", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                LogUtils.d(TAG, "sendFile + start camera localPathOriginal is ->" + uri.getPath());
                startActivityForResult(intent, OPEN_CAMERA_REQUEST_CODE);
            }
        }
    }


    /**
     * With a view, hides the keyboard through its window token and sets mKeyBoardShow false; a
     * null view toggles the keyboard instead and sets it true. A null context does nothing.
     */
    public void hideImm(Context context, View view) {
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

    /**
     * Focuses the box first, then shows the keyboard for view; a null view toggles the keyboard
     * and sets mKeyBoardShow false, the mirror of hideImm.
     */
    public void showImm(Context context, View view) {
        if (context == null) {
            LogUtils.d(TAG, "context is null");
            return;
        }

        mInputBox.requestFocus();
        mInputBox.setFocusable(true);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * The first call inflates the stub and builds a two-page pager: FragmentJoySmall bound to the
     * input box, and FragmentJoyBig built with the presenter and mPin. Later calls only resize the
     * panel to the current keyboard height.
     */
    private void initSmiley(ViewStub viewStub) {
        if (mSmileyLayout != null) {
            calculateFunctionViewHeight(mSmileyLayout);
        } else {
            View smileyView = viewStub.inflate();

            mSmileyLayout = smileyView.findViewById(R.id.smileyLayout);
            joy_small = smileyView.findViewById(R.id.rl_local);
            joy_big   = smileyView.findViewById(R.id.rl_collect);

            calculateFunctionViewHeight(mSmileyLayout);

            // Must start GONE, because showToolContent opens a panel only when it is GONE and
            // treats any other state as a close request.
            mSmileyLayout.setVisibility(View.GONE);

            mSmileyPager = smileyView.findViewById(R.id.smileyPager);

            mIndicatorLayout = smileyView.findViewById(R.id.indicatorLayout);

            joy_small.setOnClickListener(this);
            joy_big.setOnClickListener(this);
            
            List<Fragment> list = new ArrayList<>();
            list.add(new FragmentJoySmall(mInputBox));
            list.add(new FragmentJoyBig(((GroupChatActivty)getActivity()).getPresenter(), mPin, true));

            // The pages are hosted through the activity's fragment manager rather than this
            // fragment's child manager.
            ChatJoyPagerAdapter pagerAdapter = new ChatJoyPagerAdapter(getActivity().getSupportFragmentManager(), list);
            mSmileyPager.setAdapter(pagerAdapter);

            mSmileyPager.setCurrentItem(0);
            mSmileyPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if (position == 0){
                        joy_small.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
                        joy_big.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                    }else{
                        joy_big.setBackgroundColor(getResources().getColor(R.color.c_F5F6F7));
                        joy_small.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                    }
                }
            });
        }
    }

    /**
     * Same pattern as initSmiley: inflate once, size, start GONE, and route the done and language
     * buttons to onClick; later calls only resize.
     */
    final void initAudio(ViewStub viewStub){
        if (mAudioLayout != null) {
            calculateFunctionViewHeight(mAudioLayout);
        } else {
            View audioView = viewStub.inflate();

            mAudioLayout = (RelativeLayout) audioView.findViewById(R.id.audioLayout);
            calculateFunctionViewHeight(mAudioLayout);
            mAudioLayout.setVisibility(View.GONE);


            mAudioComplete = (TextView) audioView.findViewById(R.id.audioComplete);
            mAudioComplete.setOnClickListener(this);

            mSelectLanguage = (TextView) audioView.findViewById(R.id.selectLanguage);
            mSelectLanguage.setOnClickListener(this);

            mAudioVisualizerView = (AudioVisualizerView) audioView.findViewById(R.id.audioVisualizer);

        }
    }

    /**
     * Only gallery and camera stay active in the tool panel; the order, history and rating entries
     * are hidden on inflate.
     */
    private void initTool(ViewStub viewStub) {
        if (mToolLin != null) {
            calculateFunctionViewHeight(mToolLin);
        } else {
            View toolView = viewStub.inflate();

            mToolLin = (LinearLayout) toolView.findViewById(R.id.toolLayout);
            calculateFunctionViewHeight(mToolLin);
            mToolLin.setVisibility(View.GONE);


            mGalleryButton = (TextView) toolView.findViewById(R.id.galleryButton);
            mGalleryButton.setOnClickListener(this);
            mCameraButton = (TextView) toolView.findViewById(R.id.cameraButton);
            mCameraButton.setOnClickListener(this);

            mOrderButton = (TextView) toolView.findViewById(R.id.orderButton);
            mOrderButton.setVisibility(View.GONE);

            mHistoryButton = (TextView) toolView.findViewById(R.id.historyButton);
            mHistoryButton.setVisibility(View.GONE);

            mRattingButton = (TextView) toolView.findViewById(R.id.ratingButton);
            mRattingButton.setVisibility(View.GONE);

            mGalleryButton.setClickable(true);
            mCameraButton.setClickable(true);

        }
    }

    /**
     * 显示讯飞识别结果
     * @param results
     * @param isLast 识别是否结束
     */
    final void handleResult(RecognizerResult results, boolean isLast) {

        LogUtils.d(TAG, "------ handleResult() ------>"+"results.getResultString() ："+results.getResultString()+"isLast :"+isLast);
        // Expects a "ws" array whose entries each hold a "cw" array, and joins the first
        // candidate's "w" from each entry. For ws [{cw:[{w:"ni"}]},{cw:[{w:"hao"}]}] the text is
        // "nihao".
        JSONTokener tokener = new JSONTokener(results.getResultString());
        HashMap<String, String> map = new LinkedHashMap<>();
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");

            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "------ json analysis exception : json=" + results.getResultString()+",e:"+e.toString());
            // If parsing fails, the raw result string replaces the whole box text rather than
            // being appended, and the cursor moves to the end.
            mInputBox.setText(results.getResultString());
            mInputBox.setSelection(mInputBox.length());

            return;
        }
        LogUtils.d(TAG, "handleResult(): >>><<< text:" + ret.toString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            // The result is parsed a second time only to read "sn"; a failure leaves sn null,
            // which a LinkedHashMap accepts as a key.
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The map is local to this call, so it holds exactly one entry and the loop appends just
        // this result's text; successive results are appended to the box in arrival order.
        map.put(sn, ret.toString());

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : map.keySet()) {
            resultBuffer.append(map.get(key));
        }

        mInputBox.append(resultBuffer.toString());
        mInputBox.setSelection(mInputBox.length());

        LogUtils.d(TAG, "<------ handleResult() ------");
    }

    /**
     * Puts the grid-based emoji adapter on mSmileyPager with mIndicatorLayout and mSmileyTagList,
     * and a selected cell appends its smiley span to the box; mSmileyPager and mIndicatorLayout
     * exist only after initSmiley inflated its stub.
     */
    private void initSmileyData() {
        LogUtils.d(TAG, "------ initSmileyData() ------>");
        mSmileyParser = SmileyParser.getInstance();
        if (mSmileyParser == null) {
            mSmileyParser = SmileyParser.getInstance();
        }

        mSmileyTagList = new ArrayList<>();

        mSmileyPageAdapter = new SmileyPageAdapter(getActivity(), AppIcs.getInstance(), mIndicatorLayout, mSmileyTagList);

        mSmileyPager.setAdapter(mSmileyPageAdapter);

        mSmileyPageAdapter.setOnGridViewItemSelectedListener(new SmileyPageAdapter.OnGridViewItemSelectedListener() {
            @Override
            public void onSelected(int pageIndex, int pos) {
                mInputBox.append(mSmileyParser.getImageForSmilyID(pageIndex, pos));
            }
        });

        mSmileyPager.addOnPageChangeListener(new  ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }


    /**
     * Handles audio, emoji and tools in that order: the panel equal to view is toggled, and each
     * other panel is hidden if VISIBLE. A view matching none of them hides every visible panel.
     */
    final void showToolContent(View view) {
        if (mAudioLayout != null) {

            if (mAudioLayout == view) { // 请求的布局原本隐藏则显示，否则按键盘状态处理
                // Opening a GONE panel selects its button, hides the keyboard, shows the panel and
                // scrolls the chat to the end; for audio, listening also starts.
                if (mAudioLayout.getVisibility() == View.GONE) {
                    setBtnCheckState(mVoiceButton);
                    hideImm(getContext(), view);

                    view.setVisibility(View.VISIBLE);
                    startSpeechRecognizer();

                    ((GroupChatActivty)getActivity()).scrollToEnd();
                } else { //如果已经有的是显示，
                    setBtnCheckState(null);


                    // A second tap on an open panel hides only the keyboard when mKeyBoardShow is
                    // true and keeps the panel; otherwise it closes everything. For audio,
                    // listening is restarted or cancelled to match.
                    if (mKeyBoardShow) {
                        // 如果键盘是显示的，那么隐藏键盘
                        hideImm(getContext(), view);

                        startSpeechRecognizer();
                    } else { // 如果键盘不是显示状态，那么隐藏所有layout
                        hideToolContent();

                        cancelSpeechRecognizer();
                    }
                }
            } else {
                // Another panel is opening, so a VISIBLE audio panel is hidden and its listening
                // cancelled; an INVISIBLE one is left as it is.
                if (mAudioLayout.getVisibility() == View.VISIBLE) {
                    mVoiceButton.setSelected(false);
                    mAudioLayout.setVisibility(View.GONE);

                    cancelSpeechRecognizer();
                }
            }
        }

        if (mSmileyLayout != null) {

            if (mSmileyLayout == view) { // 请求的布局原本隐藏则显示，否则按键盘状态处理
                if (mSmileyLayout.getVisibility() == View.GONE) {
                    setBtnCheckState(mSmileyButton);
                    hideImm(getContext(), view);

                    view.setVisibility(View.VISIBLE);
                    ((GroupChatActivty)getActivity()).scrollToEnd();


                } else { //如果已经有的是显示，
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

            if (mToolLin == view) { // 请求的布局原本隐藏则显示，否则按键盘状态处理
                if (mToolLin.getVisibility() == View.GONE) {

                    setBtnCheckState(mToolBtn);
                    hideImm(getContext(), view);

                    view.setVisibility(View.VISIBLE);

                    ((GroupChatActivty)getActivity()).scrollToEnd();
                } else { //如果已经有的是显示，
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
     * Hides the whole bar along with the keyboard and any panel; showBottomView brings back only
     * the bar itself.
     */
    public void hideBottomView() {
        mChattingBottomLayout.setVisibility(View.GONE);
        hideImm(getActivity(), mInputBox);
        hideToolContent();
    }

    public void showBottomView() {
        mChattingBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Like hideToolContent, but it also cancels speech when the audio panel was open and leaves
     * the input focus alone; onKeyBack runs it 250 ms after the back key.
     */
    public void checkContentState() {
        //消息输入框菜单点击状态
        setBtnCheckState(null);

        //显示区域的Layout 状态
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
     * Clears the button states and focus and sets every inflated panel to GONE, but leaves the
     * recognizer running if it was listening.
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
     * 检测键盘高度，调节表情及工具界面高度
     */
    private void calculateFunctionViewHeight(View view) {
        // Panel height follows the keyboard: a cached positive "softInputHeight" is replaced when
        // DisplayUtils.getSoftInputHeight2 reports a different positive value, and heights under
        // 140dp fall back to 300dp.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int softInputHeight = SharedPreferencesUtil.getInt("softInputHeight", 0);
        // Worked cases: a cache of 800px with a measured 900px stores 900 and uses 900 if that is
        // at least dip2px(140); a cache of 0 with a measured 0 takes the else branch and ends at
        // dip2px(300).
        if (softInputHeight > 0) {
            // 软键盘高度变化时更新缓存值
            int sih = DisplayUtils.getSoftInputHeight2(getActivity());
            if (sih > 0 && sih != softInputHeight) {
                SharedPreferencesUtil.putInt("softInputHeight", sih);
                softInputHeight = sih;
            }

            // 高度小于140dp时使用DEFAULT_FUNCTION_HEIGHT高度
            layoutParams.height = softInputHeight < DisplayUtils.dip2px(140) ? DisplayUtils.dip2px(DEFAULT_FUNCTION_HEIGHT)
                    : softInputHeight;
        } else {
            // With no cached value the measurement is used directly but not saved.
            layoutParams.height = DisplayUtils.getSoftInputHeight2(getActivity());
            // 高度不大于140dp时使用DEFAULT_FUNCTION_HEIGHT高度
            if (layoutParams.height <= DisplayUtils.dip2px(140)) {
                layoutParams.height = DisplayUtils.dip2px(DEFAULT_FUNCTION_HEIGHT);
            }
        }

        view.setLayoutParams(layoutParams);
        //输入法的跳转
        if (mKeyBoardShow) {

            // With the keyboard believed open, ADJUST_NOTHING keeps the window size while a panel
            // takes the keyboard's place; otherwise the keyboard stays hidden and the window
            // resizes.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }




    /**=======================权限申请代码块====================*/
    private void requestCameraPermission() {
        // When isMNC is true, a grant listener is registered first and then the permissions are
        // requested under PERMISSION_CAMERA; otherwise panels close and the camera opens directly.
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.onRequestPermissionsListener() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (requestCode == PERMISSION_CAMERA) {
                        hideToolContent();
                        openCamera();
                    }
                }
            });

            boolean isGrantedCamera = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA);
            boolean isGrantedWIP = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            String[] permissions = null;
            // Requests only what is missing when exactly one is held; when both or neither are
            // held, both are requested, and the grant path then opens the camera.
            if (isGrantedCamera || isGrantedWIP) {
                //相机和文件写入
                if (isGrantedCamera && !isGrantedWIP) { //有相机权限
                    permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else if (!isGrantedCamera && isGrantedWIP) {
                    permissions = new String[]{
                            Manifest.permission.CAMERA};
                } else {
                    permissions = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
            } else {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }

            PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_CAMERA, this);

        } else {
            hideToolContent();
            openCamera();
        }
    }

    /**
     * Requests only write storage; on grant, or directly when isMNC is false, all panels close and
     * the picture picker opens under OPEN_GALLERY_REQUEST_CODE.
     */
    private void requestGalleryPermission() {
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.onRequestPermissionsListener() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (requestCode == PERMISSION_GALLERY) {
                        hideToolContent();
                        Bundle bundle = new Bundle();
                        UIHelper.showPic(getActivity(), bundle, OPEN_GALLERY_REQUEST_CODE);
                    }
                }
            });

            PermissionsUtil.getInstance().requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GALLERY, this);

        } else {
            hideToolContent();
            Bundle bundle = new Bundle();
            UIHelper.showPic(getActivity(), bundle, OPEN_GALLERY_REQUEST_CODE);
        }
    }



    /**
     * Collects only the missing record and storage permissions; an empty list opens the speech
     * panel at once, otherwise the panel opens from the grant listener or
     * onRequestPermissionsResult.
     */
    private void requestAudioPermission() {
        if (PermissionsUtil.getInstance().isMNC()) {
            PermissionsUtil.getInstance().setonRequestPermissionsListener(new PermissionsUtil.onRequestPermissionsListener() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (requestCode == PERMISSION_AUDIO) {
                        // initAudio has to come first because mAudioLayout stays null until the
                        // stub is inflated, and showToolContent(null) would only hide the other
                        // panels.
                        initAudio(mAudioStub);
                        showToolContent(mAudioLayout);
                    }
                }
            });

            List<String> permissions = new ArrayList<>();
            boolean hasR = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
            boolean hasW = PermissionsUtil.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!hasR) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!hasW) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {
                int size = permissions.size();
                PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions.toArray(new String[size]), PERMISSION_AUDIO, this);
            } else {
                initAudio(mAudioStub);
                showToolContent(mAudioLayout);
            }
        } else {
            initAudio(mAudioStub);
            showToolContent(mAudioLayout);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty permission or result arrays, as delivered for an interrupted request, end here
        // without action.
        if (permissions == null || permissions.length <= 0
                || grantResults == null || grantResults.length <= 0) {
            return;
        }

        String tip = null;
        switch (requestCode) {
            // Only the first entry is checked: a grant returns, and a denial either asks again
            // when a rationale should be shown or opens the storage settings dialog.
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                    PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_WRITE_EXTERNAL_STORAGE, this);
                } else {
                    DialogFactory.showSettingDialog(getActivity(), getString(R.string.permission_storage));
                }
            }
            break;

            case PERMISSION_GALLERY: {
                tip = null;
                //记录拒绝个数
                int denyNum = 0;
                // Any denied storage entry blocks the picker; with none denied, all panels close
                // and the picker opens.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            denyNum = 1;
                            tip = !TextUtils.isEmpty(tip) ? tip.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);
                        }
                    }
                }

                if (denyNum == 0) {
                    hideToolContent();

                    Bundle bundle = new Bundle();
                    UIHelper.showPic(getActivity(), bundle, OPEN_GALLERY_REQUEST_CODE);

                    return;
                }

                // Asks again when the system would show a rationale, otherwise shows the settings
                // dialog with tip; the camera and audio cases end the same way.
                if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                    PermissionsUtil.getInstance().requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GALLERY, this);
                } else {
                    DialogFactory.showSettingDialog(getActivity(), tip);
                }
            }
            break;

            case PERMISSION_CAMERA: {
                tip = null;
                //记录拒绝个数
                int denyNum = 0;
                // denyNum works as a flag, since any denial sets it to 1. tip joins the denied
                // names with "、"; with camera and storage both denied it is the camera text, "、",
                // then the storage text.
                for (int i = 0; i < permissions.length; i++) {

                    //有一个权限未通过，提示弹出相机提示
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            denyNum = 1;
                            tip = !TextUtils.isEmpty(tip) ? tip.concat("、").concat(getString(R.string.permission_camera)) : getString(R.string.permission_camera);

                        }
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            denyNum = 1;
                            tip = !TextUtils.isEmpty(tip) ? tip.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);

                        }
                    }
                }

                if (denyNum == 0) {
                    hideToolContent();
                    openCamera();

                    return;
                }

                if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                    PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_CAMERA, this);
                } else {
                    DialogFactory.showSettingDialog(getActivity(), tip);
                }
            }
            break;

            case PERMISSION_AUDIO: {
                tip = null;
                //记录拒绝个数
                int denyNum = 0;
                for (int i = 0; i < permissions.length; i++) {

                    //有一个权限未通过，提示弹出设置提示
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            denyNum = 1;
                            tip = !TextUtils.isEmpty(tip) ? tip.concat("、").concat(getString(R.string.permission_audio)) : getString(R.string.permission_audio);

                        }
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            denyNum = 1;
                            tip = !TextUtils.isEmpty(tip) ? tip.concat("、").concat(getString(R.string.permission_storage)) : getString(R.string.permission_storage);

                        }
                    }
                }

                // All granted: the same path requestAudioPermission takes when nothing is missing.
                if (denyNum == 0) {
                    initAudio(mAudioStub);
                    showToolContent(mAudioLayout);
                    return;
                }

                if (PermissionsUtil.shouldShowRationale(getActivity(), permissions)) {
                    PermissionsUtil.getInstance().requestPermissions(getActivity(), permissions, PERMISSION_AUDIO, this);
                } else {
                    DialogFactory.showSettingDialog(getActivity(), tip);
                }
            }
            break;
            default:
                break;
        }
    }
    /**=======================权限申请代码块====================*/

    @Override
    public void onKeyBack() {
        // 延迟250毫秒，去掉表情展开的高度
        mInputBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the input box's message queue after the delay, closing open panels and
                // cancelling speech if the audio panel was open.
                checkContentState();
            }
        }, 250);
    }

    /**
     * 开启讯飞系统语音识别
     */
    public void startSpeechRecognizer() {
        // Results from this session arrive through miFlytekRecognizerListener and end up in
        // handleResult.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.startListening(miFlytekRecognizerListener);
        }
    }

    /**
     * 取消讯飞系统语音识别
     */
    public void cancelSpeechRecognizer() {
        // Cancel and stop act only while isListening is true; cancel is used when leaving the
        // speech panel, and stop is used by the done button.
        if (mSpeechRecognizer != null && mSpeechRecognizer.isListening()) {
            mSpeechRecognizer.cancel();
        }
    }

    /**
     * 停止讯飞系统语音识别
     */
    public void stopSpeechRecognizer() {
        if (mSpeechRecognizer != null && mSpeechRecognizer.isListening()) {
            mSpeechRecognizer.stopListening();
        }
    }

    /**
     * Releases the recognizer and sets it to null; only initSpeechRecognizer, run from
     * onCreateView, creates another.
     */
    public void destroySpeechRecognizer() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    /**
     * 语音识别语言
     * @param language
     */
    public void setSpeechRecognizerLanguage(String language) {
        // Sets the "language" parameter on the current recognizer, and does nothing once
        // destroySpeechRecognizer has run.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.setParameter("language", language);
        }
    }

    /**
     * 语音识别听写监听器
     */
    private RecognizerListener miFlytekRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Volume bytes feed the visualizer and end of speech stops its drawing; both are
            // skipped until initAudio has created the view.
            if (mAudioVisualizerView != null) {
                mAudioVisualizerView.receive(bytes);
            }
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
            if (mAudioVisualizerView != null) {
                mAudioVisualizerView.onStopRecord();
            }
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            // Every result, partial or last, goes to handleResult, which appends its text to the
            // box.
            handleResult(recognizerResult, b);
        }

        @Override
        public void onError(SpeechError speechError) {
            // Errors only show a toast; the panel stays as it was.
            ToastUtil.showShortToast(R.string.speech_error);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    final void onNeedToCallMemberPage(){
        Bundle bundle=new Bundle();
        String name="";
        try {
            // The operator nick is the group-member nick of MyInfo.mMy.pin, falling back to the
            // petName from PersonalInfoManager and then to empty. Lookup errors are swallowed, so
            // the list still opens.
            if(GroupMsgHandleUtil.getGroupMemberInfo(MyInfo.mMy.pin)==null){
                name="";
            }else{
                name=GroupMsgHandleUtil.getGroupMemberInfo(MyInfo.mMy.pin).nick;
            }
        }catch (Exception e){

        }

        try {
            if (TextUtils.isEmpty(name)) {
                if (PersonalInfoManager.getInstance() != null && PersonalInfoManager.getInstance().getUserInfoSns() != null && PersonalInfoManager.getInstance().getUserInfoSns().petName != null) {
                    name = PersonalInfoManager.getInstance().getUserInfoSns().petName;
                }
            }
        }catch (Exception e){

        }

        // The flags open the list as a mention picker: not from settings, no edit button,
        // isFromAtSign true. Its result returns as OPEN_GROUPCHAT_MEMBER_LIST.
        bundle.putString("gid", GroupInfo.gid);
        bundle.putString("groupId", GroupInfo.groupId);
        bundle.putString("pin", MyInfo.mMy.pin);
        bundle.putString("oper_nick", name);
        bundle.putBoolean("isFromSetting",false);
        bundle.putBoolean("needShowEditButton",false);
        bundle.putBoolean("isFromAtSign",true);
        UIHelper.moveToGroupMenberList(getActivity(), bundle, OPEN_GROUPCHAT_MEMBER_LIST);
    }

    /**
     * Rebuilds the input from the current box text. The '@' at atIndex-1 is replaced with "@"
     * plus the nickname plus the separator decoded from the three bytes. For example, box text
     * "hi\n@", atIndex 4 and nick "Tom" give "hi\n@Tom" followed by the separator. An empty nick
     * writes a bare "@" with no separator.
     */
    private void handleAtBackNickName() {
        // The same three bytes are decoded as UTF-8 in checkAtUsersList, so both places must keep
        // them identical for a mention to survive the pruning before send.
        byte[] arrays=new byte []{-30,-128,-123};
        String str = new String(arrays, Charset.forName("UTF-8"));
        // atIndex-1 must lie within the current text; an out-of-range start throws, and the catch
        // around this call in onActivityResult prints it.
        StringBuffer sb=new StringBuffer(mInputBox.getText().toString());
        if(TextUtils.isEmpty(chooseAtNickName)){
            sb=sb.replace(atIndex-1,atIndex,"@"+chooseAtNickName);
        }else{
            sb=sb.replace(atIndex-1,atIndex,"@"+chooseAtNickName+str);
        }
        SmileyParser parser = SmileyParser.getInstance();
        // The rebuilt text goes through SmileyParser.createGroupSimleSpans before it is set.
        SpannableString smiledText = parser.createGroupSimleSpans(sb.toString());

        // setText runs the TextWatcher again. isAt is still true at this point, so onTextChanged
        // returns before scanning.
        mInputBox.setText(smiledText);
    }


    /**
     * Runs after every send click, whether or not anything was sent, so the next '@' starts from
     * an empty baseline with no pending nick or mentions.
     */
    private void resetAtInfo() {
        lastMsg="";
        isAt=false;
        chooseAtNickName="";
        atIndex=0;
        atUsersList.clear();
    }

    private void checkAtUsersList() {
        List<GroupMembers.ChatUsersBean> cleanedList=new ArrayList<>();
        //清除没有输入的
        String content=mInputBox.getText().toString();
        for (int i=0;i<atUsersList.size();i++){
            GroupMembers.ChatUsersBean bean=atUsersList.get(i);
            if(content.contains(bean.nick)){
                //查看是否前面有@符号，后面有分隔空格符
                try {
                    char lastChar = content.charAt(content.indexOf(bean.nick)-1);
                    char nextChar = content.charAt(content.indexOf(bean.nick) + bean.nick.length());
                    byte[] arrays=new byte []{-30,-128,-123};
                    String str = new String(arrays, Charset.forName("UTF-8"));
                    if(TextUtils.equals(String.valueOf(lastChar),"@") && TextUtils.equals(String.valueOf(nextChar),str)){
                        cleanedList.add(bean);
                    }
                }catch (Exception e){

                }

            }
        }
        // The list is refilled in place, so the sendText call that follows receives the pruned
        // entries.
        atUsersList.clear();
        atUsersList.addAll(cleanedList);
    }
}
