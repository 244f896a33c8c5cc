/*
 * Runs a chat screen whose message list is an HTML page inside a WebView. Session data comes from
 * a gateway HTTP call, from a response cached in the launch bundle, or from a TCP get_chat_info
 * packet. init_get_chat_info copies that data into fields and into mNewChatInfo, the map that is
 * serialized into each outgoing message, then pushes it to the page as JSON through mJSCallback.
 * Page requests arrive through onHandleJsMsg, and server packets arrive through
 * onServiceReceivedPacket, onServiceSendPacket and onHandleSendMsgTimeout; these update DaoMsg and
 * DaoMsgList rows and echo the results to the page. MyHandler sequences timed steps by integer
 * code, so chat info is requested only after the page has finished loading and the core reports
 * state 6.
 */
package com.jd.lib.icssdk.ui.activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.fragment.FragmentChatBottom;
import com.jd.lib.icssdk.v2.model.entity.AppSwitchConfigEntity;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.model.entity.ShopEntranceEntity;
import com.jd.lib.icssdk.v2.ui.adapter.AssociateInputAdapter;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.utils.UserUtil;
import com.weltetia.jdsdk.JdSdk;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;
import com.tencent.smtt.sdk.WebView;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.IpcTransferObject;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpGetChatInfo;
import okhttp3.Http;
import okhttp3.callback.ResponseCallback;
import okhttp3.request.GetRequest;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.utils.FileUtils;
import com.weltetia.sdk.dongdongsmilesdk.SmileManager;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import java.util.Collections;
import java.util.Map;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.SCSSDK;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import okhttp3.Response;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import com.jd.lib.icssdk.utils.SpeechTtsFactory;
import com.jd.lib.icssdk.widget.ActionBarDrawable;
import com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.jdsdk.mta.JDMtaUtils;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.db.bean.MsgList;
import jd.cdyjy.jimcore.db.dao.DaoMsgList;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterReq;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageDirection;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import com.jd.lib.icssdk.utils.UploadImageUtils;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ChatMsgShow;
import jd.cdyjy.jimcore.ics.msgcenter.MessageCenterConvertUtils;
import jd.cdyjy.jimcore.tcp.CoreModelTimline;
import android.util.Log;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.album.Image;
import com.weltetia.jdsdk.network.toolbox.HttpRequest;
import java.io.IOException;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.CacheMsgDataGet;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.FloatingLayerSwitch;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.JumpShop;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.LinkRedirect;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.MessageSendChat;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.MessageSendEva;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ModelJsBase;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.NativeDownLoadMsg;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.PhotoBrowser;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.PrintLog;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ProxyHttpRequest;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.ToolBarSwitch;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.TtsContent;
import jd.cdyjy.jimcore.ics.bridgejs.modeljs.TtsStopContent;
import jd.cdyjy.jimcore.ics.utils.ActivityManagerUtil;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import okhttp3.Request;
import okhttp3.request.PostRequest;
import jd.cdyjy.jimcore.tcp.protocol.up.BaseUpMessage;
import jd.cdyjy.jimcore.db.bean.Template;
import jd.cdyjy.jimcore.db.dao.DaoTemplate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAck;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAuth;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatGuide;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatMessageResult;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatTransferNotice;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownFailure;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownJimiEvaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownSystemInfo;
import okhttp3.callback.IHttpCallback;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentAssociateBottomWindow;
import android.os.Handler;
import java.lang.ref.WeakReference;

