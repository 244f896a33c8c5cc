/*
 * Shows a bottom sheet where the user edits a hoped-for price and a contact phone for a price-cut
 * card, then reports the choice as an event. The caller must call showBottomWindow before the
 * dialog is shown: it pulls the card's tplData into mData, which onCreateView and initView use to
 * fill the fields. On submit, the edited text is written back into mData. sendEventMsg then builds
 * an up-event packet plus a JSON string of callback data and posts both as a ChattingEvent on the
 * default EventBus.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiCutTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownJimiCutEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpEvent;

import org.json.JSONObject;

public class FragmentCutBottomWindow extends DialogFragment {
    private static final String TAG = "FragmentCutBottomWindow";
    private ImageView iv_close;
    private TextView tv_title;
    private HtmlTextView tv_desc;
    private TextView tv_last_price;
    private EditText et_want_price;
    private Switch switch_message;
    private EditText et_contract;
    private ImageView iv_contract_close;
    private Button btn_submit;
    private View click_view;

    private TextView tv_tips;
    private RelativeLayout rel_phone;


    /**
     * mData points at the tplData inside entity's template, so values written into it on submit
     * also change that template object.
     */
    ChatDownJimiCutEntity entity;
    JimiCutTemplateData.TplData mData;
    private Context mContext;
    private ChattingState mChattingState;

    public FragmentCutBottomWindow() {
    }

    private View mContentView;

    public static FragmentCutBottomWindow getInstance() {
        return new FragmentCutBottomWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created, so the dialog is built without a title and with the
        // BottomWindow style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A copy the system recreates, after a rotation or a restore, has no card to show: it closes,
        // as a fragment without a dialog.
        if (mData == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.bottom_dialog_cut, container, false);
        // Resizing the window when the keyboard opens keeps the price and phone inputs visible
        // above it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_desc = (HtmlTextView) view.findViewById(R.id.tv_desc);
        iv_close = (ImageView)view.findViewById(R.id.iv_close);
        tv_last_price = (TextView)view.findViewById(R.id.tv_last_price);
        et_want_price = (EditText)view.findViewById(R.id.et_want_price);

        switch_message = (Switch)view.findViewById(R.id.switch_message);
        et_contract = (EditText)view.findViewById(R.id.et_contract);
        iv_contract_close = (ImageView)view.findViewById(R.id.iv_contract_close);

        tv_tips = (TextView)view.findViewById(R.id.tv_tips);
        btn_submit = (Button)view.findViewById(R.id.btn_submit);
        click_view = view.findViewById(R.id.click_view);
        rel_phone = (RelativeLayout)view.findViewById(R.id.rel_phone);

        tv_title.setText(mData.title);
        tv_desc.setTextSupportHtml(mData.desc);
        tv_last_price.setText(mData.price);
        et_want_price.setText(mData.hopePrice);
        // Puts the cursor after the prefilled price, so typing appends to it.
        et_want_price.setSelection(mData.hopePrice.length());
        // Tapping click_view closes the sheet, as the close icon does.
        click_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        et_contract.setText(mData.phoneNo);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edits must be in mData before sending, because sendEventMsg reads the
                // callback fields from mData by reflection; otherwise the old values would be
                // sent.
                mData.hopePrice = et_want_price.getText().toString();
                mData.phoneNo = et_contract.getText().toString();
                sendEventMsg(entity);
                dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        switch_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only toggling the switch changes visibility; the starting state comes from the
                // layout.
                setVisable(isChecked);
            }
        });

        iv_contract_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the phone field, and only when it has text.
                if(!TextUtils.isEmpty(et_contract.getText().toString())){
                    et_contract.setText("");
                }
            }
        });
    }

    /**
     * Stores the context, entity and state only when all three are non-null and the template is a
     * JimiCutTemplateData. Otherwise nothing is set, mData stays null, and the sheet closes as
     * soon as it is created.
     */
    public void showBottomWindow(Context context, ChatDownJimiCutEntity entity, ChattingState chattingState) {
        if (context != null && chattingState != null && entity != null) {
            if(entity.templateData instanceof JimiCutTemplateData){
                mContext = context;
                this.entity = entity;
                this.mChattingState = chattingState;

                mData = ((JimiCutTemplateData)this.entity.templateData).tplData;
            }
        }
    }

    /**
     * Needs an attached activity and a live dialog, since it takes the window token from the
     * dialog's decor view.
     */
    public void hideImm() {
        InputMethodManager imm = (InputMethodManager) FragmentCutBottomWindow.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(FragmentCutBottomWindow.this.getDialog().getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the keyboard first, then shows or hides the phone row and its tip together.
     */
    final void setVisable(boolean flag){
        hideImm();
        if(flag){
            rel_phone.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.VISIBLE);
        }else {
            rel_phone.setVisibility(View.GONE);
            tv_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the card's packet is a TcpDownAnswer. It builds a "config" up-event from the
     * chatting state with the price-notify text, and copies the answer's action code into it when
     * that code is non-empty.
     */
    final void sendEventMsg(ChatDownJimiCutEntity entity){
        if(entity != null && mChattingState != null){
            if(entity.packet != null) {
                if(entity.packet instanceof TcpDownAnswer) {
                    TcpDownAnswer answer = (TcpDownAnswer)entity.packet;
                    TcpUpEvent tcpUpEvent = (TcpUpEvent) ServiceManager.getInstance().sendEventMsg(mChattingState.mUser
                            , mContext.getString(R.string.price_notify_content), mChattingState.mGroupId
                            , mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId, mChattingState.mEntry, mChattingState.mVenderAppId,
                            "config");
                    if(!TextUtils.isEmpty(answer.body.action.code)){
                        tcpUpEvent.body.action.code = answer.body.action.code;
                    }

                    // cbData names which template fields to return (keys) and gives starting
                    // values (defaultData); both stay null when cbData is absent.
                    List<String> lists = null;
                    Map<String, Object> defalutData = null;
                    JimiCutTemplateData templateData = (JimiCutTemplateData)entity.templateData;
                    if(templateData.tplData.cbData!=null){
                        lists = templateData.tplData.cbData.keys;
                        defalutData = templateData.tplData.cbData.defaultData;
                    }

                    // With no defaults, an empty map still lets the named fields be collected.
                    // With defaults, the template's own map is filled in place, so a second submit
                    // overwrites the same keys.
                    if(defalutData == null){
                        defalutData = new LinkedTreeMap<>();
                    }

                    try {
                        // Copy the requested fields of the template data into the callback data by name
                        if (lists != null) {
                            for (int i = 0; i < lists.size(); i++) {
                                Class<?> c = mData.getClass();
                                // getDeclaredField sees only fields declared on mData's own class.
                                // An unknown name throws, and the catch below then drops the whole
                                // send. For example, keys ["hopePrice"] put the price just typed
                                // under "hopePrice", provided that field is declared there.
                                Field resultField = c.getDeclaredField(lists.get(i));
                                resultField.setAccessible(true);
                                Object value = resultField.get(mData);
                                LogUtils.d(TAG, "get field-->" + lists.get(i) + "   value-->" + value);
                                defalutData.put(lists.get(i), value);
                            }
                        }

                        JSONObject chatInfoJObj = new JSONObject();
                        // Each part is added only when non-empty, so with no keys, defaults or
                        // updata the posted string is "{}".
                        if(!defalutData.isEmpty()) {
                            chatInfoJObj.put("cbData", new JSONObject(GsonFactory.getInstance().toJson(defalutData)));
                        }

                        if(answer.body.updata != null && !answer.body.updata.isEmpty()){
                            chatInfoJObj.put("updata", new JSONObject(GsonFactory.getInstance().toJson(answer.body.updata)));
                        }

                        LogUtils.d(TAG, "result chatinfoJobj:" + chatInfoJObj);
                        EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "send_event_message", tcpUpEvent, chatInfoJObj.toString()));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is null when onCreateView closed the fragment by turning off showsDialog; the
        // window must not be touched then.
        if (getDialog() == null) {
            return;
        }
        Window win = getDialog().getWindow();
        // Anchors the window at the bottom with no padding and at full screen size, so the layout,
        // including click_view, covers the whole screen.
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
