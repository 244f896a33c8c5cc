package com.jd.lib.icssdk.groupchat.model.entity;

import java.io.Serializable;

/**
 * A question and answer of the group space.
 */
public class SpaceQaEntity implements Serializable {
    public String question;
    /** may hold HTML */
    public String answer;
}
