package com.jd.lib.icssdk.v2.model.entity;

import java.io.Serializable;

/**
 * Function switches of the chat (ddAppSwitchConfig) as the H5 chat screen keeps them.
 */
public class AppSwitchConfigEntity implements Serializable {
    /** "1" shows the input suggestion entry. */
    public String showInputPrompt;

    public String getShowInputPrompt() {
        return showInputPrompt;
    }
}
