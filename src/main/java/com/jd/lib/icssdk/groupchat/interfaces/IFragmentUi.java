package com.jd.lib.icssdk.groupchat.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.jd.lib.icssdk.groupchat.presenter.interactor.SpaceNextPageInteractor;

import java.util.List;

/**
 * What the presenters of the group space tabs (hot points, Q&amp;A, shop group) ask of their
 * fragment.
 *
 * @param <T> the item the tab shows
 */
public interface IFragmentUi<T> {

    Activity getFragmentActivity();

    /**
     * The fragment's arguments (groupId, gid, isOwner, ...).
     */
    Bundle getBundle();

    void runMainThread(Runnable runnable);

    void showProgress();

    void hideProgress();

    void showToast(String msg);

    /**
     * A page of items; FIRST_TIME and PULL_REFRESH replace the list, LOAD_MORE appends to it.
     */
    void notifyData(List<T> data, SpaceNextPageInteractor.RequestType requestType);

    void changeUi(T data);

    void refreshShowListItem(T data);

    /**
     * Ends the pull-to-refresh indicator.
     */
    void completeRefresh();

    void netError();

    void netEmpty();

    void hideErrorView();
}
