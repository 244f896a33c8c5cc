/*
 * Loads, formats and deletes the members of a group chat for the member list screen.
 * queryGroupMembersListData and deleteGroupMembersListData show progress and pass a parameter map
 * to GroupMembersInteractor, and replies return as ChattingGroupSettingEvent objects in
 * onEventMainThread. A successful load runs handleMembersList, which resets the member cache and,
 * in @ mode, drops the current user. It then normalizes initials and nicks, sorts with
 * PinyinComparator and groups the result through ChatGroupMemberUtils.initTipList. For owners and
 * admins in @ mode it also puts an @-everyone entry first. The formatted list is kept in
 * membersList and read back through getMembersList.
 */
package com.jd.lib.icssdk.groupchat.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.groupchat.IGroupMembersUI;
import com.jd.lib.icssdk.groupchat.common.ChattingGroupSettingEvent;
import com.jd.lib.icssdk.groupchat.common.GroupMsgHandleUtil;
import com.jd.lib.icssdk.groupchat.model.entity.GroupDataSetStatus;
import com.jd.lib.icssdk.groupchat.presenter.interactor.GroupMembersInteractor;
import com.jd.lib.icssdk.utils.ChatGroupMemberUtils;
import com.jd.lib.icssdk.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers.ChatUsersBean;
import jd.cdyjy.jimcore.tools.ChatGroupsRsaSignature;

public class GroupMemberPresenter extends BasePresenter<IGroupMembersUI> {
    private final static String TAG = "Charge-GroupMemberPresenter";
    private GroupMembersInteractor mGroupMembersInteractor;
    private List<ChatUsersBean> membersList;
    private Activity mActivity;
    private boolean isedit = false;
    /**
     * When true, the list is built for picking an @ target: the current user is removed, and an
     * @-everyone entry may be added.
     */
    private boolean isFromAtSign = false;// 是否来自聊天页面的@操作

    public GroupMemberPresenter(Activity activity) {
        this.mActivity = activity;
        mGroupMembersInteractor = new GroupMembersInteractor(this);
    }

    public void setFromAtSign(boolean fromAtSign) {
        isFromAtSign = fromAtSign;
    }

    @Override
    protected IGroupMembersUI createNullObject() {
        return null;
    }

    public List<ChatUsersBean> getMembersList() {
        return membersList;
    }


    /**
     * Parses the raw reply into GroupMembers, taking chat_users from the reply's own string field,
     * then prepares it for display; an empty or missing user list shows the error view instead.
     */
    private void handleMembersList(JDJSONObject rsp) {
        if (rsp != null) {
            GroupMembers members = GsonFactory.getInstance().formJson(rsp.toString(), GroupMembers.class);
            members.setChat_users(rsp.getString("chat_users"));
            if (members != null && members.getChat_users() != null && members.getChat_users().size() != 0) {
                getUI().showErrorView(false, false);

                if (members.getChat_users() != null && members.getChat_users().size() > 0) {
                    // The member cache is reset from the full list before the current user is
                    // removed below.
                    GroupMsgHandleUtil.resetMemberInfoCache(members.getChat_users());
                }

                /*
                 * 去掉自己
                 */
                if (isFromAtSign) {
                    // Only the first entry whose pin equals the current user's pin is removed; any
                    // later entry with the same pin stays.
                    int removeIndex = -1;
                    for (int i = 0; i < members.getChat_users().size(); i++) {
                        if (TextUtils.equals(members.getChat_users().get(i).pin, MyInfo.mMy.pin)) {
                            removeIndex = i;
                            break;
                        }
                    }
                    if (removeIndex != -1) {
                        members.getChat_users().remove(removeIndex);
                    }
                }

                /*
                 * 整理首字母，并检查是否存在普通首字母
                 */
                members.noWord = "1";
                // noWord starts at "1" and flips to "0" once any member has an ordinary initial,
                // meaning neither the star nor empty. Roles "0" and "1" are forced to the star,
                // and empty initials are checked before they receive "#". So a group made only of
                // such members keeps "1".
                if (members.getChat_users() != null && members.getChat_users().size() > 0) {
                    for (int i = 0; i < members.getChat_users().size(); i++) {
                        if (members.getChat_users().get(i) != null) {
                            if ("0".equals(members.getChat_users().get(i).role)) {
                                members.getChat_users().get(i).initials = "☆";
                            } else if ("1".equals(members.getChat_users().get(i).role)) {
                                members.getChat_users().get(i).initials = "☆";
                            }
                            // Initials made only of lowercase letters are uppercased, e.g. "zh"
                            // becomes "ZH"; mixed or non-letter initials stay as they are.
                            if (!TextUtils.isEmpty(members.getChat_users().get(i).initials) && members.getChat_users().get(i).initials.matches("[a-z]*")) {
                                members.getChat_users().get(i).initials = members.getChat_users().get(i).initials.toUpperCase();
                            }

                            if (!"☆".equals(members.getChat_users().get(i).initials) && !TextUtils.isEmpty(members.getChat_users().get(i).initials) && "1".equals(members.noWord)) {
                                members.noWord = "0";
                            }
                            // Empty nicks get a fixed default and empty initials get "#", so each
                            // non-null member reaches the sort with both a nick and an initial.
                            if (TextUtils.isEmpty(members.getChat_users().get(i).nick)) {
                                members.getChat_users().get(i).nick = "示例用户";
                            }
                            if (TextUtils.isEmpty(members.getChat_users().get(i).initials)) {
                                members.getChat_users().get(i).initials = "#";
                            }
                        }
                    }
                }

                // 使用Collections的工具方法排序
                Collections.sort(members.getChat_users(), new PinyinComparator());
                // membersList is the grouped list returned by initTipList rather than chat_users
                // itself, and the @-everyone entry is inserted into it at index 0.
                membersList = ChatGroupMemberUtils.initTipList(members.getChat_users());

                /*
                 * 群主或管理员在列表开头插入@所有人
                 */
                if (isFromAtSign) {
                    // The current user's role is looked up in the cache by their own pin; only
                    // roles "0" and "1", the same roles given the star above, add the entry.
                    ChatUsersBean chatUsersBean = GroupInfo.cacheMemberInfo.get(MyInfo.mMy.pin);
                    if (chatUsersBean != null) {
                        if (TextUtils.equals(chatUsersBean.role, "0") || TextUtils.equals(chatUsersBean.role, "1")) {
                            ChatUsersBean atAll = new ChatUsersBean();
                            atAll.nick = "所有人";
                            atAll.avatar = "";
                            // The synthetic entry carries this fixed pin instead of a real
                            // member's, together with role "2" and the star initial.
                            atAll.pin = "dongdong_group_chat_at_all_users";
                            atAll.role = "2";
                            atAll.initials = "☆";

                            membersList.add(0, atAll);
                        }
                    }
                }
                members.setChat_users_after_format(membersList);

                getUI().updateMembers(members);
            } else {
                getUI().showErrorView(true, false);
            }
        }
    }

