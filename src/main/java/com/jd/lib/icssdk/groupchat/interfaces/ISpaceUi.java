package com.jd.lib.icssdk.groupchat.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.jd.lib.icssdk.groupchat.ui.activity.JoinedGroupStatus;

/**
 * What SpacePresenter asks of the group space screen. The screen must be the Activity itself.
 *
 * @param <T> what comes with a join status: the group id once joined, the server's message when
 *            the user cannot join
 */
public interface ISpaceUi<T> {

    Activity getActivity();

    /**
     * The extras the screen was started with (groupId, gid, comeFrom, ...).
     */
    Bundle getBundle();

    void runMainThread(Runnable runnable);

    void showProgress();

    void hideProgress();

    void changeJoinButtonStatus(JoinedGroupStatus status, T data);

    void netErrorCallback();
}
