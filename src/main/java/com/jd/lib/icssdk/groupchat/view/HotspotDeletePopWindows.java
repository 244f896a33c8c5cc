/*
 * Shows a small popup under an anchor view with a delete action and a cancel action for one
 * hotspot item. Delete calls the listener with the item position and posts a GroupChatEvent
 * carrying that position on the default EventBus. Either action then closes the popup, and it can
 * also be closed by touching outside it.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.OnItemDeleteListener;

import de.greenrobot.event.EventBus;

public class HotspotDeletePopWindows {

    public static void showWindow(View view, final OnItemDeleteListener listener, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) view.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewpop = layoutInflater.inflate(R.layout.jd_ics_sdk_pop_delete_hotspot, null);
        final PopupWindow window = new PopupWindow(viewpop,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        /*
         * 添加事件就是找到根container下的textview然后就可以get到TextView监听事件了
         */
        TextView tv_delete = (TextView) viewpop.findViewById(R.id.hotspot_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, nothing is deleted and no event is posted, but the popup
                // still closes below.
                if (null != listener) {
                    listener.delete(position);
                    // The event is posted only after listener.delete has returned, so subscribers
                    // run after the listener's own handling.
                    GroupChatEvent event = new GroupChatEvent("GROUP_CHAT_HOTSPOT_SUCCESS_DELETE_EVENT",
                            Integer.valueOf(position));
                    EventBus.getDefault().post(event);
                }
                window.dismiss();
            }
        });
        TextView tv_cancel = (TextView) viewpop.findViewById(R.id.hotspot_cancle);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Focusable, outside-touchable and a non-null background together let the back key or a
        // touch outside the popup dismiss it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager manager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        int m = manager.getDefaultDisplay().getWidth();
        int popWidth = window.getWidth();
        // Places the popup 4 px left of and 4 px below the anchor's bottom-left corner.
        window.showAsDropDown(view, -4, 4);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }
}
