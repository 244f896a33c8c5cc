/*
 * Replaces the platform text selection of a TextView with a long-press menu holding a single "copy
 * all" button that puts the whole text on the clipboard. Each long press builds a new PopupWindow
 * and measures it. It then places the popup above the view's visible rectangle with a downward
 * arrow, or below the view with an upward arrow when there is too little room above. The button
 * dismisses the popup and calls onCopy, which subclasses may override. The view's context must be
 * an Activity, because its window manager supplies the screen size.
 */
package com.jd.lib.icssdk.v2.ui.view.selectabletext;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.icssdk.R;
import com.weltetia.jdsdk.JdSdk;

public class SimpleSelectableTextView extends TextView {

    public SimpleSelectableTextView(Context context) {
        super(context);
        init();
    }
    public SimpleSelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleSelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Native selection is turned off so that a long press reaches the listener below; returning
     * true consumes the press, so no other long-press handling follows.
     */
    private void init(){
        setTextIsSelectable(false);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationPopWindow();
                return true;
            }
        });
    }

    /**
     * Holds the popup created by the latest long press; the copy button dismisses it through this
     * field.
     */
    PopupWindow popupWindow;

    final void showOperationPopWindow() {
        popupWindow = new PopupWindow(this);
        boolean isShowTriangle = true;
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LinearLayout menuCountLayout = new LinearLayout(getContext());
        menuCountLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);

        menuLayout.setBackgroundResource(R.drawable.bg_operation);
        menuLayout.setPadding(20,10,20,10);

        TextView menuButton = new TextView(getContext());
        menuButton.setText(R.string.copy_all);
        menuButton.setTextColor(Color.WHITE);
        menuButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuLayout.addView(menuButton);

        menuCountLayout.addView(menuLayout);

        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onCopy();
            }
        });

        // Arrow drawn next to the menu; its drawable and position are set again further down, once
        // the placement is known.
        View triangle = new View(getContext());
        triangle.setBackgroundResource(R.drawable.triangle_down);
        triangle.setLayoutParams(new LinearLayout.LayoutParams(17,17));
        menuCountLayout.addView(triangle);

        menuCountLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        popupWindow.setContentView(menuCountLayout);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        // Measured with no size limit before showing, so its natural height can be used to place
        // it above the text.
        menuCountLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        WindowManager wm = ((Activity) getContext()).getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        int x;
        int y;
        int[] location = new int[2];
        Rect frame = new Rect();
        // Uses the on-screen visible part of the view, so a partly hidden view is placed by the
        // part that shows.
        getGlobalVisibleRect(frame);
        location[0] = frame.left;
        location[1] = frame.top;
        int height = frame.bottom - frame.top;
        x = location[0];
        // A view starting left of the screen edge would push the popup off screen, so x is pulled
        // in to 20 px.
        if (x < 0) {
            x = 20;
        }
        // First choice is 20 px above the view. Example with h = 2000: the top band ends at 400; a
        // view top of 300 and a popup height of 100 give y = 180. That is inside the band, so the
        // popup moves to 300 + 20 + view height (380 for a 60 px view) and the arrow points up.
        y = location[1] - 20 - popupHeight;
        if (y < h / 5) {
            y = location[1] + 20 + height;
            isShowTriangle = false;

        }
        // A y past four fifths of the screen (1600 for h = 2000) sits low. The popup goes back
        // above the view when that spot is clear of the top band; otherwise it goes 20 px below
        // the view's top.
        if (y > h / 5 * 4) {
            if (location[1] - 20 - popupHeight < h / 5) {
                y = location[1] + 20;
                isShowTriangle = false;
            } else {
                y = location[1] - 20 - popupHeight;
                isShowTriangle = true;
            }
        }
        // The arrow is re-added with a 20 px left margin. It goes last, under the menu, when the
        // popup is above the view, or first, over the menu, when it is below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(17,17);
        layoutParams.setMargins(20,0,0,0);
        if (isShowTriangle) {
            triangle.setBackgroundResource(R.drawable.triangle_down);
            menuCountLayout.removeView(triangle);
            menuCountLayout.addView(triangle,layoutParams);
        } else {
            triangle.setBackgroundResource(R.drawable.triangle_up);
            menuCountLayout.removeView(triangle);
            menuCountLayout.addView(triangle,0,layoutParams);
        }
        // x and y are screen coordinates of the popup's top-left corner, since NO_GRAVITY anchors
        // it there.
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y);

    }

    /**
     * Copies the full text; the toast showing that text appears only when getBuildConfigDebug()
     * reports true.
     */
    protected void onCopy(){
        if(JdSdk.getInstance().getBuildConfigDebug()) {
            Toast.makeText(getContext(),getText(),Toast.LENGTH_SHORT).show();
        }
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(getText());
    }



}
