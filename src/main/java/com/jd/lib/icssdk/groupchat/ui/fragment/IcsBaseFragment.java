package com.jd.lib.icssdk.groupchat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jd.lib.icssdk.cleanmvp.presenter.BaseNavigator;
import com.jd.lib.icssdk.cleanmvp.presenter.BasePresenter;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Fragment with a presenter and a navigator, the fragment counterpart of MvpBaseActivity. Both
 * are created in onCreate. The fragment is attached to its presenter in onStart, after
 * onCreateView has read the arguments, so a subclass that requests data after super.onStart()
 * finds it attached; it is suspended in onStop and detached in onDestroy. The fragment must
 * implement the presenter's UI type.
 *
 * @param <P> presenter of the fragment
 * @param <N> navigator of the fragment
 */
public abstract class IcsBaseFragment<P extends BasePresenter, N extends BaseNavigator> extends Fragment
        implements View.OnClickListener {

    private static final String TAG = "IcsBaseFragment";

    private P mPresenter;
    private N mNavigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mNavigator = createNavigator();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.attachUI(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.suspendUI();
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            try {
                mPresenter.detachUI();
            } catch (Exception e) {
                LogUtils.e(TAG, "onDestroy: detach failed", e);
            }
        }
        super.onDestroy();
    }

    public P getPresenter() {
        return mPresenter;
    }

    /**
     * Shows msg as a short toast; empty text shows nothing.
     */
    public void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    protected abstract P createPresenter();

    protected abstract N createNavigator();
}
