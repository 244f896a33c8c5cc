package com.jd.lib.icssdk.groupchat;

import com.jd.framework.json.JDJSONObject;

/**
 * What GroupChatSettingPresenter asks of the group settings screen.
 */
public interface IGroupChatSettingUI {

    void showProgress();

    void hideProgress();

    /**
     * "1" the settings loaded (themed title bar), anything else the plain title bar.
     */
    void changeActivityTheme(String mTabIndex);

    void showErrorView(boolean show, boolean isNetErr);

    /**
     * The settings answer of getChatGroups.
     */
    void updateSetting(JDJSONObject jsonObject);

    void updateLeaveGroupStatus(boolean isSuccess);

    void updateNameGroupStatus(boolean isSuccess);

    /**
     * "1" the no-disturb change was accepted, "0" it failed and the switch goes back.
     */
    void updateStubStatus(String stubStatus);
}
