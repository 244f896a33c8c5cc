/*
 * Stand-in for the in-house OkHttp wrapper class okhttp3.persistentcookiejar.cache.SetCookieCache:
 * the in-memory cookies of PersistentCookieJar. A cookie with the same name, domain and path as
 * one already held replaces it.
 */
package okhttp3.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {

    private final Map<String, Cookie> mCookies = new LinkedHashMap<String, Cookie>();

    public SetCookieCache() {
    }

    public void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            mCookies.put(key(cookie), cookie);
        }
    }

    /** Iterates over the held cookies; Iterator.remove drops one. */
    @Override
    public Iterator<Cookie> iterator() {
        return mCookies.values().iterator();
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }
}
