/*
 * Hosts a web training page in a WebView and links it to the Bussiness object. When the page first
 * finishes loading, a Bluetooth and location permission request is made, the user is then
 * registered with the open platform, and the returned openId is given to Bussiness. After that the
 * "result" extra is parsed and this activity becomes the Bussiness listener. Values from Bussiness
 * are pushed into the page's trainData function, and the page calls back through the "training"
 * bridge to switch actions or to end the session and close the screen.
 */
package com.galrarel.kys.training;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.api.ServerConfig;
import com.galrarel.kys.base.BaseActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yk.sport.Bussiness;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class MoPianTrainActivity extends BaseActivity implements Bussiness.OnBusinessListener {

    @BindView(R.id.web)
    WebView web;
    /**
     * Set once the page first reaches 100% progress, so binding runs only once even if progress
     * reaches 100 again.
     */
    private Boolean isPress = false;

    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_train);
        ButterKnife.bind(this);
        showBack();
        showTitle("其他器械训练");

        web = (WebView) findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        //如果访问的页面中有JavaScript，则webview必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Exposed to page scripts as the global object "training".
        web.addJavascriptInterface(new Js(this), "training");
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //newProgress=100 加载完毕的意思。
                if (newProgress == 100) {
                    if (!isPress) {
                        performBindUser();
                    }
                    isPress = true;
                }

            }
        });

        web.loadUrl(ServerConfig.url("https://www.opensporting.com/assets/index.html#/"));
    }

    /**
     * Both grant and denial lead to bindUser, so binding goes ahead whatever the user chooses.
     */
    private void performBindUser() {
        // 无论权限是否授予都继续绑定用户
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                .onGranted(data -> bindUser())
                .onDenied(data -> bindUser())
                .start();
    }

    private void bindUser() {
        // Sends the user's uid and two app credential arguments to the register endpoint; the
        // reply is handled on the main thread.
        addSubscribe(MyApi.service().regist(ServerConfig.url("https://open.36change.com/auth/regist"), UserInfo.getUid(context), "YOUR_APP_ID", "YOUR_APP_SECRET")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(base -> {
                    // Only code 200 counts as success; the openId is stored first, because
                    // suibianTrains and Bussiness both read it.
                    if (base.getCode() == 200) {
                        openId = base.getOpenId();
                        LogUtils.i("openId=" + openId);
                        suibianTrains(0);


                        Bussiness.getInstance(MoPianTrainActivity.this).setUserId(openId);
                        // Parsing runs after setUserId has already given Bussiness the openId.
                        parseMtData();
                    } else {
                        ToastUtils.showToast(context, base.getMsg());
                    }
                }, throwable -> LogUtils.e(throwable.getMessage())));
    }

    /**
     * Sends the type and the openId; type 1 closes the screen when the call ends, whether it
     * succeeded or failed, while type 0 only reports.
     */
    private void suibianTrains(final int type) {

        addSubscribe(MyApi.service().suibianTrans(type, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(osBase -> {

                    if (type == 1) {
                        finish();
                    }
                }, throwable -> {
                    LogUtils.e(throwable.getMessage());
                    if (type == 1) {
                        finish();
                    }
                }));
    }

    private void parseMtData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is parsed and no listener is registered, so no data reaches the
        // page.
        if (bundle != null) {
            String result = bundle.getString("result");
            if (StringUtils.isEmpty(result)) {
                // Extras without a non-empty "result" throw inside the registration callback.
                throw new IllegalArgumentException("result must be not empty");
            }
            Bussiness.getInstance(MoPianTrainActivity.this).parseMtData(result);

            // The listener is set after parsing, so callbacks reach this activity only from then
            // on.
            Bussiness.getInstance(this).setOnBusinessListener(this);
        }
    }

    //调用页面中的JS方法
    public void webViewFunction(String value) {
        // A javascript: URL runs the given script in the loaded page.
        web.loadUrl("javascript:" + value);
    }

    @Override
    public void onBusinessListener(String value) {
        // The value is placed inside single quotes as the JavaScript string argument.
        webViewFunction("trainData('" + value + "')");
    }

    @Override
    public void onActionListener(String value) {
        webViewFunction("trainData('" + value + "')");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bussiness is shut down first, then the WebView is torn down and released.
        Bussiness.getInstance(MoPianTrainActivity.this).onDestroy();
        if (web != null) {
            web.removeAllViews();
            web.destroy();
            web = null;
        }
    }

    //切换动作
    public void switchAction(String action) {
        // Integer.valueOf throws NumberFormatException for text that is not a whole number.
        int key = Integer.valueOf(action);
        Bussiness.getInstance(MoPianTrainActivity.this).setSwitchAction(key);
    }

    public static class Js {
        /**
         * A weak reference lets the activity be collected while the page still holds the bridge;
         * calls made after that are dropped.
         */
        private WeakReference<MoPianTrainActivity> theActivity;

        Js(MoPianTrainActivity activity) {
            theActivity = new WeakReference<>(activity);
        }

        /**
         * The WebView invokes bridge methods on its own thread, not on the main thread.
         */
        @JavascriptInterface
        public void switchAction(String action) {
            MoPianTrainActivity mopianTrainActivity = theActivity.get();
            if (mopianTrainActivity != null) {
                mopianTrainActivity.switchAction(action);
            }
        }

        @JavascriptInterface
        public void onDestroy() {
            MoPianTrainActivity mopianTrainActivity = theActivity.get();
            if (mopianTrainActivity != null) {
                // When the page ends the session it reports type 1, which finishes the activity
                // once the request returns.
                mopianTrainActivity.suibianTrains(1);
            }
        }
    }

}
