package com.jd.lib.icssdk.groupchat.presenter.interactor;

import com.jd.lib.icssdk.cleanmvp.presenter.BaseInteractor;

import java.util.Map;

/**
 * Interactor of a paged list of the group space. Each result it posts carries the RequestType it
 * was asked for, so the list knows whether to replace or extend what it shows.
 */
public abstract class SpaceNextPageInteractor extends BaseInteractor {

    /**
     * Why a page is asked for.
     */
    public enum RequestType {
        /** First load of the list (or a retry of it): page 1, replaces the list. */
        FIRST_TIME,
        /** Pull to refresh: page 1 again, replaces the list. */
        PULL_REFRESH,
        /** Scrolled to the end: the next page, appended. */
        LOAD_MORE
    }

    /**
     * Asks for the page the type calls for; params holds the list's request parameters and gets
     * the paging ones added.
     */
    public abstract void tryShowNextPage(RequestType type, Map<String, Object> params);

    /**
     * True when every page has been loaded.
     */
    public abstract boolean isFinish();

    /**
     * True while a refresh may be started.
     */
    public abstract boolean controlRefresh();

    public abstract void onRefresh();

    /**
     * Stops the request still running, if any.
     */
    public abstract void destroyRequest();
}
