package com.jd.lib.icssdk.v2.ui.view.selectabletext;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bubble menu of operations: a row of white labels on a dark rounded background, with a small
 * arrow under it (or above it, see setArrow). A tap on a label hands its OperationItem to the
 * listener. init builds the row from operationList; subclasses override init to fill the list
 * with their own items first.
 */
public class OperationView extends LinearLayout {

    /**
     * Size of the arrow in pixels; the arrow is square.
     */
    protected static final int ARROW_SIZE = 17;

    protected Context mContext;
    protected List<OperationItem> operationList = new ArrayList<>();
    protected LinearLayout ll_list;
    protected View arrow;
    protected OperationItemClickListener listener;
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Receives the item whose label was tapped.
     */
    public interface OperationItemClickListener {
        void onOperationClick(OperationItem item);
    }

    public OperationView(Context context) {
        super(context);
        init(context);
    }

    /**
     * A menu of the given items, in their order.
     */
    public OperationView(Context context, List<OperationItem> items) {
        super(context);
        if (items != null) {
            operationList.addAll(items);
        }
        init(context);
    }

    /**
     * Builds the menu from operationList: the label row first, the arrow below it.
     */
    public void init(Context context) {
        this.mContext = context;
        setOrientation(VERTICAL);
        setBackgroundColor(0x00000000);

        ll_list = new LinearLayout(context);
        ll_list.setOrientation(LinearLayout.HORIZONTAL);
        ll_list.setBackgroundResource(R.drawable.bg_operation);
        ll_list.setPadding(20, 10, 20, 10);
        ll_list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fillItems();

        arrow = new View(context);
        arrow.setBackgroundResource(R.drawable.triangle_down);
        arrow.setLayoutParams(new LinearLayout.LayoutParams(ARROW_SIZE, ARROW_SIZE));

        addView(ll_list);
        addView(arrow);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Shows the given items instead of the current ones.
     */
    public void setOperationList(List<OperationItem> items) {
        operationList.clear();
        if (items != null) {
            operationList.addAll(items);
        }
        if (ll_list != null) {
            fillItems();
        }
    }

    /**
     * One label per item, with a 1px white divider between two labels.
     */
    protected void fillItems() {
        ll_list.removeAllViews();
        for (int i = 0; i < operationList.size(); i++) {
            final OperationItem item = operationList.get(i);
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Color.WHITE);
            textView.setText(item.name);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOperationClick(item);
                    }
                }
            });
            ll_list.addView(textView);
            if (i != operationList.size() - 1) {
                View divider = new View(mContext);
                divider.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(20, 0, 20, 0);
                divider.setLayoutParams(lp);
                ll_list.addView(divider);
            }
        }
    }

    /**
     * Places the arrow. With below true the menu sits above its target: the arrow goes under the
     * label row and points down. Otherwise it goes over the row and points up. offset is the x of
     * the arrow's centre inside this view, e.g. half the measured width to centre it.
     */
    public void setArrow(boolean below, int offset) {
        if (arrow == null) {
            return;
        }
        removeView(arrow);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ARROW_SIZE, ARROW_SIZE);
        lp.leftMargin = Math.max(0, offset - ARROW_SIZE / 2);
        if (below) {
            arrow.setBackgroundResource(R.drawable.triangle_down);
            addView(arrow, lp);
        } else {
            arrow.setBackgroundResource(R.drawable.triangle_up);
            addView(arrow, 0, lp);
        }
    }

    public void setOperationClickListener(OperationItemClickListener listener) {
        this.listener = listener;
    }
}
