package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.BottomWindowPagerAdapter;
import com.jd.lib.icssdk.v2.ui.adapter.OrderBottomAdapter;
import com.weltetia.common.utils.UserUtil;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.ics.utils.EventBusUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

import okhttp3.Http;
import okhttp3.callback.JsonCallBack;

/**
 * Bottom window for picking one of the user's orders (type 5) or one of the products the user
 * browsed (type 6), opened when a card needs an order or a product before the chat can go on
 * (skill group, auto transfer, guide cards). The list is paged from the order service, as the
 * order tabs of FragmentBottomWindow are. A tap is handled by OrderBottomAdapter, which writes the
 * pick into the chatting state for the card's second operation and then closes the window
 * through dismissDialog.
 * On close the listener hears: after a pick, ClickListener's onOrderCallback / onPidCallback and
 * then onDismiss(); without a pick, onDismissWithSessionFirst() (by default the same as
 * onDismiss()).
 */
public class FragmentOrderOrGoodsBottonWindow extends DialogFragment implements View.OnClickListener, BottomWindowPagerAdapter.OnClickDismissDialog {

    private static final String TAG = FragmentOrderOrGoodsBottonWindow.class.getSimpleName();

    /**
     * Window types: the user's orders, or the products the user browsed.
     */
    public static final int TYPE_ORDER = 5;
    public static final int TYPE_GOODS = 6;

    private static final int PAGE_SIZE = 15;

    private int type;
    private UserInfo mUser;
    private ChattingState chattingState;
    private MessageShowBaseEntity entity;
    private FragmentBottomWindow.OnBottomWindowDismiss mDismissListener;

    private RecyclerView recyclerView;
    private View noneView;
    private TextView noneText;
    private OrderBottomAdapter orderAdapter;
    /**
     * Next page to ask for, from 1.
     */
    private int nextPage = 1;
    private boolean loading;
    /**
     * The row picked before the window closed; null when it was closed without a pick.
     */
    private Object picked;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * user is a UserInfo (pin and aid for the order service); type is TYPE_ORDER or TYPE_GOODS.
     */
    public static FragmentOrderOrGoodsBottonWindow getInsTance(Parcelable user, int type) {
        FragmentOrderOrGoodsBottonWindow window = new FragmentOrderOrGoodsBottonWindow();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("user", user);
        window.setArguments(args);
        return window;
    }

