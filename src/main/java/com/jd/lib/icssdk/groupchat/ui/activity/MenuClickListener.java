/*
 * Acts on a tap of one marketing menu entry, chosen by its actType string. "1" sends a group sign
 * request for the current group, "4" opens the group space, and any other value goes to
 * MarketingManager.menuJump with the jump type and link.
 */
package com.jd.lib.icssdk.groupchat.ui.activity;

import android.view.View;

import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.MarketingManager;

class MenuClickListener implements View.OnClickListener {
    final GroupChatActivty activity;
    final MarketingEntity.MenuBean menu;

    MenuClickListener(GroupChatActivty activty, MarketingEntity.MenuBean bean) {
        this.activity = activty;
        this.menu = bean;
    }

    @Override
    public void onClick(View v) {
        switch (menu.actType) {
            case "1":
                // For types "1" and "4" the jumpType check gates the action. If it fails, nothing
                // happens and menuJump is not tried.
                if (MarketingManager.isSendHttp(menu.jumpType)) {
                    activity.groupSign(activity.mGroupChattingState.gid, menu.actId);
                }
                break;
            case "4":
                if (MarketingManager.isJumpApp(menu.jumpType)) {
                    activity.startGroupSpace();
                }
                break;
            default:
                MarketingManager.menuJump(activity, menu.jumpType, menu.link);
                break;
        }
    }
}
