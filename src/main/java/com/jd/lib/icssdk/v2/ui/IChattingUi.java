/*
 * Declares what a chat screen must offer the code that drives it: a liveness check and main-thread
 * hand-off, setup of the title, bottom bar and message list, message insertion and per-message
 * updates, connection and retry indicators, bottom dialogs, suggestion and quick-entry bars,
 * comment results, and transfers to a phone number or a web page. Callers reach the screen only
 * through these methods and the ChattingState it returns.
 */
package com.jd.lib.icssdk.v2.ui;

import android.app.Activity;
import android.view.View;

import com.jd.lib.icssdk.ui.entity.EvaluationConditionEntity;
import com.jd.lib.icssdk.v2.common.UpdateViewEvent;
import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.entity.quickentry.JimiQuickEntryResult;
import com.jd.lib.icssdk.v2.model.entity.quickentry.QuickEntryItem;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;

import java.util.List;

import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * What ChattingPresenter and the chat views ask of the native chat screen.
 */
public interface IChattingUi {

    Activity getActivity();

    ChattingState getChattingState();

    boolean getIsDestroyed();

    /**
     * Both overloads hand work to the main thread; the second waits delayInMills milliseconds
     * first.
     */
    void runMainThread(Runnable runnable);

    void runMainThread(Runnable runnable, long delayInMills);

    void initTitleBarData();

    void initFragmentBottom(String pin, String venderId);

    void initChatInfoList();

    void refreshChattingView();

    void completeRefresh();

    void dismissLoading();

    void addNewMessageShow(BaseMessage packet, MessageShowBaseEntity.MsgState msgState);

    void addUnreadMessage(List<Msg> msgs, int unReadMessageNumber);

    void addMessageShowEntityList(List<MessageShowBaseEntity> list, boolean addHead);

    void addCacheMessage(List<Msg> msgList);

    /**
     * Single-message updates are keyed differently: send state and read acks by a String id,
     * revoke and delete by uuid, and template results by an int messageId.
     */
    void updateSendState(String id, int state);

    void updateReadAck(String id);

    void updateRevokeAck(String uuid);

    void updateDeleteSingleMsg(String uuid);

    void updateTemplateSuccess(int messageId, String templateId, String titleImgUrl);

    void updateTemplateFail(int messageId, String body);

    void notifyItemChanged(int index, int size);

    void scrollToEnd();

    void scrollToStart();

    void scrollChatRecyclerView();

    void showUnreadMsgNumber();

    boolean connectStatusVisible();

    void showConnectLoading();

    void hideConnectLoading();

    void showRetryContainer();

    void hideRetryContainer();

    void setRetryClickListener(View.OnClickListener listener);

    void dismissAuthLimitError();

    void showRevokeLoading(int requstType);

    void dismissRevokeLoading();

    void setShopEntrenceVisible(int visibility);

    void showDeleteAllMessageSetting(boolean isLeaveWord);

    /**
     * lockContentHeight and unlockContentHeightDelayed come as a pair, and only the unlock is
     * given the keyboard view.
     */
    void lockContentHeight();

    void unlockContentHeightDelayed(View keyboard);

    void hideBottomToolContent();

    /**
     * The three overloads share the int type and differ only in what they pass along: whether a
     * quick button opened the dialog, the message it concerns, or a listener for its dismissal.
     */
    void showBottomDialog(int type, boolean isFromQuickButton);

    void showBottomDialog(int type, MessageShowBaseEntity messageShowBaseEntity);

    void showBottomDialog(int type, MessageShowBaseEntity messageShowBaseEntity, FragmentBottomWindow.OnBottomWindowDismiss dialogCloseLisener);

    void refreshAssociateChattingContainer(List<AssociateInputEntity.PromptList> promptLists, String inputText);

    void updateQuickEntryView(List<QuickEntryItem> quickEntryList);

    <T> void updatePersonnalQuickEntryView(List<T> quickEntryList);

    void updateJimiQuickEntryView(JimiQuickEntryResult jimiQuickEntryResult);

    void updateCommentSuccess(EvaluationConditionEntity evaluationConditionEntity);

    void updateCommentFail(String info);

    void transferTel(String number);

    void transferH5(UpdateViewEvent event);
}
