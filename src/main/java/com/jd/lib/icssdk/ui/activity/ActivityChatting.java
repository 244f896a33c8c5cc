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

/*
 * Chat screen: loads the chat info over HTTP and TCP, shows or hides the
 * connection and title bar views, and sets up the shop entrance.
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener {
    /**
     * These values are the "what" codes of mMyHandler messages, and each message type needs its
     * own code to be told apart.
     */
    private static final int MSG_SEND_TIMEOUT_WHAT = 7;
    private static final int MSG_SMART_QUERY_WHAT = 8;
    private static final int MSG_INIT_DATA = 9;
    private static final int MSG_HANDLE_UNREAD_WHAT = 20;
    private static final int MSG_SAY_HELLO_WHAT = 19;
    private static final int MSG_HANDLE_SHOWKEYBOARD = 21;

    private static final int MSG_RELOAD_TIMEOUT_WHAT = 18;
    private static final int INCREMENTAL = 20;
    private int requestChatInfoHttpCount = 0;

    private static final int MSG_HIDE_CONNETSTATUS_WHAT = 17;

    private static final int MSG_GET_CHATINFO_TIMEOUT = 16;
    private static final int MSG_COUNT_GET_UNREDAD = 5;

    //获取表单
    private static final int MSG_GET_FORM = 6;
    boolean mIsInitData;
    private ProgressBar mPb;

    private boolean mIsForeground;
    private SimpleDraweeView mLoadingGif;
    LinearLayout mLoadingView;
    public FragmentChatBottom mFragmentChatBottom;

    public int usableHeightPrevious;

    private RelativeLayout mViewNetworkConnectStatus;
    private View showNetStatues;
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
    public IpcTransferObject mIpcTransferObject;
    public MyHandler mMyHandler;
    private SpeechSynthesizer mSpeechSynthesizer;
    boolean mIsHttpMobileGatewa = false;
    private boolean mIsSendHello;
    private boolean mIsGetChatInfoByAuth;
    private TcpDownGetChatInfo mGetChatInfo;
    private String mChatInfoUuid;
    private HashMap<String,String> mOldChatInfo = new HashMap<String, String>();
    private HashMap<String,String> mNewChatInfo = new HashMap<String, String>();
    /**
     * Keyed by the uuid of each TCP chat-info request; the value says whether that request should
     * send say_hello.
     */
    private HashMap<String,Boolean> mChatinfoIdSayHello = new HashMap<String,Boolean>();
    /**
     * Avatars start as empty strings, never null, until a chat-info reply fills them.
     */
    public String mUserAvatar="";
    public String mVenderAvatarNew="";

    private Bundle mBundle;
    public String mContent;
    public String mEntry;
    private int mFloatStatus;
    public String mFrom;
    public String mGroupId;
    public String mJimiAvatar;
    public String mJimiName;
    public String mJimiSource;
    long mLastTimestamp;
    String mLastUUidToLocal;
    String mLastUUidToServer;
    public String mOrderId;
    public String mPid;
    RelativeLayout mRlWebview;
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
    private WebView mWebView;
    public JSCallback mJSCallback = null;
    boolean mIsFirstEntry = true;
    int mLoadWebViewCount = 0;
    boolean mIsOnPageFinished = false;


    public static final int HANDLER_MSG_LOGIN = 33;
    public static final String TAG = "ActivityChatting";
    public AppSwitchConfigEntity mSwitchConfig;
    AssociateInputAdapter mAssociateInputAdapter;
    private ListView mAssociateChattingContainer;

    @Override
    protected void showKeyBoardByDraft() {
        //判断草稿
        Msg draft = DaoMsg.findDraft(mUser.pin, mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
        //有草稿时延迟弹出键盘
        if (draft != null && !TextUtils.isEmpty(draft.body_content)) {
            // The keyboard is shown by the handler 500 ms later, and only when a draft with
            // non-empty body text exists for this vender.
            mMyHandler.sendEmptyMessageDelayed(MSG_HANDLE_SHOWKEYBOARD, 500);
        }
    }

    private LinearLayout treeView;
    String userInputAssociateContent;
    /**
     * Volatile, so a write from another thread is seen here without locking.
     */
    public volatile boolean isAssociateInputOpen = true;
    public List<AssociateInputEntity.PromptList> mAssociateInputEntityList = new ArrayList<>();

    /**
     * 显示加载并请求认证状态
     */
    private void handleAction() {
        LogUtils.d(TAG, "handleAction() >>>");
        // The entry source only changes the log line. Both branches then show loading and request
        // the auth status.
        if ("com.jd.start.dd.globalask".equals(mFrom)) {
            LogUtils.d(TAG, "handleAction() >>><<< com.jd.start.dd.globalask");
        } else if ("com.jd.start.dd.entryask".equals(mFrom)) {
            LogUtils.d(TAG, "handleAction() >>><<< com.jd.start.dd.entryask");
        }

        showLoading();
        LogUtils.d(TAG, "handleAction() >>><<< MSG_REQUEST_AUTH_STATUS ");
        // The auth status is requested through the handler rather than called directly, so it runs
        // on a later loop iteration after the loading view is shown.
        mMyHandler.sendEmptyMessage(MSG_REQUEST_AUTH_STATUS);
    }

    public String mSessionType;
    private static final int MSG_REQUEST_AUTH_STATUS = 3;
    private static final int MSG_STOP_AUTH_PROGRESSBAR = 2;
    private static final int MSG_AUTH_STATUS_DELAY = 500;
    private static final int MSG_SMILEY_INIT = 1;
    private static final int MSG_STOP_LOADING = 4;

    final void requestChatInfoHttp(boolean replaceSessionType, boolean replaceChatInfo) {
        // The counter decides where the chat info comes from. Only the very first call may use a
        // "getChatInfoResponse" already in the launch bundle. Every later call, including retries,
        // goes to the network.
        this.requestChatInfoHttpCount++;
        if (requestChatInfoHttpCount == 1 && null != mBundle) {
            Serializable getChatInfoHttpResponse = mBundle.getSerializable("getChatInfoResponse");
            if (null != getChatInfoHttpResponse && getChatInfoHttpResponse instanceof TcpDownGetChatInfo) {
                TcpDownGetChatInfo tcpDownGetVenderBaseInfo = (TcpDownGetChatInfo) getChatInfoHttpResponse;
                mIsFailHttpGetChatInfo = false;
                mVenderAvatarNew = tcpDownGetVenderBaseInfo.body.venderImageUrl;
                mUserAvatar = tcpDownGetVenderBaseInfo.body.userImageUrl;
                init_get_chat_info(tcpDownGetVenderBaseInfo, replaceSessionType, replaceChatInfo);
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
        // The connect timeout is in milliseconds: 5000 ms before onError is reached.
        httpSetting.setConnectTimeout(5000);
        // Null values are sent as empty strings, so every key is always present in the request.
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


                // With no network there is no retry and no TCP fallback. The loading view is only
                // dismissed.
                if (!NetUtil.isNetworkAvailable()) {
                    dismissLoading();


                } else {
                    if (mIsGetChatInfoByAuth) {
                        requestChatInfo(mIsSendHello);
                    } else {
                        // Setting the counter to 5 makes the retry below skip the bundle branch,
                        // since the count can never be 1 again. Setting mIsGetChatInfoByAuth makes
                        // a second HTTP failure fall through to the TCP request instead. So HTTP
                        // is tried at most twice before TCP.
                        requestChatInfoHttpCount = 5;
                        mIsGetChatInfoByAuth = true;
                        // The retry passes mIsSendHello and mIsInitData as replaceSessionType and
                        // replaceChatInfo, not the arguments of the failed call.
                        requestChatInfoHttp(mIsSendHello, mIsInitData);
                    }
                }
            }

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // Loading is dismissed before parsing, so it goes away on every outcome. If the
                // body is null, nothing else happens and the screen stays open.
                dismissLoading();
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
                            // A reply whose head reports failure closes the chat screen. A parse
                            // exception below does the same.
                            finish();
                        }
                        // This is set whenever a body was parsed, including after finish() on a
                        // failed head.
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
     * Same flow as the two-argument overload, but it forwards sayHello to init_get_chat_info. Both
     * overloads share requestChatInfoHttpCount, so only the first call of either one can use the
     * bundle response.
     */
    final void requestChatInfoHttp(boolean replaceSessionType, boolean replaceChatInfo,  boolean sayHello) {
        this.requestChatInfoHttpCount++;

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
                    if (mIsGetChatInfoByAuth) {
                        requestChatInfo(mIsSendHello);
                    } else {
                        requestChatInfoHttpCount = 5;
                        mIsGetChatInfoByAuth = true;
                        // The retry goes through the two-argument overload, so sayHello is not
                        // forwarded on the second HTTP attempt.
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

    final void requestChatInfoHttpOld(boolean replaceSessionType, boolean replaceChatInfo, boolean sayHello, final boolean fallbackToTcp) {
        // The avatars are cleared first, so any failure below leaves them empty rather than
        // holding values from an earlier chat.
        mUserAvatar="";
        mVenderAvatarNew="";
        LogUtils.d(TAG, "requestChatInfoHttpOld() ,replaceSessionType:" + replaceSessionType + ", replaceChatinfo:" + replaceChatInfo+">>>, sayHello:"+sayHello+">>>");
        String a2;
        try {
            // If the login helper throws, the request is still sent, with a null token.
            a2 = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
            a2 = null;
        }
        TcpUpGetChatInfo createChatInfo = createChatInfo(mVenderId, mEntry, mGroupId, mPid, mOrderId, mVenderAppId);
        ((GetRequest) Http.get().url("https://chat-gateway.example/http/api.do").param("token", a2).param("clientVersion", TelephoneUtils.getVersionName(this).concat("-5.1")).param("clientType", "android").param("packet", createChatInfo.packet)).tag("api.do").build().call(new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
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
                            if (fallbackToTcp) {
                                // Clearing mIsGetChatInfoByAuth before falling back to TCP lets a
                                // later HTTP error in requestChatInfoHttp retry HTTP once more
                                // instead of going straight to TCP.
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
                // Without fallbackToTcp a network failure leaves the screen open with no chat info
                // and no retry.
                if (fallbackToTcp) {
                    requestChatInfo(mIsSendHello);
                }
            }

            @Override
            public void onCancel() {
                LogUtils.i(TAG, "requestChatInfoHttp.onCancel------------------->");
            }
        });

    }

    TextView shopRight;

    /**
     * A non-empty mShopedVenderId shows the entrance at once and asks with type "0". Otherwise it
     * is hidden and asks with type "1". The reply can still hide it in either case.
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
                // Any error hides the entrance, even one made visible by dealShopEntranceVisible.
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
                    if (shopEntranceInfo != null && shopEntranceInfo.result != null) {
                        LogUtils.d(TAG,"dealShopEntranceInfo---->shopEntranceInfo:"+shopEntranceInfo.result+"   shopId："+shopEntranceInfo.result.shopId+"     venderId:"+shopEntranceInfo.result.venderId);
                        if (!TextUtils.isEmpty(shopEntranceInfo.result.shopEntranceName)) {//判断是否需要显示这个入口 如果是“”这个空串就不显示了
                            // With type "1" a non-empty name never makes the entrance visible. The
                            // reply can only keep it hidden.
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
        requestChatInfo(false, false);
    }

    /**
     * 获取待发送的聊天信息
     *
     * @param sayHello 是否需要发送say_hello
     */
    final void requestChatInfo(boolean sayHello) {
        requestChatInfo(sayHello, true);
    }

    /**
     * 获取待发送的聊天信息
     *
     * @param sayHello  是否需要发送say_hello
     * @param saveUuid 是否需要保存uuid
     */
    private void requestChatInfo(boolean sayHello, boolean saveUuid) {
        LogUtils.d(TAG, "requestChatInfo() >>>" + "sayHello :" + sayHello);
        TcpUpGetChatInfo up = (TcpUpGetChatInfo) MessageFactory.create_up_get_chat_info(mUser.pin, mUser.aid, mEntry, mVenderId, mGroupId, mPid, mVenderAppId, mOrderId);
        // Only the latest request's uuid is kept here. Earlier uuids survive only in
        // mChatinfoIdSayHello.
        mChatInfoUuid = up.id;
        if(saveUuid){
            if(!TextUtils.isEmpty(mChatInfoUuid)) {
                mChatinfoIdSayHello.put(mChatInfoUuid,sayHello);
            }else{
                LogUtils.d(TAG, "requestChatInfo() >>>" + "sayHello :" + sayHello + " mChatInfoUuid is null");
            }
        }

        if (NetUtil.isNetworkAvailable()) {
            // The timeout is posted before the packet is sent, so it is in place even if the reply
            // arrives at once. It fires after 10000 ms with the packet as obj.
            Message msg = Message.obtain();
            msg.what = MSG_GET_CHATINFO_TIMEOUT;
            msg.obj = up;
            mMyHandler.sendMessageDelayed(msg,10000);
            ServiceManager.getInstance().sendPacket(up);
        } else {
            // Offline, nothing is sent and no timeout is posted. The only effect is that loading
            // is dismissed.
            dismissLoading();
        }
        LogUtils.d(TAG, "requestChatInfo() <<<");
    }

    public TcpUpGetChatInfo createChatInfo(String vid, String entry, String gid, String pid, String orderId, String appId) {
        LogUtils.d(TAG, "createChatInfo() >>>");
        TcpUpGetChatInfo up = (TcpUpGetChatInfo) MessageFactory.create_up_get_chat_info(mUser.pin, mUser.aid, entry, vid, gid, pid, appId, orderId);
        // The packet field holds the JSON of this same request object and is what
        // requestChatInfoHttpOld sends as "packet".
        up.packet = GsonFactory.getInstance().toJson(up, TcpUpGetChatInfo.class);
        LogUtils.d(TAG, "createChatInfo() <<<");
        return up;
    }


    private void initConnectView(){
        mViewNetworkConnectStatus = findViewById(R.id.reset_connect);
        showNetStatues = findViewById(R.id.connect_status);
        mIvStatus = findViewById(R.id.iv_status);
        mTvStatus = findViewById(R.id.tv_status);
        mTvReload = findViewById(R.id.tv_reload_hor);
        mPb = findViewById(R.id.pb_loading);
        mLoading = findViewById(R.id.title_loading);
        mPb.setVisibility(View.GONE);

        mLoadingView=(LinearLayout)findViewById(R.id.loadingView);
        mLoadingGif = (SimpleDraweeView) findViewById(R.id.loading_img_gif);
        // Fresco loads a local drawable through a "res" URI whose path is the resource id.
        // Auto-play is needed so the animated image runs without a manual start.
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
        // The view is looked up on each call instead of using mTvStatus, so this works before
        // initConnectView and does nothing if the view is absent.
        TextView view = (TextView) findViewById(R.id.tv_status);
        if (null != view) {
            view.setText(s);
        }
    }

    /**
     * settingLoadingBackGround
     **/
    protected void setConnectStatusBackGround(int resId) {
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
        if (null != mTvReload) {
            mTvReload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showTvReload
     **/
    protected void showTvReload(View.OnClickListener listener) {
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

    protected void showConnectStatus() {
        LogUtils.d(TAG, "showConnectStatus() >>>>>>");
        if (null != mViewNetworkConnectStatus) {
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            mViewNetworkConnectStatus.setVisibility(View.VISIBLE);
            setConnectStatusBackGround(R.color.jd_ics_sdk_FDF6C3);
            // Any ACTION_DOWN on the banner asks the service to reconnect. Returning true consumes
            // every touch, so nothing under the banner receives it.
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

    protected void hideConnectStatus() {
        LogUtils.d(TAG, "hideConnectStatus() >>>>>>");
        if (null != mViewNetworkConnectStatus) {
            LogUtils.d(TAG, "hideConnectStatus() >>><<< VISIBLE");
            mViewNetworkConnectStatus.setVisibility(View.GONE);
            // The title data is restored before the spinner is stopped. mLoading is used without a
            // null check, so initConnectView must have run first.
            initTitleBarData();
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
        }
        LogUtils.d(TAG, "hideConnectStatus() <<<<<<");
    }

    protected boolean connectStatusVisible() {
        // Returns false while the banner view is not yet bound.
        if (null != mViewNetworkConnectStatus && mViewNetworkConnectStatus.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * 停止标题栏的加载动画并显示标题数据
     **/
    protected void hideConnectLoading() {
        // The title data is restored even when mLoading is null.
        initTitleBarData();
        if(mLoading != null){
            mLoading.clearAnimation();
            mLoading.setVisibility(View.GONE);
        }
    }

    protected void showConnectLoading() {
        if(mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            // Needs initTitleBarView to have run, since mServiceType and mServiceName are used
            // without a null check. The title shows the connecting text until initTitleBarData
            // restores it.
            mServiceType.setVisibility(View.GONE);
            mServiceName.setText(getString(R.string.ics_sdk_connecting));
            // 360000 degrees over 1000000 ms is 0.36 degrees per ms, one full turn per second. The
            // linear interpolator keeps that speed constant, and infinite repeat keeps it spinning
            // until clearAnimation.
            RotateAnimation animation = new RotateAnimation(0f, 360000f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);

            animation.setDuration(1000000);//设置动画持续时间
            animation.setRepeatCount(Animation.INFINITE);//设置重复次数
            animation.setInterpolator(new LinearInterpolator());
            mLoading.startAnimation(animation);
        }
    }

    private void showNetWorkStatues(){
        if (null != showNetStatues ) {
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            showNetStatues.setVisibility(View.VISIBLE);
            showNetStatues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNetStatues.setVisibility(View.GONE);
                    if(NetUtil.isNetworkAvailable()) {
                        // A tap hides the banner first. The HTTP request is retried only when the
                        // network is up, and always without say_hello.
                        requestChatInfoHttp(false, false, false);
                    }
                }
            });
        }
    }
    private void hideNetWorkStatues(){
        if (null != showNetStatues ) {
            LogUtils.d(TAG, "showConnectStatus() >>><<< VISIBLE");
            showNetStatues.setVisibility(View.GONE);
        }
    }

    boolean mIsFailHttpGetChatInfo = false;

    /**
     * 标题栏初始化
     **/
    private void initTitleBarView() {
        mTitleBack = (ImageButton) findViewById(R.id.titleBack);
        mTitleBack.setOnClickListener(this);
        mServiceName = (TextView) findViewById(R.id.serviceName);

        mServiceScore = (TextView) findViewById(R.id.serviceScore);
        mServiceServedNumber = (TextView) findViewById(R.id.serviceServedNumber);
        mServiceType = (TextView) findViewById(R.id.serviceType);
        mJimiText = (TextView) findViewById(R.id.jimiText);
        mServiceStar = (ImageView) findViewById(R.id.serviceStar);
        shopRight = (TextView) findViewById(R.id.shop_Right);
        // shopRight must be bound here before dealShopEntranceVisible or the shop entrance reply
        // uses it.
        shopRight.setOnClickListener(this);
    }

}
