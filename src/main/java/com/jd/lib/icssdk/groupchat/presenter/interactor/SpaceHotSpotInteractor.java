/*
 * Loads pages of hotspot messages, converts each one into a GroupMsgShowBaseEntity for display,
 * and posts the results or errors on the default EventBus. Each event is tagged with the
 * RequestType that started the load. tryShowNextPage picks the page number from the paging state
 * written by the previous response, stops the in-flight list request and calls
 * requestSpaceDataHttp. The class also fetches product details through a separate GET client, with
 * the caller's message entity handed back in the success event. It can also send a hotspot delete
 * request, whose outcome is only logged.
 */
package com.jd.lib.icssdk.groupchat.presenter.interactor;

import android.text.TextUtils;

import com.jd.framework.json.JDJSONArray;
import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.presenter.SpaceHotSpotPresenter;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.utils.UserUtil;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpRequest;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.ics.ConstICS;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;
import jd.cdyjy.jimcore.tcp.protocol.InventoryTemplateEntity;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import okhttp3.Http;
import okhttp3.callback.JsonCallBack;
import okhttp3.request.GetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceHotSpotInteractor extends SpaceNextPageInteractor {

    private static final String TAG = "SpaceHotSpotInteractor";
    /**
     * Handle returned by the pool for the latest list request, kept so destroyRequest can stop it.
     */
    private HttpRequest mRequest;
    /**
     * Starts at 1 so the first load is allowed. It is then overwritten from pagination.pages on
     * each parsed response.
     */
    int mTotalPageNum = 1;
    int mCurrentpageNum = 1;
    /**
     * Cursor read from data.lastIndexKey and sent back as indexKey with the next page. It is
     * cleared on a first load or a pull refresh.
     */
    String mLastIndexKey = "";
    private SpaceHotSpotPresenter mPresenter;

    public SpaceHotSpotInteractor (SpaceHotSpotPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int state) {

    }


    /**
     * Posts "group_chat_hotspot_request_callback" with the converted list. Otherwise it posts
     * "group_chat_hotspot_request_error" with one of three payloads: the transport error message,
     * "empty", or a fixed failure text when an exception is thrown.
     */
    private void requestSpaceDataHttp (final RequestType type, Map<String, Object> index) {

        final HttpSetting setting = new HttpSetting();
        setting.setFunctionId("listHotspots");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        LogUtils.e(TAG, "requestSpaceDataHttp params:"+index.toString());
        for (Map.Entry<String, Object> entry : index.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }

        setting.setListener(new HttpGroup.OnCommonListener() {

            public void onReady(HttpGroup.HttpSettingParams settingParams) {


                LogUtils.e(TAG, "requestSpaceDataHttp onready");

            }

            public void onError(HttpError error) {

                LogUtils.e(TAG, "requestSpaceDataHttp onerror:" + error);
                GroupChatEvent chatEvent = new GroupChatEvent("group_chat_hotspot_request_error", type, error.getMessage());
                EventBus.getDefault().post(chatEvent);
            }

            public void onEnd(HttpResponse httpResponse) {


                try {
                    if (httpResponse != null && httpResponse.getFastJsonObject() != null) {

                        LogUtils.e(TAG, "requestSpaceDataHttp response:" + httpResponse.getString());

                        JDJSONObject object = httpResponse.getFastJsonObject().getJSONObject("data");

                        // Read with getJSONObject, so a response without pagination makes object2
                        // null. The next line then throws, and the catch posts the fixed failure
                        // text.
                        JDJSONObject object2 = httpResponse.getFastJsonObject().getJSONObject("pagination");

                        // Paging state is updated before data is checked, so even a response with
                        // no hotspots advances mCurrentpageNum.
                        mTotalPageNum = object2.getIntValue("pages");
                        mCurrentpageNum = object2.getIntValue("current");

                        if (object != null) {

                            mLastIndexKey = object.optString("lastIndexKey");

                            JDJSONArray jsonArray = object.getJSONArray("hotspots");

                            if (jsonArray != null && jsonArray.size() > 0) {
                                LogUtils.e(TAG, "requestSpaceDataHttp list size:" + jsonArray.size());

                                List<HotspotEntity> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JDJSONObject object1 = jsonArray.getJSONObject(i);
                                    HotspotEntity entity = null;
                                    entity = (HotspotEntity) GsonFactory.getInstance().formJson(object1.toString(), HotspotEntity.class);
                                    // extra holds nested JSON and is parsed into extraEntity only
                                    // when it is non-empty.
                                    if (entity.extra != null && !TextUtils.isEmpty(entity.extra)) {
                                        entity.extraEntity = (InventoryTemplateEntity.MaterialBriefInfo) GsonFactory.getInstance().formJson(entity.extra, InventoryTemplateEntity.MaterialBriefInfo.class);
                                    }
                                    // For type 0, messageContent is JSON for a TcpDownAnswer; for
                                    // type 1 it is used as plain text. Other types are skipped
                                    // silently, so the posted list can be shorter than the array,
                                    // or even empty, while still counting as a success.
                                    if (entity.type == 0) {
                                        TcpDownAnswer downMsg = (TcpDownAnswer) GsonFactory.getInstance().formJson(entity.messageContent, TcpDownAnswer.class);
                                        entity.groupMsg = toGroupMsgShowBaseEntity(downMsg, entity.type);
                                        list.add(entity);
                                    } else if (entity.type == 1) {
                                        entity.groupMsg = toGroupMsgShowBaseEntity(null, entity.type, entity.messageContent);
                                        list.add(entity);
                                    }

                                }

                                GroupChatEvent chatEvent = new GroupChatEvent("group_chat_hotspot_request_callback", type, list);
                                EventBus.getDefault().post(chatEvent);
                                // Returning here skips the "empty" error post below.
                                return;
                            }
                        }
                    }

                    // Reached when the response or its body is null, data is absent, or hotspots
                    // is missing or empty.
                    GroupChatEvent chatEvent = new GroupChatEvent("group_chat_hotspot_request_error", type, "empty");
                    EventBus.getDefault().post(chatEvent);
                } catch (Exception e) {
                    GroupChatEvent chatEvent = new GroupChatEvent("group_chat_hotspot_request_error", type, "网络请求失败");
                    EventBus.getDefault().post(chatEvent);
                    e.printStackTrace();
                }


            }
        });
        mRequest = HttpGroupUtils.getHttpGroupaAsynPool().add(setting);

    }

    /**
     * Used for type 0, where the text comes from downMsg and the extra text argument is unused.
     */
    final GroupMsgShowBaseEntity toGroupMsgShowBaseEntity(TcpDownAnswer downMsg, int type) {

        return toGroupMsgShowBaseEntity(downMsg, type, "");

    }

    /**
     * For type 1, builds a text-only message with show type 2 and ignores downMsg. Every other
     * type requires downMsg with a non-null body and body.type. The body type maps to a show type:
     * "text" gives 1, "image" gives 3, and any other value keeps the default 1.
     */
    final GroupMsgShowBaseEntity toGroupMsgShowBaseEntity(TcpDownAnswer downMsg, int type, String text) {

        GroupMsgShowBaseEntity groupMsg;

        if (type == 1) {

            groupMsg = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                    . setTextContent(text).setShowType(2)
                    .build();

        } else {

            int show_type = 1;
            LogUtils.e(TAG, "toGroupMsgShowBaseEntity type:" + downMsg.body.type);
            if (downMsg.body.type.equals("text")) {
                show_type = 1;
            } else if (downMsg.body.type.equals("image")) {
                show_type = 3;
            }

            // Messages built here carry the success send status, the message id, mid and timestamp
            // from downMsg, and its size and media fields.
            groupMsg = new GroupMsgShowBaseEntity.GroupMsgShowBaseEntityBuilder()
                    .setSendStatus("send_status_success")
                    .setTextContent(downMsg.body.content)
                    .setMsgId(downMsg.id)
                    .setUrl(downMsg.body.url)
                    .setThumbnail(downMsg.body.thumbnail)
                    .setWidth(downMsg.body.width).setHeight(downMsg.body.height)
                    .setTimeStamp(downMsg.timestamp).setMid(downMsg.mid)
                    .setShowType(show_type)
                    .build();
        }


        return groupMsg;
    }


    @Override
    public void tryShowNextPage(RequestType type, Map<String, Object> index) {
        // Clamps a total of 0 or below to 1 so that a first load can still request page 1. For
        // example, pages=0 becomes 1, and pageNo 1 passes the check below.
        if (mTotalPageNum <= 0) {
            mTotalPageNum = 1;
        }
        int pageNo;
        // A first load or a refresh restarts from page 1 with an empty cursor; any other type asks
        // for the page after the current one. For example, current 2 and total 3 give pageNo 3 and
        // a request. Current 3 gives pageNo 4, which is above 3, so nothing is sent and no event
        // is posted.
        if (type == RequestType.FIRST_TIME || type == RequestType.PULL_REFRESH) {
            mLastIndexKey = "";
            mCurrentpageNum = 1;
            pageNo = 1;
        } else {

            pageNo = mCurrentpageNum + 1;
        }

        if (pageNo <= mTotalPageNum) {
            // Writes pageNo and indexKey into the caller's own map, which then becomes the
            // request's JSON parameters.
            index.put("pageNo", pageNo);
            index.put("indexKey", mLastIndexKey);
            // Stops the previous list request held in mRequest before a new one replaces it.
            destroyRequest();
            requestSpaceDataHttp(type, index);
        }

    }

    @Override
    public boolean isFinish() {
        return false;
    }

    @Override
    public boolean controlRefresh() {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void destroyRequest() {

        if (mRequest != null) {
            mRequest.stop();
        }
    }

    /**
     * Returns without any request for a null or empty id. Only a reply whose code is "200" posts
     * "group_chat_get_product_detail_success", with the raw reply and the caller's entity.
     * Failures, other codes and unparsable replies are only logged, so listeners get no event for
     * them.
     */
    public void getProductTempDetail(final GroupMsgShowBaseEntity entity,String productId) {
        if (productId == null || "".equals(productId)) return;

        String a2String = null;
        try{
            // If reading the token throws, a2String stays null and is still put into the
            // parameters.
            a2String = UserUtil.getWJLoginHelper().getA2();
        }catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();

        params.put("token", a2String);
        // The app's version name gets "-5.1" appended; for example, "8.0.0" becomes "8.0.0-5.1".
        params.put("clientVersion",TelephoneUtils.getVersionName(App.getAppContext()).concat("-5.1"));
        params.put("clientType", "android");  //客户端类型
        params.put("ptype","product.getProduct2");
        params.put("action","getProduct2");
        params.put("pid",productId);
        params.put("appId","im.customer");
        // Both pin parameters come from MyInfo.mMy, and its aid is sent as _token_, so MyInfo.mMy
        // must be set before this is called.
        params.put("_pin_", MyInfo.mMy.pin);
        params.put("pin", MyInfo.mMy.pin);
        params.put("_token_", MyInfo.mMy.aid);

        LogUtils.e(TAG, "getProductTempDetail params:"+"pin:"+ MyInfo.mMy.pin);

        GetRequest getRequest = Http.get();

        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            getRequest.param(stringStringEntry.getKey(), stringStringEntry.getValue());
        }


        getRequest.url("https://soa.example/request.do")
                .build()
                .call(new JsonCallBack<String>() {
                    @Override
                    public void fail(Exception e) {
                        LogUtils.e(TAG, "getProductTempDetail failed");
                    }

                    @Override
                    public void success(String o) {
                        try {
                            JSONObject jsonObject = new JSONObject(o);
                            String code = jsonObject.optString("code");
                            LogUtils.e(TAG, "getProductTempDetail result:" + o);
                            if ("200".equals(code)) {
                                GroupChatEvent chatEvent = new GroupChatEvent("group_chat_get_product_detail_success");

                                chatEvent.getProductDetailContent = o;
                                chatEvent.mEntity = entity;
                                EventBus.getDefault().post(chatEvent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


    }

    /**
     * Sends deleteHotspot with the caller's map as JSON parameters. Error and completion are only
     * logged, with no event posted, so callers are not told whether the delete succeeded.
     */
    public void requestToDeleteHotspot (Map<String, Object> index) {

        final HttpSetting setting = new HttpSetting();
        setting.setFunctionId("deleteHotspot");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        for (Map.Entry<String, Object> entry : index.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }

        setting.setListener(new HttpGroup.OnCommonListener() {

            public void onReady(HttpGroup.HttpSettingParams settingParams) {

                LogUtils.e(TAG, "requestToDeleteHotspot onready");

            }

            public void onError(HttpError error) {


                LogUtils.e(TAG, "requestToDeleteHotspot onError");
            }

            public void onEnd(HttpResponse httpResponse) {

                LogUtils.e(TAG, "requestToDeleteHotspot onEnd");


            }

        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

}
