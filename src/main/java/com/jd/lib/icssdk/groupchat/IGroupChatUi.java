package com.jd.lib.icssdk.groupchat;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jd.lib.icssdk.groupchat.model.entity.GroupHotBarEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.GroupMembers;
import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * What GroupChatPresenter, GroupChatHandler and the input bar ask of the group chat screen: the
 * message list, the title bar (group name, member count, hot bar), multi-select for hot points and
 * the connection-status banner.
 */
public interface IGroupChatUi {

    FragmentActivity getActivity();

    GroupChattingState getChattingState();

    void runMainThread(Runnable runnable);

    void finishActivity();

    /**
     * Shows the message list and the input bar in place of the loading view.
     */
    void dismissGroupChatLoading();

    /**
     * Title and member count from the member list; null when it could not be fetched.
     */
    void refreshGroupInfo(GroupMembers groupMembers);

    /**
     * Asks again for the group's newest hot point and member count.
     */
    void refreshHotBarAndMemberCount();

    void showHotBarAnim(GroupHotBarEntity groupHotBarEntity, boolean isShowAnim);

    /**
     * Enters (true) or leaves (false) the multi-select mode of picking messages for a hot point.
     */
    void showCheckBoxOrNot(boolean showFlag);

    /**
     * Appends the rows (addFlag) or replaces the list with them.
     */
    void refreshShowList(List<GroupMsgShowBaseEntity> refreshList, boolean addFlag);

    void refreshShowListItem(GroupMsgShowBaseEntity entity);

    /**
     * Caches the members and redraws the rows they sent.
     */
    void refreshShowListByMemberInfo(List<GroupMembers.ChatUsersBean> chatUsers);

    void deleteGroupChatItem(String msgId);

    /**
     * Adds a sent or received packet to the list (or updates the row it is about).
     */
    void addMessage(BaseMessage msg);

    void getHeadUrlAndNickNameAccording2Pin();

    void completeRefresh();

    void scrollToEnd();

    /**
     * Keeps the list at its height while the keyboard and a bottom panel swap places.
     */
    void lockContentHeight();

    void unlockContentHeightDelayed(View view);

    boolean connectStatusVisible();

    void showConnectStatus();

    void hideConnectStatus();

    void setConnectStatusBackGround(int colorRes);

    void setConnectStatusTips(String desc);

    void showIv();

    void hideIv();

    void setIvResource(int drawableRes);

    void showConnectLoading();

    void hideConnectLoading();

    void showTvReload();

    void showTvReload(View.OnClickListener listener);

    void hideTvReload();
}
