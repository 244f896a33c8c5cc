package com.jd.lib.icssdk.cleanmvp.presenter;

/**
 * Data side of a presenter: runs the requests and hands the results back to its presenter.
 */
public abstract class BaseInteractor {

    /**
     * Cancels requests still running for this interactor.
     */
    public abstract void cancleIO();

    /**
     * Resets the state kept for the given action.
     */
    public abstract void clearState(int stateAction);
}
