/*
 * Runs the group chat screen. It builds the message list, title bar, marketing panel and
 * connection banner, then drives a presenter and a handler that authenticate, pull history and
 * fetch member details. Packets from the messaging service enter onServiceReceivedPacket, which
 * maps each type string to an action number and routes messages for the current group into
 * addMessage or the presenter. GroupMsgHandleUtil turns each message into a refresh action that
 * the adapter applies on the main thread. The activity shares GroupChattingState with the adapter
 * and presenter, and static GroupInfo and MyInfo fields with the rest of the module, so onCreate
 * and onNewIntent both rebuild that state before handleAction starts loading.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.groupchat.IGroupChatUi;
import com.jd.lib.icssdk.groupchat.common.GroupMsgHandleUtil;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotBarEntity;
import com.jd.lib.icssdk.groupchat.model.entity.GroupHotPointCheckAction;
import com.jd.lib.icssdk.groupchat.model.entity.RefreshItemActionEntity;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.ActivityCoupon;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.presenter.GroupChatPresenter;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.groupchat.ui.dialogs.MarketingSignDialog;
import com.jd.lib.icssdk.groupchat.ui.fragment.GroupChatFragmentBottom;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.MarketingManager;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.AbsMarketingActivityCard;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.CouponCard;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.MarketingLayout;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.utils.SpeechTtsFactory;
import com.jd.lib.icssdk.utils.ToastUtils;
import com.jd.lib.icssdk.utils.ViewUtils;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.jd.lib.icssdk.v2.ui.view.SpacesItemDecoration;
import com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.utils.PersonalInfoManager;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import com.weltetia.sdk.dongdongsmilesdk.SmileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.GroupSystemDownMsg;
import jd.cdyjy.jimcore.tcp.protocol.GroupTcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAuth;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;

import okhttp3.Http;

/**
 * 群聊页面
 */
public class GroupChatActivty extends MvpBaseActivity<GroupChatPresenter, BaseNavigator> implements View.OnClickListener, IGroupChatUi, GroupChatRecycleviewAdapter.onGroupHotPointCheckListener {

    /**
     * Send button for the multi-select mode. showCheckBoxOrNot makes it visible only while that
     * mode is on, and a click hands hotPointCheckList to the presenter.
     */
    private TextView mTvSendHotPoint;
    // 聊天列表
    ChattingPullToRefreshRecyclerView mChatRecyclerView;

    // 聊天列表的adapter
    GroupChatRecycleviewAdapter mChattingAdapter;

    // 当前聊天界面的状态
    GroupChattingState mGroupChattingState;

    //聊天输入栏
    GroupChatFragmentBottom mGroupChatFragmentBottom;

    // 语音合成
    private SpeechSynthesizer mSpeechSynthesizer;
    // 顶部栏标题
    TextView mTvGroupTitle;
    // 成员总数
    TextView mTvMemberCount;
    /**
     * The back button and the cancel label below trade places: showCheckBoxOrNot hides one and
     * shows the other, so only one is visible at a time.
     */
    private ImageButton mTitleBack;
    private TextView mTvCancelCheckBoxMode;

    // top container
    private LinearLayout mTopBarContainer;

    // 精华或者热点短描述
    TextView mTvShortDescContainer;

    // 精华或者热点长描述，包括标题和内容
    LinearLayout mLlLongDescContainer;
    private TextView mTvLongDescTitle;
    private TextView mTvLongDescContent;

    /**
     * The loading view and the chat layout are shown one at a time, by showGroupChatLoading and
     * dismissGroupChatLoading.
     */
    LinearLayout mLoadingView;
    RelativeLayout mChattingLayout;
    /**
     * loading progress
     */
    private SimpleDraweeView mLoadingGif;


    /**
     * Set only by keyboardShowing, from the gap between the root view height and the bottom of the
     * visible frame.
     */
    boolean mIsKeyboardShowing;
    private LinearLayout mTreeView;
    ImageView mIvGroupMemberManager;
    // 跳转到店铺页面
    ImageButton mIbJump2Shop;
    /**
     * Created in initMarketingLayout, which is the last step of initView. Scroll, touch and
     * network callbacks null-check it before use.
     */
    MarketingManager mMarketingManager;
    /**
     * Both widths are measured in the expand branch of showHotBarAnim and reused by the collapse
     * branch. Until the first expand they stay 0, so a collapse before any expand animates from 0
     * to 0.
     */
    int mShortBarContainerWidth; // 短信息container宽度
    int mLongBarContainerWidth; // 长信息container宽度
    /**
     * Receives numbered work messages such as the auth request (1) and the batched member lookup
     * (3). It is created in onCreate before presenter init, because init is handed this instance.
     */
    private GroupChatHandler mGroupChatHandler;
    /**
     * Bound to the main looper. runMainThread posts here, so even a call made on the main thread
     * runs later, after the current message finishes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 网络链接状态区域
    private RelativeLayout mViewNetworkConnectStatus;
    private ImageView mIvStatus;
    private TextView mTvStatus;
    private TextView mTvReload;
    private ProgressBar mPb;
    // 需要进行checkbox检查的item
    private Map<String, Object> hotPointCheckList = new HashMap<>();


    @Override
    protected GroupChatPresenter createPresenter() {
        return new GroupChatPresenter();
    }

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    /**
     * The screen's views come from setToolbar and setContainer in onCreate, not from this value.
     */
    @Override
    protected int createLayout() {
        /*
        不要重写此方法
         */
        return 0;
    }

    /**
     * Both progress hooks are empty. The chat loading overlay is driven by showGroupChatLoading
     * and dismissGroupChatLoading instead.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public boolean isRetain() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("lzy", "onCreate() >>><<<");
        // Paints the decor view with the message background color, so areas not covered by the
        // layouts match the chat list.
        getWindow().getDecorView().setBackgroundResource(R.color.ics_sdk_msg_bg);
        setToolbar(R.layout.jd_ics_sdk_activity_groupchatting_toolbar);
        setContainer(R.layout.activity_group_chatting);
        // Must come before getPresenter().init, which is given this handler.
        mGroupChatHandler = new GroupChatHandler(GroupChatActivty.this);
        //表情引擎初始化
        SmileManager.getInstance().checkSmileParseComplete(getApplicationContext());
        // Fresh state for this entry. mIsFirstEntry lets the presenter treat the first load
        // differently from later ones.
        mGroupChattingState = new GroupChattingState(mUser);
        mGroupChattingState.mIsFirstEntry = true;
        getPresenter().init(mGroupChattingState, mGroupChatHandler);
        if (getIntent() != null) {
            try {
                // Copies the launch bundle into the state, including the vendor id and group id
                // used below. Any exception is swallowed, so a bad bundle leaves the state at its
                // defaults.
                Bundle b = getIntent().getBundleExtra("bundle");
                mGroupChattingState.setIpcTransferObject(b);
            } catch (Exception e) {
            }
        }
        // Later code reads MyInfo.mMy.pin directly, so the current user is filled in here when
        // nothing else has set it.
        if (MyInfo.mMy == null && mUser != null) {
            MyInfo.mMy = mUser;
        }
        // The input bar fragment is declared in the layout. initData needs mVenderId, which the
        // bundle parsing above filled in, so this order matters.
        mGroupChatFragmentBottom = (GroupChatFragmentBottom) getSupportFragmentManager().findFragmentById(R.id.bottomBar);
        mGroupChatFragmentBottom.initData(mUser.pin, mGroupChattingState.mVenderId);
        // 重新进入群，将memberinfo 进行清空
        GroupInfo.cacheMemberInfo.clear();
        // 初始化TTS
        initTts();
        // 初始化view
        initView();
        // 处理message逻辑
        handleAction();
    }


    /**
     * Shared entry point for onCreate and onNewIntent. It covers the chat with the loading overlay
     * and queues message 1, which the log names as the auth status request.
     */
    private void handleAction() {
        showGroupChatLoading();
        LogUtils.d("lzy", "handleAction() >>><<< MSG_REQUEST_AUTH_STATUS ");
        mGroupChatHandler.sendEmptyMessage(1);
    }


