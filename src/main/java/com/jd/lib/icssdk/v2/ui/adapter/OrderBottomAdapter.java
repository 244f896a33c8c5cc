/*
 * Shows a bottom-sheet list whose rows are either order results (flag 0 or 1) or cart products
 * (any other flag), all in one row layout. Binding picks the name, price, image and link for the
 * current flag. A row click then does one of four things, chosen by the type of the entity set on
 * the adapter: send an invitation-to-review message through EventBus, write the order id or
 * product id into the shared ChattingState, or hand the position to the item listener. After that,
 * the clicked product is marked. When a row can be clicked, the entity, ChattingState and dismiss
 * callback must already be set, or the item listener if no entity applies.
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
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetCartInfoData;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIBooleanTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownBooleanEvent;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownSkillGroupEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseTabBottomHolder;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.DateUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONObject;

/**
 * 购物车页面bottom的adapter
 */

public class OrderBottomAdapter extends RecyclerView.Adapter<BaseTabBottomHolder> {
    /**
     * Tag for the debug logs written while sendJimiMessage builds its callback data.
     */
    private final String TAG = OrderBottomAdapter.class.getSimpleName();
    /**
     * Rows come from this list only when flag is not 0 or 1. Otherwise resultList drives
     * getItemCount and getItemObject.
     */
    private List<GetCartInfoData.ProductInfos> productInfosList=new ArrayList<>();
    private List<GetOrderListData.Result>resultList= new ArrayList<>();
    private Context context;
    RecyclerViewItemClickListener listener;
    /**
     * 0 means order rows with a status badge and divider, 1 means result rows carrying their own
     * name, price, image and url, and any other value means cart products.
     */
    private int flag;
    BottomWindowPagerAdapter.OnClickDismissDialog dismissDialog;

    /**
     * Only read inside the row click handler. The click branches write mOrderId, mPid and
     * mNewChatInfo on it.
     */
    ChattingState chattingState;
    /**
     * The runtime type of this entity picks the click action: boolean event, skill group, auto
     * transfer, or none of these.
     */
    MessageShowBaseEntity entity;

    public void setDismissDialog(BottomWindowPagerAdapter.OnClickDismissDialog dismissDialog){
        this.dismissDialog= dismissDialog;
    }

    public OrderBottomAdapter(Context context,int flag) {
        this.context = context;
        this.flag=flag;
    }

    /**
     * Keeps the caller's list itself, so addProductInfosList later appends into that same list
     * object.
     */
    public OrderBottomAdapter(Context context, List<GetCartInfoData.ProductInfos> productInfosList,int flag) {
        this.context = context;
        this.productInfosList = productInfosList;
        this.flag=flag;
    }

