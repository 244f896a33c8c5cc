/*
 * Contract every floor view follows: the card calls init with the chat state, then update with
 * that view's floor, and adds the view to its container.
 */
package com.jd.lib.icssdk.v2.ui.view.orderMultiView;

import com.jd.lib.icssdk.v2.model.entity.Template.OrderMultiModeTemplateData;
import com.jd.lib.icssdk.v2.model.state.ChattingState;

public interface IMultiModeView<T extends OrderMultiModeTemplateData.BaseOrderMultiFloor>
{
    public void init(ChattingState chattingState);

    public void update(T multiModeData);

}
