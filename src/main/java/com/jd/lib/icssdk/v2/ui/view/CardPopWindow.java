package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press menu of a chat bubble: the given operations in a bubble over the pressed view (under
 * it when there is no room above). Delete asks twice: the first tap on a delete item (action 7)
 * reports PRE_ACTION_DELETE to the listener and turns the menu into a single confirm item with
 * isDelete set; only a tap on that one reaches the listener as action 7. Other items go to the
 * listener at once. Each show starts again from the items given here.
 */
public class CardPopWindow extends PopupWindow implements OperationView.OperationItemClickListener {

    private final Context mContext;
    private final List<OperationItem> mItems;
    private final OperationView mOperationView;
    private OperationView.OperationItemClickListener mListener;

    public CardPopWindow(Context context, List<OperationItem> items) {
        super(context);
        mContext = context;
        mItems = items == null ? new ArrayList<OperationItem>() : items;
        mOperationView = new OperationView(context, mItems);
        mOperationView.setOperationClickListener(this);
        setContentView(mOperationView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOperationClickListener(OperationView.OperationItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the menu centred over anchor. An empty menu is not shown.
     */
    public void show(View anchor) {
        if (anchor == null || mItems.isEmpty()) {
            return;
        }
        mOperationView.setOperationList(mItems);
        mOperationView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mOperationView.getMeasuredWidth();
        int height = mOperationView.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        if (x < 0) {
            x = 0;
        }
        int y = location[1] - height;
        boolean above = y >= 0;
        if (!above) {
            y = location[1] + anchor.getHeight();
        }
        mOperationView.setArrow(above, location[0] + anchor.getWidth() / 2 - x);
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onOperationClick(OperationItem item) {
        if (item == null || mListener == null) {
            return;
        }
        if (item.action == OperationItem.ACTION_DELETE && !item.isDelete) {
            OperationItem pre = new OperationItem();
            pre.action = OperationItem.PRE_ACTION_DELETE;
            pre.name = item.name;
            mListener.onOperationClick(pre);

            OperationItem confirm = new OperationItem();
            confirm.action = OperationItem.ACTION_DELETE;
            confirm.isDelete = true;
            confirm.name = mContext.getString(R.string.confirm_delete);
            List<OperationItem> confirmOnly = new ArrayList<>();
            confirmOnly.add(confirm);
            mOperationView.setOperationList(confirmOnly);
            return;
        }
        mListener.onOperationClick(item);
    }
}
