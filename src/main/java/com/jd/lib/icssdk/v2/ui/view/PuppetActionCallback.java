/*
 * Reacts to actions raised by the bound template. Only actions whose params have actionType
 * "CallBack" and type "popup" are handled; all others are ignored. A handled action parses the
 * "value" param as JSON and opens a bottom-window fragment with that JSON and the view's last
 * entity.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.support.v4.app.FragmentActivity;

import com.jd.framework.json.JDJSON;
import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentPuppetScrollBottom;
import com.weltetia.sdk.lib.puppetlayout.ylayout.callback.ActionCallback;
import com.weltetia.sdk.lib.puppetlayout.ylayout.model.Action;

class PuppetActionCallback implements ActionCallback {
    final ChatDownPuppetView chatDownPuppetView;

    PuppetActionCallback(ChatDownPuppetView chatDownPuppetView) {
        this.chatDownPuppetView = chatDownPuppetView;
    }

    @Override
    public void execute(Action action) {
        if(action != null && action.params != null
                && "CallBack".equals(action.params.get("actionType"))
                && "popup".equals(action.params.get("type"))) {
            // The popup needs a FragmentActivity that is not finishing. Otherwise nothing is
            // shown.
            if (chatDownPuppetView.getContext() != null && chatDownPuppetView.getContext() instanceof FragmentActivity) {
                if (!((FragmentActivity) chatDownPuppetView.getContext()).isFinishing()) {
                    FragmentPuppetScrollBottom fragmentPuppet = new FragmentPuppetScrollBottom();
                    // The value param is cast to String. tmpEntity may still be null if update has
                    // not run yet.
                    String value = (String) action.params.get("value");
                    JDJSONObject jsonObject = JDJSON.parseObject(value);
                    fragmentPuppet.showBottomWindow(chatDownPuppetView.getContext(), null, -1, chatDownPuppetView.tmpEntity, jsonObject);
                    // The fragment is shown through the activity's framework fragment manager with
                    // an empty tag.
                    fragmentPuppet.show(((FragmentActivity) chatDownPuppetView.getContext()).getFragmentManager(), "");
                }
            }
        }
    }
}
