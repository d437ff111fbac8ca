package com.galrarel.common.cookie;

/**
 * Lets callers reach the CookieStore an object holds without knowing the object's concrete type.
 */
public interface HasCookieStore {
    /**
     * @return 返回当前设置的{@link CookieStore}
     */
    CookieStore getCookieStore();
}
