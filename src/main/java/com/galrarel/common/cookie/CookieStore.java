package com.galrarel.common.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 描述：Cookie接口类,其他Cookie管理类,都要实现该接口
 *
 */
public interface CookieStore {
     /**
     * 保存 url 对应所有 cookie
     *
     * @param url     请求地址
     * @param cookies 请求结果 Cookie
     */
     void add(HttpUrl url,List<Cookie> cookies);

     /**
     * 根据 url 加载所有cookie
     *
     * @param url 请求地址
     * @return 指定 URI 返回 Cookie
     */
     List<Cookie> get(HttpUrl url);

     /**
     * 获取当前所有保存 Cookie
     *
     * @return 返回所有Cookie
     */
     List<Cookie> getCookies();

     /**
     * 根据 URI 和 Cookie 移除对应 Cookie
     *
     * @param url    请求地址
     * @param cookie 待移除 Cookie 缓存对象
     * @return 移除结果
     */
     boolean remove(HttpUrl url,Cookie cookie);

     /**
     * 清空调缓所有cookie
     *
     * @return 是否清空成功
     */
     boolean removeAll();
}
