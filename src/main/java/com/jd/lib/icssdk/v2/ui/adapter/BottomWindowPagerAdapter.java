/*
 * Builds a ViewPager adapter with pageCount pages. Each page is an inflated list layout, created
 * up front in the constructor and reused whenever the pager asks for that page. On a page's first
 * display, instantiateItem wires a RecyclerView with an OrderBottomAdapter, an item-click listener
 * and a scroll listener, then fetches the first page. Tabs 0 and 1 fetch through getOrderInfo over
 * the Http builder, and every other tab through getCartInfo over the HttpGroup pool. The callbacks
 * and listeners in this package call back into these two methods for later pages and post their UI
 * changes through runMainThread.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.weltetia.common.network.HttpGroupUtils;
import com.weltetia.common.utils.UserUtil;
import com.weltetia.jdsdk.config.Configuration;
import com.weltetia.jdsdk.network.toolbox.HttpSetting;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;

import okhttp3.Http;

public class BottomWindowPagerAdapter extends PagerAdapter {
    /**
     * Shared with the callbacks and listeners of this package, which log under it through
     * adapter.TAG.
     */
    final String TAG = BottomWindowPagerAdapter.class.getSimpleName();
    private int pageCount;
    /**
     * Never null after construction: it starts as an empty UserInfo and is replaced only by a
     * non-null user, and its pin and aid go into the requests.
     */
    public UserInfo mUser;
    private Context mContext;
    /**
     * Holds the RecyclerView of the page instantiated most recently, because each instantiateItem
     * call overwrites it; OrderInfoCallBack posts its delayed update through whichever view it
     * holds at that moment.
     */
    RecyclerView recyclerView;
    OnClickSendOrder clickSendOrder;
    private OnClickDismissDialog dismissDialog;
    /**
     * Handed to each OrderBottomAdapter only when a page is first set up, so calling the setter
     * after a page is built does not reach that page's adapter.
     */
    private ChattingState chattingState;
    private MessageShowBaseEntity entity;

    public void setChattingState(ChattingState chattingState) {
        this.chattingState = chattingState;
    }

    public void setEntity(MessageShowBaseEntity entity) {
        this.entity = entity;
    }

    /**
     * Bound to the main looper, so the Runnables given to runMainThread run on the UI thread even
     * when network callbacks arrive on another thread.
     */
    public Handler myHandler = new MainThreadHandler(this, Looper.getMainLooper());
    /**
     * One view per page, indexed by position; destroyItem only detaches a view, so its
     * RecyclerView, adapter and loaded rows survive and are reused.
     */
    private List<View> pagerList = new ArrayList<>();

    public BottomWindowPagerAdapter(Context context, int pageCount, UserInfo user, OnClickSendOrder clickSendOrder, OnClickDismissDialog dismissDialog) {
        this.mUser = new UserInfo();
        this.pageCount = pageCount;
        this.mContext = context;
        if (user != null) {
            mUser = user;
        }
        this.clickSendOrder = clickSendOrder;
        this.dismissDialog = dismissDialog;
        // Inflated with a null parent, so the views stay unattached until instantiateItem adds
        // them; a pageCount of zero leaves the list empty.
        for (int i = 0; i < pageCount; i++) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.jd_ics_sdk_frament_order_bottom, null);
            pagerList.add(itemView);
        }
    }

    public interface OnClickSendOrder {
        void sendOrder(Object object, int position);
    }

    public interface OnClickDismissDialog {
        void dismissDialog(int position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged; the cached views and the child-count check in instantiateItem keep
        // this from refetching pages that show rows.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached view rather than object; both are the same view, since
        // instantiateItem returns pagerList.get(position).
        container.removeView(pagerList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One-element arrays act as mutable counters shared with NextPageScrollListener, which
        // increments them before each next-page request; the order counter starts at 0 and the
        // cart counter at 1.
        final int[] page = new int[1];
        final int[] currentPage = {1};
        View view = pagerList.get(position);
        container.addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = view.findViewById(R.id.recycleView);
        View noneView = view.findViewById(R.id.tab_none);
        // A list that already shows rows was set up on an earlier pass, so setup and the first
        // fetch are skipped; a list with no rows gets a fresh adapter and is fetched again.
        if (recyclerView.getChildCount() <= 0) {
            final OrderBottomAdapter orderAdapter = new OrderBottomAdapter(mContext, position);
            orderAdapter.setChattingState(chattingState);
            orderAdapter.setDismissDialog(dismissDialog);
            orderAdapter.setEntity(entity);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(orderAdapter);
            orderAdapter.setOnItemClickListener(new SendOrderItemClickListener(this, orderAdapter, position));
            // Clearing first keeps a page that is set up again from stacking a second scroll
            // listener, which would send duplicate next-page requests.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new NextPageScrollListener(this, position, page, noneView, orderAdapter, currentPage));
            if (position == 0 || position == 1) {
                getOrderInfo(noneView, orderAdapter, position, page[0]);
            } else {
                getCartInfo(noneView, orderAdapter, position, currentPage[0]);
            }
        }
        return view;
    }

    /**
     * @param noneView     空视图
     * @param orderAdapter 数据适配器
     * @param position     当前标签位置
     */
    final void getOrderInfo(final View noneView, final OrderBottomAdapter orderAdapter, final int position, final int page) {
        // If reading the login token throws, the stack trace is printed and the request still goes
        // out with a null token.
        String token = null;
        try {
            token = UserUtil.getWJLoginHelper().getA2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Position 0 asks for orders and position 1 for browsed products, with month set to 1 and
        // 15 items per page; OrderInfoCallBack receives the response string.
        Http.get()
                .url("https://api.service.example/request.do")
                .param("token", token)
                .param("clientVersion", TelephoneUtils.getVersionName(mContext).concat("-5.1"))
                .param("clientType", "android")
                .param("ptype", position == 0 ? "order.getOrderByPage" : "product.browseProducts")
                .param("action", position == 0 ? "getOrderByPage" : "browseProducts")
                .param("month", "1")
                .param("page", String.valueOf(page))
                .param("pageSize", "15")
                .param("appId", "YOUR_APP_ID")
                .param("_token_", mUser.aid)
                .param("dataType", position == 0 ? "order" : "product")
                .param("pin", mUser.pin)
                .param("_pin_", mUser.pin)
                .tag("request.do")
                .build()
                .call(new OrderInfoCallBack(this, page, orderAdapter, noneView));
    }

    /**
     * @param noneView     空视图
     * @param orderAdapter 数据适配器
     * @param position     当前标签位置
     */
    final void getCartInfo(final View noneView, final OrderBottomAdapter orderAdapter, final int position, final int page) {
        // Position 2 queries followed products and any higher position the cart, 20 items per
        // page; the request runs asynchronously in the shared HttpGroup pool and reports to
        // CartInfoListener.
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId(position == 2 ? "queryFollowProductList" : "getCartInfo");
        setting.setHost(Configuration.getNgwHost());
        setting.setEffect(0);
        setting.setUseFastJsonParser(true);
        setting.setNotifyUser(false);
        setting.setConnectTimeout(5000);
        setting.putJsonParam("currentPage", String.valueOf(page));
        setting.putJsonParam("pageSize", "20");
        setting.putJsonParam("pin", mUser.pin);
        setting.putJsonParam("reqSrc", "s_android");

        setting.setListener(new CartInfoListener(this, page, orderAdapter, noneView));
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Posts rather than runs, so even a caller already on the main thread sees the Runnable run
     * later, after the current message finishes.
     */
    public void runMainThread(Runnable runnable) {
        myHandler.post(runnable);
    }
}
