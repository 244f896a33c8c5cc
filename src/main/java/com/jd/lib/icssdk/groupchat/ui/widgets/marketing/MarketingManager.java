package com.jd.lib.icssdk.groupchat.ui.widgets.marketing;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.MarketingEntity;
import com.jd.lib.icssdk.groupchat.request.MarketingRequest;
import com.jd.lib.icssdk.groupchat.request.callback.GetCouponCallback;
import com.jd.lib.icssdk.groupchat.request.callback.GroupSignCallback;
import com.jd.lib.icssdk.groupchat.request.callback.MarketingCallback;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.model.MarketingMenuPojo;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.AbsMarketingActivityCard;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.ActivityCard;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.CouponCard;
import com.jd.lib.icssdk.groupchat.ui.widgets.marketing.view.MarketingLayout;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.ImageLoaderUtils;

/**
 * activityWindows manager.
 */
public class MarketingManager {
    /**
     * Drives a MarketingLayout and keeps the expand/collapse switch text and icon in step with
     * whether the layout is showing.
     */
    private static final String TAG = "MarketingManager";
    private MarketingLayout mMarketingLayout;
    private Context         mContext;
    private TextView        mSwitchTextView;
    private ImageView       mSwitchImageView;

    /**
     * Menu type codes as sent in MenuBean.actType. They are strings, unlike ActivityType.
     */
    public interface Menu {
        String SIGN            = "1";
        String ACTIVITY_GUESS = "2";
        String NEW_GOODS       = "5";
        String GROUP_NEWS      = "4";
    }

    public interface ActivityType {
        int COUPON = 3;
        int GAME   = 100;
    }

    public MarketingManager(MarketingLayout layout) {
        mMarketingLayout = layout;
    }

    /**
     * Until init runs, toggleSwitch does nothing, because it needs the context and both switch
     * views. The switch starts out matching the layout's current state.
     */
    public void init(Context context, TextView tv, ImageView iv) {
        mContext = context;
        mSwitchImageView = iv;
        mSwitchTextView = tv;
        toggleSwitch(mMarketingLayout.isShowing());
    }

    public void showMarketLayout() {
        if (mMarketingLayout != null) {
            mMarketingLayout.setVisibility(View.VISIBLE);
        }
        if (mSwitchImageView != null) {
            mSwitchImageView.setVisibility(View.VISIBLE);
        }
        if (mSwitchTextView != null) {
            mSwitchTextView.setVisibility(View.VISIBLE);
        }
    }

