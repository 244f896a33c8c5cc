package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.net.Uri;
import android.text.TextUtils;

import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.weltetia.jdsdk.config.Configuration;

import java.util.Locale;

/**
 * Decides whether a link in a chat message may open inside the app without asking. Trusted are
 * the store's product pages (the links MessageShowUitl turns into product cards) and pages under
 * the domain of the host's gateway; any other link is opened only after the user confirms.
 */
public class WhiteListCheck {

    /**
     * Receives the answer of checkWhiteList.
     */
    public interface ICheckUrlListener {
        void onGetUrlStatus(boolean isWhiteUrl);
    }

    /**
     * Answers on the calling thread.
     */
    public void checkWhiteList(String url, ICheckUrlListener listener) {
        if (listener != null) {
            listener.onGetUrlStatus(isWhiteUrl(url));
        }
    }

    private static boolean isWhiteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (MessageShowUitl.isProductionLink(url)) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        String domain = domainOf(Configuration.getNgwHost());
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * The last two labels of a host name, e.g. "b.example" for "a.b.example".
     */
    private static String domainOf(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String[] labels = host.toLowerCase(Locale.ROOT).split("\\.");
        if (labels.length < 2) {
            return host.toLowerCase(Locale.ROOT);
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }
}
