/*
 * Keeps the cookie map and the preferences file in step: every add, remove and removeAll changes
 * both. The constructor rebuilds the map from every stored entry. get filters out expired cookies,
 * while getCookies returns all of them.
 */
package com.galrarel.common.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies by host, kept in memory and in the preferences file "cookie_store" (each cookie as
 * Base64 of its SerializableHttpCookie form, under "host|name"), so a session outlives the
 * process. A cookie with the same name replaces the stored one; expired cookies are not returned.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "cookie_store";

    private final SharedPreferences preferences;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The host is the key up to the first '|', and the cookie name comes from the decoded
        // cookie. For example, "a.com|sid" goes under host "a.com". Entries with no host part or
        // that fail to decode are skipped but stay in the file. Expired cookies are loaded too.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            int sep = key.indexOf('|');
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (sep > 0 && cookie != null) {
                hostCookies(key.substring(0, sep)).put(cookie.name(), cookie);
            }
        }
    }

    /**
     * Creates the host's map on first use; get and remove call cookies.get directly so that
     * lookups never add empty maps.
     */
    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : newCookies) {
            // Cookies are filed under the request host, not under cookie.domain(), and keyed by
            // name alone. A cookie with the same name but another path therefore replaces the
            // stored one, and the cookie goes back only to that exact host.
            hostCookies(url.host()).put(cookie.name(), cookie);
            editor.putString(url.host() + "|" + cookie.name(), encode(cookie));
        }
        // apply() writes to disk in the background; the map is already updated, so a following get
        // sees the new cookies at once.
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> map = cookies.get(url.host());
        if (map != null) {
            long now = System.currentTimeMillis();
            for (Cookie cookie : map.values()) {
                // expiresAt is in milliseconds since the epoch; a cookie expiring at exactly now
                // is still returned.
                if (cookie.expiresAt() >= now) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        for (Map<String, Cookie> map : cookies.values()) {
            result.addAll(map.values());
        }
        return result;
    }

    @Override
    public synchronized boolean remove(HttpUrl url, Cookie cookie) {
        Map<String, Cookie> map = cookies.get(url.host());
        if (cookie != null && map != null && map.remove(cookie.name()) != null) {
            preferences.edit().remove(url.host() + "|" + cookie.name()).apply();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean removeAll() {
        cookies.clear();
        preferences.edit().clear().apply();
        return true;
    }

    /**
     * Any failure gives a value that decode cannot read back, so that cookie is dropped the next
     * time the store is loaded.
     */
    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableHttpCookie(cookie));
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cookie decode(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (Exception e) {
            return null;
        }
    }
}