    /**
     * Call before showing. entity is the card the pick is for; it decides in OrderBottomAdapter
     * which chatting-state field the pick fills.
     */
    public void showBottomWindow(ChattingState chattingState, MessageShowBaseEntity entity, FragmentBottomWindow.OnBottomWindowDismiss listener) {
        this.chattingState = chattingState;
        this.entity = entity;
        this.mDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", TYPE_ORDER);
            Parcelable user = args.getParcelable("user");
            if (user instanceof UserInfo) {
                mUser = (UserInfo) user;
            }
        }
        if (mUser == null) {
            mUser = chattingState != null && chattingState.mUser != null ? chattingState.mUser : new UserInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_dialog_orderorgoods_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.click_view).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(type == TYPE_GOODS ? R.string.ics_choose_goods_title : R.string.ics_choose_order_title);
        noneView = view.findViewById(R.id.tab_none);
        noneText = (TextView) view.findViewById(R.id.state_tip);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // OrderBottomAdapter reads the orders list for flag 0 and the browsed products for flag 1.
        orderAdapter = new OrderBottomAdapter(getActivity(), type == TYPE_GOODS ? 1 : 0);
        orderAdapter.setChattingState(chattingState);
        orderAdapter.setEntity(entity);
        orderAdapter.setDismissDialog(this);
        // Cards that need no chatting-state change reach this listener instead of dismissDialog.
        orderAdapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                Object item = orderAdapter.getItemObject(position);
                EventBusUtils.postOrderAndProductEvent(item, type == TYPE_GOODS ? 1 : 0);
                pick(position);
            }
        });
        recyclerView.setAdapter(orderAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && manager.getItemCount() > 0
                        && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        showNone(R.string.ics_tab_data_getting);
        loadPage();
    }

    private void showNone(int textId) {
        noneText.setText(textId);
        noneView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the order service for the next page: orders (order.getOrderByPage) or browsed products
     * (product.browseProducts) of the last month. One request runs at a time.
     */
    final void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        final int page = nextPage;
        String token = null;
        // If the login helper throws, the request is still sent without the token.
        try {
            token = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            LogUtils.e(TAG, "loadPage: no login token", e);
        }
        boolean goods = type == TYPE_GOODS;
        Http.get()
                .url("https://api.service.example/request.do")
                .param("token", token)
                .param("clientVersion", TelephoneUtils.getVersionName(getActivity()).concat("-5.1"))
                .param("clientType", "android")
                .param("ptype", goods ? "product.browseProducts" : "order.getOrderByPage")
                .param("action", goods ? "browseProducts" : "getOrderByPage")
                .param("month", "1")
                .param("page", String.valueOf(page))
                .param("pageSize", String.valueOf(PAGE_SIZE))
                .param("appId", "YOUR_APP_ID")
                .param("_token_", mUser.aid)
                .param("dataType", goods ? "product" : "order")
                .param("pin", mUser.pin)
                .param("_pin_", mUser.pin)
                .tag("request.do")
                .build()
                .call(new JsonCallBack<String>() {
                    @Override
                    public void fail(Exception e) {
                        LogUtils.e(TAG, "loadPage fail:", e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if (orderAdapter.getItemCount() == 0 && noneView != null) {
                                    showNone(R.string.ics_tab_nodata_retry);
                                    noneView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noneView.setOnClickListener(null);
                                            showNone(R.string.ics_tab_data_getting);
                                            loadPage();
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void success(String response) {
                        LogUtils.d(TAG, "loadPage success: " + response);
                        final GetOrderListData data = (GetOrderListData) GsonFactory.getInstance().formJson(response, GetOrderListData.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if (noneView == null) {
                                    return;
                                }
                                if (data != null && data.result != null && !data.result.isEmpty()) {
                                    // Page 1 replaces the rows, later pages append.
                                    if (page == 1) {
                                        orderAdapter.setResultList(data.result);
                                    } else {
                                        orderAdapter.addResultList(data.result);
                                    }
                                    nextPage = page + 1;
                                    noneView.setVisibility(View.GONE);
                                } else if (orderAdapter.getItemCount() == 0) {
                                    showNone(R.string.ics_tab_none);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Called by OrderBottomAdapter after it handled a tap on a row.
     */
    @Override
    public void dismissDialog(int position) {
        pick(position);
    }

    final void pick(int position) {
        if (orderAdapter != null && position >= 0 && position < orderAdapter.getItemCount()) {
            picked = orderAdapter.getItemObject(position);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // click_view (around the content) and the close icon close without a pick.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        handler.removeCallbacksAndMessages(null);
        noneView = null;
        if (mDismissListener == null) {
            return;
        }
        if (picked instanceof GetOrderListData.Result) {
            GetOrderListData.Result result = (GetOrderListData.Result) picked;
            if (mDismissListener instanceof FragmentBottomWindow.ClickListener) {
                FragmentBottomWindow.ClickListener clickListener = (FragmentBottomWindow.ClickListener) mDismissListener;
                String pid;
                String skuName;
                // An order stands for its first product; a browsed product for itself.
                if (type == TYPE_GOODS) {
                    pid = result.pid;
                    skuName = result.name;
                } else {
                    boolean hasProduct = result.products != null && !result.products.isEmpty() && result.products.get(0) != null;
                    pid = hasProduct ? result.products.get(0).pid : null;
                    skuName = hasProduct ? result.products.get(0).name : null;
                }
                clickListener.onOrderCallback(type == TYPE_GOODS ? null : result.orderId);
                clickListener.onPidCallback(pid, skuName);
            }
            mDismissListener.onDismiss();
        } else {
            mDismissListener.onDismissWithSessionFirst();
        }
    }
}
