package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownPuppetEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.sdk.lib.puppetlayout.ylayout.PuppetManager;
import com.weltetia.sdk.lib.puppetlayout.ylayout.android.YogaLayout;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Scrolling bottom window a dynamic-layout (puppet) card opens for a "popup" action. The action's
 * value names the template to show (nativeId) and carries its data (data); the template view is
 * made by the host's template library, with an empty layout when it has none for the id.
 */
public class FragmentPuppetScrollBottom extends DialogFragment {

    private static final String TAG = FragmentPuppetScrollBottom.class.getSimpleName();

    private Context mContext;
    private ChattingState mChattingState;
    private int mType;
    private ChatDownPuppetEntity mEntity;
    private JDJSONObject mPopup;

    public FragmentPuppetScrollBottom() {
    }

    /**
     * Call before showing. popup is the parsed value of the popup action; entity the card it came
     * from (null if the card was never bound).
     */
    public void showBottomWindow(Context context, ChattingState chattingState, int type, ChatDownPuppetEntity entity, JDJSONObject popup) {
        mContext = context;
        mChattingState = chattingState;
        mType = type;
        mEntity = entity;
        mPopup = popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jd_ics_sdk_fragment_puppet_scroll_bottom, container, false);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.click_view).setOnClickListener(close);
        view.findViewById(R.id.iv_close).setOnClickListener(close);
        ViewGroup holder = (ViewGroup) view.findViewById(R.id.puppet_container);
        Context context = mContext != null ? mContext : getActivity();
        String nativeId = mPopup == null ? null : mPopup.optString("nativeId", null);
        View templateView = TextUtils.isEmpty(nativeId) ? null : PuppetManager.getInstance().createDdTemplateView(context, nativeId, null);
        if (templateView == null) {
            LogUtils.d(TAG, "no template view for " + nativeId);
            templateView = new YogaLayout(context);
        }
        holder.addView(templateView);
        if (mPopup != null && templateView instanceof ViewGroup) {
            // The data object is handed over as its JSON text, as the cards do.
            String data = mPopup.optString("data", null);
            PuppetManager.getInstance().bindViewData((ViewGroup) templateView, data == null ? mPopup.toString() : data);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
