/*
 * Shows a VIP page bundled in the app's assets inside a WebView, with JavaScript, DOM storage and
 * database support enabled. Before the page loads, the session cookies held by the API client are
 * copied into the WebView's CookieManager for the VIP server, so the page's requests carry the
 * same session. Page start and finish switch the base activity between its loading and content
 * states. Back first steps through the WebView history, and onDestroy tears the WebView down.
 */
package com.galrarel.kys.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.kys.R;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.api.ServerConfig;
import com.galrarel.kys.base.BaseActivity;

import java.util.List;

import okhttp3.Cookie;

public class VipCenterActivity extends BaseActivity {
    @BindView(R.id.web)
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        ButterKnife.bind(this);

        showBack(R.drawable.ic_back);
        showTitle(R.string.title_vip_center, true);
        loadData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadData() {
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true stops the system
                // from handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showContent();
            }
        });
        // Runs before loadUrl so the cookies are already stored when the page begins issuing
        // requests.
        syncCookies(ServerConfig.url("http://vip-server.example:9928/api/level/app"));
        web.loadUrl("file:///android_asset/vip/index.html");
    }

    private void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(web, true);
        }
        String cookies = getCookies();
        // For cookies a=1 and b=2, getCookies returns "a=1;b=2;", and the split yields "a=1" and
        // "b=2", each set separately. With no cookies the string is empty and splits to one empty
        // piece, which the isEmpty check skips.
        for (String cookie : cookies.split(";")) {
            if (!TextUtils.isEmpty(cookie)) {
                cookieManager.setCookie(url, cookie);
            }
        }
    }

    public String getCookies() {
        List<Cookie> cookies = MyApi.getCookies();
        StringBuilder builder = new StringBuilder();
        for (Cookie cookie : cookies) {
            String name = cookie.name();
            String value = cookie.value();
            // Cookies with an empty name or value are left out of the joined string.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                builder.append(name).append("=").append(value).append(";");
            }
        }
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        if (web != null) {
            // The WebView is blanked and then detached from its parent before destroy is called.
            web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) web.getParent()).removeView(web);
            web.removeAllViews();
            web.destroy();
            web = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves to the previous page while the WebView has history, and only falls through to
        // the default behaviour, which leaves the screen, once there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
