/*
 * Builds request parameter maps for the group settings screen and hands them to
 * GroupChatSettingInteractor, which loads the settings, leaves the group, renames it or sets the
 * stub-tab flag. Replies come back as ChattingGroupSettingEvent objects handled in
 * onEventMainThread. That handler hides progress, switches the activity theme and passes a boolean
 * or a "0"/"1" result to the view. A load shows progress and theme "0" first; success moves the
 * theme to "1", while failure keeps "0" and shows the error view. Leave and rename replies are
 * both parsed into GroupDataSetStatus but are judged by different success codes.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.app.Activity;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.IGroupChatSettingUI;
import com.jd.lib.icssdk.groupchat.common.ChattingGroupSettingEvent;
import com.jd.lib.icssdk.groupchat.model.entity.GroupDataSetStatus;
import com.jd.lib.icssdk.groupchat.presenter.interactor.GroupChatSettingInteractor;
import com.weltetia.common.utils.PersonalInfoManager;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.ics.utils.GsonFactory;

public class GroupChatSettingPresenter extends BasePresenter<IGroupChatSettingUI> {
    private final static String TAG = GroupChatSettingPresenter.class.getSimpleName();
    private GroupChatSettingInteractor mGroupMembersInteractor;
    private Activity mActivity;

    public GroupChatSettingPresenter(Activity activity) {
        this.mActivity = activity;
        mGroupMembersInteractor = new GroupChatSettingInteractor(this);
    }

    @Override
    protected IGroupChatSettingUI createNullObject() {
        return null;
    }

    @Override
    protected void onAttach(IGroupChatSettingUI ui) {

    }

    /**
     * Sends gid, pin and the caller's string under the key "flag"; the outcome arrives as
     * set_stub_status_success or set_stub_status_fail.
     */
    public void setNoStubTab(String gid, String pin, String needSkoTab) {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("gid", gid);
            map.put("pin", pin);
            map.put("flag", needSkoTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGroupMembersInteractor.requestStubStatusData(map);
    }

    /**
     * Progress and theme "0" are applied before the request, so the screen stays in its loading
     * state until a get_group_message_data reply arrives.
     */
    public void queryGroupSettingData(String gid, String appKey) {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("gid", gid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getUI() != null) {
            getUI().showProgress();
            getUI().changeActivityTheme("0");
        }
        mGroupMembersInteractor.requestGroupMessageData(map);
    }

    /**
     * The current user's nick is read from PersonalInfoManager with each link null-checked; if any
     * link is null, an empty nick is sent instead.
     */
    public void outGroupSetting(String gid, String pin) {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("gid", gid);
            if (PersonalInfoManager.getInstance() != null
                    && PersonalInfoManager.getInstance().getUserInfoSns() != null
                    && PersonalInfoManager.getInstance().getUserInfoSns().petName != null) {
                map.put("nick", PersonalInfoManager.getInstance().getUserInfoSns().petName);
            } else {
                map.put("nick", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGroupMembersInteractor.requestGroupOutSetting(map);
    }

    /**
     * The same pin is sent both as oper_pin and as pin, and the new group name goes under "name".
     */
    public void nameGroupSetting(String gid, String pin, String nick) {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("gid", gid);
            map.put("oper_pin", pin);
            map.put("pin", pin);
            map.put("name", nick);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGroupMembersInteractor.requestGroupNameSetting(map);
    }


    @Override
    protected void onDetach(IGroupChatSettingUI ui) {

    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Drops events when no view is attached, the event is of another class or it has no type,
        // so every branch below can call getUI() directly.
        if (getUI() == null || event == null || !(event instanceof ChattingGroupSettingEvent)
                || ((ChattingGroupSettingEvent) event).type == null) {
            return;
        }
        ChattingGroupSettingEvent evt = (ChattingGroupSettingEvent) event;
        switch (evt.type) {
            case "get_group_message_data_success":
                getUI().hideProgress();
                getUI().changeActivityTheme("1");
                getUI().updateSetting(evt.rsp);
                break;
            case "get_group_message_data_fail":
                getUI().hideProgress();
                getUI().showErrorView(true, true);
                getUI().changeActivityTheme("0");
                break;
            case "get_group_out_message_data_success":
                try {
                    if (evt.rsp != null) {
                        // rsp is turned back into a string and parsed into GroupDataSetStatus, and
                        // leaving counts as successful only for code "0"; a null rsp, any other
                        // code or a parse exception all report false.
                        GroupDataSetStatus status = GsonFactory.getInstance().formJson(evt.rsp.toString(), GroupDataSetStatus.class);
                        if ("0".equals(status.code)) {// 退出成功
                            getUI().updateLeaveGroupStatus(true);
                        } else {
                            getUI().updateLeaveGroupStatus(false);
                        }
                    } else {
                        getUI().updateLeaveGroupStatus(false);
                    }
                } catch (Exception e) {
                    getUI().updateLeaveGroupStatus(false);
                }
                break;
            case "get_group_out_message_data_fail":
                getUI().updateLeaveGroupStatus(false);
                break;
            case "get_group_name_message_data_success":
                try {
                    if (evt.rsp != null) {
                        // Renaming uses a different success code, "1000"; for example, a reply
                        // with code "0" is reported as a failure here.
                        GroupDataSetStatus status = GsonFactory.getInstance().formJson(evt.rsp.toString(), GroupDataSetStatus.class);
                        if ("1000".equals(status.code)) {// 修改名称成功
                            getUI().updateNameGroupStatus(true);
                        } else {
                            getUI().updateNameGroupStatus(false);
                        }
                    } else {
                        getUI().updateNameGroupStatus(false);
                    }
                } catch (Exception e) {
                    getUI().updateNameGroupStatus(false);
                }
                break;
            case "get_group_name_message_data_fail":
                getUI().updateNameGroupStatus(false);
                break;
            case "set_stub_status_success":
                // Stub status reaches the view as a string: "1" on success, "0" on failure.
                getUI().updateStubStatus("1");
                break;
            case "set_stub_status_fail":
                getUI().updateStubStatus("0");
                break;
        }
    }

    @Override
    protected void onSuspend() {

    }


}
