package com.jd.lib.icssdk.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 任务加载
 *
 */
public class TaskLoader<T> extends AsyncTaskLoader<T> {
    private static String TAG = TaskLoader.class.getName();

    private Callable<? extends T> mCallable;
    private T mResult;

    /**
     * With a null callable, loadInBackground never loads anything and returns the cached result,
     * which is null at first.
     */
    public TaskLoader(Context context, Callable<? extends T> callable) {
        super(context);
        this.mCallable = callable;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Starts an asynchronous load of the data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed
     * the result is passed to the callbacks immediately.
     * <p>
     * <p>Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A null result counts as "not loaded yet". A callable that returns null or throws
        // therefore runs again on every start.
        if (mResult == null) {
            LogUtils.d(TAG, "onStartLoading() >>> result is null");
            forceLoad();
        } else {
            LogUtils.d(TAG, "onStartLoading() >>> result is not null, deliver result");
            deliverResult(mResult);
        }
    }

    /**
     * Called on a worker thread to perform the actual load and to return
     * the result of the load operation.
     * <p>
     * Implementations should not deliver the result directly, but should return them
     * from this method, which will eventually end up calling {@link #deliverResult} on
     * the UI thread.  If implementations need to process the results on the UI thread
     * they may override {@link #deliverResult} and do so there.
     * <p>
     * To support cancellation, this method should periodically check the value of
     * {@link #isLoadInBackgroundCanceled} and terminate when it returns true.
     * Subclasses may also override {@link #cancelLoadInBackground} to change the
     * way cancelation is performed.
     * <p>
     * <p>This method is called on a background thread and should generally not
     * touch the user interface or state that is locked on the UI thread.</p>
     *
     * @return The result of the load operation.
     */
    @Override
    public T loadInBackground() {
        if (mCallable != null) {
            LogUtils.d(TAG, "loadInBackground() >>> ");
            try {
                // If the call throws, the error is only printed and mResult keeps its earlier
                // value. The caller then receives that stale value or null.
                mResult = mCallable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mResult;
    }
}
