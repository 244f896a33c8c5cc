/*
 * Runs one customer-service chat screen: it builds the message list, the quick-entry strip, the
 * input suggestion list and the title bar, then drives them from a shared ChattingState and the
 * ChattingPresenter. onCreate fills ChattingState from the launch bundle, hands it and MyHandler
 * to the presenter, and posts handler message 3, which the log text calls MSG_REQUEST_AUTH_STATUS;
 * an auth_result packet then leads either to sendContent or to a retry message. Packets from the
 * service arrive in onServiceReceivedPacket, are mostly dropped unless they belong to the current
 * mVenderId, and become adapter rows, send-state or read-ack updates, database writes and
 * presenter calls. Send failures and timeouts come in through onServiceSendPacket and
 * onHandleSendMsgTimeout and update storage and rows the same way. View work is mostly posted
 * through runMainThread onto myHandler, whose queue onDestroy empties.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.ui.entity.EvaluationConditionEntity;
import com.jd.lib.icssdk.utils.AndroidBug5497Workaround;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.SpeechTtsFactory;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.common.UpdateViewEvent;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.model.entity.ImagePositionInfo;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownMsgResultEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownRepeakAskEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSysInfoEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.SystemTipShowEntity;
import com.jd.lib.icssdk.v2.model.entity.quickentry.JimiQuickEntryResult;
import com.jd.lib.icssdk.v2.model.entity.quickentry.PersonalQuickEntryItem;
import com.jd.lib.icssdk.v2.model.entity.quickentry.QuickEntryItem;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.presenter.ChattingPresenter;
import com.jd.lib.icssdk.v2.ui.IChattingUi;
import com.jd.lib.icssdk.v2.ui.adapter.AssociateInputAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.ChattingRecyclerViewAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.QuickEntryAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.QuickEntryJimiAdapter;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentAssociateBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentChatBottom;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentCouponListBottom;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentEvaluateBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentListBottomWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentOrderOrGoodsBottonWindow;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentRemindersWindow;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.jd.lib.icssdk.v2.ui.view.DebugView;
import com.jd.lib.icssdk.v2.ui.view.SpacesItemDecoration;
import com.weltetia.common.ui.HorizontalListView;
import com.weltetia.common.unification.statusbar.IStatusController;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;
import com.weltetia.common.unification.title.theme.IThemeChangeListener;
import com.weltetia.common.unification.title.theme.JdThemeTitle;
import com.weltetia.common.unification.title.theme.ThemeTitleHelper;
import com.weltetia.common.unification.uniutil.UnAndroidUtils;
import com.weltetia.jdsdk.JdSdk;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.jdsdk.utils.DPIUtil;
import com.weltetia.sdk.dongdongsmilesdk.SmileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.ics.utils.Notifier;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAuth;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownEvent;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSendMessageReadAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSystemInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.ChatRevoteMsgAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpChatDeleteSingleMsg;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSendReadState;

import okhttp3.Http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IChattingUi is the surface the presenter and the service callbacks call into, and
 * IStatusController answers the status-bar helper. The presenter comes from createPresenter, and
 * createNavigator supplies no navigator.
 */
public class ActivityChattingNew extends MvpBaseActivity<ChattingPresenter, BaseNavigator> implements IChattingUi, IStatusController {

    /**
     * Compared as text with the result code of a "sys" answer; a match makes addJimi turn that
     * answer into a local order or goods template card. The same value also appears as the int
     * 401200 among the result codes that get no result row.
     */
    private static final String ADD_NATIVE_JIMIBOLL = "401200";
    private static final String TAG = "ActivityChattingNew";
    public static final int SHOW_EVALUATE_BUTTON = 5;
    /**
     * Bundle keys that onEvent fills for the image preview: the quick-entry strip's on-screen Y,
     * and the screen positions of the images visible at the moment of the tap.
     */
    public final static String QUICK_ENTRY_HEIGHT = "quickEntryHeight";
    public final static String VISIBLE_IMAGES = "visibleImages";

    /**
     * Shared by this activity, the presenter, the list adapter and the bottom-bar fragment. Its
     * mVenderId decides which incoming packets belong on this screen, and it can change in
     * mid-chat through a transfer notice or a code 183 result.
     */
    public ChattingState mChattingState;

    /**
     * Built in onCreate and handed to the presenter in init. It receives numbered messages (3, 19,
     * 20, 33, 35, 36, 37) and has message 16 removed when chat info arrives; onDestroy removes all
     * of its callbacks and messages.
     */
    public MyHandler mMyHandler;
    /**
     * Made at the end of onCreate and cancelled in both onStop and onDestroy.
     */
    MyTimerTask timerTask;

    RelativeLayout mChattingLayout;
    /**
     * 聊天列表
     */
    ChattingPullToRefreshRecyclerView mChattingRecyclerView;
    /**
     * The chat list's layout manager, kept in a field so that the scroll listener, the
     * keep-position scroll after a prepend and the visible-image lookup can read positions without
     * casting.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * 联想聊天
     */
    private ListView mAssociateChattingContainer;
    /**
     * 联想输入适配器
     */
    private AssociateInputAdapter mAssociateInputAdapter;

    LinearLayout mQuickEntryLayout;
    //快捷入口
    HorizontalListView mQuickEntryView;
    QuickEntryAdapter mQuickEntryAdapter;
    QuickEntryJimiAdapter mQuickEntryJimiAdapter;
    ChattingRecyclerViewAdapter mChattingAdapter;
    /**
     * bottomBar
     */
    public FragmentChatBottom mFragmentChatBottom;

    public TextView mServiceName;
    ImageView mServiceStar;
    /**
     * 服务评分
     */
    TextView mServiceScore;
    TextView mServiceServedNumber;
    TextView mServiceType;
    /**
     * 主题标题栏
     */
    JdThemeTitle mJdThemeTitle;
    /**
     * 底部快捷提问按钮
     */
    ImageView bottom_quick_btn;
    /**
     * 禁止聊天时的错误提示
     */
    LinearLayout mLvLimitChatError;
    /**
     * 网络错误，连接不上服务器时显示重新连接按钮
     */
    private Button mBtRetryConnect;
    /**
     * 网络断开时显示遮罩层
     */
    private RelativeLayout mNetWorkConntectStatus;
    /**
     * 网络断开时重新连接按钮所在容器
     */
    private RelativeLayout mReLoadContainer;
    /**
     * 加载时显示动画
     */
    private ImageView mLoading;
    /**
     * 加载时显示动画
     */
    LinearLayout mLoadingView;
    private SimpleDraweeView mLoadingGif;
    /**
     * 底部新消息通知
     */
    private LinearLayout lin_new_msg_notification;
    /**
     * 新消息数量
     */
    private TextView tv_new_msg_number;

    String mEntracephone;

    /**
     * Built by the first showRevokeLoading and reused after that; revoke and delete acks, failures
     * and timeouts all close it through dismissRevokeLoading.
     */
    private Dialog mRevokeDialog = null;

    /**
     * Time in milliseconds of the latest key_typing event, -1 when there is none. Each typing
     * event schedules a 5 s check against this field, so only the timer of the newest event
     * restores the title. noshowTitleChange, when true, keeps typing events from changing the
     * title at all.
     */
    long receiveTime = -1L;
    //是否不更新标题显示
    boolean noshowTitleChange = false;