    public void setProductInfosList(List<GetCartInfoData.ProductInfos> productInfosList) {
        this.productInfosList = productInfosList;
        notifyDataSetChanged();
    }
    /**
     * 添加更多数据
     * @param list
     */
    public void addProductInfosList(List<GetCartInfoData.ProductInfos> list) {
        // Inserting at index size() appends to the end. notifyDataSetChanged then rebinds every
        // row, not just the new ones.
        productInfosList.addAll(productInfosList.size(), list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference. Later addResultList calls append into the caller's list.
     */
    public void setResultList(List<GetOrderListData.Result> resultList) {
        this.resultList = resultList;
        notifyDataSetChanged();
    }

    /**
     * 添加更多数据
     * @param list
     */
    public void addResultList(List<GetOrderListData.Result> list) {
        resultList.addAll(resultList.size(), list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setChattingState(ChattingState state){
        this.chattingState=state;
    }

    public void setEntity(MessageShowBaseEntity entity){
        this.entity = entity;
    }

    @Override
    public BaseTabBottomHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is ignored, so every flag inflates the same row layout and shows or hides parts
        // of it in onBindViewHolder.
        View mView = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_item_order_bottom, parent, false);
        return new BaseTabBottomHolder(mView);
    }

    public List<GetCartInfoData.ProductInfos> getProductInfosList() {
        return productInfosList;
    }

    @Override
    public void onBindViewHolder(final BaseTabBottomHolder holder, final int position) {
        GetCartInfoData.ProductInfos cardInfo;
        String name;
        String prise="";
        String imageurl;
        String url="";
        String pid;
        // An empty list yields a blank placeholder, so the field reads below do not hit null. With
        // flag 0 or 1 the product list is usually empty, and cardInfo is then such a placeholder.
        if(productInfosList.size()==0){
            cardInfo=new GetCartInfoData.ProductInfos();
        }else {
            cardInfo = productInfosList.get(position);
        }
        GetOrderListData.Result result;
        if(resultList.size()==0){
            result=new GetOrderListData.Result();
        }else {
            result = resultList.get(position);
        }
        //是否是订单跳转。
        if(flag==0){
            boolean hasProduct = result.products != null && result.products.size() > 0 && result.products.get(0) != null;
            name = hasProduct ? result.products.get(0).name : "";
            // formatPrise turns "25.5" into "¥25.5", and turns "0", a negative value or an empty
            // or unparseable string into "".
            prise=formatPrise(result.orderPrice);
            imageurl = hasProduct ? result.products.get(0).imageUrl : "";
            holder.state.setText(result.status);
            if(!TextUtils.isEmpty(result.status)){
                holder.state.setVisibility(View.VISIBLE);
            }
            // orderStatus2 "4" gets the grey cancelled style. Any other value, null included, gets
            // the red style.
            if("4".equals(result.orderStatus2)){
                holder.state.setBackgroundResource(R.drawable.jd_ics_sdk_tab_bottom_order_cancle);
                holder.state.setTextColor(context.getResources().getColor(R.color.c_999999));
            }else {
                holder.state.setBackgroundResource(R.drawable.jd_ics_sdk_tab_bottom_order_sure);
                holder.state.setTextColor(context.getResources().getColor(R.color.c_f23030));
            }
        }else if(flag==1){
            name=result.name;
            prise= formatPrise(result.price);
            imageurl = result.imgurl;
            url=result.url;
        }else {
            name=cardInfo.skuName;
            // An empty skuPrice leaves prise as "". Otherwise "￥0.00" parses to 0 and gives "",
            // "￥59.9" becomes "¥59.9", and a value that won't parse is shown as is.
            if (TextUtils.isEmpty(cardInfo.skuPrice)) {
            } else {
                try {
                    if(Float.valueOf(cardInfo.skuPrice.replace("￥", ""))<=0){
                        prise="";
                    }else {
                        prise = cardInfo.skuPrice.replace("￥", "¥");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    prise=cardInfo.skuPrice;
                }
            }
            imageurl = cardInfo.skuUrl;
            // Cart rows use the product image url as their link.
            url=imageurl;
        }

        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
        options.showImageOnLoading(R.drawable.sh_grayplaceholder_big);
        JDImageUtils.displayImage(imageurl, holder.pic, options);

        // Order id and time always come from result, which for cart rows is the blank placeholder
        // when resultList is empty.
        holder.order.setText(String.format(context.getResources().getString(R.string.tab_order), result.orderId));
        holder.prise.setText(prise);
        holder.name.setText(name);
        holder.date.setText(DateUtils.getFromatDate(result.time,"yyyy-MM-dd HH:mm"));

        // This runs after the status-based VISIBLE above, so for flags other than 0 the badge ends
        // up hidden whatever the status.
        if(flag==0){
            holder.tab_line_order.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.VISIBLE);
        }
        else {
            holder.tab_line_order.setVisibility(View.GONE);
            holder.state.setVisibility(View.GONE);
        }

        // Copied into final locals so the click listener captures this row's values.
        final String orderId = result.orderId;
        if(flag==0){
            pid = "";
            try {
                // Only the first product's pid is used. Any exception just leaves pid empty.
                if(result.products != null && result.products.size() > 0
                        && result.products.get(0) != null && !TextUtils.isEmpty(result.products.get(0).pid)){
                    pid = result.products.get(0).pid;
                }
            } catch (Exception e){
            }
            // For order rows, the url sent on click is built from a string resource: orderId
            // alone, or orderId plus pid when a pid exists.
            if(TextUtils.isEmpty(pid)){
                url = context.getResources().getString(R.string.sendOrderInfoWithoutWare, orderId);
            }else{
                url = context.getResources().getString(R.string.sendOrderInfo, orderId, pid);
            }
        }else if (flag == 1){
            pid = result.pid;
        }else if(cardInfo != null) {
            pid = cardInfo.skuId;
        }else {
            pid = "";
        }
        final String finalWareId = pid;
        final String finalUrl = url;
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch below that handles an entity calls dismissDialog, so that callback
                // must be set before such an entity is used.
                if(entity != null && entity instanceof ChatDownBooleanEvent){
                    //邀评
                    ProductOrderTmp tmp = new ProductOrderTmp();
                    tmp.orderId = orderId;
                    tmp.wareId = finalWareId;
                    tmp.content = finalUrl;
                    sendJimiMessage(entity,chattingState,tmp);
                    dismissDialog.dismissDialog(position);
                }else if(entity != null && entity instanceof ChatDownSkillGroupEntity){
                    //根据二级交互，判断当前应该修改chattingState里哪个属性的值
                    ChatDownSkillGroupEntity entity = (ChatDownSkillGroupEntity) OrderBottomAdapter.this.entity;
                    // secondOperation "1" records the order id. "2" and "3" both record the
                    // product id. Null ids are stored as "", and the value is mirrored into
                    // mNewChatInfo when that map exists.
                    if("1".equals(entity.secondOperation)){//修改orderId
                        chattingState.mOrderId = orderId == null ? "" : orderId;
                        if(chattingState != null && chattingState.mNewChatInfo != null){
                            chattingState.mNewChatInfo.put("orderId", orderId == null ? "" : orderId);
                        }
                    }else if("2".equals(entity.secondOperation)){//修改pid
                        chattingState.mPid = finalWareId == null ? "" : finalWareId;
                        if(chattingState != null && chattingState.mNewChatInfo != null){
                            chattingState.mNewChatInfo.put("pid", finalWareId == null ? "" : finalWareId);
                        }
                    }else if("3".equals(entity.secondOperation)){
                        chattingState.mPid = finalWareId == null ? "" : finalWareId;
                        if(chattingState != null && chattingState.mNewChatInfo != null){
                            chattingState.mNewChatInfo.put("pid", finalWareId == null ? "" : finalWareId);
                        }
                    }
                    dismissDialog.dismissDialog(position);
                }else if(entity != null && entity instanceof ChatDownAutoTransferEntity){
                    //根据二级交互，修改chattingState中orderId或者pid的值
                    ChatDownAutoTransferEntity entity = (ChatDownAutoTransferEntity) OrderBottomAdapter.this.entity;
                    if("1".equals(entity.secondOperation)){
                        chattingState.mOrderId = orderId == null ? "" : orderId;
                    }else if("2".equals(entity.secondOperation)
                            || "3".equals(entity.secondOperation)){
                        chattingState.mPid = finalWareId == null ? "" : finalWareId;
                    }
                    dismissDialog.dismissDialog(position);
                }else{
                    // With no matching entity, the click goes to the external listener, which must
                    // be set.
                    listener.OnItemClick(position);
                }
                // Runs after whichever branch ran, so the product list's click marks are refreshed
                // on every tap.
                click(position);
            }
        });
    }
    /**
     * Returns "¥" + the input for positive numbers and "" for anything else. Parse errors are
     * swallowed into "".
     */
    private String formatPrise(String prise){
        String perResult2 = "";
        try{
            if (TextUtils.isEmpty(prise)) {
            } else {
                if(Float.valueOf(prise)<=0){
                    perResult2="";
                }else {
                    perResult2 = "¥" + prise;
                }
            }
        }catch (Exception e){

        }
        return perResult2;
    }

    /**
     * Field names matter: sendJimiMessage looks them up by reflection using the button's cbData
     * key names, such as "orderId" or "content".
     */
    public class ProductOrderTmp{
        public String wareId;
        public String orderId;
        //点击后获取的信息 等同于原来的url
        public String content;

        @Override
        public String toString() {
            return "ProductOrderTmp{" +
                    "wareId='" + wareId + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    /**
     * Builds a TcpUpAsk carrying tmp.content, attaches callback data taken from the button whose
     * btnType is "4", and posts both as a ChattingEvent.
     */
    final  void sendJimiMessage(MessageShowBaseEntity bean, ChattingState state, ProductOrderTmp tmp) {
        int position = -1;
        //如果bean为null或者状态为null，则无法发送消息
        if(bean == null || state == null || bean.templateData == null
                || !(bean.templateData instanceof JIMIBooleanTemplateData)){
            return;
        }
        JIMIBooleanTemplateData temp = (JIMIBooleanTemplateData) bean.templateData;
        if(temp.tplData == null || temp.tplData.btns == null){
            return;
        }
        //判断取哪个按钮的cbData
        if(temp.tplData.btns.size() >= 2){
            if("4".equals(temp.tplData.btns.get(0).btnType)){
                position = 0;
            }else if("4".equals(temp.tplData.btns.get(1).btnType)){
                position = 1;
            }
        }else if(temp.tplData.btns.size() > 0 && "4".equals(temp.tplData.btns.get(0).btnType)){
            position = 0;
        }
        if(bean == null || state == null || temp.tplData == null || temp.tplData.btns == null || position < 0
                || temp.tplData.btns.get(position) == null || temp.tplData.btns.get(position).cbData == null
                || bean.packet == null || !(bean.packet instanceof TcpDownAnswer)){
            return;
        }
        TcpDownAnswer packet = (TcpDownAnswer) bean.packet;
        // The up message is built from the ChattingState's user, group, vender, pid, order and
        // entry values, with tmp.content as a text body.
        TcpUpAsk upAsk = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(state.mUser, tmp.content, state.mGroupId,
                state.mVenderId, state.mPid, state.mOrderId, state.mEntry, state.mVenderAppId, "text");
        // When the down packet says direct reception is on, the reply goes back to the sender, so
        // from and to are swapped field by field.
        if (packet.body != null && packet.body.chatinfo != null && packet.body.chatinfo.bworktable) {
            //如果下行直接接待开启，则上行需要反转from to
            upAsk.to.app = packet.from.app;
            upAsk.to.clientType = packet.from.clientType;
            upAsk.to.pin = packet.from.pin;

            upAsk.from.app = packet.to.app;
            upAsk.from.clientType = packet.to.clientType;
            upAsk.from.pin = packet.to.pin;
        }
        //如果点击按钮该tpl的消息包action.code存在，则带上这个code
        if(!TextUtils.isEmpty(packet.body.action.code)){
            upAsk.body.action.code = packet.body.action.code;
        }
        List<String> keys;
        Map<String,Object> dataMap;
        // keys names the ProductOrderTmp fields to copy. defaultData holds preset callback values.
        if(temp.tplData.btns.get(position) != null && temp.tplData.btns.get(position).cbData != null){
            keys = temp.tplData.btns.get(position).cbData.keys;
            dataMap = temp.tplData.btns.get(position).cbData.defaultData;
        }else{
            keys = null;
            dataMap = null;
        }

        Map<String,Object> chatData;
        if(dataMap == null){
            chatData = new LinkedTreeMap<>();
        }else{
            // chatData is the button's own defaultData map when there is one, so the puts below
            // write into it and stay there for later clicks.
            chatData = dataMap;
        }
        //按keys中的名字读取ProductOrderTmp对应成员的值，写入chatData
        try {
            if(keys != null){
                for (int i = 0;i < keys.size();i++){
                    // A key with no matching field throws NoSuchFieldException. The catch at the
                    // end then stops the method, and no event is posted. For example, key "wareId"
                    // copies tmp.wareId.
                    Field field = tmp.getClass().getDeclaredField(keys.get(i));
                    field.setAccessible(true);
                    Object obj = field.get(tmp);
                    LogUtils.d(TAG,"get field-->" + keys.get(i) + "   value-->" + obj);
                    chatData.put(keys.get(i), obj);
                }
            }

            // cbData and updata are added only when non-empty, so the JSON may be just "{}".
            JSONObject json = new JSONObject();
            if (!chatData.isEmpty()) {
                JSONObject jsonData = new JSONObject(GsonFactory.getInstance().toJson(chatData));
                json.put("cbData",jsonData);
            }
            if (packet.body.updata != null && !packet.body.updata.isEmpty()) {
                JSONObject jsonData = new JSONObject(GsonFactory.getInstance().toJson(packet.body.updata));
                json.put("updata",jsonData);
            }
            LogUtils.d(TAG,"result chatInfo:" + json);
            // The upAsk and JSON are handed to EventBus subscribers under the
            // "send_chat_message_42" command, keyed by the state's EVENT_ID.
            EventBus.getDefault().post(new ChattingEvent(
                    state.EVENT_ID, "send_chat_message_42",
                    upAsk, json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets click to true only on the product at this position and false on every other product.
     * With an empty product list nothing changes, but all rows are still rebound.
     */
    final void click(int position) {
        for (int i = 0; i < productInfosList.size(); i++) {
            if (position == i) {
                productInfosList.get(i).click = true;
            } else {
                productInfosList.get(i).click = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Flags 0 and 1 count order results, and every other flag counts cart products, matching
        // the split in onBindViewHolder.
        if(flag==0||flag==1) {
            return resultList.size();
        }
        else {
            return productInfosList.size();
        }
    }

    /**
     * Returns the raw entry backing a row for the current flag. A position outside that list
     * throws from List.get.
     */
    public Object getItemObject(int position) {
        if(flag==0||flag==1){
            return resultList.get(position);
        }
        return productInfosList.get(position);
    }
}