    public void hideMarketLayout() {
        if (mMarketingLayout != null) {
            mMarketingLayout.setVisibility(View.GONE);
        }
        if (mSwitchImageView != null) {
            mSwitchImageView.setVisibility(View.GONE);
        }
        if (mSwitchTextView != null) {
            mSwitchTextView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (mMarketingLayout != null) {
            mMarketingLayout.showLoading();
        }
    }

    public void hideLoading() {
        if (mMarketingLayout != null) {
            mMarketingLayout.hideLoading();
        }
    }

    public MarketingLayout getMarketingLayout() {
        return mMarketingLayout;
    }

    /**
     * The layout is toggled first so that toggleSwitch() reads the new showing state.
     */
    public void toggle() {
        toggleMarketingLayout();
        toggleSwitch();
    }

    public void close() {
        mMarketingLayout.dismiss();
        // The label is set from the requested state rather than read back from the layout.
        toggleSwitch(false);
    }

    public void open() {
        mMarketingLayout.show();
        toggleSwitch(true);
    }

    private void toggleMarketingLayout() {
        if (mMarketingLayout != null) {
            mMarketingLayout.toggle();
        }
    }

    private void toggleSwitch() {
        if (mMarketingLayout != null) {
            toggleSwitch(mMarketingLayout.isShowing());
        }
    }

    /**
     * The label offers the opposite action: "收起" (collapse) in grey while open, "展开" (expand) in
     * red while closed.
     */
    private void toggleSwitch(boolean isOpen) {
        if (mSwitchTextView != null && mContext != null && mSwitchImageView != null) {
            if (isOpen) {
                mSwitchTextView.setText("收起");
                mSwitchTextView.setTextColor(mContext.getResources().getColor(R.color.c_999999));
                ImageLoaderUtils.displayImage(mContext, R.drawable.jd_ics_sdk_icon_marketing_close, mSwitchImageView);
            } else {
                mSwitchTextView.setText("展开");
                mSwitchTextView.setTextColor(mContext.getResources().getColor(R.color.c_f82c26));
                ImageLoaderUtils.displayImage(mContext, R.drawable.jd_ics_sdk_icon_marketing_open, mSwitchImageView);
            }
        }
    }

    public void clearViews() {
        if (mMarketingLayout != null) {
            mMarketingLayout.clearActivity();
            mMarketingLayout.clearMenu();
        }
    }

    public void addMenu(MarketingEntity.MenuBean bean, View.OnClickListener listener) {
        if (bean != null) {
            MarketingMenuPojo pojo = new MarketingMenuPojo();
            // Only SIGN differs, taking its label from statusText. Every other type, including
            // unknown ones, uses name and is still added.
            switch (bean.actType) {
                case Menu.SIGN:
                    pojo.name = bean.statusText;
                    pojo.icon = bean.icon;
                    pojo.actType = bean.actType;
                    break;
                case Menu.NEW_GOODS:
                    pojo.name = bean.name;
                    pojo.icon = bean.icon;
                    pojo.actType = bean.actType;
                    break;
                case Menu.ACTIVITY_GUESS:
                    pojo.name = bean.name;
                    pojo.icon = bean.icon;
                    pojo.actType = bean.actType;
                    break;
                case Menu.GROUP_NEWS:
                    pojo.name = bean.name;
                    pojo.icon = bean.icon;
                    pojo.actType = bean.actType;
                    break;
                default:
                    pojo.name = bean.name;
                    pojo.icon = bean.icon;
                    pojo.actType = bean.actType;
                    break;
            }
            mMarketingLayout.addMenu(pojo, listener);
        }
    }

    public void updateSignMenu(String signText) {
        // Carries only the new text and the SIGN type; the icon is left unset.
        MarketingMenuPojo pojo = new MarketingMenuPojo();
        pojo.name = signText;
        pojo.actType = Menu.SIGN;
        mMarketingLayout.updateMenuText(pojo);
    }

    public void addActivity(MarketingEntity.ActivityBean bean, AbsMarketingActivityCard.OnCardListener clickListener) {
        // Without a context no card is built.
        if (bean != null && mContext != null) {
            AbsMarketingActivityCard card = null;
            // A coupon needs actData, a game card is always built, and any other actType is
            // dropped without a card.
            switch (bean.actType) {
                case ActivityType.COUPON:
                    if (bean.actData != null) {
                        card = createCoupon(mContext, bean, clickListener);
                    }
                    break;
                case ActivityType.GAME:
                    card = createActivity(mContext, bean, clickListener);
                    break;
            }
            if (card != null) {
                mMarketingLayout.addActivity(card);
            }
        }
    }

    private CouponCard createCoupon(final Context context, MarketingEntity.ActivityBean activityBean, AbsMarketingActivityCard.OnCardListener listener) {
        CouponCard card;
        if (activityBean == null) {
            card = null;
        } else {
            card = new CouponCard(context);
            // Only coupon cards are tagged with actId.
            card.setTag(activityBean.actId);
            card.setInfo(activityBean);
            card.setOnCouponListener(listener);
        }
        return card;
    }

    private ActivityCard createActivity(final Context context, MarketingEntity.ActivityBean activityBean, AbsMarketingActivityCard.OnCardListener listener) {
        ActivityCard card;
        if (activityBean == null) {
            card = null;
        } else {
            card = new ActivityCard(context);
            card.setInfo(activityBean);
            card.setOnActivityListener(listener);
        }
        return card;
    }

    public void requestMarketingData(String groupId, MarketingCallback.OnMarketingListener listener) {
        MarketingRequest.getMarketingInfo(groupId, listener);
    }

    public void groupSign(String groupId, String uId, GroupSignCallback.OnSignListener listener) {
        MarketingRequest.groupSign(groupId, uId, listener);
    }

    public void getCoupon(String groupId, String uId, GetCouponCallback.OnCouponListener listener) {
        MarketingRequest.getCoupon(groupId, uId, listener);
    }

    /**
     * Link types here are a separate set from Menu codes, though both use "1" and "2". "1" opens a
     * web page, "2" opens an app link, and "3" or anything else does nothing. A null context,
     * empty type or empty URL returns at once.
     */
    public static void menuJump(Context context, String actType, String acturl) {
        if (context == null || TextUtils.isEmpty(actType) || TextUtils.isEmpty(acturl)) {
            return;
        }
        switch (actType) {
            case "1":
                UIHelper.showJdAppActivityWeb(context, acturl);
                break;
            case "2":
                UIHelper.startOpenApp(context, acturl);
                break;
            case "3":
                break;
            default:
                break;
        }
    }

    /**
     * The three predicates below match the link types in menuJump; empty input is always false.
     */
    public static boolean isJumpApp(String actType) {
        if (TextUtils.isEmpty(actType)) {
            return false;
        }
        return TextUtils.equals(actType, "2");
    }

    public static boolean isJumpHttp(String actType) {
        if (TextUtils.isEmpty(actType)) {
            return false;
        }
        return TextUtils.equals(actType, "1");
    }

    public static boolean isSendHttp(String actType) {
        if (TextUtils.isEmpty(actType)) {
            return false;
        }
        return TextUtils.equals(actType, "3");
    }
}
