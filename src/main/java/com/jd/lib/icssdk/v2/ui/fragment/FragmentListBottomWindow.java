/*
 * Shows a bottom-anchored dialog whose list content is picked by an integer type from a chat
 * message entity: delivery steps (11 and 18), product choice (12), order choice (13), package
 * choice (14) and picture-text items (16). The caller must call showBottomWindow before the
 * fragment is shown, because initView, run from onCreateView, reads the context, type, entity and
 * chattingState stored there. Row clicks either open the row's action link or dismiss the dialog
 * and send a card-click chat message carrying the chosen row as JSON. For type 13 the order list
 * is loaded page by page over HTTP. The page counter orderPage and the in-flight flag orderLoading
 * are shared by onResume, the scroll listener, the retry click and the HTTP callbacks, and the
 * callbacks post every view change back to the main thread.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;
import com.jd.lib.icssdk.v2.model.entity.Template.AllRoadCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.OrderListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.PackListJimiTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.PictureTextTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductListTemplateData;
import com.jd.lib.icssdk.v2.model.entity.Template.RoadCardTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.AllRoadListBottomAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.OrderListJimiBottomAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.PackListJimiBottomAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.PictureTextBottomAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.ProductListJimiBottomAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.RoadListBottomAdapter;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.jd.lib.icssdk.v2.utils.ChatMessageSender;
import com.jd.lib.icssdk.v2.utils.DataUtils;
import com.jd.lib.icssdk.v2.utils.JsonUtils;
import com.jd.lib.icssdk.v2.utils.ProtocolUtils;
import com.jd.lib.icssdk.v2.utils.SchemeDispatcherSDK;
import com.jd.lib.icssdk.v2.utils.ToastUtils;
import com.weltetia.common.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;
import jd.cdyjy.jimcore.tcp.protocol.TcpChatMessageBody;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownAnswer;

import okhttp3.Http;
import okhttp3.callback.JsonCallBack;

/**
 * The dialog implements View.OnClickListener, but each real click is handled by the anonymous
 * listeners set up in initView.
 */
public class FragmentListBottomWindow extends DialogFragment implements View.OnClickListener {
    /**
     * The log tag is the runtime class name, so a subclass would log under its own name.
     */
    String                      TAG          = getClass().getName();
    /**
     * This context comes from showBottomWindow, not from getActivity. It is used for resources,
     * adapters and link dispatch.
     */
    Context                     context;
    RecyclerView                recyclerView;
    private HtmlTextView        titleMessage;
    private View                titleMessageLine;
    private HtmlTextView        cardOrderNumber;
    ChattingState               chattingState;
    /**
     * Selects the branch in initView. The value 13 also turns on paging in onResume and the page
     * reset in the two close handlers.
     */
    int                         type;
    /**
     * Holds the empty, loading or retry tip for the list. It is also passed to getOrderInfo as the
     * view whose visibility and tip text that method switches.
     */
    View                        noneView;
    int                         orderPage    = 1;              //订单查询，翻页分页
    /**
     * Set just before an order request starts and cleared in both HTTP callbacks. Being volatile,
     * a write made on the callback's thread is seen by the main-thread checks in onResume and the
     * scroll listener.
     */
    volatile boolean            orderLoading = false;
    /**
     * Created only in the type-13 branch of initView. It stays null for every other type, which is
     * why onResume guards on type before using it.
     */
    OrderListJimiBottomAdapter  mOrderListJimiBottomAdapter;
    /**
     * The chat message being shown. Each branch casts its packet to TcpDownAnswer and its
     * templateData to the template class that matches the type.
     */
    private MessageShowBaseEntity entity;

    /**
     * Builds the fragment without an arguments bundle, so all inputs live only in the fields that
     * showBottomWindow sets.
     */
    public static FragmentListBottomWindow getInstance() {
        FragmentListBottomWindow dialog = new FragmentListBottomWindow();
        return dialog;
    }

    /**
     * Only stores the inputs and does not display anything. The caller still shows the fragment,
     * and this call has to come first because initView reads all four fields.
     */
    public void showBottomWindow(Context context, ChattingState chattingState, int type, MessageShowBaseEntity entity) {
        this.chattingState = chattingState;
        this.context = context;
        this.type = type;

        this.entity = entity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built in onCreateDialog.
        // STYLE_NO_TITLE drops the title bar and BottomWindow supplies the theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
    }

