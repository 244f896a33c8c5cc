/*
 * Uses the same long-press rule as LongClickPopLinearlayout, for a picture. A press does nothing
 * until setCanLongClick(true), and the menu acts on whatever entity was set last.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * Picture of a group chat message. While long press is allowed, a long press shows the group
 * bubble menu for the message set with setShowBaseEntity (see LongClickPopLinearlayout).
 */
public class LongClickPopImageview extends ImageView {

    /**
     * Defaults to false, so long presses are ignored until enabled.
     */
    private boolean mCanLongClick;
    private GroupMsgShowBaseEntity mShowBaseEntity;

    public LongClickPopImageview(Context context) {
        super(context);
        init();
    }

    public LongClickPopImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongClickPopImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this, so the listener is there however the view is created.
     */
    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mCanLongClick) {
                    // Returning false leaves the press unconsumed for other handling.
                    return false;
                }
                // If no entity was set, showGroupOperation returns without showing anything, yet
                // the press still counts as consumed.
                LongClickPopLinearlayout.showGroupOperation(v, mShowBaseEntity);
                return true;
            }
        });
    }

    public void setCanLongClick(boolean canLongClick) {
        mCanLongClick = canLongClick;
    }

    public void setShowBaseEntity(GroupMsgShowBaseEntity entity) {
        mShowBaseEntity = entity;
    }
}