    /**
     * 初始化view
     */
    private void initView() {
        mLoadingView = (LinearLayout) findViewById(R.id.loadingView);
        mLoadingGif = (SimpleDraweeView) findViewById(R.id.loading_img_gif);

        // A "res" scheme URI whose path is the drawable id, the form Fresco takes for an app
        // resource. With autoplay on, the loading logo animates as soon as it is loaded.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.app_loading_logo)).build();
        DraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
        mLoadingGif.setController(draweeController);
        mTvSendHotPoint = (TextView) findViewById(R.id.tv_group_chat_send_hotpoint_list);
        mTvSendHotPoint.setOnClickListener(this);
        mChatRecyclerView = (ChattingPullToRefreshRecyclerView) findViewById(R.id.pull_to_refresh_chatting);
        mChattingLayout = (RelativeLayout) findViewById(R.id.rl_chatting);
        mChattingAdapter = new GroupChatRecycleviewAdapter(this, mGroupChattingState);
        // The activity receives hot-point check callbacks from the adapter through
        // handleHotPointCheckList.
        mChattingAdapter.setGroupAdapterAction(this);
        // Pulling down loads earlier messages from the local database with a null argument.
        // onResume calls the same query with the id of the newest message instead. Pulling up does
        // nothing.
        mChatRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // 下拉刷新
                getPresenter().queryListFromDB(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
        // The list scrolls vertically through a LinearLayoutManager inside the pull-to-refresh
        // wrapper.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GroupChatActivty.this);
        ((RecyclerView) mChatRecyclerView.getRefreshableView()).setLayoutManager(linearLayoutManager);
        ((RecyclerView) mChatRecyclerView.getRefreshableView()).addItemDecoration(new SpacesItemDecoration());
        ((RecyclerView) mChatRecyclerView.getRefreshableView()).setAdapter(mChattingAdapter);
        ((RecyclerView) mChatRecyclerView.getRefreshableView()).setItemAnimator(null);
        ((RecyclerView) mChatRecyclerView.getRefreshableView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy means the list moved toward older messages. Any such scroll closes
                // the marketing panel.
                if (dy < 0) {
                    if (mMarketingManager != null) {
                        mMarketingManager.close();
                    }

                }
            }
        });
        initTitleBarView();
        initConnectView();
        // 将root-view 对keyboard高度监听
        mTreeView = (LinearLayout) findViewById(R.id.activity_main);

