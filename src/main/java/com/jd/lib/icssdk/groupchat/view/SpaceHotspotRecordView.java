/*
 * Shows one text hotspot item: HTML content, a time-gap label and a more/delete button. init
 * inflates the layout and wires the clicks; the view itself handles clicks on the container and on
 * the text. Tapping either one posts an event to open the record page and then a click-record
 * event of type "5". The more button posts a click record of type "100" and opens the delete
 * popup. It uses the listener and position stored by setDeleteListener, read at click time.
 */
package com.jd.lib.icssdk.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.common.GroupChatEvent;
import com.jd.lib.icssdk.groupchat.interfaces.ISpaceView;
import com.jd.lib.icssdk.groupchat.interfaces.OnItemDeleteListener;
import com.jd.lib.icssdk.groupchat.model.entity.HotspotEntity;
import com.jd.lib.icssdk.groupchat.model.state.GroupChattingState;
import com.jd.lib.icssdk.groupchat.ui.adapter.GroupChatRecycleviewAdapter;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.tcp.protocol.GroupMsgShowBaseEntity;

public class SpaceHotspotRecordView extends RelativeLayout implements View.OnClickListener, ISpaceView<HotspotEntity> {
    private HtmlTextView mTextView;
    ImageView mDeleteImage;
    private TextView mTimeGapTextView;
    private LinearLayout mLlHotSpotContainer;
    int mPosition;
    OnItemDeleteListener mDeleteListener;
    String msgId;

    public SpaceHotspotRecordView(Context context) {
        super(context);
    }

    public SpaceHotspotRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceHotspotRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(GroupMsgShowBaseEntity entity) {

    }


    @Override
    public void init(GroupChattingState mGroupState) {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.group_item_hotspot_record_layout, this);
        mLlHotSpotContainer = (LinearLayout) root.findViewById(R.id.ll_group_item_hotspot_record_container);
        mTextView = (HtmlTextView) findViewById(R.id.jd_ics_sdk_space_item_record_content);
        mTextView.setCanLongClick(false);
        mDeleteImage = (ImageView) findViewById(R.id.jd_ics_sdk_space_item_more_img);
        mTimeGapTextView = (TextView) findViewById(R.id.group_hotspot_time_gap);
        // Reads msgId, mDeleteListener and mPosition when clicked, so the values set after init
        // are the ones used.
        mDeleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatEvent event = new GroupChatEvent("group_chat_jump_click_record", msgId);
                event.msgType = "100";
                EventBus.getDefault().post(event);
                HotspotDeletePopWindows.showWindow(mDeleteImage, mDeleteListener, mPosition);
            }
        });
        mLlHotSpotContainer.setOnClickListener(this);
        // The text view gets the same handler because, once clickable, it takes taps that would
        // otherwise reach the container.
        mTextView.setOnClickListener(this);
    }

    @Override
    public void setOnCheckAction(GroupChatRecycleviewAdapter.onGroupHotPointCheckListener onGroupHotPointCheckListener) {

    }

    @Override
    public void setDeleteListener(OnItemDeleteListener listener, int position) {
        mDeleteListener = listener;
        mPosition = position;
    }

    @Override
    public void update(HotspotEntity entity) {
        // msgId stored here is the id sent by every click event, so update must run before the
        // item is tapped.
        mTextView.setTextSupportHtml(entity.messageContent);
        msgId = entity.id;
        mTimeGapTextView.setText(entity.timeGap);

    }

    @Override
    public void setAccountStatus(String accountStatus) {
        // Only "1" shows the more button; other values hide it while keeping its space in the
        // layout.
        if ("1".equals(accountStatus)) {
            mDeleteImage.setVisibility(VISIBLE);
        } else {
            mDeleteImage.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same action; clicks from any other view are ignored.
        if (v.getId() == R.id.ll_group_item_hotspot_record_container || v.getId() == R.id.jd_ics_sdk_space_item_record_content) {
            // The page-jump event is posted before the click-record event, so subscribers receive
            // them in that order.
            GroupChatEvent event = new GroupChatEvent("group_chat_jump_record_page", msgId);
            EventBus.getDefault().post(event);
            GroupChatEvent event1 = new GroupChatEvent("group_chat_jump_click_record", msgId);
            event1.msgType = "5";
            EventBus.getDefault().post(event1);
        }
    }
}
