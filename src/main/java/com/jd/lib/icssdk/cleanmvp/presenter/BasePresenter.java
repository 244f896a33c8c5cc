package com.jd.lib.icssdk.cleanmvp.presenter;

import com.jd.lib.icssdk.cleanmvp.common.BaseEvent;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Presenter of one screen. The UI is attached with attachUI and detached with detachUI; while it is
 * attached the presenter is registered on EventBus, so posted BaseEvents reach onEvent (posting
 * thread) and onEventMainThread (main thread). getUI() falls back to createNullObject() when no UI
 * is attached.
 *
 * @param <T> the UI interface the screen implements
 */
public abstract class BasePresenter<T> {

    private static final String TAG = "BasePresenter";

    private T mUI;

    /**
     * Attaches the UI and registers on EventBus. Calling it again with a UI re-attaches and calls
     * onAttach again.
     */
    public void attachUI(T ui) {
        if (ui == null) {
            return;
        }
        mUI = ui;
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "attachUI: register failed", e);
        }
        onAttach(ui);
    }

    /**
     * The screen went to the background; the UI stays attached.
     */
    public void suspendUI() {
        onSuspend();
    }

    /**
     * Unregisters from EventBus and drops the UI. onDetach gets the UI that was attached.
     */
    public void detachUI() {
        T ui = mUI;
        mUI = null;
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "detachUI: unregister failed", e);
        }
        onDetach(ui);
    }

    /**
     * The attached UI, or createNullObject() when none is attached.
     */
    public T getUI() {
        return mUI != null ? mUI : createNullObject();
    }

    /**
     * What getUI() returns while no UI is attached.
     */
    protected abstract T createNullObject();

    protected abstract void onAttach(T ui);

    protected abstract void onSuspend();

    protected abstract void onDetach(T ui);

    /**
     * EventBus delivery on the posting thread.
     */
    public abstract void onEvent(BaseEvent event);

    /**
     * EventBus delivery on the main thread.
     */
    public abstract void onEventMainThread(BaseEvent event);
}
