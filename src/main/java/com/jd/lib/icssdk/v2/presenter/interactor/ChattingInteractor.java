/*
 * Sends the chat screen's network requests and passes many of the results back to a
 * ChattingPresenter. Most calls go through a shared asynchronous pool, each set up with a function
 * id, the gateway host and JSON parameters; a few use a GET builder aimed at fixed URLs. Session
 * details are read from, and written back to, a ChattingState that is only assigned through
 * setChattingState, so it must be set before any method that touches it runs. Chat info comes
 * first from getChatInfo, with an older packet-based call as the fallback; a good result updates
 * the state and may ask the presenter to open the TCP connection. History paging merges server
 * messages into the local message table, posts add_cache_message and refresh_complete events, and
 * may then ask over TCP for the read status of unread messages.
 */
package com.jd.lib.icssdk.v2.presenter.interactor;

import android.text.TextUtils;

import com.jd.framework.json.JDJSON;
import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.ui.entity.SmartQueryEntity;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCouponTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.model.state.FirstChatMessageAck;
import com.jd.lib.icssdk.v2.presenter.ChattingPresenter;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.utils.UserUtil;
import com.weltetia.jdsdk.JdSdk;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.AppSetting;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Chatinfo;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageReadStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.ProtocolConvertBeanUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpGetChatInfo;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpSendReadState;
import jd.cdyjy.jimcore.tools.DDMtaUtils;

import okhttp3.Http;
import okhttp3.request.GetRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both lifecycle overrides inherited from BaseInteractor are empty, so this class never cancels
 * queued requests and never resets state. Every request method builds its own listener, and each
 * listener's callback reaches back through the mPresenter and mChattingState fields.
 */
public class ChattingInteractor extends BaseInteractor {
    /**
     * Log tag used by only three calls (the history merge, the custom function and the appeal
     * request); every other log line passes the same text as a literal.
     */
    private final String TAG = "ChattingInteractor";

    /**
     * Left empty, so requests already added to the async pool or started by the GET builder keep
     * running after this is called.
     */
    @Override
    public void cancleIO() {

    }

    /**
     * The id argument is ignored and no state is cleared.
     */
    @Override
    public void clearState(int id) {

    }

    /**
     * Shared session state. Requests read identifiers and the user's pin and aid from it, and
     * callbacks overwrite avatars, vendor fields and paging cursors. It stays null until
     * setChattingState is called.
     */
    ChattingState mChattingState;
    /**
     * Target for result callbacks and for the TCP connect request. It is assigned once by the
     * constructor and never replaced.
     */
    ChattingPresenter mPresenter;

    public ChattingInteractor(ChattingPresenter a_presenter) {
        mPresenter = a_presenter;
    }

    /**
     * Must run before any request method that reads mChattingState, since the constructor leaves
     * that field null.
     */
    public void setChattingState(ChattingState a_chatting_state) {
        mChattingState = a_chatting_state;
    }

    /**
     * 获取聊天信息
     *
     * @param a_need_clear_cache
     * @param a_is_first_connect
     */
    public void requestChatInfoHttp(final boolean a_need_clear_cache, final boolean a_is_first_connect) {

        // Builds the getChatInfo call against the gateway host with effect 0, notifyUser false and
        // the fast JSON parser, bounded by a 5 second connect timeout. Most gateway calls below
        // repeat this block, differing only in timeout.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getChatInfo");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        // disputeId is only added when it is zero or more. A negative value omits the key entirely
        // rather than sending it.
        if (mChattingState.disputeId >= 0) {
            setting.putJsonParam("disputeId", mChattingState.disputeId);
        }

        // Each null identifier goes out as an empty string, so the venderId, groupId, pid, entry
        // and orderId keys are always present in the body.
        setting.putJsonParam("venderId", mChattingState.mVenderId == null ? "" : mChattingState.mVenderId);
        setting.putJsonParam("groupId", mChattingState.mGroupId == null ? "" : mChattingState.mGroupId);
        setting.putJsonParam("pid", mChattingState.mPid == null ? "" : mChattingState.mPid);
        setting.putJsonParam("entry", mChattingState.mEntry == null ? "" : mChattingState.mEntry);
        setting.putJsonParam("orderId", mChattingState.mOrderId == null ? "" : mChattingState.mOrderId);
        // Fixed values sent on every getChatInfo call. They are passed exactly as written here.
        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("canaryVersion", "8");
        setting.putJsonParam("androidCanaryVersionObj", "1");
        setting.putJsonParam("canaryVersionTempFlag", "1");

        // Callbacks arrive after the pool runs the request. onReady does nothing; onEnd and
        // onError decide whether to connect or to fall back.
        setting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // A null response or a body that fails to parse ends the call here with no
                // fallback. An onError, by contrast, always goes on to the old endpoint.
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null)
                    return;

                LogUtils.i("ChattingInteractor", "requestChatInfoHttp() ,receive getChatinfo response receive... , isRedirect:" + false);

