/*
 * Hosts a group-space screen whose layout depends on the bundle's "comeFrom" value. For
 * "groupchat" it shows two radio tabs that swap a hotspot fragment and a Q&A fragment in one
 * container. For any other value, null included, it embeds a shop-group middle fragment under a
 * darker toolbar and status bar. onCreate copies the launch bundle into fields before initView
 * builds the chosen layout, then onStart checks login and sends page views. Join clicks and the
 * login check go to SpacePresenter, which answers through changeJoinButtonStatus, showProgress and
 * hideProgress.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.ui.MvpBaseActivity;
import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.core.MessageReceiverService;
import com.jd.lib.icssdk.groupchat.interfaces.ISpaceUi;
import com.jd.lib.icssdk.groupchat.presenter.SpacePresenter;
import com.jd.lib.icssdk.groupchat.ui.fragment.HotspotFragment;
import com.jd.lib.icssdk.groupchat.ui.fragment.QaFragment;
import com.jd.lib.icssdk.groupchat.ui.fragment.ShopGroupMidFragment;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.weltetia.common.deeplinkhelper.DeepLinkLoginHelper;
import com.weltetia.common.login.LoginUserBase;
import com.weltetia.common.utils.UserUtil;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.tcp.ServiceManager;

public class SpaceTrendsActivity extends MvpBaseActivity<SpacePresenter, BaseNavigator> implements View.OnClickListener,
        ISpaceUi<String> {
    private static final int TAB_COUNT = 2;
    private static final int GROUP_TYPE = 1;
    public static String TAG = "SpaceTrendsActivity";
    /**
     * Launch arguments from the intent's "bundle" extra; passed to every fragment this screen
     * creates and returned by getBundle, and left null when the extra is absent.
     */
    private Bundle mBundle;
    private QaFragment mQaFragment;
    private Button mBackBtn;
    private RadioButton mLeftRadioButton;
    private RadioButton mRightRadioButton;
    private RadioGroup mRadioGroup;
    private TextView mTitleTextView;
    private RelativeLayout mSpaceLayout;
    private Button mJoinButton;
    private ImageView mPointLeftView;
    private ImageView mPointRightView;
    private HotspotFragment mHotSpotFragment;
    private FrameLayout mMidFrameLayout;
    private String mGroupId;
    private String mComeFrom;

    /**
     * Starting tab parsed from the bundle's "mTabIndex" string; 0 selects the hotspot tab and any
     * other number selects the Q&A tab.
     */
    private int mTabIndex = 0;
    private String mUpstream;
    private String mGid;
    private View mLoadingView;
    /**
     * Becomes true at the end of onStart. Until then tabClickEventReport sends nothing, so the tab
     * picked during onCreate is not reported. On a later onStart, for example after returning from
     * the login screen, checkIsLogined treats the flag like a logged-in user.
     */
    private boolean mEnterFlag = false;
    private SimpleDraweeView mLoadingImgGif;
    private RelativeLayout mBarBgRalativeLayout;

    public SpaceTrendsActivity() {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundResource(R.color.ics_sdk_msg_bg);
        //设置toolbar
        setToolbar(R.layout.jd_ics_sdk_activity_space_toolbar);
        //设置中间层
        setContainer(R.layout.activity_group_space);
        Intent intent = getIntent();
        if (intent != null) {
            // One try covers every read, so the first exception stops the rest. A null bundle or a
            // non-numeric "mTabIndex" such as "abc" leaves mComeFrom null, and initView then takes
            // the non-groupchat branch.
            try {
                mBundle = intent.getBundleExtra("bundle");
                mTabIndex = Integer.valueOf(mBundle.getString("mTabIndex", "0"));
                mComeFrom = mBundle.getString("comeFrom", "outside");
                mGroupId = mBundle.getString("groupId", "");
                mUpstream = mBundle.getString("source", "0");
                mGid = mBundle.getString("gid", "");
            } catch (Exception e) {
                LogUtils.e(TAG, "onCreate(): ", e);
            }
        }
        // Must run after the bundle reads, because initView branches on mComeFrom and mTabIndex.
        initView();
    }

    /**
     * 上送pv参数
     */
    private void reportSpacePvPoint(String page_id) {
        // The trend page keys its page view on groupId and gid, every other page on groupId and
        // source; groupId "12" with gid "34" gives "12_34".
        if ("GroupChat_Trend".equals(page_id)) {
            JDMtaUtils.sendPagePv(this, SpaceTrendsActivity.class, mGroupId + "_" + mGid, page_id, "");
        } else {
            JDMtaUtils.sendPagePv(this, SpaceTrendsActivity.class, mGroupId + "_" + mUpstream, page_id, "");
        }

    }

    /**
     * 判断用户是否登录
     */
    private void checkIsLogined() {
        // Asks the presenter whether the user is already in the group. Otherwise it opens the
        // login screen, and the next onStart repeats this check.
        if (LoginUserBase.hasLogin() || mEnterFlag) {
            LogUtils.e(TAG, "logined");
            getPresenter().requestHasInGroup();
        } else {
            DeepLinkLoginHelper.startLoginActivity(SpaceTrendsActivity.this, null);
        }
    }

    private void initView() {
        mMidFrameLayout = findViewById(R.id.space_mid_fragment);
        mSpaceLayout = findViewById(R.id.space_layout);
        mLoadingImgGif = findViewById(R.id.loading_img_gif);
        mLoadingView = findViewById(R.id.loading_view_container);
        mJoinButton = findViewById(R.id.join_button);
        mRadioGroup = findViewById(R.id.space_radio_group);
        mPointLeftView = findViewById(R.id.space_point_image_left);
        mPointRightView = findViewById(R.id.space_point_image_right);
        mLeftRadioButton = findViewById(R.id.space_radio_hotspot);
        mRightRadioButton = findViewById(R.id.space_radio_qa);
        mBarBgRalativeLayout = findViewById(R.id.toolbar_bg);
        mTitleTextView = findViewById(R.id.toolbar_shopname_title);
        //RadioGroup单选事件监听
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                //根据checkedId切换fragment
                if (checkedId == R.id.space_radio_hotspot) {
                    setTabSelection(0);
                } else if (checkedId == R.id.space_radio_qa) {
                    setTabSelection(1);
                }
            }
        });

        mBackBtn = findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        mJoinButton.setOnClickListener(this);
        mLoadingImgGif = findViewById(R.id.loading_img_gif);
        // A res: URI built from the drawable's resource id lets Fresco load the loading animation
        // from app resources and play it automatically.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.app_loading_logo)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        mLoadingImgGif.setController(controller);

        // Any value other than "groupchat" shows the middle fragment and hides the tab area.
        if (!"groupchat".equals(mComeFrom)) {
            mSpaceLayout.setVisibility(View.GONE);
            mMidFrameLayout.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            ShopGroupMidFragment midFragment = new ShopGroupMidFragment();
            fragmentTransaction.add(R.id.space_mid_fragment, midFragment, "midFragment");
            // Arguments are attached before commit, so the fragment has them when the queued add
            // runs.
            midFragment.setArguments(mBundle);
            fragmentTransaction.commit();
            mBarBgRalativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c_786565));
            mTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.c_ffffff));
            mBackBtn.setBackgroundResource(R.drawable.common_chat_title_back_white_normal);
            mTitleTextView.setText("京东群聊");
            // Only this branch recolors the system status bar to match the darker toolbar.
            changeTheme();
        } else {
            mSpaceLayout.setVisibility(View.VISIBLE);
            mJoinButton.setVisibility(View.GONE);
            mMidFrameLayout.setVisibility(View.GONE);
            // Toggling fires the checked listener, which loads the first fragment. mEnterFlag is
            // still false here, so that first selection sends no tab report.
            if (mTabIndex == 0) {
                mLeftRadioButton.toggle();
            } else {
                mRightRadioButton.toggle();
            }
            mBarBgRalativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c_ffffff));
            mTitleTextView.setText("群动态");
            mTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.jd_ics_sdk_252525));
            mBackBtn.setBackgroundResource(R.drawable.jd_ics_sdk_chat_title_back);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the middle-fragment path requires a login on start. Each path sends its own page
        // view, but only when source is non-empty.
        if (!"groupchat".equals(mComeFrom)) {
            checkIsLogined();
            if (!TextUtils.isEmpty(mUpstream)) {
                reportSpacePvPoint("GroupChat_Middle");
            }
        } else {
            if (!TextUtils.isEmpty(mUpstream)) {
                reportSpacePvPoint("GroupChat_Trend");
            }
        }
        mEnterFlag = true;
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应下标。0表示热点，1表示问答。
     */
    public void setTabSelection(int index) {
        // Hides every existing tab fragment in one transaction, then adds or shows the chosen one
        // in a second. For example, choosing Q&A first adds QaFragment; switching back to 0 hides
        // it and adds the hotspot fragment; a later switch to 1 shows the kept QaFragment instead
        // of creating another.
        hideProgress();
        FragmentManager manager = SpaceTrendsActivity.this.getSupportFragmentManager();
        hideFragments(manager.beginTransaction());
        FragmentTransaction transaction = manager.beginTransaction();
        switch (index) {
            case 0:
                mLeftRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mRightRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabClickEventReport(getResources().getString(R.string.group_hotspot), index);
                mPointLeftView.setVisibility(View.VISIBLE);
                mPointRightView.setVisibility(View.INVISIBLE);
                // Each tab fragment is created once and afterwards only shown or hidden, so it
                // keeps its state across tab switches.
                if (mHotSpotFragment == null) {
                    mHotSpotFragment = new HotspotFragment();
                    transaction.add(R.id.fragment, mHotSpotFragment, "HotSpotFragment");
                    mHotSpotFragment.setArguments(mBundle);
                } else {
                    transaction.show(mHotSpotFragment);
                }
                break;

            case 1:
                mLeftRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mRightRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabClickEventReport(getResources().getString(R.string.group_qa), index);
                mPointRightView.setVisibility(View.VISIBLE);
                mPointLeftView.setVisibility(View.INVISIBLE);
                if (mQaFragment == null) {
                    mQaFragment = new QaFragment();
                    transaction.add(R.id.fragment, mQaFragment, "QaFragment");
                    mQaFragment.setArguments(mBundle);
                } else {
                    transaction.show(mQaFragment);
                }
                break;
            // Unknown indexes commit an empty transaction, leaving both fragments hidden.
            default:
                break;
        }
        transaction.commit();
    }


    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mHotSpotFragment != null) {
            transaction.hide(mHotSpotFragment);
        }

        if (mQaFragment != null) {
            transaction.hide(mQaFragment);
        }

        transaction.commit();
    }


    @Override
    public boolean isRetain() {
        return false;
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The back button uses the superclass back handling directly. Either join button first
        // requires a logged-in user, then starts the core connection, reports the click and asks
        // the presenter for the account image request.
        if (viewId == R.id.back) {
            super.onBackPressed();
        } else if (viewId == R.id.join_button || viewId == R.id.shop_to_join_group) {
            if (!LoginUserBase.hasLogin()) {//未登录
                DeepLinkLoginHelper.startLoginActivity(SpaceTrendsActivity.this, null);
            } else {//已登录
                login();
                LogUtils.e(TAG, "click to jion group");
                addGruopClickEventReport(viewId);
                getPresenter().requestAccountImageHttp();
            }
        }
    }

    private void login() {
        // 6: core state already logged in
        if (BinderProxyClient.proxyUpdateCoreState() != 6) {
            // Shared by the join click and the joined callback, so both make sure the core
            // connection exists before the group chat opens.
            ServiceManager.getInstance().login(UserUtil.getWJLoginHelper().getPin(), "");
            MessageReceiverService.startMsgService(SpaceTrendsActivity.this);
        }
    }

    @Override
    protected BaseNavigator createNavigator() {
        return null;
    }

    @Override
    protected int createLayout() {
        return 0;
    }

    @Override
    protected SpacePresenter createPresenter() {
        return new SpacePresenter(this);
    }

    @Override
    public void runMainThread(Runnable runnable) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void changeJoinButtonStatus(JoinedGroupStatus status, String errorMsg) {
        // For JOINED the second argument is used as the group id of the chat to open, not as an
        // error text. The activity finishes so back leaves the chat rather than returning here.
        // For CANOTJOINED the same argument is shown as a short toast.
        switch (status) {
            case JOINED:
                login();
                Bundle bundle = new Bundle();
                IpcTransferObject objectTransfer = new IpcTransferObject();
                objectTransfer.pin = UserUtil.getWJLoginHelper().getPin();
                objectTransfer.gid = errorMsg;
                objectTransfer.from = "SpaceTrendsActivity";
                bundle.putParcelable("mIpcTransferObject", objectTransfer);
                UIHelper.startGroupChat(SpaceTrendsActivity.this, bundle, false);
                finish();
                break;
            case CANOTJOINED:
                showToast(errorMsg);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // The check skips the visibility call when the loading view is already gone, for example
        // on every tab switch after the first.
        if (mLoadingView.getVisibility() != View.GONE)
            mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void netErrorCallback() {

    }

    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    private void tabClickEventReport(String tabName, int tabId) {
        // The label joins tab name, tab index, a literal 2, groupId and gid; tab "Q" at index 1
        // with groupId "12" and gid "34" gives "Q_1_2_12_34".
        if (mEnterFlag) {
            JDMtaUtils.sendCommonData(this,
                    "GroupChatTrend_Tab",
                    tabName + "_" + tabId + "_2_" + mGroupId + "_" + mGid,
                    "",
                    SpaceTrendsActivity.class,
                    "",
                    "",
                    "",
                    "GroupChat_Trend",
                    "");
        }
    }

    @Override
    public Bundle getBundle() {
        return mBundle;
    }

    private void addGruopClickEventReport(int viewId) {
        // The two join buttons report under different event ids and pages. The space join button
        // sends groupId alone and passes source as a separate argument; the shop button joins them
        // as groupId_source.
        if (viewId == R.id.join_button) {
            JDMtaUtils.sendCommonData(this,
                    "GroupChatTrend_AddGroup",
                    mGroupId,
                    "",
                    SpaceTrendsActivity.class,
                    mUpstream,
                    "",
                    "",
                    "GroupChat_Trend",
                    "");
        } else if (viewId == R.id.shop_to_join_group) {
            JDMtaUtils.sendCommonData(this,
                    "GroupChatMiddle_AddGroup",
                    mGroupId + "_" + mUpstream,
                    "",
                    SpaceTrendsActivity.class,
                    "",
                    "",
                    "",
                    "GroupChat_Middle",
                    "");
        }
    }

    private void changeTheme() {
        Window window = getWindow();
        // From Lollipop the status bar color is set directly. On KitKat a view as tall as the
        // status bar, filled with the same color, is added to the decor view. Older versions are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.c_786565));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = new View(this);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.c_786565));
            decorView.addView(statusBarView);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's "status_bar_height" dimension and returns 0 when the resource
        // cannot be found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
