package com.jd.lib.icssdk.ui.activity;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.album.Image;
import com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpRequest;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.bridgejs.JSCallback;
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
import jd.cdyjy.jimcore.ics.bridgejs.modelsdk.ModelSdkBase;
import jd.cdyjy.jimcore.ics.utils.ActivityManagerUtil;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.ics.utils.NetUtil;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumSessionType;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import okhttp3.Http;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.callback.Callback;
import okhttp3.request.GetRequest;
import okhttp3.request.PostRequest;

import org.json.JSONObject;

public class ActivityChatting extends BaseActivity implements View.OnClickListener {

    public String mSessionType;
    public String mVenderId;
    public String mVenderAppId;


    long mLastTimestamp;
    String mLastUUidToLocal;
    String mLastUUidToServer;
    private int mFloatStatus;
    private SpeechSynthesizer mSpeechSynthesizer;
    private HashMap<String, String> mNewChatInfo = new HashMap<>();
    public String mShopedVenderId = "";

    public JSCallback mJSCallback = null;

    //将该商家的未读消息置为已读
    private void handleUnReadMsg(String venderId) {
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
                            JSONObject chatInfoJson = new JSONObject(chatInfo);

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
                                DaoMsg.updateOriginalProtocol(mUser.pin, msgBean.id, packet);
                            }
                        }
                    } else if ("chat_evaluate".equals(chatData.type) || "jimi_evaluate".equals(chatData.type)) {
                        if ("chat_evaluate".equals(chatData.type)) {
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
                mFloatStatus = ((FloatingLayerSwitch) msg).data;
            }
        } else if ("showPhotoBrowser".equals(msg.action)) {
            LogUtils.w("ActivityChatting", "ProtocolType.SHOW_PHOTOBROWSER: >>><<< ");

            if (msg instanceof PhotoBrowser) {
                PhotoBrowser.Data data = ((PhotoBrowser) msg).data;
                if (data != null) {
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

                if (TextUtils.isEmpty(url) || data == null || data.isEmpty()) {
                    return;
                }

                //带有venderId时只处理当前商家的请求
                String venderId = data.get("venderId");
                if (!TextUtils.isEmpty(venderId) && !mVenderId.equals(venderId)) {
                    return;
                }

                String useGateWay = data.get("useGateWay");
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
                    if (methodType.equals("get")) {

                        GetRequest getBuilder = Http.get();
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            getBuilder.param(entry.getKey(), entry.getValue());
                        }

                        getBuilder.url(url).build().call(new Callback() {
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

                        postBuilder.url(url).build().call(new Callback() {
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


}
