/*
 * Stand-in for the host's architecture-components base screen
 * com.weltetia.sdk.aac.ui.LifecycleBaseActivity<VM, N>: a FragmentActivity (so a LifecycleOwner)
 * that, in onCreate, sets the layout from createLayout() and then creates its view model
 * (createViewModel(), kept for getViewModel()) and navigator (createNavigator()).
 * getViewModel(Class) gets the activity's ViewModel of that class from the android.arch
 * ViewModelProvider (an AndroidViewModel is given the Application).
 */
package com.weltetia.sdk.aac.ui;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class LifecycleBaseActivity<VM extends ViewModel, N> extends FragmentActivity {

    private VM mViewModel;
    private N mNavigator;

    public LifecycleBaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createLayout());
        mViewModel = createViewModel();
        mNavigator = createNavigator();
    }

    /** The screen's layout resource. */
    protected abstract int createLayout();

    public abstract VM createViewModel();

    protected abstract N createNavigator();

    /** The view model made by createViewModel() in onCreate. */
    public VM getViewModel() {
        return mViewModel;
    }

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(getViewModelStore(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(modelClass);
    }
}
