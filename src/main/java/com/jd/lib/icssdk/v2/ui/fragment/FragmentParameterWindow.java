/*
 * Shows the list of parameters from a robot answer and turns a tap into a card-click reply.
 * getInstance puts the data, answer, state and id straight into fields, so onCreateView reads
 * them; a copy the system recreates has them all null and shows an empty title, no message and no
 * rows. ParameterAdapter binds one row per Param, and a tap calls sendParameter and then dismiss
 * on the enclosing window. sendParameter both sends the reply through ChatMessageSender and
 * records the click with JDMtaUtils. onStart pins the dialog to the bottom, full width and height.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIParameterTemplateData;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.utils.ChatMessageSender;
import com.jd.lib.icssdk.v2.utils.DataUtils;
import com.jd.lib.icssdk.v2.utils.JsonUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

/**
 * Bottom window the chat list opens for a live robot message with a parameter template
 * (ChattingRecyclerViewAdapter.checkUpdate): the robot asks the user to pick one of the listed
 * parameters. A tap sends the picked parameter as a card-click message of that answer and closes
 * the window; the close icon or a tap outside closes it without an answer.
 */
public class FragmentParameterWindow extends DialogFragment {

    /**
     * Its tplData gives the title, the optional message and the parameter rows.
     */
    private JIMIParameterTemplateData mData;
    /**
     * The robot answer being replied to; its body supplies bizId, message type, source and tid for
     * the reply.
     */
    private TcpDownAnswer mAnswer;
    private ChattingState mChattingState;
    /**
     * Only used as the last part of the click-tracking id.
     */
    private String mNativeId;

    /**
     * Fields are set directly rather than through setArguments, so they survive only as long as
     * this instance does.
     */
    public static FragmentParameterWindow getInstance(JIMIParameterTemplateData data, TcpDownAnswer answer, ChattingState chattingState, String nativeId) {
        FragmentParameterWindow window = new FragmentParameterWindow();
        window.mData = data;
        window.mAnswer = answer;
        window.mChattingState = chattingState;
        window.mNativeId = nativeId;
        return window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jd_ics_sdk_fragment_parameter_window, container, false);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // The area around the content and the close icon share one listener that closes without
        // replying.
        view.findViewById(R.id.click_view).setOnClickListener(close);
        view.findViewById(R.id.para_close).setOnClickListener(close);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycleView);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each level may be missing; a null at any step gives the empty title and a hidden message
        // below.
        JIMIParameterTemplateData.TplData tplData = mData == null ? null : mData.tplData;
        title.setText(tplData == null || tplData.title == null ? "" : tplData.title);
        if (tplData == null || TextUtils.isEmpty(tplData.message)) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(tplData.message);
            content.setVisibility(View.VISIBLE);
        }
        // An empty list stands in for missing data, so the adapter's size and get calls never meet
        // null.
        list.setAdapter(new ParameterAdapter(tplData == null || tplData.data == null
                ? new ArrayList<JIMIParameterTemplateData.Param>() : tplData.data));
        return view;
    }

    /**
     * Sends the parameter as the answer to the robot message, with the parameter as cbData.
     */
    final void sendParameter(JIMIParameterTemplateData.Param param) {
        // Any missing piece means nothing is sent; the row's tap still closes the window
        // afterwards.
        if (mAnswer == null || mAnswer.body == null || mChattingState == null || param == null) {
            return;
        }
        TcpChatMessageBody body = mAnswer.body;
        // param.name is the text shown for the reply, and the whole Param serialised to JSON is
        // the last argument.
        ChatMessageSender.sendMsgCardClickMsgByH5Interface(getActivity(), mChattingState.mCilentVisitor, body.getBizId(), body.getMsgType(),
                body.getSource(), body.tid, param.name, JsonUtils.dataToString(param, JIMIParameterTemplateData.Param.class));
        // With answer id "a1", venderId "v1" and nativeId "n2" the tracked id is "v1_a1_n2";
        // without an id it is "v1_n2".
        String packetId = mAnswer.id == null ? "" : "_" + mAnswer.id;
        JDMtaUtils.onClickWithPageId(getActivity(), "DongdongChat_JimiModuleCard", null, mChattingState.mVenderId + packetId + "_" + mNativeId,
                mChattingState.mVenderId, "DongdongChat_Main");
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Kept as an inner class so that row taps can call sendParameter and dismiss of this window.
     */
    class ParameterAdapter extends RecyclerView.Adapter<ParameterAdapter.Holder> {
        private final List<JIMIParameterTemplateData.Param> params;

        ParameterAdapter(List<JIMIParameterTemplateData.Param> params) {
            this.params = params;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_ics_sdk_item_parameter, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // A null Param shows an empty name; tapping it reaches the guard in sendParameter, so
            // nothing is sent but the window still closes.
            final JIMIParameterTemplateData.Param param = params.get(position);
            holder.name.setText(param == null || param.name == null ? "" : param.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When DataUtils.isFastClick(0) returns true the tap is dropped, with neither
                    // send nor close.
                    if (DataUtils.isFastClick(0)) {
                        return;
                    }
                    // The reply goes out before dismiss, while getActivity is still attached.
                    sendParameter(param);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // params is never null, since onCreateView passes an empty list instead.
            return params.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView name;

            Holder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.para_name);
            }
        }
    }
}