    /**
     * A single shared instance, so the refresh listener can remove a pending one before posting
     * again; each pull therefore ends the spinner 1 s after the latest pull, even when no older
     * records come back.
     */
    Runnable mRefreshCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            completeRefresh();
        }
    };

    @Override
    protected int createLayout() {
        return R.layout.activity_chatting_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initStatusBar();
        openSliding();
        super.onCreate(savedInstanceState);
        setStatusBar();
        mMyHandler = new MyHandler(this);
        mChattingState = new ChattingState(mUser);
        mChattingState.mIsFirstEntry = true;
        SmileManager.getInstance().checkSmileParseComplete(getApplicationContext());

        Intent intent = getIntent();
        // The launch parameters sit in the "bundle" extra. If reading them throws, the error is
        // logged and the chat continues with the defaults ChattingState already has.
        if (intent != null) {
            try {
                Bundle bundle = intent.getBundleExtra("bundle");
                mChattingState.setIpcTransferObject(bundle);
            } catch (Exception e) {
                LogUtils.e(TAG, "onCreate(): ", e);
            }
        }
        // Vendor id "1" never gets input suggestions. For other vendors the switch is read per
        // user, with the key built as the pin followed by "associateInputState" (pin "u1" gives
        // "u1associateInputState"), and it is true when nothing is stored.
        if (TextUtils.equals(mChattingState.mVenderId, "1")) {
            mChattingState.isAssociateInputOpen = false;
        } else {
            mChattingState.isAssociateInputOpen = SharedPreferencesUtil.getBoolean(mUser.pin + "associateInputState", true);
        }

        getPresenter().init(mChattingState, mMyHandler);

        // Fallback so that code reading MyInfo.mMy.pin, such as the direction test in
        // addUnreadMessage or the revoke updates, has a user; an existing value is left alone.
        if (MyInfo.mMy == null && mUser != null) {
            MyInfo.mMy = mUser;
        }

        // The fragment with id bottomBar must be a FragmentChatBottom or the cast throws. It gets
        // the pin, the vendor id and the shared state before the views are built.
        mFragmentChatBottom = (FragmentChatBottom) getSupportFragmentManager().findFragmentById(R.id.bottomBar);
        mFragmentChatBottom.initData(mUser.pin, mChattingState.mVenderId, mChattingState);

        try {
            LogUtils.d(TAG, "entryId.native >>>>>>>> " + mChattingState.mEntry);
        } catch (Exception e) {
        }
        initTts();
        initView();
        handleAction();

        timerTask = new MyTimerTask(this);
        onClickMta(this, "DongdongChat_ChattingIdentifier", null);
    }

    private void initStatusBar() {
        UnStatusBarTintUtil.init(this);
    }

    /**
     * Styling and the AndroidBug5497Workaround on the activity_main root happen only when the
     * status-bar helper reports itself enabled; otherwise the window keeps its default bar.
     */
    private void setStatusBar() {
        if (UnStatusBarTintUtil.isEnable(this)) {
            UnStatusBarTintUtil.setStatusBar4Base(this, statusBarHint());

            View content = findViewById(R.id.activity_main);
            AndroidBug5497Workaround.assistActivity(content);
        }

    }

    /**
     * These IStatusController answers are fixed values except the cutout check, which asks
     * UnAndroidUtils: no transparent bar, no server config value, and hint 1, the same value
     * setStatusBar passes on.
     */
    public boolean statusBarTransparentEnable() {
        return false;
    }

    public String getServerConfigValue() {
        return null;
    }

    public boolean isDisplayCutout() {
        return UnAndroidUtils.isDisplayCutout();
    }

    public int statusBarHint() {
        return 1;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(R.color.jd_ics_sdk_F3F5F7);
    }

    /**
     * Both mFrom values only add a log line; every launch then goes on the same way, showing the
     * loading gif and posting message 3 to MyHandler.
     */
    private void handleAction() {
        LogUtils.d(TAG, "handleAction() >>>");

        if ("com.jd.start.dd.globalask".equals(mChattingState.mFrom)) {
            LogUtils.d(TAG, "handleAction() >>><<< com.jd.start.dd.globalask");
        } else if ("com.jd.start.dd.entryask".equals(mChattingState.mFrom)) {
            LogUtils.d(TAG, "handleAction() >>><<< com.jd.start.dd.entryask");
        }

        showLoading();
        LogUtils.d(TAG, "handleAction() >>><<< MSG_REQUEST_AUTH_STATUS ");
        mMyHandler.sendEmptyMessage(3);
    }


    /**
     * Any synthesizer from an earlier call is destroyed first so only one exists. The factory may
     * return null; mSpeechSynthesizer then stays null, and onStop and onDestroy skip it.
     */
    private void initTts() {
        if (null != mSpeechSynthesizer) {
            try {
                mSpeechSynthesizer.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mSpeechSynthesizer = SpeechTtsFactory.createSpeechSynthesizer();
        if (null != mSpeechSynthesizer) {
            LogUtils.d(TAG, "createSpeechSynthesizer suceess");
        }
    }

    /**
     * Views are bound in this order because initTitleBarView's debug hook uses mServiceName, and
     * the layout listener added here calls possiblyResizeChildOfContent, which needs
     * bottom_quick_btn and mAssociateInputAdapter, the latter created a few lines later in this
     * same method.
     */
    private void initView() {
        mAssociateChattingContainer = (ListView) findViewById(R.id.ll_associate_chatting_container);
        mQuickEntryLayout = (LinearLayout) findViewById(R.id.layout_quick_entry);
        mQuickEntryView = (HorizontalListView) findViewById(R.id.hl_quick_entry);

        mChattingRecyclerView = (ChattingPullToRefreshRecyclerView) findViewById(R.id.pull_to_refresh_chatting);
        mChattingLayout = (RelativeLayout) findViewById(R.id.rl_chatting);

        // The adapter reads the same ChattingState that the presenter writes.
        mChattingAdapter = new ChattingRecyclerViewAdapter(this, mChattingState);
        // A pull asks the presenter for older records of this vendor and ends the spinner 1 s
        // later; the earlier pending end is removed first, so rapid pulls do not stack runnables.
        mChattingRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                ((RecyclerView) mChattingRecyclerView.getRefreshableView()).removeCallbacks(mRefreshCompleteRunnable);
                getPresenter().getMoreRecord(mChattingState.mVenderId);
                ((RecyclerView) mChattingRecyclerView.getRefreshableView()).postDelayed(mRefreshCompleteRunnable, 1000);
            }
        });
        // Below, the item decoration spaces the rows, and the item animator set to null makes
        // inserts and range changes redraw without animation.
        linearLayoutManager = new LinearLayoutManager(this);
        ((RecyclerView) mChattingRecyclerView.getRefreshableView()).setLayoutManager(linearLayoutManager);
        ((RecyclerView) mChattingRecyclerView.getRefreshableView()).addItemDecoration(new SpacesItemDecoration());
        ((RecyclerView) mChattingRecyclerView.getRefreshableView()).setAdapter(mChattingAdapter);
        ((RecyclerView) mChattingRecyclerView.getRefreshableView()).setItemAnimator(null);
        ((RecyclerView) mChattingRecyclerView.getRefreshableView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step, so the new-message notice is checked against the
                // first visible row each time.
                initFloatUpMessages(linearLayoutManager);
            }
        });

        lin_new_msg_notification = (LinearLayout) findViewById(R.id.lin_new_msg_notification);
        tv_new_msg_number = (TextView) findViewById(R.id.tv_new_msg_number);
        bottom_quick_btn = (ImageView) findViewById(R.id.bottom_quick_btn);
        // Opens bottom window type 5 with isFromQuickButton false; in the two-argument overload
        // type 5 falls through to FragmentBottomWindow.
        bottom_quick_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(5, false);
            }
        });

        mQuickEntryAdapter = new QuickEntryAdapter(this);
        mQuickEntryJimiAdapter = new QuickEntryJimiAdapter(this);
        // 15 dp between quick entries, converted to pixels. Item clicks go to
        // QuickEntryItemClickListener with this activity.
        mQuickEntryView.setDividerWidth(DPIUtil.dip2px(15));
        mQuickEntryView.setOnItemClickListener(new QuickEntryItemClickListener(this));

        initTitleBarView();
        initConnectView();

        // Runs after every layout pass of the root; possiblyResizeChildOfContent acts only when
        // the visible height changed since its last run.
        treeView = (ViewGroup) findViewById(R.id.activity_main);
        treeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(treeView);
            }
        });

        // The list view itself stays visible; whether any suggestion shows depends only on
        // mAssociateInputEntityList, which this adapter wraps and which several places clear.
        mAssociateChattingContainer.setVisibility(View.VISIBLE);
        mAssociateInputAdapter = new AssociateInputAdapter(this, mChattingState.mAssociateInputEntityList);
        mAssociateChattingContainer.setAdapter(mAssociateInputAdapter);
        mAssociateChattingContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion's text is sent (AssociateItemClickListener).
                new AssociateItemClickListener(ActivityChattingNew.this).onItemClick(parent, view, position, id);
                // The list is emptied after the click is handled so the suggestions close once one
                // is chosen.
                mChattingState.mAssociateInputEntityList.clear();
                mAssociateInputAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Jumps to the row just after the cached history: with lastCacheMsgIndex 9 the list puts
     * position 10 at the top with no offset, and the new-message notice hides. Nothing happens on
     * an empty list.
     */
    public void scrollToLocalTips() {
        if (mChattingRecyclerView == null || mChattingRecyclerView.getRefreshableView() == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) mChattingRecyclerView.getRefreshableView();
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (mChattingAdapter.getItemCount() > 0) {
                linearLayoutManager.scrollToPositionWithOffset(mChattingAdapter.lastCacheMsgIndex + 1, 0);
                showMsgNotification(View.GONE);
            }
        }
    }

    private ViewGroup treeView;

    /**
     * Detects the soft keyboard by comparing the visible window height with the root height.
     * Example: root 1920 px and visible 1000 px differ by 920, above 1920 / 3 = 640, so the list
     * scrolls to the end and the quick button hides; visible 1850 px differs by 70 and clears the
     * suggestions instead.
     */
    final void possiblyResizeChildOfContent(View content) {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = (r.bottom - r.top);
        // Keeping the last height in ChattingState makes repeated layout passes at the same height
        // do nothing, so the requestLayout below causes one more pass that then stops here.
        if (mChattingState.usableHeightPrevious != usableHeightNow) {
            int usableHeightSansKeyboard = content.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 3)) {
                // keyboard probably just became visible
                scrollToEnd();
                bottom_quick_btn.setVisibility(View.GONE);
            } else {
                // keyboard probably just became hidden
                mChattingState.mAssociateInputEntityList.clear();
                mAssociateInputAdapter.notifyDataSetChanged();
            }

            content.requestLayout();
            mChattingState.usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * mServiceName exists only after initJDThemeTitle, which is why that runs first. In debug
     * builds a full-size debug overlay is added to the content view, and a long press on the title
     * name is handed to it.
     */
    private void initTitleBarView() {
        initJDThemeTitle();

        if (JdSdk.getInstance().getBuildConfigDebug()) {
            debugView = new DebugView(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(debugView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mServiceName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return debugView.onLongClick(v);
                }
            });
        }
    }

    DebugView debugView;

    /**
     * The back icon calls super.onBackPressed directly, skipping this class's override, so it
     * leaves even while a bottom-bar panel is open.
     */
    private void initJDThemeTitle() {
        mJdThemeTitle = (JdThemeTitle) findViewById(R.id.theme_title);
        mJdThemeTitle.setLeft1DrawableId("back");
        mJdThemeTitle.getLeft1ImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityChattingNew.super.onBackPressed();
            }
        });
        // Must come before setSettingTheme at the end of this method, which sets the image on the
        // iv_setting this call inflates.
        setTitleRightView();

        // Re-tints the title name and the settings icon when the "MESSAGE" theme changes; kept in
        // a field so onDestroy can unregister it.
        themeChangeListener = new IThemeChangeListener() {
            @Override
            public void themeChangeListener(int statusBarColor, int navigationBarColor, String newTheme) {
                int color = ThemeTitleHelper.getTitleTextColor(ActivityChattingNew.this, "MESSAGE");
                mServiceName.setTextColor(color);
                setSettingTheme(newTheme);
            }
        };
        ThemeTitleHelper.setThemeTitleChangeListener("MESSAGE", themeChangeListener);

        // 设置titlebar数据
        View serviceTitle = LayoutInflater.from(this).inflate(R.layout.titlebar_chat_common, null);
        mServiceName = (TextView) serviceTitle.findViewById(R.id.serviceName);
        mServiceScore = (TextView) serviceTitle.findViewById(R.id.serviceScore);
        mServiceServedNumber = (TextView) serviceTitle.findViewById(R.id.serviceServedNumber);
        mServiceType = (TextView) serviceTitle.findViewById(R.id.serviceType);
        mServiceStar = (ImageView) serviceTitle.findViewById(R.id.serviceStar);
        int color = ThemeTitleHelper.getTitleTextColor(this, "MESSAGE");
        mServiceName.setTextColor(color);
        mJdThemeTitle.setCenterView(serviceTitle);
        String themeStyle = ThemeTitleHelper.getThemeTitleColorStyle("MESSAGE");
        setSettingTheme(themeStyle);
    }

    ImageView iv_setting;

    private IThemeChangeListener themeChangeListener;

    /**
     * "LIGHT" gives the white icon, "DARK" the black one, and any other value, null included, the
     * gray one.
     */
    private void setSettingTheme(String style) {
        if ("LIGHT".equals(style)) {
            iv_setting.setImageResource(R.drawable.ic_mine_set_sign_white);
        } else if ("DARK".equals(style)) {
            iv_setting.setImageResource(R.drawable.ic_mine_set_sign_black);
        } else {
            iv_setting.setImageResource(R.drawable.ic_mine_set_sign_gray);
        }
    }

    TextView tv_entershop;

    /**
     * Without a right layout the method returns and tv_entershop and iv_setting stay null;
     * setShopEntrenceVisible checks tv_entershop for that case.
     */
    private void setTitleRightView() {
        FrameLayout rightLayout = mJdThemeTitle.getRightLayout();
        if (rightLayout == null) {
            return;
        }
        View titleRightView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.titlebar_chat_right, null, false);
        rightLayout.addView(titleRightView);
        rightLayout.setVisibility(View.VISIBLE);
        tv_entershop = (TextView) titleRightView.findViewById(R.id.tv_entershop);
        iv_setting = (ImageView) titleRightView.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon clears the suggestion list (a null list with empty text sends
                // no analytics event) and opens this chat's settings.
                refreshAssociateChattingContainer(null, "");
                UIHelper.showChatSetting(ActivityChattingNew.this, mChattingState.EVENT_ID, mChattingState);
            }
        });
    }

    /**
     * 初始化连接数据和布局
     */
    private void initConnectView() {
        mBtRetryConnect = (Button) findViewById(R.id.ics_reload_container_retry_button);
        mNetWorkConntectStatus = (RelativeLayout) findViewById(R.id.app_network_model_layout);
        mReLoadContainer = (RelativeLayout) findViewById(R.id.ics_reload_container);
        mLvLimitChatError = (LinearLayout) findViewById(R.id.ll_limit_chat_error);
        mLoading = (ImageView) findViewById(R.id.title_loading);
        mLoadingView = (LinearLayout) findViewById(R.id.loadingView);
        mLoadingGif = (SimpleDraweeView) findViewById(R.id.loading_img_gif);

        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.app_loading_logo))
                .build();
        AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true))
                .build();
        mLoadingGif.setController(controller);
    }

    /**
     * Also releases a pending 5 s typing check: with receiveTime at -1, now minus -1 is at least
     * 5000, so that check restores the title when it fires.
     */
    public void initTitleStatusForInputing() {
        noshowTitleChange = false;
        receiveTime = -1;
    }

    @Override
    public void initTitleBarData() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (connectStatusVisible()) {
                    LogUtils.d(TAG, "initTitleBarData, connecting");
                    return;
                }
                mServiceName.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mChattingState.mVenderName)) {
                    mServiceName.setText(mChattingState.mVenderName);
                }
                mServiceType.setVisibility(View.VISIBLE);
                if (EnumSessionType.CHAT.value().equals(mChattingState.mSessionType)) {
                    setShopEntrenceVisible(View.VISIBLE);
                } else {
                    setShopEntrenceVisible(View.GONE);
                }
            }
        });
    }

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    @Override
    protected ChattingPresenter createPresenter() {
        return new ChattingPresenter();
    }

    @Override
    public ChattingState getChattingState() {
        return mChattingState;
    }

    @Override
    public void refreshChattingView() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mChattingAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void completeRefresh() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (((RecyclerView) mChattingRecyclerView.getRefreshableView()).getVisibility() == View.VISIBLE) {
                    mChattingRecyclerView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void addNewMessageShow(BaseMessage packet, MessageShowBaseEntity.MsgState msgState) {
        List<MessageShowBaseEntity> messageList = new ArrayList<>();
        MessageShowBaseEntity messageShowBaseEntity = MessageShowUitl.packetToMessageShowEntity(packet, msgState, false, mChattingState);
        if (messageShowBaseEntity != null) {
            messageList.add(messageShowBaseEntity);
        }
        addMessageShowEntityList(messageList, false);
    }

    @Override
    public void addUnreadMessage(List<Msg> msgs, int unReadMessageNumber) {
        // The notice text is the count followed by the resource text. The count also drives
        // initFloatUpMessages, which shows the notice only when it is above 5.
        mChattingState.newMsgNumber = unReadMessageNumber;
        tv_new_msg_number.setText(mChattingState.newMsgNumber + getString(R.string.sudo_new_msg_number));
        List<MessageShowBaseEntity> list = new ArrayList<>();
        for (Msg msg : msgs) {
            BaseMessage messageBase = MessageShowUitl.MsgToBaseMessage(msg);
            if (messageBase != null) {
                // Direction is SEND when the sender pin equals MyInfo.mMy.pin ignoring case, else
                // RECEIVER; a revoked message keeps the revoke marker so its row shows as revoked.
                MessageShowBaseEntity.MsgState msgState = new MessageShowBaseEntity.MsgState(msg.state, msg.createFrom, msg.from_pin.equalsIgnoreCase(MyInfo.mMy.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value(), msg.readed, msg.localPathOriginal, msg.localPathThumbnail, msg.body_width, msg.body_height, msg.sendMessageReaded);
                if (TextUtils.equals(msg.revoke, "revoke_message")) {
                    msgState.revoke = "revoke_message";
                }
                MessageShowBaseEntity messageShowBaseEntity = MessageShowUitl.packetToMessageShowEntity(messageBase, msgState, false, mChattingState);
                if (messageShowBaseEntity != null) {
                    list.add(messageShowBaseEntity);
                }
            }

            // Here a keyword prompt row follows its message, while addCacheMessage puts it before.
            if (null != msg && !TextUtils.isEmpty(msg.body_keyWordPrompt)) {
                MessageShowBaseEntity keyWordPromptEntity = createKeyWordPromptEntity(msg.body_keyWordPrompt);
                list.add(keyWordPromptEntity);
            }
        }
        // The whole batch is prepended as one block above the rows already shown.
        addMessageShowEntityList(list, true);
    }

    @Override
    public void addMessageShowEntityList(final List<MessageShowBaseEntity> list, final boolean addHead) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mChattingAdapter.addList(list, addHead);
                mChattingAdapter.notifyDataSetChanged();
                if (addHead) {
                    linearLayoutManager.scrollToPositionWithOffset(list.size(), 0);
                    LogUtils.d(TAG, "addMessageShowEntityList->scrollToPositionWithOffset->size:" + list.size());
                }
            }
        });
    }

    /**
     * 缓存消息
     *
     * @param msgList
     */
    @Override
    public void addCacheMessage(List<Msg> msgList) {
        // A null list returns before mIsReadCache is set.
        if (null == msgList) {
            return;
        }
        final List<MessageShowBaseEntity> messageList = new ArrayList<>();
        for (Msg msg : msgList) {
            // Each keyword prompt row goes before the message that carries it.
            if (null != msg && !TextUtils.isEmpty(msg.body_keyWordPrompt)) {
                MessageShowBaseEntity keyWordPromptEntity = createKeyWordPromptEntity(msg.body_keyWordPrompt);
                messageList.add(keyWordPromptEntity);
            }

            BaseMessage packet = MessageShowUitl.MsgToBaseMessage(msg);
            if (packet != null) {
                // Same direction and revoke rules as addUnreadMessage, but converted with the
                // cache flag set to true.
                MessageShowBaseEntity.MsgState msgState = new MessageShowBaseEntity.MsgState(msg.state, msg.createFrom, msg.from_pin.equalsIgnoreCase(MyInfo.mMy.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value(), msg.readed, msg.localPathOriginal, msg.localPathThumbnail, msg.body_width, msg.body_height, msg.sendMessageReaded);
                if (TextUtils.equals(msg.revoke, "revoke_message")) {
                    msgState.revoke = "revoke_message";
                }
                MessageShowBaseEntity messageShowBaseEntity = MessageShowUitl.packetToMessageShowEntity(packet, msgState, true, mChattingState);
                if (messageShowBaseEntity != null) {
                    messageList.add(messageShowBaseEntity);
                }
            }
        }
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // The adapter gets the list view, the vendor id and the last message id along with
                // the rows; mIsReadCache is set only after the rows are loaded, in the same posted
                // runnable.
                mChattingAdapter.loadCacheMessage(messageList, null,
                        (RecyclerView) mChattingRecyclerView.getRefreshableView(), mChattingState.mVenderId, mChattingState.mLastMsgId);
                mChattingState.mIsReadCache = true;
            }
        });
    }

    @Override
    public void updateSendState(final String id, final int state) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "updateSendState-----id: " + id + "----state: " + state);
                mChattingAdapter.updateMsg(id, state);
            }
        });
    }

    @Override
    public boolean connectStatusVisible() {
        return mLoading != null && mLoading.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setShopEntrenceVisible(final int visibility) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (tv_entershop != null) {
                    tv_entershop.setVisibility(visibility);
                }
            }
        });

    }

    @Override
    public void updateTemplateSuccess(final int messageId, final String templateId, final String titleImgUrl) {
        if ((this == null) || this.checkDestroyed()) {//增加容错处理
            return;
        }
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mChattingAdapter.updateTemplateMessage(messageId, templateId, titleImgUrl);
            }
        });
    }

    @Override
    public void updateTemplateFail(final int messageId, final String body) {
        if ((this == null) || this.checkDestroyed()) {//增加容错处理
            return;
        }
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mChattingAdapter.updateTemplateStatus(messageId, body);
            }
        });
    }

    @Override
    public void showConnectLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mServiceType.setVisibility(View.GONE);
            mServiceName.setText(getString(R.string.ics_sdk_connecting));
            RotateAnimation ra = new RotateAnimation(0, 360000, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(1000000);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setInterpolator(new LinearInterpolator());
            mLoading.startAnimation(ra);
        }
    }

    @Override
    public void hideConnectLoading() {
        initTitleBarData();

        if (mLoading != null) {
            mLoading.clearAnimation();
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The network overlay hides the retry container so only one of them shows. A tap on the
     * overlay retries only when the network is back; the listener is set again on each call.
     */
    private void showNetWorkStatues() {
        if (mNetWorkConntectStatus != null) {
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            mNetWorkConntectStatus.setVisibility(View.VISIBLE);
            mReLoadContainer.setVisibility(View.GONE);
            mNetWorkConntectStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetUtil.isNetworkAvailable()) {
                        showConnectLoading();
                        mMyHandler.sendEmptyMessage(3);
                    }
                }
            });
        }
    }

    private void hideNetWorkStatues() {
        if (mNetWorkConntectStatus != null) {
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            mNetWorkConntectStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean getIsDestroyed() {
        return this.isDestroyed;
    }

    @Override
    public void runMainThread(Runnable runnable) {
        myHandler.post(runnable);
    }

    @Override
    public void runMainThread(Runnable runnable, long delayInMills) {
        myHandler.postDelayed(runnable, delayInMills);

    }

    @Override
    public void lockContentHeight() {
        DisplayUtils.getSoftInputHeight2(getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChattingLayout.getLayoutParams();
        int contentHeight = mChattingLayout.getHeight();
        params.height = contentHeight;
        params.weight = 0.0F;
    }

    @Override
    public void unlockContentHeightDelayed(View keyboard) {
        keyboard.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChattingLayout.getLayoutParams();
                params.weight = 1.0F;
                params.height = 0;
                mChattingLayout.requestLayout();
            }
        }, 200L);
    }

    @Override
    public void initFragmentBottom(String pin, String venderId) {
        if (null != mFragmentChatBottom) {
            mFragmentChatBottom.initData(pin, venderId, mChattingState);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showBottomDialog(int type, boolean isFromQuickButton) {
        if (10 == type || 20 == type) {
            FragmentEvaluateBottomWindow mFragmentEvaluateBottomWindow = FragmentEvaluateBottomWindow.getInstance();
            mFragmentEvaluateBottomWindow.showBottomWindow(this, mChattingState, type);
            mFragmentEvaluateBottomWindow.show(getFragmentManager(), "");
        } else if (19 == type) {
            FragmentAssociateBottomWindow mFragmentAssociateBottomWindow = FragmentAssociateBottomWindow.getInstance();
            mFragmentAssociateBottomWindow.showBottomWindow(mChattingState);
            mFragmentAssociateBottomWindow.show(getFragmentManager(), "");
        } else {
            FragmentBottomWindow mFragmentButtonBottomWindow = FragmentBottomWindow.getInsTance(mUser, type, isFromQuickButton);
            mFragmentButtonBottomWindow.showBottomWindow(mChattingState, null);
            mFragmentButtonBottomWindow.show(getFragmentManager(), "");
        }
    }

    @Override
    public void showBottomDialog(int type, MessageShowBaseEntity messageShowBaseEntity) {
        // The cast picks the OnBottomWindowDismiss overload; a bare null would match the
        // SecondOpInterface overload too and would not compile.
        showBottomDialog(type, messageShowBaseEntity, (FragmentBottomWindow.OnBottomWindowDismiss) null);
    }

    /**
     * 弹窗
     */
    @Override
    public void showBottomDialog(int type, MessageShowBaseEntity messageShowBaseEntity, FragmentBottomWindow.OnBottomWindowDismiss dialogCloseLisener) {
        // Types 0 to 3 go to FragmentBottomWindow, 4 to the coupon list, 5 and 6 to the order or
        // goods window, 17 to reminders, and any other type to the list window. Only the 0 to 3
        // and 5 to 6 windows receive dialogCloseLisener.
        if (1 == type || 3 == type
                || 2 == type ||
                0 == type) {
            FragmentBottomWindow mFragmentButtonBottomWindow = FragmentBottomWindow.getInsTance(mUser, type, false);
            mFragmentButtonBottomWindow.showBottomWindow(mChattingState, messageShowBaseEntity, dialogCloseLisener);
            mFragmentButtonBottomWindow.show(getFragmentManager(), "");
        } else if (4 == type) {
            FragmentCouponListBottom mFragmentOrderOrGoodsBottonWindow = FragmentCouponListBottom.getInstance();
            mFragmentOrderOrGoodsBottonWindow.showBottomWindow(this, messageShowBaseEntity, mChattingState);
            mFragmentOrderOrGoodsBottonWindow.show(getFragmentManager(), "");
        } else if (5 == type || 6 == type) {
            FragmentOrderOrGoodsBottonWindow mFragmentOrderOrGoodsBottonWindow = FragmentOrderOrGoodsBottonWindow.getInsTance(mUser, type);
            mFragmentOrderOrGoodsBottonWindow.showBottomWindow(mChattingState, messageShowBaseEntity, dialogCloseLisener);
            mFragmentOrderOrGoodsBottonWindow.show(getFragmentManager(), "");
        } else if (17 == type) {
            FragmentRemindersWindow.getInstance(messageShowBaseEntity, mChattingState).show(getFragmentManager(), "");
        } else {
            FragmentListBottomWindow mFragmentListBottomWindow = FragmentListBottomWindow.getInstance();
            mFragmentListBottomWindow.showBottomWindow(this, mChattingState, type, messageShowBaseEntity);
            mFragmentListBottomWindow.show(getFragmentManager(), "");
        }
    }

    /**
     * Told when the order or goods window (types 5 and 6) that a card opened closes after the
     * user picked a row; the pick is then in mChattingState.
     */
    public interface SecondOpInterface {
        void onClick();
    }

    /**
     * Opens the window of the given type like showBottomDialog(int, MessageShowBaseEntity,
     * OnBottomWindowDismiss). secondOpInterface hears only a close that follows a pick; a window
     * closed without one tells it nothing.
     */
    public void showBottomDialog(int type, MessageShowBaseEntity messageShowBaseEntity, final SecondOpInterface secondOpInterface) {
        showBottomDialog(type, messageShowBaseEntity, new FragmentBottomWindow.OnBottomWindowDismiss() {
            @Override
            public void onDismiss() {
                if (secondOpInterface != null) {
                    secondOpInterface.onClick();
                }
            }

            @Override
            public void onDismissWithSessionFirst() {
            }
        });
    }

    /**
     * Every click event carries this chat's vendor id and the page id used throughout this class.
     */
    public void onClickMta(Context context, String evt, String str) {
        JDMtaUtils.onClickWithPageId(context, evt, null, str, mChattingState.mVenderId, "DongdongChat_Main");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(TAG, ">>> onStart: currentTimeMillis is " + System.currentTimeMillis());
        mChattingState.setUserInfo(mUser);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtils.i(TAG, ">>> onRestart: currentTimeMillis is " + System.currentTimeMillis());
        // Marks later returns as not the first entry, which makes initChatInfoList load cached
        // messages instead of saying hello.
        mChattingState.mIsFirstEntry = false;
    }

    private SpeechSynthesizer mSpeechSynthesizer;

    @Override
    public void onResume() {
        LogUtils.i(TAG, ">>> onResume");
        super.onResume();
        mChattingState.mIsForeground = true;
        // The session id has the form pin, ":im.customer:", vendor id: pin "u1" and vendor "88"
        // give "u1:im.customer:88". Nothing is sent when no stored message is found.
        TcpUpSendReadState.BodyRead bodyRead = DaoMsg.findVenderMaxMid(mUser.pin, mChattingState.mVenderId);
        if (null != bodyRead) {
            if (MyInfo.mMy != null && mChattingState != null) {
                bodyRead.sessionId = MyInfo.mMy.pin + ":im.customer:" + mChattingState.mVenderId;
            }
            getPresenter().sendMessageReadState(mUser.aid, mUser.pin, bodyRead);
        }

        // Notifications are cancelled by the vendor id as tag, so only those tagged with this
        // chat's vendor go.
        Notifier mNotifier = new Notifier(App.getAppContext());
        mNotifier.cancelByTag(mChattingState.mVenderId);

        // Before setup is done, message 20 is posted 200 ms later instead of the unread work.
        if (mChattingState.mIsInitData) {
            // 更新未读数据
            getPresenter().handleUnReadMsg(mChattingState.mVenderId);
            MessageCenterReq.updateChatListItem(mChattingState.mVenderId);
        } else {
            mMyHandler.sendEmptyMessageDelayed(20, 200L);
        }

        // The global limit flag set by a 210010 failure makes the banner show again on every
        // resume.
        if (ConstICS.isLimitChat) {
            showAuthLimitError();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);

        // The page value joins the entry, "#1#" and the vendor id, e.g. entry "e1" and vendor "88"
        // give "e1#1#88".
        JDMtaUtils.sendPagePv(this, this, mChattingState.mEntry + "#1#" + mChattingState.mVenderId,
                "DongdongChat_Main", "");
        LogUtils.i(TAG, "<<< onResume");
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause() ------>");
        super.onPause();
        LogUtils.d(TAG, "onPause() <------");
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop() ------>");
        super.onStop();
        getPresenter().handleUnReadMsg(mChattingState.mVenderId);
        mChattingState.mIsForeground = false;
        if (null != mSpeechSynthesizer && mSpeechSynthesizer.isSpeaking()) {
            mSpeechSynthesizer.stopSpeaking();
        }
        if (timerTask != null)
            timerTask.cancel();
        LogUtils.d(TAG, "onStop() <------");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, " onActivityResult(), resultCode=" + resultCode + " ------" + "requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (null != fragmentList) {
            for (Fragment fragment : fragmentList) {
                if (null != fragment) {
                    if (fragment instanceof FragmentChatBottom) {
                        ((FragmentChatBottom) fragment).onActivityResult(requestCode, resultCode, data);
                    } else {
                        LogUtils.e(TAG, "ActivityChatting: onActivityResult() >>><<< fragment :" + fragment);
                        LogUtils.e(TAG, "ActivityChatting: onActivityResult() >>><<< fragment not instanceof FragmentChatBottom !!");
                    }
                } else {
                    LogUtils.e(TAG, "ActivityChatting: onActivityResult() >>><<< fragment == null !!");
                }
            }
        } else {
            LogUtils.e(TAG, "ActivityChatting: onActivityResult() >>><<< fragments == null !!");
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mChattingState.mAssociateInputEntityList != null && mChattingState.mAssociateInputEntityList.size() != 0) {
                int[] location = new int[2];
                mAssociateChattingContainer.getLocationInWindow(location);
                float y = location[1];
                if (ev.getY() < y + mAssociateChattingContainer.getHeight() + mFragmentChatBottom.getView().getHeight() && ev.getY() > y) {
                    return true;
                } else {
                    mChattingState.mAssociateInputEntityList.clear();
                    mAssociateInputAdapter.notifyDataSetChanged();

                }
            }
            // A finger-down above the bottom bar cancels speech input and hides the keyboard; if a
            // smiley, tool or audio panel was open, the list scrolls to the end 250 ms later.
            float chatBottomY = ev.getY();
            int[] location1 = new int[2];
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (null != fragment && fragment instanceof FragmentChatBottom) {
                        FragmentChatBottom fragmentChatBottom = (FragmentChatBottom) fragment;
                        if (fragmentChatBottom.getView() != null) {
                            LogUtils.d(TAG, "fragmentChatBottom.getView() != null ------");
                            fragmentChatBottom.getView().getLocationInWindow(location1);
                            if (chatBottomY < location1[1]) {
                                mFragmentChatBottom.cancelSpeechRecognizer();
                                View view = fragmentChatBottom.getActivity().getCurrentFocus();
                                fragmentChatBottom.hideImm(getApplicationContext(), view);
                                if (fragmentChatBottom.isSmileyShow() || fragmentChatBottom.isToolShow() || fragmentChatBottom.isAudioShow()) {
                                    myHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollToEnd();
                                        }
                                    }, 250);
                                }
                            }
                        } else {
                            LogUtils.d(TAG, "fragmentChatBottom.getView() == null ------");
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed() ------>");
        if (null != mFragmentChatBottom) {
            if (mFragmentChatBottom.isSmileyShow() || mFragmentChatBottom.isAudioShow() || mFragmentChatBottom.isToolShow()) {
                mFragmentChatBottom.hideToolContent();
                mFragmentChatBottom.cancelSpeechRecognizer();
            } else {
                try {
                    super.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "onBackPressed() <------");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d(TAG, "onRestoreInstanceState() <<<");
        if (null != savedInstanceState) {
            LogUtils.d(TAG, "onRestoreInstanceState() >>><<< null != savedInstanceState");
            mChattingState.setIpcTransferObject(savedInstanceState);
            if (savedInstanceState != null){
                UserInfo user = (UserInfo) savedInstanceState.getParcelable("mUser");
                if (user != null && TextUtils.isEmpty(mUser.pin)){
                    mUser.pin = user.pin;
                }
                if (user != null && TextUtils.isEmpty(mUser.aid)){
                    mUser.aid = user.aid;
                }
            }
        }
        LogUtils.d(TAG, "onRestoreInstanceState() <<<");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LogUtils.d(TAG, "onSaveInstanceState() >>> ");
        if (null != mChattingState.mIpcTransferObject) {
            LogUtils.d(TAG, "onSaveInstanceState() >>><<< null != mIpcTransferObject");
            savedInstanceState.putParcelable("mIpcTransferObject",
                    mChattingState.mIpcTransferObject);
            String ipc_json_str = GsonFactory.getInstance().toJson(mChattingState.mIpcTransferObject,
                    IpcTransferObject.class);
            if (!TextUtils.isEmpty(ipc_json_str)) {
                SharedPreferencesUtil.putString("ipc_obj", ipc_json_str);
            }
        }
        if (null != mChattingState.mNewChatInfo && mChattingState.mNewChatInfo.size() > 0) {
            String newChatInfoJson = ProtocolConvertBeanUtils.map2Json(mChattingState.mNewChatInfo);
            if (!TextUtils.isEmpty(newChatInfoJson)) {
                SharedPreferencesUtil.putString("newChatInfoJson", newChatInfoJson);
            }
        }
        if (null != mChattingState.mOldChatInfo && mChattingState.mOldChatInfo.size() > 0) {
            String oldChatInfoJson = ProtocolConvertBeanUtils.map2Json(mChattingState.mOldChatInfo);
            if (!TextUtils.isEmpty(oldChatInfoJson)) {
                SharedPreferencesUtil.putString("oldChatInfo", oldChatInfoJson);
            }
        }
        // The user is saved only with both pin and aid set, matching what onRestoreInstanceState
        // copies back.
        if (mUser != null && !TextUtils.isEmpty(mUser.pin) && !TextUtils.isEmpty(mUser.aid)){
            savedInstanceState.putParcelable("mUser", mUser);
        }
        LogUtils.d(TAG, "onSaveInstanceState() <<< ");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "------ onDestroy() ------>");
        ProtocolConvertBeanUtils.setDisputeId(-1);
        if (null != mSpeechSynthesizer) {
            try {
                mSpeechSynthesizer.destroy();
                mSpeechSynthesizer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Inside try, so a failure while clearing the maps still lets the handlers and requests
        // below be cleaned up.
        try {
            dismissLoading();
            mChattingState.mOldChatInfo.clear();
            mChattingState.mNewChatInfo.clear();
            mChattingState.mChatinfoIdSayHello.clear();
        } catch (Exception e) {
            LogUtils.e(TAG, "------ : onDestroy ------", e);
        }
        // mMyHandler loses its numbered messages and myHandler the view work posted by
        // runMainThread.
        mMyHandler.removeCallbacksAndMessages(null);
        myHandler.removeCallbacksAndMessages(null);
        // Requests made under these three tags are cancelled.
        Http.cancle("api.do");
        Http.cancle("getTemplate.action");
        Http.cancle("sqsdk.do");
        if (timerTask != null)
            timerTask.cancel();
        LogUtils.d(TAG, "<------ onDestroy() ------");
        if (null != themeChangeListener) {
            ThemeTitleHelper.removeThemeTitleChangeListener(themeChangeListener);
        }
    }

    /**
     * Wraps prompt text in a locally built system-info packet shown as a system tip row. Every
     * caller checks the text first, so the null returned for empty text never reaches a list.
     */
    private MessageShowBaseEntity createKeyWordPromptEntity(String keyWordPrompt) {
        if (TextUtils.isEmpty(keyWordPrompt)) {
            return null;
        }
        MessageShowBaseEntity keyWordPromptEntity = new SystemTipShowEntity();
        TcpDownSystemInfo tcpDownSystemInfo = new TcpDownSystemInfo();
        tcpDownSystemInfo.body = new TcpDownSystemInfo.Body();
        tcpDownSystemInfo.body.content = keyWordPrompt;
        keyWordPromptEntity.packet = tcpDownSystemInfo;
        return keyWordPromptEntity;
    }

    // 网络监听
    @Override
    public void netChangeMsg(Message msg) {
        LogUtils.d(TAG, "netChangeMsg: >>>  msg:" + msg);
        if (null != msg) {
            // 4098, logged as net off, shows the overlay, ends the spinner and the typing state,
            // and restores the title if it shows the typing text; 4097, logged as net on, hides
            // the overlay and posts message 3. Other codes are ignored.
            if (4098 == msg.what) {
                LogUtils.d(TAG, "netChangeMsg: >>><<< HANDLER_MSG_NET_OFF , MSG_REQUEST_AUTH_STATUS ");
                showNetWorkStatues();
                hideConnectLoading();
                initTitleStatusForInputing();
                if (mServiceName.getText().toString().equals(getString(R.string.ics_sdk_inputing))) {
                    initTitleBarData();
                }
            } else if (4097 == msg.what) {
                LogUtils.d(TAG, "netChangeMsg: >>><<< HANDLER_MSG_NET_ON start to login, MSG_REQUEST_AUTH_STATUS ");
                hideNetWorkStatues();
                mMyHandler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void showNetworkTips(Message msg) {
        LogUtils.i(TAG, "showNetworkTips() >>>>>>");
        // The message itself is not read; with a network available the same message 3 as on
        // network return is posted.
        if (NetUtil.isNetworkAvailable()) {
            mMyHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void inputMethodChanged() {
        LogUtils.d(TAG, "inputMethodChanged: >>><<<");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onServiceSendPacket(final BaseUpMessage packet) {
        LogUtils.d(TAG, "onServiceSendPacket() >>> packet:" + packet);
        if (null == packet || null == this) {
            LogUtils.d(TAG, "onServiceSendPacket() ,packet is null <<<");
            return;
        }
        if (packet instanceof TcpUpAsk) {
            TcpUpAsk upAsk = (TcpUpAsk) packet;
            if (upAsk.body != null && upAsk.body.chatinfo != null && !TextUtils.equals(mChattingState.mVenderId, upAsk.body.chatinfo.venderId)) {
                return;
            }
            // Inside this branch the state is already MSG_FAILED, so that is what DaoMsg stores
            // whichever way the lookup goes; the vendor's chat list entry is then saved from the
            // packet.
            if (packet.state == EnumMessageSendStatus.MSG_FAILED.value()) {
                LogUtils.d(TAG, "onServiceSendPacket() ,MessageSendChatStatus is MSG_FAILED <<<");
                if (((TcpUpAsk) packet).body != null) {
                    LogUtils.d(TAG, "onServiceSendPacket() >>><<<" + ((TcpUpAsk) packet).body.content);
                } else {
                    LogUtils.d(TAG, "onServiceSendPacket() >>><<<body is null");
                }

                Msg msg = DaoMsg.findMsgByUUID(packet.id);
                if (null != msg && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
                    LogUtils.d(TAG, "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
                } else {
                    LogUtils.d(TAG, "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
                    packet.state = EnumMessageSendStatus.MSG_FAILED.value();
                }
                DaoMsg.updateState(mUser.pin, packet.id, ((TcpUpAsk) packet).state);
                MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
                LogUtils.d(TAG, "onServiceSendPacket: >>><<<<,msgList:" + msgList);
                DaoMsgList.save(mUser.pin, msgList);
            }

            // Every vendor-matching ask, failed or not, updates its row with the packet's state.
            updateSendState(upAsk.id, ((TcpUpAsk) packet).state);
        }


    }

    @Override
    public void onHandleSendMsgTimeout(Packet packet) {
        LogUtils.d(TAG, "onHandleSendMsgTimeout() packet:" + packet);
        if (packet instanceof ChatRevoteMsgAsk || packet instanceof TcpUpChatDeleteSingleMsg) {
            if (packet.type.equals("revoke_message")) {
                dismissRevokeLoading();
                mMyHandler.removeMessages(36);
                return;
            } else if (packet.type.equals("del_message")) {
                dismissRevokeLoading();
                mMyHandler.removeMessages(37);
                mChattingState.tempDeleteMsgUUid = "";
                return;
            }
        }

        if (packet instanceof TcpUpAsk) {
            if (((TcpUpAsk) packet).body != null) {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<" + ((TcpUpAsk) packet).body.content);
            } else {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<body is null");
            }
            // packet.state is forced to MSG_FAILED unless the stored message already shows
            // MSG_SUCCESS, in which case the packet keeps its own state for the writes below. The
            // row on screen is set to MSG_FAILED either way, and message 33 follows 1 s later.
            Msg msg = DaoMsg.findMsgByUUID(packet.id);
            if (null != msg && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
            } else {
                LogUtils.d(TAG, "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
                packet.state = EnumMessageSendStatus.MSG_FAILED.value();
            }

            DaoMsg.updateState(mUser.pin, packet.id, packet.state);
            MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
            LogUtils.d(TAG, "onHandleSendMsgTimeout: >>><<<<,msgList:" + msgList);
            DaoMsgList.save(mUser.pin, msgList);
            LogUtils.d(TAG, "onHandleSendMsgTimeout: >>><<<<,direction:" + (((TcpUpAsk) packet).from.pin.equalsIgnoreCase(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value()));
            updateSendState(packet.id, EnumMessageSendStatus.MSG_FAILED.value());
            mMyHandler.sendEmptyMessageDelayed(33, 1000);
        }
        LogUtils.d(TAG, "onHandleSendMsgTimeout() <<<");
    }

    @Override
    public void onServiceReceivedPacket(final BaseMessage packet) {

        LogUtils.d(TAG, "onServiceReceivedPacket() >>> , packet:" + packet);
        LogUtils.d(TAG, "onServiceReceivedPacket() >>> , original packet:" + packet.packet);
        if (null == packet || null == this) {
            return;
        }
        if (packet.type.equals("chat_message")) {
            Log.e(TAG, packet.packet);
        }

        // auth_result: deviceStatus 0 deletes this user's stored messages. The new aid goes into
        // mUser and MyInfo.mMy, message 3 is posted again 500 ms later, and content is sent once
        // vendor id, app id and session type are all known; otherwise message 19 follows after 100
        // ms.
        if (packet.type.equals("auth_result")) {
            LogUtils.d(TAG, "onServiceReceivedPacket() >>><<< , MESSAGE_DOWN_AUTH:" + packet.type);
            if (packet instanceof TcpDownAuth) {
                TcpDownAuth tcpDownAuth = (TcpDownAuth) packet;
                if (tcpDownAuth != null) {
                    int status = tcpDownAuth.body.deviceStatus;
                    LogUtils.d(TAG, "onServiceReceivedPacket-> MESSAGE_DOWN_AUTH->deviceStatus:" + status);
                    if (status == 0) {
                        DaoMsg.deleteMsgByUser(mUser.pin);
                    }
                    mUser.aid = tcpDownAuth.aid;
                    MyInfo.mMy = mUser;
                    LogUtils.i(TAG, "MESSAGE_DOWN_AUTH----> aid :" + mUser.aid);
                    mMyHandler.sendEmptyMessageDelayed(3, 500);
                    LogUtils.d(TAG, "onServiceReceivedPacket >>><<<mUser.aid:" + mUser.aid);
                    if (!TextUtils.isEmpty(mChattingState.mVenderId) && !TextUtils.isEmpty(mChattingState.mVenderAppId) && !TextUtils.isEmpty(mChattingState.mSessionType)) {
                        LogUtils.d(TAG, "onServiceReceivedPacket >>><<<sendContent");
                        getPresenter().sendContent();
                    } else {
                        mMyHandler.sendEmptyMessageDelayed(19, 100);
                    }
                }
            }

        } else if (packet.type.equals("get_chat_info")) {
            LogUtils.d(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_GET_CHAT_INFO >>><<<");

            // get_chat_info: the pending message 16 is dropped, and replies to any request other
            // than mChatInfoUuid are ignored.
            mMyHandler.removeMessages(16);
            if (packet instanceof TcpDownGetChatInfo) {
                if (!((TcpDownGetChatInfo) packet).id.equals(mChattingState.mChatInfoUuid)) {
                    return;
                } else {
                    mChattingState.mIsFailHttpGetChatInfo = false;
                }

                if (((TcpDownGetChatInfo) packet).body != null) {
                    // Only code "213001" initializes the chat; any other code reloads chat info
                    // and hides loading, and a missing body reloads and files a bug report.
                    if ("213001".equals(((TcpDownGetChatInfo) packet).body.code)) {
                        boolean sayHello;
                        // Map.get returns null for an id with no entry, and unboxing that null
                        // into boolean throws, so the catch turns a missing entry into false.
                        try {
                            sayHello = mChattingState.mChatinfoIdSayHello.get(((TcpDownGetChatInfo) packet).id);
                        } catch (Exception e) {
                            LogUtils.e(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_GET_CHAT_INFO >>><<<" + e.toString());
                            sayHello = false;
                        }
                        if (sayHello == true) {
                            getPresenter().init_get_chat_info((TcpDownGetChatInfo) packet, true, true, true);
                        } else {
                            getPresenter().init_get_chat_info((TcpDownGetChatInfo) packet, true);
                        }
                        mChattingState.mIsHttpMobileGatewa = false;
                    } else {
                        getPresenter().reloadChatInfo(false);
                        dismissLoading();
                    }

                } else {
                    getPresenter().reloadChatInfo(false);
                    BugReporter.report(TAG + ".onServiceReceivedPacket." + packet.type, "tcp", "body is null", "", 0);
                }
            }

        } else if (packet.type.equals("chat_message") && packet instanceof TcpDownAnswer) {
            LogUtils.d(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<<");

            TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;
            // chat_message answers first let an action payload refresh quick entries through
            // updateQuicEvaluate.
            if (tcpDownAnswer.body != null && tcpDownAnswer.body.action != null) {
                updateQuicEvaluate(tcpDownAnswer);
            }

            // An upid marks this answer as a reply to one of this user's uploads; that upload's
            // row then receives the resulting send state.
            String upId = tcpDownAnswer.upid;
            if (!TextUtils.isEmpty(upId)) {
                int state = EnumMessageSendStatus.MSG_SUCCESS.value();
                TcpDownChatMessageResult tcpDownChatMessageResult = null;
                // A "sys" reply carries a send result, so the raw packet text is parsed again as
                // TcpDownChatMessageResult. It is kept only when its vendor id, or its chatinfo
                // vendor id when that one is empty, equals mVenderId.
                if ("sys".equals(tcpDownAnswer.body.type)) {
                    try {
                        tcpDownChatMessageResult = (TcpDownChatMessageResult) GsonFactory.getInstance().formJson(tcpDownAnswer.packet, TcpDownChatMessageResult.class);
                        tcpDownChatMessageResult.type = "chat_message_result";
                        boolean proceeMessage = false;
                        if (null != tcpDownChatMessageResult && null != tcpDownChatMessageResult.body) {
                            if (TextUtils.isEmpty(tcpDownChatMessageResult.body.venderId)) {
                                if (null != tcpDownChatMessageResult.body.chatinfo && !TextUtils.isEmpty(tcpDownChatMessageResult.body.chatinfo.venderId) && tcpDownChatMessageResult.body.chatinfo.venderId.equals(mChattingState.mVenderId)) {
                                    proceeMessage = true;
                                }
                            } else {
                                if (mChattingState.mVenderId.equals(tcpDownChatMessageResult.body.venderId)) {
                                    proceeMessage = true;
                                }
                            }
                            // Code 179 read-acks the upload and code 401200 adds the local
                            // template card, both before the vendor decision below.
                            if (TextUtils.equals("" + tcpDownChatMessageResult.body.code, "179")) {

                                updateReadAck(upId);

                            }

                            if (TextUtils.equals("" + tcpDownChatMessageResult.body.code, ADD_NATIVE_JIMIBOLL)) {
                                addJimi(tcpDownAnswer);
                            }

                        }

                        // Results for another vendor end handling here. If parsing throws, the
                        // error is printed and the state stays MSG_SUCCESS.
                        if (!proceeMessage) {
                            return;
                        } else {
                            if (processChatMessageResult(tcpDownChatMessageResult, upId)) {
                                state = EnumMessageSendStatus.MSG_SUCCESS.value();
                            } else {
                                state = EnumMessageSendStatus.MSG_FAILED.value();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                updateSendState(upId, state);
                // Only a result whose own vendor id equals mVenderId gets a row, and only when its
                // code is not 1, 181, 191, 207 or 401200. Example: code 183 for this vendor passes
                // and adds a ChatDownMsgResultEntity. A result matched only through chatinfo has
                // an empty vendor id here and falls to the "sys" return below.
                if (null != tcpDownChatMessageResult && !TextUtils.isEmpty(tcpDownChatMessageResult.body.venderId) && mChattingState.mVenderId.equals(tcpDownChatMessageResult.body.venderId)) {
                    if (null != tcpDownChatMessageResult.body && tcpDownChatMessageResult.body.code != 1 && tcpDownChatMessageResult.body.code != 181 && tcpDownChatMessageResult.body.code != 191 && tcpDownChatMessageResult.body.code != 207 && tcpDownChatMessageResult.body.code != 401200) {
                        LogUtils.d(TAG, "onServiceReceivedPacket() >>> , tcpDownChatMessageResult.body.code:" + tcpDownChatMessageResult.body.code);
                        LogUtils.d(TAG, "onServiceReceivedPacket() >>> , tcpDownAnswer.body.code:" + tcpDownAnswer.body.code);
                        MessageShowBaseEntity messageShowBaseEntity;
                        // Answer code "401600" gives a repeat-ask row, a result with data and flag
                        // 2 a system info row, and anything else a plain result row.
                        if ("401600".equals(tcpDownAnswer.body.code)) {
                            messageShowBaseEntity = new ChatDownRepeakAskEntity();
                        } else if (null != tcpDownChatMessageResult.body.data && tcpDownChatMessageResult.body.flag == 2) {

                            messageShowBaseEntity = new ChatDownSysInfoEntity();
                            messageShowBaseEntity.packet = tcpDownChatMessageResult;
                        } else {
                            messageShowBaseEntity = new ChatDownMsgResultEntity();
                        }
                        // A fresh id keeps the result row apart from the upload row whose id was
                        // just updated.
                        tcpDownChatMessageResult.id = MessageFactory.creatMsgId();
                        messageShowBaseEntity.packet = tcpDownChatMessageResult;
                        List<MessageShowBaseEntity> messageList = new ArrayList<>();
                        messageList.add(messageShowBaseEntity);
                        LogUtils.d(TAG, "onServiceReceivedPacket() >>> , add to list:" + messageShowBaseEntity.getClass().getName());
                        addMessageShowEntityList(messageList, false);
                    }
                    return;
                }
                if ("sys".equals(tcpDownAnswer.body.type)) {
                    return;
                }
            }

            // Plain answers: the typing state is reset and the packet is marked sent and read,
            // while the row's read state starts as UNREAD and becomes READ only below.
            initTitleStatusForInputing();
            tcpDownAnswer.state = EnumMessageSendStatus.MSG_SUCCESS.value();
            tcpDownAnswer.readed = EnumMessageReadStatus.READ.value();
            int readed = EnumMessageReadStatus.UNREAD.value();
            // An answer without body, chatinfo vendor id or body type is dropped here.
            if (tcpDownAnswer.body == null || tcpDownAnswer.body.chatinfo == null || TextUtils.isEmpty(tcpDownAnswer.body.chatinfo.venderId) || TextUtils.isEmpty(tcpDownAnswer.body.type)) {
                LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.type or venderId or chatinfo is null ");
                return;
            }


            if (tcpDownAnswer.body.chatinfo.venderId.equals(mChattingState.mVenderId)) {
                LogUtils.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.chatinfo.venderId = mVenderId ");
                // In the foreground the answer counts as read: unread data and the chat list read
                // state are updated, and a read receipt goes back for messages not sent by this
                // user.
                if (mChattingState.mIsForeground) {
                    readed = EnumMessageReadStatus.READ.value();
                    getPresenter().handleUnReadMsg(mChattingState.mVenderId);
                    DaoMsgList.updateReadStatus(mUser.pin, tcpDownAnswer.body.chatinfo.venderId, EnumMessageReadStatus.READ.value());

                    if (packet.type.equals("chat_message") && null != packet.from && !packet.from.pin.equalsIgnoreCase(mUser.pin)) {
                        // 发送已读状态
                        TcpUpSendReadState.BodyRead bodyRead = new TcpUpSendReadState.BodyRead();
                        bodyRead.mid = tcpDownAnswer.mid;
                        bodyRead.sid = tcpDownAnswer.body.sid;
                        bodyRead.id = tcpDownAnswer.id; // 消息的 uuid
                        bodyRead.gid = "";
                        bodyRead.datetime = tcpDownAnswer.timestamp;
                        if (tcpDownAnswer.from != null) {
                            bodyRead.app = tcpDownAnswer.from.app;
                            bodyRead.sender = tcpDownAnswer.from.pin;
                        }
                        // Same session id form as in onResume, e.g. "u1:im.customer:88".
                        if (MyInfo.mMy != null && mChattingState != null) {
                            bodyRead.sessionId = MyInfo.mMy.pin + ":im.customer:" + mChattingState.mVenderId;
                        }
                        getPresenter().sendMessageReadState(mUser.aid, mUser.pin, bodyRead);
                    }
                }

                // For JIMI sessions the answer's local chat info is merged into mNewChatInfo after
                // removing transInfo, transferInfo, sessionCode and groupId, so those keys keep
                // their current values.
                if (EnumSessionType.JIMI.value().equals(mChattingState.mSessionType)) {
                    HashMap<String, String> localChatInfoMap = ProtocolConvertBeanUtils.json2Map(tcpDownAnswer.local_chat_info);
                    if (null != localChatInfoMap && localChatInfoMap.containsKey("transInfo")) {
                        localChatInfoMap.remove("transInfo");
                    }
                    if (null != localChatInfoMap && localChatInfoMap.containsKey("transferInfo")) {
                        localChatInfoMap.remove("transferInfo");
                    }
                    if (null != localChatInfoMap && localChatInfoMap.containsKey("sessionCode")) {
                        localChatInfoMap.remove("sessionCode");
                    }
                    if (null != localChatInfoMap && localChatInfoMap.containsKey("groupId")) {
                        localChatInfoMap.remove("groupId");
                    }
                    mChattingState.mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mChattingState.mNewChatInfo, localChatInfoMap);
                }
            }

            // Answers for another vendor stop here, with no read or merge work done for them.
            if (!tcpDownAnswer.body.chatinfo.venderId.equals(mChattingState.mVenderId)) {
                LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.chatinfo.venderId != mVenderId ");
                return;
            }

            // The row takes its media url, thumbnail and size from the body, with read ack NONE.
            int direction = packet.from.pin.equalsIgnoreCase(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value();
            addNewMessageShow(tcpDownAnswer, new MessageShowBaseEntity.MsgState(EnumMessageSendStatus.MSG_SUCCESS.value(), "", direction, readed, tcpDownAnswer.body.url, tcpDownAnswer.body.thumbnail, tcpDownAnswer.body.width, tcpDownAnswer.body.height, EnumReadAck.NONE.value()));

            // The keyword prompt row is appended right after the message.
            if (null != tcpDownAnswer.body && !TextUtils.isEmpty(tcpDownAnswer.body.keyWordPrompt)) {
                MessageShowBaseEntity keyWordPromptEntity = createKeyWordPromptEntity(tcpDownAnswer.body.keyWordPrompt);
                List<MessageShowBaseEntity> messageList = new ArrayList<>();
                messageList.add(keyWordPromptEntity);
                addMessageShowEntityList(messageList, false);
            }


            if (tcpDownAnswer.body.chatinfo.venderId.equals(mChattingState.mVenderId)) {
                if (mChattingState.mIsForeground) {
                    MessageCenterReq.updateChatListItem(mChattingState.mVenderId);
                }
            }


            // Answer code "181" sets the first-ack flag in ChattingState.
            if ("181".equals(tcpDownAnswer.body.code)) {
                LogUtils.d(TAG, "onServiceReceivedPacket()  tcpDownAnswer.body.code = 181");
                mChattingState.mFirstChatMessageAck.flag = true;
            }

            // A new answer ends a typing label that is still showing.
            if (mServiceName.getText().toString().equals(getString(R.string.ics_sdk_inputing))) {
                initTitleBarData();
            }

        } else if (packet.type.equals("event_message")) {
            LogUtils.d(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_EVENT >>><<<EVENT_MESSAGE");
            if (packet instanceof TcpDownEvent) {
                TcpDownEvent tcpDownEvent = (TcpDownEvent) packet;
                // event_message: events without chatinfo, or for another vendor, are dropped.
                if (tcpDownEvent.body.chatinfo == null || TextUtils.isEmpty(tcpDownEvent.body.chatinfo.venderId) || !mChattingState.mVenderId.equals(tcpDownEvent.body.chatinfo.venderId)) {
                    LogUtils.d(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_EVENT ERROR>>><<<chatinfo is null or venderid wrong:" + tcpDownEvent.body.chatinfo );
                    return;
                }
                // The "cfg.quickEntry" action carries quick entries as JSON in data, parsed and
                // shown through updateJimiQuickEntryView.
                if ("cfg.quickEntry".equals(tcpDownEvent.body.action.code)) {
                    String quickEntryJson = tcpDownEvent.body.data;
                    JimiQuickEntryResult jimiQuickEntryResult = (JimiQuickEntryResult) GsonFactory.getInstance().formJson(quickEntryJson, JimiQuickEntryResult.class);
                    updateJimiQuickEntryView(jimiQuickEntryResult);
                }
                if ("user_interface_event".equals(tcpDownEvent.body.type)) {
                    // A typing event, unless suppressed, sets the typing label and checks again 5
                    // s later; the title comes back only if no newer typing event came. Example:
                    // events at 0 s and 3 s; the check at 5 s sees 2 s and leaves the label, the
                    // check at 8 s restores the title.
                    if ("key_typing".equals(tcpDownEvent.body.subType) && !noshowTitleChange) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mServiceName.setText(R.string.ics_sdk_inputing);
                                receiveTime = System.currentTimeMillis();
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (System.currentTimeMillis() - receiveTime >= 5000) {
                                            initTitleBarData();
                                        }
                                    }
                                }, 5000);
                            }
                        });
                    } else {
                        initTitleBarData();
                    }
                } else {
                    // Other events clear a typing label that is still showing before the title is
                    // rebuilt.
                    if (mServiceName.getText().toString().equals(getString(R.string.ics_sdk_inputing))) {
                        initTitleStatusForInputing();
                    }
                    initTitleBarData();
                }
            }
        } else if (packet.type.equals("chat_guide")) {
            LogUtils.d(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<<");
            if (packet instanceof TcpDownChatGuide) {
                TcpDownChatGuide tcpDownChatGuide = (TcpDownChatGuide) packet;
                // chat_guide: a body and a vendor id are required; a missing one is reported.
                if (tcpDownChatGuide.body == null || TextUtils.isEmpty(tcpDownChatGuide.body.venderId)) {
                    LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : body is null or venderId is empty");
                    BugReporter.report(TAG + ".MESSAGE_DOWN_CHAT_GUIDE." + packet.type, "tcp", "body is null or venderId is empty", "", 0);
                    return;
                }
                if (mChattingState.mVenderId.equals(tcpDownChatGuide.body.venderId)) {
                    ArrayList<TcpDownChatGuide.Body.Data> group = tcpDownChatGuide.body.data;
                    if (null != group && group.size() > 0) {
                        LogUtils.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<<");
                        // The guide's own id is marked sent first, then it gets a new id so its
                        // row stays apart from the one just marked.
                        updateSendState(tcpDownChatGuide.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                        tcpDownChatGuide.id = MessageFactory.creatMsgId();
                        addNewMessageShow(tcpDownChatGuide, null);
                    } else {
                        LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : group is empty");
                    }
                } else {
                    LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : mVenderId is not equal to venderId ");
                }
            } else {
                LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : TcpDownChatGuide ERROR!!");
            }

        } else if (packet.type.equals("chat_message_result")) {
            LogUtils.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<");
            if (packet instanceof TcpDownChatMessageResult) {
                TcpDownChatMessageResult tcpDownChatMessageResult = (TcpDownChatMessageResult) packet;
                // chat_message_result: a missing body is reported and the packet dropped.
                if (null == tcpDownChatMessageResult.body) {
                    LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<< : body is null ");
                    BugReporter.report(TAG + ".MESSAGE_DOWN_CHAT_MESSAGE_RESULT." + packet.type, "tcp", "body is null ", "", 0);
                    return;
                }

                // Code 179 read-acks the upload before the vendor check, so it applies whatever
                // the vendor.
                if (tcpDownChatMessageResult.body != null && TextUtils.equals("" + tcpDownChatMessageResult.body.code, "179")) {

                    updateReadAck(tcpDownChatMessageResult.upid);

                }

                if (!mChattingState.mVenderId.equals(((TcpDownChatMessageResult) packet).body.venderId)) {
                    LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<< : venderId not equal ");
                    return;
                }

                // The row with the result's id gets MSG_SUCCESS unless processChatMessageResult
                // reports code 191.
                if (processChatMessageResult(tcpDownChatMessageResult, tcpDownChatMessageResult.id)) {
                    packet.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                } else {
                    packet.state = EnumMessageSendStatus.MSG_FAILED.value();
                }
                updateSendState(tcpDownChatMessageResult.id, ((TcpDownChatMessageResult) packet).state);
                LogUtils.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<< : updateMessageState: " + tcpDownChatMessageResult.id);
                // A result row is added for any code but 1, 191 and 207; unlike the answer path,
                // 181 and 401200 do get a row here.
                if (null != tcpDownChatMessageResult.body && tcpDownChatMessageResult.body.code != 1 && tcpDownChatMessageResult.body.code != 191 && tcpDownChatMessageResult.body.code != 207) {
                    MessageShowBaseEntity messageShowBaseEntity = new ChatDownMsgResultEntity();
                    tcpDownChatMessageResult.id = MessageFactory.creatMsgId();
                    messageShowBaseEntity.packet = tcpDownChatMessageResult;
                    List<MessageShowBaseEntity> messageList = new ArrayList<>();
                    messageList.add(messageShowBaseEntity);
                    LogUtils.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<< : add result message");
                    addMessageShowEntityList(messageList, false);
                }
            }

        } else if (packet.type.equals("chat_transfer_notice")) {
            LogUtils.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<<");
            if (packet instanceof TcpDownChatTransferNotice) {
                TcpDownChatTransferNotice tcpDownChatTransferNotice = (TcpDownChatTransferNotice) packet;
                // chat_transfer_notice: both vendor ids are required, and the notice must come
                // from the vendor now shown; otherwise it is reported and dropped.
                if (null == tcpDownChatTransferNotice.body || TextUtils.isEmpty(tcpDownChatTransferNotice.body.fromVenderId) || TextUtils.isEmpty(tcpDownChatTransferNotice.body.venderId)) {
                    LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<< : body is null or fromVenderId is null or venderId is null");
                    BugReporter.report(TAG + ".MESSAGE_DOWN_CHAT_TRANSFER_NOTICE." + packet.type, "tcp", "body is null or fromVenderId is null or venderId is null ", "", 0);
                    return;
                }

                if (TextUtils.isEmpty(mChattingState.mVenderId) || !mChattingState.mVenderId.equals(tcpDownChatTransferNotice.body.fromVenderId)) {
                    LogUtils.e(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<< : mVenderId is null or mVenderId is not equals fromVenderId");
                    BugReporter.report(TAG + ".MESSAGE_DOWN_CHAT_TRANSFER_NOTICE." + packet.type, "tcp", "mVenderId is null or mVenderId is not equals fromVenderId ", "", 0);
                    return;
                }
                // The notice row is added while the old vendor is still current.
                addNewMessageShow(tcpDownChatTransferNotice, null);
                boolean transferChat = false;
                // Moving to a different vendor switches mVenderId, and the group and app id when
                // given, marks setup as not done and requests chat info over HTTP as a transfer.
                if (!mChattingState.mVenderId.equals(tcpDownChatTransferNotice.body.venderId)) {
                    mChattingState.mVenderId = tcpDownChatTransferNotice.body.venderId;
                    if (!TextUtils.isEmpty(tcpDownChatTransferNotice.body.groupId)) {
                        mChattingState.mGroupId = tcpDownChatTransferNotice.body.groupId;
                    }
                    if (!TextUtils.isEmpty(tcpDownChatTransferNotice.body.appId)) {
                        mChattingState.mVenderAppId = tcpDownChatTransferNotice.body.appId;
                    }
                    transferChat = true;
                    mChattingState.mIsInitData = false;
                    getPresenter().requestChatInfoHttp(true, transferChat);
                }
                // The new waiter pin and status "1" are recorded whether the vendor changed or
                // not.
                mChattingState.mFirstChatMessageAck.waiter_pin = tcpDownChatTransferNotice.body.waiter;
                mChattingState.mFirstChatMessageAck.waiter_status = "1";
            }

        } else if (packet.type.equals("chat_evaluate")) {
            LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_EVALUATE >>><<<");
            if (packet instanceof TcpDownChatEvaluate) {
                TcpDownChatEvaluate tcpDownEvaluate = (TcpDownChatEvaluate) packet;
                // chat_evaluate for this vendor: codes 1, 161, 162 and 163 delete the stored
                // invite-to-evaluate messages and drop the evaluation quick entry; the evaluate
                // row is shown for any code.
                if (null != tcpDownEvaluate && null != tcpDownEvaluate.body && !TextUtils.isEmpty(tcpDownEvaluate.body.venderId) && tcpDownEvaluate.body.venderId.equals(mChattingState.mVenderId)) {
                    if ("1".equals(tcpDownEvaluate.body.code) || "161".equals(tcpDownEvaluate.body.code) || "162".equals(tcpDownEvaluate.body.code) || "163".equals(tcpDownEvaluate.body.code)) {
                        DaoMsg.deleteMsgByType(mUser.pin, mChattingState.mVenderId, "chat_invite_evaluate");
                        removeEvaluateEntry();
                    }

                    addNewMessageShow(tcpDownEvaluate, null);
                }
            }

        } else if (packet.type.equals("jimi_evaluate")) {
            LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_JIMI_EVALUATE >>><<<");
            if (packet instanceof TcpDownJimiEvaluate) {
                TcpDownJimiEvaluate tcpDownEvaluate = (TcpDownJimiEvaluate) packet;
                // jimi_evaluate works the same way but leaves the quick entry in place.
                if (null != tcpDownEvaluate && null != tcpDownEvaluate.body && !TextUtils.isEmpty(tcpDownEvaluate.body.venderId) && tcpDownEvaluate.body.venderId.equals(mChattingState.mVenderId)) {
                    if ("1".equals(tcpDownEvaluate.body.code) || "161".equals(tcpDownEvaluate.body.code) || "162".equals(tcpDownEvaluate.body.code) || "163".equals(tcpDownEvaluate.body.code)) {
                        DaoMsg.deleteMsgByType(mUser.pin, mChattingState.mVenderId, "chat_invite_evaluate");
                    }
                    addNewMessageShow(tcpDownEvaluate, null);
                }
            }

        } else if ("failure".equals(packet.type)) {
            LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<<");
            if ((packet instanceof TcpDownFailure)) {

                TcpDownFailure tcpDownFailure = (TcpDownFailure) packet;

                // failure: codes 110 and 111 post message 3, while 210010 shows the server text,
                // sets the global limit flag that onResume reads and posts message 35.
                if (tcpDownFailure != null && tcpDownFailure.body != null) {
                    if (!TextUtils.isEmpty(tcpDownFailure.body.code)) {
                        String errorCode = tcpDownFailure.body.code;
                        LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<< code:" + errorCode);
                        if ("110".equals(errorCode) || "111".equals(errorCode) || TextUtils.equals(
                                "210010",
                                errorCode)) {
                            LogUtils.d(TAG, "onServiceReceivedPacket: >>><<< MESSAGE_DOWN_FAILURE , MSG_REQUEST_AUTH_STATUS ");
                            //重新鉴权
                            if ("210010".equals(errorCode)) {
                                ToastUtil.showShortToast(tcpDownFailure.body.msg);
                                ConstICS.isLimitChat = true;
                                if (null != mMyHandler) {
                                    mMyHandler.sendEmptyMessage(35);
                                }
                            } else {
                                mMyHandler.sendEmptyMessage(3);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(tcpDownFailure.body.type)) {
                        // A failed chat or JIMI message is marked failed in storage, then in its
                        // chat list entry and on screen; when the stored message cannot be found,
                        // only the first update happens.
                        if (tcpDownFailure.body.type.equals("jimi_message") || tcpDownFailure.body.type.equals("chat_message")) {
                            DaoMsg.updateState(mUser.pin, tcpDownFailure.id, EnumMessageSendStatus.MSG_FAILED.value());
                            Msg msg = DaoMsg.findMsgByUUID(tcpDownFailure.id);
                            if (null == msg) {
                                return;
                            }
                            DaoMsgList.updateState(mUser.pin, msg.body_chatinfo_venderId, EnumMessageSendStatus.MSG_FAILED.value());
                            updateSendState(tcpDownFailure.id, EnumMessageSendStatus.MSG_FAILED.value());
                        } else if (tcpDownFailure.body.type.equals("revoke_message")) {
                            dismissRevokeLoading();
                            mMyHandler.removeMessages(36);
                            ToastUtil.showShortToast(tcpDownFailure.body.msg);
                        } else if (tcpDownFailure.body.type.equals("del_message")) {
                            dismissRevokeLoading();
                            mMyHandler.removeMessages(37);
                            mChattingState.tempDeleteMsgUUid = "";
                            ToastUtil.showShortToast(tcpDownFailure.body.msg);
                        }
                    }
                }
            }


        } else if ("sys_msg".equals(packet.type)) {
            LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_SYSTEM_INFO >>><<<");
            if ((packet instanceof TcpDownSystemInfo)) {
                TcpDownSystemInfo tcpDownSystemInfo = (TcpDownSystemInfo) packet;
                if (tcpDownSystemInfo.body != null) {
                    // sys_msg is shown only for this vendor.
                    if (!mChattingState.mVenderId.equals(tcpDownSystemInfo.body.venderId)) {
                        return;
                    }
                    addNewMessageShow(tcpDownSystemInfo, null);
                }
            }
        } else if ("chat_invite_evaluate".equals(packet.type)) {
            LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_INVITE_EVALUATE >>><<<");
            if ((packet instanceof TcpDownChatInviteEvaluate)) {
                TcpDownChatInviteEvaluate tcpDownChatInviteEvaluate = (TcpDownChatInviteEvaluate) packet;
                if (tcpDownChatInviteEvaluate.body != null) {

                    // Invitations to evaluate are shown only when a vendor is set and matches.
                    if (TextUtils.isEmpty(mChattingState.mVenderId) || !mChattingState.mVenderId.equals(tcpDownChatInviteEvaluate.body.venderId)) {

                        return;
                    }
                    addNewMessageShow(tcpDownChatInviteEvaluate, null);
                }

            }

        } else if ("ack".equals(packet.type)) {
            LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_ACK >>><<<");
            // The cast has no type check, so every "ack" packet must be a TcpDownAck.
            TcpDownAck tcpDownAck = (TcpDownAck) packet;
            if (tcpDownAck.body != null) {
                // A JIMI ack marks this vendor's chat list entry and the acked row as sent.
                if ("jimi_message".equals(tcpDownAck.body.type)) {
                    LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_ACK, MESSAGE_JIMI >>><<<");
                    DaoMsgList.updateState(mUser.pin, mChattingState.mVenderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                    updateSendState(tcpDownAck.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                } else if ("event_message".equals(tcpDownAck.body.type)) {
                    // event acks need no handling
                } else if ("revoke_message".equals(tcpDownAck.body.type)) {
                    // A revoke ack stores and shows the message as revoked and drops the pending
                    // message 36.
                    dismissRevokeLoading();
                    DaoMsg.update_revoke_status(MyInfo.mMy.pin, tcpDownAck.body.uuid);
                    updateRevokeAck(tcpDownAck.body.uuid);
                    mMyHandler.removeMessages(36);
                } else if ("del_message".equals(tcpDownAck.body.type)) {
                    // A delete ack removes the message named by tempDeleteMsgUUid from storage and
                    // from the list, then clears it, so only one delete can be waited for at a
                    // time.
                    dismissRevokeLoading();
                    mMyHandler.removeMessages(37);
                    DaoMsg.deleteMsg(mChattingState.tempDeleteMsgUUid);
                    updateDeleteSingleMsg(mChattingState.tempDeleteMsgUUid);
                    mChattingState.tempDeleteMsgUUid = "";
                } else {
                    LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< msg of other:" + tcpDownAck.body.type);
                }
            }
        } else if ("msg_read_ack".equals(packet.type)) {
            LogUtils.v(TAG, " onServiceReceivedPacket(),MESSAGE_DOWN_READ_ACK  " + packet.packet);
            // msg_read_ack marks the row with the given id as read.
            TcpDownSendMessageReadAck tcpDownSendMessageReadAck = (TcpDownSendMessageReadAck) packet;
            if (null != tcpDownSendMessageReadAck.body && !TextUtils.isEmpty(tcpDownSendMessageReadAck.body.id)) {
                // update read ack message
                updateReadAck(tcpDownSendMessageReadAck.body.id);
            }
        } else if ("pull_msg_read_result".equals(packet.type)) {
            //处理getMsgReedStatus消息的逻辑
            TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;
            // pull_msg_read_result answers getUnreadMsgStatus: ids in the reply are left as they
            // are, and every recorded id missing from it is marked read in storage and on screen.
            // Example: recorded a, b and c with reply b marks a and c.
            List<String> ids = tcpDownAnswer.body.ids;

            for (int i = 0; i < mChattingState.unReadMsgIdFromLocal.size(); i++) {
                String unReadId = mChattingState.unReadMsgIdFromLocal.get(i);
                boolean unReadMsg = true;
                for (int j = 0; j < ids.size(); j++) {
                    if (TextUtils.equals(unReadId, ids.get(j))) {
                        unReadMsg = false;
                        break;
                    }
                }
                if (unReadMsg) {
                    DaoMsg.update_read_ack(MyInfo.mMy.pin, unReadId, EnumReadAck.READ.value());
                    updateReadAck(unReadId);
                }
            }
            // Clearing the list and the flag lets the next getUnreadMsgStatus send a new request.
            mChattingState.unReadMsgIdFromLocal.clear();
            mChattingState.hasRequestUnReadMsgStatus = false;
        } else if ("revoke_message".equals(packet.type)) {
            // revoke_message marks the named message revoked in storage and on screen.
            if (packet instanceof TcpDownAnswer) {
                TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) packet;
                String uuid = tcpDownAnswer.body.uuid;
                DaoMsg.update_revoke_status(MyInfo.mMy.pin, uuid);
                updateRevokeAck(uuid);
            }
        }
        LogUtils.d(TAG, "onServiceReceivedPacket() <<<");
    }

    /**
     * 处理接收到的ChatMessageResult包
     */
    private boolean processChatMessageResult(TcpDownChatMessageResult tcpDownChatMessageResult, String id) {
        // Returns false only for code 191. Codes 179, 185 and 186 read-ack the given id, 182, 188
        // and 189 switch to CHAT, and 183 reroutes the chat; judgeNewChatSession runs after the
        // switch for every code.
        boolean isSucess = true;
        switch (tcpDownChatMessageResult.body.code) {
            case 179:
                if (!TextUtils.isEmpty(id)) {
                    updateReadAck(id);
                }
                break;
            case 182:
                mChattingState.mSessionType = EnumSessionType.CHAT.value();
                break;
            // Code 183 with a vendor id in data moves to that vendor as CHAT; with only a url it
            // moves to JIMI; with neither, only the final presenter call happens.
            case 183:
                if (tcpDownChatMessageResult.body.data != null) {
                    HashMap<String, String> transferQueueChatinfo = new HashMap<>();
                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.venderId)) {
                        mChattingState.mSessionType = EnumSessionType.CHAT.value();
                        boolean isSameVender = true;
                        // For a different vendor, groupId, pid and orderId are removed first so
                        // the old vendor's values are not merged into the new chat info; values
                        // given below replace them.
                        if (!mChattingState.mVenderId.equals(tcpDownChatMessageResult.body.data.venderId)) {
                            LogUtils.d(TAG, "分流不同商家");
                            isSameVender = false;
                            mChattingState.mNewChatInfo.remove("groupId");
                            mChattingState.mNewChatInfo.remove("pid");
                            mChattingState.mNewChatInfo.remove("orderId");
                        } else {
                            LogUtils.d(TAG, "分流同一商家");
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.groupId)) {
                            mChattingState.mGroupId = tcpDownChatMessageResult.body.data.groupId;
                            transferQueueChatinfo.put("groupId", mChattingState.mGroupId);
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.appId)) {
                            mChattingState.mVenderAppId = tcpDownChatMessageResult.body.data.appId;
                            transferQueueChatinfo.put("appId", mChattingState.mVenderAppId);
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.pid)) {
                            mChattingState.mPid = tcpDownChatMessageResult.body.data.pid;
                            transferQueueChatinfo.put("pid", mChattingState.mPid);
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.orderId)) {
                            mChattingState.mOrderId = tcpDownChatMessageResult.body.data.orderId;
                            transferQueueChatinfo.put("orderId", mChattingState.mOrderId);
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.venderId)) {
                            mChattingState.mVenderId = tcpDownChatMessageResult.body.data.venderId;
                            transferQueueChatinfo.put("venderId", mChattingState.mVenderId);
                        }

                        // Only non-empty fields from data are merged, so missing ones keep what
                        // mNewChatInfo already holds.
                        mChattingState.mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mChattingState.mNewChatInfo, transferQueueChatinfo);
                        initTitleBarData();
                        // The session type was just set to CHAT, so this branch always asks for
                        // vendor quick entries.
                        if (EnumSessionType.CHAT.value().equals(mChattingState.mSessionType) || mChattingState.mVenderType == 1) {
                            getPresenter().requestQuickEntry(mChattingState.mVenderId);
                        } else {
                            getPresenter().requestJimiQuickEntry("");
                        }
                        // A new vendor needs fresh chat info over HTTP, with setup marked as not
                        // done; the same vendor only has the content sent again.
                        if (!isSameVender) {
                            mChattingState.mFirstChatMessageAck.flag = true;
                            mChattingState.mIsInitData = false;
                            getPresenter().requestChatInfoHttp(true, true);
                        } else {
                            getPresenter().sendContent();
                        }
                    } else if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.url)) {
                        LogUtils.d(TAG, "分流JIMI");

                        // JIMI routing keeps the vendor and takes over only group, app id, pid and
                        // order id, then asks for quick entries and says hello.
                        mChattingState.mSessionType = EnumSessionType.JIMI.value();
                        initTitleBarData();
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.groupId)) {
                            mChattingState.mGroupId = tcpDownChatMessageResult.body.data.groupId;
                            transferQueueChatinfo.put("groupId", mChattingState.mGroupId);
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.appId)) {
                            mChattingState.mVenderAppId = tcpDownChatMessageResult.body.data.appId;
                            transferQueueChatinfo.put("appId", mChattingState.mVenderAppId);
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.pid)) {
                            mChattingState.mPid = tcpDownChatMessageResult.body.data.pid;
                            transferQueueChatinfo.put("pid", mChattingState.mPid);
                        }
                        if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.orderId)) {
                            mChattingState.mOrderId = tcpDownChatMessageResult.body.data.orderId;
                            transferQueueChatinfo.put("orderId", mChattingState.mOrderId);
                        }
                        mChattingState.mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mChattingState.mNewChatInfo, transferQueueChatinfo);
                        initTitleBarData();
                        // Here the session is JIMI, so vendor quick entries are asked for only
                        // when mVenderType is 1.
                        if (EnumSessionType.CHAT.value().equals(mChattingState.mSessionType) || mChattingState.mVenderType == 1) {
                            getPresenter().requestQuickEntry(mChattingState.mVenderId);
                        } else {
                            getPresenter().requestJimiQuickEntry("");
                        }
                        getPresenter().sayHello(true);
                    }
                }
                break;
            case 185:
                if (!TextUtils.isEmpty(id)) {
                    updateReadAck(id);
                }
                break;
            case 186:
                if (!TextUtils.isEmpty(id)) {
                    updateReadAck(id);
                }
                break;
            case 188:
                mChattingState.mSessionType = EnumSessionType.CHAT.value();
                break;
            case 189:
                mChattingState.mSessionType = EnumSessionType.CHAT.value();
                break;
            // Only 191 reports failure to the caller.
            case 191:
                isSucess = false;
                break;
            default:
                break;
        }
        getPresenter().judgeNewChatSession(tcpDownChatMessageResult);
        return isSucess;
    }

    /**
     * Left empty; quick entries reach the strip through updatePersonnalQuickEntryView and
     * updateJimiQuickEntryView.
     */
    @Override
    public void updateQuickEntryView(List<QuickEntryItem> quickEntryList) {
    }

    /**
     * The limit banner stays until dismissAuthLimitError hides it.
     */
    public void showAuthLimitError() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mLvLimitChatError.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void dismissAuthLimitError() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mLvLimitChatError.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void dismissRevokeLoading() {
        if (mRevokeDialog != null && mRevokeDialog.isShowing()) {
            mRevokeDialog.dismiss();
        }
    }

    @Override
    public void showRevokeLoading(int requstType) {
        if (mRevokeDialog == null) {
            mRevokeDialog = new Dialog(this, R.style.action_dialog);
        }
        mRevokeDialog.setContentView(R.layout.jd_ics_action_loading_layout);
        TextView tv_ics_loading = (TextView) mRevokeDialog.findViewById(R.id.tv_ics_loading);
        if (requstType == 0) {
            tv_ics_loading.setText(getResources().getString(R.string.loading_revoking));

        } else if (requstType == 1) {
            tv_ics_loading.setText(getResources().getString(R.string.loading_delete));
        }
        mRevokeDialog.show();
    }

    @Override
    public <T> void updatePersonnalQuickEntryView(List<T> quickEntryList) {
        mChattingState.quickEntryFlag = 0;
        if (mQuickEntryView == null || mQuickEntryLayout == null)
            return;

        if (null != quickEntryList && quickEntryList.size() != 0) {

            // The list scrolls to the end only when the strip goes from hidden to shown.
            boolean isScroll = mQuickEntryLayout.getVisibility() == View.GONE;
            mQuickEntryAdapter.setData(quickEntryList);
            mQuickEntryLayout.setVisibility(View.VISIBLE);
            mQuickEntryView.setAdapter(mQuickEntryAdapter);
            if (isScroll) {
                scrollToEnd();
            }
        } else {
            if (null != mQuickEntryLayout) {
                mQuickEntryLayout.setVisibility(View.GONE);

            }
        }

        // For mVenderType 2 the saved evaluation info decides whether an evaluation entry leads
        // the strip.
        if (mChattingState.mVenderType == 2) {
            try {
                String infoJson = MessageShowUitl.getEvaluateInfo(mChattingState.mVenderId);
                if (!TextUtils.isEmpty(infoJson)) {

                    EvaluationConditionEntity evaluationConditionEntity = (EvaluationConditionEntity) GsonFactory.getInstance().formJson(infoJson, EvaluationConditionEntity.class);
                    if (evaluationConditionEntity != null) {
                        long now = System.currentTimeMillis();
                        // A missing or unparsable displayFirstTime counts as 0, which lies far
                        // more than 10 minutes back.
                        long displayFirstTime = 0;
                        try {
                            if (!TextUtils.isEmpty(evaluationConditionEntity.displayFirstTime))
                                displayFirstTime = Long.parseLong(evaluationConditionEntity.displayFirstTime);
                        } catch (Exception e) {
                        }
                        long dish = now - displayFirstTime;
                        long seconds = dish / 1000;
                        //当前时间距离上次显示时间已经过了10分钟
                        if (seconds > 600) {
                            // More than 600 s since the first display: display is reset to "1",
                            // the time is cleared and saved, and no entry is added this time.
                            // Example: a first display 900 s ago lands here.
                            if (!"1".equals(evaluationConditionEntity.display)) {
                                evaluationConditionEntity.display = "1";
                            }
                            evaluationConditionEntity.displayFirstTime = null;
                            MessageShowUitl.saveEvaluateInfo(mChattingState.mVenderId, GsonFactory.getInstance().toJson(evaluationConditionEntity));
                        } else {
                            //当前时间距离上次显示时间<=10分钟
                            if ("1".equals(evaluationConditionEntity.isdisplaying)) {
                                // Within 10 minutes and while isdisplaying is "1", an entry of
                                // type -1000 named service evaluation is put first, unless the
                                // first entry already has that type. Example: a first display 300
                                // s ago lands here.
                                PersonalQuickEntryItem quickEntryButton = new PersonalQuickEntryItem();
                                quickEntryButton.type = -1000;
                                quickEntryButton.name = "服务评价";
                                // A null list gets a new list holding only the evaluation entry.
                                if (null == quickEntryList) {
                                    List<PersonalQuickEntryItem> personalQuickEntryItems = new ArrayList<>();
                                    personalQuickEntryItems.add(0, quickEntryButton);
                                    mQuickEntryAdapter.setData(personalQuickEntryItems);
                                    mQuickEntryLayout.setVisibility(View.VISIBLE);
                                    mQuickEntryView.setAdapter(mQuickEntryAdapter);

                                } else if (quickEntryList.size() == 0 || quickEntryList.size() > 0 && ((PersonalQuickEntryItem) quickEntryList.get(0)).type != -1000) {
                                    // The cast assumes the list holds PersonalQuickEntryItem
                                    // values.
                                    quickEntryList.add(0, (T) quickEntryButton);
                                    mQuickEntryAdapter.setData(quickEntryList);
                                    mQuickEntryLayout.setVisibility(View.VISIBLE);
                                    mQuickEntryView.setAdapter(mQuickEntryAdapter);
                                }
                            }

                        }

                    }

                }
            } catch (Exception e) {
                LogUtils.d(TAG, "updatePersonnalQuickEntryView-addEvaluationBtnError");
            }

        }

    }

    @Override
    public void updateCommentFail(String info) {
    }

    /**
     * Runs 300 ms later; removes only a first entry of type -1000 and does nothing on an empty
     * strip.
     */
    private void removeEvaluateEntry() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (mQuickEntryAdapter.getCount() == 0)
                    return;
                PersonalQuickEntryItem personalQuickEntryItem = (PersonalQuickEntryItem) mQuickEntryAdapter.getItem(0);
                if (personalQuickEntryItem.type == -1000) {
                    mQuickEntryAdapter.removeData(0);
                }

            }
        }, 300);

    }

    @Override
    public void updateCommentSuccess(EvaluationConditionEntity evaluationConditionEntity) {
        if (mChattingState.mVenderType == 2) {
            if (null != evaluationConditionEntity) {
                EvaluationConditionEntity oldEvalation = (EvaluationConditionEntity) GsonFactory.getInstance().formJson(MessageShowUitl.getEvaluateInfo(mChattingState.mVenderId),
                        EvaluationConditionEntity.class);

                // Any display value other than "1" or "0" is stored as "1".
                if (!"1".equals(evaluationConditionEntity.display) && !"0".equals(evaluationConditionEntity.display)) {
                    oldEvalation.display = "1";

                } else {
                    oldEvalation.display = evaluationConditionEntity.display;
                }

                // Limits default to a count of 3 and a time of 1800 when empty or not a number.
                long oldLimitNum = 3;
                try {
                    if (!TextUtils.isEmpty(oldEvalation.limitNum))
                        oldLimitNum = Integer.parseInt(oldEvalation.limitNum);
                } catch (Exception e) {
                }

                long oldLimitTime = 1800;
                try {
                    if (!TextUtils.isEmpty(oldEvalation.limitTime))
                        oldLimitTime = Integer.parseInt(oldEvalation.limitTime);
                } catch (Exception e) {
                }

                long newLimitNum = 3;
                try {
                    if (!TextUtils.isEmpty(evaluationConditionEntity.limitNum))
                        newLimitNum = Integer.parseInt(evaluationConditionEntity.limitNum);
                } catch (Exception e) {
                }

                long newLimitTime = 1800;
                try {
                    if (!TextUtils.isEmpty(evaluationConditionEntity.limitTime))
                        newLimitTime = Integer.parseInt(evaluationConditionEntity.limitTime);
                } catch (Exception e) {
                }
                //允许显示
                if ("1".equals(oldEvalation.display) && oldLimitNum >= newLimitNum) {
                    // Display is allowed when saved display is "1" and the saved count is at least
                    // the new one, so the count stored here is always "3". Example: saved 5, new 3
                    // shows the entry and stores "3"; saved 2, new 3 goes to the else branch and
                    // stores "3" without showing it.
                    oldEvalation.limitNum = oldLimitNum >= newLimitNum ? "3" : String.valueOf(newLimitNum);
                    oldEvalation.limitTime = oldLimitTime >= newLimitTime ? "1800" : String.valueOf(newLimitTime);
                    // isdisplaying and the current time start the 10-minute window that
                    // updatePersonnalQuickEntryView reads.
                    oldEvalation.isdisplaying = "1";
                    oldEvalation.displayFirstTime = System.currentTimeMillis() + "";
                    MessageShowUitl.saveEvaluateInfo(mChattingState.mVenderId, GsonFactory.getInstance().toJson(oldEvalation));

                    //滚动到底部
                    runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            getPresenter().requestQuickEntry(mChattingState.mVenderId);
                            scrollToEnd();
                        }
                    }, 100);

                    //不能显示
                } else {
                    // Not allowed: the new limits are stored and the strip is left as it is.
                    oldEvalation.limitNum = String.valueOf(newLimitNum);
                    oldEvalation.limitTime = String.valueOf(newLimitTime);
                    MessageShowUitl.saveEvaluateInfo(mChattingState.mVenderId, GsonFactory.getInstance().toJson(oldEvalation));
                }

            }
        }
    }

    @Override
    public void updateJimiQuickEntryView(final JimiQuickEntryResult jimiQuickEntryResult) {
        // Flag 1 marks JIMI entries; the views are touched only inside the posted runnable.
        mChattingState.quickEntryFlag = 1;
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // The strip hides for a null result, header code "59999", a missing body or no
                // entries.
                if (null == jimiQuickEntryResult) {
                    mQuickEntryLayout.setVisibility(View.GONE);
                    return;
                }
                JimiQuickEntryResult.Header header = jimiQuickEntryResult.header;
                if (header != null && "59999".equals(header.code)) { //增加容错处理
                    mQuickEntryLayout.setVisibility(View.GONE);
                    return;
                }
                if (null != jimiQuickEntryResult.body) {
                    JimiQuickEntryResult.Body body = jimiQuickEntryResult.body;
                    if (null != body.entrys && body.entrys.size() > 0) {
                        // Scrolls only when the strip goes from hidden to shown.
                        boolean isScroll = mQuickEntryLayout.getVisibility() == View.GONE;
                        mQuickEntryJimiAdapter.setData(body.entrys);
                        mQuickEntryLayout.setVisibility(View.VISIBLE);
                        mQuickEntryView.setAdapter(mQuickEntryJimiAdapter);
                        if (isScroll) {
                            scrollToEnd();
                        }
                    } else {
                        mQuickEntryLayout.setVisibility(View.GONE);
                    }
                } else {
                    mQuickEntryLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initChatInfoList() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // The list starts empty, with the read-status display as the switch now says.
                mChattingAdapter.reset();
                // The first entry says hello, in leave-word mode without the flag and with setup
                // marked done at once; later entries load cached messages. Quick entries are
                // requested in both cases.
                if (mChattingState.mIsFirstEntry) {
                    if (mChattingState.mIsLeaveWord) {
                        mChattingState.mIsFirstEntry = false;
                        getPresenter().sayHello(false);
                        mChattingState.mIsInitData = true;
                    } else {
                        getPresenter().sayHello(true);
                    }
                } else {
                    getPresenter().initCacheMessage();
                }
                getPresenter().requestQuickEntry(mChattingState.mVenderId);
            }
        });
    }

    @Override
    public void scrollToEnd() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // Smooth-scrolls to the last row and hides the new-message notice; an empty list
                // is left alone.
                if (null != mChattingRecyclerView && null != mChattingRecyclerView.getRefreshableView()) {
                    if (((RecyclerView) mChattingRecyclerView.getRefreshableView()).getAdapter() != null
                            && ((RecyclerView) mChattingRecyclerView.getRefreshableView()).getAdapter().getItemCount() != 0) {
                        ((RecyclerView) mChattingRecyclerView.getRefreshableView()).smoothScrollToPosition(((RecyclerView) mChattingRecyclerView.getRefreshableView()).getAdapter().getItemCount() - 1);
                        lin_new_msg_notification.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Scrolls the list to its last message, e.g. while the input box grows with the keyboard
     * shown.
     */
    public void smoothScrollToEnd() {
        scrollToEnd();
    }

    /**
     * Visibility is set only when it differs.
     */
    public void showMsgNotification(int visibility) {
        if (lin_new_msg_notification.getVisibility() != visibility) {
            lin_new_msg_notification.setVisibility(visibility);
        }
    }

    /**
     * @param linearLayoutManager 初始化新消息提示
     */
    public void initFloatUpMessages(LinearLayoutManager linearLayoutManager) {
        // The notice shows only with more than 5 new messages and the first visible row past the
        // first row after the cache. Example: 12 new messages and lastCacheMsgIndex 9 show it once
        // the first visible row is 11 or later. It is never hidden here.
        mChattingState.firstItemVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (mChattingState.newMsgNumber > 5) {//消息数量
            if (mChattingState.firstItemVisiblePosition > mChattingAdapter.lastCacheMsgIndex + 1) {//当前可视位置靠后
                showMsgNotification(View.VISIBLE);
            }
        }
        // Set again on every scroll; a tap jumps to the first row after the cache.
        lin_new_msg_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToLocalTips();
            }
        });
    }

    @Override
    public void scrollToStart() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mChattingRecyclerView && null != mChattingRecyclerView.getRefreshableView()) {
                    ((RecyclerView) mChattingRecyclerView.getRefreshableView()).smoothScrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void hideBottomToolContent() {
        if (mFragmentChatBottom != null && (mFragmentChatBottom.isSmileyShow() || mFragmentChatBottom.isAudioShow() || mFragmentChatBottom.isToolShow())) {
            mFragmentChatBottom.hideToolContent();
            mFragmentChatBottom.cancelSpeechRecognizer();
        }
    }

    @Override
    public void notifyItemChanged(int index, int size) {
        if (mChattingAdapter != null) {
            mChattingAdapter.notifyItemRangeChanged(index, size);
        }

    }

    @Override
    public void transferTel(String number) {
        mChattingState.callNumber = number;
        transferPhone();
    }

    @Override
    public void transferH5(UpdateViewEvent event) {
        Intent mIntent = new Intent(ConstICS.IM_INTENT_ACTION);
        JSONObject mOuterJson = new JSONObject();
        try {
            mOuterJson.put("from", "com.jd.start.dd.entryask");
            mOuterJson.put("pin", mChattingState.mUser.pin);

            JSONObject mInnerJson = new JSONObject();
            if (!TextUtils.isEmpty(event.pid)) {
                mInnerJson.put("pid", event.pid);
            }
            if (!TextUtils.isEmpty(event.orderId)) {
                mInnerJson.put("orderId", event.orderId);
            }
            if (!TextUtils.isEmpty(event.groupId)) {
                mInnerJson.put("groupId", event.groupId);
            }
            mInnerJson.put("venderId", mChattingState.mVenderId);
            mOuterJson.put("body", mInnerJson);

            mIntent.putExtra("action", mOuterJson.toString());
            mIntent.putExtra("forceH5", true);

            startActivity(mIntent);
            finish();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUnreadMsgNumber() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    @Override
    public void refreshAssociateChattingContainer(List<AssociateInputEntity.PromptList> promptLists, String inputText) {
        mChattingState.mAssociateInputEntityList.clear();
        if (promptLists != null) {
            JDMtaUtils.sendCommonData(this, "DongdongChat_InputFloatingExpo", inputText, "", "咚咚会话主页", mChattingState.mVenderId, "", "", "DongdongChat_Main");
            mChattingState.mAssociateInputEntityList.addAll(promptLists);
        }
        mAssociateInputAdapter.notifyDataSetChanged();
    }


    @Override
    public void updateReadAck(final String id) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "updateMessageState-----id: " + id);
                mChattingAdapter.updateReadAck(id);
            }
        });
    }

    @Override
    public void updateRevokeAck(final String uuid) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "updateRevokeAck-----id: " + uuid);
                mChattingAdapter.updateRevokeAck(uuid);
            }
        });
    }


    @Override
    public void showRetryContainer() {
        if (mNetWorkConntectStatus != null && mReLoadContainer != null) {
            if (mNetWorkConntectStatus.getVisibility() == View.GONE) {
                mReLoadContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideRetryContainer() {
        if (mReLoadContainer != null) {
            mReLoadContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRetryClickListener(View.OnClickListener listener) {
        if (mBtRetryConnect != null) {
            mBtRetryConnect.setOnClickListener(listener);
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showLoading() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mLoadingGif.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void dismissLoading() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mLoadingGif.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean isRetain() {
        return false;
    }

    /**
     * Finds the tapped image by both image and thumbnail path; with no match the preview opens at
     * index 0.
     */
    public void onEvent(Image image) {
        ArrayList<Image> images = mChattingAdapter.getAllList();
        int position = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getImagePath().equals(image.getImagePath())
                    && images.get(i).getThumbnailPath().equals(image.getThumbnailPath())) {
                position = i;
                break;
            }
        }
        Bundle bundle = new Bundle();
        if (null != mQuickEntryLayout) {
            // The strip's screen Y is passed only when above 0.
            ImagePositionInfo imageinfo = getLocation(mQuickEntryLayout, -1);
            if (imageinfo != null && imageinfo.getImageY() > 0) {
                bundle.putFloat(QUICK_ENTRY_HEIGHT, imageinfo.getImageY());
            }
        }
        bundle.putInt("index", position);
        bundle.putSerializable("images", images);
        // The screen positions of the images visible now go along with the full list.
        bundle.putSerializable(VISIBLE_IMAGES, getImages());
        UIHelper.showChatImagePriview(this, bundle);
    }

    //得到的是一屏幕显示的
    private ArrayList<ImagePositionInfo> getImages() {
        // Collects a position entry for every visible row that has a laid-out image, joy_image or
        // video preview view.
        ArrayList<ImagePositionInfo> imagePositionInfos = new ArrayList<>();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            ImagePositionInfo info = getImages(i);
            if (null != info) {
                imagePositionInfos.add(info);
            }
        }
        return imagePositionInfos;
    }

    private ImagePositionInfo getImages(int position) {
        ImagePositionInfo imagePositionInfo = null;
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        if (first <= position && position <= last) {
            View view = linearLayoutManager.findViewByPosition(position);
            View imageView = view.findViewById(R.id.chat_image);
            View joyImageView = view.findViewById(R.id.joy_image);
            View videoView = view.findViewById(R.id.chat_video_pre_image_iv);
            // chat_image is tried first, then joy_image, then the video preview; a view with zero
            // width or height is skipped, so such rows give null.
            if (imageView != null && imageView.getWidth() != 0 && imageView.getHeight() != 0) {
                imagePositionInfo = getLocation(imageView, position);
            } else if (joyImageView != null && joyImageView.getHeight() != 0 && joyImageView.getWidth() != 0) {
                imagePositionInfo = getLocation(joyImageView, position);
            } else if (videoView != null && videoView.getHeight() != 0 && videoView.getWidth() != 0) {
                imagePositionInfo = getLocation(videoView, position);
            }
        }
        return imagePositionInfo;
    }

    /**
     * Screen coordinates, size and list position (-1 for the strip); a null view gives null.
     */
    private ImagePositionInfo getLocation(View view, int position) {
        ImagePositionInfo imagePositionInfo = new ImagePositionInfo();
        if (null != view) {
            imagePositionInfo.setImageHeight(view.getHeight());
            imagePositionInfo.setImageWidth(view.getWidth());
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int X = location[0];
            int Y = location[1];
            imagePositionInfo.setImageX(X);
            imagePositionInfo.setImageY(Y);
            imagePositionInfo.setPosition(position);
        } else {
            imagePositionInfo = null;
        }

        return imagePositionInfo;
    }


    /**
     * Both methods hand a number to UIHelper.callPhone; transferPhone takes it from the state.
     */
    private void transferPhone() {
        UIHelper.callPhone(this, mChattingState.callNumber);
    }

    final void entracePhone(String mEntrancePhoneCall) {
        UIHelper.callPhone(this, mEntrancePhoneCall);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The support activity hands a fragment's answer on to that fragment (the bottom bar).
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length <= 0) {
        }
    }

    /**
     * Asks the server which messages are still unread. Only one request is out at a time, held by
     * hasRequestUnReadMsgStatus until the pull_msg_read_result reply clears it.
     */
    public void getUnreadMsgStatus() {

        List<MessageShowBaseEntity> entityList = mChattingAdapter.getChatInfoList();

        if (mChattingState.hasRequestUnReadMsgStatus || entityList == null || entityList.isEmpty()) {
            return;
        }
        mChattingState.hasRequestUnReadMsgStatus = true;
        for (int i = 0; i < entityList.size(); i++) {
            MessageShowBaseEntity entity = entityList.get(i);
            MessageShowBaseEntity.MsgState state = entity.msgState;
            if (state != null) {
                // Revoked rows are skipped; only rows whose readAck is UNREAD are asked about.
                if (TextUtils.isEmpty(state.revoke)) {
                    if (TextUtils.equals(EnumReadAck.UNREAD.value(), state.readAck)){
                        mChattingState.unReadMsgIdFromLocal.add(entity.packet.id);
                    }
                }
            }
        }
        if (!mChattingState.unReadMsgIdFromLocal.isEmpty()) {
            BaseMessage msg = ServiceManager.getInstance().sendGetMsgReadStatusMsg(mChattingState.mUser, mChattingState.unReadMsgIdFromLocal, mChattingState.mVenderAppId);
            ServiceManager.getInstance().sendPacket(msg);
        } else {
            // With nothing to ask, the flag drops at once.
            mChattingState.hasRequestUnReadMsgStatus = false;
        }

    }

    /**
     * identity 事件返回 code = 1 时重新请求快捷入口
     * @param answer
     */
    public void updateQuicEvaluate(TcpDownAnswer answer){
        // An "identity" action whose data has code "1" refreshes quick entries and "2" does
        // nothing; data without a code key throws JSONException, which is logged.
        if (!TextUtils.isEmpty(answer.body.action.code)) {
            if (answer.body.action.code.equals("identity")) {
                if (!TextUtils.isEmpty(answer.body.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(answer.body.data);
                        String code = jsonObject.getString("code");
                        if (TextUtils.equals(code, "1")) {
                            //请求快捷入口接口
                            getPresenter().requestQuickEntry(mChattingState.mVenderId);
                        } else if (TextUtils.equals(code, "2")) {

                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG,e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * 滚动到指定位置
     */
    @Override
    public void scrollChatRecyclerView() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // A negative position does nothing. Otherwise the list jumps without animation,
                // and 500 ms later the notice hides if that row is the last visible one.
                final int mPosition = mChattingState.mPosition;
                if (mPosition >= 0) {
                    mChattingState.isQuickEntryHidden = true;
                    mChattingState.imageInLeft = true;
                    if (null != mChattingRecyclerView && null != mChattingRecyclerView.getRefreshableView()) {
                        ((RecyclerView) mChattingRecyclerView.getRefreshableView()).scrollToPosition(mPosition);
                    }
                    ((RecyclerView) mChattingRecyclerView.getRefreshableView()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ((RecyclerView) mChattingRecyclerView.getRefreshableView()).getLayoutManager();
                            if (mPosition == linearLayoutManager.findLastVisibleItemPosition()) {
                                showMsgNotification(View.GONE);
                            }
                        }
                    }, 500);
                }

            }
        });
    }

    @Override
    public void updateDeleteSingleMsg(final String uuid) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "updateDeleteSingleMsg-----id: " + uuid);
                mChattingAdapter.clearSingleMsg(uuid);
            }
        });
    }

    @Override
    public void showDeleteAllMessageSetting(final boolean isLeaveWord) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mChattingState.isLeaveWordToStartAsk = isLeaveWord;
                initTitleBarData();
            }
        });
    }


    /**
     * Rewrites a code 401200 answer into a local template card and shows it.
     */
    private void addJimi(TcpDownAnswer tcpDownAnswer) {
        if (null != tcpDownAnswer && null != tcpDownAnswer.body) {
            tcpDownAnswer.body.type = "template2";
            TcpChatMessageBody.Template template = new TcpChatMessageBody.Template();
            tcpDownAnswer.body.template = template;
            // 本地固定为 选择订单/商品 模板(00020010)
            template.nativeId = "00020010";
            // The answer's chatinfo, read from the raw packet, is merged into mNewChatInfo;
            // malformed JSON is printed and the merge skipped.
            if (mChattingState != null && mChattingState.mNewChatInfo != null) {
                try {
                    JSONObject json = new JSONObject(tcpDownAnswer.packet);
                    JSONObject chatInfoJson = json.getJSONObject("body").getJSONObject("chatinfo");
                    HashMap<String, String> localChatInfoMap = ProtocolConvertBeanUtils.json2Map(chatInfoJson.toString());
                    mChattingState.mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mChattingState.mNewChatInfo, localChatInfoMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The card data holds the answer's msg text as the message and one shown button for
            // choosing an order or goods, with btnType -1.
            tcpDownAnswer.body.data = "{\"tplData\":{\"message\":\"" + tcpDownAnswer.body.msg + "\",\"btns\":[" +
                    "{\"btnText\":\"选择订单/商品\",\"isShowBtn\":true,\"url\":\"https://returns.example/afs/repairList?flag=1&sid=YOUR_SID&sourceType=101\",\"btnType\":-1}]},\"answerNodes\":[\"\"],\"version\":\"线上版本v1.0\"}";
            addNewMessageShow(tcpDownAnswer, null);
        }
    }

    /**
     * Passes the vendor id on to the presenter.
     */
    public void getAllocateInfo(String venderId) {
        getPresenter().getAllocateInfo(venderId);
    }


}