    /**
     * Deliberately empty; no view registers this fragment as its click listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment puts the returned view into its dialog
        // itself.
        View view = inflater.inflate(R.layout.jd_ics_sdk_chat_layout_mode_list_dialog, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests the current orderPage, unless a request is still in flight, so
        // returning to a shown dialog fetches the next page rather than reloading page 1.
        if (type == 13 && !orderLoading) {
            getOrderInfo(noneView, mOrderListJimiBottomAdapter, orderPage);
        }
    }

    private void initView(View view) {
        // Both the area outside the sheet and the close icon reset orderPage to 1 for type 13
        // before dismissing. If this instance is shown again, onResume then requests page 1, and
        // getOrderInfo replaces the list instead of appending to it.
        view.findViewById(R.id.click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 13) {
                    orderPage = 1;
                }
                dismiss();
            }
        });
        view.findViewById(R.id.close_dialog_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 13) {
                    orderPage = 1;
                }
                dismiss();
            }
        });
        titleMessage = (HtmlTextView) view.findViewById(R.id.title_message);

        cardOrderNumber = (HtmlTextView) view.findViewById(R.id.card_order_number);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        // The vertical LinearLayoutManager is what the type-13 scroll listener casts to when it
        // finds the last fully visible row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        noneView = view.findViewById(R.id.tab_none);
        // The tip starts hidden. Only type 13 and unknown types make it visible again below.
        noneView.setVisibility(View.GONE);
        titleMessageLine = (View) view.findViewById(R.id.title_message_line);
        // The divider under the title starts visible. Only type 16 may hide it, depending on
        // whether its message is empty.
        titleMessageLine.setVisibility(View.VISIBLE);

        if (type == 11) {          //卡片型 物流
            // For delivery steps, the packet body is kept so its source can be passed along when a
            // step's link is opened. The adapter is built straight from tplData.flows.
            final TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
            RoadCardTemplateData data = (RoadCardTemplateData) entity.templateData;
            final RoadListBottomAdapter roadListBottomAdapter = new RoadListBottomAdapter(context, data.tplData.flows);
            recyclerView.setAdapter(roadListBottomAdapter);
            cardOrderNumber.setVisibility(View.VISIBLE);
            titleMessage.setVisibility(View.VISIBLE);
            noneView.setVisibility(View.GONE);
            // The title falls back to a fixed text when message is empty. The second header line
            // shows desc, or the no-data string when desc is empty.
            if (data != null && data.tplData != null && !TextUtils.isEmpty(data.tplData.message)) {
                titleMessage.setTextSupportHtml(data.tplData.message);
            } else {
                titleMessage.setTextSupportHtml("信息详情");
            }
            if (data != null && data.tplData != null && !TextUtils.isEmpty(data.tplData.desc)) {//订单号
                cardOrderNumber.setTextSupportHtml(data.tplData.desc);
            } else {
                cardOrderNumber.setTextSupportHtml(context.getResources().getString(R.string.nodata_now));
            }
            // A click runs only when the row holder stored in the view's tag reports the same
            // position as the click. This ignores a view that has since been rebound to another
            // row. DataUtils.isFastClick(0) then drops repeated taps.
            roadListBottomAdapter.setOnItemClickListener(new RoadListBottomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (v != null) {
                        RoadListBottomAdapter.ViewHolder tag = (RoadListBottomAdapter.ViewHolder) v.getTag();
                        if (tag != null && tag.position == position) {
                            if (DataUtils.isFastClick(0)) {
                                return;
                            }
                            // A step with an empty stepAction does nothing. Otherwise the link is
                            // opened through ProtocolUtils with the message source and zeros for
                            // the remaining arguments.
                            if (!TextUtils.isEmpty(roadListBottomAdapter.getFlows().get(position).stepAction)) {
                                String stepAction = roadListBottomAdapter.getFlows().get(position).stepAction;
                                if (!TextUtils.isEmpty(stepAction)) {
                                    ProtocolUtils.startActivityForProtocol(context, stepAction, body.getSource(), 0, 0, 0, 0);
                                }
                            }
                        }
                    }
                }
            });
        } else if (type == 12) {  //12 商品选择
            // For product choice, the adapter receives the entity, chattingState and the
            // tplData.data list. The order number line is hidden, and the title is greyed with a
            // fixed fallback text.
            final TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
            ProductListTemplateData data = (ProductListTemplateData) entity.templateData;
            final ProductListJimiBottomAdapter productListJimiBottomAdapter = new ProductListJimiBottomAdapter(context, entity, chattingState, data.tplData.data);
            cardOrderNumber.setVisibility(View.GONE);
            noneView.setVisibility(View.GONE);
            if (data != null && data.tplData != null && !TextUtils.isEmpty(data.tplData.message)) {
                titleMessage.setTextSupportHtml(data.tplData.message);
            } else {
                titleMessage.setTextSupportHtml("请您选择要咨询的商品");
            }
            titleMessage.setTextColor(getResources().getColor(R.color.c_local_666666));
            recyclerView.setAdapter(productListJimiBottomAdapter);
            // Only clicks coming from a TextView in a row count. Once the position check and
            // debounce pass, the dialog is dismissed and the chosen product is sent as a
            // card-click message.
            productListJimiBottomAdapter.setOnItemClickListener(new ProductListJimiBottomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    if (v != null) {
                        if (v instanceof TextView) {
                            ProductListJimiBottomAdapter.ViewHolder tag = (ProductListJimiBottomAdapter.ViewHolder) v.getTag();
                            if (tag.position == pos) {
                                if (DataUtils.isFastClick(0)) {
                                    return;
                                }
                                //点击事件
                                dismiss();
                                ProductListTemplateData.TplDataBean.DataBean dataBean = productListJimiBottomAdapter.getProductList().get(pos);
                                // The card-click message carries the visitor from chattingState,
                                // the body's bizId, msgType and source, the entity's tid, a fixed
                                // label string and the product serialised to JSON.
                                ChatMessageSender.sendMsgCardClickMsgByH5Interface(FragmentListBottomWindow.this.getActivity(), chattingState.mCilentVisitor, body.getBizId(), body.getMsgType(), body.getSource(), entity.tid, context.getResources().getString(R.string.jd_ics_card_click_msg_product_select), JsonUtils.dataToString(dataBean, ProductListTemplateData.TplDataBean.DataBean.class));
                            }
                        }

                    }
                }
            });
        } else if (type == 13) {      //13  订单牌照选择
            // The title uses OrderListJimiTemplateData.message with a fixed fallback.
            // OrderJimiTemplateData always gets the fixed text, and any other template type leaves
            // the title as inflated.
            final TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
            if (entity.templateData instanceof OrderListJimiTemplateData) {
                OrderListJimiTemplateData data = (OrderListJimiTemplateData) entity.templateData;
                if (data != null && data.tplData != null && !TextUtils.isEmpty(data.tplData.message)) {
                    titleMessage.setTextSupportHtml(data.tplData.message);
                } else {
                    titleMessage.setTextSupportHtml("请您选择要咨询的订单");
                }
            } else if (entity.templateData instanceof OrderJimiTemplateData) {
                titleMessage.setTextSupportHtml("请您选择要咨询的订单");
            }
            cardOrderNumber.setVisibility(View.GONE);
            // The tip is shown with the loading text because the adapter starts with no rows. The
            // first page is not requested here but in onResume, which runs after the view is
            // created.
            noneView.setVisibility(View.VISIBLE);
            titleMessage.setTextColor(getResources().getColor(R.color.c_local_666666));
            // This adapter is built without a list. Rows arrive later through setOrdersBeanList
            // for page 1 and addOrdersBeanList for later pages.
            mOrderListJimiBottomAdapter = new OrderListJimiBottomAdapter(context, chattingState, entity);
            recyclerView.setAdapter(mOrderListJimiBottomAdapter);
            // Works the same way as the product click: a TextView source, a matching position and
            // the debounce, then dismiss and a card-click message with the selected WaresBean as
            // JSON.
            mOrderListJimiBottomAdapter.setOnItemClickListener(new OrderListJimiBottomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    if (v != null) {
                        if (v instanceof TextView) {
                            OrderListJimiBottomAdapter.ViewHolder tag = (OrderListJimiBottomAdapter.ViewHolder) v.getTag();
                            if (tag.position == pos) {
                                if (DataUtils.isFastClick(0)) {
                                    return;
                                }
                                dismiss();
                                //点击事件
                                WaresBean ordersBean = mOrderListJimiBottomAdapter.getOrdersBeanList().get(pos);
                                ChatMessageSender.sendMsgCardClickMsgByH5Interface(FragmentListBottomWindow.this.getActivity(), chattingState.mCilentVisitor, body.getBizId(), body.getMsgType(), body.getSource(), entity.tid, context.getResources().getString(R.string.jd_ics_card_click_msg_order_select), JsonUtils.dataToString(ordersBean, WaresBean.class));
                            }
                        }

                    }
                }
            });
            TextView noDataTextView = (TextView) noneView.findViewById(R.id.state_tip);
            noDataTextView.setText(context.getResources().getString(R.string.ics_tab_data_getting));


            // Paging trigger. With 10 rows loaded, a scroll-state change while position 9 is fully
            // visible requests orderPage again, unless a request is still in flight.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The cast is checked with instanceof, but initView installs a
                    // LinearLayoutManager, so the paging branch runs for this list.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //判断是当前layoutManager是否为LinearLayoutManager
                    // 只有LinearLayoutManager才有查找第一个和最后一个可见视图位置的方法
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;

                        //获取最后一个完全显示的itemPosition
                        int lastItemPosition = linearManager.findLastCompletelyVisibleItemPosition();
                        int itemCount = linearManager.getItemCount();
                        // Requiring itemCount > 0 keeps an empty list from starting a fetch here;
                        // the empty case is left to onResume and the retry click. Example: with 20
                        // rows and row 19 fully visible when scrolling stops, the current
                        // orderPage is requested.
                        if (itemCount > 0 && lastItemPosition == (itemCount - 1) && !orderLoading) {//如果最后一个完全显示的的itemPosition等于adapter的itemCount，则判定为到最底部
                            getOrderInfo(noneView, mOrderListJimiBottomAdapter, orderPage);

                        }
                    }
                }
            });

        } else if (type == 14) {//14包裹选择
            // For package choice, the adapter gets tplData.data together with the entity and
            // chattingState. The header looks the same as in the product branch.
            final TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
            PackListJimiTemplateData data = (PackListJimiTemplateData) entity.templateData;
            cardOrderNumber.setVisibility(View.GONE);
            noneView.setVisibility(View.GONE);
            if (data != null && data.tplData != null && !TextUtils.isEmpty(data.tplData.message)) {
                titleMessage.setTextSupportHtml(data.tplData.message);
            } else {
                titleMessage.setTextSupportHtml("请您选择要咨询的商品");
            }
            titleMessage.setTextColor(getResources().getColor(R.color.c_local_666666));
            final PackListJimiBottomAdapter packListJimiBottomAdapter = new PackListJimiBottomAdapter(context, chattingState, entity, data.tplData.data);
            recyclerView.setAdapter(packListJimiBottomAdapter);
            packListJimiBottomAdapter.setOnItemClickListener(new PackListJimiBottomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    if (v != null) {
                        if (v instanceof TextView) {
                            PackListJimiBottomAdapter.ViewHolder tag = (PackListJimiBottomAdapter.ViewHolder) v.getTag();
                            if (tag.position == pos) {
                                if (DataUtils.isFastClick(0)) {
                                    return;
                                }
                                //点击事件
                                dismiss();
                                PackListJimiTemplateData.TplDataBean.DataBean dataBean = packListJimiBottomAdapter.getPackList().get(pos);
                                // The dialog is already dismissed at this point. A package with no
                                // products shows a short toast instead of sending a message, so
                                // the user simply ends up back in the chat.
                                if (dataBean.products != null && dataBean.products.size() > 0) {
                                    ChatMessageSender.sendMsgCardClickMsgByH5Interface(FragmentListBottomWindow.this.getActivity(), chattingState.mCilentVisitor, body.getBizId(), body.getMsgType(), body.getSource(), entity.tid, context.getResources().getString(R.string.jd_ics_card_click_msg_package_select), JsonUtils.dataToString(dataBean, PackListJimiTemplateData.TplDataBean.DataBean.class));
                                } else {
                                    ToastUtils.showToast(FragmentListBottomWindow.this.getActivity(), FragmentListBottomWindow.this.getResources().getString(R.string.ics_tab_none), Toast.LENGTH_SHORT);
                                }

                            }
                        }

                    }
                }
            });
        } else if (type == 16) {
            // When data, tplData or its item list is null, this whole branch is skipped. The list
            // then has no adapter and the tip stays hidden.
            PictureTextTemplateData data = (PictureTextTemplateData) entity.templateData;
            if (data != null && data.tplData != null && data.tplData.data != null) {
                cardOrderNumber.setVisibility(View.GONE);
                noneView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(data.tplData.message)) {
                    // The divider follows whether message is empty, while the title text itself
                    // comes from title, not from message.
                    titleMessageLine.setVisibility(View.GONE);
                } else {
                    titleMessageLine.setVisibility(View.VISIBLE);
                }
                titleMessage.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.tplData.title)) {
                    titleMessage.setTextSupportHtml(" ");
                } else {
                    titleMessage.setTextSupportHtml(data.tplData.title);
                }
                // Unlike the other types, this one uses black title text at 15dp instead of the
                // greyed style.
                titleMessage.setTextColor(context.getResources().getColor(R.color.c_000000));
                titleMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // A synthetic first row of type "1" holds desc, and the server items follow it.
                // Example: 3 server items give 4 adapter rows, and server item k sits at position
                // k+1.
                List<PictureTextTemplateData.TplDataBean.DataBean> tplData = new ArrayList<>();
                PictureTextTemplateData.TplDataBean.DataBean description = new PictureTextTemplateData.TplDataBean.DataBean();
                description.type = "1";
                description.content = data.tplData.desc;
                tplData.add(description);
                tplData.addAll(data.tplData.data);

                PictureTextBottomAdapter picTxtBottomAdapter = new PictureTextBottomAdapter(context, chattingState, entity, tplData);
                recyclerView.setAdapter(picTxtBottomAdapter);
                picTxtBottomAdapter.setOnItemClickListener(new PictureTextBottomAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        if (v != null) {
                            PictureTextBottomAdapter.ViewHolder tag = (PictureTextBottomAdapter.ViewHolder) v.getTag();
                            if (tag.position != pos) {
                                return;
                            }
                            if (DataUtils.isFastClick(0)) {
                                return;
                            }
                            // The adapter is read back from the RecyclerView to look up the
                            // clicked item. Its action is opened through SchemeDispatcherSDK,
                            // unlike delivery steps, which go through ProtocolUtils.
                            PictureTextBottomAdapter picTxtAdapter = (PictureTextBottomAdapter) recyclerView.getAdapter();
                            if (!TextUtils.isEmpty(picTxtAdapter.getPicTxts().get(pos).action)) {
                                String stepAction = picTxtAdapter.getPicTxts().get(pos).action;
                                if (!TextUtils.isEmpty(stepAction)) {
                                    SchemeDispatcherSDK.startSchemeForProtocol(context, stepAction);
                                }
                            }
                        }
                    }
                });
            }
        } else if (type == 15) {

        } else if (type == 18) {//全量物流信息
            // For the full delivery history, the title shows desc, but only when message is
            // non-empty. Otherwise it shows the fixed fallback.
            final TcpChatMessageBody body = ((TcpDownAnswer) entity.packet).body;
            AllRoadCardTemplateData data = (AllRoadCardTemplateData) entity.templateData;
            final AllRoadListBottomAdapter roadListBottomAdapter = new AllRoadListBottomAdapter(context, data.tplData.flows);
            recyclerView.setAdapter(roadListBottomAdapter);
            cardOrderNumber.setVisibility(View.VISIBLE);
            titleMessage.setVisibility(View.VISIBLE);
            noneView.setVisibility(View.GONE);
            if (data != null && data.tplData != null && !TextUtils.isEmpty(data.tplData.message)) {
                titleMessage.setTextSupportHtml(data.tplData.desc);//全量物流，第一个字段改这个
            } else {
                titleMessage.setTextSupportHtml("信息详情");
            }
            // The order number line was made visible above and is hidden again here, so it ends up
            // hidden for this type.
            cardOrderNumber.setVisibility(View.GONE);
            // Step clicks behave as in type 11: a tag position check, the debounce, then
            // ProtocolUtils with the body's source when stepAction is not empty.
            roadListBottomAdapter.setOnItemClickListener(new AllRoadListBottomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (v != null) {
                        AllRoadListBottomAdapter.ViewHolder tag = (AllRoadListBottomAdapter.ViewHolder) v.getTag();
                        if (tag != null && tag.position == position) {
                            if (DataUtils.isFastClick(0)) {
                                return;
                            }
                            if (!TextUtils.isEmpty(roadListBottomAdapter.getFlows().get(position).stepAction)) {
                                String stepAction = roadListBottomAdapter.getFlows().get(position).stepAction;
                                if (!TextUtils.isEmpty(stepAction)) {
                                    ProtocolUtils.startActivityForProtocol(context, stepAction, body.getSource(), 0, 0, 0, 0);
                                }
                            }
                        }
                    }
                }
            });
        } else {

            // An unknown type sets no adapter and only shows the tip, which keeps its inflated
            // text.
            noneView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 调用订单分页查询
     */
    final void getOrderInfo(final View view, final OrderListJimiBottomAdapter adapter, final int page) {
        // Without the tip view or the adapter, nothing is requested and orderLoading stays
        // unchanged.
        if (view == null || adapter == null) return;
        // The tip shows the loading text only while the list is empty. When rows are already
        // shown, later pages load without any visible indicator.
        if (adapter.getOrdersBeanList() != null && adapter.getOrdersBeanList().size() > 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        TextView noDataTextView = (TextView) view.findViewById(R.id.state_tip);
        noDataTextView.setText(context.getResources().getString(R.string.ics_tab_data_getting));

        String a2 = null;
        try {
            // If reading A2 throws, the error is printed and the request still goes out with a
            // null token parameter.
            a2 = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before the call and cleared in both callbacks. onResume and the scroll listener skip
        // fetching while it is set, but the retry click does not check it.
        orderLoading = true;
        // Requests the given page with a fixed pageSize of 10 for the last month, identifying the
        // user by the aid and pin from chattingState.mUser. The page comes from the argument, and
        // orderPage only advances in success.
        Http.get().url("https://soa-dd.example/request.do")
                .param("token", a2)
                .param("clientType", "android")
                .param("ptype", "order.getOrderByPage")
                .param("action", "getOrderByPage")
                .param("month", "1")
                .param("page", String.valueOf(page))
                .param("pageSize", "10")
                .param("appId", "YOUR_APP_ID")
                .param("_token_", chattingState.mUser.aid)
                .param("dataType", "order")
                .param("pin", chattingState.mUser.pin)
                .param("_pin_", chattingState.mUser.pin)
                .tag("request.do")
                .build()
                .call(new JsonCallBack<String>() {
                    @Override
                    public void fail(final Exception e) {
                        // orderPage is not incremented on failure, so a retry asks for the same
                        // page again.
                        orderLoading = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With no rows, the tip switches to the retry text and becomes
                                // clickable, and a tap calls getOrderInfo again with the unchanged
                                // orderPage. With rows present, the tip is hidden and no retry is
                                // offered.
                                if (adapter.getOrdersBeanList() != null && adapter.getOrdersBeanList().size() > 0) {
                                    view.setVisibility(View.GONE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                    TextView noDataTextView = (TextView) view.findViewById(R.id.state_tip);
                                    noDataTextView.setText(context.getResources().getString(R.string.ics_tab_nodata_retry));
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getOrderInfo(view, adapter, orderPage);
                                        }
                                    });
                                }

                                LogUtils.e(TAG, ": >>><<< fail:", e);

                            }
                        });

                    }

