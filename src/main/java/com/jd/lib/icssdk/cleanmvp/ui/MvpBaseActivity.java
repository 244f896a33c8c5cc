package com.jd.lib.icssdk.cleanmvp.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.ui.activity.BaseActivity;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * BaseActivity with a presenter and a navigator. onCreate creates both and shows createLayout();
 * a screen that returns 0 there fills the base layout itself through setToolbar/setContainer. The
 * presenter is registered on EventBus in onCreate; the activity is attached to its presenter in onStart (so a presenter set up in the subclass's
 * onCreate sees it attached afterwards), suspended in onStop and detached in onDestroy. A screen
 * whose isRetain() is true keeps its presenter across a configuration change.
 *
 * @param <P> presenter of the screen; the activity must implement its UI type
 * @param <N> navigator of the screen
 */
public abstract class MvpBaseActivity<P extends BasePresenter, N extends BaseNavigator> extends BaseActivity {

    private static final String TAG = "MvpBaseActivity";

    private P mPresenter;
    private N mNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRetain()) {
            Object retained = getLastCustomNonConfigurationInstance();
            if (retained instanceof BasePresenter) {
                mPresenter = (P) retained;
            }
        }
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        // Registered at once: answers to requests a screen makes in its onCreate reach the
        // presenter (on the main thread, so after onStart has attached the UI).
        if (mPresenter != null && !EventBus.getDefault().isRegistered(mPresenter)) {
            EventBus.getDefault().register(mPresenter);
        }
        mNavigator = createNavigator();
        int layoutId = createLayout();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        if (isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.attachUI(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.suspendUI();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            try {
                mPresenter.detachUI();
            } catch (Exception e) {
                LogUtils.e(TAG, "onDestroy: detach failed", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return isRetain() ? mPresenter : null;
    }

    public P getPresenter() {
        return mPresenter;
    }

    /**
     * Layout set as content view in onCreate; 0 leaves the base layout in place.
     */
    protected abstract int createLayout();

    protected abstract P createPresenter();

    protected abstract N createNavigator();

    /**
     * True asks for dark status bar icons (API 23 and up).
     */
    protected boolean isLightStatusBar() {
        return false;
    }

    public abstract void showProgress();

    public abstract void hideProgress();

    /**
     * True keeps the presenter when the activity is recreated for a configuration change.
     */
    public abstract boolean isRetain();
}
