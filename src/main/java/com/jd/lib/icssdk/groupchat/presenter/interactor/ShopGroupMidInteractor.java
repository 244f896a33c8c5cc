/*
 * Fetches a shop group's details and sends a follow request through the shared asynchronous HTTP
 * pool. Outcomes are reported as GroupChatEvent posts on the default EventBus, not returned. Both
 * request methods copy every entry of the caller's map into the request's JSON parameters and set
 * the same host, a 5000 ms connect timeout and fast-JSON parsing before queueing the setting. The
 * listener runs later. A detail response is mapped field by field into a new
 * ShopGroupEntity.ShopGroupResult, stored in mShopGroupInfo and posted as the event payload.
 */
package com.jd.lib.icssdk.groupchat.presenter.interactor;

import com.jd.framework.json.JDJSONArray;
import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.model.entity.ShopGroupEntity;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.ConstICS;

public class ShopGroupMidInteractor extends BaseInteractor
{
    public final static String TAG = "ShopGroupMidInteractor";
    public ShopGroupMidInteractor()
    {
    }

    /**
     * Holds the result of the latest successful detail parse. Each response assigns a fresh object
     * rather than changing the old one, so a result already posted to listeners is not overwritten
     * by a later response.
     */
    ShopGroupEntity.ShopGroupResult mShopGroupInfo;

