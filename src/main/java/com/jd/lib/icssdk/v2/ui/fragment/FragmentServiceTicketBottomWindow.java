/*
 * Shows the after-sales service tickets carried by a received chat message in a bottom-anchored
 * dialog, and sends a chat message for whichever ticket the user taps. Callers create an instance
 * with getInstance, then call showBottomWindow with the context, chat state and ticket entity, and
 * only then show the dialog. That call stores the state and builds the list adapter that initView
 * later attaches. Tapping a row calls sendJimiMsg, which builds an outgoing TcpUpAsk, fills its
 * JSON data and posts it on EventBus as a ChattingEvent. The row's click listener then dismisses
 * the dialog.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.voiceUtils.ToastUtil;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.Template.JimiServiceTicketTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownServiceTicketEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.common.utils.JDImageUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpAsk;

import org.json.JSONObject;

public class FragmentServiceTicketBottomWindow extends DialogFragment {

    private final String TAG = "FragmentServiceTicketBottomWindow";
    private TextView tv_tip;
    private ListView listView;
    private ImageView ivClose;
    private View clickView;
    private BaseAdapter mAdapter;
    /**
     * Shared by the adapter and the list's item click listener; a null list makes the adapter
     * report zero rows.
     */
    List<JimiServiceTicketTemplateData.Data> listData;

    public static FragmentServiceTicketBottomWindow getInstance(){
        return new FragmentServiceTicketBottomWindow();
    }

    /**
     * Assigned only in showBottomWindow; the adapter uses it for inflation and string lookup, and
     * sendJimiMsg uses it for the message text.
     */
    Context mContext;
    private ChattingState mChattingState;

    /**
     * Must be called with a ticket entity before the dialog's view is created, because initView
     * reads mAdapter set here; with any other template type nothing is assigned.
     */
    public void showBottomWindow(final Context context,final ChattingState chattingState, final ChatDownServiceTicketEntity entity){
        // On any null argument nothing is stored and mAdapter stays unset, so the list later shows
        // no rows.
        if(context == null || chattingState == null || entity == null)
            return;

        // Only ticket templates are handled; for any other template the context, state, list and
        // adapter all stay unassigned.
        if(entity.templateData instanceof JimiServiceTicketTemplateData){
            JimiServiceTicketTemplateData data = (JimiServiceTicketTemplateData) entity.templateData;

            mContext = context;
            mChattingState = chattingState;

            listData = data.tplData.data;

            mAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return listData == null ? 0 : listData.size();
                }

                @Override
                public Object getItem(int position) {
                    return listData.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    // Recycled rows keep their looked-up views in the tag, so findViewById runs
                    // only when a row is first inflated.
                    if(convertView == null){
                        holder =new ViewHolder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_service_ticket, null);
                        holder.tv_card_service_ticket_number = (TextView) convertView.findViewById(R.id.card_service_ticket_number);
                        holder.tv_card_service_ticket_time = (TextView) convertView.findViewById(R.id.card_service_ticket_time);
                        holder.tv_service_ticket_card_introduction = (TextView) convertView.findViewById(R.id.service_ticket_card_introduction);
                        holder.tv_service_ticket_card_order = (TextView) convertView.findViewById(R.id.service_ticket_card_order);
                        holder.service_ticket_card_img = (SimpleDraweeView) convertView.findViewById(R.id.service_ticket_card_img);
                        convertView.setTag(holder);
                    }else{
                        holder = (ViewHolder) convertView.getTag();
                    }
                    final JimiServiceTicketTemplateData.Data item = (JimiServiceTicketTemplateData.Data) getItem(position);
                    // The label from the resource is followed directly by the ticket id, for
                    // example label plus afsId 123 giving the label then "123".
                    holder.tv_card_service_ticket_number.setText(mContext.getString(R.string.serviceTicketNo)+item.afsId);
                    holder.tv_card_service_ticket_time.setText(MessageShowUitl.timeLong2Str(item.dateSubmit));
                    holder.tv_service_ticket_card_introduction.setText(item.wareName);
                    holder.tv_service_ticket_card_order.setText(mContext.getString(R.string.orderNo)+item.orderId);
                    JDImageUtils.displayImage(item.imagePath, holder.service_ticket_card_img);

                    // The listener is set again on every bind, so a recycled row sends the item
                    // now at its position rather than the one it was first built for.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the entity captured from the showBottomWindow call, so the
                            // reply is tied to the message that opened the dialog.
                            sendJimiMsg(entity, item);
                            dismiss();
                        }
                    });
                    return convertView;
                }
            };
        }
    }

    /**
     * 选择售后单，发送消息
     * @param entity
     * @param data
     */
    final void sendJimiMsg(ChatDownServiceTicketEntity entity, JimiServiceTicketTemplateData.Data data ){
        // Only a received TcpDownAnswer packet can be answered, because its action code and updata
        // are read below.
        if(entity == null || mChattingState == null || data == null || entity.packet == null
                || !(entity.packet instanceof TcpDownAnswer))
            return ;

        TcpDownAnswer packet = (TcpDownAnswer) entity.packet;

        // The message text comes from a resource formatted with the ticket's afsId and orderId;
        // the chat routing values all come from mChattingState.
        TcpUpAsk msg = (TcpUpAsk) ServiceManager.getInstance().sendChatMsg42(mChattingState.mUser, mContext.getString(R.string.service_ticket_content,data.afsId,data.orderId),mChattingState.mGroupId
                , mChattingState.mVenderId, mChattingState.mPid, mChattingState.mOrderId,  mChattingState.mEntry, mChattingState.mVenderAppId, "text");

        // carry the action code of the received packet over to the outgoing one
        if (!TextUtils.isEmpty(packet.body.action.code)){
            msg.body.action.code = packet.body.action.code;
        }

        //设置msg.body.data
        Map cbData = null;
        List<String> keys = null;
        JimiServiceTicketTemplateData templateData = (JimiServiceTicketTemplateData) entity.templateData;

        // Without cbData there are no keys to copy and no default map, so only the new empty map
        // below is used.
        if (templateData.tplData.cbData != null){
            keys = templateData.tplData.cbData.keys;
            // Values found by reflection are put into this same defaultData object, so the
            // template's own map gains the copied entries.
            cbData = (Map) templateData.tplData.cbData.defaultData;
        }
        if (cbData == null){
            // Gson's LinkedTreeMap keeps insertion order, so keys appear in the order they were
            // added.
            cbData = new LinkedTreeMap<>();
        }

        try {

            // Each key names a field of the tapped item; for example, keys afsId and orderId add
            // both values to cbData next to any defaults.
            if (keys != null){
                Field f;
                for (int i = 0; i < keys.size(); ++i){
                    // getDeclaredField finds only fields declared on the item's own class; an
                    // unknown key throws, and the catch below then skips posting entirely.
                    f = data.getClass().getDeclaredField(keys.get(i));
                    f.setAccessible(true);
                    Object attributeValue = f.get(data);
                    LogUtils.d(TAG, "get field-->" + keys.get(i) + "   value-->"+attributeValue);
                    cbData.put(keys.get(i), attributeValue);
                }
            }

            //pack jsonOb
            JSONObject resultData = new JSONObject();
            JSONObject chatInfo = new JSONObject();
            // cbData goes into chatInfo only when it has entries, so an empty map leaves the key
            // out.
            if (!cbData.isEmpty()){
                JSONObject cbDataOB = new JSONObject(GsonFactory.getInstance().toJson(cbData));
                chatInfo.put("cbData", cbDataOB);
            }
            // The received packet's updata is passed back unchanged in chatInfo.
            if (packet.body.updata != null && !packet.body.updata.isEmpty()){
                JSONObject updataOB = new JSONObject(GsonFactory.getInstance().toJson(packet.body.updata));
                chatInfo.put("updata", updataOB);
            }
            // The tapped item is serialized with Gson, and each of its top-level keys is copied
            // into resultData.
            JSONObject responedDataOb = new JSONObject(GsonFactory.getInstance().toJson(data));
            Iterator<String> itKey = responedDataOb.keys();
            while (itKey.hasNext()){
                String k = itKey.next();
                resultData.put(k, responedDataOb.opt(k));
            }
            // Added after the copy, so this marker replaces any item field with the same name.
            resultData.put("templateDataType","single_service_ticket");
            msg.body.data = resultData.toString();

            // send packet
            LogUtils.d(TAG, "result data:"+resultData);
            LogUtils.d(TAG, "result chatInfo:"+chatInfo);
            // Sending is handed off through an event carrying the built message and chatInfo as a
            // string, rather than written to the connection here.
            EventBus.getDefault().post(new ChattingEvent(mChattingState.EVENT_ID, "send_chat_message_42", msg, chatInfo.toString()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and applies the BottomWindow style before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.BottomWindow);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_dialog_menu_more, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_tip = (TextView)view.findViewById(R.id.tv_tip);
        listView = (ListView)view.findViewById(R.id.listView);
        ivClose = (ImageView)view.findViewById(R.id.iv_close);
        // The close icon and clickView both dismiss without sending anything.
        clickView = view.findViewById(R.id.click_view);

        tv_tip.setText(view.getContext().getString(R.string.serviceTicketDialogTip));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Shows the item's string form as a toast.
                ToastUtil.showShortToast(""+listData.get(i));
            }
        });

        // mAdapter is null unless showBottomWindow ran with a ticket entity, and then the list is
        // empty.
        listView.setAdapter(mAdapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);

    }

    @Override
    public void onStart() {

        super.onStart();
        // The dialog and its window exist only after super.onStart, so the layout is adjusted here
        // rather than in onCreateDialog.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 去掉左右的空隙
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Both dimensions match the parent, so the window fills the screen while its gravity keeps
        // content at the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Caches one row's views; it is stored as the row's tag and reused when the row is recycled.
     */
    public final class ViewHolder{
        SimpleDraweeView service_ticket_card_img;
        TextView tv_card_service_ticket_number;
        TextView tv_card_service_ticket_time;
        TextView tv_service_ticket_card_introduction;
        TextView tv_service_ticket_card_order;
    }

}
