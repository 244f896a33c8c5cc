/*
 * Handles a tap on an associative-input suggestion by reporting the click and sending the
 * suggestion's text through the activity's bottom chat fragment.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jd.lib.icssdk.v2.model.entity.AssociateInputEntity;
import com.weltetia.jdsdk.mta.JDMtaUtils;

/**
 * 联想item点击的监听
 */
class AssociateItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityChattingNew activity;

    AssociateItemClickListener(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position indexes the shared suggestion list directly, so that list must
        // match what the adapter shows.
        AssociateInputEntity.PromptList itemList = activity.mChattingState.mAssociateInputEntityList.get(position);
        StringBuffer stringBuffer = new StringBuffer();
        // The click label joins the user's typed text and the prompt's "0" field with an
        // underscore.
        stringBuffer.append(activity.mChattingState.userInputAssociateContent + "_" + itemList.getString("0"));
        JDMtaUtils.onClickWithPageId(activity, "DongdongChat_InputFloating", null, stringBuffer.toString(), activity.mChattingState.mVenderId, "DongdongChat_Main");
        activity.mFragmentChatBottom.sendMessage(itemList.text);
    }
}
