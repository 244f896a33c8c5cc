/*
 * Records a click event through the given view when a bottom window closes, then asks that view to
 * send an auto-transfer message. Both steps use values captured once at construction in final
 * fields. The two dismiss callbacks differ only in the last argument given to sendAutoTransMsg.
 */
package com.jd.lib.icssdk.v2.ui.view;

import com.jd.lib.icssdk.v2.model.entity.Template.JimiAutoTransferTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentBottomWindow;

class ChatDownAutoTransferDismissListener extends FragmentBottomWindow.OnBottomWindowDismiss {

    /**
     * Stores each argument unchanged with no null checks, so a null reaches the view calls later.
     */
    ChatDownAutoTransferDismissListener(ChatDownAutoTransferView view, ChatDownAutoTransferEntity entity, String groupId, String naviveId, String content, JimiAutoTransferTemplateData.TransferInfo transferInfo, String sid, String needSecondOperation, Boolean needSessionFirst) {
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
        // The event report runs before the send, with a fixed label and a null fourth argument.
        view.JdMtaExposureAndClickHandle(false, true, "DongdongChat_2ArtificialFloat", null,entity, groupId, naviveId);
        // The last argument is a literal false, so the stored needSessionFirst is not used on this
        // path.
        view.sendAutoTransMsg(content,  transferInfo, groupId, naviveId, sid, true, needSecondOperation,false);
    }

    @Override
    public void onDismissWithSessionFirst() {
        view.JdMtaExposureAndClickHandle(false, true, "DongdongChat_2ArtificialFloat", null,entity, groupId, naviveId);
        // Unlike onDismiss, this forwards the stored needSessionFirst as the last argument.
        view.sendAutoTransMsg(content, transferInfo, groupId, naviveId, sid, true, needSecondOperation,needSessionFirst);
    }
}
