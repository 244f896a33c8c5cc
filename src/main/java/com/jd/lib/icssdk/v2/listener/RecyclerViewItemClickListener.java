package com.jd.lib.icssdk.v2.listener;

/**
 * Tap on a row of a card or bottom-window list.
 */
public interface RecyclerViewItemClickListener {
    void OnItemClick(int position);
}
