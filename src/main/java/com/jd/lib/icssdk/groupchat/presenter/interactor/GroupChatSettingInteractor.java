/*
 * Builds and queues four group-chat HTTP requests against GROUP_CHAT_REQUEST_LINGXI_HOST, with
 * function IDs setChatGroupsDisturb, getChatGroups, quitChatGroup and getGroupNameData. Each
 * request gets the same setup: fast-JSON parsing, no user notification, a connect timeout of 5000,
 * a fixed reqSrc of s_android, and then every entry of the caller's map as a JSON parameter. None
 * returns a value. Instead, each listener turns the outcome into a ChattingGroupSettingEvent on
 * the default EventBus, tagged with that request's own success or fail string, carrying the parsed
 * JSON on success and null on failure. The requests share no mutable state, so they can be issued
 * in any order.
 */
package com.jd.lib.icssdk.groupchat.presenter.interactor;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.groupchat.common.ChattingGroupSettingEvent;
import com.jd.lib.icssdk.groupchat.presenter.GroupChatSettingPresenter;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.ConstICS;

public class GroupChatSettingInteractor extends BaseInteractor {

    final String TAG = GroupChatSettingInteractor.class.getSimpleName();
    private GroupChatSettingPresenter mPresenter;

    public GroupChatSettingInteractor(GroupChatSettingPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Has no body, so requests already handed to the pool are not cancelled through this
     * interactor.
     */
    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int loaderId) {

    }

    /**
     * The map must be non-null because entrySet() is called on it, and an empty map sends only
     * reqSrc; for example, a map {a=1} produces JSON params reqSrc=s_android and then a=1.
     */
    public void requestStubStatusData(final Map<String, String> map) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("setChatGroupsDisturb");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        // reqSrc is put before the loop, so the caller's entries are applied after it.
        setting.putJsonParam("reqSrc", "s_android");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }

        // Success or failure reaches the presenter side only through the events posted by this
        // listener, never through a return value.
        setting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.d(TAG, "getStubStatus onready");
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.d(TAG, "getStubStatus onerror:" + httpError);
                // The fail event carries null data, so subscribers must not read the payload for
                // this tag.
                EventBus.getDefault().post(new ChattingGroupSettingEvent("set_stub_status_fail", null));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // A null response, or one with no parsed JSON, returns without posting anything,
                // so a waiting subscriber hears neither success nor fail.
                if (httpResponse == null || httpResponse.getFastJsonObject() == null)
                    return;
                JDJSONObject data = httpResponse.getFastJsonObject();
                LogUtils.d(TAG, "getStubStatus response--->" + data);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("set_stub_status_success", data));
            }
        });
        // The listener is attached before this add, so it is in place by the time the pool runs
        // the request.
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Same setup and parameter rules as the other requests; outcomes arrive as
     * get_group_message_data_success with JSON or get_group_message_data_fail with null.
     */
    public void requestGroupMessageData(final Map<String, String> map) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getChatGroups");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        setting.putJsonParam("reqSrc", "s_android");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }

        setting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                // The cast assumes the callback object is an HttpSetting; any other
                // HttpSettingParams would throw ClassCastException here.
                LogUtils.d(TAG, "getGroupMessageData onready:" + ((HttpSetting) httpSettingParams).getJsonParamsString() + ":" + Configuration.getNgwHost());
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.d(TAG, "getGroupMessageData onerror:" + httpError + ":" + Configuration.getNgwHost());
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_message_data_fail", null));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                if (httpResponse == null || httpResponse.getFastJsonObject() == null)
                    return;
                JDJSONObject data = httpResponse.getFastJsonObject();
                LogUtils.d(TAG, "getGroupMessageData response--->" + data);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_message_data_success", data));
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Sends quitChatGroup. Its events use the get_group_out_message_data tags, so subscribers must
     * match those and not the getGroupMessageData wording in its log lines.
     */
    public void requestGroupOutSetting(final Map<String, String> map) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("quitChatGroup");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        setting.putJsonParam("reqSrc", "s_android");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }

        setting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.d(TAG, "getGroupMessageData onready:" + httpSettingParams.toString());
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.d(TAG, "getGroupMessageData onerror:" + httpError);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_out_message_data_fail", null));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                if (httpResponse == null || httpResponse.getFastJsonObject() == null)
                    return;
                JDJSONObject data = httpResponse.getFastJsonObject();
                LogUtils.d(TAG, "getGroupMessageData response--->" + data);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_out_message_data_success", data));
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);

    }

    /**
     * Sends getGroupNameData, and its results arrive as get_group_name_message_data_success with
     * JSON or get_group_name_message_data_fail with null.
     */
    public void requestGroupNameSetting(final Map<String, String> map) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getGroupNameData");
        setting.setHost(ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        setting.putJsonParam("reqSrc", "s_android");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }

        setting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
                LogUtils.d(TAG, "getGroupMessageData onready:" + httpSettingParams.toString() + ":" + Configuration.getNgwHost());
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.d(TAG, "getGroupMessageData onerror:" + httpError + ":" + Configuration.getNgwHost());
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_name_message_data_fail", null));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                if (httpResponse == null || httpResponse.getFastJsonObject() == null)
                    return;
                JDJSONObject data = httpResponse.getFastJsonObject();
                LogUtils.d(TAG, "getGroupMessageData response--->" + data);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_name_message_data_success", data));
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

}
