/*
 * Stand-in for the host's template-view library (Yoga-based "puppet" templates, a renderer)
 * interface com.weltetia.sdk.lib.puppetlayout.ylayout.callback.ActionCallback: told when a
 * template view's action fires.
 */
package com.weltetia.sdk.lib.puppetlayout.ylayout.callback;

import com.weltetia.sdk.lib.puppetlayout.ylayout.model.Action;

public interface ActionCallback {
    void execute(Action action);
}
