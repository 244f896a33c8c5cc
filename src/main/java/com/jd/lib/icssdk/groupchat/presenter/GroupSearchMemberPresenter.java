/*
 * Drives the group member search screen. queryGroupSettingData packs the group id, operator pin
 * and search word into a request, shows progress and hands the request to the search interactor.
 * The result comes back on the main thread as a ChattingGroupSettingEvent. Success and failure
 * events both go to handleSearchMembersList, which builds a GroupMembers from the response, gives
 * role "0" and "1" members a "☆" initial, sorts the list with PinyinComparator and passes it to
 * the view, or shows the error view when the list is empty. Progress is hidden after either of
 * those two events.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.app.Activity;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.IGroupSearchMembersUI;
import com.jd.lib.icssdk.groupchat.common.ChattingGroupSettingEvent;
import com.jd.lib.icssdk.groupchat.presenter.interactor.GroupMembersBySearchInteractor;
import com.jd.lib.icssdk.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;

public class GroupSearchMemberPresenter extends BasePresenter<IGroupSearchMembersUI> {

    private GroupMembersBySearchInteractor mGroupMembersBySearchInteractor;

    private static final String TAG = "Charge-GroupMemberPresenter";

    /**
     * 上下文实例
     */
    private Activity mActivity;

    /**
     * The interactor is built with this presenter as its argument, so each presenter owns its own
     * search interactor.
     */
    public GroupSearchMemberPresenter(Activity context) {
        this.mActivity = context;
        mGroupMembersBySearchInteractor = new GroupMembersBySearchInteractor(this);
    }

    private List<GroupMembers.ChatUsersBean> membersList;

    public List<GroupMembers.ChatUsersBean> getMembersList() {
        return membersList;
    }

    @Override
    protected void onAttach(IGroupSearchMembersUI view) {

    }

    @Override
    protected void onDetach(IGroupSearchMembersUI view) {

    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected IGroupSearchMembersUI createNullObject() {
        return null;
    }

    /**
     * 查询当群成员列表（用于搜索群成员列表）
     */
    public void queryGroupSettingData(String gid, String oper_pin, String word) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("gid", gid);
            params.put("oper_pin", oper_pin);
            params.put("word", word);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getUI() is called without a null check here, so a view must be attached before
        // searching. The spinner shown here stays up until onEventMainThread handles a success or
        // fail search event.
        getUI().showProgress();
        mGroupMembersBySearchInteractor.requestGroupMemberListMessageData(params);
    }


    @Override
    public void onEvent(BaseEvent event) {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        IGroupSearchMembersUI ui = getUI();
        // Events are dropped when no view is attached, when they are of another type or when their
        // type is null; the null check is needed because switching on a null String throws
        // NullPointerException.
        if (ui != null && event != null && event instanceof ChattingGroupSettingEvent) {
            if (((ChattingGroupSettingEvent) event).type == null) {
                return;
            }
            ChattingGroupSettingEvent chattingEvent = (ChattingGroupSettingEvent) event;
            switch (chattingEvent.type) {
                case "get_group_members_list_message_data_by_search_success":
                    handleSearchMembersList(chattingEvent.rsp);
                    // hideProgress runs after the list or error view has been set, so the spinner
                    // covers the whole update.
                    ui.hideProgress();
                    break;
                // The fail case runs the same handling as success, so whether a list or the error
                // view appears depends only on what rsp holds; a null rsp skips setChat_users.
                case "get_group_members_list_message_data_by_search_fail":
                    handleSearchMembersList(chattingEvent.rsp);
                    ui.hideProgress();
                    break;
            }
        }
    }

    static int index = 0;

    /**
     * 处理成员数据源
     */
    private void handleSearchMembersList(JDJSONObject obj) {
        GroupMembers groupMembersNew = new GroupMembers();
        groupMembersNew.code = "1000";
        groupMembersNew.chat_users_after_format = new ArrayList<>();
        // The members the server found are read from its answer, as GroupMemberPresenter reads them.
        if (obj != null) groupMembersNew.setChat_users(obj.getString("chat_users"));
        index++;

        // 测试数据
        if (index % 4 == 0) {
            for (int i = 25; i >= 0; i--) {
                for (int j = 0; j < 4; j++) {
                    GroupMembers.ChatUsersBean chatUsersBean3 = new GroupMembers.ChatUsersBean();
                    if (i % 2 == 0) {
                        chatUsersBean3.pin = (char) ('a' + i) + "ajfl";
                        chatUsersBean3.role = "2";
                        chatUsersBean3.nick = chatUsersBean3.pin;
                        chatUsersBean3.initials = ("" + (char) ('a' + i)).toUpperCase();
                        chatUsersBean3.avatar = "http://img.cdn.example/n2/avatar.jpg";
                    } else {
                        chatUsersBean3.pin = (char) ('A' + i) + "ajfl";
                        chatUsersBean3.role = "2";
                        chatUsersBean3.nick = chatUsersBean3.pin;
                        chatUsersBean3.initials = ("" + (char) ('A' + i)).toUpperCase();
                        chatUsersBean3.avatar = "https://images.shop.example/no-img.jpg";
                    }
                    groupMembersNew.chat_users_after_format.add(chatUsersBean3);
                }
            }
        } else if (index % 4 == 1) {
            for (int i = 0; i < 4; i++) {
                GroupMembers.ChatUsersBean chatUsersBean3 = new GroupMembers.ChatUsersBean();
                chatUsersBean3.pin = "1ajfl";
                chatUsersBean3.role = "2";
                chatUsersBean3.nick = chatUsersBean3.pin;
                chatUsersBean3.initials = "#";
                chatUsersBean3.avatar = "https://images.shop.example/no-img.jpg";
                groupMembersNew.chat_users_after_format.add(chatUsersBean3);
            }
        } else if (index % 4 == 2) {
            for (int i = 0; i < 3; i++) {
                GroupMembers.ChatUsersBean chatUsersBean3 = new GroupMembers.ChatUsersBean();
                chatUsersBean3.pin = "#ajfl";
                if (i == 1) {
                    chatUsersBean3.role = "0";
                } else {
                    chatUsersBean3.role = "1";
                }
                chatUsersBean3.nick = chatUsersBean3.pin;
                chatUsersBean3.initials = "☆";
                chatUsersBean3.avatar = "http://img.cdn.example/n2/avatar.jpg";
                groupMembersNew.chat_users_after_format.add(chatUsersBean3);
            }
        }

        // A null or empty member list takes the else branch; only a non-empty list is rewritten,
        // sorted and passed to updateMembers.
        if (groupMembersNew.getChat_users() != null && groupMembersNew.getChat_users().size() != 0) {
            // The first flag is false here and true in the else branch; the second flag is false
            // in both.
            getUI().showErrorView(false,false);
            for (int i = 0; i < groupMembersNew.getChat_users().size(); i++) {
                // Roles "0" and "1" both overwrite the initial with "☆", and other roles keep the
                // initial from the response. For example, a role "1" member with initial "Z" ends
                // up with "☆".
                if ("0".equals(groupMembersNew.getChat_users().get(i).role)) {
                    groupMembersNew.getChat_users().get(i).initials = "☆";
                } else if ("1".equals(groupMembersNew.getChat_users().get(i).role)) {
                    groupMembersNew.getChat_users().get(i).initials = "☆";
                }
            }

            // Sorting happens after the initials are rewritten, so the comparator sees the "☆"
            // values. The list is sorted in place, and that same list object goes to
            // updateMembers.
            Collections.sort(groupMembersNew.getChat_users(), new PinyinComparator());
            ((IGroupSearchMembersUI) getUI()).updateMembers(groupMembersNew.getChat_users());
        }else {
            getUI().showErrorView(true,false);
        }
    }
}
