/*
 * Hosts a template-built layout inside a chat message row. init asks PuppetManager for a template
 * view named by nativeId, falls back to an empty YogaLayout, and adds it as a child. update then
 * sets the layout node's height to auto, binds the entity's template data, and attaches the action
 * callback. setNativeId must be called before init for a template to be used, and update does
 * nothing until init has run.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jd.lib.icssdk.v2.model.entity.Template.JIMIPuppetTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownPuppetEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.sdk.lib.puppetlayout.ylayout.PuppetManager;
import com.weltetia.sdk.lib.puppetlayout.ylayout.android.YogaLayout;
import com.weltetia.sdk.lib.puppetlayout.ylayout.callback.ActionCallback;

public class ChatDownPuppetView extends RelativeLayout implements IChatView<ChatDownPuppetEntity> {

    private static final String TAG = "ChatDownPuppetView";

    public ChatDownPuppetView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatDownPuppetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatDownPuppetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatDownPuppetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    ChatDownPuppetEntity tmpEntity;

    /**
     * The callback keeps a reference to this view so it can read tmpEntity when an action fires.
     */
    ActionCallback actionCallback = new PuppetActionCallback(this);

    @Override
    public void update(ChatDownPuppetEntity entity) {
        if (templateView != null) {
            // The cast assumes templateView is a YogaLayout, which holds for the fallback view and
            // is expected of template views.
            if (((YogaLayout)templateView).getYogaNode() != null) {
                ((YogaLayout)templateView).getYogaNode().setHeightAuto();
            }

            // Data is bound only for JIMIPuppetTemplateData. A null or different entity leaves the
            // old bindings in place but still replaces tmpEntity and rebinds the actions.
            if (entity != null && entity.templateData != null && entity.templateData instanceof JIMIPuppetTemplateData) {
                PuppetManager.getInstance().bindViewData(templateView, ((JIMIPuppetTemplateData) entity.templateData).data);
            }

            // This is kept so PuppetActionCallback can pass the latest entity to the popup it
            // opens.
            tmpEntity = entity;

            PuppetManager.getInstance().bindViewAction(templateView, actionCallback);
        }
    }

    private String nativeId;

    @Override
    public void init(ChattingState entity) {
        if (getContext() != null) {
            View view = null;
            PuppetManager ddPuppet = PuppetManager.getInstance();
            // With an empty nativeId, or when template creation returns null, an empty YogaLayout
            // is used, so templateView is non-null after init.
            if (!TextUtils.isEmpty(nativeId)) {
                view = ddPuppet.createDdTemplateView(getContext(), nativeId, null);
            }
            if (view == null) {
                view = new YogaLayout(getContext());
            }
            addView(view);

            templateView = (ViewGroup) view;
        }
    }

    private ViewGroup templateView = null;

    private Context context;

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }
}
