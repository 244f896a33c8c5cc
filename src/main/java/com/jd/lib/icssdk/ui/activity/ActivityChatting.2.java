package com.jd.lib.icssdk.ui.activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.core.BinderProxyClient;
import com.jd.lib.icssdk.utils.FileUtils;
import com.weltetia.sdk.dongdongsmilesdk.SmileManager;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
import jd.cdyjy.jimcore.ics.bridgejs.ProtocolFactory;
import jd.cdyjy.jimcore.ics.bridgejs.SCSSDK;
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Http;
import okhttp3.HttpError;
import okhttp3.Response;
import okhttp3.request.GetRequest;

/**
 * 客服聊天页面
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActivityChatting";

    private static final String index = "file:///android_asset/smart-static-package/index.html";

    private static final int HANDLER_LOAD_EMOTICONS = 1;

    /* JS Callback */
    public JSCallback mJSCallback = null;
    // 自定义标题栏
    private TextView mServiceType;// 对话类型：官方｜店铺｜品牌
    private TextView mServiceName;// 对话人：客服｜老板
    private TextView mServiceServedNumber;
    private TextView mServiceScore;
    private ImageView mServiceStar;
    private TextView mJimiText;

    // 加载WebView
    private WebView mWebView;
    /**
     * WebView 容器
     */
    RelativeLayout mRlWebview;
    /**
     * 是否已经发送过招呼语
     */
    private boolean mIsSendHello;

    // 欢迎语
    public String mContent;

    /**
     * 店铺标签：官方｜店铺｜品牌
     */
    public String mVenderLabel;

    /**
     * 订单ID
     */
    public String mOrderId;

    /**
     * 商品ID
     */
    public String mPid;

    /**
     * 对话标题名
     */
    public String mJimiName;
    /**
     * 对话出现的老板(服务员工)姓名
     */
    public String mWaiterName;
    /**
     * 说明客服服务数量
     */
    public String mWaiterServed;
    /**
     * 客服评分
     */
    public String mWaiterStar;
    /**
     * 对话类型
     */
    public String mSessionType;

    /**
     * 店铺id
     */
    public String mVenderId;

    // 上一次UUID(本地)
    String mLastUUidToLocal;

    // 上一次UUID(服务端)
    String mLastUUidToServer;

    // 上一次Timestamp
    long mLastTimestamp;
    int mLoadWebViewCount = 0;
    boolean mIsInitData;
    public MyHandler mMyHandler;

    /**
     * 初始化标题栏数据
     */
    final void initTitleBarData() {
        if (EnumSessionType.CHAT.value().equals(mSessionType)) {
            mServiceName.setText(mWaiterName);
            mJimiText.setVisibility(View.GONE);
            // 设置客服星级
            if (!TextUtils.isEmpty(mWaiterStar)) {
                mServiceStar.setVisibility(View.VISIBLE);
                mServiceScore.setVisibility(View.VISIBLE);
                mServiceScore.setText(mWaiterStar);
            }
            // 设置客服接待数量
            if (!TextUtils.isEmpty(mWaiterServed)) {
                mServiceServedNumber.setVisibility(View.VISIBLE);
                mServiceServedNumber.setText(getString(R.string.service_served_number, mWaiterServed));
            }

            if (TextUtils.isEmpty(mVenderLabel)) {
                return;
            }
            mServiceType.setVisibility(View.VISIBLE);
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
        mRlWebview = (RelativeLayout) findViewById(R.id.rl_webview);
        mWebView = (WebView) findViewById(R.id.webView);

        // 设置WebView属性，允许执行JS脚本
        mWebView.getSettings().setSavePassword(false);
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
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 拦截页面跳转与加载错误
        mWebView.setWebViewClient(new WebViewClient() {
            /*
             *  WebView 中发起跳转时调用，return true 表示由客户端处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
        mLoadWebViewCount++;
        if (mLoadWebViewCount > 9) {
            BugReporter.report("ActivityChatting.loadWebViewUrl", "Local Method", "mLoadWebViewCount=" + mLoadWebViewCount,
                    "mLoadWebViewCount dead loop", 1);
            onBackPressed();
        }
        String version = SharedPreferencesUtil.getString("softPackageVersion", "");
        if (TextUtils.isEmpty(version)) {
            LogUtils.e(TAG, "loadWebViewUrl() >>><<< version==null, load form assert");
            // Load the local file url
            mWebView.loadUrl(index);
        } else {
            // 有版本在加载的时候显示静态包页面
            String staticPackagePath = FileUtils.getStaticPackageDir() + "/index.html";
            String localUrl = "file:///" + staticPackagePath;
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
        LogUtils.d(TAG, "sendContent");
        if (mIsSendHello) {
            return;
        }
        LogUtils.d(TAG, "realSendContent");
        mIsSendHello = true;
        if (!TextUtils.isEmpty(mContent)) {
            if (!TextUtils.isEmpty(mOrderId)) {
                mContent += " " + getString(R.string.say_hello_orderid, mOrderId);
            } else if (!TextUtils.isEmpty(mPid)) {
                mContent += " " + getString(R.string.say_hello_pid, mPid);
            }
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
        LogUtils.d(TAG, "sayHello");
        String sayHello = getString(R.string.say_hello, mUser.pin);
        if (!TextUtils.isEmpty(mOrderId)) {
            sayHello += " " + getString(R.string.say_hello_orderid, mOrderId);

        } else if (!TextUtils.isEmpty(mPid)) {
            sayHello += " " + getString(R.string.say_hello_pid, mPid);
        }

        sendHelloNotSaveAndShow(sayHello, mSessionType);
    }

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
            if (TextUtils.isEmpty(lastUUidToLocal)) {
                msgs = DaoMsg.findMsgs(mUser.pin, mVenderId, pageSize);
                ModelSdkBase modelMsg = ProtocolFactory.createCacheMsgShow(msgs);
                String json = GsonFactory.getInstance().toJson(modelMsg);
                mJSCallback.actionCallback(json);
                jd.cdyjy.jimcore.db.bean.Msg msg = DaoMsg.findLastMsgToLocal(mUser.pin, mVenderId, pageSize);
                if (msg != null) {
                    mLastUUidToLocal = msg.UUID;
                }
            } else {
                long time = DaoMsg.finddateTimeByUUID(mUser.pin, lastUUidToLocal);
                msgs = DaoMsg.findMsgs(mUser.pin, mVenderId, time, pageSize);
                ModelSdkBase modelMsg = ProtocolFactory.createCacheMsgShow(msgs);
                String json = GsonFactory.getInstance().toJson(modelMsg);
                mJSCallback.actionCallback(json);
                jd.cdyjy.jimcore.db.bean.Msg msg = DaoMsg.findLastMsgToLocal(mUser.pin, mVenderId, time
                        , pageSize);
                if (msg != null) {
                    mLastUUidToLocal = msg.UUID;
                }
            }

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
        getRequest.url("https://cdn.example/proxy/jimiTemplate/template/getTemplate.action").build().call(new Callback() {
            @Override
            public void onFailure(Call call, HttpError httpError) {
                LogUtils.d(TAG, "requestTemplate---> onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d(TAG, "requestTemplate---> onResponse: tid=" + answer.body.tid + ", version="
                        + answer.body.tversion);
            }
        });
    }

    /**
     * 请求模版信息
     *
     * @param baseMessage
     */
    private void requestTemplate(final Msg baseMessage) {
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
        getRequest.url("https://cdn.example/proxy/jimiTemplate/template/getTemplate.action").build().call(new Callback() {
            @Override
            public void onFailure(Call call, HttpError httpError) {
                LogUtils.d(TAG, "requestTemplate---> onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d(TAG, "requestTemplate---> onResponse: tid=" + baseMessage.body_tid + ", version="
                        + baseMessage.body_tversion);
            }
        });
    }

    /**
     * 请求模版信息
     *
     * @param msgId
     */
    private void requestTemplate(final String msgId) {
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
        getRequest.url("https://cdn.example/proxy/jimiTemplate/template/getTemplate.action").build().call(new Callback() {
            @Override
            public void onFailure(Call call, HttpError httpError) {
                LogUtils.d(TAG, "requestTemplate---> onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d(TAG, "requestTemplate---> onResponse: tid=" + message.body_tid + ", version="
                        + message.body_tversion);
            }
        });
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
        getRequest.url("https://log.example/log/sqsdk.do").build().call(new Callback() {
            @Override
            public void onFailure(Call call, HttpError httpError) {
                LogUtils.d(TAG, "requestSmartQuery ------ onFailure");
                if (TextUtils.isEmpty(lastUUidToLocal)) {
                    ArrayList<jd.cdyjy.jimcore.db.bean.Msg> newMsgs =
                            DaoMsg.findMsgs(mUser.pin, mVenderId, pageSize);
                    ModelSdkBase mlist = ProtocolFactory.createCacheMsgShow(newMsgs);
                    String json = GsonFactory.getInstance().toJson(mlist);
                    mJSCallback.actionCallback(json);
                } else {
                    long time = DaoMsg.finddateTimeByUUID(mUser.pin, lastUUidToLocal);
                    ArrayList<jd.cdyjy.jimcore.db.bean.Msg> newMsgs =
                            DaoMsg.findMsgs(mUser.pin, mVenderId, time, pageSize);
                    ModelSdkBase mlist = ProtocolFactory.createCacheMsgShow(newMsgs);
                    String json = GsonFactory.getInstance().toJson(mlist);
                    mJSCallback.actionCallback(json);
                }

                // 提示连接状态
                reloadChatInfo(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d(TAG, "requestSmartQuery ------ onResponse");
            }
        });
    }

    /**
     * 开始重连
     */
    private void reloadChatInfo() {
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
    private void reloadChatInfo(final boolean sayHello) {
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
                        sendHello(mContent, mSessionType);
                    }
                });
            }
        } else {
            // 必须放到主线程里
            runOnUiThread(() -> reloadChatInfo(sayHello));
        }
    }
}