    /**
     * A pin and nick pair that Gson serializes into the JSON array encrypted for delete requests.
     */
    public static class PinInfoItem {
        public String nick;
        public String pin;

        PinInfoItem(String pin, String nick) {
            this.nick = nick;
            this.pin = pin;
        }
    }

    @Override
    protected void onAttach(IGroupMembersUI ui) {

    }

    /**
     * Pins and nicks are paired by index into PinInfoItem objects, serialized to JSON, encrypted
     * and sent as pinInfo along with gid. nicklist must be at least as long as pinlist; a shorter
     * one throws inside the try, and the request is then sent without pinInfo.
     */
    public void deleteGroupMembersListData(String gid, String userPin, String appKey, ArrayList<String> pinlist, ArrayList<String> nicklist) {
        Map<String, String> map = new HashMap<>();
        try {
            String pinData = "";
            for (int i = 0; i < pinlist.size(); i++) {
                if (i == 0) {
                    pinData += pinlist.get(i);
                } else {
                    pinData = pinData + "," + pinlist.get(i);
                }
            }
            map.put("gid", gid);
            map.put("nick", appKey);
            ArrayList<PinInfoItem> pinInfoItemArrayList = new ArrayList<>();

            // RSA公钥
            String KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCBjg+PRK4ean3NxUy+R5d9iXEnXLASBZfD1NmCFc9BMoY5OxiKHLTb36Kv8PaypncfVXMmkM4xMoedDCeRAjcBUuyq5OwBucbpOlDTFS1V5y1cQQe+QHQKJKVpe0FVxWO92Oij8+BI2ybAL+iRiTF1BA1b9NfMQg+OBIxO2IxSPwIDAQAB";

            for (int i = 0; i < pinlist.size(); i++) {
                pinInfoItemArrayList.add(new PinInfoItem(pinlist.get(i), nicklist.get(i)));
            }
            String content = GsonFactory.getInstance().toJson(pinInfoItemArrayList);

            // The key text is Base64-decoded into key bytes, and the JSON is encrypted as UTF-8
            // bytes; the returned string becomes the pinInfo value.
            String encryptedData = ChatGroupsRsaSignature.rsaEncrypt(content.getBytes("UTF-8"), Base64.decode(KEY, Base64.NO_WRAP), "UTF-8");

            map.put("pinInfo", encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress and the request still go out if building pinInfo failed, because the catch only
        // logs.
        getUI().showProgress();
        mGroupMembersInteractor.deleteGroupMemberListMessageData(map);
    }

    public void queryGroupMembersListData(String gid, String key) {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("gid", gid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getUI() is called without a null check here, so this method needs an attached view.
        getUI().showProgress();
        mGroupMembersInteractor.requestGroupMemberListMessageData(map);
    }

    @Override
    protected void onDetach(IGroupMembersUI ui) {

    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (getUI() == null || event == null || !(event instanceof ChattingGroupSettingEvent)
                || ((ChattingGroupSettingEvent) event).type == null) {
            return;
        }
        ChattingGroupSettingEvent evt = (ChattingGroupSettingEvent) event;
        switch (evt.type) {
            case "get_group_members_list_message_data_success":
                // The list is handled before progress is hidden; a null rsp leaves the view as it
                // was apart from hiding progress.
                handleMembersList(evt.rsp);
                getUI().hideProgress();
                break;
            case "get_group_members_list_message_data_fail":
                getUI().hideProgress();
                getUI().showErrorView(true, false);
                break;
            case "delete_group_members_list_message_data_success":
                getUI().updateDeleteMembers();
                getUI().hideProgress();
                break;
            case "delete_group_members_list_message_data_fail":
                // A failure reply may carry a GroupDataSetStatus whose msg is shown by the view; a
                // null rsp, a null status or a parse error passes null instead.
                try {
                    if (evt.rsp != null) {
                        GroupDataSetStatus status = GsonFactory.getInstance().formJson(evt.rsp.toString(), GroupDataSetStatus.class);
                        if (status == null) {
                            getUI().deleteMembersError(null);
                        } else {
                            getUI().deleteMembersError(status.msg);
                        }
                    } else {
                        getUI().deleteMembersError(null);
                    }
                } catch (Exception e) {
                    getUI().deleteMembersError(null);
                }
                getUI().hideProgress();
                break;
        }
    }

    @Override
    protected void onSuspend() {

    }

}
