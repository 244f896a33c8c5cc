/*
 * Builds a popup operation bar for group chat with two text buttons, publish hot point (action 4)
 * and multi-select (action 5), plus a separate arrow view. init appends these items to the
 * inherited operationList and lays them out horizontally with thin white dividers. It reports taps
 * through the inherited listener and records the screen size in inherited fields. The context
 * passed to init must be an Activity.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationItem;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.OperationView;

/***
 * 自定义编辑框按钮
 */
public class GroupOperationView extends OperationView {


    public GroupOperationView(Context context) {
        super(context);
    }


    /**
     * 根据参数配置生成 操作框界面
     *
     * @param context
     */
    @Override
    public void init(Context context) {
        this.mContext = context;
        setOrientation(VERTICAL);
        // Items are appended to the inherited list, and buttons follow insertion order: publish
        // hot point first, multi-select second.
        OperationItem judao = new OperationItem();
        judao.action = 4;
        judao.name = "发布热点";

        OperationItem duoxuan = new OperationItem();
        duoxuan.action = 5;
        duoxuan.name = "多选";


        operationList.add(judao);
        operationList.add(duoxuan);


        // Fully transparent background, so only the bar's drawable and the arrow are visible.
        setBackgroundColor(0x00000000);

        ll_list = new LinearLayout(context);
        ll_list.setOrientation(LinearLayout.HORIZONTAL);
        ll_list.setBackgroundResource(R.drawable.bg_operation);
        // Padding and all other sizes in this method are raw pixels, so they are not scaled for
        // screen density.
        ll_list.setPadding(20, 10, 20, 10);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_list.setLayoutParams(layoutParams);

        for (int i = 0; i < operationList.size(); i++) {
            final OperationItem item = operationList.get(i);

            TextView textView = new TextView(context);
            MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.WHITE);
            textView.setText(item.name);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing when no listener has been set.
                    if (listener != null)
                        listener.onOperationClick(item);
                }
            });
            ll_list.addView(textView);
            if (i != operationList.size() - 1) {//如果是最后一个，则不加竖线
                View v = new View(mContext);
                v.setBackgroundColor(Color.WHITE);
                // Divider is 1 pixel wide, spans the bar height and has 20-pixel side margins; n
                // items get n−1 dividers, so exactly one here.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(20, 0, 20, 0);
                v.setLayoutParams(lp);
                ll_list.addView(v);
            }
        }

        arrow = new View(context);
        arrow.setBackgroundResource(R.drawable.triangle_down);
        // The arrow is a fixed 17×17-pixel view drawn with a downward triangle.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(17, 17);
        arrow.setLayoutParams(lp2);

        addView(ll_list);
        addView(arrow);

        // The cast requires an Activity context; another Context type throws ClassCastException.
        WindowManager wm = (WindowManager) ((Activity) mContext).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

}
