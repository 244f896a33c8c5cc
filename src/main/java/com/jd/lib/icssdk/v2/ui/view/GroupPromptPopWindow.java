/*
 * Shows a bubble of operations for group chat in a full-screen, transparent popup window. The
 * bubble is measured up front so its size is known before it is placed. showOperation positions it
 * above or below a point, while hideOperation only hides the bubble. Touches on the popup's root
 * layout, cursor touches and dismissal are forwarded to one optional CursorListener. The separate
 * touch and dismiss listener classes do this, and dismissal also hides the bubble.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.jd.lib.icssdk.groupchat.view.GroupOperationView;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.CursorView;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;

/**
 * 在群里中弹出的气泡菜单
 */
public class GroupPromptPopWindow extends PopupWindow implements CursorView.OnCursorTouchListener {

    private final String TAG = GroupPromptPopWindow.class.getSimpleName();

    public interface CursorListener {
        /**
         * PopWindow 的 popLayout 的touch事件监听
         *
         * @param view View
         * @param event MotionEvent
         * @return boolean
         */
        boolean onPopLayoutTouch(View view, MotionEvent event);

        /**
         * 手指在游标上的touch事件监听
         *
         * @param isStartCursor 是否是起始游标
         * @param view CursorView
         * @param event MotionEvent
         * @return boolean
         */
        boolean OnCursorTouch(boolean isStartCursor, View view, MotionEvent event);

        /**
         * popWindow 消失的回调
         */
        void onCursorDismiss();
    }


    /**
     * These two fields are package-visible so the touch and dismiss listener classes can read
     * them.
     */
    OperationView mOperationView;
    CursorListener mCursorTouchListener;
    private boolean needShowOperationView = false;


    public GroupPromptPopWindow(Context context) {
        super(context);

        FrameLayout popViewGroup = new FrameLayout(context);

        mOperationView = new GroupOperationView(context);
        mOperationView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mOperationView.setVisibility(View.INVISIBLE);

        // Measuring with UNSPECIFIED gives the bubble its natural size, so getMeasuredWidth and
        // getMeasuredHeight are ready in showOperation before any layout pass.
        mOperationView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popViewGroup.addView(mOperationView);

        setContentView(popViewGroup);
        // The window covers the whole screen, so its root FrameLayout receives touches anywhere on
        // it.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x0));

        // With clipping off, the window may be placed partly beyond the screen edges.
        setClippingEnabled(false);
        setOutsideTouchable(true);

        setOnDismissListener(new GroupPromptPopWindowDismissListener(this));
        popViewGroup.setOnTouchListener(new GroupPromptPopWindowTouchListener(this));

    }

    /**
     * 展示popWindow，在指定 View 的位置上
     *
     * @param parent View
     * @param location int[0]表示x轴，int[1]表示y轴，如果int[1]的坐标大于屏幕高度的一半则展示到上方，否则展示到下方
     * @param screenHeight 屏幕高度
     * @param cursorHeight 向下展示时的纵向偏移
     */
    public void showOperation(View parent, int[] location, int screenHeight, int cursorHeight) {
        needShowOperationView = true;

        if (mOperationView != null) {
            mOperationView.setVisibility(View.VISIBLE);
            // If the window is already showing, the bubble is only made visible again at its
            // earlier position and is not moved.
            if (!isShowing()) {
                // 大于屏幕高度的一半就向上展示
                if (location[1] > (screenHeight / 2)) {
                    // The arrow is placed at half the bubble's measured width.
                    mOperationView.setArrow(true, mOperationView.getMeasuredWidth()/2);
                    showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
                            location[1] - mOperationView.getMeasuredHeight());
                } else {
                    mOperationView.setArrow(false, mOperationView.getMeasuredWidth()/2);
                    showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
                            location[1] + cursorHeight);
                }
            }
        }
    }

    /**
     * 隐藏popWindow气泡
     */
    public void hideOperation() {
        // Only the bubble is hidden and the window stays shown, so a later showOperation reuses
        // the old position.
        needShowOperationView = false;
        if (mOperationView != null) {
            mOperationView.setVisibility(View.INVISIBLE);
        }
    }

    public void setCursorTouchListener(CursorListener listener) {
        mCursorTouchListener = listener;
    }

    /**
     * 设置气泡中每一项的点击事件
     *
     * @param listener
     */
    public void setOperationClickListener(OperationView.OperationItemClickListener listener) {
        if (mOperationView != null) {
            mOperationView.setOperationClickListener(listener);
        }
    }


    @Override
    public boolean onCursorTouch(boolean left, View view, MotionEvent event) {
        // Without a listener, cursor touches are consumed by returning true.
        if (mCursorTouchListener != null) {
            return mCursorTouchListener.OnCursorTouch(left, view, event);
        }
        return true;
    }
}
