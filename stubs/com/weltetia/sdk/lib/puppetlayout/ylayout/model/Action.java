/*
 * Stand-in for the host's template-view library (Yoga-based "puppet" templates, a renderer) class
 * com.weltetia.sdk.lib.puppetlayout.ylayout.model.Action: an action of a template view with its
 * parameters (e.g. "actionType", "type", "value").
 */
package com.weltetia.sdk.lib.puppetlayout.ylayout.model;

import java.util.HashMap;

public class Action {

    public Params params;

    /** The action's parameters by name. */
    public static class Params extends HashMap<String, Object> {
    }
}
