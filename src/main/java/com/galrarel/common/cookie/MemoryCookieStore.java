/*
 * Keeps cookies in memory as one list per URL host. get creates and stores an empty list for a
 * host it has not seen, and it returns that stored list, so add edits it in place.
 */
package com.galrarel.common.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    private final HashMap<String, List<Cookie>> allCookies;

    public MemoryCookieStore() {
        allCookies = new HashMap<String, List<Cookie>>();
    }

    @Override
    public void add(HttpUrl url,List<Cookie> cookies) {
      // Each incoming cookie replaces stored ones with the same name: stored [a=1, b=2] plus
      // incoming [a=3] gives [b=2, a=3].
      List<Cookie> thisCookie = get(url);
      List<Cookie> predicate = new ArrayList<>();
      for(Cookie cookie:cookies){
          for(Cookie thisC:thisCookie){
              if(cookie.name().equals(thisC.name())){
                  predicate.add(thisC);
              }
          }
      }
        thisCookie.removeAll(predicate);
        thisCookie.addAll(cookies);

    }
    @Override
    public List<Cookie> get(HttpUrl url) {
        // Only the host is the key, so cookies with different paths or domain attributes share one
        // list.
        List<Cookie> cookies = allCookies.get(url.host());
        if (cookies == null) {
            cookies = new ArrayList<Cookie>();
            allCookies.put(url.host(), cookies);
        }
        return cookies;
    }

    @Override
    public boolean removeAll() {
        allCookies.clear();
        return true;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (String s : allCookies.keySet()) {
            cookies.addAll(allCookies.get(s));
        }
        return cookies;
    }

    @Override
    public boolean remove(HttpUrl url,Cookie cookie) {
        List<Cookie> cookies = allCookies.get(url.host());
        // Returns false when cookie is null or the host has no list; otherwise Cookie.equals
        // decides which entry is removed.
        if (cookie != null && cookies != null) {
            return cookies.remove(cookie);
        }
        return false;
    }

}
