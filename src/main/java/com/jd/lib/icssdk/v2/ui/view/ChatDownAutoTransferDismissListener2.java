/*
 * When a bottom window is dismissed, reports a click event through the given view and then has the
 * view send an auto-transfer message. The arguments for both calls are fixed at construction in
 * final fields. The two callbacks vary only in the final sendAutoTransMsg argument.
 */
package com.jd.lib.icssdk.v2.ui.view;

import com.jd.lib.icssdk.v2.model.entity.Template.JimiAutoTransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;

class ChatDownAutoTransferDismissListener2 extends FragmentBottomWindow.OnBottomWindowDismiss {

    /**
     * Copies every argument into a field as given; nothing is validated, so nulls pass on to the
     * view.
     */
    ChatDownAutoTransferDismissListener2(ChatDownAutoTransferView view, ChatDownAutoTransferEntity entity, String groupId, String naviveId, String content, JimiAutoTransferTemplateData.TransferInfo transferInfo, String sid, String needSecondOperation, Boolean needSessionFirst) {
        this.view = view;
        this.entity = entity;
        this.groupId = groupId;
        this.naviveId = naviveId;
        this.content = content;
        this.transferInfo = transferInfo;
        this.sid = sid;
        this.needSecondOperation = needSecondOperation;
        this.needSessionFirst = needSessionFirst;
    }

    final ChatDownAutoTransferView view;
    final ChatDownAutoTransferEntity entity;
    final String groupId;
    final String naviveId;
    final String content;
    final JimiAutoTransferTemplateData.TransferInfo transferInfo;
    final String sid;
    final String needSecondOperation;
    final Boolean needSessionFirst;

    @Override
    public void onDismiss() {
        // Reporting always precedes the message send; the label is constant and the fourth
        // argument is null.
        view.JdMtaExposureAndClickHandle(false, true, "DongdongChat_2ArtificialFloat", null,entity, groupId, naviveId);
        // Passes true as the sixth argument and false as the last, regardless of needSessionFirst.
        view.sendAutoTransMsg(content,  transferInfo, groupId, naviveId, sid, true, needSecondOperation,false);
    }

    @Override
    public void onDismissWithSessionFirst() {
        view.JdMtaExposureAndClickHandle(false, true, "DongdongChat_2ArtificialFloat", null,entity, groupId, naviveId);
        // The only difference from onDismiss: the stored needSessionFirst replaces the literal
        // false.
        view.sendAutoTransMsg(content, transferInfo, groupId, naviveId, sid, true, needSecondOperation,needSessionFirst);
    }
}
