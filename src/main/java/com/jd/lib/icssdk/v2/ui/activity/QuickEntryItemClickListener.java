/*
 * Routes taps on the bottom quick-entry strip. quickEntryFlag in the chat state picks the adapter:
 * 0 reads a PersonalQuickEntryItem and dispatches on its numeric type, 1 reads a
 * JimiQuickEntryItem and dispatches on its string type. Items of another class, or any other flag
 * value, are ignored. After a matched item is handled, a click is reported with the item's label
 * and its one-based position.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.MessageSendUtil;
import com.jd.lib.icssdk.v2.model.entity.quickentry.JimiQuickEntryItem;
import com.jd.lib.icssdk.v2.model.entity.quickentry.PersonalQuickEntryItem;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 快捷入口项点击的监听
 */
class QuickEntryItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Log tag named after the activity rather than after this class.
     */
    private static final String TAG = "ActivityChattingNew";

    final ActivityChattingNew activity;

    QuickEntryItemClickListener(ActivityChattingNew activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.mChattingState.quickEntryFlag == 0) {
            LogUtils.d(TAG, "mQuickEntryView onItemClick-->" + activity.mQuickEntryAdapter.getItem(position));
            if (activity.mQuickEntryAdapter.getItem(position) instanceof PersonalQuickEntryItem) {
                PersonalQuickEntryItem item = (PersonalQuickEntryItem) activity.mQuickEntryAdapter.getItem(position);
                String content = item.content;
                int type = item.type;
                LogUtils.d(TAG, "type:" + type);
                LogUtils.d(TAG, "content:" + content);
                // Numeric types: 2 opens content as a web page, 1 sends it as text, 0 passes it to
                // startOpenApp, 3 makes an auto chat request with the item id, 4 passes it to
                // entracePhone, and 5 and -1000 open bottom dialogs.
                switch (type) {
                    case 2:
                        UIHelper.showJdAppActivityWeb(activity, content);
                        break;
                    case 1:
                        activity.getPresenter().sendText(content);
                        break;
                    case -1000:
                        // Type -1000 only acts at position 0; at any other position the tap does
                        // nothing except the click report.
                        if (position == 0) {
                            activity.showBottomDialog(20, false);
                        }
                        break;
                    case 5:
                        activity.showBottomDialog(10, false);
                        break;
                    case 0:
                        UIHelper.startOpenApp(activity, content);
                        break;
                    case 3:
                        int autoChatId = item.id;
                        activity.getPresenter().doAutoChatRequst(autoChatId, content);
                        break;
                    case 4:
                        activity.mEntracephone = content;
                        activity.entracePhone(activity.mEntracephone);
                        break;
                    default:
                        break;
                }
                // Position is reported one-based, so the third item gives name_3; unknown types
                // still reach this report.
                activity.onClickMta(activity, "DongdongChat_BottoShortcut", item.name + "_" + (position + 1));
            }
        } else if (activity.mChattingState.quickEntryFlag == 1) {
            LogUtils.d(TAG, "mQuickEntryView onItemClick-->" + activity.mQuickEntryJimiAdapter.getItem(position));
            if (activity.mQuickEntryJimiAdapter.getItem(position) instanceof JimiQuickEntryItem) {
                JimiQuickEntryItem item = (JimiQuickEntryItem) activity.mQuickEntryJimiAdapter.getItem(position);
                // Comparing the constants against item.type means a null type matches no branch,
                // and an unrecognised type sends nothing but is still reported.
                if ("message".equals(item.type)) {
                    activity.getPresenter().requestJimiQuickEntry(item.value);
                } else if ("link".equals(item.type)) {
                    UIHelper.showJdAppActivityWeb(activity, item.value);
                } else if ("action".equals(item.type)) {
                    MessageSendUtil.sendJimiAutoTransMessage(item.actionCode, item.text, activity.getChattingState());
                }
                activity.onClickMta(activity, "DongdongChat_BottoShortcut", item.text + "_" + (position + 1));
            }
        }
    }
}
