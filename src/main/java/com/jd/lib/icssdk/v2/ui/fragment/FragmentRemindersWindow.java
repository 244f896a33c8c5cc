/*
 * Collects the reminder form and hands it on as an event for the chat screen to send. getInstance
 * puts the card and chatting state straight into fields; onCreateView fills the title and message
 * from the card's template and keeps a live character count under the message box. On submit,
 * onClick checks the phone, calls sendEventMsg, and only when that returns true posts
 * RefreshReminderViewEvent for the card's packet id; the window closes either way. sendEventMsg
 * does not send over the connection itself: it builds a TcpUpEvent through ServiceManager and
 * posts it, with the form as JSON, in a ChattingEvent on the default EventBus.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.RefreshReminderViewEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIRemindersTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;

/**
 * Bottom window of the reminder card (dialog type 17): the user leaves a phone number, picks
 * whether to be reminded by SMS or by a call, and may add a message of up to MAX_MESSAGE
 * characters. Submitting sends a config event for the card's answer, like the other robot forms
 * (FragmentCutBottomWindow), with the form as cbData, and marks the card's button as used
 * (RefreshReminderViewEvent).
 */
public class FragmentRemindersWindow extends DialogFragment implements View.OnClickListener {

    private static final String TAG = FragmentRemindersWindow.class.getSimpleName();
    /**
     * Passed to ics_reminders_count after the current length, so typing "hi" gives the values 2
     * and 200; nothing in this class trims a longer message.
     */
    private static final int MAX_MESSAGE = 200;
    /**
     * Values of remindType in the sent cbData.
     */
    public static final String REMIND_BY_SMS = "sms";
    public static final String REMIND_BY_PHONE = "phone";

    /**
     * The card the window was opened from; its templateData gives the texts and its packet must be
     * a TcpDownAnswer for a submit to send anything.
     */
    private MessageShowBaseEntity entity;
    private ChattingState chattingState;

    private EditText etPhone;
    private RadioButton rbSms;
    private EditText etMessage;
    private TextView tvCount;

    /**
     * Fields are set directly, not through arguments; a recreated window has null entity and
     * state, so submit sends nothing and just closes.
     */
    public static FragmentRemindersWindow getInstance(MessageShowBaseEntity entity, ChattingState chattingState) {
        FragmentRemindersWindow window = new FragmentRemindersWindow();
        window.entity = entity;
        window.chattingState = chattingState;
        return window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built, hence in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jd_ics_sdk_fragment_reminders_window, container, false);
        // The window shrinks with the keyboard so the fields stay in view.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view.findViewById(R.id.click_view).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        etPhone = (EditText) view.findViewById(R.id.tv_phone);
        rbSms = (RadioButton) view.findViewById(R.id.rb_sms);
        etMessage = (EditText) view.findViewById(R.id.leave_message);
        tvCount = (TextView) view.findViewById(R.id.count);

        // Null when the card carries another kind of template; the layout's own title then stays
        // and the message line is hidden.
        JIMIRemindersTemplateData.TplData tplData = entity != null && entity.templateData instanceof JIMIRemindersTemplateData
                ? ((JIMIRemindersTemplateData) entity.templateData).tplData : null;
        if (tplData != null && !TextUtils.isEmpty(tplData.btnText)) {
            title.setText(tplData.btnText);
        }
        if (tplData != null && !TextUtils.isEmpty(tplData.message)) {
            content.setText(tplData.message);
        } else {
            content.setVisibility(View.GONE);
        }
        // Starts the counter at zero before any typing.
        tvCount.setText(getString(R.string.ics_reminders_count, 0, MAX_MESSAGE));
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so pasting and deleting update the count too; length
                // counts every character, spaces included.
                tvCount.setText(getString(R.string.ics_reminders_count, s.length(), MAX_MESSAGE));
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // Trimming makes a phone made only of spaces count as empty; no other format check is
            // made here.
            String phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShortToast(R.string.ics_reminders_phone_empty);
                return;
            }
            // remindType is "sms" only when the SMS button is checked; in any other state,
            // including neither button checked, "phone" is sent.
            if (sendEventMsg(phone, rbSms.isChecked() ? REMIND_BY_SMS : REMIND_BY_PHONE, etMessage.getText().toString())) {
                RefreshReminderViewEvent event = new RefreshReminderViewEvent();
                // entity is non-null here, since sendEventMsg returns true only after checking it.
                event.packetId = entity.packet.id;
                event.disable = true;
                EventBus.getDefault().post(event);
            }
            // The window closes whether or not the event went out.
            dismiss();
        } else {
            // click_view around the content and the close icon.
            dismiss();
        }
    }

    /**
     * Posts the config event for the reminder answer; false when there is no answer to reply to.
     */
    final boolean sendEventMsg(String phone, String remindType, String message) {
        // Without a TcpDownAnswer there is no answer to reply to, so no event is built.
        if (entity == null || chattingState == null || !(entity.packet instanceof TcpDownAnswer)) {
            return false;
        }
        TcpDownAnswer answer = (TcpDownAnswer) entity.packet;
        // The notify text comes from the reminder_notify_content string and the routing fields
        // from the chatting state; "config" is passed as the event kind.
        TcpUpEvent tcpUpEvent = (TcpUpEvent) ServiceManager.getInstance().sendEventMsg(chattingState.mUser,
                getString(R.string.reminder_notify_content), chattingState.mGroupId, chattingState.mVenderId, chattingState.mPid,
                chattingState.mOrderId, chattingState.mEntry, chattingState.mVenderAppId, "config");
        // A null event means no ChattingEvent is posted and the card's button stays enabled.
        if (tcpUpEvent == null) {
            return false;
        }
        // The answer's action code, when it has one, replaces the code sendEventMsg set.
        if (answer.body != null && answer.body.action != null && !TextUtils.isEmpty(answer.body.action.code)) {
            tcpUpEvent.body.action.code = answer.body.action.code;
        }
        try {
            // The result looks like {"phone":"x","remindType":"sms","leaveMessage":""}, with an
            // empty message when the user wrote none.
            JSONObject cbData = new JSONObject();
            cbData.put("phone", phone);
            cbData.put("remindType", remindType);
            cbData.put("leaveMessage", message);
            JSONObject chatInfo = new JSONObject();
            chatInfo.put("cbData", cbData);
            // updata goes through Gson to JSON text and back into a JSONObject, so it nests as an
            // object rather than as a quoted string.
            if (answer.body != null && answer.body.updata != null && !answer.body.updata.isEmpty()) {
                chatInfo.put("updata", new JSONObject(GsonFactory.getInstance().toJson(answer.body.updata)));
            }
            // chatInfo travels as a string next to the event; the EVENT_ID of the state picks
            // which chat screen takes it.
            EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_event_message", tcpUpEvent, chatInfo.toString()));
            return true;
        } catch (Exception e) {
            // A JSON failure is logged and reported as false, so no refresh event follows.
            LogUtils.e(TAG, "sendEventMsg: ", e);
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is valid here, after super.onStart, and the layout call stretches the bottom
        // window over the whole width and height.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