        // Fires on every layout pass. possiblyResizeChildOfContent ignores passes where the
        // visible height has not changed.
        mTreeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(mTreeView);
            }
        });
        // Runs last in initView because it reads mGroupChattingState.gid. With an empty gid,
        // requestMarketingData does nothing.
        initMarketingLayout();
    }

    private void initMarketingLayout() {
        // Replaces the default of 8 px with the platform's scaled touch slop. dispatchTouchEvent
        // uses it to tell a drag from a tap.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        TextView tvSwitch = (TextView) findViewById(R.id.toolbar_marketing_switch_tv);
        ImageView ivSwitch = (ImageView) findViewById(R.id.toolbar_marketing_switch_iv);
        mTitleName = (LinearLayout) findViewById(R.id.toolbar_title_name_layout);
        // Tapping the title toggles the marketing panel open or closed.
        mTitleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarketingManager != null) {
                    mMarketingManager.onToggle();
                }
            }
        });
        MarketingLayout marketingLayout = (MarketingLayout) findViewById(R.id.group_chatting_marketing_layout);
        // The manager wraps the panel view and the switch text and icon in the toolbar. It is
        // shown here, then filled by the request below, with the loading indicator on.
        mMarketingManager = new MarketingManager(marketingLayout);
        mMarketingManager.init(this, tvSwitch, ivSwitch);
        mMarketingManager.showMarketLayout();
        requestMarketingData(mGroupChattingState.gid, true, false);
    }

    /**
     * Example: a root height of 2000 px and a visible bottom of 1200 px give a difference of 800,
     * so the keyboard counts as showing. Any positive difference sets the flag.
     */
    final void keyboardShowing() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int heightDiff = screenHeight - rect.bottom;
        mIsKeyboardShowing = heightDiff > 0;
    }

    /**
     * @param gid             group id
     * @param showLoading     是否显示loading界面
     * @param needUpToolGroup 是否立即更新群，活动和群id
     */
    private void requestMarketingData(final String gid, final boolean showLoading, final boolean needUpToolGroup) {
        // Nothing happens, not even the loading indicator, when the manager is missing or the gid
        // is empty.
        if (mMarketingManager != null && !TextUtils.isEmpty(gid)) {
            if (showLoading) {
                mMarketingManager.showLoading();
            }
            mMarketingManager.requestMarketingData(gid, new MarketingManager.OnResponseListener() {

                @Override
                public void onResult(MarketingEntity marketingEntity) {
                    // The loading indicator is only dismissed when this request showed it.
                    if (showLoading) {
                        mMarketingManager.dismissLoading();
                    }

                    // A null result leaves the panel content as it was.
                    if (marketingEntity == null) {
                        return;
                    }
                    final List<MarketingEntity.ActivityBean> data = new ArrayList<>();
                    // Coupon entries are taken only when the manager is not already showing
                    // coupons. They go in first, and the main activity list follows, so coupons
                    // come before activities in the panel.
                    if (!mMarketingManager.isShowCoupon()) {
                        List<MarketingEntity.ActivityBean> couponData = mMarketingManager.getCouponData(marketingEntity);
                        if (couponData != null && !couponData.isEmpty()) {
                            data.addAll(couponData);
                        }
                    }
                    List<MarketingEntity.ActivityBean> mainTypeData = marketingEntity.activity;
                    if (mainTypeData != null && !mainTypeData.isEmpty()) {
                        data.addAll(mainTypeData);
                    }

                    // Each card gets its click behavior from createCardListener, built per bean.
                    mMarketingManager.refreshAdapter(data, needUpToolGroup, new MarketingManager.OnCardListenerCreator() {
                        @Override
                        public AbsMarketingActivityCard.OnCardListener create(MarketingEntity.ActivityBean bean) {
                            return createCardListener(bean);
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    if (showLoading) {
                        mMarketingManager.dismissLoading();
                    }

                    // 有新的活动
                    if (needUpToolGroup) {
                        mMarketingManager.refreshAdapter(null, true, new MarketingManager.OnCardListenerCreator() {
                            @Override
                            public AbsMarketingActivityCard.OnCardListener create(MarketingEntity.ActivityBean data) {
                                return createCardListener(data);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns null for a null bean and for any actType other than 3 and 100. Type 3 cards handle
     * menu clicks and sign-in or link opening. Type 100 cards handle menu clicks, coupon taps and
     * opening a shop.
     */
    final AbsMarketingActivityCard.OnCardListener createCardListener(final MarketingEntity.ActivityBean data) {
        if (data == null) return null;
        AbsMarketingActivityCard.OnCardListener onCardListener = null;
        switch (data.actType) {
            case 3: {
                onCardListener = new AbsMarketingActivityCard.OnCardListener() {
                    @Override
                    public void onMenuClick(MarketingEntity.MenuBean menuBean) {
                        View.OnClickListener onClickListener = createMenuClickListener(menuBean);
                        if (onClickListener != null) {
                            onClickListener.onClick(null);
                        }
                    }

                    @Override
                    public void onActivityClick(AbsMarketingActivityCard card, MarketingEntity.ActivityBean data) {
                        // Example: groupSign 1 and sign 0 sends a sign-in request for this
                        // activity. groupSign 1 and sign 1 opens the linkUs page instead.
                        if (data.groupSign == 1 && data.sign == 0) {
                            // 签到
                            String activityId = data.activityId;
                            groupSign(mGroupChattingState.gid, activityId);
                        } else {
                            com.jd.jim.common.utils.FileUtils.toH5Detail(data.linkUs);
                        }
                    }
                };
            }
            break;

            case 100: {
                onCardListener = new AbsMarketingActivityCard.OnCardListener() {
                    @Override
                    public void onMenuClick(MarketingEntity.MenuBean menuBean) {
                        View.OnClickListener onClickListener = createMenuClickListener(menuBean);
                        if (onClickListener != null) {
                            onClickListener.onClick(null);
                        }
                    }

                    @Override
                    public void onActivityCouponClick(AbsMarketingActivityCard card, ActivityCoupon coupon) {
                        // The tapped card is cast to CouponCard so getCoupon can refresh that same
                        // card once the coupon is claimed.
                        getCoupon((CouponCard) card, data.activityId, coupon.couponId);
                    }

                    @Override
                    public void startShop(String shopId) {
                        GroupChatActivty.this.startShop(shopId);
                    }
                };
            }
            break;
            default:
                break;
        }
        return onCardListener;
    }

    /**
     * Returns null for a null menu. The listener ignores its view argument, which is why the card
     * listeners above call it with null. Only the menu named "closeActi" has an effect, which is
     * toggling the panel. Other names do nothing.
     */
    final View.OnClickListener createMenuClickListener(final MarketingEntity.MenuBean menuBean) {
        if (menuBean == null) return null;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(menuBean.name, "closeActi")) {
                    if (mMarketingManager != null) {
                        mMarketingManager.onToggle();
                    }
                }
            }
        };
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN. dispatchTouchEvent measures later moves
     * against this point.
     */
    private float[] mOnDownLocation = new float[2];
    private int mTouchSlop = 8;

    /**
     * On success only the tapped card is refreshed, and on error the server message is shown as a
     * toast. Without a manager the tap does nothing.
     */
    final void getCoupon(final CouponCard card, final String activityId, final String couponId) {
        if (mMarketingManager != null) {
            mMarketingManager.getCoupon(activityId, couponId, new MarketingManager.OnResponseListener() {
                @Override
                public void onResult(MarketingEntity marketingEntity) {
                    if (card != null) {
                        card.update();
                    }
                }

                @Override
                public void onError(String msg) {
                    ToastUtils.showShort(msg);
                }
            });
        }
    }

    /**
     * Opens the shop home by shop id. Any exception from the deep link helper is printed and the
     * user stays on the chat.
     */
    private void startShop(String shopId) {
        try {
            DeepLinkJShopHomeHelper.gotoJShopHome(getApplicationContext(), null, shopId, null, "new", new SourceEntity("im_dongodng", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a successful sign-in the marketing data is fetched again with no loading indicator, so
     * the card shows its new signed state.
     */
    final void groupSign(String gid, String activityId) {
        if (mMarketingManager != null) {
            mMarketingManager.groupSign(gid, activityId, new MarketingManager.OnResponseListener() {
                @Override
                public void onResult(MarketingEntity marketingEntity) {
                    // 签到后刷新活动
                    requestMarketingData(mGroupChattingState.gid, false, false);
                }

                @Override
                public void onError(String msg) {
                    ToastUtils.showShort(msg);
                }
            });
        }
    }

    final void showSignDialog(int type, String title, String content, String extra) {
        // Uses the framework fragment manager, not the support one used elsewhere in this
        // activity.
        MarketingSignDialog.newInstance(type, title, content, extra).showDialog(getFragmentManager());
    }

    /**
     * Records a click event with the group ids, the current hot bar message id and the hot bar
     * status, then opens the group space page. Any exception, such as MyInfo.mMy being null, ends
     * the method silently without navigating.
     */
    final void startGroupSpace() {
        try {
            JDMtaUtils.onClickWithPageId(this, "GroupChatConversation_Trends", null,
                    GroupInfo.groupId + "_" + GroupInfo.gid + "_" + mGroupChattingState.currentHotBarMsgId + "_" + mGroupChattingState.hotBarStatus,
                    "GroupChat_Conversation");
            Bundle bundle = new Bundle();
            // jump2HotOrQa "0" opens tab "1" and "1" opens tab "0". Any other value puts no tab
            // index in the bundle.
            if (TextUtils.equals(mGroupChattingState.jump2HotOrQa, "0")) {
                LogUtils.d("lzy", "onClick: +跳转到qa");
                bundle.putString("mTabIndex", "1");
            } else if (TextUtils.equals(mGroupChattingState.jump2HotOrQa, "1")) {
                LogUtils.d("lzy", "onClick: +跳转到精华");
                bundle.putString("mTabIndex", "0");
            }
            bundle.putString("comeFrom", "groupchat");
            // 群主或管理员
            if (GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin) != null
                    && (TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role, "0")
                    || TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role, "1"))) {
                bundle.putString("isOwner", "1");
            } else {
                bundle.putString("isOwner", "2");
            }
            bundle.putString("oper_pin", "");
            bundle.putString("groupId", GroupInfo.groupId);
            bundle.putString("gid", mGroupChattingState.gid);
            bundle.putString("pin", MyInfo.mMy.pin);
            // The nickname comes from the cached member info, or is empty when this user has not
            // been looked up yet.
            bundle.putString("nick", GroupMsgHandleUtil.getGroupMemberInfo(MyInfo.mMy.pin) == null ? ""
                    : GroupMsgHandleUtil.getGroupMemberInfo(MyInfo.mMy.pin).nick);
            UIHelper.startActivityGroupSpace(this, bundle);
        } catch (Exception e) {
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * The window gets the event first. Any exception it throws is printed rather than crashing the
     * screen. Whatever super returns, this method returns false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mOnDownLocation[0] = ev.getRawX();
            mOnDownLocation[1] = ev.getRawY();

            // Records the down point before doOnTouchDown, so the move check below has a start
            // point.
            doOnTouchDown(ev);
        } else if (MotionEvent.ACTION_MOVE == ev.getAction()){
            if (mMarketingManager != null && mMarketingManager.getMarketingLayout() != null) {
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();

                // Example with a slop of 8: a down at (100,100) and a move to (105,110) differ by
                // 10 vertically, so the gesture counts as a drag.
                boolean moveComplete = Math.abs(rawX - mOnDownLocation[0]) > mTouchSlop || Math.abs(rawY - mOnDownLocation[1]) > mTouchSlop;
                if (moveComplete) {
                    RectF calcViewScreenLocation = ViewUtils.calcViewScreenLocation(mMarketingManager.getMarketingLayout());
                    // The panel closes only when the drag began outside its screen bounds. Drags
                    // that start on the panel leave it open.
                    if (!calcViewScreenLocation.contains(mOnDownLocation[0], mOnDownLocation[1])) {
                        mMarketingManager.close();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Compares the touch y with the top of the input bar fragment in window coordinates. A touch
     * above the bar stops speech input and hides the keyboard, and scrolls to the newest message
     * when an emoji, tool or audio panel was open. A touch on or below the bar closes the
     * marketing panel.
     */
    private void doOnTouchDown(MotionEvent ev) {
        float y = ev.getY();
        int mLocation[] = new int[2];
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null) return;
        for (Fragment fragment : list) {
            if (fragment != null) {
                if (fragment instanceof GroupChatFragmentBottom) {
                    GroupChatFragmentBottom bottomFragment = (GroupChatFragmentBottom) fragment;
                    if (bottomFragment.getView() != null) {
                        bottomFragment.getView().getLocationInWindow(mLocation);
                        //点击是手指在底部工具栏上方
                        if (y < mLocation[1]) {
                            //停止语音识别
                            mGroupChatFragmentBottom.cancelSpeechRecognizer();
                            View view = bottomFragment.getActivity().getCurrentFocus();
                            //隐藏键盘
                            bottomFragment.hideImm(getApplicationContext(), view);
                            if (bottomFragment.isSmileyShow() || bottomFragment.isToolShow() || bottomFragment.isAudioShow()) {
                                //延迟250毫秒  表情栏显示 键盘弹出  需要时延迟
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //聊天列表定位到最底部
                                        scrollToEnd();
                                    }
                                }, 250);
                            }
                        }
                        if (y >= mLocation[1]) {
                            if (mMarketingManager != null) {
                                mMarketingManager.close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checking adds or replaces the entry for the message id, and unchecking removes it.
     * Unchecking an id that is not stored does nothing.
     */
    @Override
    public void handleHotPointCheckList(GroupHotPointCheckAction groupHotPointCheckAction) {
        if (groupHotPointCheckAction.checkOrNot) {
            hotPointCheckList.put(groupHotPointCheckAction.msgId, groupHotPointCheckAction.mGroupMsgShowBaseEntity);
        } else {
            hotPointCheckList.remove(groupHotPointCheckAction.msgId);
        }
    }

    /**
     * Does nothing when the adapter is missing. Leaving the mode clears the selections first, so a
     * later send never includes stale picks.
     */
    @Override
    public void showCheckBoxOrNot(boolean showFlag) {
        if (mChattingAdapter != null) {
            if (!showFlag) {
                hotPointCheckList.clear();

            }
            // Entering the mode hides the back button and the input bar and shows the cancel label
            // and send button. Leaving it reverses each of these.
            if (showFlag) {
                mGroupChattingState.hotCheckState = true;//处于多选
                mTvCancelCheckBoxMode.setVisibility(View.VISIBLE);
                mTitleBack.setVisibility(View.GONE);
                mTvSendHotPoint.setVisibility(View.VISIBLE);
                mGroupChatFragmentBottom.hideBottomView();


            } else {
                mGroupChattingState.hotCheckState = false;//多选取消
                mTvCancelCheckBoxMode.setVisibility(View.GONE);
                mTitleBack.setVisibility(View.VISIBLE);
                mTvSendHotPoint.setVisibility(View.GONE);
                mGroupChatFragmentBottom.showBottomView();
            }
            mChattingAdapter.canCheckHotPointState(showFlag);

        }

    }

    /**
     * With addFlag the entries are appended to the end of the shown list, and a null or empty list
     * is skipped. Without it the shown list is replaced in place.
     */
    @Override
    public void refreshShowList(List<GroupMsgShowBaseEntity> refreshList, boolean addFlag) {
        if (addFlag) {
            if (refreshList != null && !refreshList.isEmpty()) {
                mChattingAdapter.getShowList().addAll(refreshList);
            }


        } else {
            if (mChattingAdapter != null) {
                mChattingAdapter.getShowList().clear();
                mChattingAdapter.getShowList().addAll(refreshList);
            }

        }

        // The adapter is notified only while the screen is in the foreground. In the background
        // the list changes silently, and onResume queries newer messages again.
        if (mGroupChattingState.isForGroud) {
            // 当前界面在前台
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    // 对recyclerview的修改必须在主线程
                    if (mChattingAdapter != null) {
                        mChattingAdapter.notifyDataSetChanged();
                        // The input bar is hidden while the list is in multi-select mode, judged
                        // from the newest item.
                        if (isCheckHotPointState()) {
                            mGroupChatFragmentBottom.hideBottomView();
                        } else {
                            mGroupChatFragmentBottom.showBottomView();
                        }
                    }
                }
            });
        }

    }

    /**
     * Ends the pull-to-refresh spinner. It is posted because the presenter may report completion
     * off the main thread.
     */
    @Override
    public void completeRefresh() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mChatRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * Finds the first shown message with the same id and asks the adapter to redraw only that
     * index. With no match nothing is refreshed.
     */
    @Override
    public void refreshShowListItem(GroupMsgShowBaseEntity mTipGroupMsgEntity) {
        for (int i = 0; i < mChattingAdapter.getShowList().size(); i++) {
            if (TextUtils.equals(mTipGroupMsgEntity.msgId, mChattingAdapter.getShowList().get(i).msgId)) {
                RefreshItemActionEntity refreshItemActionEntity = new RefreshItemActionEntity();
                refreshItemActionEntity.type = "handle_list_refresh_item";
                refreshItemActionEntity.refreshItemIndex = i;

                mChattingAdapter.refreshList(refreshItemActionEntity);
                break;
            }
        }
    }

    @Override
    public void getHeadUrlAndNickNameAccording2Pin() {
        getPresenter().getHeadUrlAndNickNameAccording2Pin();
    }

    /**
     * Slides the short hot bar label by the width gap between the long and short containers over
     * 500 ms, then swaps it for the long container. Collapse runs the same distance back.
     * hotBarStatus becomes "1" when expanded and "2" when collapsed, and startGroupSpace reports
     * it. Example: a long width of 300 px and a short width of 100 px give a 200 px slide.
     */
    @Override
    public void showHotBarAnim(GroupHotBarEntity groupHotBarEntity, boolean isShowAnim) {
        if (isShowAnim) {
            // 动画需要对热点和精华做分别赋值
            mGroupChattingState.hotBarStatus = "1";
            // msgType "0" shows the Q&A title with the message text. Any other type shows the
            // hotspot title with a fixed prompt.
            if (TextUtils.equals(groupHotBarEntity.msgType, "0")) {
                mTvLongDescTitle.setText(getResources().getString(R.string.group_qa));
                mTvLongDescContent.setText(groupHotBarEntity.message);
            } else {
                mTvLongDescTitle.setText(getResources().getString(R.string.group_hotspot));
                mTvLongDescContent.setText(getResources().getString(R.string.group_jinghua_look));
            }
            // The long container is made visible only so it can be measured, then set back to GONE
            // before the animation starts.
            mLlLongDescContainer.setVisibility(View.VISIBLE);
            // An unspecified spec lets each view report its natural width, whatever its parent
            // allows.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mLlLongDescContainer.measure(w, h);
            mTvShortDescContainer.measure(w, h);
            mShortBarContainerWidth = mTvShortDescContainer.getMeasuredWidth();
            mLongBarContainerWidth = mLlLongDescContainer.getMeasuredWidth();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, (float) (mLongBarContainerWidth - mShortBarContainerWidth));
            mLlLongDescContainer.setVisibility(View.GONE);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float distance = (Float) animation.getAnimatedValue();
                    mTvShortDescContainer.setTranslationX(distance);

                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTvShortDescContainer.setVisibility(View.GONE);
                    // Alpha is reset because a collapse leaves it at 0 while it runs.
                    ViewCompat.setAlpha(mLlLongDescContainer, 1);
                    mLlLongDescContainer.setVisibility(View.VISIBLE);
                }



            });
            valueAnimator.start();

        } else {
            mGroupChattingState.hotBarStatus = "2";
            // The gap is not measured again here. It reuses the widths from the last expand.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, (float) (mLongBarContainerWidth - mShortBarContainerWidth));
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float distance = (Float) animation.getAnimatedValue();
                    // Collapse starts where the expand ended and moves back the other way. With
                    // the 200 px gap above, translationX runs from 200 to 0 px.
                    mTvShortDescContainer.setTranslationX((float) (mLongBarContainerWidth - mShortBarContainerWidth) - distance);

                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Alpha 0 hides the long container at once while it still takes up space. The
                    // short label returns and slides back over it.
                    ViewCompat.setAlpha(mLlLongDescContainer, 0);
                    mTvShortDescContainer.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The long container is removed from the layout only once the slide ends, and
                    // alpha is restored for the next expand.
                    mLlLongDescContainer.setVisibility(View.GONE);
                    ViewCompat.setAlpha(mLlLongDescContainer, 1);
                }

            });
            valueAnimator.start();
        }

    }

    /**
     * For each returned member, the info is cached in GroupInfo.cacheMemberInfo and attached to
     * every shown message from that pin, with a redraw per matching row. The work grows with
     * members times messages.
     */
    @Override
    public void refreshShowListByMemberInfo(List<GroupMembers.ChatUsersBean> chatUsers) {
        List<GroupMsgShowBaseEntity> groupMsgShowBaseEntityList = null;
        for (int j = 0; j < chatUsers.size(); j++) {
            groupMsgShowBaseEntityList = mChattingAdapter.getShowList();
            GroupMembers.ChatUsersBean chatUsersBeanEntity = chatUsers.get(j);
            GroupInfo.cacheMemberInfo.put(chatUsersBeanEntity.pin, chatUsersBeanEntity);
            for (int k = 0; k < groupMsgShowBaseEntityList.size(); k++) {
                GroupMsgShowBaseEntity groupMsgShowBaseEntity = groupMsgShowBaseEntityList.get(k);
                if (TextUtils.equals(groupMsgShowBaseEntity.pin, chatUsersBeanEntity.pin)) {
                    // 获取群成员信息 handler
                    groupMsgShowBaseEntity.groupMemberInfo = chatUsersBeanEntity;
                    mChattingAdapter.notifyItemChanged(k);
                }
            }
        }
    }

    @Override
    public void refreshGroupInfo(final GroupMembers groupMembers) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // A missing response or group leaves the title bar untouched.
                if (groupMembers == null || groupMembers.group == null) {
                    return;
                }
                GroupMembers.GroupBean group = groupMembers.group;
                String groupName = group.name;
                // Example: a group with 25 users shows "(25)".
                String memberCount = "(" + group.users.size() + ")";
                // isManager 1 shows the member manager icon. Any other value hides it.
                if (group.isManager == 1) {
                    mIvGroupMemberManager.setVisibility(View.VISIBLE);
                } else {
                    mIvGroupMemberManager.setVisibility(View.GONE);
                }
                mTvGroupTitle.setText(groupName);
                // Stores gid and isManager in the shared state, where later requests read them.
                mGroupChattingState.gid = group.gid;
                mGroupChattingState.isManager = group.isManager;
                mTvMemberCount.setText(memberCount);
            }
        });

    }

    /**
     * Multi-select is judged from the last shown item's canChoiceState alone. An empty list or a
     * missing adapter counts as not selecting.
     */
    private boolean isCheckHotPointState() {
        if (mChattingAdapter != null && mChattingAdapter.getShowList().size() > 0) {
            boolean checkboxShow = mChattingAdapter.getShowList().get(mChattingAdapter.getShowList().size() - 1).canChoiceState;
            return checkboxShow;
        }
        return false;
    }

    /**
     * Results go to every input bar fragment in the support fragment manager, so picks started
     * there come back to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null) return;
        for (Fragment fragment : list) {
            if (fragment != null) {
                if (fragment instanceof GroupChatFragmentBottom) {
                    GroupChatFragmentBottom bottomFragment = (GroupChatFragmentBottom) fragment;
                    bottomFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }


    }

    @Override
    public void onBackPressed() {
        // While multi-select is on, back only leaves that mode and the screen stays open.
        if (isCheckHotPointState()) {
            showCheckBoxOrNot(false);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Touches views directly without runMainThread, so it has to be called on the main thread, as
     * handleAction does.
     */
    public void showGroupChatLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mChattingLayout.setVisibility(View.GONE);
        mIvGroupMemberManager.setVisibility(View.GONE);
        mGroupChatFragmentBottom.hideBottomView();

    }

    @Override
    public void dismissGroupChatLoading() {
        // Sends the page view event before the overlay is removed. The view changes are posted to
        // the main thread.
        JDMtaUtils.sendPagePv(this, this, GroupInfo.groupId + "_" + GroupInfo.gid, "GroupChat_Conversation", "");
        LogUtils.d("lzy", "dismissGroupChatLoading: " + GroupInfo.groupId + "_" + GroupInfo.gid);
        runMainThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
                mChattingLayout.setVisibility(View.VISIBLE);
                // Here only role "0" shows the manager icon. refreshGroupInfo later decides it
                // again from isManager.
                if (GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin) != null
                        && TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role, "0")) {
                    mIvGroupMemberManager.setVisibility(View.VISIBLE);
                } else {
                    mIvGroupMemberManager.setVisibility(View.GONE);
                }
                mGroupChatFragmentBottom.showBottomView();
            }
        });

    }

    /**
     * Removes the first message with this id from the shown list. The adapter is not notified
     * here.
     */
    @Override
    public void deleteGroupChatItem(String msgId) {
        for (int i = 0; i < mChattingAdapter.getShowList().size(); i++) {
            if (TextUtils.equals(mChattingAdapter.getShowList().get(i).msgId, msgId)) {
                mChattingAdapter.getShowList().remove(i);
                break;
            }
        }
    }


    /**
     * Opens the image preview for the adapter's images, starting at the one whose image and
     * thumbnail paths both match the event. With no match it starts at index 0.
     */
    public void onEvent(Image bean) {
        if (bean.eventType == "show_img_from_group_chat") {
            ArrayList<Image> imgList = mChattingAdapter.getAllImgList();
            int index = 0;
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).getImagePath().equals(bean.getImagePath()) && imgList.get(i).getThumbnailPath().equals(bean.getThumbnailPath())) {
                    index = i;
                    break;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putSerializable("images", imgList);
            UIHelper.showChatImagePriview(this, bundle);
        }
    }

    /**
     * Reacts only when the visible height differs from the one stored in the state. When the
     * hidden part is more than a third of the root height, the list scrolls to the end. Example: a
     * 1920 px root with 1000 px visible hides 920 px, which is over 640, so the list scrolls.
     */
    final void possiblyResizeChildOfContent(View mContainerCotent) {

        Rect r = new Rect();
        mContainerCotent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (mGroupChattingState.usableHeightPrevious != usableHeightNow) {
            int usableHeightSansKeyboard = mContainerCotent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 3)) {
                // keyboard probably just became visible
                scrollToEnd();
            }

            // The new height is stored after the layout request, so the next pass with the same
            // height is ignored.
            mContainerCotent.requestLayout();
            mGroupChattingState.usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Resets the shared GroupInfo statics, releases the speech engine and drops queued handler
     * work. It then cancels HTTP calls by tag, so callbacks do not reach a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupInfo.resetGroupInfo();
        if (mSpeechSynthesizer != null) {
            try {
                mSpeechSynthesizer.destroy();
                mSpeechSynthesizer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The base class loading dismissal may throw during teardown, so its exception is ignored.
        try {
            dismissLoading();
        } catch (Exception e) {
        }
        mGroupChatHandler.removeCallbacksAndMessages(null);
        Http.cancle("api.do");
        Http.cancle("getTemplate.action");
        Http.cancle("sqsdk.do");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the user held by the state each time the screen becomes visible.
        mGroupChattingState.setUserInfo(mUser);
    }

    /**
     * Reuses the same views for a new group. It clears the title, resets the statics, member cache
     * and queued handler work from the old group, builds new state and starts loading again.
     * Pending messages are dropped first so no old-group work runs against the new state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("lzy", "onNewIntent: >>>>");
        mTvGroupTitle.setText("");
        mTvMemberCount.setVisibility(View.GONE);
        GroupInfo.resetGroupInfo();
        mGroupChatHandler.removeCallbacksAndMessages(null);
        GroupInfo.cacheMemberInfo.clear();
        mGroupChattingState = new GroupChattingState(mUser);
        mGroupChattingState.mIsFirstEntry = true;
        getPresenter().init(mGroupChattingState, mGroupChatHandler);
        if (intent != null) {
            try {
                Bundle b = intent.getBundleExtra("bundle");
                mGroupChattingState.setIpcTransferObject(b);
            } catch (Exception e) {
            }

        }
        if (MyInfo.mMy == null && mUser != null) {
            MyInfo.mMy = mUser;
        }
        handleAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as foreground so refreshShowList notifies the adapter again.
        mGroupChattingState.isForGroud = true;
        if (mChattingAdapter != null && mChattingAdapter.getShowList() != null && !mChattingAdapter.getShowList().isEmpty()) {
            // After the first load, the database is queried from the newest shown message id to
            // pick up messages that arrived while the screen was hidden.
            if (mGroupChattingState.mIsInitData) {
                getPresenter().queryListFromDB(mChattingAdapter.getShowList().get(mChattingAdapter.getShowList().size() - 1).msgId);
            }
        }

        // Before the first load finishes, no page view is sent and no group info is requested.
        if (mGroupChattingState.mIsInitData) {
            JDMtaUtils.sendPagePv(this, this, GroupInfo.groupId + "_" + GroupInfo.gid, "GroupChat_Conversation", "");
            refreshHotBarAndMemberCount();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Speech playback is stopped when the screen is hidden, and the engine is kept for reuse.
        if (mSpeechSynthesizer != null && mSpeechSynthesizer.isSpeaking()) {
            mSpeechSynthesizer.stopSpeaking();
        }
        // While this is false, refreshShowList skips adapter notification.
        mGroupChattingState.isForGroud = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the presenter to clear the unread marker for this group each time the screen is
        // paused.
        getPresenter().cleanMsgCenterHotPoint();
    }

    /**
     * Posts twice to the main handler, so the group info request runs two main loop turns after
     * the call, with the gid current at that time.
     */
    @Override
    public void refreshHotBarAndMemberCount() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().getGroupInfo(mGroupChattingState.gid, false);
                    }
                });

            }
        });
    }

    /**
     * 初始化连接状态view
     */
    private void initConnectView() {
        // Looks up the network banner parts. The show and hide methods below null-check each one.
        mViewNetworkConnectStatus = (RelativeLayout) findViewById(R.id.connect_status);
        mIvStatus = (ImageView) findViewById(R.id.iv_status);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvReload = (TextView) findViewById(R.id.tv_reload_hor);
        mPb = (ProgressBar) findViewById(R.id.pb_loading);
    }

    /**
     * Any earlier engine is destroyed before a new one is made, so only one synthesizer is held at
     * a time.
     */
    private void initTts() {
        if (mSpeechSynthesizer != null) {
            try {
                mSpeechSynthesizer.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mSpeechSynthesizer = SpeechTtsFactory.createSpeechSynthesizer();
    }


    /**
     * Works in two steps: the packet type string picks an action number, then the number picks the
     * handling. Unknown types become -1 and are ignored. Any exception inside, such as a failed
     * cast or a missing field, is logged and the packet is dropped.
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage intent) {
        if (intent == null || this == null) {
            return;
        }
        try {
            LogUtils.d("lzy", "onServiceReceivedPacket FromUI: " + intent.type);
            int action = 0;
            switch (intent.type) {
                case "auth_result":
                    action = 0;
                    break;
                case "ack":
                    action = 1;
                    break;
                case "failure":
                    action = 2;
                    break;
                case "pull_result":
                    action = 3;
                    break;
                case "chat_message":
                    action = 4;
                    break;
                case "group_set":
                    action = 5;
                    break;
                // "group_delete" maps to 7 and "group_admin_set" to 6, but both fall into the same
                // 5 to 9 branch below, so they are handled alike.
                case "group_delete":
                    action = 7;
                    break;
                case "group_admin_set":
                    action = 6;
                    break;
                case "group_member_in":
                    action = 8;
                    break;
                case "group_member_delete":
                    action = 9;
                    break;
                case "group_get_result":
                    action = 10;
                    break;
                case "activity_notice":
                    action = 11;
                    break;
                default:
                    action = -1;
                    break;
            }

            switch (action) {
                case 0:
                    LogUtils.d("lzy", "onServiceReceivedPacket() >>><<< , MESSAGE_DOWN_AUTH:" + intent.type);
                    if (intent instanceof TcpDownAuth) {
                        TcpDownAuth resultAuth = (TcpDownAuth) intent;
                        if (resultAuth != null) {
                            // The aid from the auth reply is stored on the user, which then
                            // becomes MyInfo.mMy. Message 1 is queued again after 500 ms.
                            mUser.aid = resultAuth.aid;
                            // 这里通过ui收到auth之后重新设置了 MyInfo.mMy
                            MyInfo.mMy = mUser;
                            mGroupChatHandler.sendEmptyMessageDelayed(1, 500);
                        }

                    }
                    break;
                case 1://message_down_ack
                    TcpDownAck msgAck = (TcpDownAck) intent;

                    if (msgAck != null && msgAck.body != null) {
                        LogUtils.d("lzy", "onServiceReceivedPacket:MESSAGE_DOWN_ACK: " + msgAck.body.type + "....mid:" + msgAck.mid);
                        // Only acks with a positive mid for the current group are used. Their type
                        // is rewritten so GroupMsgHandleUtil treats them as receive acks.
                        if (0 < intent.mid && TextUtils.equals(intent.gid, GroupInfo.gid)) {
                            msgAck.type = "msg_receive_ack";
                            addMessage(msgAck);
                        }

                    }
                    break;
                case 2:
                    if (intent instanceof TcpDownFailure) {
                        TcpDownFailure tcpDownFailure = (TcpDownFailure) intent;
                        if (tcpDownFailure != null && tcpDownFailure.body != null) {
                            if (!TextUtils.isEmpty(tcpDownFailure.body.code)) {
                                String code = tcpDownFailure.body.code;
                                // Both codes trigger a new auth request right away.
                                if ("110".equals(code) || "111".equals(code)) {//未认证或者认证失败 从新认证
                                    mGroupChatHandler.sendEmptyMessage(1);
                                }

                            }
                            // Failures of chat or jimi messages go through addMessage so the
                            // matching message row updates.
                            if (!TextUtils.isEmpty(tcpDownFailure.body.type)) {
                                if (tcpDownFailure.body.type.equals("jimi_message") || tcpDownFailure.body.type.equals("chat_message")) {
                                    addMessage(tcpDownFailure);
                                }
                            }


                        }
                    }
                    break;
                case 3:
                    //pull_result
                    if (TextUtils.equals(intent.from.pin, GroupInfo.gid)) {
                        // The first pull removes queued message 5 and goes to the presenter. Later
                        // pulls are merged by GroupMsgHandleUtil, then the list is redrawn and
                        // scrolled to the end.
                        if (mGroupChattingState.isFirstInitPullData) {
                            mGroupChatHandler.removeMessages(5);
                            handleFirstPullResultData(intent, false);
                        } else {
                            RefreshItemActionEntity refreshItemActionEntity = GroupMsgHandleUtil.handleMsg(intent, mChattingAdapter.getShowList(), mGroupChattingState);
                            runMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mChattingAdapter.refreshList(refreshItemActionEntity);
                                    if (refreshItemActionEntity.needGetMember) {
                                        getPresenter().getHeadUrlAndNickNameAccording2Pin();

                                    }
                                    mChattingAdapter.notifyDataSetChanged();
                                    scrollToEnd();
                                    if (isCheckHotPointState()) {
                                        mGroupChatFragmentBottom.hideBottomView();
                                    } else {
                                        mGroupChatFragmentBottom.showBottomView();
                                    }
                                }
                            });
                        }
                    }


                    break;
                case 4:
                    // message_down_chat
                    if (TextUtils.equals(intent.gid, GroupInfo.gid)) {
                        TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) intent;
                        if (tcpDownAnswer != null && tcpDownAnswer.body != null) {
                            addMessage(tcpDownAnswer);
                        }
                    }

                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    GroupSystemDownMsg bean = (GroupSystemDownMsg) intent;
                    // A member-joined message carries its group id under body.group. The other
                    // system types carry it in body.gid.
                    if (TextUtils.equals(((GroupSystemDownMsg) intent).type, "group_member_in")) {
                        if (TextUtils.equals(bean.body.group.gid, GroupInfo.gid)) {
                            addMessage(bean);
                        }
                    } else {
                        if (TextUtils.equals(bean.body.gid, GroupInfo.gid)) {
                            addMessage(bean);
                        }
                    }
                    break;
                case 10:
                    // Only the first group in the result is checked. An empty list throws, and the
                    // outer catch logs it.
                    if (TextUtils.equals(((GroupSystemDownMsg) intent).body.groups.get(0).gid, GroupInfo.gid)) {
                        runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshHotBarAndMemberCount();
                            }
                        });

                    }

                    break;
                case 11:
                    // An activity notice refreshes the marketing panel with no loading indicator
                    // and asks it to update the group.
                    requestMarketingData(mGroupChattingState.gid, false, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.d("lzy", "onServiceReceivedPacket: error:>>>>>>>>>" + e);
        }

    }


    /**
     * GroupMsgHandleUtil builds the refresh action on the calling thread from the shown list, and
     * the adapter applies it on the main thread. When a sender's member info is missing, the pin
     * is added to the pending list, and one message 3 is queued 5 s later only if none is pending.
     * Pins that arrive within that window go out together. Example: pins at 0 s and 2 s both go
     * out at 5 s.
     */
    @Override
    public void addMessage(BaseMessage msg) {
        RefreshItemActionEntity refreshItemActionEntity = GroupMsgHandleUtil.handleMsg(msg, mChattingAdapter.getShowList(), mGroupChattingState);
        if (refreshItemActionEntity.needGetMember) {
            mGroupChattingState.need2GetMemberInfoPin.add(refreshItemActionEntity.needGetMemberPin);
            if (!mGroupChatHandler.hasMessages(3)) {
                Message obtain = new Message();
                obtain.what = 3;
                // The message carries the state's pending collection itself, so pins added before
                // it fires are included.
                obtain.obj = mGroupChattingState.need2GetMemberInfoPin;
                mGroupChatHandler.sendMessageDelayed(obtain, 5 * 1000);
            }
        }

        runMainThread(new Runnable() {
            @Override
            public void run() {
                mChattingAdapter.refreshList(refreshItemActionEntity);
                if (isCheckHotPointState()) {
                    mGroupChatFragmentBottom.hideBottomView();
                } else {
                    mGroupChatFragmentBottom.showBottomView();
                }
            }
        });
    }

    /**
     * Always posts, never runs inline, so work queued here keeps the order in which it was posted.
     */
    @Override
    public void runMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 显示状态布局
     */
    @Override
    public void showConnectStatus() {
        LogUtils.d("lzy", "showConnectStatus() >>>>>>");
        if (mViewNetworkConnectStatus != null) {
            LogUtils.d("lzy", "showConnectStatus() >>><<< VISIBLE");
            mViewNetworkConnectStatus.setVisibility(View.VISIBLE);

            // Applies the banner color each time the banner is shown. Like most status methods
            // here, it sets views directly, so callers must be on the main thread.
            setConnectStatusBackGround(R.color.jd_ics_sdk_FDF6C3);
            mViewNetworkConnectStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 将touch事件下传
                    return false;
                }
            });

        }
        LogUtils.d("lzy", "showConnectStatus() <<<<<<");
    }

    @Override
    public void showIv() {
        if (mIvStatus != null) {
            mIvStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setConnectStatusBackGround(int value) {
        if (mViewNetworkConnectStatus != null) {
            mViewNetworkConnectStatus.setBackgroundResource(value);

        }

    }

    @Override
    public void setIvResource(int value) {
        if (mIvStatus != null) {
            mIvStatus.setImageResource(value);
        }
    }

    @Override
    public void showConnectLoading() {
        if (mPb != null) {
            mPb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setConnectStatusTips(final String desc) {
        // Unlike the other status setters, the text change is posted, so it may be called from any
        // thread.
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (mTvStatus != null) {
                    mTvStatus.setText(desc);
                }
            }
        });

    }

    @Override
    public void showTvReload() {
        if (mTvReload != null) {
            mTvReload.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the reload label and replaces any click listener it had with the one given.
     */
    @Override
    public void showTvReload(View.OnClickListener mOnclickListener) {
        if (mTvReload != null) {
            mTvReload.setVisibility(View.VISIBLE);
            mTvReload.setOnClickListener(mOnclickListener);
        }
    }

    /**
     * 隐藏状态布局
     */
    @Override
    public void hideConnectStatus() {
        LogUtils.d("lzy", "hideConnectStatus() >>>>>>");
        if (mViewNetworkConnectStatus != null) {
            LogUtils.d("lzy", "hideConnectStatus() >>><<< VISIBLE");
            mViewNetworkConnectStatus.setVisibility(View.GONE);
        }
        LogUtils.d("lzy", "hideConnectStatus() <<<<<<");
    }

    @Override
    public void hideTvReload() {
        if (mTvReload != null) {
            mTvReload.setVisibility(View.GONE);
        }
    }


    @Override
    public void hideIv() {
        if (mIvStatus != null) {
            mIvStatus.setVisibility(View.GONE);
        }
    }


    @Override
    public void hideConnectLoading() {
        if (mPb != null) {
            mPb.setVisibility(View.GONE);
        }
    }

    /**
     * 锁定content部分的高度
     */
    @Override
    public void lockContentHeight() {
        // Pins the chat area to its current pixel height with weight 0, so switching between
        // keyboard and panels does not resize the list. The params are changed in place and take
        // effect on the next layout pass.
        DisplayUtils.getSoftInputHeight2(this.getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChattingLayout.getLayoutParams();
        params.height = mChattingLayout.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 延迟解锁content部分的高度
     */
    @Override
    public void unlockContentHeightDelayed(View mContainer) {
        // After 200 ms, weight 1 and height 0 let the chat area fill the space left again. This
        // undoes lockContentHeight.
        mContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mChattingLayout.getLayoutParams()).weight = 1.0F;
                ((LinearLayout.LayoutParams) mChattingLayout.getLayoutParams()).height = 0;
            }
        }, 200L);
    }


    @Override
    public FragmentActivity getActivity() {
        return this;
    }


    @Override
    public boolean connectStatusVisible() {
        // False when the banner was never found in the layout.
        return mViewNetworkConnectStatus != null && mViewNetworkConnectStatus.getVisibility() == View.VISIBLE;
    }

    @Override
    public GroupChattingState getChattingState() {
        return mGroupChattingState;
    }

    @Override
    public void scrollToEnd() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // The item count is read when the posted runnable runs, so messages added before
                // then are included. The target is one past the last index.
                int bottomY = mChattingAdapter.getItemCount();
                ((RecyclerView) mChatRecyclerView.getRefreshableView()).smoothScrollToPosition(bottomY);
            }
        });
    }

    /**
     * Title area that toggles the marketing panel, assigned in initMarketingLayout.
     */
    LinearLayout mTitleName;

    private void initTitleBarView() {
        mTvMemberCount = (TextView) findViewById(R.id.toolbar_member_count);
        mTitleBack = (ImageButton) findViewById(R.id.titleBack);
        mTvGroupTitle = (TextView) findViewById(R.id.toolbar_shopname_title);
        mIbJump2Shop = (ImageButton) findViewById(R.id.toolbar_group_jump_2_shop);
        mTvCancelCheckBoxMode = (TextView) findViewById(R.id.tv_ics_sdk_cancel_checkbox_mode);
        mTitleBack.setOnClickListener(this);
        mIbJump2Shop.setOnClickListener(this);
        mTopBarContainer = (LinearLayout) findViewById(R.id.ll_group_chat_topbar_container);
        // The top bar starts hidden. A click on it opens the group space page.
        mTopBarContainer.setVisibility(View.GONE);
        mTopBarContainer.setOnClickListener(this);
        mTvShortDescContainer = (TextView) findViewById(R.id.tv_group_chat_short_desc_container);
        mLlLongDescContainer = (LinearLayout) findViewById(R.id.ll_group_chat_long_desc_container);
        mTvLongDescTitle = (TextView) findViewById(R.id.tv_group_chat_long_desc_title);
        mTvLongDescContent = (TextView) findViewById(R.id.tv_group_chat_long_desc_content);
        mIvGroupMemberManager = (ImageView) findViewById(R.id.toolbar_groupmember_manager);
        mIvGroupMemberManager.setOnClickListener(this);
        mTvCancelCheckBoxMode.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // The back button calls the base back handling directly, skipping the multi-select check
        // in onBackPressed. That button is hidden while the mode is on.
        if (v.getId() == R.id.titleBack) {
            super.onBackPressed();
        } else if (v.getId() == R.id.tv_group_chat_send_hotpoint_list) {
            JDMtaUtils.onClickWithPageId(this, "GroupChatConversation_PublicHot", null, GroupInfo.groupId + "_" + GroupInfo.gid + "_2", "GroupChat_Conversation");
            // Sends the selected messages, with false and null as the other two arguments.
            getPresenter().sendHotPointList(hotPointCheckList, false, null);
        } else if (v.getId() == R.id.ll_group_chat_topbar_container) {
            startGroupSpace();
        } else if (v.getId() == R.id.toolbar_groupmember_manager) {
            JDMtaUtils.onClickWithPageId(this, "GroupChatConversation_Setting", null, GroupInfo.groupId + "_" + GroupInfo.gid,
                    "GroupChat_Conversation");
            Bundle bundle = new Bundle();
            bundle.putString("gid", mGroupChattingState.gid);
            bundle.putString("pin", mGroupChattingState.mUser.pin);
            String isOwner = "";
            String nick = "";
            try {
                // isOwner is "1" only for role "0" and "2" for every other role. If the lookup
                // throws, for example because this user is not cached, it stays empty.
                isOwner = TextUtils.equals(GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin).role, "0") ? "1" : "2";
            } catch (Exception e) {
            }
            try {
                if (GroupMsgHandleUtil.getGroupMemberInfo(MyInfo.mMy.pin) == null) {
                    nick = "";
                } else {
                    nick = GroupMsgHandleUtil.getGroupMemberInfo(MyInfo.mMy.pin).nick;
                }
            } catch (Exception e) {

            }
            try {
                // An empty nickname falls back to the profile pet name when one exists.
                if (TextUtils.isEmpty(nick) && PersonalInfoManager.getInstance() != null
                        && PersonalInfoManager.getInstance().getUserInfoSns() != null
                        && PersonalInfoManager.getInstance().getUserInfoSns().petName != null) {
                    nick = PersonalInfoManager.getInstance().getUserInfoSns().petName;
                }


            } catch (Exception e) {
            }


            bundle.putString("isOwner", isOwner);
            bundle.putString("nick", nick);
            bundle.putString("groupId", GroupInfo.groupId);
            UIHelper.moveToGroupSettingPage(GroupChatActivty.this, bundle);

        } else if (v.getId() == R.id.tv_ics_sdk_cancel_checkbox_mode) {
            showCheckBoxOrNot(false);
        } else if (v.getId() == R.id.toolbar_group_jump_2_shop) {
            JDMtaUtils.onClickWithPageId(this, "GroupChatConversation_GoShop", null, GroupInfo.groupId + "_" + GroupInfo.gid,
                    "GroupChat_Conversation");
            try {
                // Opens the group's shop by GroupInfo.shopId. Exceptions are printed and the user
                // stays on the chat.
                DeepLinkJShopHomeHelper.gotoJShopHome(getApplicationContext(), GroupInfo.shopId, "", null, null,
                        new SourceEntity("im_dongodng", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Passes the first pull result to the presenter, with the firstEntry flag given by the caller.
     */
    public void handleFirstPullResultData(BaseMessage intent, boolean firstEntry) {
        getPresenter().handleFirstPullResultData(intent, firstEntry);
    }

    /**
     * Only GroupTcpUpAsk packets are handled. Every shown message with the packet id is marked
     * failed, and the index of the last match is redrawn. Example: a match at index 7 redraws row
     * 7. Other packet types or no match post nothing.
     */
    @Override
    public void onHandleSendMsgTimeout(Packet packet) {
        LogUtils.d("LZY", "onHandleSendMsgTimeout: <<<<<" + packet);
        int refreshIndex = -1;
        RefreshItemActionEntity refreshItemActionEntity = new RefreshItemActionEntity();
        if (packet instanceof GroupTcpUpAsk) {
            for (int i = 0; i < mChattingAdapter.getShowList().size(); i++) {
                GroupMsgShowBaseEntity groupMsgShowBaseEntity = mChattingAdapter.getShowList().get(i);
                if (TextUtils.equals(groupMsgShowBaseEntity.msgId, ((GroupTcpUpAsk) packet).id)) {
                    groupMsgShowBaseEntity.sendStatus = "send_status_fail";
                    refreshIndex = i;
                }
            }

            refreshItemActionEntity.type = "handle_list_refresh_item";
            refreshItemActionEntity.refreshItemIndex = refreshIndex;
        }
        if (refreshIndex != -1) {
            final RefreshItemActionEntity finalItemAction = refreshItemActionEntity;
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    mChattingAdapter.refreshList(finalItemAction);
                }
            });
        }
    }
}
