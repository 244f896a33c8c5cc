/*
 * Shows a chat card that offers a transfer to a human agent and sends the transfer request when it
 * is tapped. init must run before update: it inflates the layout, binds the views and keeps the
 * shared ChattingState that later calls read and may change. update passes the event to initData,
 * which styles the controls from the event's click flags, shows the card only for a positive
 * template code and attaches click listeners. Tapping the transfer row calls sendJimiMessage,
 * which builds a text message, posts it on the EventBus with a JSON extension, and may switch the
 * session's vendor id or post a view update carrying the template's phone link.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.UpdateViewEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMITransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownTransferEvent;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONObject;

/**
 * 转人工组件
 */
public class ChatDownTransferView extends RelativeLayout implements IChatView<ChatDownTransferEvent> {

    /**
     * 我还有其他问题
     */
    private TextView btn_transfer_one;
    /**
     * 转人工
     */
    private TextView btn_transfer_two;
    private Context context;
    private String id_2;
    LinearLayout ll_transfer;
    private View root_trans;
    /*是否店铺id*/
    private String shopId;
    ChattingState chattingState;

    /**
     * Only keeps the context; the views stay null until init runs, so calling update first would
     * throw a NullPointerException.
     */
    public ChatDownTransferView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void update(final ChatDownTransferEvent event) {
        // A null event is ignored and the view keeps whatever it showed before.
        if (event != null) {
            initData(event);
        }
    }

    private void initData(final ChatDownTransferEvent event) {
        // The click flags live on the event, not on the view, so when a view is rebound to an
        // event that was already clicked it shows the selected style and cannot be clicked.
        if (event.isFirstClick) {
            btn_transfer_one.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_sel);
            btn_transfer_one.setClickable(false);
        } else {
            btn_transfer_one.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_def);
            btn_transfer_one.setClickable(true);
        }

        if (event.isSecondClick) {
            ll_transfer.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_sel);
            ll_transfer.setClickable(false);
        } else {
            ll_transfer.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_def);
            ll_transfer.setClickable(true);
        }
        // The cast requires the event's template to be a JIMITransferTemplateData; a null template
        // would throw when its code is read on the next line.
        final JIMITransferTemplateData templateData = (JIMITransferTemplateData) event.templateData;
        // A code of zero or below hides the whole card, e.g. code 0 gives GONE and code 1 gives
        // VISIBLE.
        if(templateData.code > 0 ) {
            root_trans.setVisibility(View.VISIBLE);
        }else{
            root_trans.setVisibility(View.GONE);
        }
        btn_transfer_one.setVisibility(GONE);

        if ( TextUtils.isEmpty(shopId)) {
            btn_transfer_two.setText(R.string.text_transfer_to_jd_waiter);
        } else {
            btn_transfer_two.setText(R.string.text_transfer_to_shop_waiter);
        }

        // The exposure is reported at most once per event and never for cached messages; the flag
        // is set first so that rebinding the same event does not report it again.
        if (!event.localState.hasExproMta && !event.localState.isCacheMessage) {
            event.localState.hasExproMta = true;
            JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_Jimi2ArtificialCardExpo", null, "",chattingState.mVenderId, "DongdongChat_Main");
        }
        btn_transfer_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                event.isFirstClick = true;
            }
        });
        ll_transfer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap sends the request; the flag is set after this block, so later
                // taps do nothing. The background is changed here because update is not run again
                // after a tap.
                if (!event.isSecondClick) {
                    ll_transfer.setBackgroundResource(R.drawable.jd_ics_sdk_bg_transfer_sel);
                    sendJimiMessage(event, templateData);
                    JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_Jimi2ArtificialCard", null, "",chattingState.mVenderId, "DongdongChat_Main");
                }
                event.isSecondClick = true;
            }
        });
    }

    /**
     * 发送机器人业务消息
     * @param event
     */
    final void sendJimiMessage(final ChatDownTransferEvent event, JIMITransferTemplateData templateData) {
        // Nothing is sent unless the state is set and the event's packet is a TcpDownAnswer, whose
        // body is read below.
        if (event != null && chattingState!=null&&event.packet!=null&&event.packet instanceof TcpDownAnswer) {
            TcpDownAnswer answer = (TcpDownAnswer)event.packet;
            TcpUpAsk request = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(chattingState.mUser, getContext().getString(R.string.text_transfer), chattingState.mGroupId, chattingState.mVenderId, chattingState.mPid, chattingState.mOrderId, chattingState.mEntry, chattingState.mVenderAppId, "text");
            request.needTimeout = false;
            try {
                JSONObject extObj = new JSONObject();
                // The transfer info is added only when it exists and the answer's body data is
                // non-empty; otherwise the extension is posted as an empty JSON object.
                if(templateData.transInfo != null  && !answer.body.data.isEmpty()){
                    templateData.transInfo.distinguishPersonJimi = 1;
                    // The transfer info is serialized with Gson and parsed back into a JSONObject
                    // so that sessionCode can be added next to its own fields.
                    JSONObject transInfoObj = new JSONObject(GsonFactory.getInstance().toJson(templateData.transInfo));
                    transInfoObj.put("sessionCode","1");
                    extObj.put("transInfo", transInfoObj);
                    extObj.put("jimiFlag", "true");
                    extObj.put("sessionCode","1");
                }

                LogUtils.d("ChatDownTransferView", "result chatinfoJobj:" + extObj);
                // The message is not sent here; it is handed over the EventBus, tagged with this
                // chat state's event id, to a subscriber of the event.
                EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_chat_message_42", request,extObj.toString()));

                // For any positive code the three chat info keys are removed. With transfer info
                // present, code 1 may switch the vendor id, code 2 also posts the phone link
                // update, and code 3 or above only posts the phone link update.
                if (templateData.code > 0) {
                    chattingState.mNewChatInfo.remove("ct");
                    chattingState.mNewChatInfo.remove("mt");
                    chattingState.mNewChatInfo.remove("requestType");

                    if (templateData.transInfo != null) {
                        if (templateData.code <= 2) {
                            String venderId = templateData.transInfo.venderId;
                            if (!TextUtils.isEmpty(venderId) && !venderId.equals(chattingState.mVenderId)) {
                                chattingState.mVenderId = venderId;
                            }
                            if (templateData.code == 2) {
                                EventBus.getDefault().post(new UpdateViewEvent(3, templateData.telUrl));
                            }
                        } else {
                            EventBus.getDefault().post(new UpdateViewEvent(3, templateData.telUrl));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void init(ChattingState chattingState) {
        // The layout is attached to this view, so the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_down_transfer, this);
        root_trans      = findViewById(R.id.root_trans);
        ll_transfer     = (LinearLayout)findViewById(R.id.ll_transfer);
        btn_transfer_one = (TextView) findViewById(R.id.btn_transfer_one);
        btn_transfer_two = (TextView) findViewById(R.id.btn_transfer_two);
        this.chattingState = chattingState;
    }
}
