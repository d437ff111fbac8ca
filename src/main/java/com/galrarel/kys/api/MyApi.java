/*
 * Lazily builds one shared MyRetrofit and exposes its service and cookie operations. Every
 * accessor goes through getRetrofit, so whichever call comes first creates the client.
 */
package com.galrarel.kys.api;

import android.content.Context;

import com.galrarel.kys.MyApplication;

import java.util.List;

import okhttp3.Cookie;

public class MyApi {

    private static final Object monitor = new Object();

    private static MyRetrofit retrofit;
    /**
     * The lock keeps concurrent first calls from building two instances. Only the application
     * context is kept, so a passed-in Activity is never held by the singleton.
     */
    static MyRetrofit getRetrofit(Context context) {
        synchronized (monitor) {
            if (retrofit == null) {
                retrofit = new MyRetrofit(context.getApplicationContext());
            }
            return retrofit;
        }
    }

    public static boolean hasCookie(Context context){
        return getRetrofit(context).hasCookie();
    }

    public static List<Cookie> getCookies(){
        return getRetrofit(MyApplication.getContext()).getCookies();
    }

    public static void deleteCookie(){
        getRetrofit(MyApplication.getContext()).deleteCookie();
    }

    public static ApiService service() {
        return getRetrofit(MyApplication.getContext()).getService();
    }

}
