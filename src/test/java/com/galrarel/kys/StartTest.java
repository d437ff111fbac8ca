/*
 * Robolectric tests of the app's start and login flows, run against AppServer.shared(), which is
 * reset and given one test user before each test. setUp also clears the stored user info and the
 * API cookie, so every test starts logged out. Background work runs on real threads, so waitFor
 * alternates idling the main looper with short sleeps, and nextActivity polls until the app has
 * started an activity. The tests drive SplashActivity, LoginActivity and WebActivity through their
 * views and then check the started intents, the toasts, the DataKeeper values and what UserInfo
 * holds.
 */
package com.galrarel.kys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrarel.common.utils.AppUtils;
import com.galrarel.common.utils.DataKeeper;
import com.galrarel.kys.account.LoginActivity;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.UserModel;
import com.galrarel.kys.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start (guide, fade, auto-login), logging in (good, refused, empty fields, session expired)
 * and the web page, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The one account setUp registers on the server; the login and auto-login tests use these
     * values.
     */
    private static final String MOBILE = "13800000000";
    private static final String PASSWORD = "123456";

    private Application app;
    private AppServer server;

    @Before
    public void setUp() {
        // shared() gives the same server object to every test, so it is reset before the test user
        // is added again.
        server = AppServer.shared();
        server.reset();
        server.addUser(MOBILE, PASSWORD, "测试用户");
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the Mine tab's avatar
        // Storage permission is granted by default; AccountTest denies it explicitly where refusal
        // is tested.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing user info and the API cookie makes each test start without a session.
        UserInfo.clear(app);
        MyApi.deleteCookie();
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fifteen-second deadline; each pass runs 100 ms of the main looper's scheduled work and
        // then sleeps 20 ms so worker threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Checked before idling, so a condition that is already true returns at once, and one
            // that never holds fails with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    private Intent nextActivity() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes the intent it returns.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Storing the guide flag with this build's version name and code is what the later-start tests
     * need for SplashActivity to hide the pager.
     */
    private void seenGuide() {
        DataKeeper keeper = DataKeeper.getDefault(app);
        keeper.putBoolean("splash", false);
        keeper.putString("version_name", AppUtils.getVersionName(app));
        keeper.putString("version_code", String.valueOf(AppUtils.getVersionCode(app)));
    }

    /**
     * Builds LoginActivity from the given intent, types both fields and taps login; waiting for
     * the outcome is left to the caller.
     */
    private LoginActivity login(Intent intent, String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    @Test
    public void firstStartShowsGuideThenLogin() throws Exception {
        // No DataKeeper values are set, so this counts as a first start and the guide pager is
        // visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Four dots for four guide pages; the start button is checked on the last one, index 3.
        assertEquals(4, ((LinearLayout) splash.findViewById(R.id.ll_dots)).getChildCount());
        pager.setCurrentItem(3);
        View start = splash.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The default of true can only be overridden by a stored false, so this proves the start
        // button cleared the splash flag.
        assertFalse(DataKeeper.getDefault(app).getBoolean("splash", true));
    }

    @Test
    public void laterStartFadesToLogin() throws Exception {
        seenGuide();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the guide seen, the pager is gone and the splash image shows; Login then starts
        // with no user input.
        assertEquals(View.GONE, splash.findViewById(R.id.pager).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_splash).getVisibility());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void savedAccountLogsInToMain() throws Exception {
        seenGuide();
        // A saved account and password make the splash log in by itself, and the uid it stores
        // must be the server's uid for that mobile.
        DataKeeper.getDefault(app).putString("account", MOBILE);
        DataKeeper.getDefault(app).putString("password", PASSWORD);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(server.userByMobile(MOBILE).uid, UserInfo.getUid(app));
    }

    @Test
    public void refusedAutoLoginGoesToLoginWithTheAccount() throws Exception {
        seenGuide();
        DataKeeper.getDefault(app).putString("account", MOBILE);
        // A saved password that no longer matches is refused, so the splash sends the user to
        // Login with the account filled in.
        DataKeeper.getDefault(app).putString("password", "changed");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = nextActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void goodLoginReachesMainAndIsRemembered() throws Exception {
        login(new Intent(app, LoginActivity.class), MOBILE, PASSWORD);
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Building MainActivity from the started intent runs its setup before the stored mobile is
        // read.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(MOBILE, UserInfo.getMobile(app));
        // the next Login screen shows the account saved by this login
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MOBILE, ((EditText) again.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void refusedAndEmptyLoginsShowToasts() throws Exception {
        Intent intent = new Intent(app, LoginActivity.class);
        login(intent, MOBILE, "wrong");
        // The wrong password needs a server answer, so its toast is waited for; the two
        // empty-field cases below toast at once, without a request.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login(intent, "", PASSWORD);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        login(intent, MOBILE, "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        // None of the three attempts started an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void expiredSessionReturnsToLoginWithAccount() throws Exception {
        login(new Intent(app, LoginActivity.class), MOBILE, PASSWORD);
        nextActivity();
        // The saved account is blanked so the account shown on Login afterwards cannot come from
        // it.
        DataKeeper.getDefault(app).putString("account", "");
        MyApi.deleteCookie();
        // With the cookie gone, getUserInfo answers with an error code; handleError returns true
        // for it, starts Login with the account and empties the stored uid.
        BaseModel<UserModel> answer = MyApi.service().getUserInfo(UserInfo.getUid(app)).blockingFirst();
        assertTrue(ApiPlugins.handleError(app, answer.getC()));
        Intent intent = nextActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertTrue(TextUtils.isEmpty(UserInfo.getUid(app)));
    }

    @Test
    public void privacyLinkOpensItsPage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_yssm).performClick();
        Intent intent = nextActivity();
        // The privacy link opens WebActivity with the server's base URL plus /media/yssm.html, and
        // the WebView loads exactly that URL.
        assertEquals(server.url() + "/media/yssm.html", intent.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(server.url() + "/media/yssm.html",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
