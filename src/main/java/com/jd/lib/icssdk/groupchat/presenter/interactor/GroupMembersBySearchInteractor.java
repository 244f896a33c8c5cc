/*
 * Queues one member-search request with function getGroupListData and reports its outcome on the
 * default EventBus as a ChattingGroupSettingEvent. The event is tagged
 * get_group_members_list_message_data_by_search_success with the parsed JSON, or
 * get_group_members_list_message_data_by_search_fail with null. The request carries
 * reqSrc=s_android, followed by every entry of the caller's map as JSON parameters.
 */
package com.jd.lib.icssdk.groupchat.presenter.interactor;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.groupchat.common.ChattingGroupSettingEvent;
import com.jd.lib.icssdk.groupchat.presenter.GroupSearchMemberPresenter;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class GroupMembersBySearchInteractor extends BaseInteractor {

    final String TAG = GroupMembersBySearchInteractor.class.getSimpleName();
    private GroupSearchMemberPresenter mPresenter;

    public GroupMembersBySearchInteractor(GroupSearchMemberPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Has no body, so a queued search is not cancelled here.
     */
    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int loaderId) {

    }

    /**
     * The map must be non-null because its entrySet() is iterated, and an empty map sends only
     * reqSrc.
     */
    public void requestGroupMemberListMessageData(final Map<String, String> map) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getGroupListData");
        // Unlike the other group-chat requests, this one targets the host returned by
        // Configuration.getNgwHost(), read at the moment the request is built.
        setting.setHost(Configuration.getNgwHost());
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
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_members_list_message_data_by_search_fail", null));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // Without parsed JSON the method returns before posting, so the search subscriber
                // gets neither the success nor the fail event.
                if (httpResponse == null || httpResponse.getFastJsonObject() == null)
                    return;
                JDJSONObject data = httpResponse.getFastJsonObject();
                LogUtils.d(TAG, "getGroupMessageData response--->" + data);
                EventBus.getDefault().post(new ChattingGroupSettingEvent("get_group_members_list_message_data_by_search_success", data));
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

}
