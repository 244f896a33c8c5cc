/*
 * Stand-in for the host's template-view library (Yoga-based "puppet" templates, a renderer) class
 * com.weltetia.sdk.lib.puppetlayout.ylayout.PuppetManager. The template engine and its templates
 * are not here: createDdTemplateView makes no view (null, so callers fall back to an empty
 * YogaLayout), and there is nothing to bind data or actions to; those calls are logged.
 */
package com.weltetia.sdk.lib.puppetlayout.ylayout;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.weltetia.sdk.lib.puppetlayout.ylayout.callback.ActionCallback;

public class PuppetManager {

    private static final String TAG = "PuppetManager";

    private static PuppetManager sInstance;

    private PuppetManager() {
    }

    public static synchronized PuppetManager getInstance() {
        if (sInstance == null) {
            sInstance = new PuppetManager();
        }
        return sInstance;
    }

    /** No template engine here: always null. */
    public View createDdTemplateView(Context context, String nativeId, Object templateData) {
        Log.d(TAG, "createDdTemplateView: no template engine for " + nativeId);
        return null;
    }

    public void bindViewData(ViewGroup view, Object data) {
        Log.d(TAG, "bindViewData: no template engine, data not shown");
    }

    public void bindViewAction(ViewGroup view, ActionCallback callback) {
        Log.d(TAG, "bindViewAction: no template engine, no actions");
    }
}
