/*
 * Shows a web page in a WebView, taking the page address and the title from the intent extras that
 * start puts there. JavaScript is enabled, links open inside the same WebView, and the base
 * activity's loading and content states follow each page's start and finish. The back key walks
 * back through the WebView history before leaving the screen, and a share menu item passes the
 * window's root view to ShareUtils.
 */
package com.galrarel.kys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.utils.ShareUtils;

public class WebActivity extends BaseActivity {

    /*======= Variables->Fields ================================*/
    private String url;

    private String title;

    private String articleId;

    /*======= Objects=> BindView ===============================*/
    @BindView(R.id.web)
    WebView web;


    /*======= Variables->Methods ===============================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        ButterKnife.bind(this);

        initBase();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The view is emptied, detached from its parent and destroyed, and the field is then
        // cleared before the activity itself is torn down.
        if (web != null) {
            web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) web.getParent()).removeView(web);
            web.destroy();
            web = null;
        }
        super.onDestroy();
    }

    /*======= Customized Methods ===============================*/
    private void initBase() {
        // Read before initView runs, so initTitle has the title to show.
        title = getIntent().getStringExtra("title");
    }

    private void initView() {
        initTitle();

        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            // Loading each requested URL in this view and returning true keeps navigation inside
            // the activity instead of passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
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
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(title, true);
    }

    /**
     * Runs after the WebViewClient is installed, so the first page also triggers showLoading and
     * showContent. A missing url extra passes null to loadUrl.
     */
    private void initData() {
        url = getIntent().getStringExtra("url");
        web.loadUrl(url);
    }

    /**
     * The back key is consumed only when the WebView has history to go back to; otherwise the
     * activity handles it as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //覆盖默认的后退键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            //返回上一页面
            web.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setOptionalIconsVisible(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        if (R.id.action_share == id) {
            ShareUtils.share(context, getWindow().getDecorView().getRootView());
            handled = true;
        }

        // Items other than share fall through to the base implementation.
        return handled || super.onOptionsItemSelected(item);
    }

    /*======= Static Methods ===============================*/
    public static void start(Context c, String url, String title) {
        // Puts in the url and title extras that initData and initBase read back.
        Intent intent = new Intent(c, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        c.startActivity(intent);
    }
}
