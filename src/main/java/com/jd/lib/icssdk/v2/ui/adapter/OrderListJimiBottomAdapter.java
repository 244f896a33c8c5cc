/*
 * Shows WaresBean orders as RecyclerView rows and turns a tapped row into an outgoing chat
 * message. ordersBeanList feeds getItemCount and onBindViewHolder, which fills each row and
 * installs a click handler. A tap goes to OnItemClickListener when one is set. Otherwise the
 * runtime type of entity picks a sendJimiMsg overload, which fills a TcpUpAsk with the order as
 * JSON and posts it on EventBus; then RecyclerViewItemClickListener hears the position. entity and
 * chattingState come only from the three-argument constructor, so with the one-argument
 * constructor sendJimiMsg returns before building anything.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderCardJImiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownOrderEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownOrderListEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseOrderListBottomHolder;
import com.jd.lib.icssdk.v2.ui.fragment.FragmentListBottomWindow;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONObject;

public class OrderListJimiBottomAdapter extends RecyclerView.Adapter<BaseOrderListBottomHolder> {

    private String TAG = OrderListJimiBottomAdapter.class.getSimpleName();

    /**
     * Put in front of image paths that start with jfs, both when binding a row and in
     * wareBeanToGetOrderListDataClass, so a bare image code becomes a full URL.
     */
    private final String URL_PRE = "https://img10.360buyimg.com/n0/s200x200_"; //默认加载图片的前缀

    /**
     * Told the tapped position after the row's own action runs; onClick calls it without a null
     * check, so it has to be set whenever onItemClickListener is not.
     */
    RecyclerViewItemClickListener listener;

    /**
     * Backing list for every row; setOrdersBeanList replaces it and addOrdersBeanList appends to
     * it.
     */
    private List<FragmentListBottomWindow.WaresBean> ordersBeanList = new ArrayList<>();
    private Context context;

    /**
     * Message whose card opened this list; its runtime type chooses which sendJimiMsg overload
     * runs on a tap, and any other type sends nothing.
     */
    MessageShowBaseEntity entity;
    /**
     * Supplies the m-prefixed values passed to sendChatMsg42 and the EVENT_ID of the posted
     * ChattingEvent; when null, both sendJimiMsg overloads return at once.
     */
    private ChattingState chattingState;

    /**
     * Leaves entity and chattingState null, so taps that reach the row's own action send no
     * message.
     */
    public OrderListJimiBottomAdapter(Context context) {
        this.context = context;
    }

    public OrderListJimiBottomAdapter(Context context, ChattingState chattingState, MessageShowBaseEntity entity) {
        this.context = context;
        this.entity = entity;
        this.chattingState = chattingState;
    }


    /**
     * Returns the live list, not a copy; changes made through it show only after a notify call.
     */
    public List<FragmentListBottomWindow.WaresBean> getOrdersBeanList() {
        return ordersBeanList;
    }

    /**
     * Keeps the caller's list itself, not a copy, and refreshes. Later appends also change the
     * caller's list.
     */
    public void setOrdersBeanList(List<FragmentListBottomWindow.WaresBean> ordersBeanLists) {
        this.ordersBeanList = ordersBeanLists;
        notifyDataSetChanged();
    }

    //加载更多
    public void addOrdersBeanList(List<FragmentListBottomWindow.WaresBean> waresBeans) {
        // Inserting at size() appends at the end; notifyDataSetChanged rebinds every row, not only
        // the new ones.
        ordersBeanList.addAll(ordersBeanList.size(), waresBeans);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Row tap for FragmentListBottomWindow. The view handed over carries a ViewHolder tag with the
     * position the row was bound at, so the window can check the tap is still for that row.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Tag of the view handed to OnItemClickListener.
     */
    public static class ViewHolder {
        public int position;

        ViewHolder(int position) {
            this.position = position;
        }
    }

    /**
     * Null until set; while null, dispatchItemClick returns false and the row's own action runs.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Once this listener is set, a row tap goes to it instead of the row's own action.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Hands a row tap to onItemClickListener, with v tagged for the row; false when none is set.
     */
    final boolean dispatchItemClick(View v, int position) {
        if (onItemClickListener == null) {
            return false;
        }
        v.setTag(new ViewHolder(position));
        onItemClickListener.onItemClick(v, position);
        return true;
    }

    @Override
    public BaseOrderListBottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType inflates the same layout; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_layout_mode_card_many_order_list_item_dialog_templet, parent, false);
        BaseOrderListBottomHolder orderListBottomHolder = new BaseOrderListBottomHolder(view);
        return orderListBottomHolder;
    }

    @Override
    public void onBindViewHolder(BaseOrderListBottomHolder holder, final int position) {
        // The click handler below captures this bind-time position, so a tap reports where the row
        // was when it was last bound.
        final FragmentListBottomWindow.WaresBean bean = ordersBeanList.get(position);

        //订单号
        holder.cardOrderNumber.setText(TextUtils.isEmpty(bean.orderId) ? context.getResources().getString(R.string.nodata_now)
                : String.format(context.getResources().getString(R.string.tab_order), "" + bean.orderId));
        //订单时间
        holder.cardOrderTime.setText(DateUtils.getFromatDate(bean.time, "yyyy-MM-dd HH:mm"));

        // Both fallbacks use the same grey placeholder: one for a failed load, one for an empty
        // URI, which the else branch relies on by passing an empty string.
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        options.showImageForEmptyUri(context.getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
        if (!TextUtils.isEmpty(bean.imageUrl)) {
            // Only a path that starts with jfs gets URL_PRE in front; for example, jfs/a.jpg
            // becomes URL_PRE + jfs/a.jpg. Any other value, such as a full URL, is used as is.
            String imageUrlCode = bean.imageUrl.indexOf("jfs") == 0 // 如果是图片编码分拼接(jfs开头)
                    ? (URL_PRE + bean.imageUrl) : bean.imageUrl; //图片
            JDImageUtils.displayImage(imageUrlCode, holder.orderCardImg, options);
        } else {
            JDImageUtils.displayImage("", holder.orderCardImg, options);
        }

        //订单简介
        holder.orderCardIntroduction.setText(TextUtils.isEmpty(bean.name) ? context.getResources().getString(R.string.nodata_now)
                : bean.name);
        //订单金额
        String price = MessageShowUitl.formatPrise(bean.orderPrice);
        // When formatPrise yields an empty string for orderPrice, the row shows the order_no_price
        // text instead.
        if (!TextUtils.isEmpty(price)) {
            holder.orderCardPrice.setText(price);
        } else {
            holder.orderCardPrice.setText(context.getResources().getString(R.string.order_no_price));
        }
        //订单状态
        holder.cardOrderStatus.setText(bean.status);
        // Visibility follows orderStatus2, not the status text set above, so an empty orderStatus2
        // hides the badge even when status has text.
        if (TextUtils.isEmpty(bean.orderStatus2)) {
            holder.cardOrderStatus.setVisibility(View.GONE);
        } else {
            holder.cardOrderStatus.setVisibility(View.VISIBLE);
            // Code 4 gets the cancle background with c_999999 text; any other non-empty code gets
            // the sure background with c_f23030 text.
            if ("4".equals(bean.orderStatus2)) {
                holder.cardOrderStatus.setBackgroundResource(R.drawable.jd_ics_sdk_tab_bottom_order_cancle);
                holder.cardOrderStatus.setTextColor(context.getResources().getColor(R.color.c_999999));
            } else {
                holder.cardOrderStatus.setBackgroundResource(R.drawable.jd_ics_sdk_tab_bottom_order_sure);
                holder.cardOrderStatus.setTextColor(context.getResources().getColor(R.color.c_f23030));
            }
        }

        //item点击
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window's listener takes the pick (and sends it) when set; its text view
                // stands for the row.
                if (dispatchItemClick(holder.orderCardIntroduction, position)) return;
                wareBeanToGetOrderListDataClass(bean);
                // Only these two entity types send, and the list type is checked first; any other
                // type, or a null entity, skips sending but still reaches listener.
                if (entity instanceof ChatDownOrderListEntity) {
                    sendJimiMsg((ChatDownOrderListEntity) entity, bean);
                } else if (entity instanceof ChatDownOrderEntity) {
                    sendJimiMsg((ChatDownOrderEntity) entity, bean);
                }
                // Runs after the send attempt, whether or not anything was posted.
                listener.OnItemClick(position);
            }
        });
    }

    /**
     * 返回冀米订单，单个完整详情json
     */
    private OrderCardJImiTemplateData formatWareBean(FragmentListBottomWindow.WaresBean bean) {
        // Maps a WaresBean onto the template fields that become the data JSON; price and amount
        // both receive orderPrice.
        OrderCardJImiTemplateData orderCardJImiTemplateData = new OrderCardJImiTemplateData();
        try {
            // A time that is null or not a whole number throws here and is caught, which leaves
            // dateSubmit at its default while the remaining fields are still filled.
            orderCardJImiTemplateData.dateSubmit = Long.parseLong(bean.time);
        } catch (Exception e) {

        }
        try {
            orderCardJImiTemplateData.wareId = bean.wareId;
        } catch (Exception e) {

        }
        try {
            orderCardJImiTemplateData.orderId = bean.orderId;
        } catch (Exception e) {

        }
        orderCardJImiTemplateData.orderStateType = bean.orderStatus2;
        orderCardJImiTemplateData.orderStateName = bean.status;
        orderCardJImiTemplateData.imagePath = bean.imageUrl;
        orderCardJImiTemplateData.price = bean.orderPrice;
        orderCardJImiTemplateData.amount = bean.orderPrice;
        orderCardJImiTemplateData.wareUrl = bean.url;
        orderCardJImiTemplateData.wareName = bean.name;

        return orderCardJImiTemplateData;
    }

    /**
     * 发送冀米订单，单个完整详情json
     * name对应类成员属性
     */
    private void sendJimiMsg(ChatDownOrderEntity entity, FragmentListBottomWindow.WaresBean bean) {
        // A null for any of the three ends the call without sending.
        if (entity == null || chattingState == null || bean == null) {
            return;
        }
        // content is the visible text of the message, made from sendOrderInfoJimi with orderId and
        // wareId; a null id shows as the text null.
        String content = context.getResources().getString(R.string.sendOrderInfoJimi, "" + bean.orderId, "" + bean.wareId);
        // Only a TcpDownAnswer packet supplies the action code and updata used below; other
        // packets send nothing.
        if (entity.packet != null && entity.packet instanceof TcpDownAnswer) {
            TcpDownAnswer downAnswer = (TcpDownAnswer) entity.packet;
            // The returned packet is cast to TcpUpAsk and filled in below before it is posted.
            TcpUpAsk tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(chattingState.mUser, content, chattingState.mGroupId, chattingState.mVenderId,
                    chattingState.mPid, chattingState.mOrderId, chattingState.mEntry,
                    chattingState.mVenderAppId, "text");//文字42协议
            //格式化data
            if (!TextUtils.isEmpty(downAnswer.body.action.code)) {
                // The incoming action code replaces the one from sendChatMsg42 only when it is
                // non-empty.
                tcpUpAsk.body.action.code = downAnswer.body.action.code;
            }

            // Only an OrderJimiTemplateData payload gets posted; with another template type, the
            // TcpUpAsk built above is never posted.
            if (entity.templateData instanceof OrderJimiTemplateData) {
                List<String> keys = null;
                Map defaultData = null;
                OrderJimiTemplateData templateData = (OrderJimiTemplateData) entity.templateData;
                // keys and defaultData come from the template's cbData; without cbData no fields
                // are copied, and chatInfo gets no cbData entry.
                if (templateData.tplData.cbData != null) {
                    keys = templateData.tplData.cbData.keys;
                    defaultData = templateData.tplData.cbData.defaultData;
                }
                if (defaultData == null) {
                    // A fresh map is used only when the template has none.
                    defaultData = new LinkedTreeMap();
                }

                try {
                    if (keys != null) {
                        for (int i = 0; i < keys.size(); i++) {
                            // Each key must name a field declared on the bean's own class, since
                            // getDeclaredField does not see inherited fields. Any other name
                            // throws, the catch prints it and nothing is posted. Values go into
                            // the template's own defaultData map when it has one, so they stay
                            // there after the call. For example, keys [orderId] puts the bean's
                            // orderId under orderId.
                            Field field = bean.getClass().getDeclaredField(keys.get(i));
                            field.setAccessible(true);
                            Object value = field.get(bean);
                            LogUtils.d(TAG, "get field-->" + keys.get(i) + "   value-->" + value);
                            defaultData.put(keys.get(i), value);
                        }
                    }
                    // dataObject becomes body.data of the reply; chatInfoObj travels separately as
                    // the ChattingEvent's string argument.
                    JSONObject dataObject = new JSONObject();
                    JSONObject chatInfoObj = new JSONObject();

                    // cbData is added only when at least one value exists, whether it came from
                    // the template defaults or from the keys.
                    if (!defaultData.isEmpty()) {
                        JSONObject cbDataObj = new JSONObject(GsonFactory.getInstance().toJson(defaultData));
                        chatInfoObj.put("cbData", cbDataObj);
                    }
                    // updata from the incoming answer is copied under updata when it is present
                    // and non-empty.
                    if (downAnswer.body.updata != null && !downAnswer.body.updata.isEmpty()) {
                        JSONObject updataObj = new JSONObject(GsonFactory.getInstance().toJson(downAnswer.body.updata));
                        chatInfoObj.put("updata", updataObj);
                    }
                    // Serialises formatWareBean with Gson, parses it again with org.json and
                    // copies each top-level key into dataObject, so the template fields sit flat
                    // beside templateDataType.
                    JSONObject tempalteObj = new JSONObject(GsonFactory.getInstance().toJson(formatWareBean(bean)));
                    for (Iterator iterator = tempalteObj.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        dataObject.put(key, tempalteObj.opt(key));
                    }
                    // Set after the copy loop, so it overrides a template field of the same name.
                    dataObject.put("templateDataType", "single_order_list");
                    tcpUpAsk.body.data = dataObject.toString();
                    LogUtils.d(TAG, "result data:" + dataObject);
                    LogUtils.d(TAG, "result chatInfo:" + chatInfoObj);
                    // Posts the filled TcpUpAsk and the chatInfo JSON as a ChattingEvent tagged
                    // with send_chat_message_42 and chattingState.EVENT_ID, for EventBus
                    // subscribers of ChattingEvent.
                    EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_chat_message_42", tcpUpAsk, chatInfoObj.toString()));
                } catch (Exception e) {
                    // Any failure while reflecting or building JSON is printed, and nothing is
                    // posted.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 发送冀米订单，完整详情json
     * name对应类成员属性
     */
    private void sendJimiMsg(ChatDownOrderListEntity entity, FragmentListBottomWindow.WaresBean bean) {
        // Same steps as the single-order overload, but for an OrderListJimiTemplateData payload.
        // Here the try also wraps the cast and the sendChatMsg42 call, so their failures are
        // printed rather than thrown. The data still carries single_order_list, because one tapped
        // bean is sent.
        if (entity == null || chattingState == null || bean == null) {
            return;
        }
        String content = context.getResources().getString(R.string.sendOrderInfoJimi, "" + bean.orderId, "" + bean.wareId);
        if (entity.packet != null && entity.packet instanceof TcpDownAnswer) {
            TcpDownAnswer downAnswer = null;
            try {
                downAnswer = (TcpDownAnswer) entity.packet;
                TcpUpAsk tcpUpAsk = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(chattingState.mUser, content, chattingState.mGroupId, chattingState.mVenderId,
                        chattingState.mPid, chattingState.mOrderId, chattingState.mEntry,
                        chattingState.mVenderAppId, "text");//文字42协议
                //格式化data
                if (!TextUtils.isEmpty(downAnswer.body.action.code)) {
                    tcpUpAsk.body.action.code = downAnswer.body.action.code;
                }

                // With a different template type, nothing is posted.
                if (entity.templateData instanceof OrderListJimiTemplateData) {
                    List<String> keys = null;
                    Map defaultData = null;
                    OrderListJimiTemplateData templateData = (OrderListJimiTemplateData) entity.templateData;
                    if (templateData.tplData.cbData != null) {
                        keys = templateData.tplData.cbData.keys;
                        defaultData = templateData.tplData.cbData.defaultData;
                    }
                    if (defaultData == null) {
                        defaultData = new LinkedTreeMap();
                    }

                    if (keys != null) {
                        for (int i = 0; i < keys.size(); i++) {
                            Field field = bean.getClass().getDeclaredField(keys.get(i));
                            field.setAccessible(true);
                            Object value = field.get(bean);
                            LogUtils.d(TAG, "get field-->" + keys.get(i) + "   value-->" + value);
                            defaultData.put(keys.get(i), value);
                        }
                    }
                    JSONObject dataObject = new JSONObject();
                    JSONObject chatInfoObj = new JSONObject();

                    if (!defaultData.isEmpty()) {
                        JSONObject cbDataObj = new JSONObject(GsonFactory.getInstance().toJson(defaultData));
                        chatInfoObj.put("cbData", cbDataObj);
                    }
                    if (downAnswer.body.updata != null && !downAnswer.body.updata.isEmpty()) {
                        JSONObject updataObj = new JSONObject(GsonFactory.getInstance().toJson(downAnswer.body.updata));
                        chatInfoObj.put("updata", updataObj);
                    }
                    JSONObject tempalteObj = new JSONObject(GsonFactory.getInstance().toJson(formatWareBean(bean)));
                    for (Iterator iterator = tempalteObj.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        dataObject.put(key, tempalteObj.opt(key));
                    }
                    dataObject.put("templateDataType", "single_order_list");
                    tcpUpAsk.body.data = dataObject.toString();
                    LogUtils.d(TAG, "result data:" + dataObject);
                    LogUtils.d(TAG, "result chatInfo:" + chatInfoObj);
                    EventBus.getDefault().post(new ChattingEvent(chattingState.EVENT_ID, "send_chat_message_42", tcpUpAsk, chatInfoObj.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    final GetOrderListData.Result wareBeanToGetOrderListDataClass(FragmentListBottomWindow.WaresBean bean) {
        // Fields built with "" + turn a null into the text null; for example, a null orderStatus2
        // gives "null", while fields copied directly stay null.
        GetOrderListData.Result result = new GetOrderListData.Result();
        result.orderStatus2 = "" + bean.orderStatus2;
        result.status = bean.status;
        result.orderTypeCode = "" + bean.orderTypeCode;
        result.venderId = bean.venderId;
        result.customer = bean.customer;
        result.time = "" + bean.time;
        result.pin = bean.pin;
        result.paytype = bean.paytype;
        result.orderPrice = "" + bean.orderPrice;
        result.orderId = bean.orderId;
        result.orderTypeName = bean.orderTypeName;

        // The list always holds exactly one product, built from the bean's image, name, num and
        // wareId.
        List<GetOrderListData.Products> products = new ArrayList<>();
        GetOrderListData.Products product = new GetOrderListData.Products();

        if (bean != null) {
            // Same jfs prefix rule as row binding; a null image stays null.
            String imageUrlCode = bean.imageUrl != null && bean.imageUrl.indexOf("jfs") == 0 // 如果是图片编码分拼接(jfs开头)
                    ? (URL_PRE + bean.imageUrl) : bean.imageUrl; //图片
            product.imageUrl = imageUrlCode;
            product.name = bean.name;
            product.num = "" + bean.num;
            product.pid = "" + bean.wareId;
        }
        products.add(product);
        result.products = products;
        return result;
    }

    @Override
    public int getItemCount() {
        return ordersBeanList.size();
    }

    public Object getItemObject(int position) {
        // Returns the raw WaresBean; a position outside the list throws IndexOutOfBoundsException.
        return ordersBeanList.get(position);
    }
}
