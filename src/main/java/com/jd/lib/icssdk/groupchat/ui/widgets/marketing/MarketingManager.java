/*
 * Controls a group chat's marketing panel: a MarketingLayout of menu items and activity cards,
 * plus a switch label and icon showing whether it is open. init must run first, since the switch
 * is redrawn only once context and both switch views are set. Data comes from MarketingRequest;
 * one set of overloads passes its callbacks straight through, the other builds the answer and
 * hands it to an OnResponseListener on the UI thread. refreshAdapter rebuilds the cards and,
 * through mCouponCards, keeps coupon cards across refreshes that bring none. Static helpers map a
 * menu's jump type to an action.
 */
package com.jd.lib.icssdk.groupchat.ui.widgets.marketing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.GetCouponEntity;
import com.jd.lib.icssdk.groupchat.model.entity.marketing.GroupSignEntity;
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
import com.jd.lib.icssdk.groupchat.ui.dialogs.MarketingSignDialog;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.GroupInfo;

/**
 * activityWindows manager.
 */
public class MarketingManager {
    private static final String TAG = "MarketingManager";
    private MarketingLayout mMarketingLayout;
    private Context         mContext;
    private TextView        mSwitchTextView;
    private ImageView       mSwitchImageView;

    /**
     * Menu actType codes, compared as strings in addMenu and updateSignMenu.
     */
    public interface Menu {
        String SIGN            = "1";
        String ACTIVITY_GUESS = "2";
        String NEW_GOODS       = "5";
        String GROUP_NEWS      = "4";
    }

    /**
     * Activity actType codes that addActivity uses to pick a card: COUPON makes a CouponCard, GAME
     * an ActivityCard.
     */
    public interface ActivityType {
        int COUPON = 3;
        int GAME   = 100;
    }

    /**
     * The layout must be non-null for init, open, close, addMenu, updateSignMenu and addActivity,
     * which use it without a check.
     */
    public MarketingManager(MarketingLayout layout) {
        mMarketingLayout = layout;
    }

