/*
 * Renders an incoming evaluation card in a chat list and sends the user's rating back as an event
 * message. The host calls init once to inflate the layout and keep the chat state, then update for
 * each bound entity, which continues only for evaluation template data and hands off to initView.
 * initView fills the header, status, time and avatar, then rebinds the emoji, reason and solve
 * lists. Emoji taps come back through updateView, which stores the chosen index and swaps the
 * reason list. The confirm button needs a pick and an unset hasEvaluate flag; the flag is mirrored
 * into the entity so a rebound card stays submitted, and sendEventMsg builds the upward packet
 * plus a JSON payload posted on the default EventBus.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIEvaluateTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiEvaluateEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.JimiEvaluateEmojiAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.JimiEvaluateReasonAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.JimiEvaluateSolveAdapter;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;

import org.json.JSONObject;

public class ChatDownJimiEvaluateView extends RelativeLayout implements JimiEvaluateEmojiAdapter.NotifyUpdateView, JimiEvaluateReasonAdapter.UpdateConfirmListener, IChatView<ChatDownJimiEvaluateEntity> {
    private static String TAG = ChatDownJimiEvaluateView.class.getSimpleName();

    Context context;
    private TextView mTvNickName; // 姓名
    private LinearLayout textMessageContainer; // 文本消息内容
    private HtmlTextView chatBoolText; // 消息内容
    private ImageView retrySendLeftMessage; // 消息发送失败状态
    private SimpleDraweeView serviceHeadPortrait; // 客服头像
    private TextView chatBoolTime; // 消息时间
    private String mVenderAvatarNew;
    private HtmlTextView commentTitle;
    private RecyclerView rvEmoji;
    private RecyclerView rvReason;
    private RecyclerView rvSolve;
    private LinearLayout llSolve;
    private TextView solveTitle;
    private View bottomLine;
    private TextView commentCardConfirm;
    JimiEvaluateEmojiAdapter adapter;
    private JimiEvaluateReasonAdapter reasonAdapter;
    JimiEvaluateSolveAdapter solveAdapter;
    /**
     * Loaded from the entity on each bind, set true on confirm, and set back to false if building
     * the payload throws.
     */
    boolean hasEvaluate = false;
    /**
     * -1 means no emoji is chosen. It is reset on every bind and set by updateView, and confirm
     * treats any value of 0 or more as a rating pick.
     */
    int selectIndex = -1;
    ChattingState chattingState;

    public ChatDownJimiEvaluateView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void update(final ChatDownJimiEvaluateEntity entity) {
        // The instanceof test also rejects null template data, so such an entity leaves the view
        // showing whatever it last held.
        if (entity.templateData instanceof JIMIEvaluateTemplateData) {
            if (entity.localState.need2ShowDownNickName) {
                mTvNickName.setText(entity.localState.showDownNickName);
                mTvNickName.setVisibility(View.VISIBLE);
            } else {
                mTvNickName.setVisibility(View.GONE);
            }

            initView(entity, (JIMIEvaluateTemplateData) entity.templateData);
        }
    }

    private void initView(final ChatDownJimiEvaluateEntity entity, final JIMIEvaluateTemplateData data) {
        TcpDownAnswer packet = (TcpDownAnswer) entity.packet;
        // Returns before touching any view when the packet, its body or the template items are
        // missing or empty, so the card keeps its previous contents.
        if (packet == null || packet.body == null || data == null || data.tplData == null
                || data.tplData.items == null || data.tplData.items.size() == 0)
            return;

        if (TextUtils.isEmpty(packet.body.content)) {
            textMessageContainer.setVisibility(View.GONE);
        } else {
            chatBoolText.setTextSupportHtml(packet.body.content);
            textMessageContainer.setVisibility(View.VISIBLE);
        }

        // 设置头像
        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState, entity.packet == null ? "" : entity.packet.from.clientType);
        // 设置消息状态
        if (entity != null && entity.msgState != null) {
            // State 0 hides the indicator, 1 shows the sending icon and 2 the failure icon. Any
            // other value leaves the indicator as the previous bind set it.
            if (entity.msgState.state == 0) {
                retrySendLeftMessage.setVisibility(View.GONE);
            } else if (entity.msgState.state == 1) {
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_sending_icon));
                retrySendLeftMessage.setVisibility(View.VISIBLE);
            } else if (entity.msgState.state == 2) {
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.send_fail));
                retrySendLeftMessage.setVisibility(View.VISIBLE);
            }
        }

        // 设置消息时间
        if (entity.localState != null && entity.localState.showTime) {
            chatBoolTime.setVisibility(View.VISIBLE);
            chatBoolTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chatBoolTime.setVisibility(View.GONE);
        }

        // 展示客服头像
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        // 设置加载失败的图片显示
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        // Both a failed load and an empty avatar URI fall back to the default portrait.
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait, options);
        // 客服头像点击事件
        serviceHeadPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId, "DongdongChat_Main");
            }
        });

        // Only refreshed when localState is non-null; otherwise the value from the previously
        // bound entity stays.
        if (entity.localState != null)
            hasEvaluate = entity.hasEvaluate;
        // The emoji pick is not stored in the entity, so a rebind always starts with nothing
        // selected.
        selectIndex = -1;

        // The emoji and solve adapters are rebuilt on every bind, so each entity shows its own
        // emoji items and solve options.
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvEmoji.setLayoutManager(layoutManager);
        }
        adapter = new JimiEvaluateEmojiAdapter(context, data.tplData.items, this);
        rvEmoji.setAdapter(adapter);

        // The reason adapter is created once with an empty list and reused. Its items are filled
        // per emoji in updateView, and clearing selectMap and hiding the list drops picks left
        // over from the previous entity.
        if (reasonAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            reasonAdapter = new JimiEvaluateReasonAdapter(context, new ArrayList<>());
            rvReason.setLayoutManager(layoutManager);
            rvReason.setAdapter(reasonAdapter);
        }
        reasonAdapter.selectMap.clear();
        rvReason.setVisibility(View.GONE);


        adapter.setSubmit(hasEvaluate);
        // Restyles the button after the flag refresh so a recycled view does not keep the previous
        // entity's submitted look.
        resetButton();

        // The title is set only when the message is non-empty; otherwise the previous card's title
        // remains.
        if (!TextUtils.isEmpty(data.tplData.message)) {
            commentTitle.setTextSupportHtml(data.tplData.message);
        }

        if (data.tplData.solveOption != null && data.tplData.solveOption.size() > 0) {
            llSolve.setVisibility(VISIBLE);
            if (solveAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvSolve.setLayoutManager(layoutManager);
            }
            solveAdapter = new JimiEvaluateSolveAdapter(context, data.tplData.solveOption, this);
            rvSolve.setAdapter(solveAdapter);
            // For example, a solveDesc of "Solved" yields the label "Solved:".
            solveTitle.setText(data.tplData.solveDesc + ":");

        } else {
            llSolve.setVisibility(GONE);
            // Clearing the adapter matters: the confirm check then depends only on an emoji pick,
            // and sendEventMsg writes "" for solveOption.
            solveAdapter = null;
        }

        commentCardConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已选择评价或解决选项且尚未提交时才发送
                if ((selectIndex >= 0 || (solveAdapter != null && !TextUtils.isEmpty(solveAdapter.getItem()))) && !hasEvaluate) {
                    // The flag is raised before sending so a second tap is ignored. It is cleared
                    // again inside sendEventMsg if building the payload fails.
                    hasEvaluate = true;
                    entity.hasEvaluate = true;
                    sendEventMsg(entity, data);
                    // Runs after sending, so the button reflects a rollback made in sendEventMsg.
                    resetButton();
                    adapter.setSubmit(hasEvaluate);
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }

    final void sendEventMsg(ChatDownJimiEvaluateEntity entity, JIMIEvaluateTemplateData data) {
        // Returns silently when there is no chat state or the packet is not a downward answer.
        if (entity == null || chattingState == null || entity.packet == null || !(entity.packet instanceof TcpDownAnswer)) {
            return;
        }
        // 获取下行的packet的数据
        TcpDownAnswer packet = (TcpDownAnswer) entity.packet;
        // 上行构造
        TcpUpEvent mPostEventMsg = (TcpUpEvent) ServiceManager.getInstance().sendEventMsg(
                chattingState.mUser,
                "",
                chattingState.mGroupId,
                chattingState.mVenderId,
                chattingState.mPid,
                chattingState.mOrderId,
                chattingState.mEntry,
                chattingState.mVenderAppId,
                "config");

        // 修改上行code
        if (!TextUtils.isEmpty(packet.body.action.code)) {
            // Copies the card's action code onto the upward event so the reply carries it.
            mPostEventMsg.body.action.code = packet.body.action.code;
        }

        // Checked after the upward packet is built; nothing is posted when the template is
        // missing.
        if (data == null) {
            LogUtils.e(TAG, "templateData is null");
            return;
        }

        List<String> keys = null;
        Map<String, Object> defaultData = null;
        // Keys and default values come from the first button's callback data.
        if (data.tplData.btns.get(0).cbData != null) {
            keys = data.tplData.btns.get(0).cbData.keys;
            defaultData = data.tplData.btns.get(0).cbData.defaultData;
        }

        // When the template supplies a map, values are written into that same map object, so they
        // stay there after sending.
        if (defaultData == null) {
            defaultData = new LinkedTreeMap<>();
        }

        try {
            if (keys != null) {
                for (int i = 0; i < keys.size(); i++) {
                    // Four keys take values from the UI: solveOption and evalReason from their
                    // adapters, and evalValue and evalName from the selected emoji ("" if none).
                    // Any other key is read by reflection from the field of tplData with the same
                    // name. For example, keys ["evalValue","message"] give the selected value plus
                    // the card's message text.
                    if (keys.get(i).equals("solveOption"))
                        defaultData.put(keys.get(i), solveAdapter == null ? "" : solveAdapter.getItem());
                    else if (keys.get(i).equals("evalReason"))
                        defaultData.put(keys.get(i), reasonAdapter.getItem());
                    else if (keys.get(i).equals("evalValue"))
                        defaultData.put(keys.get(i), adapter.getSelect() == null ? "" : adapter.getSelect().evalValue);
                    else if (keys.get(i).equals("evalName"))
                        defaultData.put(keys.get(i), adapter.getSelect() == null ? "" : adapter.getSelect().evalName);
                    else {
                        // An unknown key makes getDeclaredField throw, which jumps to the catch
                        // block, so nothing is posted.
                        Field field = data.tplData.getClass().getDeclaredField(keys.get(i));
                        field.setAccessible(true);
                        Object value = field.get(data.tplData);
                        LogUtils.d(TAG, "get field-->" + keys.get(i) + "   value-->" + value);
                        defaultData.put(keys.get(i), value);
                    }
                }
            }
            JSONObject chatinfoJobj = new JSONObject();

            // cbData is omitted when the map is empty, and updata is forwarded only when the
            // downward packet has some. Both are serialised with Gson and then parsed back into
            // JSONObject.
            if (!defaultData.isEmpty()) {
                chatinfoJobj.put("cbData", new JSONObject(GsonFactory.getInstance().toJson(defaultData)));
            }

            if (packet.body.updata != null && !packet.body.updata.isEmpty()) {
                chatinfoJobj.put("updata", new JSONObject(GsonFactory.getInstance().toJson(packet.body.updata)));
            }

            LogUtils.e(TAG, "result chatinfoJobj:" + chatinfoJobj);
            // 发送事件总线
            EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_event_message", mPostEventMsg, chatinfoJobj.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            // The rollback lets the user press confirm again.
            hasEvaluate = false;
            entity.hasEvaluate = false;
        }
    }

    @Override
    public void init(ChattingState chattingState) {
        // Must run before update, because every view field is looked up here; the layout is
        // inflated into this view itself.
        LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_down_jimi_evaluate, this);
        commentTitle = (HtmlTextView) findViewById(R.id.comment_title);
        commentCardConfirm = (TextView) findViewById(R.id.comment_card_confirm);
        mTvNickName = (TextView) findViewById(R.id.tv_chat_down_nickname);
        textMessageContainer = (LinearLayout) findViewById(R.id.text_message_container);
        chatBoolText = (HtmlTextView) findViewById(R.id.chat_bool_text);
        retrySendLeftMessage = (ImageView) findViewById(R.id.retry_send_left_message);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        chatBoolTime = (TextView) findViewById(R.id.chat_bool_time);
        rvEmoji = (RecyclerView) findViewById(R.id.rv_emoji);
        rvReason = (RecyclerView) findViewById(R.id.rv_reason);
        rvSolve = (RecyclerView) findViewById(R.id.rv_solve);
        llSolve = (LinearLayout) findViewById(R.id.ll_solve);
        solveTitle = (TextView) findViewById(R.id.solve_title);
        bottomLine = findViewById(R.id.line_bottom);
        this.chattingState = chattingState;
    }

    // 获取点击位置
    @Override
    public void updateView(int poi) {
        // poi is a position in the emoji adapter's item list.
        selectIndex = poi;

        resetButton();

        // With no reasons for this emoji, the reason list is hidden and its picks are dropped.
        if (((JIMIEvaluateTemplateData.EvaItem) adapter.getItems().get(poi)).evalReason == null
                || ((JIMIEvaluateTemplateData.EvaItem) adapter.getItems().get(poi)).evalReason.size() <= 0) {
            reasonAdapter.selectMap.clear();
            rvReason.setVisibility(View.GONE);
            return;
        }

        // The reason list is replaced with this emoji's reasons and earlier picks are cleared, so
        // switching emoji never carries reasons over.
        rvReason.setVisibility(View.VISIBLE);
        reasonAdapter.setItems(((JIMIEvaluateTemplateData.EvaItem) adapter.getItems().get(poi)).evalReason);
        reasonAdapter.selectMap.clear();
        bottomLine.setVisibility(VISIBLE);


    }

    /**
     * Once submitted, the button gets the finished background and grey text; otherwise it gets the
     * submit background and white text.
     */
    final void resetButton() {
        if (hasEvaluate) {
            commentCardConfirm.setBackgroundResource(R.drawable.jd_ics_sdk_mode_comment_has_finish_bg);
            commentCardConfirm.setTextColor(getResources().getColor(R.color.c_999999));
        } else {
            commentCardConfirm.setBackgroundResource(R.drawable.jd_ics_sdk_mode_card_comment_submit_bg);
            commentCardConfirm.setTextColor(getResources().getColor(R.color.c_ffffff));
        }
    }

    @Override
    public void updateConfirm() {
        // Callback from the reason adapter's listener interface. It only restyles the button and
        // does not change whether confirm will send.
        resetButton();
    }
}
