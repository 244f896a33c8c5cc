/*
 * Shows a bottom-anchored, full-screen dialog with four tabs (orders, browsing history, followed
 * items, cart) whose pages come from BottomWindowPagerAdapter. getInsTance stores type, user and
 * isFrom in the arguments, and onCreate reads them back. showBottomWindow has to run before the
 * view is built, because initView hands the chatting state and entity to the adapter only once.
 * The tab strip and the ViewPager keep each other in step: a tab tap moves the pager, and a swipe
 * moves the tab. A pick inside a page returns through sendOrder, which posts it on the event bus,
 * closes the dialog and, when isFrom is set, reports it; closing then clears the adapter handler's
 * queue and calls the dismiss listener.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.CustomTabEntity;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetCartInfoData;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetOrderListData;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.TabEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownAutoTransferEntity;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.BottomWindowPagerAdapter;
import com.jd.lib.icssdk.widget.CommonTabLayout;
import com.jd.lib.icssdk.widget.OnTabSelectListener;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.EventBusUtils;

public class FragmentBottomWindow extends DialogFragment implements View.OnClickListener, BottomWindowPagerAdapter.OnClickDismissDialog, BottomWindowPagerAdapter.OnClickSendOrder, OnTabSelectListener {
    private ImageView mClose;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Title order fixes the meaning of each index (0 orders, 1 browsing, 2 followed, 3 cart); the
     * tab data, the adapter's page count and the report labels all use this array.
     */
    private String[] mTitles = {"我的订单", "我的浏览", "我的关注", "购物车"};
    private UserInfo mUser;
    /**
     * Index of the tab and page shown first, in the range 0 to 3.
     */
    private int type;
    CommonTabLayout mTabLayout;
    private ViewPager mViewPager;
    private OnBottomWindowDismiss mDismissListener;
    // 为true时上报埋点
    private boolean isFrom;
    private BottomWindowPagerAdapter mBottomWindowPagerAdapter;
    private ChattingState chattingState;
    private MessageShowBaseEntity entity;

    /**
     * The values go into the arguments Bundle so that onCreate can read them back, also after the
     * system re-creates the fragment.
     */
    public static FragmentBottomWindow getInsTance(UserInfo user, int type, boolean isFrom) {
        FragmentBottomWindow fragmentBottomWindow = new FragmentBottomWindow();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("user", user);
        args.putBoolean("isFrom", isFrom);
        fragmentBottomWindow.setArguments(args);
        return fragmentBottomWindow;
    }

    public void showBottomWindow(ChattingState chattingState, MessageShowBaseEntity entity) {
        showBottomWindow(chattingState, entity, null);
    }

    /**
     * Only stores the values; initView passes chattingState and entity to the adapter. When isFrom
     * is set, the report paths read chattingState.mVenderId, so chattingState must then be
     * non-null.
     */
    public void showBottomWindow(ChattingState chattingState, MessageShowBaseEntity entity, OnBottomWindowDismiss listener) {
        this.chattingState = chattingState;
        this.entity = entity;
        this.mDismissListener = listener;
    }

    /**
     * onCreate overwrites mUser and type from the arguments, so values set here before onCreate do
     * not last, and after initView they no longer change the tabs or the pager.
     */
    public void showBottomWindow(UserInfo user, int type) {
        mUser = user;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // 无标题样式，使用底部弹窗主题
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomWindow);
        // The arguments are expected to come from getInsTance; an instance built another way has
        // none to read.
        Bundle data = getArguments();
        type = data.getInt("type");
        mUser = data.getParcelable("user");
        isFrom = data.getBoolean("isFrom");
        // One TabEntity per title, in the same order, so a tab index equals a page index.
        for (String title : mTitles) {
            mTabEntities.add(new TabEntity(title));
        }
    }

    @Override
    public void dismissDialog(int type) {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jd_ics_sdk_fragment_bottom_window, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.tab_pager);
        mTabLayout = (CommonTabLayout) v.findViewById(R.id.tab_title);
        mClose = (ImageView) v.findViewById(R.id.iv_close);
        mTabLayout.setTextSelectColor(getActivity().getResources().getColor(R.color.c_f23030));
        mTabLayout.setTextUnselectColor(getActivity().getResources().getColor(R.color.c_252525));
        mTabLayout.setIndicatorColor(getActivity().getResources().getColor(R.color.c_f23030));
        mTabLayout.setIndicatorAnimDuration(200);
        mTabLayout.setTabData(mTabEntities);

        mTabLayout.setOnTabSelectListener(this);
        mTabLayout.setCurrentTab(type);
        mClose.setOnClickListener(this);
        v.findViewById(R.id.click_view).setOnClickListener(this);
        // Page count equals the number of titles (4), and this fragment serves as both the dismiss
        // callback and the send-order callback.
        mBottomWindowPagerAdapter = new BottomWindowPagerAdapter(getActivity(), mTitles.length, mUser, this, this);
        mBottomWindowPagerAdapter.setChattingState(this.chattingState);
        mBottomWindowPagerAdapter.setEntity(this.entity);
        mViewPager.setAdapter(mBottomWindowPagerAdapter);
        // The pager opens on the same index as the tab strip.
        mViewPager.setCurrentItem(type);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 3 gets a narrower indicator (39 against 51); its title has three
                // characters, the others four. onTabSelect applies the same rule.
                if(i == 3){mTabLayout.setIndicatorWidth(39);}
                else{mTabLayout.setIndicatorWidth(51);}
                // Moves the tab strip to match a page that was swiped to.
                mTabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //允许取消弹窗
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog and its window exist by then. Bottom gravity, zero
        // decor padding and MATCH_PARENT in both directions make the content fill the screen edge
        // to edge.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onTabSelect(int position) {
        if(position == 3){mTabLayout.setIndicatorWidth(39);}
        else{mTabLayout.setIndicatorWidth(51);}
        // Moves the pager to match the tapped tab. The report label is index and title, for
        // example tapping index 1 gives "1_我的浏览".
        mViewPager.setCurrentItem(position);
        if (isFrom) {
            JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_FloatingTab", null, position + "_" + mTitles[position], this.chattingState.mVenderId, "DongdongChat_Main");
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onClick(View v) {
        // Handles both the close icon and click_view: the dialog closes first, then the reports
        // are sent.
        dismiss();
        if (entity != null) {
            if (entity instanceof ChatDownAutoTransferEntity) {
                // For an auto-transfer card the label is nativeId_groupId_sid_null_0; the
                // concatenated null turns into the text "null".
                JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_JimiModuleCard", null, ((ChatDownAutoTransferEntity) entity).nativeId + "_" + ((ChatDownAutoTransferEntity) entity).groupId + "_" + ((ChatDownAutoTransferEntity) entity).sid + "_" + null + "_" + 0, this.chattingState.mVenderId, "DongdongChat_Main");
            }
        }

        if (isFrom) {
            JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_FloatingInsideClose", null, null, this.chattingState.mVenderId, "DongdongChat_Main");
        }
    }

    @Override
    public void sendOrder(Object result, int position) {
        // The pick is posted before the dialog closes, so listeners get it whether or not
        // reporting succeeds.
        EventBusUtils.postOrderAndProductEvent(result, position);
        dismiss();
        // 上报所点商品的埋点
        if (isFrom) {
            try {
                // Indexes 0 and 1 carry an order-list result and indexes 2 and 3 a cart product.
                // For example, index 0 gives "0_我的订单_<first product pid>_<orderId>" and index 2
                // gives "2_我的关注_<skuId>_null".
                if (position < 2) {
                    GetOrderListData.Result resultObj = (GetOrderListData.Result) result;
                    JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_FloatingProduct", null, position + (position == 0 ? ("_我的订单_" + resultObj.products.get(0).pid + "_" + resultObj.orderId) : ("_我的浏览_" + resultObj.pid + "_" + null)), this.chattingState.mVenderId, "DongdongChat_Main");
                } else {
                    GetCartInfoData.ProductInfos resultObj = (GetCartInfoData.ProductInfos) result;
                    JDMtaUtils.onClickWithPageId(AppIcs.getInst(), "DongdongChat_FloatingProduct", null, position + "_" + mTitles[position] + "_" + resultObj.skuId + "_" + null, this.chattingState.mVenderId, "DongdongChat_Main");
                }
            } catch (Exception e) {
                // A failed cast or an empty product list only drops the report; the event has
                // already been posted and the dialog is already closing.
                e.printStackTrace();
                LogUtils.e("FragmentBottomWindow", "click item to reported is error");
            }
        }
    }

    /**
     * 当需要监听弹窗消失事件的时候设置此回调
     */
    public static abstract class OnBottomWindowDismiss {
        /**
         * 弹窗消失时调用
         */
        public abstract void onDismiss();

        /**
         * 默认直接调用onDismiss()
         */
        public void onDismissWithSessionFirst() {
            onDismiss();
        }
    }

    /**
     * Dismiss listener of the order/goods window (FragmentOrderOrGoodsBottonWindow) that also
     * wants the pick: the picked order's id, or the picked product's pid and name. A window closed
     * without a pick calls neither callback.
     */
    public static abstract class ClickListener extends OnBottomWindowDismiss {
        public abstract void onOrderCallback(String orderId);

        public abstract void onPidCallback(String pid, String skuName);

        /**
         * Left empty so that subclasses only need to implement the two pick callbacks.
         */
        @Override
        public void onDismiss() {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The adapter handler's pending callbacks are removed so that none runs after the window
        // has gone. The adapter is null if the view was never created.
        super.onDismiss(dialog);
        if (this.mBottomWindowPagerAdapter != null && this.mBottomWindowPagerAdapter.myHandler != null) {
            this.mBottomWindowPagerAdapter.myHandler.removeCallbacksAndMessages(null);
        }
        if (this.mDismissListener != null) {
            // Only onDismiss is called here, not onDismissWithSessionFirst.
            this.mDismissListener.onDismiss();
        }
    }
}