    /**
     * Outcome events: "GROUP_CHAT_SHOP_GROUP_MID_CALLBACK" carries the parsed result.
     * "GROUP_CHAT_SHOP_GROUP_MID_NET_FAIDED_CALLBACK" carries a message text on a transport error,
     * an unusable body or any exception while parsing.
     */
    public void requestShopGroupInfo (Map<String, Object> index) {
        final HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getGroupShopDetail");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        Set<Map.Entry<String,Object>> params = index.entrySet();
        Iterator<Map.Entry<String,Object>> it = params.iterator();
        Map.Entry<String,Object> entry = null;
        LogUtils.e(TAG, "requestHasInGroupHttp params:"+index.toString());
        // Keys and values are passed through unchanged, so the caller decides the full set of JSON
        // parameters sent with the request.
        while (it.hasNext()){
            entry = it.next();          //key value
            setting.putJsonParam(entry.getKey(),entry.getValue());
        }
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {
                LogUtils.e(TAG,"getStubStatus onready");
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.e(TAG,"requestLoginStatusHttp onerror:"+error);
                // The failure payload here is the error's own message, while parse failures in
                // onEnd use a fixed text instead.
                GroupChatEvent chatEvent = new GroupChatEvent("GROUP_CHAT_SHOP_GROUP_MID_NET_FAIDED_CALLBACK",error.getMessage());
                EventBus.getDefault().post(chatEvent);
            }

            @Override
            public void onEnd(HttpResponse httpResponse)
            {
                // Stays false unless parsing reaches the end of the block. For example, a response
                // whose fast-JSON object is null skips the block, leaves this false and triggers
                // the failure post below.
                boolean b = false;
                try {

                if (httpResponse != null && httpResponse.getFastJsonObject() != null) {
                    LogUtils.e(TAG,"requestLoginStatusHttp onEnd:"+httpResponse.getString());

                    JDJSONObject jsonObject =  httpResponse.getFastJsonObject();

                    mShopGroupInfo = new ShopGroupEntity.ShopGroupResult();

                    mShopGroupInfo.avatar = jsonObject.optString("avatar");
                    mShopGroupInfo.groupId = jsonObject.optString("groupId");
                    mShopGroupInfo.intro = jsonObject.optString("intro");
                    mShopGroupInfo.groupName = jsonObject.optString("groupName");
                    mShopGroupInfo.groupsThreshold = jsonObject.optString("groupsThreshold");
                    mShopGroupInfo.twoBarCode = jsonObject.optString("twoBarCode");
                    mShopGroupInfo.userCount = jsonObject.optString("userCount");

                    JDJSONObject jsonObject2 = jsonObject.optJSONObject("shopInfo");

                    // shopInfo is optional. When it is absent, the result's shopInfo is simply
                    // left unset and the response still counts as a success.
                    if (jsonObject2 != null) {
                        ShopGroupEntity.ShopGroupInfo shopGroupInfo = new ShopGroupEntity.ShopGroupInfo();

                        shopGroupInfo.aggregateScore = jsonObject2.optString("aggregateScore");
                        shopGroupInfo.followCount = jsonObject2.optInt("followCount");
                        shopGroupInfo.isFollowed = jsonObject2.optBoolean("isFollowed");
                        shopGroupInfo.shopName = jsonObject2.optString("shopName");
                        // A missing shopId reads as 0 because of the explicit default.
                        shopGroupInfo.shopId = jsonObject2.optInt("shopId",0);
                        shopGroupInfo.followCountStr = jsonObject2.optString("followCountStr");
                        shopGroupInfo.squareLogoUrl = jsonObject2.optString("squareLogoUrl");
                        shopGroupInfo.venderType = jsonObject2.optString("venderType");
                        mShopGroupInfo.shopInfo = shopGroupInfo;
                    }

                    List<String> avatarList = new ArrayList<>();

                    // Each element is cast to String, so a non-string entry throws
                    // ClassCastException. The catch then turns the whole response into a failure
                    // event.
                    JDJSONArray avatarArray = jsonObject.getJSONArray("chatUserAvatarList");
                    if (avatarArray != null && avatarArray.size() > 0) {
                        for (int i = 0; i < avatarArray.size(); i++) {
                            String obj = (String)avatarArray.get(i);
                            avatarList.add(obj);
                        }
                    }

                    // When the array is missing or empty, the result still gets an empty list
                    // rather than null.
                    mShopGroupInfo.chatUserAvatarList = avatarList;
                    b = true;

                    if (mShopGroupInfo != null) {

                        GroupChatEvent chatEvent = new GroupChatEvent("GROUP_CHAT_SHOP_GROUP_MID_CALLBACK",mShopGroupInfo);
                        EventBus.getDefault().post(chatEvent);
                    }

                }


                }catch (Exception e){
                b = false;

                }
                // Placed after the try/catch so that both an unusable response and a thrown
                // exception produce exactly one failure event. A completed parse posts only the
                // success event.
                if (!b) {

                    GroupChatEvent chatEvent = new GroupChatEvent("GROUP_CHAT_SHOP_GROUP_MID_NET_FAIDED_CALLBACK","网络请求失败");
                    EventBus.getDefault().post(chatEvent);

                }
            }
        });
        // Only queues the request; the method returns before any listener callback runs.
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }


    /**
     * Sends a follow request built from the caller's map. Both outcomes post
     * "GROUP_CHAT_SHOP_TO_FOCUS_CALLBACK", so listeners tell them apart by payload: the error
     * message, or "success".
     */
    public void requestToFucus (Map<String, Object> index) {
        final HttpSetting setting = new HttpSetting();
        setting.setFunctionId("followByPinAndVid");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        Set<Map.Entry<String,Object>> params = index.entrySet();
        Iterator<Map.Entry<String,Object>> it = params.iterator();
        Map.Entry<String,Object> entry = null;
        LogUtils.e(TAG, "requestHasInGroupHttp params:"+index.toString());
        while (it.hasNext()){
            entry = it.next();          //key value
            setting.putJsonParam(entry.getKey(),entry.getValue());
        }
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {
                LogUtils.e(TAG,"getStubStatus onready");
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.e(TAG,"requestLoginStatusHttp onerror:"+error);
                GroupChatEvent chatEvent = new GroupChatEvent("GROUP_CHAT_SHOP_TO_FOCUS_CALLBACK",error.getMessage());
                EventBus.getDefault().post(chatEvent);
            }

            @Override
            public void onEnd(HttpResponse httpResponse)
            {

                // The response body is logged but not inspected, so any completed response is
                // reported with the "success" payload whatever the server returned.
                LogUtils.e(TAG,"requestLoginStatusHttp onEnd:"+httpResponse.getString());
                GroupChatEvent chatEvent = new GroupChatEvent("GROUP_CHAT_SHOP_TO_FOCUS_CALLBACK","success");
                EventBus.getDefault().post(chatEvent);

            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }


    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int state) {

    }
}
