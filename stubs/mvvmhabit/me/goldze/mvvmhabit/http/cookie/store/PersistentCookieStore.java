// Stand-in for MVVMHabit's PersistentCookieStore: keeps cookies in memory and in SharedPreferences, so they survive a restart.
package me.goldze.mvvmhabit.http.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {
    private static final String PREFS_NAME = "habit_cookie";

    private final SharedPreferences prefs;
    /** Cookies by domain, each domain's cookies by name, domain and path. */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            HttpUrl url = HttpUrl.parse("http://" + entry.getKey() + "/");
            if (url == null || !(entry.getValue() instanceof Set)) {
                continue;
            }
            for (Object text : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, String.valueOf(text));
                if (cookie != null) {
                    domainCookies(cookie.domain()).put(key(cookie), cookie);
                }
            }
        }
    }

    public synchronized void saveCookies(List<Cookie> newCookies) {
        Set<String> changed = new HashSet<>();
        for (Cookie cookie : newCookies) {
            Map<String, Cookie> map = domainCookies(cookie.domain());
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                map.remove(key(cookie));
            } else {
                map.put(key(cookie), cookie);
            }
            changed.add(cookie.domain());
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String domain : changed) {
            Set<String> texts = new HashSet<>();
            for (Cookie cookie : domainCookies(domain).values()) {
                if (cookie.persistent()) {
                    texts.add(cookie.toString());
                }
            }
            if (texts.isEmpty()) {
                editor.remove(domain);
            } else {
                editor.putStringSet(domain, texts);
            }
        }
        editor.apply();
    }

    /** The unexpired cookies that match the url. */
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Cookie> map : cookies.values()) {
            for (Iterator<Cookie> it = map.values().iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    private Map<String, Cookie> domainCookies(String domain) {
        Map<String, Cookie> map = cookies.get(domain);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(domain, map);
        }
        return map;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }
}