/*
 * Chat screen: loads the chat info over HTTP and TCP, shows or hides the
 * connection and title bar views, and sets up the shop entrance.
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener {

    /**
     * MyHandler code 7. Its branch in handleMessage only writes a log line.
     */
    private static final int MSG_SEND_TIMEOUT_WHAT = 7;
    /**
     * Code 8. pullRefreshData posts it with the literal 8 and a Bundle of paging cursors. The
     * handler then reads history from the server when the core state is 6, and from the local
     * database otherwise.
     */
    private static final int MSG_SMART_QUERY_WHAT = 8;
    /**
     * Code 9. init_get_chat_info posts it 100 ms after applying a reply while mIsInitData is still
     * false. The handler sends the smiley map to the page and then calls initData(20).
     */
    private static final int MSG_INIT_DATA = 9;
    /**
     * Code 20. onResume posts it after 200 ms when history has not been loaded yet. The handler
     * reposts it every 200 ms until mIsInitData is true, and only then marks the vender's messages
     * as read.
     */
    private static final int MSG_HANDLE_UNREAD_WHAT = 20;
    /**
     * Code 19. This is the greeting poll: the handler retries every 100 ms until the page has
     * finished loading and aid, venderId, venderAppId and sessionType are all non-empty. At that
     * point it calls sendContent.
     */
    private static final int MSG_SAY_HELLO_WHAT = 19;
    /**
     * Code 21. showKeyBoardByDraft posts it. The handler calls the bottom fragment's hideImm with
     * the application context and a null view.
     */
    private static final int MSG_HANDLE_SHOWKEYBOARD = 21;

    /**
     * Code 18. The reload button shown for core states 3, 4 and 5 posts it 30 seconds after a tap.
     * The handler reads the core state again and redraws the status banner for that state.
     */
    private static final int MSG_RELOAD_TIMEOUT_WHAT = 18;
    /**
     * Holds 20. This is the same number as MSG_HANDLE_UNREAD_WHAT and as the page size MyHandler
     * passes to initData. The handler code and the page size are separate literals in the code, so
     * changing this constant changes neither of them.
     */
    private static final int INCREMENTAL = 20;
    /**
     * Counts calls to both requestChatInfoHttp overloads. The bundle-cached response is used only
     * when the count is exactly 1. The HTTP error path sets the count to 5, so its retry cannot
     * hit the cache again.
     */
    private int requestChatInfoHttpCount = 0;

    /**
     * Code 17. init_get_chat_info posts it 1 s after any reply that has a body, and code 3 posts
     * it once chat info was already requested. The handler hides the banner and resets its
     * background and icon to the warning style.
     */
    private static final int MSG_HIDE_CONNETSTATUS_WHAT = 17;

    /**
     * Code 16. requestChatInfo schedules it 10 s after sending the TCP request, with the request
     * packet as msg.obj. A get_chat_info reply removes it. Otherwise the handler shows the reload
     * banner and reports the timeout together with the packet JSON.
     */
    private static final int MSG_GET_CHATINFO_TIMEOUT = 16;
    /**
     * Code 5. Its handleMessage branch only logs.
     */
    private static final int MSG_COUNT_GET_UNREDAD = 5;

    //获取表单
    private static final int MSG_GET_FORM = 6;
    /**
     * Set to true at the end of initData, but never when pin or venderId is empty, because
     * initData returns first. This flag gates the unread handling in onResume and code 20, the
     * posting of code 9, and the greeting in onPageFinished. A chat_transfer_notice to another
     * vender resets it to false so that the new vender's history loads.
     */
    boolean mIsInitData;
    /**
     * Progress bar found in initConnectView and hidden there straight away.
     */
    private ProgressBar mPb;

    /**
     * True between onResume and onPause. Incoming answers for the current vender are marked read
     * immediately only while this is true.
     */
    private boolean mIsForeground;
    /**
     * Fresco view that plays the animated loading drawable set up in initConnectView.
     */
    private SimpleDraweeView mLoadingGif;
    LinearLayout mLoadingView;
    /**
     * Bottom input fragment, found by R.id.bottomBar in onCreate. init_get_chat_info calls
     * initData on it again whenever a reply carries a non-empty venderId.
     */
    public FragmentChatBottom mFragmentChatBottom;

    /**
     * Height of the visible window frame at the last call to possiblyResizeChildOfContent. It
     * starts at 0, so the first call always counts as a change.
     */
    public int usableHeightPrevious;

    /**
     * Connection-status banner. The background colour, icon, text and reload button on it are
     * switched by reloadChatInfo and by MyHandler codes 3, 17 and 18.
     */
    private RelativeLayout mViewNetworkConnectStatus;
    /**
     * Network-off banner shown by netChangeMsg for code 4098. Tapping it hides it and, when the
     * network is up, requests chat info over HTTP again.
     */
    private View showNetStatues;
    /**
     * Title-bar spinner. showConnectLoading rotates it, and hideConnectStatus and
     * hideConnectLoading stop it.
     */
    private ImageView mLoading;
    //标题栏状态相关
    private ImageView mIvStatus;
    private TextView mTvStatus;
    private TextView mTvReload;
    private ImageButton mTitleBack;
    private TextView mServiceName;
    private TextView mServiceScore;
    private TextView mServiceServedNumber;
    private TextView mServiceType;
    private ImageView mServiceStar;
    private TextView mJimiText;
    /**
     * Launch object read from the bundle key "mIpcTransferObject". onSaveInstanceState writes it
     * back under the same key and also stores it as JSON in preferences.
     */
    public IpcTransferObject mIpcTransferObject;
    /**
     * Created in onCreate before anything posts to it, and emptied with removeCallbacksAndMessages
     * in onDestroy.
     */
    public MyHandler mMyHandler;
    /**
     * Text-to-speech engine. initTts creates it, the nativeReadChatContent and
     * nativeStopReadChatContent page actions drive it, onStop stops it and onDestroy releases it.
     */
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * True once an HTTP or bundle-cached chat info body has been applied, and false after a TCP
     * 213001 reply. Code 3 checks it to choose between the HTTP request and the TCP request.
     */
    boolean mIsHttpMobileGatewa = false;
    /**
     * Set by the first run of sendContent. Later calls return at once, so one activity instance
     * sends the launch greeting at most once.
     */
    private boolean mIsSendHello;
    /**
     * Set by code 3 when it first requests chat info, so later code 3 runs only schedule the
     * banner hide. It also picks the HTTP error path: when it is true, a failed HTTP request falls
     * back to TCP; when it is false, HTTP is retried once.
     */
    private boolean mIsGetChatInfoByAuth;
    /**
     * Last get_chat_info reply handed to init_get_chat_info. The send methods only log it.
     */
    private TcpDownGetChatInfo mGetChatInfo;
    /**
     * Id of the newest TCP get_chat_info request. onServiceReceivedPacket ignores replies whose id
     * differs, so a late reply to an older request is dropped.
     */
    private String mChatInfoUuid;
    /**
     * Launch parameters (entry, groupId, venderId, orderId, pid, proVer, appId) filled by
     * setIpcTransferObject. init_get_chat_info and setIpcTransferObject merge this map with
     * mNewChatInfo.
     */
    private HashMap<String,String> mOldChatInfo = new HashMap<String, String>();
    /**
     * Working chat-info map. Its JSON becomes local_chat_info on each sent message. Replies,
     * incoming answers, page messages and transfer results add to it, and the associate-input item
     * handler can replace it with a fresh map.
     */
    private HashMap<String,String> mNewChatInfo = new HashMap<String, String>();
    /**
     * Maps a TCP request id to the sayHello flag it was sent with. The 213001 branch of
     * onServiceReceivedPacket reads it back to decide whether to greet.
     */
    private HashMap<String,Boolean> mChatinfoIdSayHello = new HashMap<String,Boolean>();
    /**
     * User and vender avatar URLs from the chat info body. requestChatInfoHttpOld resets both to
     * "" before its request.
     */
    public String mUserAvatar="";
    public String mVenderAvatarNew="";

    /**
     * Last non-null bundle passed to setIpcTransferObject, either the intent extra or the saved
     * state. The first requestChatInfoHttp call looks in it for "getChatInfoResponse".
     */
    private Bundle mBundle;
    /**
     * Launch greeting text. sendContent appends an order or product suffix, sends it and then sets
     * it to "".
     */
    public String mContent;
    public String mEntry;
    /**
     * Set by the page's setOpenFlag action. When it is 1, the back key tells the page
     * "backKeyPressed" instead of closing the screen.
     */
    private int mFloatStatus;
    public String mFrom;
    public String mGroupId;
    public String mJimiAvatar;
    public String mJimiName;
    public String mJimiSource;
    /**
     * Timestamp of the newest message that is not an unsent one of our own. initData sets it, and
     * pullRefreshData passes it on as the server paging cursor.
     */
    long mLastTimestamp;
    /**
     * UUID of the oldest locally loaded message, as found by DaoMsg.findLastMsgToLocal. Local
     * paging continues from this message's time.
     */
    String mLastUUidToLocal;
    /**
     * UUID paired with mLastTimestamp. requestSmartQuery sends it as the "uuid" parameter when it
     * is non-empty.
     */
    String mLastUUidToServer;
    public String mOrderId;
    public String mPid;
    /**
     * WebView container. lockContentHeight and unlockContentHeightDelayed change its layout
     * params.
     */
    RelativeLayout mRlWebview;
    /**
     * sessionFirst value from the chat info body. The greeting builders send "1" in its place when
     * it is empty.
     */
    public String mSessionFirst;
    public String mShop;
    public String mUserClass;
    public String mUserType;
    public String mVenderAppId;
    public String mVenderAvatar;
    public String mVenderId;
    public String mVenderLabel;
    public String mVenderName;
    public String mVenderShop;
    public int mVenderType;
    public String mWaiterAvatar;
    public String mWaiterName;
    public String mWaiterServed;
    public String mWaiterStar;
    /**
     * Page host. initWebView configures it and onDestroy detaches and destroys it.
     */
    private WebView mWebView;
    /**
     * Bridge for native-to-page calls. It is created in initWebView before the first load, so
     * initTts and everything after it can call callJs.
     */
    public JSCallback mJSCallback = null;
    /**
     * True from onCreate, and set to false in onRestart.
     */
    boolean mIsFirstEntry = true;
    /**
     * Number of loadWebViewUrl calls since it was last reset. onCreate and onDestroy set it to 0.
     */
    int mLoadWebViewCount = 0;
    /**
     * Set when the page finishes loading. Code 3, code 19 and the auth_result handler wait for it
     * before they request chat info or send the greeting.
     */
    boolean mIsOnPageFinished = false;


    /**
     * Code 33. onHandleSendMsgTimeout posts it after 1 s, and the handler runs reLogin.
     */
    public static final int HANDLER_MSG_LOGIN = 33;
    public static final String TAG = "ActivityChatting";
    public AppSwitchConfigEntity mSwitchConfig;
    /**
     * Adapter over mAssociateInputEntityList. Each change to that list is followed by
     * notifyDataSetChanged.
     */
    AssociateInputAdapter mAssociateInputAdapter;
    /**
     * List view that shows the input suggestions. Its on-screen bounds decide whether a touch
     * keeps the list open in dispatchTouchEvent.
     */
    private ListView mAssociateChattingContainer;

    @Override
    protected void showKeyBoardByDraft() {
        //判断草稿
        Msg draft = DaoMsg.findDraft(mUser.pin, mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
        //有草稿时延迟弹出键盘
        if (draft != null && !TextUtils.isEmpty(draft.body_content)) {
            // Code 21 makes MyHandler call the bottom fragment's hideImm(context, null) 500 ms
            // later. No draft, or a draft whose body is null or "", posts nothing.
            mMyHandler.sendEmptyMessageDelayed(MSG_HANDLE_SHOWKEYBOARD, 500);
        }
    }

    /**
     * Root layout found in onCreate. The global-layout listener attached to it has an empty body.
     */
    private LinearLayout treeView;
    String userInputAssociateContent;
    /**
     * Written by toogleAssociateSwitch, set to false in onCreate when venderId is "1", and read by
     * showBottomDialog. It is volatile so that writes from other threads are seen.
     */
    public volatile boolean isAssociateInputOpen = true;
    /**
     * Backing list for the suggestion adapter. It is cleared after an item tap, on a touch outside
     * the list, and when the visible frame grows back.
     */
    public List<AssociateInputEntity.PromptList> mAssociateInputEntityList = new ArrayList<>();

    /**
     * 显示加载并请求认证状态
     */
    private void handleAction() {
        // The two mFrom checks only log. Every launch then shows the loading view and sends code
        // 3.
        LogUtils.d(TAG, "handleAction() >>>");
        if ("com.jd.start.dd.globalask".equals(mFrom)) {
            LogUtils.d(TAG, "handleAction() >>><<< com.jd.start.dd.globalask");
        } else if ("com.jd.start.dd.entryask".equals(mFrom)) {
            LogUtils.d(TAG, "handleAction() >>><<< com.jd.start.dd.entryask");
        }

        showLoading();
        LogUtils.d(TAG, "handleAction() >>><<< MSG_REQUEST_AUTH_STATUS ");
        // If code 3 finds the page still loading, it requests nothing. onPageFinished sends code 3
        // again, and that later run does the request.
        mMyHandler.sendEmptyMessage(MSG_REQUEST_AUTH_STATUS);
    }

    /**
     * Compared with EnumSessionType CHAT and JIMI values. Transfers, trans codes in page messages
     * and chat_message_result code 183 switch it between the two.
     */
    public String mSessionType;
    private static final int MSG_REQUEST_AUTH_STATUS = 3;
    private static final int MSG_STOP_AUTH_PROGRESSBAR = 2;
    /**
     * Holds 500. Where the shown code delays code 3, it writes 500L directly.
     */
    private static final int MSG_AUTH_STATUS_DELAY = 500;
    private static final int MSG_SMILEY_INIT = 1;
    private static final int MSG_STOP_LOADING = 4;

    /**
     * Requests chat info over the gateway, or reuses a response the launcher cached in the bundle,
     * and feeds it to the three-argument init_get_chat_info. That overload sets forcedTrigger true
     * and sendContent false, so after the aid check the plain launch greeting (sendContent) runs.
     */
    final void requestChatInfoHttp(boolean replaceSessionType, boolean replaceChatInfo) {
        this.requestChatInfoHttpCount++;
        // Only the very first call may use the cached response. Later calls, and the error retry
        // that sets the count to 5, always go to the network.
        if (requestChatInfoHttpCount == 1 && null != mBundle) {
            Serializable getChatInfoHttpResponse = mBundle.getSerializable("getChatInfoResponse");
            if (null != getChatInfoHttpResponse && getChatInfoHttpResponse instanceof TcpDownGetChatInfo) {
                TcpDownGetChatInfo tcpDownGetVenderBaseInfo = (TcpDownGetChatInfo) getChatInfoHttpResponse;
                mIsFailHttpGetChatInfo = false;
                mVenderAvatarNew = tcpDownGetVenderBaseInfo.body.venderImageUrl;
                mUserAvatar = tcpDownGetVenderBaseInfo.body.userImageUrl;
                init_get_chat_info(tcpDownGetVenderBaseInfo, replaceSessionType, replaceChatInfo);
                // The cached path does not check head.success. It also marks the gateway as used,
                // so a later code 3 would pick the TCP request.
                mIsHttpMobileGatewa = true;
                return;
            }
        }

        // Gateway call named "getChatInfo" with a 5 s connect timeout. Null ids are sent as "", so
        // the JSON keys are always present.
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("getChatInfo");
        httpSetting.setHost(Configuration.getNgwHost());

        httpSetting.setEffect(0);//网络状况对请求有影响
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(5000);
        httpSetting.putJsonParam("venderId", mVenderId == null ? "" : mVenderId);
        httpSetting.putJsonParam("groupId", mGroupId == null ? "" : mGroupId);
        httpSetting.putJsonParam("pid", mPid == null ? "" : mPid);
        httpSetting.putJsonParam("entry", mEntry == null ? "" : mEntry);
        httpSetting.putJsonParam("orderId", mOrderId == null ? "" : mOrderId);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.putJsonParam("canaryVersion", "8");
        httpSetting.putJsonParam("androidCanaryVersionObj", "1");
        httpSetting.putJsonParam("canaryVersionTempFlag", "1");
        // The callbacks run on whatever thread HttpGroup uses. The methods they call either post
        // to handlers or recheck the looper before touching views.
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onError(HttpError httpError) {
                mIsFailHttpGetChatInfo = true;
                LogUtils.d(TAG, "requestChatInfoHttp.onError------------------->");
                LogUtils.d(TAG, "requestChatInfoHttp ERROR ");


                // Offline, the error only hides the loading view. No retry is scheduled here, and
                // netChangeMsg handles the network coming back.
                if (!NetUtil.isNetworkAvailable()) {
                    dismissLoading();


                } else {
                    // Worked case: code 3 sets mIsGetChatInfoByAuth before calling this method, so
                    // an HTTP error on that path falls straight back to the TCP request with the
                    // current mIsSendHello.
                    if (mIsGetChatInfoByAuth) {
                        requestChatInfo(mIsSendHello);
                    } else {
                        // When the flag was still false, setting the count to 5 skips the bundle
                        // cache and setting the flag makes the next error take the TCP branch. The
                        // retry passes mIsSendHello and mIsInitData as replaceSessionType and
                        // replaceChatInfo.
                        requestChatInfoHttpCount = 5;
                        mIsGetChatInfoByAuth = true;
                        requestChatInfoHttp(mIsSendHello, mIsInitData);
                    }
                }
            }

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // Loading is dismissed before parsing, so a bad reply does not leave the spinner
                // up.
                dismissLoading();
                try {
                    TcpDownGetChatInfo tcpDownGetVenderBaseInfo = GsonFactory.getInstance().fromJson(httpResponse.getString(), TcpDownGetChatInfo.class);
                    // A reply without a body changes nothing else: no finish, no retry, and
                    // mIsHttpMobileGatewa keeps its old value.
                    if (null != tcpDownGetVenderBaseInfo && null != tcpDownGetVenderBaseInfo.body) {
                        mIsFailHttpGetChatInfo = false;
                        mVenderAvatarNew = tcpDownGetVenderBaseInfo.body.venderImageUrl;
                        mUserAvatar = tcpDownGetVenderBaseInfo.body.userImageUrl;
                        LogUtils.d(TAG, "get_chat_info mCallPostHttpGetChatInfo.onResponse > tcpDownGetVenderBaseInfo.head.result = " + tcpDownGetVenderBaseInfo.head.result);
                        if (tcpDownGetVenderBaseInfo.head.success) {
                            init_get_chat_info(tcpDownGetVenderBaseInfo, replaceSessionType, replaceChatInfo);
                        } else {
                            LogUtils.e(TAG, "get_chat_info mCallPostHttpGetChatInfo.onResponse failure");
                            // A body whose head is not successful closes the screen. A parse
                            // exception below does the same.
                            finish();
                        }
                        mIsHttpMobileGatewa = true;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                    finish();
                }
            }
        });

        // Queued on the shared asynchronous pool. Nothing in onDestroy cancels it, so the
        // callbacks can still run after the screen closes.
        HttpGroup httpGroup = HttpGroupUtils.getHttpGroupaAsynPool();
        httpGroup.add(httpSetting);
    }


    /**
     * Same flow as the two-argument overload, but it passes sayHello to the four-argument
     * init_get_chat_info, which turns on forcedTrigger and sendContent. Worked case: (true, true,
     * true) from chat_message_result code 183 leads to sayHello(), while (false, false, false)
     * from the network banner leads to sendContent().
     */
    final void requestChatInfoHttp(boolean replaceSessionType, boolean replaceChatInfo,  boolean sayHello) {
        this.requestChatInfoHttpCount++;

        // Only the first call across both overloads can read the bundle cache, because they share
        // requestChatInfoHttpCount.
        if (requestChatInfoHttpCount == 1 && null != mBundle) {

            Serializable getChatInfoHttpResponse = mBundle.getSerializable("getChatInfoResponse");
            if (null != getChatInfoHttpResponse && getChatInfoHttpResponse instanceof TcpDownGetChatInfo) {
                TcpDownGetChatInfo tcpDownGetVenderBaseInfo = (TcpDownGetChatInfo) getChatInfoHttpResponse;
                mIsFailHttpGetChatInfo = false;
                mVenderAvatarNew = tcpDownGetVenderBaseInfo.body.venderImageUrl;
                mUserAvatar = tcpDownGetVenderBaseInfo.body.userImageUrl;
                init_get_chat_info(tcpDownGetVenderBaseInfo, replaceSessionType, replaceChatInfo, sayHello);
                mIsHttpMobileGatewa = true;
                return;
            }
        }

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("getChatInfo");
        httpSetting.setHost(Configuration.getNgwHost());

        httpSetting.setEffect(0);//网络状况对请求有影响
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(5000);
        httpSetting.putJsonParam("venderId", mVenderId == null ? "" : mVenderId);
        httpSetting.putJsonParam("groupId", mGroupId == null ? "" : mGroupId);
        httpSetting.putJsonParam("pid", mPid == null ? "" : mPid);
        httpSetting.putJsonParam("entry", mEntry == null ? "" : mEntry);
        httpSetting.putJsonParam("orderId", mOrderId == null ? "" : mOrderId);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.putJsonParam("canaryVersion", "8");
        httpSetting.putJsonParam("androidCanaryVersionObj", "1");
        httpSetting.putJsonParam("canaryVersionTempFlag", "1");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onError(HttpError httpError) {
                mIsFailHttpGetChatInfo = true;
                LogUtils.d(TAG, "requestChatInfoHttp.onError------------------->");
                LogUtils.d(TAG, "requestChatInfoHttp ERROR ");


                if (!NetUtil.isNetworkAvailable()) {
                    dismissLoading();


                } else {
                    // Same fallback as the other overload. Note that the retry here goes through
                    // the two-argument overload and so drops the sayHello argument.
                    if (mIsGetChatInfoByAuth) {
                        requestChatInfo(mIsSendHello);
                    } else {
                        requestChatInfoHttpCount = 5;
                        mIsGetChatInfoByAuth = true;
                        requestChatInfoHttp(mIsSendHello, mIsInitData);
                    }
                }
            }

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                dismissLoading();
                try {
                    TcpDownGetChatInfo tcpDownGetVenderBaseInfo = GsonFactory.getInstance().fromJson(httpResponse.getString(), TcpDownGetChatInfo.class);
                    if (null != tcpDownGetVenderBaseInfo && null != tcpDownGetVenderBaseInfo.body) {
                        mIsFailHttpGetChatInfo = false;
                        mVenderAvatarNew = tcpDownGetVenderBaseInfo.body.venderImageUrl;
                        mUserAvatar = tcpDownGetVenderBaseInfo.body.userImageUrl;
                        LogUtils.d(TAG, "get_chat_info mCallPostHttpGetChatInfo.onResponse > tcpDownGetVenderBaseInfo.head.result = " + tcpDownGetVenderBaseInfo.head.result);
                        if (tcpDownGetVenderBaseInfo.head.success) {
                            // On success the caller's sayHello choice reaches init_get_chat_info.
                            // A failed head closes the screen.
                            init_get_chat_info(tcpDownGetVenderBaseInfo, replaceSessionType, replaceChatInfo, sayHello);
                        } else {
                            LogUtils.e(TAG, "get_chat_info mCallPostHttpGetChatInfo.onResponse failure");
                            finish();
                        }
                        mIsHttpMobileGatewa = true;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                    finish();
                }
            }
        });

        HttpGroup httpGroup = HttpGroupUtils.getHttpGroupaAsynPool();
        httpGroup.add(httpSetting);
    }

    /**
     * Sends the TCP-format get_chat_info packet as a GET parameter, together with the login token
     * and a client version string. fallbackToTcp decides whether a failure retries over TCP or, on
     * a failed head or a parse error, closes the screen. A transport failure without the fallback
     * only hides the loading view.
     */
    final void requestChatInfoHttpOld(boolean replaceSessionType, boolean replaceChatInfo, boolean sayHello, final boolean fallbackToTcp) {
        // Avatars are cleared first, so globalParam never shows the previous vender's images while
        // this reply is pending.
        mUserAvatar="";
        mVenderAvatarNew="";
        LogUtils.d(TAG, "requestChatInfoHttpOld() ,replaceSessionType:" + replaceSessionType + ", replaceChatinfo:" + replaceChatInfo+">>>, sayHello:"+sayHello+">>>");
        String a2;
        try {
            // The token lookup is guarded. Any exception leaves a2 null, and the request is still
            // sent with that value.
            a2 = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
            a2 = null;
        }
        // createChatInfo serializes the request into up.packet, which is what the "packet"
        // parameter carries.
        TcpUpGetChatInfo createChatInfo = createChatInfo(mVenderId, mEntry, mGroupId, mPid, mOrderId, mVenderAppId);
        ((GetRequest) Http.get().url("https://chat-gateway.example/http/api.do").param("token", a2).param("clientVersion", TelephoneUtils.getVersionName(this).concat("-5.1")).param("clientType", "android").param("packet", createChatInfo.packet)).tag("api.do").build().call(new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                // Called through ActivityChatting.this because the callback is an anonymous
                // ResponseCallback.
                ActivityChatting.this.dismissLoading();
                try {
                    TcpDownGetChatInfo tcpDownGetVenderBaseInfo = GsonFactory.getInstance().fromJson(httpResponse.getString(), TcpDownGetChatInfo.class);
                    if (null != tcpDownGetVenderBaseInfo && null != tcpDownGetVenderBaseInfo.body) {
                        mIsFailHttpGetChatInfo = false;
                        mVenderAvatarNew = tcpDownGetVenderBaseInfo.body.venderImageUrl;
                        mUserAvatar = tcpDownGetVenderBaseInfo.body.userImageUrl;
                        LogUtils.d(TAG, "get_chat_info mCallPostHttpGetChatInfo.onResponse > tcpDownGetVenderBaseInfo.head.result = " + tcpDownGetVenderBaseInfo.head.result);
                        if (tcpDownGetVenderBaseInfo.head.success) {
                            init_get_chat_info(tcpDownGetVenderBaseInfo, replaceSessionType, replaceChatInfo);
                        } else {
                            LogUtils.e(TAG, "get_chat_info mCallPostHttpGetChatInfo.onResponse failure");
                            // With the fallback, a failed head clears mIsGetChatInfoByAuth and
                            // asks over TCP instead of closing the screen. The return skips the
                            // mIsHttpMobileGatewa update.
                            if (fallbackToTcp) {
                                mIsGetChatInfoByAuth = false;
                                requestChatInfo(mIsSendHello);
                                return;
                            }
                            finish();
                        }
                        mIsHttpMobileGatewa = true;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                    // A parse exception takes the same fallback, but here mIsGetChatInfoByAuth
                    // keeps its value.
                    if (fallbackToTcp) {
                        requestChatInfo(mIsSendHello);
                        return;
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(HttpError httpError) {
                ActivityChatting.this.dismissLoading();
                if (fallbackToTcp) {
                    requestChatInfo(mIsSendHello);
                }
            }

            @Override
            public void onCancel() {
                // The request is tagged "api.do", and onDestroy cancels that tag, which is one way
                // this callback can be reached.
                LogUtils.i(TAG, "requestChatInfoHttp.onCancel------------------->");
            }
        });

    }

    TextView shopRight;

    /**
     * Shows the shop entrance when the reply named a shop vender, then asks the server whether to
     * keep it. Type "0" means a shop id is known and type "1" means it is not. Worked case: an
     * empty mShopedVenderId hides the entrance and sends type "1", and the success path then never
     * makes it visible again.
     */
    final void dealShopEntranceVisible(){
        if (!TextUtils.isEmpty(mShopedVenderId)){
            shopRight.setVisibility(View.VISIBLE);
            requestShopEntranceInfo(mShopedVenderId, mVenderId, "0");
        }else {
            shopRight.setVisibility(View.GONE);
            requestShopEntranceInfo(mShopedVenderId, mVenderId, "1");
        }
    }

    public String mShopedVenderId = "";
    /**
     * Gateway call "dealShopEntranceInfo". Its result only sets the visibility and text of
     * shopRight.
     */
    private void requestShopEntranceInfo(final String shopId,final String venderId, final String type) {


        LogUtils.d(TAG,"dealShopEntranceInfo---->shopId："+shopId+"   venderId:"+venderId+"   type:"+type);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("dealShopEntranceInfo");
        httpSetting.setHost(Configuration.getNgwHost());

        httpSetting.setEffect(0);//网络状况对请求有影响
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(5000);
        httpSetting.putJsonParam("reqSrc","s_android");
        httpSetting.putJsonParam("type", type);
        httpSetting.putJsonParam("shopId", shopId == null ? "" : shopId);
        httpSetting.putJsonParam("venderId",venderId == null ? "" : venderId);


        httpSetting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onError(HttpError httpError) {
                LogUtils.d(TAG,"dealShopEntranceInfo---->onError:"+httpError);
                // A failed request hides the entrance even if dealShopEntranceVisible had just
                // shown it.
                shopRight.setVisibility(View.GONE);

            }

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {

                LogUtils.d(TAG,"dealShopEntranceInfo---->onSuccess:"+httpResponse);
                ShopEntranceEntity shopEntranceInfo ;
                try {
                    shopEntranceInfo = GsonFactory.getInstance().fromJson(httpResponse.getString(), ShopEntranceEntity.class);
                    // A reply without result leaves the visibility as dealShopEntranceVisible set
                    // it.
                    if (shopEntranceInfo != null && shopEntranceInfo.result != null) {
                        LogUtils.d(TAG,"dealShopEntranceInfo---->shopEntranceInfo:"+shopEntranceInfo.result+"   shopId："+shopEntranceInfo.result.shopId+"     venderId:"+shopEntranceInfo.result.venderId);
                        if (!TextUtils.isEmpty(shopEntranceInfo.result.shopEntranceName)) {//判断是否需要显示这个入口 如果是“”这个空串就不显示了
                            // Type "1" requests never show the entry, even when a name comes back.
                            // They can only hide it.
                            if (!"1".equals(type)) {
                                shopRight.setVisibility(View.VISIBLE);
                                shopRight.setText(shopEntranceInfo.result.shopEntranceName);
                            }

                        } else {
                            shopRight.setVisibility(View.GONE);
                        }


                    }
                }catch (Exception e){
                    LogUtils.e(TAG,e);
                    // A parse error hides the entrance.
                    shopRight.setVisibility(View.GONE);
                }
            }

        });

        HttpGroup httpGroup = HttpGroupUtils.getHttpGroupaAsynPool();

        httpGroup.add(httpSetting);

    }

    /**
     * 获取待发送的聊天信息
     */
    final void requestChatInfo() {
        // Sends a TCP request without saving its id in mChatinfoIdSayHello. A 213001 reply to it
        // then finds no entry, the unboxing inside the try throws, the catch logs it, and
        // isSayHello stays false.
        requestChatInfo(false, false);
    }

    /**
     * 获取待发送的聊天信息
     *
     * @param sayHello 是否需要发送say_hello
     */
    final void requestChatInfo(boolean sayHello) {
        // Records the sayHello flag under the request id, so the reply branch can greet if asked.
        requestChatInfo(sayHello, true);
    }

    /**
     * 获取待发送的聊天信息
     *
     * @param sayHello  是否需要发送say_hello
     * @param saveUuid 是否需要保存uuid
     */
    private void requestChatInfo(boolean sayHello, boolean saveUuid) {
        // Builds the get_chat_info packet from the current fields and keeps its id in
        // mChatInfoUuid, even when saveUuid is false, so replies to this request still match.
        LogUtils.d(TAG, "requestChatInfo() >>>" + "sayHello :" + sayHello);
        TcpUpGetChatInfo up = (TcpUpGetChatInfo) MessageFactory.create_up_get_chat_info(mUser.pin, mUser.aid, mEntry, mVenderId, mGroupId, mPid, mVenderAppId, mOrderId);
        mChatInfoUuid = up.id;
        if(saveUuid){
            // An empty id cannot be looked up later, so the flag is only logged and the reply will
            // be handled without a greeting.
            if(!TextUtils.isEmpty(mChatInfoUuid)) {
                mChatinfoIdSayHello.put(mChatInfoUuid,sayHello);
            }else{
                LogUtils.d(TAG, "requestChatInfo() >>>" + "sayHello :" + sayHello + " mChatInfoUuid is null");
            }
        }

        // Online, a 10 s timeout (code 16, carrying the packet) is armed before sending, and a
        // matching reply cancels it. Offline, only the loading view is dismissed and no timeout is
        // armed.
        if (NetUtil.isNetworkAvailable()) {
            Message msg = Message.obtain();
            msg.what = MSG_GET_CHATINFO_TIMEOUT;
            msg.obj = up;
            mMyHandler.sendMessageDelayed(msg,10000);
            ServiceManager.getInstance().sendPacket(up);
        } else {
            dismissLoading();
        }
        LogUtils.d(TAG, "requestChatInfo() <<<");
    }

    /**
     * Builds the same packet type from explicit arguments instead of fields. Only mUser's pin and
     * aid are taken from state. up.packet holds the packet's own JSON, ready to send as an HTTP
     * parameter.
     */
    public TcpUpGetChatInfo createChatInfo(String vid, String entry, String gid, String pid, String orderId, String appId) {
        LogUtils.d(TAG, "createChatInfo() >>>");
        TcpUpGetChatInfo up = (TcpUpGetChatInfo) MessageFactory.create_up_get_chat_info(mUser.pin, mUser.aid, entry, vid, gid, pid, appId, orderId);
        up.packet = GsonFactory.getInstance().toJson(up, TcpUpGetChatInfo.class);
        LogUtils.d(TAG, "createChatInfo() <<<");
        return up;
    }


    /**
     * Binds the banner, status views and title spinner, then makes the loading view play an
     * animated resource. Fresco's "res" URI scheme takes the resource id as its path.
     */
    private void initConnectView(){
        mViewNetworkConnectStatus = findViewById(R.id.reset_connect);
        showNetStatues = findViewById(R.id.connect_status);
        mIvStatus = findViewById(R.id.iv_status);
        mTvStatus = findViewById(R.id.tv_status);
        mTvReload = findViewById(R.id.tv_reload_hor);
        mPb = findViewById(R.id.pb_loading);
        mLoading = findViewById(R.id.title_loading);
        // The progress bar starts hidden. Nothing in the shown code makes it visible.
        mPb.setVisibility(View.GONE);

        mLoadingView=(LinearLayout)findViewById(R.id.loadingView);
        mLoadingGif = (SimpleDraweeView) findViewById(R.id.loading_img_gif);
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.app_loading_logo))
                .build();
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mLoadingGif.setController(mDraweeController);
    }

    /**
     * 设置状态文字
     * @param s 文字
     */
    protected void setConnectStatusTips(String s) {
        // Looks the text view up again on each call instead of using mTvStatus. A missing view is
        // skipped without error.
        TextView view = (TextView) findViewById(R.id.tv_status);
        if (null != view) {
            view.setText(s);
        }
    }

    /**
     * settingLoadingBackGround
     **/
    protected void setConnectStatusBackGround(int resId) {
        // The color and drawable setters below are null-safe, so they can run before
        // initConnectView without failing.
        if (null != mViewNetworkConnectStatus) {
            mViewNetworkConnectStatus.setBackgroundResource(resId);
        }
    }

    /**
     * 隐藏状态图片
     **/
    protected void hideIv() {
        if (null != mIvStatus) {
            mIvStatus.setVisibility(View.GONE);
        }
    }

    /**
     * 显示状态图片
     **/
    protected void showIv() {
        if (null != mIvStatus) {
            mIvStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * settingIvBackGround
     **/
    protected void setIvResource(int resId) {
        if (null != mIvStatus) {
            mIvStatus.setImageResource(resId);
        }
    }

    /**
     * showTvReload
     **/
    protected void showTvReload() {
        // The overload without a listener keeps whatever click listener was set before.
        if (null != mTvReload) {
            mTvReload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showTvReload
     **/
    protected void showTvReload(View.OnClickListener listener) {
        // Replaces the reload action. The reload paths install reconnect, relogin or
        // resend-greeting actions depending on the state.
        if (null != mTvReload) {
            mTvReload.setVisibility(View.VISIBLE);
            mTvReload.setOnClickListener(listener);
        }
    }

    /**
     * hideTvReload
     **/
    protected void hideTvReload() {
        if (null != mTvReload) {
            mTvReload.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the banner in the warning colour. Its touch listener asks ServiceManager to activate
     * on ACTION_DOWN and returns true for every event, so touches on the banner do not reach views
     * beneath it.
     */
    protected void showConnectStatus() {
        LogUtils.d(TAG, "showConnectStatus() >>>>>>");
        if (null != mViewNetworkConnectStatus) {
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            mViewNetworkConnectStatus.setVisibility(View.VISIBLE);
            setConnectStatusBackGround(R.color.jd_ics_sdk_FDF6C3);
            mViewNetworkConnectStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        ServiceManager.getInstance().activate();
                    }
                    return true;
                }
            });
        }
        LogUtils.d(TAG, "showConnectStatus() <<<<<<");
    }

    /**
     * Hides the banner and restores the title. The spinner calls assume mLoading exists whenever
     * the banner view was found.
     */
    protected void hideConnectStatus() {
        LogUtils.d(TAG, "hideConnectStatus() >>>>>>");
        if (null != mViewNetworkConnectStatus) {
            LogUtils.d(TAG, "hideConnectStatus() >>><<< VISIBLE");
            mViewNetworkConnectStatus.setVisibility(View.GONE);
            initTitleBarData();
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
        }
        LogUtils.d(TAG, "hideConnectStatus() <<<<<<");
    }

    /**
     * True only when the banner exists and is VISIBLE. The state handlers use this to hide the
     * banner before they show the spinner.
     */
    protected boolean connectStatusVisible() {
        if (null != mViewNetworkConnectStatus && mViewNetworkConnectStatus.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * 停止标题栏的加载动画并显示标题数据
     **/
    protected void hideConnectLoading() {
        // initTitleBarData runs first, so the "connecting" text set by showConnectLoading is
        // replaced by the real title before the spinner stops.
        initTitleBarData();
        if(mLoading != null){
            mLoading.clearAnimation();
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, hides the service label and shows a connecting title. The rotation is
     * 360000 degrees over 1,000,000 ms, which is 0.36 degrees per ms or one full turn per 1000 ms;
     * with infinite repeats and a linear interpolator the speed stays constant.
     */
    protected void showConnectLoading() {
        if(mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mServiceType.setVisibility(View.GONE);
            mServiceName.setText(getString(R.string.ics_sdk_connecting));
            RotateAnimation animation = new RotateAnimation(0f, 360000f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);

            animation.setDuration(1000000);//设置动画持续时间
            animation.setRepeatCount(Animation.INFINITE);//设置重复次数
            animation.setInterpolator(new LinearInterpolator());
            mLoading.startAnimation(animation);
        }
    }

    /**
     * Shows the network-off banner. Tapping it hides it and, if the network is available, calls
     * requestChatInfoHttp(false, false, false); the request count is already above 1 by then, so
     * the bundle cache is skipped.
     */
    private void showNetWorkStatues(){
        if (null != showNetStatues ) {
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            showNetStatues.setVisibility(View.VISIBLE);
            showNetStatues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNetStatues.setVisibility(View.GONE);
                    if(NetUtil.isNetworkAvailable()) {
                        requestChatInfoHttp(false, false, false);
                    }
                }
            });
        }
    }
    private void hideNetWorkStatues(){
        if (null != showNetStatues ) {
            // Only hides the banner. The tap listener stays attached for the next time it is
            // shown.
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            showNetStatues.setVisibility(View.GONE);
        }
    }

    /**
     * Set to true by HTTP errors and to false by any applied reply.
     */
    boolean mIsFailHttpGetChatInfo = false;

    /**
     * 标题栏初始化
     **/
    private void initTitleBarView() {
        // Binds the title views and sends back and shop-entrance clicks to onClick. This must run
        // before initTitleBarData or the shop-entrance code touches these fields.
        mTitleBack = (ImageButton) findViewById(R.id.titleBack);
        mTitleBack.setOnClickListener(this);
        mServiceName = (TextView) findViewById(R.id.serviceName);

        mServiceScore = (TextView) findViewById(R.id.serviceScore);
        mServiceServedNumber = (TextView) findViewById(R.id.serviceServedNumber);
        mServiceType = (TextView) findViewById(R.id.serviceType);
        mJimiText = (TextView) findViewById(R.id.jimiText);
        mServiceStar = (ImageView) findViewById(R.id.serviceStar);
        shopRight = (TextView) findViewById(R.id.shop_Right);
        shopRight.setOnClickListener(this);
    }

    /**
     * Bundled page. It is loaded when no downloaded static package is recorded or when the
     * recorded one is missing on disk.
     */
    private static final String index = "file:///android_asset/smart-static-package/index.html";

    /**
     * Holds 1, the same value as MSG_SMILEY_INIT, so sending it runs MyHandler's branch for code
     * 1, which pushes the smiley map to the page.
     */
    private static final int HANDLER_LOAD_EMOTICONS = 1;

    /**
     * 初始化标题栏数据
     */
    final void initTitleBarData() {
        // Must run on the main thread; callers off it wrap it in runOnUiThread. In a CHAT session
        // it shows the agent name, star score, served count and vender label; in any other session
        // type it hides those and shows the robot name, or a default text when that is empty.
        if (EnumSessionType.CHAT.value().equals(mSessionType)) {
            mServiceName.setText(mWaiterName);
            mJimiText.setVisibility(View.GONE);
            // 设置客服星级
            if (!TextUtils.isEmpty(mWaiterStar)) {
                // Star and score become visible only when a star value exists. Nothing in this
                // branch hides them again if a later reply has no star.
                mServiceStar.setVisibility(View.VISIBLE);
                mServiceScore.setVisibility(View.VISIBLE);
                mServiceScore.setText(mWaiterStar);
            }
            // 设置客服接待数量
            if (!TextUtils.isEmpty(mWaiterServed)) {
                mServiceServedNumber.setVisibility(View.VISIBLE);
                mServiceServedNumber.setText(getString(R.string.service_served_number, mWaiterServed));
            }

            // An empty label returns early, so the label view keeps its previous visibility and
            // text.
            if (TextUtils.isEmpty(mVenderLabel)) {
                return;
            }
            mServiceType.setVisibility(View.VISIBLE);
            // The label text is compared with localized strings. A label that matches none of them
            // keeps its old background but still shows the new text.
            if (mVenderLabel.equals(getString(R.string.official))) {// 根据店铺标签设置不同的背景
                mServiceType.setBackgroundResource(R.drawable.jd_ics_sdk_jd_background_selector);
            } else if (mVenderLabel.equals(getString(R.string.shop))) {
                mServiceType.setBackgroundResource(R.drawable.jd_ics_sdk_shop_background_selector);
            } else if (mVenderLabel.equals(getString(R.string.brand))) {
                mServiceType.setBackgroundResource(R.drawable.jd_ics_sdk_brand_background_selector);
            }
            mServiceType.setText(mVenderLabel);
        } else {
            mServiceType.setVisibility(View.GONE);
            mServiceServedNumber.setVisibility(View.GONE);
            mServiceScore.setVisibility(View.GONE);
            mServiceStar.setVisibility(View.GONE);
            // 标题名为空时显示默认文本
            mServiceName.setText(TextUtils.isEmpty(mJimiName) ? getString(R.string.service_text) : mJimiName);
        }
    }

    /**
     * WebView 初始化
     */
    private void initWebView() {
        // Sets up the page host, its navigation hooks and the JavaScript bridge, then loads the
        // page. mJSCallback exists only after this method runs.
        mRlWebview = (RelativeLayout) findViewById(R.id.rl_webview);
        mWebView = (WebView) findViewById(R.id.webView);

        // 设置WebView属性，允许执行JS脚本
        mWebView.getSettings().setSavePassword(false);
        // File-URL pages cannot read other files or cross origins, while DOM storage and the app
        // cache stay on for the page.
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setJavaScriptEnabled(true);// 设定支持javascript
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setAppCachePath(this.getFilesDir().toString() + "/app_web_cache_jd");

        // API 18 以上才设置缓存模式
        if (android.os.Build.VERSION.SDK_INT > 18) {
            // The condition > 18 means API 19 and later. On older versions the WebView keeps its
            // default cache mode.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 拦截页面跳转与加载错误
        mWebView.setWebViewClient(new WebViewClient() {
            /*
             *  WebView 中发起跳转时调用，return true 表示由客户端处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty URL returns false and is left to the WebView. Any other URL returns
                // true: check() hands custom-scheme links to the system, and ordinary URLs are
                // reloaded into the same view.
                LogUtils.d(TAG, "-------------------------------------------");
                LogUtils.d(TAG, "Webload: " + url);
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                boolean res = check(url);
                if (res) {
                    // do nothing
                } else {
                    // url加载
                    view.loadUrl(url);
                }
                return true;
            }

            // 加载资源时调用，需要客户端处理的协议不再交给 WebView
            @Override
            public void onLoadResource(WebView view, String url) {
                // Resources with the intercepted scheme are sent to the system instead of being
                // loaded as part of the page.
                LogUtils.i(TAG, "------ onLoadResource step in");
                if (check(url)) {
                    // do nothing
                } else {
                    super.onLoadResource(view, url);
                }
            }

            // 加载页面出现错误时调用
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only on API 23 and later. The work runs on the UI thread. Errors for non-file
                // URLs start the reconnect banner, and failures of the local file page are
                // ignored.
                if (android.os.Build.VERSION.SDK_INT > 22) {
                    runOnUiThread(() -> {
                        if (request.getUrl() != null && !request.getUrl().toString().startsWith("file")) {
                            reloadChatInfo();
                            LogUtils.e(TAG,
                                    "onReceivedError: " + error.getErrorCode() + " / " + error.getDescription() + "/"
                                            + request.getUrl().toString());
                        }
                    });
                }
            }

            // 收到http错误状态码时调用
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (android.os.Build.VERSION.SDK_INT > 22) {
                    runOnUiThread(() -> {
                        if (errorResponse.getData() != null) {
                            LogUtils.e(TAG,
                                    "onReceivedHttpError: " + errorResponse.getStatusCode() + " / "
                                            + errorResponse.getData().toString() + "/"
                                            + request.getUrl().toString());
                        } else {
                            LogUtils.e(TAG, "onReceivedHttpError: " + errorResponse.getStatusCode() + " / null /" + request.getUrl().toString());
                        }
                        if (!request.getUrl().toString().startsWith("file:///")) {
                            reloadChatInfo();
                        }

                    });
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page readiness drives the start-up sequence. The flag lets code 3 request chat
                // info, so code 3 is sent again here.
                mIsOnPageFinished = true;
                mMyHandler.sendEmptyMessage(MSG_REQUEST_AUTH_STATUS);
                // The greeting for robot sessions is sent here only when session type is already
                // known, history is not loaded and no launch text exists. Code 2 only logs in
                // MyHandler.
                if (!TextUtils.isEmpty(mSessionType) && !mIsInitData) {
                    if (TextUtils.isEmpty(mContent) && EnumSessionType.JIMI.value().equals(mSessionType)) {
                        sayHello();
                    }
                    mMyHandler.sendEmptyMessage(2);
                }
                // 设置表情
                mMyHandler.sendEmptyMessage(HANDLER_LOAD_EMOTICONS);
            }
        });

        // 加入JavaScript Interface
        mWebView.addJavascriptInterface(new SCSSDK(), "SCSSDKUI");
        mJSCallback = new JSCallback(mWebView);

        // 加载 URL
        loadWebViewUrl();
    }

    /**
     * 加载webview
     */
    private void loadWebViewUrl() {
        // The counter is not reset between loads. From the tenth call on, the loop is reported and
        // the screen is closed with onBackPressed, but the method does not return, so the URL
        // below still loads.
        mLoadWebViewCount++;
        if (mLoadWebViewCount > 9) {
            BugReporter.report("ActivityChatting.loadWebViewUrl", "Local Method", "mLoadWebViewCount=" + mLoadWebViewCount,
                    "mLoadWebViewCount dead loop", 1);
            onBackPressed();
        }
        // An empty "softPackageVersion" preference means no downloaded package is recorded, so the
        // bundled asset page is used.
        String version = SharedPreferencesUtil.getString("softPackageVersion", "");
        if (TextUtils.isEmpty(version)) {
            LogUtils.e(TAG, "loadWebViewUrl() >>><<< version==null, load form assert");
            // Load the local file url
            mWebView.loadUrl(index);
        } else {
            // 有版本在加载的时候显示静态包页面
            String staticPackagePath = FileUtils.getStaticPackageDir() + "/index.html";
            String localUrl = "file:///" + staticPackagePath;
            // A recorded version whose index.html is gone falls back to the asset page. It also
            // clears the version preference and starts downLoadStaticPackage with the application
            // context.
            if (FileUtils.isFileExist(staticPackagePath)) {
                LogUtils.d(TAG, "loadWebViewUrl() >>><<< load from:" + localUrl);
                mWebView.loadUrl(localUrl);
            } else {
                LogUtils.d(TAG, "loadWebViewUrl() >>><<< local index.html is null, load from asserts:"
                        + index);
                mWebView.loadUrl(index);// 加载assets下的index.html
                SharedPreferencesUtil.remove("softPackageVersion");
                downLoadStaticPackage(getApplicationContext());
            }
        }
    }


    /**
     * 判断要跳转的url是否为 openapp.jdmobile 协议，是则交给系统打开，不在 WebView 中加载
     *
     * @param str
     * @return
     */
    final boolean check(String str) {
        // Returns true when the URL's scheme, lower-cased, starts with "openapp.jdmobile". It then
        // starts an ACTION-less intent carrying the URI, unless the activity is finishing. A
        // launch failure is logged, and the method still returns true so the WebView does not load
        // the link.
        LogUtils.i(TAG, "------ check() ------>");
        // parse value of url
        Uri checkUrl = Uri.parse(str);
        LogUtils.i(TAG, "------ check(),start checkUrl :" + checkUrl);
        if (checkUrl.getScheme().toLowerCase().startsWith("openapp.jdmobile")) {
            Intent intent_intercept = new Intent();
            intent_intercept.setData(checkUrl);
            ActivityChatting act = this;

            if (act != null) {
                try {
                    if (!act.isFinishing()) {
                        act.startActivity(intent_intercept);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }

            return true;
        } else {
            LogUtils.i(TAG, "<------ check() ------");
            return false;
        }
    }

    /**
     * 传递参数表情到Web
     */
    final void initSmileyMap() {
        /* 传递参数到Web */
        Map mSmileyMap = SmileManager.mSmileyMap;
        // An empty or null smiley table schedules another push 1 s later through code 1. The
        // current table, even empty, is still sent now.
        if (mSmileyMap == null || mSmileyMap.isEmpty()) {
            mMyHandler.sendEmptyMessageDelayed(HANDLER_LOAD_EMOTICONS, 1000);
        }
        ModelSdkBase smile = ProtocolFactory.createIconMapBuild("buildIconMap", mSmileyMap);
        String json = JsonUtils.getInstance().toJson(smile);
        mJSCallback.callJs(json);
    }

    /**
     * 发送欢迎招呼语
     */
    private void sendContent() {
        // Sends the launch greeting once per instance. Text passed in by the launcher goes out as
        // given, plus an order suffix or, failing that, a product suffix; in a robot session
        // without text a default greeting built from the user pin is used. A CHAT session with no
        // text sends nothing, but the one-shot flag is still set.
        LogUtils.d(TAG, "sendContent");
        if (mIsSendHello) {
            return;
        }
        LogUtils.d(TAG, "realSendContent");
        mIsSendHello = true;
        if (!TextUtils.isEmpty(mContent)) {
            // The order id wins over pid. Worked case: with both orderId and pid set, only the
            // order suffix is appended.
            if (!TextUtils.isEmpty(mOrderId)) {
                mContent += " " + getString(R.string.say_hello_orderid, mOrderId);
            } else if (!TextUtils.isEmpty(mPid)) {
                mContent += " " + getString(R.string.say_hello_pid, mPid);
            }
            // sendHello stores and shows the message for CHAT sessions only. mContent is cleared
            // afterwards, so a later reload button that resends mContent sends nothing.
            sendHello(mContent, mSessionType);
            mContent = "";
        } else if (EnumSessionType.JIMI.value().equals(mSessionType)) {
            // JIMI对话使用默认招呼语
            mContent = getString(R.string.say_hello, mUser.pin);
            if (!TextUtils.isEmpty(mOrderId)) {
                mContent += " " + getString(R.string.say_hello_orderid, mOrderId);
            } else if (!TextUtils.isEmpty(mPid)) {
                mContent += " " + getString(R.string.say_hello_pid, mPid);
            }
            sendHello(mContent, mSessionType);
            mContent = "";
        }
    }

    /**
     * JIMI对话的招呼语
     */
    private void sayHello() {
        // Builds the default greeting with the same order-first suffix rule as sendContent, but
        // sends it without a database row or a page message. It does not check or set
        // mIsSendHello.
        LogUtils.d(TAG, "sayHello");
        String sayHello = getString(R.string.say_hello, mUser.pin);
        if (!TextUtils.isEmpty(mOrderId)) {
            sayHello += " " + getString(R.string.say_hello_orderid, mOrderId);

        } else if (!TextUtils.isEmpty(mPid)) {
            sayHello += " " + getString(R.string.say_hello_pid, mPid);
        }

        sendHelloNotSaveAndShow(sayHello, mSessionType);
    }

    /**
     * Loads the newest pageSize local messages and splits them by read state. Read messages go to
     * the page through actionCallback as cached history, and unread ones go oldest-first through
     * callJs as new messages. It also sets the local and server paging cursors and finally sets
     * mIsInitData. Empty pin or venderId returns before the flag is set.
     */
    private void initData(int pageSize) {
        LogUtils.d(TAG, "initData");
        if (TextUtils.isEmpty(mUser.pin) || TextUtils.isEmpty(mVenderId)) {
            LogUtils.d(TAG, "initData -------- pin or venderId is null");
            return;
        }
        ArrayList<jd.cdyjy.jimcore.db.bean.Msg> msgs = DaoMsg.findMsgs(mUser.pin, mVenderId, pageSize);
        ArrayList<jd.cdyjy.jimcore.db.bean.Msg> noReadlist = new ArrayList<>();
        ArrayList<jd.cdyjy.jimcore.db.bean.Msg> readlist = new ArrayList<>();
        if (msgs == null || msgs.isEmpty()) {
            /*
             无消息时，回传空的缓存列表
             */
            ModelSdkBase modelMsg = ProtocolFactory.createCacheMsgShow(new ArrayList<Msg>());
            String json = GsonFactory.getInstance().toJson(modelMsg);
            mJSCallback.actionCallback(json);
            jd.cdyjy.jimcore.db.bean.Msg msg = DaoMsg.findLastMsgToLocal(mUser.pin, mVenderId, pageSize);
            if (msg != null) {
                mLastUUidToLocal = msg.UUID;
            }
        } else {
            for (Msg itemMsg : msgs) {
                if (itemMsg.readed == EnumMessageReadStatus.READ.value()) {
                    readlist.add(itemMsg);
                } else {
                    noReadlist.add(itemMsg);
                }

                // Template messages stored without component HTML start a template download for
                // their row.
                if ("template".equals(itemMsg.body_type)
                        && !ProtocolConvertBeanUtils.hasComponentHtml(itemMsg.originalProtocol)) {
                    requestTemplate(itemMsg);
                }
            }

            if (!readlist.isEmpty()) {
                ModelSdkBase modelMsg = ProtocolFactory.createCacheMsgShow(readlist);
                String json = GsonFactory.getInstance().toJson(modelMsg);
                mJSCallback.actionCallback(json);
            }

            if (!noReadlist.isEmpty()) {
                // 未读的页面刷新
                Collections.reverse(noReadlist);// 反转
                ModelSdkBase modelMsg = ProtocolFactory
                        .createChatMsgShow(noReadlist);
                String json = GsonFactory.getInstance().toJson(modelMsg);
                mJSCallback.callJs(json);
            }

            jd.cdyjy.jimcore.db.bean.Msg msg = DaoMsg.findLastMsgToLocal(mUser.pin, mVenderId, pageSize);
            if (msg != null) {
                mLastUUidToLocal = msg.UUID;
            }

            // Own messages that never reached MSG_SUCCESS are skipped when choosing the server
            // cursor. Worked case: if the newest is our failed send and the next is a received
            // reply, the reply's UUID and timestamp become the cursor.
            Collections.reverse(msgs);// 从最新的开始
            for (jd.cdyjy.jimcore.db.bean.Msg msgItem : msgs) {
                if ((msgItem.from_pin.equals(mUser.pin)) && (msgItem.state != EnumMessageSendStatus.MSG_SUCCESS
                        .value())) {
                    continue;
                }

                mLastUUidToServer = msgItem.UUID;
                mLastTimestamp = msgItem.timestamp;
                break;
            }
        }

        mIsInitData = true;
    }

    /**
     * Serves the page's request for older history. Online, it hands the cursors to code 8, which
     * asks the server when the core state is 6 and reads locally otherwise. Offline, it reads
     * locally here. pageSize is the count the page sent.
     */
    private void pullRefreshData(final String lastUUidToLocal, final String lastUUidToServer, final long lastTimestamp
            , final int pageSize) {
        if (NetUtil.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putString("lastUUidToServer", lastUUidToServer);
            bundle.putString("lastUUidToLocal", lastUUidToLocal);
            bundle.putLong("lastTimestamp", lastTimestamp);
            bundle.putInt("pageSize", pageSize);
            Message msg = Message.obtain();
            msg.obj = bundle;
            msg.what = 8;
            mMyHandler.sendMessage(msg);
        } else {
            // 走缓存
            ArrayList<jd.cdyjy.jimcore.db.bean.Msg> msgs = null;
            // Without a local cursor, the newest page is read. With one, messages are read
            // relative to that message's stored time, and the cursor then moves to the oldest
            // message returned.
            if (TextUtils.isEmpty(lastUUidToLocal)) {
                msgs = DaoMsg.findMsgs(mUser.pin, mVenderId, pageSize);
                jd.cdyjy.jimcore.db.bean.Msg msg = DaoMsg.findLastMsgToLocal(mUser.pin, mVenderId, pageSize);
                if (msg != null) {
                    mLastUUidToLocal = msg.UUID;
                }
            } else {
                long time = DaoMsg.finddateTimeByUUID(mUser.pin, lastUUidToLocal);
                msgs = DaoMsg.findMsgs(mUser.pin, mVenderId, time, pageSize);
                jd.cdyjy.jimcore.db.bean.Msg msg = DaoMsg.findLastMsgToLocal(mUser.pin, mVenderId, time
                        , pageSize);
                if (msg != null) {
                    mLastUUidToLocal = msg.UUID;
                }
            }

            // A null result still sends an empty cache list, so the page's pull-to-refresh
            // completes.
            if (msgs != null) {

                for (Msg msg : msgs) {
                    if ("template".equals(msg.body_type)
                            && !ProtocolConvertBeanUtils.hasComponentHtml(msg.originalProtocol)) {
                        requestTemplate(msg);
                    }
                }
                ModelSdkBase modelMsg = ProtocolFactory.createCacheMsgShow(msgs);
                String json = GsonFactory.getInstance().toJson(modelMsg);
                mJSCallback.actionCallback(json);
            } else {
                ModelSdkBase modelMsg = ProtocolFactory.createCacheMsgShow(new ArrayList<Msg>());
                String json = GsonFactory.getInstance().toJson(modelMsg);
                mJSCallback.actionCallback(json);
            }
        }
    }

    /**
     * 请求模版信息
     *
     * @param answer
     */
    private void requestTemplate(final TcpDownAnswer answer) {
        // Downloads the template named by the answer's tid and tversion. TemplateCallBack receives
        // the stored row found by the answer's id, which may be null. The request carries the
        // "getTemplate.action" tag that onDestroy cancels.
        LogUtils.d(TAG, "requestTemplate");
        if (answer == null) {
            LogUtils.d(TAG, "requestTemplate---> baseMessage is null");
            return;
        }
        GetRequest getRequest = Http.get();
        getRequest.param("componentCode", answer.body.tid);
        getRequest.param("version", answer.body.tversion);
        getRequest.param("source", "jimitwo_service_smart_sdk");
        getRequest.tag("getTemplate.action");
        getRequest.url("https://cdn.example/proxy/jimiTemplate/template/getTemplate.action").build().call(new TemplateCallBack(this, DaoMsg.findMsgByUUID(answer.id)));
    }

    /** 异步加载模版: fetches the html of a stored template message that has none. */
    void asincLoadTemplate(TcpDownAnswer answer) {
        requestTemplate(answer);
    }

    /**
     * 请求模版信息
     *
     * @param baseMessage
     */
    private void requestTemplate(final Msg baseMessage) {
        // Same download, keyed by the tid and version saved on a stored row. A null row is
        // skipped.
        LogUtils.d(TAG, "requestTemplate");
        if (baseMessage == null) {
            LogUtils.d(TAG, "requestTemplate---> msg is null");
            return;
        }
        GetRequest getRequest = Http.get();
        getRequest.param("componentCode", baseMessage.body_tid);
        getRequest.param("version", baseMessage.body_tversion);
        getRequest.param("source", "jimitwo_service_smart_sdk");
        getRequest.tag("getTemplate.action");
        getRequest.url("https://cdn.example/proxy/jimiTemplate/template/getTemplate.action").build().call(new TemplateCallBack(this, baseMessage));
    }

    /**
     * 请求模版信息
     *
     * @param msgId
     */
    private void requestTemplate(final String msgId) {
        // Entry point for the page's nativeDownloadMessage action. It looks the row up by UUID,
        // and an empty id or an unknown id does nothing.
        LogUtils.d(TAG, "requestTemplate");
        if (TextUtils.isEmpty(msgId)) {
            LogUtils.d(TAG, "requestTemplate---> msgId is null");
            return;
        }
        Msg message = DaoMsg.findMsgByUUID(msgId);
        if (message == null) {
            LogUtils.d(TAG, "requestTemplate---> msg is null");
            return;
        }
        GetRequest getRequest = Http.get();
        getRequest.param("componentCode", message.body_tid);
        getRequest.param("version", message.body_tversion);
        getRequest.param("source", "jimitwo_service_smart_sdk");
        getRequest.tag("getTemplate.action");
        getRequest.url("https://cdn.example/proxy/jimiTemplate/template/getTemplate.action").build().call(new TemplateCallBack(this, message));
    }

    /**
     * 拉取历史记录
     *
     * @param lastUUidToLocal 本地最早的一条消息ID
     * @param lastUUidToServer 服务端最早的一条消息ID
     * @param lastTimestamp 服务端最早的一条消息时间戳
     * @param pageSize 每页的大小
     */
    private void requestSmartQuery(final String lastUUidToLocal, final String lastUUidToServer, long lastTimestamp,
                                   final int pageSize) {
        // Fetches a history page from the server for this user and vender. uuid is added only when
        // non-empty, and timestamp only when positive, so the first request has neither.
        // SmartQueryCallBack gets the local cursor and page size; the request is tagged
        // "sqsdk.do", which onDestroy cancels.
        LogUtils.d(TAG, "requestSmartQuery: >>> lastUUidToLocal:" + lastUUidToLocal + ", lastUUidToServer:" +
                lastUUidToServer
                + ",lastTimestamp:" + lastTimestamp + ", pageSize:" + pageSize);
        GetRequest getRequest = Http.get();
        getRequest.param("customer", mUser.pin);
        getRequest.param("venderId", mVenderId);
        getRequest.param("pageSize", pageSize);
        if (!TextUtils.isEmpty(lastUUidToServer)) {
            getRequest.param("uuid", lastUUidToServer);
        }
        if (lastTimestamp > 0) {
            getRequest.param("timestamp", lastTimestamp);
        }
        getRequest.param("pin", mUser.pin);
        getRequest.param("appId", "YOUR_APP_ID");
        getRequest.param("aid", mUser.aid);
        getRequest.param("clientType", "android");
        getRequest.param("rawmsg", true);
        getRequest.tag("sqsdk.do");
        getRequest.url("https://log.example/log/sqsdk.do").build().call(new SmartQueryCallBack(this, lastUUidToLocal, pageSize));
    }

    /**
     * 开始重连
     */
    private void reloadChatInfo() {
        // Redraws the connection banner from the core state. If called off the main thread it
        // reposts itself with runOnUiThread, and after isDestroyed it does nothing. It first shows
        // the warning banner with the title restored, then adjusts for the state.
        LogUtils.d(TAG, "reloadChatInfo");
        if (isDestroyed) {
            return;
        }

        dismissLoading();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showConnectStatus();
            showIv();
            setIvResource(R.drawable.jd_ics_sdk_warning);
            hideConnectLoading();

            // 更新tvReload,loading,ResponseStatus
            int coreState = BinderProxyClient.proxyUpdateCoreState();
            LogUtils.d(TAG, "reloadChatInfo>>>coreState：" + coreState);
            // States 1 and 2 swap the warning banner for the title spinner.
            if (coreState == 1) {
                if (connectStatusVisible()) {
                    hideConnectStatus();
                }
                showConnectLoading();
            } else if (coreState == 2) {
                if (connectStatusVisible()) {
                    hideConnectStatus();
                }
                showConnectLoading();
            } else if (coreState == 3 || coreState == 4 || coreState == 5) {
                String strErro;
                if (coreState == 5) {
                    strErro = (getString(R.string.auth_error));
                } else {
                    strErro = (getString(R.string.server_error));
                }
                setConnectStatusTips(strErro);
                showTvReload(view -> BinderProxyClient.proxyReconnectAsync());
            } else {
                LogUtils.d(TAG, "reloadChatInfo>>>" + R.string.connet_error);
                setConnectStatusTips(getString(com.jd.lib.icssdk.R.string.connet_error));
                showTvReload(view -> BinderProxyClient.proxyReconnectAsync());
            }
        } else {
            // 必须放到主线程里
            runOnUiThread(() -> reloadChatInfo());
        }
    }

    /**
     * 开始重连
     */
    void reloadChatInfo(final boolean sayHello) {
        // Same redraw as reloadChatInfo(). The one difference is the fall-through state: its
        // reload button reconnects when sayHello is true and resends mContent as a greeting when
        // it is false. The get_chat_info failure paths pass false.
        LogUtils.d(TAG, "reloadChatInfo---->sayHello：" + sayHello);
        if (isDestroyed) {
            return;
        }

        dismissLoading();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showConnectStatus();
            showIv();
            setIvResource(R.drawable.jd_ics_sdk_warning);
            hideConnectLoading();

            // 初始化ResponseStatus和EditLoading
            int coreState = BinderProxyClient.proxyUpdateCoreState();
            LogUtils.d(TAG, "reloadChatInfo>>>coreState：" + coreState);
            if (coreState == 1) {
                // 连接中, 仅显示loading
                if (connectStatusVisible()) {
                    hideConnectStatus();
                }
                showConnectLoading();
            } else if (coreState == 2) {
                if (connectStatusVisible()) {
                    hideConnectStatus();
                }
                showConnectLoading();
            } else if (coreState == 3 || coreState == 4 || coreState == 5) {
                String strErro;
                if (coreState == 5) {
                    strErro = (getString(R.string.auth_error));
                } else {
                    strErro = (getString(R.string.server_error));
                }
                setConnectStatusTips(strErro);
                showTvReload(view -> BinderProxyClient.proxyReconnectAsync());
            } else {
                LogUtils.d(TAG, "reloadChatInfo>>>" + R.string.connet_error);
                setConnectStatusTips(getString(R.string.connet_error));
                showTvReload(view -> {
                    if (sayHello) {
                        // 重新连接服务
                        BinderProxyClient.proxyReconnectAsync();
                    } else {
                        // sendHello returns early on empty text, so after mContent has been
                        // cleared this tap sends nothing.
                        sendHello(mContent, mSessionType);
                    }
                });
            }
        } else {
            // 必须放到主线程里
            runOnUiThread(() -> reloadChatInfo(sayHello));
        }
    }

	/**
	 * Reapplies the saved bundle through setIpcTransferObject, which also makes it the new
	 * mBundle. The saved pin and aid fill mUser only where the current values are empty, so
	 * fresher values set by onCreate are kept.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtils.d("ActivityChatting", "onRestoreInstanceState() <<<");

		if (null != savedInstanceState) {
			LogUtils.d("ActivityChatting", "onRestoreInstanceState() >>><<< null != savedInstanceState");
			setIpcTransferObject(savedInstanceState);

			if (savedInstanceState != null) {
				UserInfo userInfo = savedInstanceState.getParcelable("mUser");
				if (userInfo != null && TextUtils.isEmpty(mUser.pin)) {
					mUser.pin = userInfo.pin;
				}

				if (userInfo != null && TextUtils.isEmpty(mUser.aid)) {
					mUser.aid = userInfo.aid;
				}
			}
		}

		LogUtils.d("ActivityChatting", "onRestoreInstanceState() <<<");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.d("ActivityChatting", "onSaveInstanceState() >>> ");
		if (null != mIpcTransferObject) {
			LogUtils.d("ActivityChatting", "onSaveInstanceState() >>><<< null != mIpcTransferObject");
			outState.putParcelable("mIpcTransferObject", mIpcTransferObject);
			String ipcJson = GsonFactory.getInstance().toJson(mIpcTransferObject, IpcTransferObject.class);
			if (!TextUtils.isEmpty(ipcJson)) {
				SharedPreferencesUtil.putString("ipc_obj", ipcJson);
			}
		}

		if (null != mNewChatInfo && mNewChatInfo.size() > 0) {
			String newChatInfoJson = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
			if (!TextUtils.isEmpty(newChatInfoJson)) {
				SharedPreferencesUtil.putString("newChatInfoJson", newChatInfoJson);
			}
		}

		if (null != mOldChatInfo && mOldChatInfo.size() > 0) {
			String oldChatInfoJson = ProtocolConvertBeanUtils.map2Json(mOldChatInfo);
			if (!TextUtils.isEmpty(oldChatInfoJson)) {
				SharedPreferencesUtil.putString("oldChatInfo", oldChatInfoJson);
			}
		}

		if (null != mUser && !TextUtils.isEmpty(mUser.pin) && !TextUtils.isEmpty(mUser.aid)) {
			outState.putParcelable("mUser", mUser);
		}

		LogUtils.d("ActivityChatting", "onSaveInstanceState() <<< ");
	}

	/**
	 * Copies launch parameters from the bundle into fields, rebuilds mOldChatInfo from them, and
	 * merges mOldChatInfo with mNewChatInfo. mBundle is replaced whenever the bundle is non-null,
	 * even if it holds no launch object. Exceptions are logged and leave whatever was assigned
	 * before the failure.
	 */
	private void setIpcTransferObject(Bundle bundle) {
		try {
			if (bundle != null) {
				mBundle = bundle;
				mIpcTransferObject = bundle.getParcelable("mIpcTransferObject");

				if (mIpcTransferObject != null) {
					// mUser.pin is overwritten with the launch object's pin, even when that pin is
					// empty.
					mUser.pin = mIpcTransferObject.pin;
					mFrom = mIpcTransferObject.from;
					IpcTransferObject.UnifiedEntry unifiedEntry = mIpcTransferObject.body;

					if (null != unifiedEntry) {
						mContent = unifiedEntry.content;

						mEntry = unifiedEntry.entry;

						mGroupId = unifiedEntry.groupId;

						mVenderId = unifiedEntry.venderId;

						mOrderId = unifiedEntry.orderId;

						mPid = unifiedEntry.pid;

						mVenderAppId = unifiedEntry.appId;

						mSessionType = unifiedEntry.sessionType;

						mVenderAvatar = unifiedEntry.avatar;

						mVenderName = unifiedEntry.venderName;

						mVenderLabel = unifiedEntry.venderLabel;

						mOldChatInfo.put("entry", mEntry);
						mOldChatInfo.put("groupId", mGroupId);
						mOldChatInfo.put("venderId", mVenderId);
						mOldChatInfo.put("orderId", mOrderId);
						mOldChatInfo.put("pid", mPid);
					}
				} else {
					// Without a launch object, the map is filled from the current fields, which
					// can be null.
					mOldChatInfo.put("entry", mEntry);
					mOldChatInfo.put("groupId", mGroupId);
					mOldChatInfo.put("venderId", mVenderId);
					mOldChatInfo.put("orderId", mOrderId);
					mOldChatInfo.put("pid", mPid);
				}

				mOldChatInfo.put("proVer", "smart_android_8.0.0");

				mOldChatInfo.put("appId", mVenderAppId);

				// Both maps are merged here, so ids from the launch object are present before the
				// first reply arrives.
				mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mOldChatInfo, mNewChatInfo);
			} else {
				LogUtils.d("ActivityChatting", "setIpcTransferObject():  bundle is null");
			}
		} catch (Exception e) {
			LogUtils.e("ActivityChatting", "setIpcTransferObject(): ", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.i("ActivityChatting", ">>> onCreate: currentTimeMillis is " + System.currentTimeMillis());
		mIsFirstEntry = true;

		// openSliding runs before super.onCreate. The base class defines it, so keep it ahead of
		// the super call when moving lines.
		openSliding();

		super.onCreate(savedInstanceState);

		setToolbar(R.layout.jd_ics_sdk_activity_chatting_toolbar);
		setContainer(R.layout.jd_ics_sdk_activity_chat);

		mMyHandler = new MyHandler(this);
		Intent intent = getIntent();

		if (null != intent) {
			try {
				setIpcTransferObject(intent.getBundleExtra("bundle"));
			} catch (Exception e) {
				LogUtils.e("ActivityChatting", "onCreate(): ", e);
			}
		}

		// Gives the shared MyInfo.mMy the screen's user only when nothing was set yet.
		if (null == MyInfo.mMy && null != mUser) {
			MyInfo.mMy = mUser;
		}

		treeView = (LinearLayout) findViewById(R.id.activity_main);

		treeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});

		// Starts the switch-config request. Its success path then queries the suggestion switch.
		getDDAppSwitchConfig();


		mFragmentChatBottom = (FragmentChatBottom) getSupportFragmentManager().findFragmentById(R.id.bottomBar);
		mFragmentChatBottom.initData(mUser.pin, mVenderId);

		initTitleBarView();

		// Vender id "1" starts with input suggestions switched off.
		if (TextUtils.equals(mVenderId, "1")) {
			isAssociateInputOpen = false;
		}

		mAssociateChattingContainer = (ListView) findViewById(R.id.ll_associate_chatting_container);
		mAssociateChattingContainer.setVisibility(View.VISIBLE);
		mAssociateInputAdapter = new AssociateInputAdapter(ActivityChatting.this, mAssociateInputEntityList);
		mAssociateChattingContainer.setAdapter(mAssociateInputAdapter);
		mAssociateChattingContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a suggestion maps verifyCode to an action: "200" signs in again, "201"
				// and unknown codes count as ended, and "203" means human. Worked case: "203" with
				// proFlag "2" sends sendFastReplyChangePro, but "203" with any other proFlag falls
				// through to the abTest check.
				AssociateInputEntity.PromptList promptList = mAssociateInputEntityList.get(position);
				if (null != promptList) {
					boolean isEntryHuman = false;
					boolean isNeedTransferRobot = false;
					boolean isEnded = false;
					String verifyCode = promptList.verifyCode;
					String appId = promptList.appId;
					String venderId = promptList.venderId;
					String proFlag = promptList.proFlag;

					String entryId = promptList.entryId;
					String maincptId = promptList.maincptId;
					String cptId = promptList.cptId;
					String sceneId = promptList.sceneId;
					String paidanType = promptList.paidanType;
					String abTest = promptList.abTest;
					String qType = promptList.pType;
					if ("200".equals(verifyCode)) {
						isNeedTransferRobot = true;
					} else if ("201".equals(verifyCode)) {
						isEnded = true;
					} else if ("203".equals(verifyCode)) {
						isEntryHuman = true;
					} else {
						isEnded = true;
						LogUtils.i("ActivityChatting", "initData() unknown verifyCode value:" + verifyCode);
					}

					if (isEntryHuman && "2".equals(proFlag)) {
						ServiceManager.getInstance().sendFastReplyChangePro(ActivityChatting.this, venderId, paidanType, appId);
					} else if (isNeedTransferRobot) {
						ServiceManager.getInstance().sendSignInNew(ActivityChatting.this);
					} else if (isEnded) {
						// An ended prompt that carries a scene or component id signs in again,
						// deletes the vender's stored messages and starts a fresh mNewChatInfo
						// with just those ids. The second sign-in with the chat-info JSON is sent
						// only when pType is non-empty.
						if (!TextUtils.isEmpty(entryId) || !TextUtils.isEmpty(maincptId)
								|| !TextUtils.isEmpty(cptId) || !TextUtils.isEmpty(sceneId)) {
							ServiceManager.getInstance().sendSignInNew(ActivityChatting.this);
							DaoMsg.delAllMsg(mUser.pin, venderId, appId);

							mNewChatInfo = new HashMap<String, String>();
							if (!TextUtils.isEmpty(entryId)) {
								mNewChatInfo.put("entry", entryId);
							}

							if (!TextUtils.isEmpty(maincptId)) {
								mNewChatInfo.put("maincptId", maincptId);
							}

							if (!TextUtils.isEmpty(cptId)) {
								mNewChatInfo.put("cptId", cptId);
							}

							if (!TextUtils.isEmpty(sceneId)) {
								mNewChatInfo.put("sceneId", sceneId);
							}

							String newChatinfo = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);

							if (!TextUtils.isEmpty(qType)) {
								ServiceManager.getInstance().sendSignInNew(ActivityChatting.this, venderId, newChatinfo, qType);
							}
						}
					} else if ("1".equals(abTest)) {
						ServiceManager.getInstance().sendSignInNew(ActivityChatting.this);
						DaoMsg.delAllMsg(mUser.pin, venderId, appId);
					}
					// The list is cleared after every tap, whatever action was taken.
					mAssociateInputEntityList.clear();
					mAssociateInputAdapter.notifyDataSetChanged();
				}
			}
		});
		// The counter is reset so that loadWebViewUrl's loop limit counts from this screen's first
		// load.
		mLoadWebViewCount = 0;
		initWebView();
		initTts();
		initConnectView();
		handleAction();

		try {
			LogUtils.d("ActivityChatting", "entryId.h5 >>>>>>>> " + mEntry);
		} catch (Exception e) {
		}
	}

	private void initTts() {
		// Releases any earlier engine before creating a new one. When creation succeeds, the page
		// is told with a "ttsReadyCallback" model, so it must run after initWebView.
		if (mSpeechSynthesizer != null) {
			try {
				mSpeechSynthesizer.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mSpeechSynthesizer = SpeechTtsFactory.createSpeechSynthesizer();
		if (mSpeechSynthesizer != null) {
			LogUtils.d("ActivityChatting", "createSpeechSynthesizer suceess");
			ModelSdkBase ttsReadyModel = ProtocolFactory.createTtsReadyCallback("ttsReadyCallback");
			String ttsReadyjsonModel = GsonFactory.getInstance().toJson(ttsReadyModel);
			LogUtils.d("ActivityChatting", "ttsReadyjsonModel：" + ttsReadyjsonModel);
			mJSCallback.callJs(ttsReadyjsonModel);
		}
	}

	private void initActionBar() {
		LogUtils.d("ActivityChatting", "initActionBar: >>>");
		// Forces a software layer on the action bar view before ActionBarDrawable becomes its
		// background.
		ActionBarDrawable drawable = new ActionBarDrawable(this);
		View view = findViewById(R.id.actionBar);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		view.setBackgroundDrawable(drawable);
		LogUtils.d("ActivityChatting", "initActionBar: <<<");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.i("ActivityChatting", ">>> onStart: currentTimeMillis is " + System.currentTimeMillis());
	}

	@Override
	public void onRestart() {
		super.onRestart();
		LogUtils.i("ActivityChatting", ">>> onRestart: currentTimeMillis is " + System.currentTimeMillis());
		// Marks that the screen came back from the stopped state and was not newly created.
		mIsFirstEntry = false;
	}

	@Override
	public void onResume() {
		LogUtils.i("ActivityChatting", ">>> onResume");
		super.onResume();
		// With history loaded, unread messages are marked read right away. Otherwise code 20 keeps
		// retrying until initData finishes.
		mIsForeground = true;
		if (mIsInitData) {
			handleUnReadMsg(mVenderId);
			MessageCenterReq.updateChatListItem(mVenderId);
		} else {
			mMyHandler.sendEmptyMessageDelayed(20, 200L);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");
		// Page-view event whose parameter is entry, "#2#" and venderId. Worked case: entry "e1"
		// and vender "v9" give "e1#2#v9".
		JDMtaUtils.sendPagePv(this, this, mEntry + "#2#" + mVenderId, "DongdongChat_Main", "");

		LogUtils.i("ActivityChatting", "<<< onResume");
	}

	@Override
	public void onPause() {
		LogUtils.d("ActivityChatting", "onPause() ------>");
		super.onPause();
		mIsForeground = false;
		// Also marks messages read when the screen leaves the foreground, so messages received
		// while it was shown do not stay unread.
		handleUnReadMsg(mVenderId);
		LogUtils.d("ActivityChatting", "onPause() <------");
	}

	@Override
	public void onStop() {
		LogUtils.d("ActivityChatting", "onStop() ------>");
		super.onStop();
		// Speech stops when the screen is no longer visible. The engine itself survives until
		// onDestroy.
		if (mSpeechSynthesizer != null && mSpeechSynthesizer.isSpeaking()) {
			mSpeechSynthesizer.stopSpeaking();
		}
		LogUtils.d("ActivityChatting", "onStop() <------");
	}

	@Override
	public void onDestroy() {
		// Releases speech, clears the maps and removes every pending handler message, which stops
		// the 19 and 20 poll loops. It cancels the three tagged OkHttp-style requests, then
		// detaches the WebView from its parent, removes its children and destroys it. Each WebView
		// step is guarded separately, so one failure does not skip the others.
		super.onDestroy();
		LogUtils.d("ActivityChatting", "------ onDestroy() ------>");

		if (mSpeechSynthesizer != null) {
			try {
				mSpeechSynthesizer.destroy();
				mSpeechSynthesizer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mLoadWebViewCount = 0;
		try {
			dismissLoading();
			mOldChatInfo.clear();
			mNewChatInfo.clear();
			mChatinfoIdSayHello.clear();
		} catch (Exception e) {
			LogUtils.e("ActivityChatting", "------ : onDestroy ------", e);
		}
		mMyHandler.removeCallbacksAndMessages(null);
		Http.cancle("api.do");
		Http.cancle("getTemplate.action");
		Http.cancle("sqsdk.do");

		if (null != mWebView) {
			ViewParent parent = mWebView.getParent();
			if (parent != null) {
				try {
					((ViewGroup) parent).removeView(mWebView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				mWebView.removeAllViews();
			} catch (Exception e) {
				LogUtils.i("ActivityChatting", "", e);
			}

			try {
				mWebView.destroy();
			} catch (Exception e) {
				LogUtils.i("ActivityChatting", "", e);
			}
		}

		LogUtils.d("ActivityChatting", "<------ onDestroy() ------");
	}


	@Override
	public void onClick(View v) {
		// The back button calls super.onBackPressed directly, so it skips this class's handling of
		// open panels and the floating layer.
		if (v.getId() == R.id.titleBack) {
			super.onBackPressed();
		} else if (v.getId() == R.id.shop_Right) {
			LogUtils.d("ActivityChatting", "onClick-->toshop:" + mShopedVenderId + "  " + mVenderId);
			try {
				// Opens the shop home for mShopedVenderId and then logs a click event. An
				// exception from the deep link is printed and the event is still sent.
				DeepLinkJShopHomeHelper.gotoJShopHome(getApplicationContext(), null,
						mShopedVenderId, null, null, new SourceEntity("im_dongodng", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}

			onClickMta(this, "DongdongChat_ShopAcess", mShopedVenderId);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("ActivityChatting", " onActivityResult(), resultCode=" + resultCode + " ------requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);


		// Forwards results to every FragmentChatBottom in the manager. Other and null fragments
		// are only logged.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		if (null != fragments) {
			for (Fragment f : fragments) {
				if (null != f) {
					if (f instanceof FragmentChatBottom) {
						((FragmentChatBottom) f).onActivityResult(requestCode, resultCode, data);
					} else {
						LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragment :" + f);
						LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragment not instanceof FragmentChatBottom !!");
					}
				} else {
					LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragment == null !!");
				}
			}
		} else {
			LogUtils.e("ActivityChatting", "ActivityChatting: onActivityResult() >>><<< fragments == null !!");
		}
	}

	public void saveDraft(String content) {
		// Builds a text message through the same ServiceManager factory as sendText, then stores
		// it as a draft instead of sending it. Null, empty or whitespace-only text stores nothing.
		LogUtils.d("ActivityChatting", "saveDraft: ------,content:" + content);

		if (TextUtils.isEmpty(content)) {
			LogUtils.d("ActivityChatting", "saveDraft: ------,content is null");
		} else if (content.trim().length() <= 0) {
			LogUtils.d("ActivityChatting", "saveDraft: ------,content is  '' ");
		} else {
			BaseMessage msg = null;
			if (EnumSessionType.JIMI.value().equals(mSessionType)) {
				msg = (BaseMessage) ServiceManager.getInstance()
						.sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
			} else {
				msg = (BaseMessage) ServiceManager.getInstance()
						.sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
			}

			if (null != msg
					&& ("chat_message".equals(msg.type) || "jimi_message".equals(msg.type))) {
				LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,direction:" + (msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value()));
				msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
				// The packet is rebuilt after local_chat_info is set, so the stored protocol
				// carries the current chat-info map.
				msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);

				if ("chat_message".equals(msg.type)) {
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msg:" + msg);
					BaseMessage baseMessage = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
					// The copy parsed from the packet gets the draft state. showKeyBoardByDraft
					// finds the row later by this state.
					baseMessage.state = EnumMessageSendStatus.MSG_DRAFT.value();
					baseMessage.packet = msg.packet;
					baseMessage.readed = EnumMessageReadStatus.READ.value();
					baseMessage.local_chat_info = msg.local_chat_info;
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,packet:" + baseMessage);
					Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(baseMessage);
					dbMsg.state = EnumMessageSendStatus.MSG_DRAFT.value();
					dbMsg.readed = EnumMessageReadStatus.READ.value();
					dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
					dbMsg.isShow = 1;
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,dbMsg:" + dbMsg);
					DaoMsg.saveMsg(mUser.pin, dbMsg);

					// The session list row is also updated, so the conversation list reflects the
					// draft.
					MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msgList:" + msgList);
					DaoMsgList.save(mUser.pin, msgList);
				}

				if ("jimi_message".equals(msg.type)) {
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msg:" + msg);
					BaseMessage baseMessage = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
					baseMessage.state = EnumMessageSendStatus.MSG_DRAFT.value();
					baseMessage.packet = msg.packet;
					baseMessage.readed = EnumMessageReadStatus.READ.value();
					baseMessage.local_chat_info = msg.local_chat_info;
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,packet:" + baseMessage);
					Msg dbMsg = ProtocolConvertBeanUtils.up_jimi_message_2_Msg(baseMessage);
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,dbMsg:" + msg);
					dbMsg.state = EnumMessageSendStatus.MSG_DRAFT.value();
					dbMsg.readed = EnumMessageReadStatus.READ.value();
					dbMsg.originalProtocol = ((TcpUpAsk) baseMessage).packet;
					dbMsg.isShow = 1;
					DaoMsg.saveMsg(mUser.pin, dbMsg);

					MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) baseMessage);
					LogUtils.d("ActivityChatting", "saveDraft: >>><<<<,msgList:" + msgList);
					DaoMsgList.save(mUser.pin, msgList);
				}
			}
		}
	}

    /**
     * send text msg
     *
     * @param content chat text
     */
    public void sendText(String content) {
        // Validates the text, handles debug commands, neutralizes script tags, sends the message,
        // saves it and its session row, and shows it on the page as sending. If the user has no
        // pin the screen closes, because every later step is keyed by pin.
        LogUtils.d("ActivityChatting", "sendText: ------,content:" + content);
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("ActivityChatting", "sendText: ------,content is null");
            return;
        }
        if (content.trim().length() <= 0) {
            LogUtils.d("ActivityChatting", "sendText: ------,content is  '' ");
            return;
        }
        if (mUser == null || TextUtils.isEmpty(mUser.pin)) {
            BugReporter.report(getApplicationContext(), "ActivityChatting.sendText", "", "mUser == null or mUser.pin == null", "intent");
            finish();
            return;
        }

        LogUtils.d("ActivityChatting", "sendText: ------,get_chat_info:" + mGetChatInfo);

        // These exact texts act as commands and are never sent. The database copy runs only in
        // debug builds, and the version text shows a fixed toast.
        if ("*#cpdb#*".equals(content)) {
            if (JdSdk.getInstance().getBuildConfigDebug()) {
                ToastUtil.showShortToast("Copy DB to sdcard");
                DbHelper.getInstance().copyDBToSDcrad();
            }
            return;
        }
        if ("*#chat_vender_info#*".equals(content)) {
            MessageCenterConvertUtils.chat_vender_info_http(mVenderId, mPid);
            return;
        }
        if ("*#versioncode#*".equals(content)) {
            ToastUtil.showShortToast("55");
            return;
        }
        //------------------------------------------------------------ 过滤输入的js脚本 -----
        if (content.contains("</script>") || content.contains("<script")) {
            String Scripttag = getString(R.string.smiley_13);
            String Scripttag2 = getString(R.string.smiley_15);
            content = content.replace("</script>", Scripttag);
            content = content.replace("<script", Scripttag2);
            if ((content.contains("javascript") || content.contains("JavaScript"))) {
                content = content.replace("text/javascript", "#E-s57");
                content = content.replace("text/JavaScript", "#E-s68");
            }
        }
        //--------------------------------------------------------------------------------------
        LogUtils.d("ActivityChatting", "sendText: ------,after filter content:" + content);
        // A message needs venderId, appId and sessionType. Without any one of them a toast appears
        // and nothing is built.
        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
            return;
        }
        BaseMessage msg;
        if (EnumSessionType.JIMI.value().equals(mSessionType)) {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        } else {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        }
        // A factory result of null, or of a type other than chat or robot message, stops here
        // before anything is saved.
        if (msg == null || (!"chat_message".equals(msg.type) && !"jimi_message".equals(msg.type))) {
            return;
        }
        int direction = msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                : EnumMessageDirection.RECEIVER.value();
        LogUtils.d("ActivityChatting", "sendText: >>><<<<,direction:" + direction);
        // The chat-info map must be attached before the packet is rebuilt, because the rebuilt
        // packet is what gets sent and stored.
        msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
        // 重新构建tcp报文
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        // 将状态设置为发送中
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();
        //打点统计
        if ("*#monitor#*".equals(content)) {
            ((TcpUpAsk) msg).body.content = content + ", time: " + System.currentTimeMillis();
            // The "*#monitor#*" text is reported as a trace with a timestamp added, and a
            // connect-failure upload is triggered instead of sending. It is still saved and shown
            // below.
            BugReporter.reportTrace("ActivityChatting.sendText.", "测试埋点", MessageFactory.toJson(msg), "发送消息超时埋点", msg.id, msg.aid);
            CoreModelTimline.uploadConnectFailed(null);
        } else {
            ServiceManager.getInstance().sendPacket(msg);
        }
        if ("chat_message".equals(msg.type)) {
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msg:" + msg);
            // The database row is built from the packet JSON instead of msg, so it matches what
            // was sent byte for byte.
            BaseMessage packet = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
            packet.packet = msg.packet;
            packet.state = EnumMessageSendStatus.MSG_SENDING.value();
            packet.readed = EnumMessageReadStatus.READ.value();
            packet.local_chat_info = msg.local_chat_info;
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,packet:" + packet);
            Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(packet);
            dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
            dbMsg.readed = EnumMessageReadStatus.READ.value();
            dbMsg.originalProtocol = ((TcpUpAsk) packet).packet;
            dbMsg.isShow = 1;
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,dbMsg:" + dbMsg);
            DaoMsg.saveMsg(mUser.pin, dbMsg);
            // 插入会话表
            MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msgList:" + msgList);
            DaoMsgList.save(mUser.pin, msgList);
        }
        if ("jimi_message".equals(msg.type)) {
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msg:" + msg);
            BaseMessage packet = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
            packet.packet = msg.packet;
            packet.state = EnumMessageSendStatus.MSG_SENDING.value();
            packet.readed = EnumMessageReadStatus.READ.value();
            packet.local_chat_info = msg.local_chat_info;
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,packet:" + packet);
            Msg dbMsg = ProtocolConvertBeanUtils.up_jimi_message_2_Msg(packet);
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,dbMsg:" + msg);
            dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
            dbMsg.readed = EnumMessageReadStatus.READ.value();
            dbMsg.originalProtocol = ((TcpUpAsk) packet).packet;
            dbMsg.isShow = 1;
            DaoMsg.saveMsg(mUser.pin, dbMsg);
            // 插入会话表
            MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
            LogUtils.d("ActivityChatting", "sendText: >>><<<<,msgList:" + msgList);

            DaoMsgList.save(mUser.pin, msgList);
        }
        //通过H5SDK JS接口将该消息回调js。
        TcpUpAsk msgTcp = (TcpUpAsk) msg;
        String packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msgTcp);
        ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SENDING.value(), "", direction, EnumMessageReadStatus.UNREAD.value(), msgTcp.body.url, msgTcp.body.thumbnail, msgTcp.body.width, msgTcp.body.height);
        LogUtils.d("ActivityChatting", "sendText: >>><<<<,info:" + info);
        ModelSdkBase base = ProtocolFactory.createChatMsgShow(packet, msg.type, info);
        String json = JsonUtils.getInstance().toJson(base);
        LogUtils.d("ActivityChatting", "sendText: >>><<<<,jsonModel:" + json);
        mJSCallback.callJs(json);
    }

    /**
     * send text msg
     *
     * @param content chat text
     */
    public void sendHello(String content, String sessionType) {
        // Sends a greeting whose chat info has fixed request fields: ct "3", mt "51", requestType
        // "0", and sessionFirst set to mSessionFirst or "1". The map is a copy, so mNewChatInfo is
        // left unchanged.
        LogUtils.d("ActivityChatting", "sendHello: ------,content:" + content);
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("ActivityChatting", "sendHello: ------,content is null");
            return;
        }
        if (content.trim().length() <= 0) {
            LogUtils.d("ActivityChatting", "sendHello: ------,content is  '' ");
            return;
        }

        LogUtils.d("ActivityChatting", "sendHello: ------,get_chat_info:" + mGetChatInfo);

        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
            return;
        }
        BaseMessage msg;
        // The message type follows the field mSessionType, while the saving decision below follows
        // the sessionType argument.
        if (EnumSessionType.JIMI.value().equals(mSessionType)) {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        } else {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        }
        if (msg == null || (!"chat_message".equals(msg.type) && !"jimi_message".equals(msg.type))) {
            return;
        }
        int direction = msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                : EnumMessageDirection.RECEIVER.value();
        LogUtils.d("ActivityChatting", "sendHello: >>><<<<,direction:" + direction);
        HashMap<String, String> map = new HashMap<>();
        if (mNewChatInfo != null) {
            map.putAll(mNewChatInfo);
        }
        // override the request parameters of the chat info
        try {
            // remove followed by put gives the same result as put alone on a HashMap. The try
            // blocks only log if these calls throw.
            map.remove("ct");
            map.put("ct", "3");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("mt");
            map.put("mt", "51");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("requestType");
            map.put("requestType", "0");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("sessionFirst");
            if (TextUtils.isEmpty(mSessionFirst)) {
                map.put("sessionFirst", "1");
            } else {
                map.put("sessionFirst", mSessionFirst);
            }
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(map);
        // 重新构建tcp报文
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        // 将状态设置为发送中
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();
        ServiceManager.getInstance().sendPacket(msg);

        // Robot-session greetings are sent but neither stored nor shown. Other greetings are
        // stored with isShow 0 and are still pushed to the page.
        if (!EnumSessionType.JIMI.value().equals(sessionType)) {
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,msg:" + msg);
            BaseMessage packet = (BaseMessage) GsonFactory.getInstance().formJson(msg.packet, TcpUpAsk.class);
            packet.packet = msg.packet;
            packet.state = EnumMessageSendStatus.MSG_SENDING.value();
            packet.readed = EnumMessageReadStatus.READ.value();
            packet.local_chat_info = msg.local_chat_info;
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,packet:" + packet);
            Msg dbMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(packet);
            dbMsg.state = EnumMessageSendStatus.MSG_SENDING.value();
            dbMsg.readed = EnumMessageReadStatus.READ.value();
            dbMsg.originalProtocol = ((TcpUpAsk) packet).packet;
            dbMsg.isShow = 0;
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,dbMsg:" + dbMsg);
            DaoMsg.saveMsg(mUser.pin, dbMsg);
            //通过H5SDK JS接口将该消息回调js。
            TcpUpAsk msgTcp = (TcpUpAsk) msg;
            String packet1 = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msgTcp);
            ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SENDING.value(), "", direction, EnumMessageReadStatus.UNREAD.value(), msgTcp.body.url, msgTcp.body.thumbnail, msgTcp.body.width, msgTcp.body.height);
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,info:" + info);
            ModelSdkBase base = ProtocolFactory.createChatMsgShow(packet1, msg.type, info);
            String json = JsonUtils.getInstance().toJson(base);
            LogUtils.d("ActivityChatting", "sendHello: >>><<<<,jsonModel:" + json);
            mJSCallback.callJs(json);
        }
    }

    /**
     * send text msg without saving or showing it
     *
     * @param content chat text
     */
    public void sendHelloNotSaveAndShow(String content, String sessionType) {
        // Same greeting request fields as sendHello, but the message is only sent: no database
        // row, no session row and no page message.
        LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,content:" + content);
        if (TextUtils.isEmpty(content)) {
            LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,content is null");
            return;
        }
        if (content.trim().length() <= 0) {
            LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,content is  '' ");
            return;
        }

        LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: ------,get_chat_info:" + mGetChatInfo);

        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
            return;
        }
        BaseMessage msg;
        if (EnumSessionType.JIMI.value().equals(mSessionType)) {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextJimiMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        } else {
            msg = (BaseMessage) ServiceManager.getInstance().sendTextMsg(mUser, content, mGroupId, mVenderId, mPid, mOrderId, mEntry, mVenderAppId);
        }
        if (msg == null || (!"chat_message".equals(msg.type) && !"jimi_message".equals(msg.type))) {
            return;
        }
        int direction = msg.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                : EnumMessageDirection.RECEIVER.value();
        LogUtils.d("ActivityChatting", "sendHelloNotSaveAndShow: >>><<<<,direction:" + direction);
        HashMap<String, String> map = new HashMap<>();
        if (mNewChatInfo != null) {
            map.putAll(mNewChatInfo);
        }
        // override the request parameters of the chat info
        try {
            map.remove("ct");
            map.put("ct", "3");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("mt");
            map.put("mt", "51");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("requestType");
            map.put("requestType", "0");
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        try {
            map.remove("sessionFirst");
            if (TextUtils.isEmpty(mSessionFirst)) {
                map.put("sessionFirst", "1");
            } else {
                map.put("sessionFirst", mSessionFirst);
            }
        } catch (Exception e1) {
            LogUtils.d("ActivityChatting", e1.toString());
        }
        msg.local_chat_info = ProtocolConvertBeanUtils.map2Json(map);
        // 重新构建tcp报文
        msg.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(msg);
        // 将状态设置为发送中
        msg.state = EnumMessageSendStatus.MSG_SENDING.value();
        msg.readed = EnumMessageReadStatus.READ.value();
        ServiceManager.getInstance().sendPacket(msg);
    }

    /**
     * Builds an image message with local paths and thumbnail size, and returns it without sending
     * or saving; the caller does those steps. It returns null when the service ids are missing or
     * the factory returns null. Chat sessions pass "4.1" to the factory.
     */
    public Packet sendImageMessage(String localOriginalPicturePath, String localThumbnailPath, int localThumbnailWidth, int localThumbnailHeight) {
        TcpUpAsk tcpUpAsk = null;
        LogUtils.d("ActivityChatting", "sendImageMessage: ------>");
        LogUtils.d("ActivityChatting", "sendImageMessage: ------,localOriginalPicturePath:" + localOriginalPicturePath);
        LogUtils.d("ActivityChatting", "sendImageMessage: ------,localThumbnailPath:" + localThumbnailPath);
        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mVenderAppId) || TextUtils.isEmpty(mSessionType)) {
            //提示 该服务无效
            ToastUtil.showShortToast(getString(R.string.no_service_tips));
        } else {
            if (EnumSessionType.JIMI.value().equals(mSessionType)) {
                tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendImageMsg2Jimi(mUser, mGroupId, mVenderId, mPid, mOrderId, mEntry,
                        mVenderAppId, localOriginalPicturePath, localThumbnailPath, localThumbnailWidth, localThumbnailHeight);
            } else {
                tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendImageMsg2Chat(mUser, mGroupId, mVenderId, mPid, mOrderId, mEntry,
                        mVenderAppId, localOriginalPicturePath, localThumbnailPath, localThumbnailWidth, localThumbnailHeight, "4.1");
            }
            if (tcpUpAsk != null) {
                // 将状态设置为发送中
                tcpUpAsk.state = EnumMessageSendStatus.MSG_SENDING.value();
                tcpUpAsk.readed = EnumMessageReadStatus.READ.value();
                // The direction is computed only for logging.
                if ("chat_message".equals(tcpUpAsk.type) || "jimi_message".equals(tcpUpAsk.type)) {
                    int direction = tcpUpAsk.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                            : EnumMessageDirection.RECEIVER.value();
                    LogUtils.d("ActivityChatting", "sendImageMessage: >>><<<<,direction:" + direction);
                }
                tcpUpAsk.localUrl = localOriginalPicturePath;
                tcpUpAsk.localThumbnail = localThumbnailPath;
                tcpUpAsk.localThumbnailWidth = localThumbnailWidth;
                tcpUpAsk.localThumbnailHeight = localThumbnailHeight;
                // The chat-info map must be set before the packet is rebuilt, for the same reason
                // as in sendText.
                tcpUpAsk.local_chat_info = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
                // 重新构建tcp报文
                tcpUpAsk.packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(tcpUpAsk);
                // 将状态设置为发送中
                tcpUpAsk.state = EnumMessageSendStatus.MSG_SENDING.value();
                tcpUpAsk.readed = EnumMessageReadStatus.READ.value();
            }
        }
        return tcpUpAsk;
    }

    public void recendImageMsg(BaseMessage msg) {
        LogUtils.d("ActivityChatting", "recendImageMsg");
        try {
            UploadImageUtils utils = new UploadImageUtils((TcpUpAsk) msg, mJSCallback);
            // asset urls are uploaded as they are, other urls lose the file scheme
            String filepath;
            if (((TcpUpAsk) msg).body.url.startsWith("file:///android_asset/")) {
                filepath = ((TcpUpAsk) msg).body.url;
            } else {
                filepath = ((TcpUpAsk) msg).body.url.replace("file:///", "");
            }
            LogUtils.d("ActivityChatting", "resend of img：" + filepath);
            utils.upload(filepath);
        } catch (Exception e) {
            LogUtils.e("ActivityChatting", "recendImageMsg");
        }
    }

    //将该商家的未读消息置为已读
    private void handleUnReadMsg(String venderId) {
        // Sends a read receipt for one vender and marks that vender's chat messages read locally.
        // Failures are printed and ignored, because this runs in lifecycle callbacks.
        LogUtils.d("ActivityChatting", "handleUnReadMsg: >>> ,venderId" + venderId);
        try {
            ArrayList<String> venderIds = new ArrayList<>();
            venderIds.add(venderId);
            BaseMessage message = MessageFactory.creatUpReadVenderMsg(mUser, venderIds, venderId);
            ServiceManager.getInstance().sendPacket(message);
            DaoMsg.updateChatMsgUnreadStatetoReadState(mUser.pin, venderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理H5通过JS桥发来的消息
    @Override
    public void onHandleJsMsg(final ModelJsBase msg) {
        // Dispatches a page request by its action string. Each branch first checks that msg is of
        // the matching model class, so a mismatched payload is ignored. Nothing runs once the
        // activity is destroyed.
        LogUtils.d("ActivityChatting", "onHandleJsMsg: >>> ," + "msg" + msg);
        if (this == null || checkDestroyed() || isDestroyed) {
            LogUtils.e("ActivityChatting", "onHandleJsMsg: <<< , Activity is destroy ");
            return;
        }
        if (msg == null) {
            LogUtils.w("ActivityChatting", "onHandleJsMsg: <<< , msg is null ");
            return;
        }

        if ("getCacheMsgData".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.GET_CACHE_MSG: >>><<< ");
            if (msg instanceof CacheMsgDataGet) {
                // The page's count is used as the page size for the next history page.
                int startPos = ((CacheMsgDataGet) msg).data.count;
                pullRefreshData(mLastUUidToLocal, mLastUUidToServer, mLastTimestamp, startPos);

            }
        } else if ("sendMessage".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.SEND_MSG: >>><<< ");
            if (msg instanceof MessageSendChat) {

                MessageSendChat.Data chatData = ((MessageSendChat) msg).data;
                if (chatData != null && chatData.chatMsgBody != null) {
                    //判断activity的venderId是否和数据的venderId一致
                    if (!ActivityManagerUtil.getInstance().currentActivity().equals(this)) {
                        LogUtils.d("ActivityChatting", "this is not the top activity");
                        try {
                            String chatInfo = chatData.chatMsgBody.chatinfo;
                            org.json.JSONObject chatInfoJson = new org.json.JSONObject(chatInfo);

                            String venderId = chatInfoJson.getString("venderId");
                            if (!mVenderId.equals(venderId)) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.d("ActivityChatting", "this is the top activity");

                    }
                    // A message without a type takes the current session's kind.
                    if (TextUtils.isEmpty(chatData.type)) {
                        if (EnumSessionType.CHAT.value().equals(mSessionType)) {
                            chatData.type = "chat_message";
                        } else if (EnumSessionType.JIMI.value().equals(mSessionType)) {
                            chatData.type = "jimi_message";
                        }
                    }

                    if ("chat_message".equals(chatData.type) ||
                            "jimi_message".equals(chatData.type)) {
                        Chatinfo chatinfoTemp = null;
                        HashMap map = ProtocolConvertBeanUtils.json2Map(ProtocolConvertBeanUtils.convertH5ChatinfoString2ChatinfoJson(chatData.chatMsgBody.chatinfo));
                        //与原生字典合并
                        HashMap hashMap = (HashMap) ProtocolConvertBeanUtils.mergeMap(mNewChatInfo, map);
                        String str = ProtocolConvertBeanUtils.map2Json(hashMap);
                        chatinfoTemp = (Chatinfo) GsonFactory.getInstance().formJson(str, Chatinfo.class);
                        // A robot message carrying a positive trans code switches the session to
                        // human chat: the map loses ct, mt and requestType, appId may change, and
                        // the title and page parameters are refreshed.
                        if ("jimi_message".equals(chatData.type)
                                && chatData.chatMsgBody.trans != null && chatData.chatMsgBody.trans.code > 0) {
                            // 更新mNewChatInfo
                            mNewChatInfo = (HashMap) ProtocolConvertBeanUtils.mergeMap(mNewChatInfo, map);
                            try {
                                mNewChatInfo.remove("ct");
                            } catch (Exception e) {
                                LogUtils.d("ActivityChatting", e.toString());
                            }
                            try {
                                mNewChatInfo.remove("mt");
                            } catch (Exception e) {
                                LogUtils.d("ActivityChatting", e.toString());
                            }
                            //sessionType变化了，requestType 可以移除
                            try {
                                mNewChatInfo.remove("requestType");
                            } catch (Exception e) {
                                LogUtils.d("ActivityChatting", e.toString());
                            }

                            if (chatData.chatMsgBody.trans.transInfo != null &&
                                    !TextUtils.isEmpty(chatData.chatMsgBody.trans.transInfo.appId)) {
                                mVenderAppId = chatData.chatMsgBody.trans.transInfo.appId;
                            }

                            mSessionType = EnumSessionType.CHAT.value();
                            chatData.type = "chat_message";
                            //切换后更新头部数据
                            //有可能在子线程发送消息
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                initTitleBarData();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initTitleBarData();
                                    }
                                });
                            }
                            globalParam();
                            //venderId变化时重新请求会话信息
                            if (chatinfoTemp != null && !TextUtils.isEmpty(chatinfoTemp.venderId) && !chatinfoTemp.venderId.equals(mVenderId)) {
                                mVenderId = chatinfoTemp.venderId;
                                requestChatInfoHttp(false, true);
                            }
                        }

                        if (chatinfoTemp == null) {
                            String chatInfo = ProtocolConvertBeanUtils.map2Json(mNewChatInfo);
                            chatinfoTemp = (Chatinfo) GsonFactory.getInstance().formJson(chatInfo, Chatinfo.class);
                        }
                        //msg转bean
                        TcpChatMessageBody bean = ProtocolConvertBeanUtils.tcpChatMessageBodyH52TcpChatMessageBody(chatData.chatMsgBody, chatinfoTemp);
                        BaseMessage message = null;
                        if ("chat_message".equals(chatData.type)) {
                            // An empty id creates a new message, while a page-supplied id rebuilds
                            // the same message for a resend.
                            if (TextUtils.isEmpty(chatData.id)) {
                                message = MessageFactory.createTcpUpChatMsg(mUser, "chat_message", null, mVenderAppId, bean);
                            } else {
                                //重发
                                message = MessageFactory.createTcpUpChatMsg(chatData.id, mUser, "chat_message", null, mVenderAppId, bean);
                            }
                        } else if ("jimi_message".equals(chatData.type)) {
                            if (TextUtils.isEmpty(chatData.id)) {
                                message = MessageFactory.createTcpUpJimiMsg(mUser, "jimi_message", null, mVenderAppId, bean);
                            } else {
                                //重发
                                message = MessageFactory.createTcpUpJimiMsg(chatData.id, mUser, "jimi_message", null, mVenderAppId, bean);
                            }
                        }

                        //state
                        message.state = EnumMessageSendStatus.MSG_SENDING.value();
                        message.local_chat_info = str;
                        //packet
                        String packet = ProtocolConvertBeanUtils.rebuildTcpUpPacket(message);
                        message.packet = packet;
                        // A resent image is uploaded again instead of being sent as a packet.
                        // Other messages are sent, and only new ones, without an id, are saved and
                        // echoed back to the page.
                        if (!TextUtils.isEmpty(chatData.id)
                                && "image".equals(chatData.chatMsgBody.type)) {
                            LogUtils.d("ActivityChatting", "resend img");
                            recendImageMsg(message);
                        } else {
                            ServiceManager.getInstance().sendPacket(message);
                            if (TextUtils.isEmpty(chatData.id)) {
                                BaseMessage message1 = (BaseMessage) GsonFactory.getInstance().formJson(packet, TcpUpAsk.class);
                                message1.state = EnumMessageSendStatus.MSG_SENDING.value();
                                message1.packet = packet;
                                message1.local_chat_info = message.local_chat_info;
                                Msg msgBean = null;
                                if ("chat_message".equals(chatData.type)) {
                                    msgBean = ProtocolConvertBeanUtils.up_chat_message_2_Msg(message1);
                                } else {
                                    msgBean = ProtocolConvertBeanUtils.up_jimi_message_2_Msg(message1);
                                }
                                msgBean.isShow = 1;
                                DaoMsg.saveMsg(mUser.pin, msgBean);

                                //showMsg
                                ModelSdkBase toJSModelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(msgBean);
                                String naive2h5ModelJsBase = GsonFactory.getInstance().toJson(toJSModelSdkBase);
                                naive2h5ModelJsBase = ProtocolConvertBeanUtils.convertJsonModel2H5Json(naive2h5ModelJsBase);
                                mJSCallback.callJs(naive2h5ModelJsBase);
                                // The stored original protocol is replaced with the final packet,
                                // so a later resend from the database uses the exact text that was
                                // sent.
                                DaoMsg.updateOriginalProtocol(mUser.pin, msgBean.id, packet);
                            }
                        }
                    } else if ("chat_evaluate".equals(chatData.type) || "jimi_evaluate".equals(chatData.type)) {
                        if ("chat_evaluate".equals(chatData.type)) {
                            // Evaluations embedded in sendMessage are sent without a network
                            // check. The missing proVer defaults to the fixed version string.
                            BaseMessage evaBean = MessageFactory.createTcpUpChatEvaluate(MyInfo.mMy.pin, chatData.chatMsgBody.appId
                                    , "", chatData.chatMsgBody.venderId, String.valueOf(chatData.chatMsgBody.score), null
                                    , String.valueOf(chatData.chatMsgBody.evaqId), null, TextUtils.isEmpty(chatData.chatMsgBody.proVer) ? "smart_android_8.0.0" : chatData.chatMsgBody.proVer, "", null);
                            ServiceManager.getInstance().sendPacket(evaBean);
                        } else if ("jimi_evaluate".equals(chatData.type)) {
                            BaseMessage evaJimiBean = MessageFactory.createTcpUpJimiEvaluate(MyInfo.mMy.pin, chatData.chatMsgBody.appId
                                    , chatData.chatMsgBody.venderId, MyInfo.mMy.pin, String.valueOf(chatData.chatMsgBody.score), chatData.chatMsgBody.sessionType
                                    , String.valueOf(chatData.chatMsgBody.evaqId), null, TextUtils.isEmpty(chatData.chatMsgBody.proVer) ? "smart_android_8.0.0" : chatData.chatMsgBody.proVer);
                            ServiceManager.getInstance().sendPacket(evaJimiBean);
                        }
                    }

                }
            } else if (msg instanceof MessageSendEva) {
                //分别发送TCP评价和京米评价
                MessageSendEva.Data evaData = ((MessageSendEva) msg).data;
                // The separate evaluation model is sent only while the network is available.
                // Offline, it is dropped without telling the page.
                if (evaData != null) {
                    if ("chat_evaluate".equals(evaData.type)) {
                        BaseMessage evaBean = MessageFactory.createTcpUpChatEvaluate(MyInfo.mMy.pin, evaData.body.appId
                                , evaData.body.groupId, evaData.body.venderId, evaData.body.score, evaData.body.evaluate
                                , evaData.body.evaqId, evaData.body.pid, TextUtils.isEmpty(evaData.body.proVer) ? "smart_android_8.0.0" : evaData.body.proVer, "", null);
                        //TCP发送评价数据
                        if (NetUtil.isNetworkAvailable()) {
                            ServiceManager.getInstance().sendPacket(evaBean);
                        }

                    } else if ("jimi_evaluate".equals(evaData.type)) {
                        BaseMessage evaJimiBean = MessageFactory.createTcpUpJimiEvaluate(MyInfo.mMy.pin, evaData.body.appId
                                , evaData.body.groupId, MyInfo.mMy.pin, evaData.body.score, evaData.body.sessionType
                                , evaData.body.evaqId, evaData.body.pid, TextUtils.isEmpty(evaData.body.proVer) ? "smart_android_8.0.0" : evaData.body.proVer);
                        //TCP发送评价数据
                        if (NetUtil.isNetworkAvailable()) {
                            ServiceManager.getInstance().sendPacket(evaJimiBean);
                        }
                    }
                }
            }
        } else if ("showToolbar".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.SHOW_TOOLBAR: >>><<< ");
            if (msg instanceof ToolBarSwitch) {
                final int curStatus = ((ToolBarSwitch) msg).data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } else if ("setOpenFlag".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.FLOAT_LAYER_SWITCH: >>><<< ");
            if (msg instanceof FloatingLayerSwitch) {
                // 1 makes onBackPressed close the floating layer through the page.
                mFloatStatus = ((FloatingLayerSwitch) msg).data;
            }
        } else if ("showPhotoBrowser".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.SHOW_PHOTOBROWSER: >>><<< ");

            if (msg instanceof PhotoBrowser) {
                PhotoBrowser.Data data = ((PhotoBrowser) msg).data;
                if (data != null) {
                    // A request without images opens nothing. Otherwise the viewer receives the
                    // start index and the thumbnail and full URLs of each image.
                    if (data.imgs == null || data.imgs.isEmpty()) {
                        return;
                    }

                    ArrayList<PhotoBrowser.Data.Image> lstImages = data.imgs;
                    ArrayList<Image> images = new ArrayList<>();

                    //大小图片数据解析
                    for (PhotoBrowser.Data.Image eachImg : lstImages) {
                        Image image = new Image();
                        image.setThumbnailPath(eachImg.thumb);
                        image.setImagePath(eachImg.url);
                        images.add(image);
                    }
                    Bundle b = new Bundle();
                    b.putInt("index", data.index);
                    b.putSerializable("images", images);
                    UIHelper.showImagePriview(this, b);
                }
            }
        } else if ("httpRequest".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.HTTP_PROXY: >>><<< ");
            if (msg instanceof ProxyHttpRequest) {
                ProxyHttpRequest proxyHttpRequest = (ProxyHttpRequest) msg;
                String callback = proxyHttpRequest.callback;
                String url = proxyHttpRequest.url;
                String methodType = proxyHttpRequest.method;
                String h5Info = proxyHttpRequest.h5Info;
                Map<String, String> data = proxyHttpRequest.data;

                // Proxied requests need a URL and non-empty data. When data names a venderId, that
                // id must be the current vender.
                if (TextUtils.isEmpty(url) || data == null || data.isEmpty()) {
                    return;
                }

                //带有venderId时只处理当前商家的请求
                String venderId = data.get("venderId");
                if (!TextUtils.isEmpty(venderId) && !mVenderId.equals(venderId)) {
                    return;
                }

                String useGateWay = data.get("useGateWay");
                // "1" routes the request through the gateway with data's functionId. Every data
                // entry, including useGateWay and functionId, is added as a JSON parameter. The
                // page callback gets the body on success and null on error.
                if ("1".equals(useGateWay)) {
                    HttpSetting httpSetting = new HttpSetting();
                    httpSetting.setFunctionId(data.get("functionId") == null ? "" : data.get("functionId"));
                    httpSetting.setHost(Configuration.getNgwHost());
                    httpSetting.setEffect(0);
                    httpSetting.setUseFastJsonParser(true);
                    httpSetting.setNotifyUser(false);
                    httpSetting.setConnectTimeout(5000);
                    httpSetting.putJsonParam("reqSrc", "s_android");
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        httpSetting.putJsonParam(entry.getKey(), entry.getValue());
                    }

                    httpSetting.setListener(new HttpGroup.HttpGroupSettingPorxy.OnAllListener() {
                        @Override
                        public void onEnd(HttpResponse httpResponse) {
                            mJSCallback.callJs(callback, httpResponse.getString(), h5Info);
                        }

                        @Override
                        public void onError(HttpError httpError) {
                            mJSCallback.callJs(callback, null, h5Info);
                        }

                        @Override
                        public void onReady(HttpRequest httpRequest) {

                        }
                    });

                    HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
                } else {
                    // Direct requests use "get" or "post" with data as query or form parameters.
                    // Any other method value sends nothing and never calls the callback.
                    if (methodType.equals("get")) {

                        GetRequest getBuilder = Http.get();
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            getBuilder.param(entry.getKey(), entry.getValue());
                        }

                        getBuilder.url(url).build().call(new okhttp3.callback.Callback() {
                            @Override
                            public void onError(Request request, IOException e) {
                                mJSCallback.callJs(callback, null, h5Info);
                            }

                            @Override
                            public void onSuccess(Response response, String ret) {
                                mJSCallback.callJs(callback, ret, h5Info);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                mJSCallback.callJs(callback, null, h5Info);
                            }
                        });
                    } else if (methodType.equals("post")) {

                        PostRequest postBuilder = Http.post();
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            postBuilder.param(entry.getKey(), entry.getValue());
                        }

                        postBuilder.url(url).build().call(new okhttp3.callback.Callback() {
                            @Override
                            public void onError(Request request, IOException e) {
                                mJSCallback.callJs(callback, null, h5Info);
                            }

                            @Override
                            public void onSuccess(Response response, String s) {
                                mJSCallback.callJs(callback, s, h5Info);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                mJSCallback.callJs(callback, null, h5Info);
                            }
                        });
                    }
                }
            }
        } else if ("linkRedirect".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.HTTP_LINK_REDIRECT: >>><<< ");
            if (msg instanceof LinkRedirect) {
                LinkRedirect data = (LinkRedirect) msg;
                if (data.data == null || TextUtils.isEmpty(data.data.link)) {
                    LogUtils.e("ActivityChatting", "ProtocolType.HTTP_LINK_REDIRECT: >>><<< url == null");
                    return;
                }
                // Opens the link in the app's web screen. An empty link is logged and ignored.
                UIHelper.showJdAppActivityWeb(this, data.data.link);
            } else {
                LogUtils.e("ActivityChatting", "ProtocolType.HTTP_LINK_REDIRECT: " + "msg instanceof LinkRedirect error!! >>><<< ");
            }
        } else if ("printLog".equals(msg.action)) {
            if (msg instanceof PrintLog) {
                PrintLog printlog = (PrintLog) msg;
                String data = printlog.data;
                if (!TextUtils.isEmpty(data)) {
                    LogUtils.d("ActivityChatting", "log-h5：" + data);
                }
            }
        } else if ("nativeDownloadMessage".equals(msg.action)) {
            //点击消息重发
            if (msg instanceof NativeDownLoadMsg) {
                NativeDownLoadMsg msgDownLoad = (NativeDownLoadMsg) msg;
                if (msgDownLoad.data != null) {
                    String msgId = msgDownLoad.data.msgId;
                    if (!TextUtils.isEmpty(msgId)) {
                        LogUtils.d("ActivityChatting", "resend id of template：" + msgId);
                        // Re-downloads a template for the stored message with this UUID.
                        requestTemplate(msgId);
                    }
                }
            }
        } else if ("nativeReadChatContent".equals(msg.action)) {
            Log.d("ActivityChatting", "TTS_CONTENT：" + msg.toString());
            if (msg instanceof TtsContent) {
                TtsContent ttsContent = (TtsContent) msg;
                if (!TextUtils.isEmpty(ttsContent.data)) {
                    LogUtils.d("ActivityChatting", "TTS_CONTENT:" + ttsContent.data);
                    if (null != mSpeechSynthesizer) {
                        // A non-zero return code means speaking did not start. It is only logged,
                        // and the page is not told.
                        int code = mSpeechSynthesizer.startSpeaking(ttsContent.data, new SynthesizerListener() {
                            @Override
                            public void onSpeakBegin() {

                            }

                            @Override
                            public void onBufferProgress(int i, int i1, int i2, String s) {

                            }

                            @Override
                            public void onSpeakPaused() {

                            }

                            @Override
                            public void onSpeakResumed() {

                            }

                            @Override
                            public void onSpeakProgress(int i, int i1, int i2) {

                            }

                            @Override
                            public void onCompleted(SpeechError speechError) {

                            }

                            @Override
                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                            }
                        });
                        if (code != 0) {
                            LogUtils.d("ActivityChatting", "startSpeaking  error !");

                        }
                    }

                }
            }
        } else if ("nativeStopReadChatContent".equals(msg.action)) {
            Log.d("ActivityChatting", "TTS_STOP_CONTENT：" + msg.toString());
            if (msg instanceof TtsStopContent) {
                LogUtils.d("ActivityChatting", "TTS_STOP_CONTENT:");
                if (null != mSpeechSynthesizer) {

                    mSpeechSynthesizer.stopSpeaking();

                }
            }
        } else if ("toShop".equals(msg.action)) {
            Log.d("ActivityChatting", "JUMP_SHOP：" + msg.toString());
            if (msg instanceof JumpShop) {
                LogUtils.d("ActivityChatting", "JUMP_SHOP:");
                LogUtils.d("ActivityChatting", "onClick-->toshop:" + mShopedVenderId + "  " + mVenderId);
                // The page's shop action works only when the reply named a shop vender. Unlike the
                // title-bar entrance, it sends no click event.
                if (!TextUtils.isEmpty(mShopedVenderId)) {
                    try {
                        DeepLinkJShopHomeHelper.gotoJShopHome(getApplicationContext(), null, mShopedVenderId, null, null, new SourceEntity("im_dongodng", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }


	/**
	 * The super call comes first, so child views always receive the event. On ACTION_DOWN, an open
	 * suggestion list is kept only for touches inside it or the bottom bar. Any touch above the
	 * bottom bar cancels speech input, hides the keyboard and, 250 ms later, closes open panels.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(mAssociateInputEntityList != null &&  mAssociateInputEntityList.size() != 0){
				int[] location = new int[2];
				mAssociateChattingContainer.getLocationInWindow(location);
				// A touch inside the suggestion list or the bottom bar keeps the suggestions open
				if (ev.getY() < location[1] +mAssociateChattingContainer.getHeight() + mFragmentChatBottom.getView().getHeight() && ev.getY() > location[1]){
					return true;
				}else{
					mAssociateInputEntityList.clear();
					mAssociateInputAdapter.notifyDataSetChanged();

				}
			}


			float touchY = ev.getY();
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			int[] loc = new int[2];
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment != null && fragment instanceof FragmentChatBottom) {
						FragmentChatBottom fragmentChatBottom = (FragmentChatBottom) fragment;
						if (fragmentChatBottom.getView() != null) {
							LogUtils.d("ActivityChatting", "fragmentChatBottom.getView() != null ------");
							fragmentChatBottom.getView().getLocationInWindow(loc);
							// Only touches above the bar's top edge close the input. Touches on
							// the bar itself are left to the fragment.
							if (touchY < loc[1]) {
								mFragmentChatBottom.cancelSpeechRecognizer();
								View nowFocusView = fragmentChatBottom.getActivity().getCurrentFocus();
								fragmentChatBottom.hideImm(this.getApplicationContext(), nowFocusView);
								if (fragmentChatBottom.isSmileyShow() || fragmentChatBottom.isToolShow() || fragmentChatBottom.isAudioShow()) {
									myHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											fragmentChatBottom.forceHideAllTool();
										}
									}, 250);
								}
							}
						} else {
							LogUtils.d("ActivityChatting", "fragmentChatBottom.getView() == null ------");
						}
					}
				}
			}
		}
		// Returns false on every path that reaches here. The early return inside the suggestion
		// band is the only true result.
		return false;
	}

	@Override
	public void onBackPressed() {
		LogUtils.d("ActivityChatting", "onBackPressed() ------>");
		// Open emoji, voice or tool panels are closed first. Then an open floating layer is closed
		// through the page. Only when neither applies does the screen go back.
		if (mFragmentChatBottom != null) {
			if (mFragmentChatBottom.isSmileyShow() || mFragmentChatBottom.isAudioShow() || mFragmentChatBottom.isToolShow()) {
				mFragmentChatBottom.hideToolContent();
				mFragmentChatBottom.cancelSpeechRecognizer();
			} else {
				if (mFloatStatus == 1) {
					ModelSdkBase modelSdkBase = ProtocolFactory.createFloatingLayerClose("backKeyPressed", "");
					String jsonModel1 = GsonFactory.getInstance().toJson(modelSdkBase);
					mJSCallback.callJs(jsonModel1);

				} else {
					try {
						super.onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			try {
				super.onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtils.d("ActivityChatting", "onBackPressed() <------");
	}

	public void lockContentHeight() {
		// Pins the container to its current pixel height with weight 0, so a resize cannot stretch
		// it.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRlWebview.getLayoutParams();
		params.height = mRlWebview.getHeight();
		params.weight = 0.0F;
	}

	public void unlockContentHeightDelayed(View view) {
		// After 200 ms the weight goes back to 1. The pixel height set by lockContentHeight stays
		// in the params.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout.LayoutParams) mRlWebview.getLayoutParams()).weight = 1.0F;
			}
		}, 200);
	}

	/**
	 * Sends the session parameters the page needs: ids, user, session type, names and avatars.
	 * Robot sessions use the robot name and avatar, and other sessions use the agent's, with the
	 * reply's vender avatar preferred.
	 */
	final void globalParam() {
		String jimiName;
		String jimiAvatar;
		if (EnumSessionType.JIMI.value().equals(mSessionType)) {
			jimiName = mJimiName;
			jimiAvatar = mJimiAvatar;
		} else {
			jimiName = mWaiterName;
			jimiAvatar = TextUtils.isEmpty(mVenderAvatarNew) ? mWaiterAvatar : mVenderAvatarNew;
		}

		String partner = mPid;
		// pid is sent as the partner only without an order. Worked case: pid "p1" and orderId "o1"
		// send partner "".
		if (!TextUtils.isEmpty(mPid) && !TextUtils.isEmpty(mOrderId)) {
			partner = "";
		}

		ModelSdkBase modelSdkBase = ProtocolFactory.createGlobalParamGet(
				mEntry,
				mVenderAppId,
				"im.customer",
				mVenderId,
				partner,
				mOrderId,
				"",
				"",
				"",
				mSessionType,
				mGroupId,
				"",
				mUser.pin,
				"android",
				mJimiSource,
				mUserType,
				"smart_android_8.0.0",
				"",
				mUser.aid,
				mSessionFirst,
				mUserClass,
				jimiName,
				mUserAvatar,
				jimiAvatar,
				mShopedVenderId);
		String jsonModel = GsonFactory.getInstance().toJson(modelSdkBase);
		try {
			mJSCallback.callJs(jsonModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不管成功还是失败, 发了消息都回调callback, 这里给jsbridge返回发送消息结果.
	 */
	@Override
	public void onServiceSendPacket(BaseUpMessage message) {
		// Handles the core's report on a sent packet; only TcpUpAsk messages are handled. A failed
		// send updates the message row's state and the session list row. The page then gets the
		// message with the packet's current state.
		LogUtils.d("ActivityChatting", "onServiceSendPacket() >>> packet:" + message);
		if (message == null || this == null) {
			LogUtils.d("ActivityChatting", "onServiceSendPacket() ,packet is null <<<");
			return;
		}
		if (message instanceof TcpUpAsk) {
			if (message.state == EnumMessageSendStatus.MSG_FAILED.value()) {
				LogUtils.d("ActivityChatting", "onServiceSendPacket() ,MessageSendChatStatus is MSG_FAILED <<<");
				if (((TcpUpAsk) message).body != null) {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<" + ((TcpUpAsk) message).body.content);
				} else {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<body is null");
				}
				Msg msg = DaoMsg.findMsgByUUID(message.id);
				if (msg != null && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
				} else {
					LogUtils.d("ActivityChatting", "onServiceSendPacket() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
					message.state = EnumMessageSendStatus.MSG_FAILED.value();
				}
				DaoMsg.updateState(mUser.pin, message.id, ((TcpUpAsk) message).state);
				MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) message);
				LogUtils.d("ActivityChatting", "onServiceSendPacket: >>><<<<,msgList:" + msgList);
				DaoMsgList.save(mUser.pin, msgList);
			}

			TcpUpAsk packetAsk = (TcpUpAsk) message;
			String structureJson = ProtocolConvertBeanUtils.rebuildTcpUpPacket(packetAsk);
			ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(((TcpUpAsk) message).state,
					"",
					EnumMessageDirection.SEND.value(),
					EnumMessageReadStatus.UNREAD.value(),
					packetAsk.body.url, packetAsk.body.thumbnail,
					packetAsk.body.width, packetAsk.body.height);
			LogUtils.d("ActivityChatting", "onServiceSendPacket: >>><<<<,info:" + info);
			ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(
					structureJson,
					message.type,
					info);
			String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
			LogUtils.d("ActivityChatting", "onServiceSendPacket: >>><<<<,jsonModel:" + jsonModel);
			mJSCallback.callJs(jsonModel);
		}
	}


	@Override
	public void onHandleSendMsgTimeout(Packet packet) {
		LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() packet:" + packet);
		if (packet instanceof TcpUpAsk) {
			if (((TcpUpAsk) packet).body != null) {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<" + ((TcpUpAsk) packet).body.content);
			} else {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<body is null");
			}
			Msg msg = DaoMsg.findMsgByUUID(packet.id);
			if (msg != null && msg.state == EnumMessageSendStatus.MSG_SUCCESS.value()) {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_SUCCESS: ");
			} else {
				LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() >>><<<, EnumMessageSendStatus.MSG_FAILED: ");
				packet.state = EnumMessageSendStatus.MSG_FAILED.value();
			}
			DaoMsg.updateState(mUser.pin, packet.id, packet.state);
			MsgList msgList = ProtocolConvertBeanUtils.convertTcpUpPacket2MsgList((TcpUpAsk) packet);
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,msgList:" + msgList);
			DaoMsgList.save(mUser.pin, msgList);
			int direction = ((TcpUpAsk) packet).from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection.RECEIVER.value();
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,direction:" + direction);

			TcpUpAsk upPacket = (TcpUpAsk) packet;
			String structureJson = ProtocolConvertBeanUtils.rebuildTcpUpPacket(upPacket);
			ChatMsgShow.Result.Info info = new ChatMsgShow.Result.Info(
					EnumMessageSendStatus.MSG_FAILED.value(),
					"",
					direction,
					EnumMessageReadStatus.UNREAD.value(),
					upPacket.body.url,
					upPacket.body.thumbnail,
					upPacket.body.width,
					upPacket.body.height);
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,info:" + info);
			ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(
					structureJson,
					packet.type,
					info);
			String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
			LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout: >>><<<<,jsonModel:" + jsonModel);
			mJSCallback.callJs(jsonModel);
			// Code 33 runs reLogin, which reconnects unless the core is in state 6 with pin and
			// aid set.
			mMyHandler.sendEmptyMessageDelayed(33, 1000);
		}


		LogUtils.d("ActivityChatting", "onHandleSendMsgTimeout() <<<");
	}

    @Override
    public void onServiceReceivedPacket(BaseMessage tcpDownBaseMessage) {
        LogUtils.d("ActivityChatting", "onServiceReceivedPacket() >>> , packet:" + tcpDownBaseMessage);
        LogUtils.d("ActivityChatting", "onServiceReceivedPacket() >>> , original packet:" + tcpDownBaseMessage.packet);

        // The whole dispatch runs inside one try block, so an exception in a branch is logged and
        // the remaining packet handling is skipped.
        if (tcpDownBaseMessage == null || null == this) {
            return;
        }

        try {
            // Auth result: stores the aid, shares the user through MyInfo, rechecks status after
            // 500 ms and resends page parameters. The greeting goes out now if the page and ids
            // are ready, and otherwise through the code 19 poll.
            if (tcpDownBaseMessage.type.equals("auth_result")) {
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket() >>><<< , MESSAGE_DOWN_AUTH:" + tcpDownBaseMessage.type);
                if (tcpDownBaseMessage instanceof TcpDownAuth) {
                    TcpDownAuth tcpDown = (TcpDownAuth) tcpDownBaseMessage;
                    if (tcpDown != null) {
                        mUser.aid = tcpDown.aid;
                        MyInfo.mMy = mUser;
                        LogUtils.i("ActivityChatting", "MESSAGE_DOWN_AUTH----> aid :" + mUser.aid);
                        mMyHandler.sendEmptyMessageDelayed(3, 500L);
                        globalParam();
                        LogUtils.d("ActivityChatting", "onServiceReceivedPacket >>><<<mUser.aid:" + mUser.aid);
                        if (mIsOnPageFinished) {
                            if (!TextUtils.isEmpty(mVenderId) && !TextUtils.isEmpty(mVenderAppId) && !TextUtils.isEmpty(mSessionType)) {
                                LogUtils.d("ActivityChatting", "onServiceReceivedPacket >>><<<sendContent");
                                sendContent();
                            } else {

                                mMyHandler.sendEmptyMessageDelayed(19, 100L);

                            }

                        } else {
                            mMyHandler.sendEmptyMessageDelayed(19, 100L);

                        }
                    }

                }

            } else if (tcpDownBaseMessage.type.equals("get_chat_info")) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_GET_CHAT_INFO >>><<<");
                // The 10 s timeout is cancelled for any get_chat_info packet, before the id check.
                mMyHandler.removeMessages(16);
                if (tcpDownBaseMessage instanceof TcpDownGetChatInfo) {
                    //检测chat_info对应id是否正确
                    if (!((TcpDownGetChatInfo) tcpDownBaseMessage).id.equals(mChatInfoUuid)) {
                        return;
                    }

                    mIsFailHttpGetChatInfo = false;
                    if (((TcpDownGetChatInfo) tcpDownBaseMessage).body != null) {

                        //code = 213001时，从mChatinfoIdSayHello中按chat_info的id取出是否需要打招呼
                        if ("213001".equals(((TcpDownGetChatInfo) tcpDownBaseMessage).body.code)) {
                            boolean isSayHello = false;
                            try {
                                isSayHello = mChatinfoIdSayHello.get(((TcpDownGetChatInfo) tcpDownBaseMessage).id);
                            } catch (Exception e) {
                                LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_GET_CHAT_INFO >>><<<" + e.toString());
                            }

                            if (isSayHello) {

                                // With a saved hello flag the four-argument overload runs, and the
                                // session greeting goes out when ready. Without it the
                                // two-argument private overload runs: no cache guard, and a plain
                                // launch greeting.
                                init_get_chat_info((TcpDownGetChatInfo) tcpDownBaseMessage, true, true, true);
                            } else {
                                init_get_chat_info((TcpDownGetChatInfo) tcpDownBaseMessage, true);
                            }

                            // After a TCP reply, the next code 3 first choice is the HTTP request
                            // again.
                            mIsHttpMobileGatewa = false;
                        } else {
                            reloadChatInfo(false);
                            dismissLoading();
                        }
                    } else {
                        reloadChatInfo(false);
                        BugReporter.report("ActivityChatting.onServiceReceivedPacket." + tcpDownBaseMessage.type, "tcp", "body is null", "", 0);
                    }
                }

            } else if (tcpDownBaseMessage.type.equals("jimi_message") && tcpDownBaseMessage instanceof TcpDownAnswer) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI >>><<<");
                ((TcpDownAnswer) tcpDownBaseMessage).readed = EnumMessageReadStatus.READ.value();
                ((TcpDownAnswer) tcpDownBaseMessage).state = EnumMessageSendStatus.MSG_SUCCESS.value();
                TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) tcpDownBaseMessage;
                // Robot answers for other venders, or without chat info or type, are dropped
                // before any state changes.
                if (tcpDownAnswer.body == null || tcpDownAnswer.body.chatinfo == null || TextUtils.isEmpty(tcpDownAnswer.body.chatinfo.venderId)
                        || TextUtils.isEmpty(tcpDownAnswer.body.type) || !tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId)) {
                    return;
                }
                // The answer's local chat info merges into mNewChatInfo, so later sends carry what
                // the server returned.
                HashMap<String, String> map = ProtocolConvertBeanUtils.json2Map(tcpDownAnswer.local_chat_info);
                mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mNewChatInfo, map);
                if (mIsForeground) {
                    handleUnReadMsg(mVenderId);
                    DaoMsg.update_readed(mUser.pin, tcpDownAnswer.id, EnumMessageReadStatus.READ.value());
                }


                // Template answers need component HTML. A cached template is injected into the
                // packet right away, and otherwise the template is downloaded and stored before
                // the message is shown.
                if ("template".equals(tcpDownAnswer.body.type)) {
                    final String tid = tcpDownAnswer.body.tid;
                    final String tversion = tcpDownAnswer.body.tversion;
                    if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(tversion)) {
                        Template template = DaoTemplate.findTemplate(tid, tversion);
                        if (template != null && !TextUtils.isEmpty(template.componentHtml)) {
                            tcpDownAnswer.body.componentHtml = template.componentHtml;

                            // The packet is rebuilt with the HTML inserted, and that JSON is what
                            // the page receives and what is written back to the row.
                            String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                            BaseMessage baseMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                            baseMessage.packet = json;
                            baseMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                            // 1 转换成modelSDKBase
                            ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_jimi_message_2_Msg(baseMessage));
                            String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                            // 2 更改H5中状态
                            mJSCallback.callJs(mainJson);
                            // 3 更改db状态
                            DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                            DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                        } else {
                            GetRequest httpRequest = Http.get();
                            httpRequest.param("componentCode", tid);
                            httpRequest.param("version", tversion);
                            httpRequest.param("source", "jimitwo_service_smart_sdk");
                            httpRequest.tag("getTemplate.action");
                            httpRequest.url("https://templates.example/proxy/jimiTemplate/template/getTemplate.action")
                                    .build().call(new IHttpCallback() {
                                @Override
                                public void onSucess(Object result) {
                                    if (result instanceof String) {
                                        LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI result: >>><<<" + result);
                                        Template template = null;
                                        try {
                                            template = GsonFactory.getInstance().fromJson((String) result, Template.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (null != template) {
                                            // update template info
                                            template.tid = tid;
                                            template.tversion = tversion;
                                            DaoTemplate.updateTemplate(template);

                                            String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                                            BaseMessage blankMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                                            blankMessage.packet = json;
                                            blankMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                                            // 1 转换成modelSDKBase
                                            ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_jimi_message_2_Msg(blankMessage));
                                            String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                                            // 2 更改H5中状态
                                            mJSCallback.callJs(mainJson);
                                            // 3 更改db状态
                                            DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                            DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI failed to download template !");
                                }
                            });
                        }

                    } else {
                        LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_JIMI  tid or tverion is null>>><<<");
                        // A template answer without tid or version is reported and not shown.
                        BugReporter.report("ActivityChatting.onServiceReceivedPacket", "tcp", "msg id: " + tcpDownAnswer.id, "msg of template : tid or tverion is null", 0);
                    }
                } else {
                    // Other robot answers go to the page as converted messages, and their rows are
                    // set to success.
                    ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_jimi_message_2_Msg(tcpDownAnswer));
                    String json = ProtocolConvertBeanUtils.convertJsonModel2H5Json(JsonUtils.getInstance().toJson(modelSdkBase));
                    mJSCallback.callJs(json);
                    //更改状态
                    DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                }
                if (tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId) && mIsForeground) {
                    MessageCenterReq.updateChatListItem(mVenderId);
                }


            } else if (tcpDownBaseMessage.type.equals("chat_message") && tcpDownBaseMessage instanceof TcpDownAnswer) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<<");
                try {
                    ((TcpDownAnswer) tcpDownBaseMessage).state = EnumMessageSendStatus.MSG_SUCCESS.value();
                    ((TcpDownAnswer) tcpDownBaseMessage).readed = EnumMessageReadStatus.READ.value();
                    // Rows default to unread. Only an answer for the current vender while in the
                    // foreground is shown as read.
                    int is_readed = EnumMessageReadStatus.UNREAD.value();//默认数据库存为未读
                    TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) tcpDownBaseMessage;

                    if (tcpDownAnswer.body == null || tcpDownAnswer.body.chatinfo == null || TextUtils.isEmpty(tcpDownAnswer.body.chatinfo.venderId) || TextUtils.isEmpty(tcpDownAnswer.body.type)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.type or venderId or chatinfo is null ");
                        return;
                    }
                    // An answer with neither text nor URL is ignored.
                    if (TextUtils.isEmpty(tcpDownAnswer.body.content) && TextUtils.isEmpty(tcpDownAnswer.body.url)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.url and tcpDownAnswer.body.content all null ");
                        return;
                    }
                    if (tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId) && mIsForeground) {

                        is_readed = EnumMessageReadStatus.READ.value();
                        handleUnReadMsg(mVenderId);
                        DaoMsg.update_readed(mUser.pin, tcpDownAnswer.body.chatinfo.venderId, EnumMessageReadStatus.READ.value());

                    }

                    // Answers for other venders stop here after the read check, so they never
                    // reach this page.
                    if (!tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER >>><<< : tcpDownAnswer.body.chatinfo.venderId != mVenderId ");
                        return;
                    }
                    //当前为JIMI ，切到客服
                    if (EnumSessionType.JIMI.value().equals(mSessionType) && "1".equals(mVenderId)) {
                        mSessionType = EnumSessionType.CHAT.value();
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            initTitleBarData();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initTitleBarData();
                                }

                            });
                        }
                        globalParam();
                    }

                    if ("template".equals(tcpDownAnswer.body.type)) {
                        final String tid = tcpDownAnswer.body.tid;
                        final String tversion = tcpDownAnswer.body.tversion;
                        if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(tversion)) {
                            Template template = DaoTemplate.findTemplate(tid, tversion);
                            if (template != null && !TextUtils.isEmpty(template.componentHtml)) {
                                tcpDownAnswer.body.componentHtml = template.componentHtml;

                                String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                                BaseMessage blankMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                                blankMessage.packet = json;
                                blankMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                                // 1 转换成modelSDKBase
                                ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_chat_message_2_Msg(blankMessage));
                                String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                                // 2 更改H5中状态
                                mJSCallback.callJs(mainJson);
                                // 3 更改db状态
                                DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                            } else {
                                GetRequest httpRequest = Http.get();
                                httpRequest.param("componentCode", tid);
                                httpRequest.param("version", tversion);
                                httpRequest.param("source", "jimitwo_service_smart_sdk");
                                httpRequest.tag("getTemplate.action");
                                httpRequest.url("https://templates.example/proxy/jimiTemplate/template/getTemplate.action")
                                        .build().call(new IHttpCallback() {
                                    @Override
                                    public void onSucess(Object result) {
                                        if (result instanceof String) {
                                            LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_CHAT result: >>><<<" + result);
                                            Template template = null;
                                            try {
                                                template = GsonFactory.getInstance().fromJson((String) result, Template.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (null != template) {
                                                // update template info
                                                template.tid = tid;
                                                template.tversion = tversion;
                                                DaoTemplate.updateTemplate(template);

                                                String json = ProtocolConvertBeanUtils.addJimiBodyComponentHtml2PacketJson(tcpDownAnswer.packet, template.componentHtml);
                                                BaseMessage blankMessage = (BaseMessage) GsonFactory.getInstance().formJson(json, TcpDownAnswer.class);
                                                blankMessage.packet = json;
                                                blankMessage.local_chat_info = tcpDownBaseMessage.local_chat_info;
                                                // 1 转换成modelSDKBase
                                                ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(ProtocolConvertBeanUtils.down_chat_message_2_Msg(blankMessage));
                                                String mainJson = ProtocolConvertBeanUtils.convertJsonModel2H5Json(GsonFactory.getInstance().toJson(modelSdkBase));
                                                // 2 更改H5中状态
                                                mJSCallback.callJs(mainJson);
                                                // 3 更改db状态
                                                DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                                DaoMsg.updateOriginalProtocol(mUser.pin, tcpDownAnswer.id, json);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_CHAT failed to download template");
                                    }
                                });
                            }
                        } else {
                            LogUtils.e("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_CHAT  tid or tverion is null>>><<<");
                            BugReporter.report("ActivityChatting.onServiceReceivedPacket", "tcp", "msg id: " + tcpDownAnswer.id, "msg of template : tid or tverion is null", 0);
                        }
                    } else {
                        // Direction is SEND when the answer's sender pin is the user's own,
                        // otherwise RECEIVER.
                        int fromType = tcpDownBaseMessage.from.pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value()
                                : EnumMessageDirection.RECEIVER.value();

                        String tcpDownAnswerJson = JsonUtils.getInstance().toJson(tcpDownAnswer);
                        final ChatMsgShow.Result.Info info =
                                new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SUCCESS.value(), "",
                                        fromType,
                                        is_readed,
                                        tcpDownAnswer.body.url, tcpDownAnswer.body.thumbnail,
                                        tcpDownAnswer.body.width, tcpDownAnswer.body.height
                                );
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(tcpDownAnswerJson, tcpDownAnswer.body.type, info);
                        String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(jsonModel);
                        //改为成功
                        DaoMsg.updateState(mUser.pin, tcpDownAnswer.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                    }

                    if (tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId) && mIsForeground) {
                        MessageCenterReq.updateChatListItem(mVenderId);
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (tcpDownBaseMessage.type.equals("chat_guide")) {
                LogUtils.d("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatGuide) {
                    //接收到数据直接更改发送状态为成功
                    DaoMsgList.updateState(mUser.pin, mVenderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                    TcpDownChatGuide tcpDownChatGuide = (TcpDownChatGuide) tcpDownBaseMessage;
                    if (tcpDownChatGuide.body == null || TextUtils.isEmpty(tcpDownChatGuide.body.venderId)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : body is null or venderId is empty");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_GUIDE." + tcpDownBaseMessage.type, "tcp", "body is null or venderId is empty", "", 0);
                        return;
                    }
                    // A guide is shown only for the current vender and only when it has data. It
                    // is shown with direction 1.
                    if (mVenderId.equals(tcpDownChatGuide.body.venderId)) {
                        ArrayList<TcpDownChatGuide.Body.Data> group = tcpDownChatGuide.body.data;
                        if (group != null && group.size() > 0) {

                            LogUtils.d("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<<");
                            final ChatMsgShow.Result.Info info =
                                    new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_SUCCESS.value(), "", 1,
                                            EnumMessageReadStatus.READ.value(), "", "", 0, 0);
                            ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(tcpDownBaseMessage.packet, "", info);
                            String jsonModel = ProtocolConvertBeanUtils.convertModelSdkBase2Json(JsonUtils.getInstance().toJson(modelSdkBase), 1);

                            mJSCallback.callJs(jsonModel);
                        } else {
                            LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : group is empty");
                        }
                    } else {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : mVenderId is not equal to venderId ");
                    }

                } else {
                    LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE >>><<< : TcpDownChatGuide ERROR!!");

                }
                /**
                 * 发送消息结果
                 */
            } else if (tcpDownBaseMessage.type.equals("chat_message_result")) {
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<");
                //判断只有成功才能修改状态
                boolean isSuccess = true;
                if (tcpDownBaseMessage instanceof TcpDownChatMessageResult) {
                    TcpDownChatMessageResult tcpDownChatMessageResult = (TcpDownChatMessageResult) tcpDownBaseMessage;
                    if (tcpDownChatMessageResult.body == null) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<< : body is null ");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_MESSAGE_RESULT." + tcpDownBaseMessage.type, "tcp", "body is null ", "", 0);
                        return;
                    }
                    switch (tcpDownChatMessageResult.body.code) {
                        case 1:
                            break;
                        case 179:
                            break;
                        case 180:
                            break;
                        case 182:
                            break;
                        case 183:
                            // Code 183 is a routing decision. A venderId means a human agent; a
                            // url means the robot.
                            if (null != tcpDownChatMessageResult.body.data) {
                                HashMap<String, String> paramMap = new HashMap<String, String>();
                                // 跳转到人工,venderId存在,说明此次使用人工坐席
                                if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.venderId)) {
                                    mSessionType = EnumSessionType.CHAT.value();
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        initTitleBarData();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initTitleBarData();
                                            }

                                        });
                                    }
                                    globalParam();

                                    boolean isHttpGetJimiInfo = false;
                                    // Routing to another vender removes groupId, pid and orderId
                                    // from the map and re-requests chat info with a greeting. The
                                    // same vender only greets.
                                    if (!mVenderId.equals(tcpDownChatMessageResult.body.data.venderId)) {
                                        LogUtils.d("ActivityChatting", "分流不同商家");
                                        //分流的商家和上一个商家不一样的时候将其余几个参数置空清除
                                        mNewChatInfo.remove("groupId");
                                        mNewChatInfo.remove("pid");
                                        mNewChatInfo.remove("orderId");
                                        isHttpGetJimiInfo = true;
                                    } else {
                                        LogUtils.d("ActivityChatting", "分流同一商家");
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.groupId)) {
                                        mGroupId = tcpDownChatMessageResult.body.data.groupId;
                                        paramMap.put("groupId", mGroupId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.appId)) {
                                        mVenderAppId = tcpDownChatMessageResult.body.data.appId;
                                        paramMap.put("appId", mVenderAppId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.pid)) {
                                        mPid = tcpDownChatMessageResult.body.data.pid;
                                        paramMap.put("pid", mPid);
                                    }

                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.orderId)) {
                                        mOrderId = tcpDownChatMessageResult.body.data.orderId;
                                        paramMap.put("orderId", mOrderId);
                                    }
                                    mVenderId = tcpDownChatMessageResult.body.data.venderId;
                                    paramMap.put("venderId", mVenderId);
                                    // The new ids merge into mNewChatInfo, so the greeting and
                                    // later messages carry them.
                                    mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mNewChatInfo, paramMap);
                                    if (isHttpGetJimiInfo) {
                                        requestChatInfoHttp(true, true, true);
                                    } else {
                                        sayHello();
                                    }
                                    break;

                                } else if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.url)) {

                                    LogUtils.d("ActivityChatting", "分流JIMI");
                                    // Robot routing copies the ids to fields before sayHello,
                                    // which reads mOrderId and mPid for its suffix.
                                    mSessionType = EnumSessionType.JIMI.value();
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        initTitleBarData();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initTitleBarData();
                                            }

                                        });
                                    }
                                    globalParam();
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.groupId)) {
                                        mGroupId = tcpDownChatMessageResult.body.data.groupId;
                                        paramMap.put("groupId", mGroupId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.appId)) {
                                        mVenderAppId = tcpDownChatMessageResult.body.data.appId;
                                        paramMap.put("appId", mVenderAppId);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.pid)) {
                                        mPid = tcpDownChatMessageResult.body.data.pid;
                                        paramMap.put("pid", mPid);
                                    }
                                    if (!TextUtils.isEmpty(tcpDownChatMessageResult.body.data.orderId)) {
                                        mOrderId = tcpDownChatMessageResult.body.data.orderId;
                                        paramMap.put("orderId", mOrderId);
                                    }

                                    // 在跳转到jimi之前需要先打招呼语
                                    sayHello();
                                }

                            }
                            break;
                        case 184:
                            break;
                        case 185:
                            break;
                        case 186:
                            break;
                        case 187:
                            break;
                        case 188:
                            break;
                        case 189:
                            break;
                        case 191:
                            isSuccess = false;
                            break;

                    }
                }
                if (isSuccess) {
                    tcpDownBaseMessage.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                } else {

                    tcpDownBaseMessage.state = EnumMessageSendStatus.MSG_FAILED.value();
                }
                ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.tcpDownChatResult2MsgShow(tcpDownBaseMessage);
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<,modelSdkBase:" + modelSdkBase);
                String msg_c_b_i = GsonFactory.getInstance().toJson(modelSdkBase);
                // The top screen always gets both the status update (variant 1) and the option
                // toast (variant 2). A screen underneath gets them only for its own vender.
                if (ActivityManagerUtil.getInstance().currentActivity().equals(this)) {
                    LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<this is the top activity");
                    String json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 1);
                    mJSCallback.callJs(json);
                    String option_toast_info_json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 2);
                    mJSCallback.callJs(option_toast_info_json);
                } else {
                    LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<this is not the top activity");
                    TcpDownChatMessageResult tcpDownChatMessageResult = (TcpDownChatMessageResult) tcpDownBaseMessage;
                    if (mVenderId.equals(tcpDownChatMessageResult.body.venderId)) {
                        LogUtils.d("ActivityChatting", "onServiceReceivedPacket: MESSAGE_DOWN_CHAT_MESSAGE_RESULT >>><<<<mVenderId equals packet.body.venderId");
                        String json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 1);
                        mJSCallback.callJs(json);
                        String option_toast_info_json = ProtocolConvertBeanUtils.convertModelSdkBase2Json(msg_c_b_i, 2);
                        mJSCallback.callJs(option_toast_info_json);
                    }
                }
            } else if (tcpDownBaseMessage.type.equals("chat_transfer_notice")) {
                LogUtils.d("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatTransferNotice) {
                    TcpDownChatTransferNotice tcpDownChatTransferNotice = (TcpDownChatTransferNotice) tcpDownBaseMessage;
                    if (tcpDownChatTransferNotice.body == null || TextUtils.isEmpty(tcpDownChatTransferNotice.body.fromVenderId) || TextUtils.isEmpty(tcpDownChatTransferNotice.body.venderId)) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<< : body is null or fromVenderId is null or venderId is null");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_TRANSFER_NOTICE." + tcpDownBaseMessage.type, "tcp", "body is null or fromVenderId is null or venderId is null ", "", 0);
                        return;
                    }
                    // Transfers are accepted only from the current vender. Others are reported and
                    // ignored.
                    if ((TextUtils.isEmpty(mVenderId) || !mVenderId.equals(tcpDownChatTransferNotice.body.fromVenderId))) {
                        LogUtils.e("ActivityChatting", "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_TRANSFER_NOTICE >>><<< : mVenderId is null or mVenderId is not equals fromVenderId");
                        BugReporter.report("ActivityChatting.MESSAGE_DOWN_CHAT_TRANSFER_NOTICE." + tcpDownBaseMessage.type, "tcp", "mVenderId is null or mVenderId is not equals fromVenderId ", "", 0);
                        return;
                    }

                    ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownBaseMessage), "chat_transfer_notice", null);
                    String json = GsonFactory.getInstance().toJson(modelSdkBase);
                    mJSCallback.callJs(json);
                    // A transfer to another vender switches the ids, resets mIsInitData and asks
                    // for chat info over TCP without a saved greeting flag.
                    if (!mVenderId.equals(tcpDownChatTransferNotice.body.venderId)) {
                        mVenderId = tcpDownChatTransferNotice.body.venderId;
                        if (!TextUtils.isEmpty(tcpDownChatTransferNotice.body.groupId)) {
                            mGroupId = tcpDownChatTransferNotice.body.groupId;

                        }
                        if (!TextUtils.isEmpty(tcpDownChatTransferNotice.body.appId)) {
                            mVenderAppId = tcpDownChatTransferNotice.body.appId;
                        }
                        mIsInitData = false;
                        requestChatInfo();
                    }
                }

            } else if (tcpDownBaseMessage.type.equals("chat_evaluate")) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_EVALUATE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatEvaluate) {
                    TcpDownChatEvaluate tcpDownEvaluate = (TcpDownChatEvaluate) tcpDownBaseMessage;
                    if (tcpDownEvaluate != null && tcpDownEvaluate.body != null && !TextUtils.isEmpty(tcpDownEvaluate.body.venderId) && tcpDownEvaluate.body.venderId.equals(mVenderId)) {
                        // Codes 1, 161, 162 and 163 delete the stored evaluation invitation before
                        // the result is shown.
                        if ("1".equals(tcpDownEvaluate.body.code) || "161".equals(tcpDownEvaluate.body.code) || "162".equals(tcpDownEvaluate.body.code) || "163".equals(tcpDownEvaluate.body.code)) {
                            //删除评价邀请消息
                            DaoMsg.deleteMsgByType(mUser.pin, mVenderId, "chat_invite_evaluate");
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownEvaluate), "chat_evaluate", null);
                        String json = GsonFactory.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }
            } else if (tcpDownBaseMessage.type.equals("jimi_evaluate")) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_JIMI_EVALUATE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownJimiEvaluate) {
                    TcpDownJimiEvaluate tcpDownJimiEvaluate = (TcpDownJimiEvaluate) tcpDownBaseMessage;
                    if (tcpDownJimiEvaluate != null && tcpDownJimiEvaluate.body != null && !TextUtils.isEmpty(tcpDownJimiEvaluate.body.venderId) && tcpDownJimiEvaluate.body.venderId.equals(mVenderId)) {
                        if ("1".equals(tcpDownJimiEvaluate.body.code) || "161".equals(tcpDownJimiEvaluate.body.code) || "162".equals(tcpDownJimiEvaluate.body.code) || "163".equals(tcpDownJimiEvaluate.body.code)) {
                            //删除评价邀请消息
                            DaoMsg.deleteMsgByType(mUser.pin, mVenderId, "chat_invite_evaluate");
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownJimiEvaluate), "jimi_evaluate", null);
                        String json = GsonFactory.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }
            } else if ("failure".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownFailure) {
                    TcpDownFailure tcpDownFailure = (TcpDownFailure) tcpDownBaseMessage;
                    if (tcpDownFailure != null && tcpDownFailure.body != null) {
                        if (!TextUtils.isEmpty(tcpDownFailure.body.code)) {
                            String code = tcpDownFailure.body.code;
                            LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_FAILURE >>><<< code:" + code);
                            // Codes 110 and 111 restart the status check at once (code 3).
                            if ("110".equals(code) || "111".equals(code)) {
                                LogUtils.d("ActivityChatting", "onServiceReceivedPacket: >>><<< MESSAGE_DOWN_FAILURE , MSG_REQUEST_AUTH_STATUS ");
                                mMyHandler.sendEmptyMessage(3);
                            }
                        }

                        // A failed chat or robot message is marked failed in its row and its
                        // session list row. The page is redrawn from the stored protocol, and an
                        // unknown row stops here.
                        if (!TextUtils.isEmpty(tcpDownFailure.body.type)
                                && (tcpDownFailure.body.type.equals("jimi_message")
                                || tcpDownFailure.body.type.equals("chat_message"))) {
                            DaoMsg.updateState(mUser.pin, tcpDownFailure.id, EnumMessageSendStatus.MSG_FAILED.value());
                            Msg failBodyMsg = DaoMsg.findMsgByUUID(tcpDownFailure.id);
                            if (failBodyMsg == null) {
                                return;
                            }

                            DaoMsgList.updateState(mUser.pin, failBodyMsg.body_chatinfo_venderId, EnumMessageSendStatus.MSG_FAILED.value());

                            final ChatMsgShow.Result.Info info =
                                    new ChatMsgShow.Result.Info(EnumMessageSendStatus.MSG_FAILED.value(), "",
                                            failBodyMsg.from_pin.equals(mUser.pin) ? EnumMessageDirection.SEND.value() : EnumMessageDirection
                                                    .RECEIVER.value(),
                                            EnumMessageReadStatus.UNREAD.value(),
                                            failBodyMsg.body_url, failBodyMsg.body_thumbnail,
                                            failBodyMsg.body_width, failBodyMsg.body_height
                            );
                            ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(failBodyMsg.originalProtocol, failBodyMsg.type, info);
                            String jsonModel = JsonUtils.getInstance().toJson(modelSdkBase);
                            LogUtils.d("ActivityChatting", "failure of send msg: >>><<<<,jsonModel:" + jsonModel);
                            mJSCallback.callJs(jsonModel);
                        }
                    }
                }
            } else if ("sys_msg".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_SYSTEM_INFO >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownSystemInfo) {
                    TcpDownSystemInfo tcpDownSystemInfo = (TcpDownSystemInfo) tcpDownBaseMessage;
                    if (tcpDownSystemInfo.body != null) {
                        // System info for other venders is ignored.
                        if (!mVenderId.equals(tcpDownSystemInfo.body.venderId)) {
                            return;
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(JsonUtils.getInstance().toJson(tcpDownSystemInfo), "", null);
                        String json = JsonUtils.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }
            } else if ("chat_invite_evaluate".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_INVITE_EVALUATE >>><<<");
                if (tcpDownBaseMessage instanceof TcpDownChatInviteEvaluate) {
                    TcpDownChatInviteEvaluate tcpDownChatInviteEvaluate = (TcpDownChatInviteEvaluate) tcpDownBaseMessage;
                    if (tcpDownChatInviteEvaluate.body != null) {
                        // Invitations are shown only for the current vender.
                        if (TextUtils.isEmpty(mVenderId) || !mVenderId.equals(tcpDownChatInviteEvaluate.body.venderId)) {
                            return;
                        }
                        ModelSdkBase modelSdkBase = ProtocolFactory.createChatMsgShow(GsonFactory.getInstance().toJson(tcpDownChatInviteEvaluate), ((TcpDownChatInviteEvaluate) tcpDownBaseMessage).type, null);
                        String json = GsonFactory.getInstance().toJson(modelSdkBase);
                        mJSCallback.callJs(json);
                    }
                }

            } else if ("ack".equals(tcpDownBaseMessage.type)) {
                LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK >>><<<");
                TcpDownAck json = (TcpDownAck) tcpDownBaseMessage;
                if (json.body != null) {
                    // Robot-message acks mark the session list successful and redraw the stored
                    // message. Acks of other types are only logged.
                    if ("jimi_message".equals(json.body.type)) {
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK, MESSAGE_JIMI >>><<<");
                        //接收到数据直接更改发送状态为成功
                        DaoMsgList.updateState(mUser.pin, mVenderId, EnumMessageSendStatus.MSG_SUCCESS.value());
                        Msg msg = DaoMsg.findMsgByUUID(json.id);
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< msg:" + msg);
                        ModelSdkBase modelSdkBase = ProtocolConvertBeanUtils.msg2MsgShow(msg);
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< modelSdkBase:" + modelSdkBase);
                        String modelSdkBaseJson = GsonFactory.getInstance().toJson(modelSdkBase);
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< modelSdkBaseJson:" + modelSdkBaseJson);
                        mJSCallback.callJs(modelSdkBaseJson);
                    } else {
                        LogUtils.v("ActivityChatting", " onServiceReceivedPacket(),MESSAGE_DOWN_ACK,  >>><<< msg of other:" + json.body.type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ActivityChatting", "onServiceReceivedPacket(): >>><<< exception: ", e);
        }
        LogUtils.d("ActivityChatting", "onServiceReceivedPacket() <<<");

    }

    /**
     * Overload for requests made with a greeting choice: forcedTrigger and sendContent are on, so
     * the sayHello flag picks between sayHello() and sendContent().
     */
    final void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType,
                                  boolean replaceChatinfo, boolean sayHello) {
        init_get_chat_info(tcpDownGetChatInfo, replaceSessionType, replaceChatinfo, sayHello, true, true);
    }

    /**
     * Overload for plain requests: sayHello false, forcedTrigger true, sendContent false. It ends
     * in sendContent() when the aid is known.
     */
    final void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType, boolean replaceChatinfo) {
        init_get_chat_info(tcpDownGetChatInfo, replaceSessionType, replaceChatinfo, false, true, false);
    }

    /**
     * TCP 213001 replies without a saved greeting use this overload. replaceChatinfo and
     * forcedTrigger are off, so the other-vender guard below is skipped.
     */
    private void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType) {
        init_get_chat_info(tcpDownGetChatInfo, replaceSessionType, false, false, false, false);
    }

    // 处理get_chat_info应答，更新当前会话的商家、机器人、客服等信息
    private void init_get_chat_info(TcpDownGetChatInfo tcpDownGetChatInfo, boolean replaceSessionType,
                                     boolean replaceChatinfo, boolean sayHello, boolean forcedTrigger, boolean sendContent) {
        // Applies a get_chat_info reply to fields, maps, the title, the shop entrance and the
        // page, then starts history loading and the greeting. A reply without a cache, or that
        // leaves venderId or sessionType empty, shows the reconnect banner and is reported
        // instead.
        LogUtils.d("ActivityChatting", "init_get_chat_info() >>>,replaceSessionType:" + replaceSessionType +
                ", replaceChatinfo:" + replaceChatinfo + ", sayHello:" + sayHello + ", packet:" + tcpDownGetChatInfo);
        dismissLoading();
        if (tcpDownGetChatInfo != null) {
            mGetChatInfo = tcpDownGetChatInfo;
            if (mGetChatInfo != null) {
                if (mGetChatInfo.body != null) {
                    // The banner hide (code 17) is scheduled for any reply with a body, before the
                    // reply is validated.
                    mMyHandler.sendEmptyMessageDelayed(17, 1000L);
                    if (forcedTrigger == true) {
                        if (null != mGetChatInfo.body.cache) {
                            //判断Activity是否存在,activity存在的情况下,直接判断mVenderId是否相同即可
                            if (replaceChatinfo == false && !TextUtils.isEmpty(mVenderId) //不替换
                                    && null != ActivityManagerUtil.getInstance().currentActivity()
                                    && !ActivityManagerUtil.getInstance().currentActivity().equals(this)) {

                                if (!mGetChatInfo.body.cache.vender.id.equals(mVenderId)) {
                                    // 如果响应过来的venderid 和 已有venderid 不一致 则丢弃掉
                                    LogUtils.e("ActivityChatting", "init_get_chat_info venderId different");
                                    return;
                                }
                            }
                        }
                    }

                    if (TextUtils.isEmpty(mGetChatInfo.body.sessionType)) {
                        BugReporter.reportPacketError(getApplicationContext(), "ActivityChatting.init_get_chat_info.",
                                "get_chat_info", MessageFactory.toJson(tcpDownGetChatInfo),
                                "sessionType is null");
                    }
                    // The session type is replaced only when asked. Otherwise the reply's type is
                    // used just for the check above.
                    if (replaceSessionType == true) {
                        mSessionType = mGetChatInfo.body.sessionType;
                    }
                    mUserType = mGetChatInfo.body.userType;
                    mNewChatInfo.put("userType", mUserType);
                    mUserClass = mGetChatInfo.body.userClass;
                    mNewChatInfo.put("userClass", mUserClass);
                    mSessionFirst = mGetChatInfo.body.sessionFirst;
                    if (mGetChatInfo.body.cache != null) {
                        if (mGetChatInfo.body.cache.vender != null) {
                            // The reply's vender id replaces mVenderId and re-keys the bottom
                            // fragment, so drafts and history follow the vender the server chose.
                            mVenderId = mGetChatInfo.body.cache.vender.id;
                            if (!TextUtils.isEmpty(mVenderId) && mFragmentChatBottom != null) {
                                mFragmentChatBottom.initData(mUser.pin, mVenderId);
                            }
                            mVenderName = mGetChatInfo.body.cache.vender.name;
                            mVenderAppId = mGetChatInfo.body.cache.vender.appId;
                            mVenderAvatar = mGetChatInfo.body.cache.vender.avatar;
                            mVenderShop = mGetChatInfo.body.cache.vender.mshop;
                            mVenderType = mGetChatInfo.body.cache.vender.type;
                            mVenderLabel = mGetChatInfo.body.cache.vender.label;
                            mShop = mGetChatInfo.body.cache.vender.mshop;
                            mShopedVenderId = mGetChatInfo.body.cache.vender.shopedVenderId;
                            // The shop entrance touches views, so it runs on the main thread.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                dealShopEntranceVisible();
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dealShopEntranceVisible();
                                    }
                                });
                            }
                            mNewChatInfo.put("venderId", mVenderId);
                            mNewChatInfo.put("appId", mVenderAppId);
                            // The launch parameters are merged in after venderId and appId are
                            // updated.
                            mNewChatInfo = (HashMap<String, String>) ProtocolConvertBeanUtils.mergeMap(mOldChatInfo, mNewChatInfo);
                        } else {
                            LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.vender");
                        }
                        if (mGetChatInfo.body.cache.jimi != null) {
                            mJimiAvatar = mGetChatInfo.body.cache.jimi.avatar;
                            mJimiName = mGetChatInfo.body.cache.jimi.name;
                            mJimiSource = mGetChatInfo.body.cache.jimi.source;
                            mNewChatInfo.put("source", mJimiSource);
                        } else {
                            LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.jimi");
                        }
                        if (mGetChatInfo.body.cache.waiter != null) {
                            mWaiterAvatar = mGetChatInfo.body.cache.waiter.avatar;
                            mWaiterName = mGetChatInfo.body.cache.waiter.name;
                            mWaiterStar = mGetChatInfo.body.cache.waiter.star;
                            mWaiterServed = mGetChatInfo.body.cache.waiter.served;
                        } else {
                            LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache.waiter");
                        }
                        //更新全新会话数据到会话表
                        if (!TextUtils.isEmpty(mSessionType)) {
                            try {
                                // Any session type other than CHAT is stored as JIMI.
                                if (mSessionType.equals(EnumSessionType.CHAT.value())) {
                                    DaoMsgList.updateSessionType(mUser.pin, mVenderId, EnumSessionType.CHAT.value());
                                } else {
                                    DaoMsgList.updateSessionType(mUser.pin, mVenderId, EnumSessionType.JIMI.value());
                                }
                            } catch (Throwable e) {
                                LogUtils.e("ActivityChatting", "init_get_chat_info: >>><<< exception:", e);
                            }
                        }
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            initTitleBarData();
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    initTitleBarData();
                                }
                            });
                        }
                        globalParam();//置全局变量
                        // History loads once, 100 ms after the first applied reply, through code
                        // 9.
                        if (!mIsInitData) {
                            mMyHandler.sendEmptyMessageDelayed(9, 100L);
                        }
                        LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<mUser.aid:" + mUser.aid);

                        // Without an aid the greeting waits for auth_result. With an aid it goes
                        // out now if the page is ready, otherwise through the code 19 poll.
                        if (!TextUtils.isEmpty(mUser.aid)) {
                            if (mIsOnPageFinished) {
                                // Worked case: sendContent false calls sendContent() whatever
                                // sayHello says. sendContent true with sayHello true calls
                                // sayHello().
                                if (sendContent) {
                                    if (sayHello) {
                                        sayHello();
                                    } else {
                                        sendContent();
                                    }
                                } else {
                                    sendContent();
                                }
                            } else {
                                mMyHandler.sendEmptyMessageDelayed(19, 100L);
                            }
                        }
                    } else {
                        LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body.cache");
                        if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                            reloadChatInfo();
                            BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                                    "mVenderId is null or mSessionType is null", "", 0);
                            return;
                        }
                    }
                    // Even with a cache, empty venderId or sessionType at the end shows the
                    // reconnect banner and reports the error.
                    if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                        reloadChatInfo();
                        BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                                "mVenderId is null or mSessionType is null", "", 0);
                        return;
                    }
                } else {
                    LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo.body");
                    if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                        reloadChatInfo();
                        BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                                "mVenderId is null or mSessionType is null", "", 0);
                        return;
                    }
                }
            } else {
                LogUtils.d("ActivityChatting", "init_get_chat_info >>><<<: null == mGetChatInfo");
                if (TextUtils.isEmpty(mVenderId) || TextUtils.isEmpty(mSessionType)) {
                    reloadChatInfo();
                    BugReporter.reportError("ActivityChatting.init_get_chat_info." + mGetChatInfo.type, "tcp",
                            "mVenderId is null or mSessionType is null", "", 0);
                    return;
                }
            }
            LogUtils.d("ActivityChatting", "init_get_chat_info() <<<");
        }
    }

    @Override
    public void netChangeMsg(Message msg) {
        // 4098 is handled as the network-off case, as its log names it: the network banner
        // replaces the connect banner and spinner. 4097, the network-on case, hides the banner and
        // restarts the status check.
        LogUtils.d("ActivityChatting", "netChangeMsg: >>>  msg:" + msg);
        if (msg == null) {
            return;
        }
        if (4098 == msg.what) {
            LogUtils.d("ActivityChatting", "netChangeMsg: >>><<< HANDLER_MSG_NET_OFF , MSG_REQUEST_AUTH_STATUS ");
            showNetWorkStatues();
            hideConnectStatus();
            hideConnectLoading();
        } else if (4097 == msg.what) {
            LogUtils.d("ActivityChatting", "netChangeMsg: >>><<< HANDLER_MSG_NET_ON start to login, MSG_REQUEST_AUTH_STATUS ");
            hideNetWorkStatues();
            mMyHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void inputMethodChanged() {
        LogUtils.d("ActivityChatting", "inputMethodChanged: >>><<<");
        // After an input-method change the window resizes for the keyboard and keeps it hidden
        // until requested.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void reLogin() {
        // Does nothing when the core is in state 6 with pin and aid present. Otherwise it takes
        // the pin and aid from MyInfo when the pin is empty, reconnects with aid or logs in with
        // an empty aid, and rechecks status after 500 ms. With no pin anywhere it only logs.
        LogUtils.d("ActivityChatting", "reLogin() >>>");
        if (BinderProxyClient.proxyUpdateCoreState() == 6 && mUser != null && !TextUtils.isEmpty(mUser.pin) && !TextUtils.isEmpty(mUser.aid)) {
            LogUtils.d("ActivityChatting", "reLogin() >>><<<, pin, aid not null!!");
        } else {
            if (TextUtils.isEmpty(mUser.pin)) {
                if (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                    mUser.pin = MyInfo.mMy.pin;
                    mUser.aid = MyInfo.mMy.aid;
                } else {
                    LogUtils.e("ActivityChatting", "reLogin() >>><<< user = null");
                }
            }
            if (!TextUtils.isEmpty(mUser.pin)) {
                if (!TextUtils.isEmpty(mUser.aid)) {
                    LogUtils.e("ActivityChatting", "reLogin() >>><<< aid != null, reLogin");
                    ServiceManager.getInstance().reLogin(mUser.pin, mUser.aid);
                } else {
                    LogUtils.e("ActivityChatting", "reLogin() >>><<< aid == null, login");
                    ServiceManager.getInstance().login(mUser.pin, "");
                }
                mMyHandler.sendEmptyMessageDelayed(3, 500L);
            }
        }
    }

    @Override
    public void showNetworkTips(Message msg) {
        LogUtils.i("ActivityChatting", "showNetworkTips() >>>>>>");
        // Offline, no status check is scheduled.
        if (NetUtil.isNetworkAvailable()) {
            mMyHandler.sendEmptyMessage(3);
        }
    }

    public void onClickMta(Context context, String elementId, String paramId) {
        JDMtaUtils.onClickWithPageId(context, elementId, null, paramId, "DongdongChat_Main");
    }

    public void getAssociateInputMsg(final String content) {
        // Empty input clears the list. A missing vender sends nothing. Other input is sent to
        // "getInputPrompt" with a 2 s timeout.
        if (TextUtils.isEmpty(content)) {
            refreshAssociateChattingContainer(null, "");
            return;
        } else {
            if (TextUtils.isEmpty(mVenderId)) {
                return;
            }
        }

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("getInputPrompt");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.putJsonParam("venderId", mVenderId);
        httpSetting.putJsonParam("content", content);
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "getInputPrompt request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                List<AssociateInputEntity.PromptList> promptList = null;
                try {
                    JSONObject json = httpResponse == null ? null : JSON.parseObject(httpResponse.getString());
                    // Only a reply with code 0 produces prompts. Any other reply, a parse error or
                    // a network error clears the list.
                    if (json != null && json.getIntValue("code") == 0) {
                        promptList = JSON.parseArray(json.getString("promptList"), AssociateInputEntity.PromptList.class);
                    }
                } catch (Exception e) {
                    LogUtils.e("ActivityChatting", "getInputPrompt parse exception:", e);
                }
                if (null != promptList && promptList.size() > 0) {
                    refreshAssociateChattingContainer(promptList, content);
                } else {
                    refreshAssociateChattingContainer(null, content);
                }
            }

            @Override
            public void onError(HttpError error) {
                refreshAssociateChattingContainer(null, content);
                LogUtils.i("ActivityChatting", "getInputPrompt error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    public void refreshAssociateChattingContainer(final List<AssociateInputEntity.PromptList> promptList, String content) {
        // The exposure event is sent on every refresh, including clears with empty content.
        JDMtaUtils.sendCommonData(this, "DongdongChat_InputFloatingExpo", content, "", "咚咚会话主页", mVenderId, "", "", "DongdongChat_Main");

        // The list and adapter change together on the UI thread, so the list view never sees a
        // count that disagrees with its adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("ActivityChatting",
                        "refreshAssociateChattingContainer() >>> update mAssociateInputEntityList:" + mAssociateInputEntityList);
                mAssociateInputEntityList.clear();
                if (null != promptList && promptList.size() > 0) {
                    mAssociateInputEntityList.addAll(promptList);
                }
                mAssociateInputAdapter.notifyDataSetChanged();
                LogUtils.i("ActivityChatting",
                        "refreshAssociateChattingContainer() <<< update mAssociateInputEntityList size:" + mAssociateInputEntityList.size());
            }
        });
    }

    final void possiblyResizeChildOfContent(View currentView) {
        // Compares the visible frame height with the last one seen. When at most a third of the
        // root height lies outside the visible frame, suggestions are cleared. Worked case: root
        // 1920 and visible 1800 leave 120 outside, at most 640, so suggestions clear. Visible 1200
        // leaves 720 outside and keeps them.
        Rect r = new Rect();
        currentView.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightPrevious != usableHeightNow) {
            int rootViewHeight = currentView.getRootView().getHeight();
            if (rootViewHeight - usableHeightNow <= rootViewHeight / 3) {
                mAssociateInputEntityList.clear();
                mAssociateInputAdapter.notifyDataSetChanged();
            }
            currentView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    public void showBottomDialog(int viewId) {
        // Only view id 19 opens the suggestion settings window, passing the current switch state.
        // It uses the framework fragment manager.
        if (viewId == 19) {
            FragmentAssociateBottomWindow fragmentAssociateBottomWindow = FragmentAssociateBottomWindow.getInstance();
            fragmentAssociateBottomWindow.showBottomWindow(isAssociateInputOpen);
            fragmentAssociateBottomWindow.show(getFragmentManager(), "");
        }
    }

    public void toogleAssociateSwitch(final boolean isOpen) {
        // The field and the per-user preference change before the server hears about it. The
        // server result is only logged, so a failed update keeps the local change.
        isAssociateInputOpen = isOpen;
        SharedPreferencesUtil.putBoolean(mUser.pin + "associateInputState", isOpen);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("updateInputPromptSwitch");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.putJsonParam("type", isOpen ? "1" : "0");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "updateInputPromptSwitch request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                LogUtils.i("ActivityChatting", "updateInputPromptSwitch done, open:" + isOpen);
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.i("ActivityChatting", "updateInputPromptSwitch error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    public void initAssociateInputState() {
        // Reads the server's suggestion switch into the per-user preference: true only for a code
        // 0 reply with switchOn 1, and false for other replies. A network error leaves the
        // preference unchanged, and isAssociateInputOpen is not touched here.
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("queryInputPromptSwitch");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "queryInputPromptSwitch request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JSONObject json = null;
                try {
                    json = httpResponse == null ? null : JSON.parseObject(httpResponse.getString());
                } catch (Exception e) {
                    LogUtils.e("ActivityChatting", "queryInputPromptSwitch parse exception:", e);
                }
                if (json != null && json.getIntValue("code") == 0) {
                    int switchOn = json.getIntValue("switchOn");
                    SharedPreferencesUtil.putBoolean(mUser.pin + "associateInputState", switchOn == 1);
                    LogUtils.i("ActivityChatting", "onSuc, switchOn:" + switchOn);
                } else {
                    SharedPreferencesUtil.putBoolean(mUser.pin + "associateInputState", false);
                }
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.i("ActivityChatting", "queryInputPromptSwitch error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * 查询咚咚应用的功能开关配置，完成后再查询联想输入开关
     */
    public void getDDAppSwitchConfig() {

        // Reads one switch entry from "ddAppSwitchConfig" and stores it as a boolean preference
        // named by the returned functionName, true unless switchOn is 0. Afterwards the suggestion
        // switch is always queried, even when parsing failed.
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("ddAppSwitchConfig");
        httpSetting.setHost(Configuration.getNgwHost());
        httpSetting.setEffect(0);
        httpSetting.setUseFastJsonParser(true);
        httpSetting.setNotifyUser(false);
        httpSetting.setConnectTimeout(2000);
        httpSetting.putJsonParam("reqSrc", "s_android");
        httpSetting.putJsonParam("type", "0");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.i("ActivityChatting", "ddAppSwitchConfig request start");
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                try {
                    JSONObject json = httpResponse == null ? null : JSON.parseObject(httpResponse.getString());
                    if (json != null && json.getIntValue("code") == 0) {
                        String functionName = json.getString("functionName");
                        LogUtils.i("ActivityChatting", "set funcname = " + functionName);
                        if (!TextUtils.isEmpty(functionName)) {
                            SharedPreferencesUtil.putBoolean(functionName, json.getIntValue("switchOn") != 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("ActivityChatting", "ddAppSwitchConfig parse exception:", e);
                }

                initAssociateInputState();
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.i("ActivityChatting", "ddAppSwitchConfig error:" + error);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);

    }

    @Override
    public void showLoading() {
        // Callers on network callback threads call these. The base showLoading and dismissLoading
        // run when myHandler processes the post, not on the caller's thread.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityChatting.super.showLoading();
            }
        });
    }

    @Override
    public void dismissLoading() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityChatting.super.dismissLoading();
            }
        });
    }

    /**
     * Runs the screen's timed steps by integer code and calls back into the activity. Several
     * branches repost their own code, which makes them polls; onDestroy's
     * removeCallbacksAndMessages ends those.
     */
    public static class MyHandler extends Handler {

        ActivityChatting mActivityChatting;

        MyHandler(ActivityChatting activityChatting) {
            // Stores the activity in a plain field.
            mActivityChatting = (ActivityChatting) new WeakReference(activityChatting).get();
        }

        @Override
        public void handleMessage(Message msg) {

            // Status check. Pending duplicates are removed first. State 6 turns a visible banner
            // to the connected style and, once the page is ready, requests chat info a single
            // time; later runs only schedule the banner hide. Worked case: the first run with
            // mIsHttpMobileGatewa false uses HTTP, and an HTTP error then falls back to TCP
            // because the flag is already set.
            if (msg.what == 3) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS >>><<<");
                removeMessages(3);
                int status = BinderProxyClient.proxyUpdateCoreState();
                // 核心状态 6 表示已连接
                if (status == 6) {
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideTvReload();
                        mActivityChatting.setConnectStatusBackGround(R.color.jd_ics_sdk_BBE9C0);
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.conneted));
                        mActivityChatting.showIv();
                        mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_ok);
                        mActivityChatting.hideConnectLoading();
                    }
                    LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS ,mActivityChatting.mIsOnPageFinished:>>><<<" + mActivityChatting.mIsOnPageFinished);
                    LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS ,mActivityChatting.mIsHttpMobileGatewa:>>><<<" + mActivityChatting.mIsHttpMobileGatewa);
                    if (mActivityChatting.mIsOnPageFinished) {
                        if (!mActivityChatting.mIsGetChatInfoByAuth) {
                            mActivityChatting.mIsGetChatInfoByAuth = true;
                            if (!mActivityChatting.mIsHttpMobileGatewa) {
                                mActivityChatting.requestChatInfoHttp(true, false);
                            } else {
                                mActivityChatting.requestChatInfo();
                            }
                        } else {
                            sendEmptyMessageDelayed(17, 1000);
                        }
                    } else {
                        LogUtils.d("ActivityChatting", "msg.what == MSG_REQUEST_AUTH_STATUS ,mActivityChatting.mIsOnPageFinished:>>><<<" + mActivityChatting.mIsOnPageFinished);
                    }

                } else {
                    LogUtils.d("ActivityChatting", "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS ");
                    LogUtils.i("ActivityChatting", "handleMessage: >>><<<  MSG_REQUEST_AUTH_STATUS, coreState: " + status);
                    // States 1 and 2 show the spinner. States 3 to 5 show an error banner whose
                    // reload button re-logs in, shows the spinner and checks again after 30 s
                    // (code 18). Other states change nothing here.
                    if (status == 1) {
                        if (mActivityChatting.connectStatusVisible()) {
                            mActivityChatting.hideConnectStatus();
                        }
                        mActivityChatting.showConnectLoading();
                    } else if (status == 2) {
                        if (mActivityChatting.connectStatusVisible()) {
                            mActivityChatting.hideConnectStatus();
                        }
                        mActivityChatting.showConnectLoading();
                    } else if (status == 3 || status == 4 || status == 5) {
                        // 3、4 为服务器错误，5 为鉴权错误
                        mActivityChatting.showIv();
                        mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                        mActivityChatting.hideConnectLoading();
                        mActivityChatting.showConnectStatus();
                        if (status == 3 || status == 4) {
                            mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.server_error));
                        } else if (status == 5) {
                            mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.auth_error));
                        }
                        mActivityChatting.showTvReload(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BinderProxyClient.reLogin();
                                mActivityChatting.showConnectStatus();
                                mActivityChatting.showConnectLoading();
                                sendEmptyMessageDelayed(18, 30 * 1000);
                            }
                        });
                    }
                }

            } else if (msg.what == 16) {
                // Chat-info timeout: shows the reconnect banner and reports the user and core
                // state. Worked case: the report starts like "{pin:u,aid:a,CoreState:3}", followed
                // by "###" and the request JSON when it is available.
                LogUtils.d("ActivityChatting", "msg.what == MSG_GET_CHATINFO_TIMEOUT >>><<<");
                removeMessages(16);
                mActivityChatting.dismissLoading();
                mActivityChatting.reloadChatInfo();

                StringBuilder sb = new StringBuilder();
                int status = BinderProxyClient.proxyUpdateCoreState();
                sb.append("{");
                sb.append("pin:");
                try {
                    sb.append(mActivityChatting.mUser.pin)
                            .append(",")
                            .append("aid:")
                            .append(mActivityChatting.mUser.aid)
                            .append(",");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb
                        .append("CoreState:")
                        .append(status)
                        .append("}");
                if (msg.obj != null) {
                    String errorMsg = MessageFactory.toJson(msg.obj);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        BugReporter.report(jd.cdyjy.jimcore.App.getAppContext(), "ActivityChatting.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###" + errorMsg, "get_chat_info timeout 10s");
                    } else {
                        BugReporter.report(jd.cdyjy.jimcore.App.getAppContext(), "ActivityChatting.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###get_chat_info timeout 10s", "get_chat_info timeout 10s");
                    }
                } else {
                    BugReporter.report(jd.cdyjy.jimcore.App.getAppContext(), "ActivityChatting.MSG_GET_CHATINFO_TIMEOUT.", "TCP", sb.toString() + "###get_chat_info timeout 10s", "get_chat_info timeout 10s");
                }
            } else if (9 == msg.what) {
                // First data load: sends the smiley map, then the newest 20 messages.
                LogUtils.d("ActivityChatting", "msg.what == MSG_INIT_DATA >>><<<");
                removeMessages(9);
                mActivityChatting.initSmileyMap();
                mActivityChatting.initData(20);
            } else if (msg.what == 2) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_STOP_AUTH_PROGRESSBAR >>><<<");
            } else if (msg.what == 4) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_STOP_LOADING >>><<<");
            } else if (msg.what == 7) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_SEND_TIMEOUT_WHAT >>><<<");
            } else if (msg.what == 5) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_COUNT_GET_UNREDAD >>><<<");
            } else if (msg.what == 6) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_GET_FORM >>><<<");
            } else if (msg.what == 8) {
                // History page. State 6 asks the server. Otherwise it reads locally from the
                // newest page or from the cursor message's time, and moves the local cursor.
                LogUtils.d("ActivityChatting", "msg.what == MSG_SMART_QUERY_WHAT >>><<<");
                removeMessages(8);
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    String lastUUidToLocal = bundle.getString("lastUUidToLocal");
                    String lastUUidToServer = bundle.getString("lastUUidToServer");
                    long lastuuidServertimestamp = bundle.getLong("lastTimestamp");
                    int pageSize = bundle.getInt("pageSize");

                    if (BinderProxyClient.proxyUpdateCoreState() == 6) {
                        mActivityChatting.requestSmartQuery(lastUUidToLocal, lastUUidToServer, lastuuidServertimestamp, pageSize);

                    } else {
                        if (TextUtils.isEmpty(lastUUidToLocal)) {
                            ModelSdkBase modelSdkBase = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, pageSize));
                            String json = GsonFactory.getInstance().toJson(modelSdkBase);
                            // 调用js方法
                            mActivityChatting.mJSCallback.actionCallback(json);
                            // 计算lastUUidToLocal
                            Msg msgTo = DaoMsg.findLastMsgToLocal(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, pageSize);
                            if (msgTo != null) {
                                mActivityChatting.mLastUUidToLocal = msgTo.UUID; // 聊天记录的最后一条消息
                            }
                        } else {
                            long datetime = DaoMsg.finddateTimeByUUID(mActivityChatting.mUser.pin, lastUUidToLocal);

                            ModelSdkBase modelSdkBase = ProtocolFactory.createCacheMsgShow(DaoMsg.findMsgs(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, datetime, pageSize));
                            String json = GsonFactory.getInstance().toJson(modelSdkBase);
                            // 调用js方法
                            mActivityChatting.mJSCallback.actionCallback(json);
                            // 计算lastUUidToLocal
                            Msg msgTo = DaoMsg.findLastMsgToLocal(mActivityChatting.mUser.pin, mActivityChatting.mVenderId, datetime, pageSize);
                            if (msgTo != null) {
                                mActivityChatting.mLastUUidToLocal = msgTo.UUID; // 聊天记录的最后一条消息
                            }
                        }
                    }
                } else {
                    LogUtils.d("ActivityChatting", "msg.what == MSG_SMART_QUERY_WHAT >>><<<bunlde is null");
                }
            } else if (18 == msg.what) {
                // Thirty seconds after a reload tap the banner is redrawn. States 1 and 2 hide it,
                // and any other state shows the reload button with the matching error text.
                LogUtils.d("ActivityChatting", "msg.what == MSG_RELOAD_TIMEOUT_WHAT >>><<<");
                int status = BinderProxyClient.proxyUpdateCoreState();
                LogUtils.i("ActivityChatting", "handleMessage: >>><<<  MSG_RELOAD_TIMEOUT_WHAT" + ", coreState: " + status);
                if (status == 1) {
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideConnectStatus();
                    }
                } else if (status == 2) {
                    if (mActivityChatting.connectStatusVisible()) {
                        mActivityChatting.hideConnectStatus();
                    }
                } else if (status == 5 || status == 3 || status == 4) {

                    mActivityChatting.showTvReload();
                    mActivityChatting.showIv();
                    mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                    mActivityChatting.hideConnectLoading();

                    if (status == 5) {
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.auth_error));
                    } else if (status == 3 || status == 4) {
                        mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.server_error));

                    }
                } else {
                    mActivityChatting.showTvReload();
                    mActivityChatting.showIv();
                    mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
                    mActivityChatting.hideConnectLoading();
                    mActivityChatting.setConnectStatusTips(mActivityChatting.getString(R.string.connet_error));
                }
            } else if (17 == msg.what) {
                // Hides the banner and resets its colour and icon to the warning style for its
                // next showing.
                LogUtils.d("ActivityChatting", "msg.what == MSG_HIDE_CONNETSTATUS_WHAT >>><<<");
                mActivityChatting.hideConnectStatus();
                mActivityChatting.setConnectStatusBackGround(R.color.jd_ics_sdk_FDF6C3);
                mActivityChatting.setIvResource(R.drawable.jd_ics_sdk_warning);
            } else if (20 == msg.what) {
                // Waits for initData. The message reposts every 200 ms until history is loaded,
                // then marks messages read and refreshes the conversation list row.
                LogUtils.d("ActivityChatting", "msg.what == MSG_HANDLE_UNREAD_WHAT >>><<<");
                removeMessages(20);
                if (mActivityChatting.mIsInitData) {
                    mActivityChatting.handleUnReadMsg(mActivityChatting.mVenderId);
                    // 清空联系人未读列表
                    MessageCenterReq.updateChatListItem(mActivityChatting.mVenderId);
                } else {
                    // 还没有初始化数据，重新发送消息，等初始化数据以后在handle未读消息
                    mActivityChatting.mMyHandler.sendEmptyMessageDelayed(20, 200);
                }
            } else if (19 == msg.what) {
                // Greeting poll. It retries every 100 ms until the page is ready and aid,
                // venderId, appId and session type are set, then calls sendContent, which runs a
                // single time.
                LogUtils.d("ActivityChatting", "msg.what == MSG_SAY_HELLO_WHAT >>><<<");
                mActivityChatting.mMyHandler.removeMessages(19);
                if (mActivityChatting.mIsOnPageFinished) { // 如果webview完成了OnPageFinished，去检查下参数
                    // 如果webview完成了OnPageFinished,检查下aid，ventorid,vendorAppId参数是否得到赋值
                    if (!TextUtils.isEmpty(mActivityChatting.mUser.aid) && !TextUtils.isEmpty(mActivityChatting.mVenderId) && !TextUtils.isEmpty(mActivityChatting.mVenderAppId) && !TextUtils.isEmpty(mActivityChatting.mSessionType)) {
                        mActivityChatting.sendContent();
                    } else {
                        //100毫秒轮询一次
                        mActivityChatting.mMyHandler.sendEmptyMessageDelayed(19, 100);
                    }
                } else {
                    // 如果 webview 还没完成 onPageFinished，100毫秒轮询一次
                    mActivityChatting.mMyHandler.sendEmptyMessageDelayed(19, 100);
                }
            } else if (33 == msg.what) {
                // Relogin after a send timeout. Pending duplicates are dropped first.
                LogUtils.d("ActivityChatting", "msg.what == HANDLER_MSG_LOGIN >>><<<");
                removeMessages(33);
                mActivityChatting.reLogin();
            } else if (21 == msg.what) {
                LogUtils.d("ActivityChatting", "msg.what == MSG_HANDLE_SHOWKEYBOARD >>><<<");
                // Calls the bottom fragment's hideImm with a null view.
                removeMessages(21);
                mActivityChatting.mFragmentChatBottom.hideImm(mActivityChatting.getApplicationContext(), null);
            } else if (1 == msg.what) {
                // Smiley push. It sends the current map without checking whether it is empty;
                // initSmileyMap handles the retry on an empty map.
                LogUtils.d("ActivityChatting", "msg.what == MSG_SMILEY_INIT >>><<<");
                ModelSdkBase modelSmile = ProtocolFactory.createIconMapBuild("buildIconMap", SmileManager.mSmileyMap);
                mActivityChatting.mJSCallback.callJs(JsonUtils.getInstance().toJson(modelSmile));
            }
        }
    }
}
