package com.jd.lib.icssdk.groupchat.interfaces;

/**
 * Told to delete the row at a list position.
 */
public interface OnItemDeleteListener {

    void delete(int position);
}
