package com.jd.lib.icssdk.groupchat.presenter.interactor;

import android.text.TextUtils;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.presenter.SpacePresenter;
import com.jd.lib.icssdk.groupchat.ui.activity.JoinedGroupStatus;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.utils.PersonalInfoManager;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import de.greenrobot.event.EventBus;

import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.ConstICS;

/**
 * Requests of the group space screen: whether the user is in the group (isInChatGroup), the
 * user's nick (the host's personal info) and the request to join (joinChatGroup). Results go out
 * as GroupChatEvent posts: group_chat_has_join_group with a JoinedGroupStatus (JOINED with the
 * gid, NOTJOINED, or CANOTJOINED with the server's message), group_chat_get_nick with the nick,
 * GROUP_CHAT_SPACE_NET_ERROR when a request failed.
 */
public class SpaceInteractor extends BaseInteractor {

    private static final String TAG = "SpaceInteractor";

    private SpacePresenter mPresenter;

    public SpaceInteractor(SpacePresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void cancleIO() {

    }

    @Override
    public void clearState(int state) {

    }

    /**
     * Asks whether the logged-in user is in the group of params (groupId). Code "0" with a gid is
     * JOINED, any other answer NOTJOINED.
     */
    public void requestHasInGroupHttp(Map<String, String> params) {
        requestGroupStatus("isInChatGroup", ConstICS.GROUP_CHAT_REQUEST_LINGXI_HOST, params, JoinedGroupStatus.NOTJOINED);
    }

    /**
     * Asks to join the group of params (groupId, nick). Code "0" with a gid is JOINED, any other
     * answer CANOTJOINED with the server's message.
     */
    public void requestToJoinGroupHttp(Map<String, String> params) {
        requestGroupStatus("joinChatGroup", ConstICS.GROUP_CHAT_REQUEST_LINGXI_ADD_GROUP_HOST, params, JoinedGroupStatus.CANOTJOINED);
    }

    /**
     * Posts group_chat_has_join_group: JOINED with the gid when the answer is code "0" with a gid,
     * else otherwise with the server's message.
     */
    private void requestGroupStatus(final String functionId, String host, Map<String, String> params, final JoinedGroupStatus otherwise) {
        HttpSetting setting = createSetting(functionId, host, params);
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams settingParams) {
            }

            @Override
            public void onError(HttpError error) {
                LogUtils.d(TAG, functionId + " onError:" + error);
                EventBus.getDefault().post(new GroupChatEvent("GROUP_CHAT_SPACE_NET_ERROR"));
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject result = httpResponse == null ? null : httpResponse.getFastJsonObject();
                LogUtils.d(TAG, functionId + " onEnd:" + result);
                String gid = result == null ? null : result.optString("gid");
                GroupChatEvent event;
                if (result != null && TextUtils.equals(result.optString("code"), "0") && !TextUtils.isEmpty(gid)) {
                    event = new GroupChatEvent("group_chat_has_join_group", gid);
                    event.mStatus = JoinedGroupStatus.JOINED;
                } else {
                    event = new GroupChatEvent("group_chat_has_join_group", result == null ? "" : result.optString("msg"));
                    event.mStatus = otherwise;
                }
                EventBus.getDefault().post(event);
            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Fetches the user's personal info from the host and posts the nick (pet name) to join with.
     */
    public void requestAccountImageHttp() {
        PersonalInfoManager.requestPersonalInfo(HttpGroupUtils.getHttpGroupaAsynPool(), new PersonalInfoManager.PersonalInfoRequestListener() {
            @Override
            public void onEnd() {
                PersonalInfoManager.UserInfoSns info = PersonalInfoManager.getInstance().getUserInfoSns();
                EventBus.getDefault().post(new GroupChatEvent("group_chat_get_nick", info == null ? "" : info.petName));
            }

            @Override
            public void onError() {
                EventBus.getDefault().post(new GroupChatEvent("GROUP_CHAT_SPACE_NET_ERROR"));
            }
        });
    }

    private HttpSetting createSetting(String functionId, String host, Map<String, String> params) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId(functionId);
        setting.setHost(host);
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        setting.putJsonParam("reqSrc", "s_android");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            setting.putJsonParam(entry.getKey(), entry.getValue());
        }
        return setting;
    }
}
