/*
 * Receives the result of one getCartInfo request for a given page and picks the main-thread
 * Runnable that updates the list and its empty-state view. A response counts as success only when
 * both code and subCode equal "0". On success the body is mapped into GetCartInfoData: a non-empty
 * productInfos is shown, while an empty one shows the empty view on page 1 and hides it on later
 * pages. A failed code or an unmappable body shows the empty view.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import com.jd.framework.json.JDJSONObject;
import com.jd.lib.icssdk.v2.model.entity.PopDialog.GetCartInfoData;
import com.weltetia.jdsdk.network.toolbox.HttpError;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;
import com.weltetia.jdsdk.network.toolbox.HttpResponse;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

class CartInfoListener implements HttpGroup.OnCommonListener {
    CartInfoListener(BottomWindowPagerAdapter adapter, int page, OrderBottomAdapter orderAdapter, View noneView) {
        this.adapter = adapter;
        this.page = page;
        this.orderAdapter = orderAdapter;
        this.noneView = noneView;
    }

    final BottomWindowPagerAdapter adapter;
    final int page;
    final OrderBottomAdapter orderAdapter;
    final View noneView;

    @Override
    public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
        LogUtils.d(adapter.TAG, "requestCartInfoHttp onready");
    }

    @Override
    public void onError(HttpError httpError) {
        // Errors are only logged; nothing is posted, so the list and the empty view keep their
        // current state.
        LogUtils.d(adapter.TAG, "requestCartInfoHttp onerror:" + httpError);
    }

    @Override
    public void onEnd(HttpResponse httpResponse) {
        // A null response, or one without a parsed JSON body, ends here with no UI change.
        if (httpResponse != null &&
                httpResponse.getFastJsonObject() != null) {
            JDJSONObject jsonObject = httpResponse.getFastJsonObject();
            LogUtils.d(adapter.TAG, "GetCartInfo:" + jsonObject);
            // The "" defaults make a missing code or subCode compare unequal to "0", so such a
            // response lands in the failure branch.
            String code = jsonObject.optString("code", "");
            String subCode = jsonObject.optString("subCode", "");
            if (TextUtils.equals("0", code) && TextUtils.equals("0", subCode)) {
                // Re-serialises the parsed JSON object to a string so that Gson can map it into
                // GetCartInfoData.
                GetCartInfoData cart_info = GsonFactory.getInstance().formJson(jsonObject.toString(), GetCartInfoData.class);
                if (cart_info != null) {
                    if (cart_info.productInfos != null && cart_info.productInfos.size() > 0) {
                        LogUtils.d(adapter.TAG, ">>><<< success: chat_info:" + cart_info + "   chat_info.body.code--->" + cart_info.code);
                        adapter.runMainThread(new CartPageShowRunnable(this, cart_info));
                    } else {
                        // On page 1 an empty result shows the empty view; on page 3 it only means
                        // the list ran out, so the view is hidden and the rows already loaded
                        // stay.
                        if (page == 1) {
                            adapter.runMainThread(new CartFirstPageEmptyRunnable(this));
                        } else {
                            adapter.runMainThread(new CartLaterPageEmptyRunnable(this));
                        }
                    }
                } else {
                    adapter.runMainThread(new CartResponseUnparsedRunnable(this));
                }
            } else {
                adapter.runMainThread(new CartResponseFailedRunnable(this));
            }
        }
    }
}
