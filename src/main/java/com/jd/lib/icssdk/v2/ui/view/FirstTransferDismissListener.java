/*
 * Forwards a bottom window's dismissal to the owner's sendAutoTransMsg, replaying transfer values
 * captured at construction. Both callbacks pass true as the sixth argument and differ only in the
 * last flag: false for onDismiss, true for onDismissWithSessionFirst.
 */
package com.jd.lib.icssdk.v2.ui.view;

import com.jd.lib.icssdk.v2.model.entity.Template.JimiAutoTransferTemplateData;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;

class FirstTransferDismissListener extends FragmentBottomWindow.OnBottomWindowDismiss{

    private final String content;
    private final JimiAutoTransferTemplateData.TransferInfo transferInfo;
    private final String groupId;
    private final String naviveId;
    private final String sid;
    private final String needSecondOperation;
    private final ChatDownJIMIBooleanView owner;

    /**
     * The argument s becomes the content passed on; every value is fixed here and reused by
     * whichever dismissal callback fires.
     */
    FirstTransferDismissListener(ChatDownJIMIBooleanView owner, String s, JimiAutoTransferTemplateData.TransferInfo transInfo, String groupId, String naviveId, String sid, String needSecondOperation) {
        this.owner = owner;
        content = s;
        transferInfo = transInfo;
        this.groupId = groupId;
        this.naviveId = naviveId;
        this.sid = sid;
        this.needSecondOperation = needSecondOperation;
    }

    @Override
    public void onDismiss() {
        owner.sendAutoTransMsg(content, transferInfo, groupId, naviveId, sid, true, needSecondOperation, false);
    }
    @Override
    public void onDismissWithSessionFirst() {
        owner.sendAutoTransMsg(content, transferInfo, groupId, naviveId, sid,
                true, needSecondOperation, true);
    }
}