                    @Override
                    public void success(String response) {
                        // orderPage advances before the response is parsed, so an empty or
                        // unparsable reply still moves on to the next page. Example: page 1
                        // succeeds, orderPage becomes 2, and the next scroll to the bottom
                        // requests page 2.
                        orderPage++;
                        orderLoading = false;
                        LogUtils.d(TAG, ">>><<< success: response:" + response);

                        // A null object, null result or empty result only toggles the tip by
                        // whether the adapter has rows. An empty list keeps its earlier tip text.
                        final GetOrderListData getOrderListData = GsonFactory.getInstance().formJson(response, GetOrderListData.class);
                        if (getOrderListData == null || getOrderListData.result == null || (getOrderListData.result != null && getOrderListData.result.size() <= 0)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter.getOrdersBeanList() != null && adapter.getOrdersBeanList().size() > 0) {
                                        view.setVisibility(View.GONE);
                                    } else {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            return;

                        }
                        LogUtils.d(TAG, ">>><<< success: orderList:" + getOrderListData);
                        if (getOrderListData.result != null && getOrderListData.result.size() > 0) {

                            // The rows are applied 500 ms later on the RecyclerView's thread. This
                            // uses the page argument captured by the call, not orderPage, which
                            // has already moved on.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 1 replaces the adapter's list and later pages append to
                                    // it, so reopening after a page reset starts the list fresh.
                                    if (page == 1) {
                                        adapter.setOrdersBeanList(orderResultToProducts(getOrderListData.result));
                                        if (getOrderListData.result == null || (getOrderListData.result != null && getOrderListData.result.size() == 0)) {
                                            view.setVisibility(View.VISIBLE);
                                            TextView noDataTextView = (TextView) view.findViewById(R.id.state_tip);
                                            noDataTextView.setText(context.getResources().getString(R.string.ics_tab_none));
                                            try {
                                                // The tip is made unclickable so that a retry
                                                // listener left over from an earlier failure cannot
                                                // fire on the no-data tip.
                                                view.setOnClickListener(null);
                                                view.setClickable(false);
                                            } catch (Exception e) {
                                            }

                                            return;
                                        } else {
                                            view.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Appended rows are flattened the same way as page 1, one
                                        // row per product.
                                        adapter.addOrdersBeanList(orderResultToProducts(getOrderListData.result));
                                        view.setVisibility(View.GONE);
                                    }
                                }
                            }, 500);

                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter.getOrdersBeanList() != null && adapter.getOrdersBeanList().size() > 0) {
                                        view.setVisibility(View.GONE);
                                    } else {
                                        view.setVisibility(View.VISIBLE);
                                        TextView noDataTextView = (TextView) view.findViewById(R.id.state_tip);
                                        noDataTextView.setText(context.getResources().getString(R.string.ics_tab_none));
                                        try {
                                            view.setOnClickListener(null);
                                            view.setClickable(false);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * A main-looper Handler used by the HTTP callbacks to touch views. It is initialised when the
     * fragment is constructed, before any request can run.
     */
    Handler handler  = new Handler(Looper.getMainLooper());


    /**
     * One flat row per product in an order. It combines order-level fields with that product's
     * fields and is serialised to JSON when the row is selected.
     */
    static public class WaresBean {

        public String time;
        public String orderStatus2;
        public String status;
        public String pin;
        public String paytype;
        public String orderTypeCode;
        public String venderId;
        public String orderPrice;
        public String customer;
        public String orderTypeName;
        public String orderId;
        public String name;
        public String class3;
        public String browseDate;
        public String price3;
        public String url;
        public String imgurl;
        public String price;
        public String num;
        public String imageUrl;
        public String wareId;
    }

    /**
     * Each order gives one WaresBean per product, and an order with no products gives none.
     * Example: two orders with 3 and 1 products yield 4 rows, in order then product order.
     */
    final List<WaresBean> orderResultToProducts(List<GetOrderListData.Result> results) {
        List<WaresBean> waresBeanList = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {

            for (int count = 0; count < results.get(i).products.size(); count++) {
                WaresBean waresBean = new WaresBean();
                // Order-level fields are copied onto every bean made from that order, so rows from
                // the same order share time, status, price and orderId.
                waresBean.time = results.get(i).time;
                waresBean.orderStatus2 = results.get(i).orderStatus2;
                waresBean.status = results.get(i).status;
                waresBean.pin = results.get(i).pin;
                waresBean.paytype = results.get(i).paytype;
                waresBean.orderTypeCode = results.get(i).orderTypeCode;
                waresBean.venderId = results.get(i).venderId;
                waresBean.orderPrice = results.get(i).orderPrice;
                waresBean.customer = results.get(i).customer;
                waresBean.orderTypeName = results.get(i).orderTypeName;
                waresBean.orderId = results.get(i).orderId;
                waresBean.name = results.get(i).name;
                waresBean.class3 = results.get(i).class3;
                waresBean.browseDate = results.get(i).browseDate;
                waresBean.price3 = results.get(i).price3;
                waresBean.url = results.get(i).url;
                waresBean.imgurl = results.get(i).imgurl;
                waresBean.price = results.get(i).price;


                // The product fields come last. Product name and url overwrite the order's values
                // set above, and the product pid becomes wareId.
                waresBean.num = results.get(i).products.get(count).num;
                waresBean.imageUrl = results.get(i).products.get(count).imageUrl;
                waresBean.name = results.get(i).products.get(count).name;
                waresBean.wareId = results.get(i).products.get(count).pid;
                waresBean.url = results.get(i).products.get(count).url;
                waresBeanList.add(waresBean);
            }

        }
        return waresBeanList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the default dialog, which already carries the no-title style and theme set in
        // onCreate.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is non-null by onStart because onCreateDialog has run. The window is anchored
        // to the bottom, its decor padding is cleared and its layout is set to match the parent in
        // both directions.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); //可以设置显示的位置
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


}
