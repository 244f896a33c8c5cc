/*
 * Stand-in for the host app's profile cache com.weltetia.common.utils.PersonalInfoManager: the
 * logged-in user's avatar (imgUrl) and nickname (petName). getUserInfoSns() is never null; its
 * fields stay null until requestPersonalInfo has fetched them. requestPersonalInfo asks the
 * gateway through the given HttpGroup:
 *   functionId "getUserInfoSns" on Configuration.getNgwHost(), no parameters besides
 *   reqSrc=s_android, reply {"userInfoSns":{"imgUrl":"...","petName":"..."}}
 * then calls onEnd (reply read) or onError, on the HttpGroup's background thread.
 */
package com.weltetia.common.utils;

import com.jd.framework.json.JDJSONObject;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

public class PersonalInfoManager {

    private static final PersonalInfoManager sInstance = new PersonalInfoManager();

    private final UserInfoSns mUserInfoSns = new UserInfoSns();

    private PersonalInfoManager() {
    }

    public static PersonalInfoManager getInstance() {
        return sInstance;
    }

    public UserInfoSns getUserInfoSns() {
        return mUserInfoSns;
    }

    public static void requestPersonalInfo(HttpGroup httpGroup, final PersonalInfoRequestListener listener) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getUserInfoSns");
        setting.setHost(Configuration.getNgwHost());
        setting.setUseFastJsonParser(true);
        setting.putJsonParam("reqSrc", "s_android");
        setting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JDJSONObject reply = httpResponse.getFastJsonObject();
                JDJSONObject info = reply == null ? null : reply.optJSONObject("userInfoSns");
                if (info == null) {
                    if (listener != null) {
                        listener.onError();
                    }
                    return;
                }
                UserInfoSns userInfo = sInstance.mUserInfoSns;
                synchronized (userInfo) {
                    userInfo.imgUrl = info.getString("imgUrl");
                    userInfo.petName = info.getString("petName");
                }
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
        httpGroup.add(setting);
    }

    /** The logged-in user's profile. */
    public static class UserInfoSns {
        public String imgUrl;
        public String petName;
    }

    public interface PersonalInfoRequestListener {
        void onEnd();

        void onError();
    }
}
