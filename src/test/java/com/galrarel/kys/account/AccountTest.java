/*
 * Robolectric tests of the logged-in account screens, run against AppServer.shared() with one
 * registered user. setUp logs in through the API itself, stores the returned user and saves the
 * account and password, so each test starts with a session and without passing through the login
 * screen. The tests drive screens through their views, answer dialogs, pickers and
 * result-returning editors by hand, then check both the server-side User record and what the app
 * shows or stores. waitFor and waitForToast let background replies reach the main looper before
 * anything is checked.
 */
package com.galrarel.kys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarel.common.utils.DataKeeper;
import com.galrarel.kys.MainActivity;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.MineEndpoints;
import com.galrarel.kys.server.User;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Log out, profile and avatar, level, version and update, settings and password, VIP page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The account setUp registers and logs in with; the password test changes it on the server.
     */
    private static final String MOBILE = "13800000000";
    private static final String PASSWORD = "123456";

    private Application app;
    private AppServer server;
    /**
     * Server-side record of the test account; tests read its fields to see what reached the
     * server.
     */
    private User user;

    @Before
    public void setUp() {
        server = AppServer.shared();
        server.reset();
        user = server.addUser(MOBILE, PASSWORD, "测试用户");
        app = RuntimeEnvironment.getApplication();
        // Robolectric leaves the manifest's providers out; Picasso's hands Picasso.get() its context
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfo.clear(app);
        MyApi.deleteCookie();
        // Logs in by API call instead of through a screen, then keeps the returned user so screens
        // find a logged-in state and a session cookie.
        UserInfo.update(app, MyApi.service().login(MOBILE, PASSWORD, "APP").blockingFirst().getD());
        // Saved as they would be after a normal login; the logout test checks that the account is
        // emptied again.
        DataKeeper.getDefault(app).putString("account", MOBILE);
        DataKeeper.getDefault(app).putString("password", PASSWORD);
    }

    /**
     * Same polling as in StartTest: up to 15 seconds, running 100 ms of main-looper work and
     * sleeping 20 ms per pass.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Only the latest toast is compared, so a toast with the same text shown earlier in the test
     * would satisfy it at once.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads any TextView by id, EditText included, as a plain String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a profile row's editor, fills it, saves, and hands its result back to the profile screen. */
    private void edit(MyFileActivity file, int row, Consumer<MyFileEditActivity> fill) throws InterruptedException {
        // Clicking the row starts the editor for a result; the editor is built from that intent,
        // filled and saved.
        file.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(file).getNextStartedActivityForResult();
        MyFileEditActivity editor = Robolectric.buildActivity(MyFileEditActivity.class, asked.intent).setup().get();
        fill.accept(editor);
        editor.findViewById(R.id.ib_action).performClick();
        // Saving waits for a server answer, so the wait is for the editor to finish; a refused
        // save never finishes and would fail here with "timed out".
        waitFor(editor::isFinishing);
        // The editor's result code and intent are fed back to the profile screen as the platform
        // would when the editor returns.
        shadowOf(file).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Builds a filler that types one value into one field of the editor.
     */
    private static Consumer<MyFileEditActivity> type(int field, String value) {
        return editor -> ((EditText) editor.findViewById(field)).setText(value);
    }

    @Test
    public void profileEditsReachTheServerAndShow() throws Exception {
        // Seeds an older body measurement of 80; the check at the end expects the edited weight of
        // 70 to win over it.
        Map<String, String> measured = new HashMap<>();
        measured.put("date", "2020-01-01 08:00:00");
        measured.put("weight", "80");
        user.rows("body").add(measured);
        MyFileActivity file = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        assertEquals("测试用户", text(file, R.id.tv_user_name));
        edit(file, R.id.ll_user_name, type(R.id.et_user_name, "张三"));
        assertTrue(app.getSharedPreferences("login", 0).getString("user_info", "").contains("张三")); // stored
        edit(file, R.id.ll_user_height, type(R.id.et_user_height, "175.5"));
        edit(file, R.id.ll_user_weight, type(R.id.et_user_weight, "70"));
        edit(file, R.id.ll_user_mobile, type(R.id.et_user_mobile, "13900000000"));
        edit(file, R.id.ll_user_birthday,
                editor -> ((DatePicker) editor.findViewById(R.id.dp_user_birthday)).updateDate(1990, 2, 7));
        file.findViewById(R.id.ll_user_sex).performClick();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 becomes gender 1 on the server and is shown as 女 on the profile.
        sex.getListView().performItemClick(null, 1, 1);
        waitForToast(app.getString(R.string.toast_set_user_sex_success));

        assertEquals("张三", user.name);
        assertEquals(175.5f, user.height, 0);
        assertEquals(70f, user.weight, 0);
        assertEquals("13900000000", user.mobile);
        assertEquals("1990-03-07", user.birthday);
        assertEquals(1, user.gender);
        assertEquals("张三", text(file, R.id.tv_user_name));
        // The height shows as entered plus cm; the weight 70 shows with one decimal, as 70.0kg.
        assertEquals("175.5cm", text(file, R.id.tv_user_height));
        assertEquals("70.0kg", text(file, R.id.tv_user_weight));
        assertEquals("13900000000", text(file, R.id.tv_user_mobile));
        assertEquals("1990-03-07", text(file, R.id.tv_user_birthday));
        assertEquals("女", text(file, R.id.tv_user_sex));
        assertTrue(app.getSharedPreferences("login", 0).getString("user_info", "").contains("1990-03-07"));
        // at the next start the edited weight is newer than the measured one
        UserInfo.update(app, MyApi.service().getUserInfo(user.uid).blockingFirst().getD());
        assertEquals("70.0kg", text(Robolectric.buildActivity(MyFileActivity.class).setup().get(), R.id.tv_user_weight));

        // a refused edit keeps the editor open with the server's message
        server.addUser("13700000000", "x", "别人");
        // The number 13700000000 now belongs to another user, so saving it is refused with the
        // server's message and user.mobile keeps 13900000000.
        file.findViewById(R.id.ll_user_mobile).performClick();
        MyFileEditActivity editor = Robolectric.buildActivity(MyFileEditActivity.class,
                shadowOf(file).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_user_mobile)).setText("13700000000");
        editor.findViewById(R.id.ib_action).performClick();
        waitForToast("该手机号已被使用");
        assertFalse(editor.isFinishing());
        assertEquals("13900000000", user.mobile);

        // a weight of a lone point is asked for again
        file.findViewById(R.id.ll_user_weight).performClick();
        editor = Robolectric.buildActivity(MyFileEditActivity.class,
                shadowOf(file).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_user_weight)).setText(".");
        editor.findViewById(R.id.ib_action).performClick();
        waitForToast("请输入体重");
        assertFalse(editor.isFinishing());
    }

    @Test
    public void pickedAvatarIsCroppedUploadedAndShown() throws Exception {
        MyFileActivity file = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        file.findViewById(R.id.iv_user_avatar).performClick();
        // Tapping the avatar opens the album picker; the test then calls its static sResult
        // callback with one picked file.
        assertEquals(AlbumActivity.class.getName(), shadowOf(file).getNextStartedActivity().getComponent().getClassName());
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(picked.getPath());
        // The pick is handed over as a one-element list holding only the file's path.
        AlbumActivity.sResult.onAction(new ArrayList<>(Collections.singletonList(albumFile)));

        ShadowActivity.IntentForResult crop = shadowOf(file).getNextStartedActivityForResult();
        // The pick starts the system crop action on a content URI; the test acts as the cropper by
        // writing to the EXTRA_OUTPUT URI and returning RESULT_OK.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content", crop.intent.getData().getScheme());
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 42};
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = app.getContentResolver().openOutputStream(out)) {
            stream.write(cropped);
        }
        // An empty Intent is enough as the result, because the crop output is read from the
        // EXTRA_OUTPUT URI.
        shadowOf(file).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitForToast("上传头像成功！");
        // The server keeps a relative /media/avatar/ path, and the app stores it prefixed with the
        // server's base URL.
        assertTrue(user.avatar.startsWith("/media/avatar/"));
        assertEquals(server.url() + user.avatar, UserInfo.getAvatar(app));
        try (java.io.InputStream in = new java.net.URL(UserInfo.getAvatar(app)).openStream()) {
            // Fetching the stored avatar URL returns three bytes, the length of what was written
            // as the crop.
            assertEquals(3, in.readAllBytes().length);
        }
    }

    @Test
    public void mineTabShowsLevelAndChecksTheVersion() throws Exception {
        for (int i = 0; i < 3; i++) { // the Home sync's uploads
            // Times 08:00, 08:01 and 08:02 keep the three records distinct; the level, score and
            // bar values checked below follow from them.
            assertTrue(MyApi.service().uploadSportOneRecord(user.uid, "2025-03-14 08:0" + i + ":00", 5000f, 1, 100, 120, 70f)
                    .blockingFirst().isSuccess());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // The Mine tab's views exist only once the tab is shown, so the wait first checks tv_score
        // is there, then that both texts have loaded.
        waitFor(() -> main.findViewById(R.id.tv_score) != null && text(main, R.id.tv_score).length() > 0
                && text(main, R.id.tv_user_name).length() > 0);
        assertEquals("测试用户", text(main, R.id.tv_user_name));
        assertEquals(1, UserInfo.getLevel(app)); // the level icon's, from get/user/basic
        assertEquals(app.getString(R.string.level_label_1), text(main, R.id.tv_level_left));
        assertEquals(app.getString(R.string.level_label_2), text(main, R.id.tv_level_right));
        assertEquals("已获得15.0K值", text(main, R.id.tv_score));
        assertEquals("距离升级还需15.0K值", text(main, R.id.tv_update_need_score));
        ProgressBar bar = main.findViewById(R.id.bar_score);
        // Bar max and progress are checked as the server's level data gives them after the three
        // uploads; changing the uploads changes these numbers.
        assertEquals(20, bar.getMax());
        assertEquals(5, bar.getProgress());
        View badge = main.findViewById(R.id.tv_has_new_version);
        waitFor(() -> badge.getVisibility() == View.VISIBLE); // the server offers version 2

        // Once version 1 is published the check finds nothing newer, toasts that this is the
        // latest version and hides the badge.
        MineEndpoints.publish(server, 1, "");
        main.findViewById(R.id.ll_check_version).performClick();
        waitForToast("这是最新的版本");
        assertEquals(View.GONE, badge.getVisibility());

        // Version 3 with release notes brings up a dialog and shows the badge again; accepting it
        // starts a download.
        MineEndpoints.publish(server, 3, "新功能");
        main.findViewById(R.id.ll_check_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, badge.getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper once lets the click's work run before the toast is read.
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The download id is read from the <package>_update preferences under the file name
        // kys-3.apk, and that request must point at /media/app/kys-3.apk on the server.
        long id = app.getSharedPreferences(app.getPackageName() + "_update", 0).getLong("kys-3.apk", 0);
        assertEquals(Uri.parse(server.url() + "/media/app/kys-3.apk"), shadowOf(shadowOf(downloads).getRequest(id)).getUri());
    }

    @Test
    public void refusedStoragePermissionLeavesTheUpdateWithAToast() throws Exception {
        // Denying storage overrides setUp's grant, so accepting the update goes through the
        // permission screen instead of downloading.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineEndpoints.publish(server, 3, "新功能");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        main.findViewById(R.id.ll_check_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity request = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForToast("没有存储权限");
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("wrong");
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText("654321");
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText("654321");
        screen.findViewById(R.id.ib_action).performClick();
        // With the wrong old password the server refuses, user.password keeps its value and the
        // screen stays open.
        waitForToast("原密码错误");
        assertEquals(PASSWORD, user.password);
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(PASSWORD);
        screen.findViewById(R.id.ib_action).performClick();
        waitFor(screen::isFinishing);
        assertEquals("654321", user.password);
        // The new password also replaces the saved one, which keeps auto-login working; the old
        // password no longer logs in.
        assertEquals("654321", DataKeeper.getDefault(app).getString("password", ""));
        assertFalse(MyApi.service().login(MOBILE, PASSWORD, "APP").blockingFirst().isSuccess());
        assertTrue(MyApi.service().login(MOBILE, "654321", "APP").blockingFirst().isSuccess());
    }

    @Test
    public void feedbackNoteIsSentAndKeptForTheUser() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.tv_action).performClick();
        // Empty feedback is refused on the screen with a toast before any request is sent.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_feedback)).setText("步数偶尔不更新");
        screen.findViewById(R.id.tv_action).performClick();
        waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertEquals("步数偶尔不更新", user.rows("feedback").get(0).get("content"));
        // The server's feedback row holds both the text and the sender's uid.
        assertEquals(user.uid, user.rows("feedback").get(0).get("uid"));
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        File cached = new File(app.getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        // 2048 bytes in the cache shows as 2.00K, so the size is shown in units of 1024 bytes with
        // two decimals.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00K", text(setting, R.id.cache_size));
        setting.findViewById(R.id.tv_clear_cache).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "0.00K".equals(text(setting, R.id.cache_size)));
        assertFalse(cached.exists());

        setting.findViewById(R.id.tv_about_us).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        // The about screen opened from settings shows the version name as v1.0.
        assertEquals("版本v1.0", text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(), R.id.tv_version));

        String uid = UserInfo.getUid(app);
        // Logging out toasts, starts Login with CLEAR_TASK so the back stack goes, empties the uid
        // and the saved account, and ends the server session.
        setting.findViewById(R.id.tv_logout).performClick();
        waitForToast("退出成功！");
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("", UserInfo.getUid(app) == null ? "" : UserInfo.getUid(app));
        assertEquals("", DataKeeper.getDefault(app).getString("account", "x"));
        // The server answers the old uid with code 2000001, showing that the session ended along
        // with the local data.
        assertEquals(2000001, MyApi.service().getUserInfo(uid).blockingFirst().getC());
    }

    @Test
    public void vipPageShowsWithTheSessionCookie() {
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        // The VIP page is a bundled asset, not a server page.
        assertEquals("file:///android_asset/vip/index.html", shadowOf((WebView) vip.findViewById(R.id.web)).getLastLoadedUrl());
        // The session cookie must be in the WebView CookieManager for the server's /api/level/app
        // URL.
        assertTrue(CookieManager.getInstance().getCookie(server.url() + "/api/level/app").contains(AppServer.SESSION_COOKIE + "="));
    }
}