                // isRedirect 为 true 时需要重定向访问老接口
                if (!(Boolean.TRUE.equals(response.getBoolean("isRedirect")))) {
                    // Reached when isRedirect is not exactly true. Boolean.TRUE.equals treats a
                    // missing or null flag as false, so only an explicit true skips this branch
                    // and goes straight to the old endpoint.
                    JDJSONObject jsonResult = response.optJSONObject("result");
                    if (jsonResult == null) {
                        LogUtils.e("ChattingInteractor", "requestChatInfoHttp() ,no result has been found in response data to connect tcp.");
                        // A missing result object triggers the old endpoint with sayHello forced
                        // to true and sync false, so the fallback will also request the TCP
                        // connection.
                        requestChatInfoHttpOld(a_need_clear_cache, a_is_first_connect, true, false);
                        return;
                    }
                    // An empty or missing chatId only logs here. Control then drops out of the
                    // if/else and reaches the old-endpoint call at the bottom of onEnd.
                    if (TextUtils.isEmpty(jsonResult.getString("chatId"))) {
                        LogUtils.e("ChattingInteractor", "requestChatInfoHttp()  ,request getChatInfo failed, isRedirect:" + false);
                    } else {
                        LogUtils.d("ChattingInteractor", "requestChatInfoHttp() ,request getChatInfo success, isRedirect:" + false);

                        // Server values overwrite pid, venderId and venderAppId in the shared
                        // state. Later calls such as requestQuickEntry, the history queries and
                        // sendReadAck therefore use the ids returned here, not the ones the caller
                        // supplied.
                        mChattingState.mUserAvatar = jsonResult.optString("userAvatar");
                        mChattingState.mVenderAvatarNew = jsonResult.optString("venderAvatar");
                        mChattingState.mVenderNameNew = jsonResult.optString("venderName");
                        mChattingState.mJimiAvatarNew = jsonResult.optString("jimiAvatar");
                        mChattingState.mPid = jsonResult.optString("pid");
                        mChattingState.mVenderId = jsonResult.optString("venderId");
                        mChattingState.mVenderAppId = jsonResult.optString("venderAppId");
                        // Copies the display fields just stored into a FirstChatMessageAck, which
                        // is handed to connectTcpByHttp along with the identifiers.
                        FirstChatMessageAck firstChatMessageAck = new FirstChatMessageAck();
                        firstChatMessageAck.jimi_avatar = mChattingState.mJimiAvatarNew;
                        firstChatMessageAck.user_avatar = mChattingState.mUserAvatar;
                        firstChatMessageAck.vender_avatar = mChattingState.mVenderAvatarNew;
                        firstChatMessageAck.vender_name = mChattingState.mVenderNameNew;
                        firstChatMessageAck.vender_id = mChattingState.mVenderId;
                        // The cache-clear flag only passes through on the first connect. For
                        // example, needClearCache true with isFirstConnect false sends false,
                        // while true with true sends true.
                        mPresenter.connectTcpByHttp(mChattingState.mUser.pin, mChattingState.mUser.aid, mChattingState.mGroupId, mChattingState.mPid, mChattingState.mVenderId, mChattingState.mEntry, mChattingState.mVenderAppId, mChattingState.mOrderId, firstChatMessageAck, a_is_first_connect ? a_need_clear_cache : false);
                        // Returning here is what stops the old-endpoint call below from also
                        // running after a successful connect.
                        return;
                    }
                } else {
                    // An explicit redirect only logs, then falls through to the old endpoint.
                    LogUtils.i("ChattingInteractor", "requestChatInfoHttp() ,MtaUtils.sendPv(GetChatinfo)");
                }
                // Shared fallback for both the redirect case and the empty-chatId case, again with
                // sayHello true.
                requestChatInfoHttpOld(a_need_clear_cache, a_is_first_connect, true, false);
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.e("ChattingInteractor", "requestChatInfoHttp() ,getChatinfo is error!");
                // Network or HTTP failure also falls back, so one failed new-endpoint call always
                // produces exactly one old-endpoint attempt.
                requestChatInfoHttpOld(a_need_clear_cache, a_is_first_connect, true, false);
            }
        });
        // Queues the request on the shared async pool and returns at once. All results arrive
        // later through the listener above.
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 获取聊天信息
     * 参数sayHello: 获取远程欢迎文本 在会话开始前向用户发送消息 或者 商家主动向用户发送消息
     * @param a_need_clear_cache
     * @param a_is_first_connect
     * @param a_say_hello
     */
    public void requestChatInfoHttp(final boolean a_need_clear_cache, final boolean a_is_first_connect, final boolean a_say_hello) {

        // Same request as the two-argument overload, except that a_say_hello is forwarded to every
        // fallback and decides whether a success connects TCP.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getChatInfo");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        if (mChattingState.disputeId >= 0) {
            setting.putJsonParam("disputeId", mChattingState.disputeId);
        }

        setting.putJsonParam("venderId", mChattingState.mVenderId == null ? "" : mChattingState.mVenderId);
        setting.putJsonParam("groupId", mChattingState.mGroupId == null ? "" : mChattingState.mGroupId);
        setting.putJsonParam("pid", mChattingState.mPid == null ? "" : mChattingState.mPid);
        setting.putJsonParam("entry", mChattingState.mEntry == null ? "" : mChattingState.mEntry);
        setting.putJsonParam("orderId", mChattingState.mOrderId == null ? "" : mChattingState.mOrderId);
        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("canaryVersion", "8");
        setting.putJsonParam("androidCanaryVersionObj", "1");
        setting.putJsonParam("canaryVersionTempFlag", "1");

        setting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null)
                    return;

                LogUtils.i("ChattingInteractor", "requestChatInfoHttp() ,receive getChatinfo response receive... , isRedirect:" + false);

                // isRedirect 为 true 时需要重定向访问老接口
                if (!(Boolean.TRUE.equals(response.getBoolean("isRedirect")))) {
                    JDJSONObject jsonResult = response.optJSONObject("result");
                    if (jsonResult == null) {
                        LogUtils.e("ChattingInteractor", "requestChatInfoHttp() ,no result has been found in response data to connect tcp.");
                        requestChatInfoHttpOld(a_need_clear_cache, a_is_first_connect, a_say_hello, false);
                        return;
                    }
                    if (TextUtils.isEmpty(jsonResult.getString("chatId"))) {
                        LogUtils.e("ChattingInteractor", "requestChatInfoHttp()  ,request getChatInfo failed, isRedirect:" + false);
                    } else {
                        LogUtils.d("ChattingInteractor", "requestChatInfoHttp() ,request getChatInfo success, isRedirect:" + false);

                        mChattingState.mUserAvatar = jsonResult.optString("userAvatar");
                        mChattingState.mVenderAvatarNew = jsonResult.optString("venderAvatar");
                        mChattingState.mVenderNameNew = jsonResult.optString("venderName");
                        mChattingState.mJimiAvatarNew = jsonResult.optString("jimiAvatar");
                        mChattingState.mPid = jsonResult.optString("pid");
                        mChattingState.mVenderId = jsonResult.optString("venderId");
                        mChattingState.mVenderAppId = jsonResult.optString("venderAppId");
                        // With a_say_hello false the state is still updated and the method still
                        // returns below. No TCP connection is requested and the old endpoint is
                        // not tried.
                        if(a_say_hello){
                            FirstChatMessageAck firstChatMessageAck = new FirstChatMessageAck();
                            firstChatMessageAck.jimi_avatar = mChattingState.mJimiAvatarNew;
                            firstChatMessageAck.user_avatar = mChattingState.mUserAvatar;
                            firstChatMessageAck.vender_avatar = mChattingState.mVenderAvatarNew;
                            firstChatMessageAck.vender_name = mChattingState.mVenderNameNew;
                            firstChatMessageAck.vender_id = mChattingState.mVenderId;
                            mPresenter.connectTcpByHttp(mChattingState.mUser.pin, mChattingState.mUser.aid, mChattingState.mGroupId, mChattingState.mPid, mChattingState.mVenderId, mChattingState.mEntry, mChattingState.mVenderAppId, mChattingState.mOrderId, firstChatMessageAck, a_is_first_connect ? a_need_clear_cache : false);
                        }
                        // Returns on a successful result whatever a_say_hello is, so the fallback
                        // at the end of onEnd only runs for redirects and empty chatIds.
                        return;
                    }
                } else {
                    LogUtils.i("ChattingInteractor", "requestChatInfoHttp() ,MtaUtils.sendPv(GetChatinfo)");
                }

                // Fallback carries a_say_hello unchanged, so the old endpoint's success path
                // applies the same connect rule.
                requestChatInfoHttpOld(a_need_clear_cache, a_is_first_connect, a_say_hello, false);
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.e("ChattingInteractor", "requestChatInfoHttp() ,getChatinfo is error!");
                // Errors fall back the same way, with the caller's a_say_hello.
                requestChatInfoHttpOld(a_need_clear_cache, a_is_first_connect, a_say_hello, false);
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 通过http 获取聊天信息
     *
     * @param a_sync
     */
    final void requestChatInfoHttpOld(final boolean a_need_clear_cache, final boolean a_is_first_connect, final boolean a_say_hello,final boolean a_sync) {
        // Blanks the four display fields before the request. If this fallback also fails they stay
        // empty rather than keeping values from an earlier call.
        mChattingState.mUserAvatar = "";
        mChattingState.mVenderAvatarNew = "";
        mChattingState.mVenderNameNew = "";
        mChattingState.mJimiAvatarNew = "";
        LogUtils.d("ChattingInteractor", "requestChatInfoHttpOld() ,replaceSessionType:" + a_need_clear_cache + ", replaceChatinfo:" + a_is_first_connect + ">>>, sayHello:" + a_say_hello + ">>>");
        // Listener for the GET request below. Only onBusinessSuccess acts; the three error
        // callbacks just log.
        JDBaseHttpListener listener = new BaseHttpListener() {

            @Override
            public void onStart() {
            }

            @Override
            public  void onEnd(){
            }

            @Override
            protected void onBusinessSuccess(HttpRequestWrapper wrapper, JDJSONObject response) {
                // A null wrapper or response returns without logging and without any presenter
                // callback.
                if (wrapper == null || response == null)
                    return;
                LogUtils.i("ChattingInteractor", "requestChatInfoHttpOld() ,receive getChatinfo response receive... , sync:" + a_sync);

                JDJSONObject jsonResult = response.optJSONObject("result");
                // On this endpoint, a missing result or empty chatId ends the attempt with a log
                // line. There is no further fallback, and the display fields stay blank from the
                // top of the method.
                if (jsonResult == null || TextUtils.isEmpty(jsonResult.getString("chatId"))) {
                    LogUtils.e("ChattingInteractor", "requestChatInfoHttpOld() ,request getChatInfo failed.");
                    return;
                }
                LogUtils.d("ChattingInteractor", "requestChatInfoHttpOld() ,request getChatInfo success.");

                // Same state update as the new endpoint, so both paths leave ChattingState in the
                // same shape on success.
                mChattingState.mUserAvatar = jsonResult.optString("userAvatar");
                mChattingState.mVenderAvatarNew = jsonResult.optString("venderAvatar");
                mChattingState.mVenderNameNew = jsonResult.optString("venderName");
                mChattingState.mJimiAvatarNew = jsonResult.optString("jimiAvatar");
                mChattingState.mPid = jsonResult.optString("pid");
                mChattingState.mVenderId = jsonResult.optString("venderId");
                mChattingState.mVenderAppId = jsonResult.optString("venderAppId");
                // The connect uses the cache rule of the new endpoint: the clear flag only applies
                // when a_is_first_connect is true.
                if(a_say_hello){
                    FirstChatMessageAck firstChatMessageAck = new FirstChatMessageAck();
                    firstChatMessageAck.jimi_avatar = mChattingState.mJimiAvatarNew;
                    firstChatMessageAck.user_avatar = mChattingState.mUserAvatar;
                    firstChatMessageAck.vender_avatar = mChattingState.mVenderAvatarNew;
                    firstChatMessageAck.vender_name = mChattingState.mVenderNameNew;
                    firstChatMessageAck.vender_id = mChattingState.mVenderId;
                    mPresenter.connectTcpByHttp(mChattingState.mUser.pin, mChattingState.mUser.aid, mChattingState.mGroupId, mChattingState.mPid, mChattingState.mVenderId, mChattingState.mEntry, mChattingState.mVenderAppId, mChattingState.mOrderId, firstChatMessageAck, a_is_first_connect ? a_need_clear_cache : false);
                }
            }

            @Override
            protected void onBusinessJsonDataError(HttpRequestWrapper wrapper, JDJSONObject response) {
                // Business, server and HTTP errors only log, so a failure here leaves the screen
                // without chat info and without a connection attempt.
                LogUtils.e("ChattingInteractor", "requestChatInfoHttpOld() ,getChatinfo is error!");
            }

            @Override
            protected void onServerError(HttpRequestWrapper wrapper, JDJSONObject response) {
                LogUtils.e("ChattingInteractor", "requestChatInfoHttpOld() ,getChatinfo is error!");
            }

            @Override
            protected void onHttpError(HttpRequestWrapper wrapper, HttpError error) {
                LogUtils.e("ChattingInteractor", "requestChatInfoHttpOld() ,getChatinfo is error!");
            }

        };

        // The login token stays null if the helper throws. The request below is still built and
        // sent with whatever value was obtained.
        String token = null;
        try {
            token = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The packet uses the state's identifiers as they stand. The new endpoint's failure paths
        // do not overwrite them, so these are still the values that request sent.
        TcpUpGetChatInfo packet = createChatInfo(mChattingState.mVenderId, mChattingState.mEntry, mChattingState.mGroupId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mVenderAppId);

        // GET to a fixed gateway URL with the serialized packet as a query parameter.
        // clientVersion is the app version name with -5.1 appended, so 9.1.0 becomes 9.1.0-5.1.
        Http.get()
                .url("https://ddgw.m.jd.com/http/api.do")
                .param("token", token)
                .param("clientVersion", TelephoneUtils.getVersionName(App.getAppContext()).concat("-5.1"))
                .param("clientType", "android")
                .param("packet", packet.packet)
                .tag("api.do")
                .build()
                .call(listener);
    }

    /**
     * 获取联系商家快捷入口信息
     *
     * @param shopId
     * @param venderId
     * @param type
     */
    public void requestShopEntranceInfo(String shopId, String venderId, final String type) {
        LogUtils.d("ChattingInteractor", "dealShopEntranceInfo---->shopId\uff1a" + shopId + "   venderId:" + venderId + "   type:" + type);
        // Posts a dealShopEntranceInfo call. The outcome is only logged as code and desc, so
        // callers receive no callback either way.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("dealShopEntranceInfo");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("type", type);
        // Null shopId or venderId is sent as an empty string, while type goes out exactly as
        // passed, including null.
        setting.putJsonParam("shopId", shopId == null ? "" : shopId);
        setting.putJsonParam("venderId", venderId == null ? "" : venderId);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Logs the type with the response's code and desc. optString gives an empty string
                // for a missing key.
                LogUtils.i("ChattingInteractor", "dealShopEntranceInfo() type:" + type + " " + response.optString("code") + "" + response.optString("desc"));
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.e("ChattingInteractor", "dealShopEntranceInfo() ,type:" + type + " is error!");
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 创建ChatInfo
     */
    public TcpUpGetChatInfo createChatInfo(String a_vender_id, String a_entry, String a_group_id, String a_pid, String a_order_id, String a_vender_appid) {
        LogUtils.d("ChattingInteractor", "createChatInfo() >>>");
        // Builds the up packet from the state's user pin and aid plus the given ids. The string
        // 4.2 is passed through unchanged. The cast assumes the factory returns a
        // TcpUpGetChatInfo.
        TcpUpGetChatInfo packet = (TcpUpGetChatInfo) MessageFactory.create_up_get_chat_info(mChattingState.mUser.pin, mChattingState.mUser.aid, a_entry, a_vender_id, a_group_id, a_pid, a_vender_appid, a_order_id, "4.2");

        // Stores the packet's own JSON in its packet field. requestChatInfoHttpOld sends that
        // string as the packet query parameter.
        packet.packet = GsonFactory.getInstance().toJson(packet, TcpUpGetChatInfo.class);
        LogUtils.d("ChattingInteractor", "createChatInfo() <<<");
        return packet;
    }

    /**
     * 通过接口获取用户商品详细信息
     *
     * @param message
     */
    public void requestProductTemplateInfo(final MessageShowBaseEntity message, ChattingState a_chatting_state, String a_pid) {
        // A null or empty pid returns before any request, so the message keeps its current
        // dataType and the presenter hears nothing.
        if (a_pid == null || "".equals(a_pid)) {
            return;
        }
        GetRequest request = Http.get();
        // Only onBusinessSuccess is overridden here, so error responses reach neither the message
        // nor the presenter from this listener.
        JDBaseHttpListener listener = new BaseHttpListener() {
            @Override
            public void onStart() {
            }

            @Override
            public  void onEnd(){
            }

            @Override
            protected void onBusinessSuccess(HttpRequestWrapper wrapper, JDJSONObject responseData) {
                // Success needs four things: a non-null wrapper, a wrapper whose listener is this
                // one, non-null data and a product object. Anything else marks the message
                // TYPE_DATA_ERROR and reports false to isSendMessage.
                if (wrapper != null && wrapper.getListener() == this && responseData != null && responseData.optJSONObject("product") != null) {
                    message.dataType = MessageShowBaseEntity.TYPE_DATA_COMPLETE;
                    mPresenter.isSendMessage(true, message);
                } else {
                    message.dataType = MessageShowBaseEntity.TYPE_DATA_ERROR;
                    mPresenter.isSendMessage(false, message);
                }
            }
        };

        // Same token lookup as the chat-info fallback. A thrown exception leaves the token null.
        String token = null;
        try {
            token = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the ChattingState passed in rather than the mChattingState field, so the pin and
        // aid come from the caller's state.
        UserInfo userInfo = a_chatting_state.mUser;
        // Parameters go into a HashMap first, so the order they are added to the request follows
        // the map's iteration order, not the order of these puts.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("clientVersion", TelephoneUtils.getVersionName(App.getAppContext()).concat("-5.1"));
        params.put("clientType", "android");
        params.put("ptype", "product.getProduct2");
        params.put("action", "getProduct2");

        // The pin is sent twice, under _pin_ and pin, and the aid goes out as _token_.
        params.put("pid", a_pid);
        params.put("appId", "im.customer");
        params.put("_pin_", userInfo.pin);
        params.put("pin", userInfo.pin);
        params.put("_token_", userInfo.aid);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.param(entry.getKey(), entry.getValue());
        }
        // Fires the GET to a fixed service URL. The result arrives only through the listener
        // above.
        request.url("https://soa-dd.jd.com/request.do").build().call(listener);
    }

    /**
     * 通过接口获取订单详细信息
     *
     * @param message
     */
    public void requestCardOrderTemplateOrderInfo(final MessageShowBaseEntity message, ChattingState a_chatting_state, String a_order_id) {

        // A null or empty order id returns at once, without a request or a callback.
        if (a_order_id == null || "".equals(a_order_id)) {
            return;
        }

        GetRequest request = Http.get();
        JDBaseHttpListener listener = new BaseHttpListener() {
            @Override
            public void onStart() {
            }

            @Override
            public  void onEnd(){
            }

            @Override
            protected void onBusinessSuccess(HttpRequestWrapper wrapper, JDJSONObject responseData) {
                // Any missing wrapper, foreign listener or null data returns with no callback. A
                // missing orderDetail below does the same. Only a present orderDetail produces
                // either outcome.
                if (wrapper == null || wrapper.getListener() != this || responseData == null) {
                    return;
                }
                JDJSONObject orderDetail = responseData.optJSONObject("orderDetail");
                if (orderDetail == null) {
                    return;
                }
                // An orderBrief inside orderDetail marks the message complete and reports true.
                // Without it the message is marked TYPE_DATA_ERROR and false is reported.
                if (orderDetail.optJSONObject("orderBrief") != null) {
                    JDJSONObject order = orderDetail.optJSONObject("orderBrief");
                    LogUtils.d("ChattingInteractor", "getOrderDetail =order:" + order);
                    message.dataType = MessageShowBaseEntity.TYPE_DATA_COMPLETE;
                    mPresenter.isSendMessage(true, message);
                } else {
                    message.dataType = MessageShowBaseEntity.TYPE_DATA_ERROR;
                    mPresenter.isSendMessage(false, message);
                }
            }
        };

        String token = null;
        try {
            token = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Identity fields come from the caller's state, matching the product lookup above.
        UserInfo userInfo = a_chatting_state.mUser;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("clientVersion", TelephoneUtils.getVersionName(App.getAppContext()).concat("-5.1"));
        params.put("clientType", "android");
        // The ptype and action pair picks the order-detail operation, with orderId carried as its
        // argument.
        params.put("ptype", "order.getOrderDetail");
        params.put("action", "getOrderDetail");

        params.put("orderId", a_order_id);
        params.put("appId", "im.customer");
        params.put("_pin_", userInfo.pin);
        params.put("pin", userInfo.pin);
        params.put("_token_", userInfo.aid);

        // Copies every map entry onto the GET request. Values are added as they are, including a
        // null token.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.param(entry.getKey(), entry.getValue());
        }
        request.url("https://soa-dd.jd.com/request.do").build().call(listener);
    }


    /**
     * @methodName: requestQuickEntry
     * @description:  获取快捷入口信息
     * @params: [venderId]
     */
    public void requestQuickEntry(String venderId) {
        // Asks getChatBottomEntrance for the vendor's bottom entries with type 0. The only thing
        // taken from the reply is an optional auto-send message.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getChatBottomEntrance");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("type", 0);
        // A null venderId is sent as an empty string.
        setting.putJsonParam("venderId", venderId == null ? "" : venderId);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // A missing result object ends the callback silently.
                JDJSONObject jsonResult = response.optJSONObject("result");
                if(jsonResult==null){
                    return;
                }
                // optInt gives 0 when autoSendMsgId is absent, and the check treats 0 or less as
                // no auto message. For example, a missing id or -1 both stop here.
                int autoSendMsgId=jsonResult.optInt("autoSendMsgId");
                if(autoSendMsgId<=0){
                    return;
                }
                String autoSendMsg=jsonResult.optString("autoSendMsg");
                // An empty or missing message text also stops the chain, so requestLaunchAutoChat
                // only runs with a positive id and non-empty text.
                if(autoSendMsg==null||"".equals(autoSendMsg)){
                    return;
                }
                // Passes the vendor id from the shared state, not the venderId argument this
                // request was made with.
                requestLaunchAutoChat(mChattingState.mVenderId,autoSendMsgId,autoSendMsg);
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.e("ChattingInteractor", "getChatQuickEntryWebList() ,getChatBottomEntrance is error!");
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * @methodName: requestLaunchAutoChat
     * @description:  发送快捷入口的自动消息
     * @params: [venderId, autoSendMsgId, autoSendMsg]
     */
    public void requestLaunchAutoChat(String venderId,int autoSendMsgId,String autoSendMsg) {
        // Sends the auto message through quickEntrySendMsg. The reply is ignored and errors are
        // only logged.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("quickEntrySendMsg");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        // A null message is sent as an empty string and a null vendor as an empty string. The int
        // id is sent as it is.
        setting.putJsonParam("content", autoSendMsg==null?"":autoSendMsg);
        setting.putJsonParam("id", autoSendMsgId);
        setting.putJsonParam("venderId", venderId == null ? "" : venderId);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.e("ChattingInteractor", "requestLaunchAutoChat() ,quickEntrySendMsg is error!");
            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 通过接口获取快捷入口信息
     *
     * @param account
     * @param aid
     * @param appId
     * @param st
     */
    @Deprecated
    public void requestQuickEntry(String account, String aid, String appId, String st) {
        // Older shortcut lookup by account, aid, appId and st through a GET to a fixed URL. A
        // result is only logged.
        GetRequest request = Http.get();
        JDBaseHttpListener listener = new BaseHttpListener() {
            @Override
            public void onStart() {
            }

            @Override
            public  void onEnd(){
            }

            @Override
            protected void onBusinessSuccess(HttpRequestWrapper wrapper, JDJSONObject responseData) {
                // Responses for another listener, or with a null wrapper or null data, are
                // dropped.
                if (wrapper == null || wrapper.getListener() != this || responseData == null) {
                    return;
                }
                // optInt gives 0 for a missing errorCode, so a response without one is logged as a
                // success.
                int errorCode = responseData.optInt("errorCode");
                if (errorCode == 0) {
                    LogUtils.d("ChattingInteractor", "requestQuickEntry shortcut is " + responseData.optJSONArray("shortcut"));
                }
            }
        };
        // Each argument goes out as its own query parameter, alongside a fixed source value.
        request.param("account", account);
        request.param("clientType", "android");
        request.param("aid", aid);
        request.param("appId", appId);
        request.param("source", "jimitwo_service_smart_sdk");
        request.param("st", st);
        request.url("https://client-ds.jd.com/data/shortcut.action").build().call(listener);
    }


    public void confirmOrderCard(Map<String, String> a_data) {
        // Sends a confirmOrderCard request built from the caller's map. The response is only
        // logged, and errors are swallowed by an empty onError.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("confirmOrderCard");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        // Every entry of a_data is added after reqSrc. A null map throws NullPointerException at
        // entrySet before anything is queued.
        for (Map.Entry<String, String> entry : a_data.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Logs the whole response body. There is no presenter callback, so the caller
                // cannot see the outcome.
                LogUtils.d("ChattingInteractor", "requestData= " + response.toString());
            }

            @Override
            public void onError(HttpError httpError) {

            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }


    public void modifyOrderCard(Map<String, String> a_data) {
        // Same shape as confirmOrderCard but calls modifyOrderCard. Again the result is only
        // logged and errors are ignored.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("modifyOrderCard");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);
        setting.putJsonParam("reqSrc", "s_android");
        // Copies every entry of the caller's map into the JSON body. A null map throws here.
        for (Map.Entry<String, String> entry : a_data.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                LogUtils.d("ChattingInteractor", "requestData= " + response.toString());
            }

            @Override
            public void onError(HttpError httpError) {

            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 验证订单和用户信息
     *
     * @param a_param
     */
    public void requestVerifyCode(Map<String, String> a_param, final int a_sessionType) {
        // Logs the full parameter map before the GET is built.
        LogUtils.d("ChattingInteractor", "requestVerifyCode:" + a_param);
        JDBaseHttpListener listener = new BaseHttpListener() {

            @Override
            public void onStart() {
            }

            @Override
            public  void onEnd(){
            }

            @Override
            protected void onBusinessSuccess(HttpRequestWrapper wrapper, JDJSONObject response) {
                // A null wrapper or response returns without touching the verify state or calling
                // the presenter.
                if (wrapper == null || response == null) {
                    return;
                }
                // Leaves the verify state only when the static status matches the session type:
                // order-verify status with the order-verify type, or client-verify status with the
                // client-verify type. For example, client-verify status with an order-verify type
                // leaves the status as it was.
                if ((com.jd.lib.icssdk.v2.model.state.ChattingState.sChattingStatus == mChattingState.CHATTING_STATE_ORDER_VERIFY && a_sessionType == ChattingState.TYPE_CHAT_ORDER_VERIFY) || (com.jd.lib.icssdk.v2.model.state.ChattingState.sChattingStatus == mChattingState.CHATTING_STATE_CLIENT_VERIFY && a_sessionType == ChattingState.TYPE_CHAT_CLIENT_VERIFY)) {
                    // sChattingStatus is a static field on ChattingState, so this reset is seen
                    // through every ChattingState instance, not just mChattingState.
                    com.jd.lib.icssdk.v2.model.state.ChattingState.sChattingStatus = mChattingState.CHATTING_STATE_NORMAL;
                }
                // The presenter gets the response whether or not the status was reset above.
                mPresenter.verityCodeResultCallBack(response);
                LogUtils.d("ChattingInteractor", "requestData= " + response.toString());

            }
        };

        GetRequest request = Http.get();
        // Every entry of a_param becomes a query parameter. A null map throws before the request
        // is sent.
        for (Map.Entry<String, String> entry : a_param.entrySet()) {
            request.param(entry.getKey(), entry.getValue());
        }

        // Verification goes to a fixed API URL through the GET builder rather than the gateway
        // pool.
        request.url("https://client-ds.jd.com/http/api.action").build().call(listener);
    }

    /**
     * 获取评价条件数据
     */
    public void requestEvaluateData(Map<String, String> a_data) {
        // Fetches getEvaluationCondition with the caller's map as JSON parameters.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getEvaluationCondition");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        for (Map.Entry<String, String> entry : a_data.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Any parsed response is handed to the presenter unchecked. Errors end in an empty
                // onError.
                mPresenter.callBackGetEvaluationCondition(response);
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }


    public void getCoupon(Map<String, Object> data) {
        // The map must hold a JimiCouponTemplateData.Data under entity. A missing or null entry
        // skips the request, and a value of another type throws ClassCastException.
        final JimiCouponTemplateData.Data entity = (JimiCouponTemplateData.Data) data.get("entity");
        if (entity != null) {

            HttpSetting setting = new HttpSetting();
            setting.setFunctionId("couponTemplate");
            setting.setHost(Configuration.getNgwHost());
            setting.setEffect(0);
            setting.setUseFastJsonParser(true);
            setting.setNotifyUser(false);
            // Uses a 2 second connect timeout instead of the 5 seconds used by the chat-info
            // calls.
            setting.setConnectTimeout(2 * 1000);

            setting.putJsonParam("encryptedKey", entity.encryptedKey);
            // The entity's roleId field is sent under the key ruleId.
            setting.putJsonParam("ruleId", entity.roleId);
            setting.putJsonParam("reqSrc", "s_android");
            setting.putJsonParam("platform", "1");
            // Fixed platform, activity URL and page key values go out with every coupon request.
            setting.putJsonParam("childActivityUrl", "https://jdcs.jd.com?clientType=android");
            setting.putJsonParam("pageClickKey", "-1");
            setting.setListener(new HttpGroup.OnCommonListener() {
                @Override
                public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                }

                @Override
                public void onEnd(HttpResponse httpResponse) {
                    JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                    if (response == null) {
                        return;
                    }
                    // Only the response code is logged. No callback tells the caller whether the
                    // coupon was granted.
                    String code = response.optString("code");
                    LogUtils.i("ChattingInteractor", "get coupon result code:" + code);
                }

                @Override
                public void onError(HttpError httpError) {
                }
            });
            HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
        }
    }

    public void getChatWelcomeMsg(String a_venderId, String a_waiterPin, String a_templateType, String a_contactType) {
        // Requests getChatWelcomeMsg with a 2 second timeout. The reply goes to the presenter
        // unchecked.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getChatWelcomeMsg");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        // Arguments are renamed on the wire: waiter pin as waiter, template type as status,
        // contact type as content. None of them is null-guarded.
        setting.putJsonParam("venderId", a_venderId);
        setting.putJsonParam("waiter", a_waiterPin);
        setting.putJsonParam("status", a_templateType);
        setting.putJsonParam("content", a_contactType);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Any parsed response is forwarded. Errors are ignored.
                mPresenter.callBackGetChatWelcomeMsg(response);
            }

            @Override
            public void onError(HttpError httpError) {

            }
        });

        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    public void sendQuestion(String a_questionId, String a_receiveId, FirstChatMessageAck a_firstChatMessageAck) {
        // Calls getFaqAnswer for one question. Unlike most requests here, no reqSrc parameter is
        // added.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getFaqAnswer");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2 * 1000);

        setting.putJsonParam("questionId", a_questionId);
        // The receive id is sent as venderId. The waiter pin is read from the ack, so
        // a_firstChatMessageAck must not be null or this line throws.
        setting.putJsonParam("venderId", a_receiveId);
        setting.putJsonParam("waiter", a_firstChatMessageAck.waiter_pin);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Forwards any parsed response to the presenter. Errors go to an empty onError.
                mPresenter.callBackSendQuestionCallBack(response);

            }

            @Override
            public void onError(HttpError httpError) {

            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 获取 关联输入的 数据
     */
    public void getAssociateInputMsg(final String a_text) {
        // Does nothing until a vendor id is known, since the prompt lookup is keyed by vendor.
        if (TextUtils.isEmpty(mChattingState.mVenderId))
            return;
        // Calls onDestroy on the shared async pool before queueing the new prompt request. That
        // same pool carries every other gateway request in this class, and the new request is
        // added to it right after.
        HttpGroupUtils.getHttpGroupaAsynPool().onDestroy();
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getInputPrompt");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("venderId", mChattingState.mVenderId);
        // The typed text is sent as content, and the same text is captured for the callback below.
        setting.putJsonParam("content", a_text);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Returns the response together with the text it was requested for.
                mPresenter.callBackGetAssociateInputMsg(response, a_text);
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 获得关联输入状态
     */
    public void getAssocaiteInputState() {
        // Reads the input-prompt switch with only reqSrc set, so the server decides whose setting
        // it returns.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("queryInputPromptSwitch");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2 * 1000);
        setting.putJsonParam("reqSrc", "s_android");

        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Any parsed response goes to the presenter. Failures are silent.
                mPresenter.callBackGetAssociateInputState(response);
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 开关 关联输入
     *
     * @param a_isOpen
     */
    public void toggleAssociateInputState(final boolean a_isOpen) {
        HttpSetting setting = new HttpSetting();

        // Writes the input-prompt switch through updateInputPromptSwitch.
        setting.setFunctionId("updateInputPromptSwitch");

        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        // The boolean is sent as the string 1 for on and 0 for off.
        setting.putJsonParam("type", a_isOpen ? "1" : "0");

        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // The requested state is passed back with the response, so the presenter sees both
                // the reply and what was asked for.
                mPresenter.callBackToggleAssociateInputState(response, a_isOpen);
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 获取店铺的开关配置
     */
    public void getDDAppSwitchConfig(final String a_venderId) {
        HttpSetting setting = new HttpSetting();
        // Fetches ddAppSwitchConfig for one vendor with a fixed type of 0.
        setting.setFunctionId("ddAppSwitchConfig");

        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("type", "0");
        setting.putJsonParam("venderId", a_venderId);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Forwards any parsed response to the presenter. Errors are ignored.
                mPresenter.ddAppSwitchConfig(response);
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 请求聊天漫游数据
     */
    public void requestSmartQuery(final String a_uuidToLocal, final String a_uuidToServer, final long a_timestamp, final int a_limit) {
        // Logs the two cursors, the timestamp and the page size before building the history GET.
        LogUtils.d("ChattingInteractor", "requestSmartQuery: >>> lastUUidToLocal:" + a_uuidToLocal + ", lastUUidToServer:" + a_uuidToServer + ",lastTimestamp:" + a_timestamp + ", pageSize:" + a_limit);
        JDBaseHttpListener listener = new BaseHttpListener() {
            @Override
            public void onStart() {
            }

            @Override
            public  void onEnd(){
            }

            @Override
            protected void onBusinessSuccess(HttpRequestWrapper wrapper, JDJSONObject responseData) {
                // Drops responses for another listener or with missing data. Nothing is posted in
                // that case, so no refresh_complete event follows.
                if (wrapper == null || wrapper.getListener() != this || responseData == null) {
                    return;
                }
                // The body is parsed into SmartQueryEntity here and parsed again as raw JSON
                // inside dealSmartQuerySuccess, where each message's sender pin is read.
                String responseStr = responseData.toString();

                SmartQueryEntity iepGetSmartQuery = JDJSON.parseObject(responseStr, SmartQueryEntity.class);
                dealSmartQuerySuccess(iepGetSmartQuery, responseStr, a_limit, a_uuidToLocal);
            }

            @Override
            protected void onHttpError(HttpRequestWrapper wrapper, HttpError error) {
                // HTTP and server errors both fall back to loading the local page at the same
                // cursor.
                dealSmartQueryFail(a_limit, a_uuidToLocal);
            }

            @Override
            protected void onServerError(HttpRequestWrapper wrapper, JDJSONObject responseData) {
                dealSmartQueryFail(a_limit, a_uuidToLocal);
            }
        };
        GetRequest request = Http.get();
        // The user pin goes out as both customer and pin.
        request.param("customer", mChattingState.mUser.pin);

        request.param("venderId", mChattingState.mVenderId);
        request.param("pageSize", a_limit);
        // The server cursor and timestamp are only sent when set. For example, a first page with
        // an empty uuid and timestamp 0 sends neither, and the server chooses the starting point.
        if (!TextUtils.isEmpty(a_uuidToServer)) {
            request.param("uuid", a_uuidToServer);
        }
        if (a_timestamp > 0) {
            request.param("timestamp", a_timestamp);
        }
        request.param("pin", mChattingState.mUser.pin);
        request.param("appId", "im.customer");
        request.param("aid", mChattingState.mUser.aid);
        request.param("clientType", "android");

        // showRP is sent on both endpoints below.
        request.param("showRP", "true");

        // 判断是raw接口还是 sqsdk接口
        if (AppSetting.getInst().getSwitchSmartQuery() == 1) {
            // true 走raw
            request.url(
                (JdSdk.getInstance().getBuildConfigDebug() ? "http://" : "https://")
                    + "log-dd.jd.com/log/raw.do");
        } else {
            // false 走老的sqsdk接口
            request.param("rawmsg", true);
            // A switch value of 1 picks the raw endpoint; any other value uses sqsdk and adds
            // rawmsg=true. Debug builds use http, release builds https.
            request.url((JdSdk.getInstance().getBuildConfigDebug() ? "http://" : "https://") + "log-dd.jd.com/"+"log/sqsdk.do");
        }

        // Tags the request sqsdk.do whichever endpoint was chosen.
        request.tag("sqsdk.do");

        request.build().call(listener);
    }

    /**
     * 请求聊天漫游数据
     *
     * @param a_uuidToLocal
     * @param a_uuidToServer
     * @param a_timestamp
     * @param a_limit
     */
    public void requestSmartQueryNew(final String a_uuidToLocal, final String a_uuidToServer, final long a_timestamp, final int a_limit) {
        LogUtils.d("ChattingInteractor", "requestSmartQueryNew: >>> lastUUidToLocal:" + a_uuidToLocal + ", lastUUidToServer:" + a_uuidToServer + ",lastTimestamp:" + a_timestamp + ", pageSize:" + a_limit);
        // Gateway version of requestSmartQuery using queryHistoryChatLog. The response is
        // unwrapped from its result object before the shared merge runs.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("queryHistoryChatLog");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(2 * 1000);
        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("customer", mChattingState.mUser.pin);

        setting.putJsonParam("venderId", mChattingState.mVenderId);
        // pageSize is sent as an int. The same value later limits the local page read in
        // dealSmartQuerySuccess.
        setting.putJsonParam("pageSize", a_limit);
        if (!TextUtils.isEmpty(a_uuidToServer)) {
            // The server cursor goes out as msgId here, where the GET version calls it uuid. It is
            // still only sent when non-empty.
            setting.putJsonParam("msgId", a_uuidToServer);
        }
        if (a_timestamp > 0) {
            // Timestamp is only sent when positive, as in requestSmartQuery.
            setting.putJsonParam("timestamp", a_timestamp);
        }
        setting.putJsonParam("pin", mChattingState.mUser.pin);
        setting.putJsonParam("appId", "im.customer");
        setting.putJsonParam("aid", mChattingState.mUser.aid);
        setting.putJsonParam("clientType", "android");

        setting.putJsonParam("showRP", "true");
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // A null response returns with no events posted, so listeners get no
                // refresh_complete for this request.
                JDJSONObject iepResponse = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (iepResponse == null) {
                    return;
                }
                // A missing result object also returns without any event. Only the result object
                // is passed on for parsing.
                JDJSONObject responseData = iepResponse.optJSONObject("result");
                if (responseData == null) {
                    return;
                }
                String responseStr = responseData.toString();
                // Parses the result into SmartQueryEntity; the same string also goes to the merge
                // for raw parsing.
                SmartQueryEntity smartQueryEntity = JDJSON.parseObject(responseStr, SmartQueryEntity.class);
                dealSmartQuerySuccess(smartQueryEntity, responseStr, a_limit, a_uuidToLocal);
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.e("ChattingInteractor", "requestSmartQueryNew: fail, lastUUidToServer:" + a_uuidToServer + ",lastTimestamp:" + a_timestamp);
                // Errors load the local page at the caller's local cursor, exactly as the GET
                // version does.
                dealSmartQueryFail(a_limit, a_uuidToLocal);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 处理聊天漫游数据
     *
     * @param a_iepGetSmartQuery
     * @param a_json
     * @param a_pageSize
     * @param a_lastUUID
     */
    final void dealSmartQuerySuccess(final SmartQueryEntity a_iepGetSmartQuery, final String a_json, final int a_pageSize, final String a_lastUUID) {
        // A null entity or a null message list falls back to the local page, as on failure, so
        // listeners still get add_cache_message and refresh_complete for this request.
        if (a_iepGetSmartQuery == null || a_iepGetSmartQuery.mChatMsgs == null) {
            dealSmartQueryFail(a_pageSize, a_lastUUID);
            return;
        }
        // Holds the local page loaded at the end, which is also the list checked for unread
        // messages.
        ArrayList<Msg> cacheMsgs = null;
        LogUtils.d("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: iepGetSmartQuery:" + a_iepGetSmartQuery);
        if (a_iepGetSmartQuery != null) {
            // mChatMsgs is edited in place. Converted entries replace the originals at the same
            // index, and the list is then reversed.
            ArrayList<BaseMessage> iepRoamingMsgs = a_iepGetSmartQuery.mChatMsgs;
            JSONObject json = null;
            // Re-parses the response text with org.json to reach each message's raw from.pin. A
            // parse error only logs and leaves json null.
            try {
                json = new JSONObject(a_json);
            } catch (Exception e) {
                LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: convert response to json: ", e);
            }
            JSONArray array = null;
            if (null != json) {
                try {
                    // The raw messages are read from the body array. If it is missing, the parsed
                    // list is kept without conversion.
                    array = json.getJSONArray("body");
                } catch (Exception e) {
                    LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: parse a roaming msg from json: ", e);
                }
            }
            if (array != null) {
                int length = array.length();
                // Pairs index i of the raw body array with index i of mChatMsgs, so both lists are
                // assumed to share one order.
                for (int i = 0; i < length; i++) {
                    JSONObject iepRoamingMsg = null;
                    try {
                        iepRoamingMsg = array.getJSONObject(i);
                    } catch (Exception e) {
                        LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: parse a chat msg from a roaming json: ", e);
                    }
                    // The pin stays empty whenever the raw message, its from object or its pin
                    // cannot be read.
                    String pin = "";
                    if (null != iepRoamingMsg) {
                        JSONObject from = null;
                        try {
                            from = iepRoamingMsg.getJSONObject("from");
                        } catch (Exception e) {
                            LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: parse a from json from a chat msg json: ", e);
                        }
                        if (null != from) {
                            try {
                                pin = from.getString("pin");
                            } catch (Exception e) {
                                LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: parse pin from the from json: ", e);
                            }
                        }
                    }
                    // Kept here so that a message with no sender pin can still be reported by its
                    // id below.
                    BaseMessage roamingMsg = iepRoamingMsgs.get(i);
                    if (!TextUtils.isEmpty(pin)) {
                        BaseMessage chattingMsg = null;
                        String json1 = "";
                        json1 = iepRoamingMsg.toString();
                        // A sender pin equal to the current user's, ignoring case, makes the
                        // message an up packet; any other pin makes it a down packet. For example,
                        // sender U1 against user u1 counts as sent by the user.
                        if (pin.equalsIgnoreCase(mChattingState.mUser.pin)) {
                            try {
                                chattingMsg = MessageFactory.toSocketUpMessage(iepRoamingMsg.toString());
                                // The raw JSON is kept as the packet, and its chatinfo is
                                // converted for local_chat_info.
                                chattingMsg.packet = json1;
                                chattingMsg.local_chat_info = ProtocolConvertBeanUtils.convertPacketChatinfo2Json(json1);
                            } catch (Exception e) {
                                LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: make a chat msg json to up packet: ", e);
                            }
                        } else {
                            try {
                                chattingMsg = MessageFactory.toSocketDownMessage(iepRoamingMsg.toString());
                                chattingMsg.packet = json1;
                                chattingMsg.local_chat_info = ProtocolConvertBeanUtils.convertPacketChatinfo2Json(json1);
                            } catch (Exception e) {
                                LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: make a chat msg json to down packet: ", e);
                            }
                        }
                        // A failed conversion leaves the original parsed message at index i. A
                        // successful one is swapped in at the same position.
                        if (null != chattingMsg) {
                            iepRoamingMsgs.remove(i);
                            iepRoamingMsgs.add(i, chattingMsg);
                        }

                    } else {
                        LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: roaming msg from pin is null ");
                        // A message without a sender pin is reported and left unconverted. It
                        // still goes through the storage loop below.
                        BugReporter.report("ChattingInteractor.dealSmartQuerySuccess", "http", "msg id: " + roamingMsg.id, "msg from pin is null", 0);
                    }
                }
            } else {
                LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: roaming msg to json is null ");
            }
            if (iepRoamingMsgs != null && !iepRoamingMsgs.isEmpty()) {
                // Reverses the merged list before the cursor is read and before anything is
                // stored.
                Collections.reverse(iepRoamingMsgs);
            }
            if (iepRoamingMsgs != null && !iepRoamingMsgs.isEmpty()) {
                for (BaseMessage msg : iepRoamingMsgs) {
                    // The first message with a non-empty id after the reversal sets the server
                    // cursor and timestamp for the next history query.
                    if (!TextUtils.isEmpty(msg.id)) {
                        mChattingState.mLastUUidToServer = msg.id;
                        mChattingState.mLastTimestamp = msg.timestamp;
                        break;
                    }
                }
                // Stores every message that has an id. Messages without an id are skipped
                // entirely.
                for (BaseMessage msg : iepRoamingMsgs) {
                    if (!TextUtils.isEmpty(msg.id)) {
                        // Sends one performance record per stored message, carrying the vendor id.
                        DDMtaUtils.sendPerformanceData(App.getAppContext(), false, msg.id, "", msg.from, msg.to, "clientRecChatMsg", ChattingInteractor.class, null, "3", mChattingState.mVenderId);
                        // Up messages are written and then skipped past the down-message handling
                        // with continue.
                        if (msg instanceof TcpUpAsk) {
                            // 查询数据库中是否有该消息存在 存在update不存在insert
                            TcpUpAsk up = (TcpUpAsk) msg;
                            try {
                                // A fresh Chatinfo replaces any parsed one, so the stored packet
                                // carries only the current vendor id. A null body throws here and
                                // is only printed.
                                up.body.chatinfo = new Chatinfo();
                                up.body.chatinfo.venderId = mChattingState.mVenderId;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The packet is re-serialized from the object, and the message time is
                            // then added to it.
                            up.packet = GsonFactory.getInstance().toJson(up);
                            // 插入数据库前给服务器传过来的漫游消息加上时间
                            up.packet = ProtocolConvertBeanUtils.addTime2PacketJson(up.packet, up.timestamp);
                            // An existing row keyed by pin and id is updated field by field.
                            // Otherwise a new row is inserted.
                            if (DaoMsg.hasMsg(mChattingState.mUser.pin, up.id)) {
                                DaoMsg.updateOriginalProtocol(mChattingState.mUser.pin, up.id, up.packet);
                                DaoMsg.updateDateTime(mChattingState.mUser.pin, up.id, up.timestamp);
                                DaoMsg.updateState(mChattingState.mUser.pin, up.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                DaoMsg.updateContent(mChattingState.mUser.pin, up.id, up.body.content);
                                // readFlag 1 stores READ. Any other value, including null, stores
                                // UNREAD.
                                DaoMsg.update_read_ack(mChattingState.mUser.pin, up.id, TextUtils.equals(up.readFlag, "1") ? EnumReadAck.READ.value() : EnumReadAck.UNREAD.value());
                            } else {
                                // New rows are marked sent successfully and already read, with the
                                // date text built from the timestamp.
                                up.body.chatinfo.venderId = mChattingState.mVenderId;
                                up.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                                up.readed = EnumMessageReadStatus.READ.value();
                                up.datetime = DateUtils.getDateEN(up.timestamp);
                                Msg cacheMsg = ProtocolConvertBeanUtils.up_chat_message_2_Msg(up, mChattingState.mVenderId);
                                // isShow 1 is set on every inserted row.
                                cacheMsg.isShow = 1;
                                DaoMsg.saveMsg(mChattingState.mUser.pin, cacheMsg);
                            }
                            continue;
                        }
                        // Down messages follow the same update-or-insert pattern, with extra rules
                        // for template and sys bodies.
                        if (msg instanceof TcpDownAnswer) {
                            TcpDownAnswer down = (TcpDownAnswer) msg;
                            try {
                                // Same Chatinfo replacement as for up messages, so the stored
                                // record holds only the current vendor id.
                                down.body.chatinfo = new Chatinfo();
                                down.body.chatinfo.venderId = mChattingState.mVenderId;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (DaoMsg.hasMsg(mChattingState.mUser.pin, down.id)) {
                                // Looks the row up by UUID alone to read its stored body type. If
                                // it cannot be found, the message is skipped.
                                Msg msgDan = DaoMsg.findMsgByUUID(down.id);
                                if (msgDan == null) {
                                    LogUtils.d(TAG, "dealSmartQuerySuccess  tcpDownAnswer msg is null");
                                    continue;
                                }
                                if (!"template".equals(msgDan.body_type) && !TextUtils.equals("sys", msgDan.body_type)) {
                                    //如果是模板，目前后台给的json不是规范，不要进行重新封装
                                    down.packet = GsonFactory.getInstance().toJson(down);
                                }
                                // 插入数据库前给服务器传过来的漫游消息加上时间
                                down.packet = ProtocolConvertBeanUtils.addTime2PacketJson(down.packet, down.timestamp);
                                // Template rows keep the protocol already stored. Time, state and
                                // content are still updated for them.
                                if (!"template".equals(msgDan.body_type)) {
                                    DaoMsg.updateOriginalProtocol(mChattingState.mUser.pin, down.id, down.packet);
                                }
                                // Time and success state are written for every existing down row,
                                // then content when a body is present.
                                DaoMsg.updateDateTime(mChattingState.mUser.pin, down.id, down.timestamp);
                                DaoMsg.updateState(mChattingState.mUser.pin, down.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                                if (down.body != null) {
                                    DaoMsg.updateContent(mChattingState.mUser.pin, down.id, down.body.content);
                                }

                            } else {
                                // sys 类型且带 data 的消息保留服务器原始报文
                                if (down.body == null || !TextUtils.equals("sys", down.body.type) || TextUtils.isEmpty(down.body.data)) {
                                    // Any other new message is re-serialized from the object
                                    // before the time is added.
                                    down.packet = GsonFactory.getInstance().toJson(down);
                                }
                                down.packet = ProtocolConvertBeanUtils.addTime2PacketJson(down.packet, down.timestamp);
                                if (down.body != null) {
                                    // Only set when a body exists, because the Chatinfo
                                    // replacement above may have failed for a null body.
                                    down.body.chatinfo.venderId = mChattingState.mVenderId;
                                }
                                down.state = EnumMessageSendStatus.MSG_SUCCESS.value();
                                down.readed = EnumMessageReadStatus.READ.value();
                                down.datetime = DateUtils.getDateEN(down.timestamp);
                                // Converts the down message into a row, shown with isShow 1, and
                                // saves it under the user's pin.
                                Msg cacheMsg = ProtocolConvertBeanUtils.down_jimi_message_2_Msg(down, mChattingState.mVenderId);
                                cacheMsg.isShow = 1;
                                DaoMsg.saveMsg(mChattingState.mUser.pin, cacheMsg);
                            }
                            // A down message with no body is still stored but is reported
                            // afterwards.
                            if (down.body == null) {
                                LogUtils.e("ChattingInteractor", "dealSmartQuerySuccess: >>><<< success: insert down packet.body is null");
                                BugReporter.report("ChattingInteractor.dealSmartQuerySuccess", "http", "msg id: " + down.id, "packet.body is null", 0);
                            }
                        }
                    }
                }
                // The page shown comes from the local table, not from the server list. An empty
                // local cursor loads the first page by size; otherwise the page is read relative
                // to the stored time of the cursor message.
                if (TextUtils.isEmpty(mChattingState.mLastUUidToLocal)) {
                    cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
                    sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);

                    // Moves the local cursor to the last message of the page just read, ready for
                    // the next page. A null result leaves it unchanged.
                    Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
                    if (null != lastMsg) {
                        mChattingState.mLastUUidToLocal = lastMsg.UUID;
                    }
                } else {
                    // This branch takes its cursor from mChattingState.mLastUUidToLocal, whereas
                    // dealSmartQueryFail uses the a_lastUUID passed in.
                    long lastTimestamp = DaoMsg.finddateTimeByUUID(mChattingState.mUser.pin, mChattingState.mLastUUidToLocal);
                    cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
                    sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);
                    Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
                    if (null != lastMsg) {
                        mChattingState.mLastUUidToLocal = lastMsg.UUID;
                    }
                }
                // refresh_complete follows add_cache_message, so listeners receive the page before
                // the end-of-refresh signal.
                sendCompleteRefreshEvent(mChattingState.EVENT_ID);
            } else {
                // An empty server list still loads and posts the local page, exactly as when
                // messages were stored.
                if (TextUtils.isEmpty(mChattingState.mLastUUidToLocal)) {
                    cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
                    sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);
                    Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
                    if (null != lastMsg) {
                        mChattingState.mLastUUidToLocal = lastMsg.UUID;
                    }
                } else {
                    long lastTimestamp = DaoMsg.finddateTimeByUUID(mChattingState.mUser.pin, mChattingState.mLastUUidToLocal);
                    cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
                    sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);
                    Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
                    if (null != lastMsg) {
                        mChattingState.mLastUUidToLocal = lastMsg.UUID;
                    }
                }
                sendCompleteRefreshEvent(mChattingState.EVENT_ID);
            }
        } else {
            if (TextUtils.isEmpty(mChattingState.mLastUUidToLocal)) {
                cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
                sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);
                Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
                if (null != lastMsg) {
                    mChattingState.mLastUUidToLocal = lastMsg.UUID;
                }
            } else {
                long lastTimestamp = DaoMsg.finddateTimeByUUID(mChattingState.mUser.pin, a_lastUUID);
                cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
                sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);
                Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
                if (null != lastMsg) {
                    mChattingState.mLastUUidToLocal = lastMsg.UUID;
                }
            }
            sendCompleteRefreshEvent(mChattingState.EVENT_ID);
        }
        // Checks read status on the local page loaded above. It returns early if the list is null
        // or empty, or if the switch is off.
        messageReadStatusVerify(mChattingState, cacheMsgs);
    }

    /**
     * 失败处理聊天漫游数据
     *
     * @param a_pageSize
     * @param a_lastUUID
     */
    final void dealSmartQueryFail(int a_pageSize, String a_lastUUID) {
        // Serves the local page without any server data. An empty a_lastUUID loads the first page;
        // otherwise the page follows that message's stored time.
        ArrayList<Msg> cacheMsgs = null;
        LogUtils.e("ChattingInteractor", "dealSmartQueryFail: >>><<< fail:");
        if (TextUtils.isEmpty(a_lastUUID)) {
            cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
            sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);
            Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, a_pageSize);
            if (null != lastMsg) {
                mChattingState.mLastUUidToLocal = lastMsg.UUID;
            }
        } else {
            // The cursor's stored time bounds the local query. Its meaning depends on what DaoMsg
            // stores for the given UUID.
            long lastTimestamp = DaoMsg.finddateTimeByUUID(mChattingState.mUser.pin, a_lastUUID);
            cacheMsgs = DaoMsg.findMsgs(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
            sendAddCacheMsgListEvent(mChattingState.EVENT_ID, cacheMsgs);
            Msg lastMsg = DaoMsg.findLastMsgToLocal(mChattingState.mUser.pin, mChattingState.mVenderId, lastTimestamp, a_pageSize);
            if (null != lastMsg) {
                mChattingState.mLastUUidToLocal = lastMsg.UUID;
            }
        }
        // Always ends with refresh_complete, so every failure still closes the refresh.
        sendCompleteRefreshEvent(mChattingState.EVENT_ID);
    }

    /**
     * 发送添加缓存消息事件
     */
    private void sendAddCacheMsgListEvent(String eventID, List<Msg> msgUIs) {
        // Posts the page on the default EventBus, tagged with the state's EVENT_ID and type
        // add_cache_message. A null list is posted as it is.
        ChattingEvent event = new ChattingEvent.Builder().event_id(eventID).type("add_cache_message").historyMessageList(msgUIs).build();
        EventBus.getDefault().post(event);
    }

    /**
     * 发送完成刷新消息事件
     */
    private void sendCompleteRefreshEvent(String a_lastEventID) {
        // Posts a refresh_complete event carrying only the event id.
        ChattingEvent event = new ChattingEvent.Builder().event_id(a_lastEventID).type("refresh_complete").build();
        EventBus.getDefault().post(event);
    }

    // 请求自定义快捷入口功能
    public void requstCustomFounction(JDJSONObject functionJson) {
        int btnId;
        String functionId;
        if (functionJson != null) {
            // functionId and btnId are read from the caller's object and then removed from it, so
            // the object is modified. For example, {functionId: f, btnId: 3, a: 1} becomes
            // function f, btnId 3 and cardData {"a":1}.
            functionId = functionJson.optString("functionId");
            // optInt gives 0 when btnId is missing, and 0 is then sent as the button id.
            btnId = functionJson.optInt("btnId");
            functionJson.remove("btnId");
            functionJson.remove("functionId");
        } else {
            return;
        }

        HttpSetting setting = new HttpSetting();
        // The caller's functionId becomes the gateway function, and an empty value is passed
        // through as it is.
        setting.setFunctionId(functionId);
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);
        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("btnId", btnId);
        // The remaining fields are sent as one JSON string under cardData.
        setting.putJsonParam("cardData", functionJson == null ? "" : functionJson.toString());
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Only logs the reply. No presenter callback follows.
                LogUtils.d(TAG, ">>>" + response.toJSONString());
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * 申诉 接口
     */
    public void blackListShensu() {

        // Sends an appeal through ddRiskApiAppeal on a fixed API host instead of the gateway host.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("ddRiskApiAppeal");
        setting.setHost("api.m.jd.com");
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5 * 1000);

        setting.putJsonParam("reqSrc", "s_android");
        // Reads the pin from MyInfo.mMy rather than from the chat state, so MyInfo.mMy must be set
        // or this line throws.
        setting.putJsonParam("user_pin", MyInfo.mMy.pin);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // The reply is only logged, so the caller never learns whether the appeal was
                // accepted.
                LogUtils.d(TAG, "blackListShensu >>>" + response.toJSONString());
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);

    }

    /**
     * 消息状态校验
     *
     * @param a_chattingState
     * @param a_msgUIs
     */
    public static void messageReadStatusVerify(ChattingState a_chattingState, List<Msg> a_msgUIs) {
        // Acts only when the read-status switch equals 1 and the page holds at least one message.
        String switchMessgeReadStatus = AppSetting.getInst().getReadStatusSwitch();
        if (TextUtils.equals(switchMessgeReadStatus, "1") && a_msgUIs != null && a_msgUIs.size() > 0) {
            // hasRequestUnReadMsgStatus lets only one status request go out. Once it is set, later
            // pages return here until something clears it.
            if (a_chattingState.hasRequestUnReadMsgStatus)
                return;
            a_chattingState.hasRequestUnReadMsgStatus = true;
            for (Msg msgUI : a_msgUIs) {
                // Collects messages that are not revoked and whose sendMessageReaded is UNREAD.
                // IDs are added to unReadMsgIdFromLocal, which this method never clears.
                if (msgUI != null && TextUtils.isEmpty(msgUI.revoke) && TextUtils.equals(msgUI.sendMessageReaded, EnumReadAck.UNREAD.value())) {
                    a_chattingState.unReadMsgIdFromLocal.add(msgUI.UUID);
                }
            }
            if (!a_chattingState.unReadMsgIdFromLocal.isEmpty()) {
                // Builds a read-status request for the collected ids and sends it through
                // ServiceManager's TCP channel.
                BaseMessage msgMsgReadStatus = ServiceManager.getInstance().sendGetMsgReadStatusMsg(a_chattingState.mUser, a_chattingState.unReadMsgIdFromLocal, a_chattingState.mVenderAppId);
                ServiceManager.getInstance().sendPacket(msgMsgReadStatus);
            } else {
                // Clears the guard when nothing was collected, so a later page can try again.
                a_chattingState.hasRequestUnReadMsgStatus = false;
            }
        }
    }

    /**
     * 获取商家分配信息
     *
     * @param a_venderId
     */
    public void getAllocateInfoByVender(String a_venderId) {
        // Fetches allocation info for one vendor. No connect timeout is set, so the pool's default
        // applies.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getAllocateInfoByVender");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.putJsonParam("reqSrc", "s_android");
        setting.putJsonParam("venderId", a_venderId);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject response = httpResponse == null ? null : httpResponse.getFastJsonObject();
                if (response == null) {
                    return;
                }
                // Only the result object goes to the presenter. A missing result ends the callback
                // silently.
                JDJSONObject infoObject = response.optJSONObject("result");
                if (infoObject == null)
                    return;
                mPresenter.callBackAllocateInfo(infoObject);
                LogUtils.d("ChattingInteractor", "getAllocateInfoByVender() from http  ended<<<");
            }

            @Override
            public void onError(HttpError httpError) {
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /*
      发送已读确认
     */
    final void sendReadAck() {
        // Finds the highest stored message id for this vendor. The lookup runs even when the
        // screen is in the background, but the ack is only sent in the foreground.
        TcpUpSendReadState.BodyRead bodyRead = DaoMsg.findVenderMaxMid(mChattingState.mUser.pin, mChattingState.mVenderId);
        if (mChattingState.mIsForeground) {
            if (MyInfo.mMy != null && mChattingState != null) {
                // The session id is pin, im.customer and vendor id joined by colons. For example,
                // pin u1 and vendor 100 give u1:im.customer:100.
                bodyRead.sessionId = MyInfo.mMy.pin + ":im.customer:" + mChattingState.mVenderId;
            }
            // Hands the ack body to the presenter together with the user's aid and pin for
            // sending.
            mPresenter.sendMessageReadState(mChattingState.mUser.aid, mChattingState.mUser.pin, bodyRead);
        }
    }


}
