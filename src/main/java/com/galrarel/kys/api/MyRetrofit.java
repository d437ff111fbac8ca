/*
 * Builds the single OkHttp client and Retrofit instance behind ApiService. It sets connect and
 * read timeouts, a cookie jar backed by cookieStore, and a shared Gson converter. Because the call
 * adapter subscribes on Schedulers.io(), requests and parsing run there. The cookie helpers read
 * and clear the same store the client writes to.
 */
package com.galrarel.kys.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.galrarel.common.cookie.CookieJarImpl;
import com.galrarel.common.cookie.CookieStore;
import com.galrarel.common.cookie.PersistentCookieStore;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class MyRetrofit {

    private final ApiService apiService;

    /**
     * serializeNulls writes null fields into request JSON instead of leaving them out; the date
     * pattern fixes how Date fields are parsed and written.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .serializeNulls()
            .registerTypeHierarchyAdapter(List.class, (JsonDeserializer<List>) (json, typeOfT, context) -> {
                // A JSON array is deserialized element by element with the declared element type.
                // Any other non-null value, such as an object or string, yields an empty list
                // instead of a parse error.
                if (json.isJsonArray()) {
                    JsonArray array = json.getAsJsonArray();
                    // The target must be a parameterized type such as List<StepBean>; a raw List
                    // field would not be a ParameterizedType and the cast would throw.
                    Type param = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
                    List list = new ArrayList();
                    for (int i = 0; i < array.size(); i++) {
                        list.add(context.deserialize(array.get(i), param));
                    }
                    return list;
                }
                // The returned list is immutable, so code that adds to a parsed list fails when
                // the server sent a non-array.
                return Collections.emptyList();
            })
            .create();

    private final CookieStore cookieStore;

    MyRetrofit(Context applicationContext) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 超时时间设置
        builder.connectTimeout(15, TimeUnit.SECONDS);//连接超时时间
        builder.readTimeout(60, TimeUnit.SECONDS);//读取超时时间
        // cookie逻辑
        cookieStore = new PersistentCookieStore(applicationContext);
        // Cookies the server sets are saved through cookieStore and sent on later requests, which
        // is what hasCookie and deleteCookie inspect and clear.
        builder.cookieJar(new CookieJarImpl(cookieStore));

        // 生成 OkHttpClient
        OkHttpClient httpClient = builder.build();

        // 构建service
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a base URL that does not end in "/", so the string ServerConfig.url
        // returns must keep that trailing slash.
        retrofitBuilder.baseUrl(ServerConfig.url("http://api.fitness.example:9928/"))
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));
        apiService = retrofitBuilder.build().create(ApiService.class);
    }

    void deleteCookie(){
        if(cookieStore != null)
            cookieStore.removeAll();
    }

    boolean hasCookie(){
        // Counts only cookies that match the server URL; the result is true once at least one of
        // them is stored.
        return cookieStore != null && cookieStore.get(HttpUrl.parse(ServerConfig.url("http://api.fitness.example:9928"))).size() > 0;
    }

    List<Cookie> getCookies(){
        return cookieStore != null ? cookieStore.getCookies() : new ArrayList<>();
    }

    public ApiService getService() {
        return apiService;
    }
}
