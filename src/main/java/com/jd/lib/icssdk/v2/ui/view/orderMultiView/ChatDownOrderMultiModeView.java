/*
 * Renders a multi-floor order card message in a chat and sends an exposure event for it. init
 * inflates the card layout and finds the time label and the floor container, so it must run before
 * update, which uses both. update rebuilds the container on every call: it maps each floor's
 * template code to a child view, runs that child's init and then update, and appends it in list
 * order, while it collects the codes for the exposure label. The action floor gets a callback that
 * writes the current template data back into the stored message, found by the uuid that update
 * saved.
 */
package com.jd.lib.icssdk.v2.ui.view.orderMultiView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderMultiModeTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownOrderMultiModeEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.IChatView;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.List;

import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

public class ChatDownOrderMultiModeView extends LinearLayout implements IChatView<ChatDownOrderMultiModeEntity>
{
    private ChattingState mChattingState;
    private TextView mTimeTextView;
    private LinearLayout mParentLayout;
    /**
     * Template data from the last update call; its floors are the objects passed to the child
     * views, and the callback serializes this same object.
     */
    private OrderMultiModeTemplateData mOrderTemplateData;
    /**
     * Uuid taken from the template data in update; the callback uses it to find the stored
     * message.
     */
    private String mUuid;
    /**
     * Static, so every row shares it. It is cleared for each message, each title floor of code 0
     * overwrites it, and the exposure label reads it.
     */
    public static String mTitleStr;

    /**
     * Called by the action floor view; the one implementation here writes the card's data back
     * into the stored message.
     */
    public interface OnClickCallBack
    {
        void todo();
    }
    public ChatDownOrderMultiModeView(Context context)
    {
        super(context);
    }

    public ChatDownOrderMultiModeView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatDownOrderMultiModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(ChatDownOrderMultiModeEntity msgData)
    {
        // Each call adds every floor view again, so views from an earlier call are removed first.
        mParentLayout.removeAllViews();
        StringBuilder sb = new StringBuilder();
        // The time label shows only when the local state asks for it; otherwise it is hidden, so
        // it never keeps the text of an earlier message.
        if(msgData.localState != null && msgData.localState.showTime)
        {
            mTimeTextView.setVisibility(VISIBLE);
            mTimeTextView.setText(MessageShowUitl.getNewChatTime(msgData.packet.timestamp));
        }
        else
        {
            mTimeTextView.setVisibility(GONE);
        }
        // Any other template type leaves the container empty and sends no exposure event.
        if(msgData != null && msgData.templateData instanceof OrderMultiModeTemplateData)
        {
            mOrderTemplateData = (OrderMultiModeTemplateData)msgData.templateData;

            if(mOrderTemplateData != null)
            {
                List<OrderMultiModeTemplateData.BaseOrderMultiFloor> floorList = mOrderTemplateData.floorList;
                mUuid = mOrderTemplateData.uuid;
                if(floorList != null)
                {
                    // Reset for each message so a card without a title floor does not report an
                    // earlier card's title; if there are several title floors, the last one wins.
                    mTitleStr = null;
                    for(OrderMultiModeTemplateData.BaseOrderMultiFloor floor : floorList)
                    {
                        IMultiModeView multiModeView = null;
                        // Codes outside 0 to 5 leave multiModeView null, so that floor gets no
                        // view, but its code still goes into the exposure label.
                        switch (floor.floorTemplate)
                        {
                            case 0:
                                multiModeView = new ChatDownOrderMultiTitleFloorView(getContext());
                                if(floor != null && floor instanceof OrderMultiModeTemplateData.OrderMultiTitleFloorData)
                                    mTitleStr = ((OrderMultiModeTemplateData.OrderMultiTitleFloorData) floor).content;
                                break;
                            case 1:
                                multiModeView = new ChatDownOrderMultiContentView(getContext());
                                break;
                            case 2:
                                multiModeView = new ChatDownOrderMultiUserFloorView(getContext());
                                break;
                            case 3:
                                multiModeView = new ChatDownOrderMultiCommentView(getContext());
                                break;
                            case 4:
                                multiModeView = new ChatDownOrderMultiActionFloorView(getContext());
                                ((ChatDownOrderMultiActionFloorView)multiModeView).setOnClickCallBack(new MyOnClickCallBack());
                                break;
                            case 5:
                                multiModeView = new ChatDownOrderMultiPicsView(getContext());
                                break;
                        }
                        if(multiModeView != null)
                        {
                            // init must come before update because the floor views use in update
                            // what init sets up, such as the title view's label.
                            multiModeView.init(mChattingState);
                            multiModeView.update(floor);
                            mParentLayout.addView((View)multiModeView);
                        }
                        // Example: floors coded 0, 1 and 4 build "0,1,4," with a trailing comma.
                        sb.append(floor.floorTemplate).append(",");
                    }

                    // Sent once for each update call that has a floor list. The label joins the
                    // fixed prefix, the card type, the title and the code list, giving
                    // "00020300_<cardType>_<title>_0,1,4,"; with no title floor, Java string
                    // concatenation writes "null" for the title.
                    JDMtaUtils.sendExposureData(getContext(),ChatDownOrderMultiModeView.class,
                            "DongdongChat_Main", mOrderTemplateData.venderId,
                            "DongdongChat_AutomationCardExpo", "00020300"+"_"+mOrderTemplateData.cardType+"_"+mTitleStr+ "_" + sb.toString(), "", "", "");
                }

            }
        }
    }

    /**
     * Must be called once before update; inflating with this view as root makes the layout's views
     * children of this view.
     */
    @Override
    public void init(ChattingState chattingState)
    {
        mChattingState = chattingState;
        inflate(getContext(), R.layout.jd_ics_sdk_chat_layout_order_multi_mode_templet,this);
        mTimeTextView = findViewById(R.id.chat_left_time);
        mParentLayout = findViewById(R.id.ics_order_multi_floor_parent);
    }

    /**
     * Inner class so it reads the card's current template data and uuid at click time, not at the
     * time it was created.
     */
    private class MyOnClickCallBack implements OnClickCallBack
    {
        @Override
        public void todo()
        {
            // 修改数据,存储
            if(mOrderTemplateData != null)
            {
                // The whole template, including the floors given to the child views, becomes the
                // new JSON body data.
                String modelData = GsonFactory.getInstance().toJson(mOrderTemplateData);
                // Looks up the stored message by the uuid kept from the last update.
                Msg msg = DaoMsg.findMsgByUUID(mUuid);
                BaseMessage baseMessage = MessageShowUitl.MsgToBaseMessage(msg);
                TcpDownAnswer temp = null;
                // Only a TcpDownAnswer is rewritten; any other kind of message is left as it is
                // stored.
                if(baseMessage instanceof TcpDownAnswer)
                {
                    temp = (TcpDownAnswer)baseMessage;
                    temp.body.data = modelData;
                    // The stored protocol JSON is rebuilt from the edited message, then saved
                    // under the message's local pin.
                    msg.originalProtocol = GsonFactory.getInstance().toJson(temp);
                    DaoMsg.saveMsg(msg.localPin, msg);
                }
            }
        }
    }
}