    public void init(Context context, TextView tv, ImageView iv) {
        mContext = context;
        mSwitchImageView = iv;
        mSwitchTextView = tv;
        // Syncs the switch with the layout's state at init time, e.g. a layout already showing
        // gets the "收起" label.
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
     * The layout is toggled first so toggleSwitch reads the new isShowing state; the other order
     * would draw the switch for the state just left.
     */
    public void toggle() {
        toggleMarketingLayout();
        toggleSwitch();
    }

    public void close() {
        mMarketingLayout.dismiss();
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

    private void toggleSwitch(boolean isOpen) {
        // Before init all three are null, so this does nothing. Open draws grey "收起" with the
        // close icon; closed draws red "展开" with the open icon.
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

    /**
     * Removes cards and menus from the layout only; mCouponCards keeps its entries, so
     * isShowCoupon can still be true afterwards.
     */
    public void clearViews() {
        if (mMarketingLayout != null) {
            mMarketingLayout.clearActivity();
            mMarketingLayout.clearMenu();
        }
    }

    public void addMenu(MarketingEntity.MenuBean bean, View.OnClickListener listener) {
        if (bean != null) {
            MarketingMenuPojo pojo = new MarketingMenuPojo();
            // actType is a String here, so a null actType throws NullPointerException in the
            // switch. Every branch copies name, icon and actType, except SIGN, whose label comes
            // from statusText.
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
        // Only name and actType are set: SIGN tells the layout which menu to update, and icon
        // stays unset.
        MarketingMenuPojo pojo = new MarketingMenuPojo();
        pojo.name = signText;
        pojo.actType = Menu.SIGN;
        mMarketingLayout.updateMenuText(pojo);
    }

    public void addActivity(MarketingEntity.ActivityBean bean, AbsMarketingActivityCard.OnCardListener clickListener) {
        if (bean != null && mContext != null) {
            AbsMarketingActivityCard card = null;
            // Unknown types, and COUPON without actData, add no card.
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
            // Only coupon cards are tagged with their actId.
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

    /**
     * Raw pass-through: the listener gets MarketingRequest's callbacks on whatever thread they
     * arrive. The OnResponseListener overload below is chosen by Java from the listener's type.
     */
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
     * Jump types: "1" opens acturl as a web page, "2" opens it in the app, and "3" or anything
     * else does nothing. A null context, or an empty type or URL, returns at once.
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
     * Matches "2", the type menuJump opens in the app; null and empty give false.
     */
    public static boolean isJumpApp(String actType) {
        if (TextUtils.isEmpty(actType)) {
            return false;
        }
        return TextUtils.equals(actType, "2");
    }

    /**
     * Matches "1", the web-page type of menuJump; null and empty give false.
     */
    public static boolean isJumpHttp(String actType) {
        if (TextUtils.isEmpty(actType)) {
            return false;
        }
        return TextUtils.equals(actType, "1");
    }

    /**
     * Matches "3", which menuJump leaves alone; null and empty give false.
     */
    public static boolean isSendHttp(String actType) {
        if (TextUtils.isEmpty(actType)) {
            return false;
        }
        return TextUtils.equals(actType, "3");
    }

    /**
     * Activity types of the cards refreshAdapter builds, as GroupChatActivty handles them: a
     * coupon activity asks for its coupon and opens the shop, an activity card signs in or opens
     * its page.
     */
    private static final int CARD_COUPON = 100;
    private static final int CARD_ACTIVITY = 3;

    /**
     * Coupon cards now shown; they stay when a refresh brings no coupons.
     */
    private final List<AbsMarketingActivityCard> mCouponCards = new ArrayList<>();

    /**
     * Told the answer of a marketing request.
     */
    public interface OnResponseListener {
        /**
         * The panel data for requestMarketingData; null for a sign-in or a coupon request.
         */
        void onResult(MarketingEntity marketingEntity);

        /**
         * Gets the failure text of the request; like onResult, it is delivered through runOnUi.
         */
        void onError(String msg);
    }

    /**
     * Makes the listener of the card of an activity.
     */
    public interface OnCardListenerCreator {
        /**
         * Called once for each non-null bean that refreshAdapter walks, before its card is made,
         * so it also sees beans that end up with no card.
         */
        AbsMarketingActivityCard.OnCardListener create(MarketingEntity.ActivityBean bean);
    }

    public void dismissLoading() {
        hideLoading();
    }

    /**
     * Opens or closes the panel (title tap, "closeActi" menu).
     */
    public void onToggle() {
        toggle();
    }

    /**
     * True while coupon cards are shown.
     */
    public boolean isShowCoupon() {
        // Based on mCouponCards, not on the layout's children.
        return !mCouponCards.isEmpty();
    }

    /**
     * The coupon activities of the answer.
     */
    public List<MarketingEntity.ActivityBean> getCouponData(MarketingEntity marketingEntity) {
        // Never null: an answer with no activities gives an empty list. Only actType CARD_COUPON
        // with actData counts, e.g. [100 with data, 3, 100 without data] gives one bean.
        List<MarketingEntity.ActivityBean> coupons = new ArrayList<>();
        if (marketingEntity != null && marketingEntity.activities != null) {
            for (MarketingEntity.ActivityBean bean : marketingEntity.activities) {
                if (bean != null && bean.actType == CARD_COUPON && bean.actData != null) {
                    coupons.add(bean);
                }
            }
        }
        return coupons;
    }

    /**
     * Shows the cards of the activities; coupon cards already shown stay when data holds no
     * coupon. null data leaves the cards as they are. needUpToolGroup (new activities pushed by
     * the server) opens the panel when it has cards and closes it when it has none.
     */
    public void refreshAdapter(List<MarketingEntity.ActivityBean> data, boolean needUpToolGroup, OnCardListenerCreator creator) {
        // With null data, no context or no layout, the cards are left alone, but the open/close
        // step below still runs.
        if (data != null && mContext != null && mMarketingLayout != null) {
            boolean hasCoupon = false;
            // hasCoupon looks at actType only, so a coupon bean without actData still drops the
            // kept coupon cards even though no new one is made.
            for (MarketingEntity.ActivityBean bean : data) {
                if (bean != null && bean.actType == CARD_COUPON) {
                    hasCoupon = true;
                }
            }
            // Trace: with two coupon cards shown, data [type 3] gives the two coupon cards again,
            // then one activity card. Data [type 100 with actData, type 3] drops the old coupons
            // and adds a new coupon card and an activity card in data order.
            List<AbsMarketingActivityCard> kept = new ArrayList<>();
            if (hasCoupon) {
                mCouponCards.clear();
            } else {
                kept.addAll(mCouponCards);
            }
            // Clearing and re-adding puts kept coupon cards before every card built from data.
            mMarketingLayout.clearActivity();
            for (AbsMarketingActivityCard card : kept) {
                mMarketingLayout.addActivity(card);
            }
            for (MarketingEntity.ActivityBean bean : data) {
                if (bean == null) {
                    continue;
                }
                AbsMarketingActivityCard.OnCardListener listener = creator == null ? null : creator.create(bean);
                if (bean.actType == CARD_COUPON && bean.actData != null) {
                    CouponCard card = createCoupon(mContext, bean, listener);
                    // Only coupon cards are tracked, so the next refresh without coupons can put
                    // them back.
                    mCouponCards.add(card);
                    mMarketingLayout.addActivity(card);
                } else if (bean.actType == CARD_ACTIVITY) {
                    mMarketingLayout.addActivity(createActivity(mContext, bean, listener));
                }
            }
        }
        // hasActivity is checked after the rebuild, so an answer that yields no cards closes the
        // panel.
        if (needUpToolGroup && mMarketingLayout != null) {
            if (mMarketingLayout.hasActivity()) {
                open();
            } else {
                close();
            }
        }
    }

    /**
     * Loads the panel data of the group. The answer's activities are split as GroupChatActivty
     * reads them: the coupon activities stay in activities (getCouponData), the others go to
     * activity.
     */
    public void requestMarketingData(String groupId, final OnResponseListener listener) {
        MarketingRequest.getMarketingInfo(groupId, new MarketingCallback.OnMarketingListener() {
            @Override
            public void onSucceed(List<MarketingEntity.MenuBean> menuBeans, List<MarketingEntity.ActivityBean> listBeans) {
                // Built on the callback's thread, then only read on the UI thread. code is set to
                // "0", and activity is always a list, empty when listBeans is null, e.g. listBeans
                // [100, 3, null] gives activity [3].
                final MarketingEntity entity = new MarketingEntity();
                entity.code = "0";
                entity.menus = menuBeans;
                entity.activities = listBeans;
                entity.activity = new ArrayList<>();
                if (listBeans != null) {
                    for (MarketingEntity.ActivityBean bean : listBeans) {
                        if (bean != null && bean.actType != CARD_COUPON) {
                            entity.activity.add(bean);
                        }
                    }
                }
                // listener must be non-null; it is called only through runOnUi.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(entity);
                    }
                });
            }

            @Override
            public void onFailed(final String errMsg) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(errMsg);
                    }
                });
            }
        });
    }

    /**
     * Daily sign-in; the result is shown in MarketingSignDialog.
     */
    public void groupSign(String groupId, String actId, final OnResponseListener listener) {
        MarketingRequest.groupSign(groupId, actId, new GroupSignCallback.OnSignListener() {
            @Override
            public void onSucceed(final GroupSignEntity.DataBean data) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // onSigned takes the same path, so an earlier sign-in also shows the
                        // dialog and reports success with onResult(null).
                        showSignResult(data);
                        listener.onResult(null);
                    }
                });
            }

            @Override
            public void onSigned(final GroupSignEntity.DataBean data) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showSignResult(data);
                        listener.onResult(null);
                    }
                });
            }

            @Override
            public void onFailed(final String errMsg) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(errMsg);
                    }
                });
            }
        });
    }

    /**
     * Takes the coupon of a coupon activity of the open group. A coupon activity carries one
     * coupon (its actData), so the request names the group and the activity; couponId is not sent.
     */
    public void getCoupon(String activityId, String couponId, final OnResponseListener listener) {
        // GroupInfo.gid is read at call time; the DataBean of the answer is not passed on to the
        // listener.
        MarketingRequest.getCoupon(GroupInfo.gid, activityId, new GetCouponCallback.OnCouponListener() {
            @Override
            public void onSucceed(GetCouponEntity.DataBean data) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(null);
                    }
                });
            }

            @Override
            public void onFailed(final String errMsg) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(errMsg);
                    }
                });
            }
        });
    }

    /**
     * Sign-in result: type 1 signed in now, 2 signed in before, with the server's text.
     */
    private void showSignResult(GroupSignEntity.DataBean data) {
        // A context that isn't an Activity, or one that is finishing, gets no dialog, yet the
        // caller still gets onResult. The dialog gets the code, the text and two empty strings.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            MarketingSignDialog.newInstance(data.getCode(), data.getText(), "", "")
                    .showDialog(((Activity) mContext).getFragmentManager());
        }
    }

    /**
     * The requests answer on a worker thread; the listeners touch views.
     */
    private void runOnUi(Runnable runnable) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise; the
        // layout's post is the fallback. With neither, the runnable is dropped and the listener
        // never hears back.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(runnable);
        } else if (mMarketingLayout != null) {
            mMarketingLayout.post(runnable);
        }
    }
}
