/*
 * Stand-in for the in-house OkHttp wrapper cookie jar okhttp3.persistentcookiejar.PersistentCookieJar:
 * a real okhttp3.CookieJar that keeps cookies in memory (SetCookieCache) and writes the persistent
 * ones (those with an expiry) through SharedPrefsCookiePersistor, so they outlive a restart.
 * Expired cookies are dropped when a request looks for cookies.
 */
package okhttp3.persistentcookiejar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.persistentcookiejar.cache.SetCookieCache;
import okhttp3.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

public class PersistentCookieJar implements CookieJar {

    private final SetCookieCache mCache;
    private final SharedPrefsCookiePersistor mPersistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        mCache = cache;
        mPersistor = persistor;
        mCache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<Cookie>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        mPersistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<Cookie>();
        List<Cookie> matching = new ArrayList<Cookie>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = mCache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            mPersistor.removeAll(expired);
        }
        return Collections.unmodifiableList(matching);
    }
}
