package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

/**
 * Container of a group chat message (a product or list card). While long press is allowed, a long
 * press shows the group bubble menu for the message set with setShowBaseEntity.
 */
public class LongClickPopLinearlayout extends LinearLayout {

    private boolean mCanLongClick;
    private GroupMsgShowBaseEntity mShowBaseEntity;

    public LongClickPopLinearlayout(Context context) {
        super(context);
        init();
    }

    public LongClickPopLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongClickPopLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mCanLongClick) {
                    return false;
                }
                showGroupOperation(v, mShowBaseEntity);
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

    /**
     * Shows the group bubble menu (GroupOperationView: publish as hot point, multi-select) at
     * anchor, above it in the lower half of the screen and below it otherwise. Publishing posts
     * "group_chat_hot_point" for entity; multi-select posts "group_chat_hot_point_choice", which
     * turns on the check boxes of the list. A touch outside the bubble closes it.
     */
    public static void showGroupOperation(View anchor, final GroupMsgShowBaseEntity entity) {
        if (anchor == null || entity == null) {
            return;
        }
        final GroupPromptPopWindow popWindow = new GroupPromptPopWindow(anchor.getContext());
        popWindow.setOperationClickListener(new OperationView.OperationItemClickListener() {
            @Override
            public void onOperationClick(OperationItem item) {
                if (item == null) {
                    return;
                }
                if (item.action == OperationItem.ACTION_HOT_POINT) {
                    GroupChatEvent event = new GroupChatEvent("group_chat_hot_point");
                    event.mEntity = entity;
                    EventBus.getDefault().post(event);
                } else if (item.action == OperationItem.ACTION_HOT_POINT_CHOICE) {
                    GroupChatEvent event = new GroupChatEvent("group_chat_hot_point_choice");
                    event.mEntity = entity;
                    event.canCheckHotPointState = true;
                    EventBus.getDefault().post(event);
                }
                popWindow.dismiss();
            }
        });
        popWindow.setCursorTouchListener(new GroupPromptPopWindow.CursorListener() {
            @Override
            public boolean onPopLayoutTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    popWindow.dismiss();
                }
                return true;
            }

            @Override
            public boolean OnCursorTouch(boolean isStartCursor, View view, MotionEvent event) {
                return false;
            }

            @Override
            public void onCursorDismiss() {
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popWindow.showOperation(anchor, location, DisplayUtils.getScreenHeight(), anchor.getHeight());
    }
}
