/*
 * Queues two HTTP requests for a chat group's members against GROUP_CHAT_REQUEST_LINGXI_HOST:
 * getChatMembers fetches the list and kickChatGroup removes members. Both use the same setup, with
 * fast-JSON parsing, no user notification, a connect timeout of 5000, and reqSrc=s_android
 * followed by every caller map entry. Both answer only through ChattingGroupSettingEvent posts on
 * the default EventBus. Fetch results use the get_group_members_list_message_data tags and
 * removals use the delete_group_members_list_message_data tags, each carrying JSON on success and
 * null on failure. The two calls share no state, so a delete does not by itself trigger a new
 * fetch.
 */
package com.jd.lib.icssdk.groupchat.presenter.interactor;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.groupchat.common.ChattingGroupSettingEvent;
import com.jd.lib.icssdk.groupchat.presenter.GroupMemberPresenter;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.ConstICS;

public class GroupMembersInteractor extends BaseInteractor {

    final String TAG = GroupMembersInteractor.class.getSimpleName();
    private GroupMemberPresenter mPresenter;

    public GroupMembersInteractor(GroupMemberPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Has no body, so fetch or delete requests already queued are not cancelled here.
     */
    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int loaderId) {

    }

    /**
     * The map must be non-null, and its entries become JSON params after reqSrc; for example, a
     * map {a=1} sends reqSrc=s_android and then a=1.
     */
    public void requestGroupMemberListMessageData(final Map<String, String> map) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getChatMembers");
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
                LogUtils.d(TAG, "getGroupMessageData onready");
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.d(TAG, "getGroupMessageData onerror:" + httpError);
                // The fail event carries null data, so subscribers must not read its payload.
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_members_list_message_data_fail", null));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // A missing response or missing JSON returns silently, with no success or fail
                // event posted.
                if (httpResponse == null || httpResponse.getFastJsonObject() == null)
                    return;
                JDJSONObject data = httpResponse.getFastJsonObject();
                LogUtils.d(TAG, "getGroupMessageData response--->" + data);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_members_list_message_data_success", data));
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Sends kickChatGroup with the same parameter rules as the fetch; its events differ from the
     * fetch events only by the delete_ prefix in the tag.
     */
    public void deleteGroupMemberListMessageData(final Map<String, String> map) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("kickChatGroup");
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
                LogUtils.d(TAG, "getGroupMessageData onready");
            }

            @Override
            public void onError(HttpError httpError) {
                LogUtils.d(TAG, "getGroupMessageData onerror:" + httpError);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("delete_group_members_list_message_data_fail", null));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                if (httpResponse == null || httpResponse.getFastJsonObject() == null)
                    return;
                JDJSONObject data = httpResponse.getFastJsonObject();
                LogUtils.d(TAG, "getGroupMessageData response--->" + data);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("delete_group_members_list_message_data_success", data));
            }
        });
        // Nothing here refreshes the member list afterwards, so whoever handles the delete success
        // tag has to request the list again if it needs to.
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }
}
