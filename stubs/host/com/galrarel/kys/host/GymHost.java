// The start command of the gym-equipment path (test scope): runs it in Robolectric with the stand-ins, from
// the training choice to an uploaded group. Run: mvn -B test -Dtest=GymHost [-Dstart.account=MOBILE:PASSWORD]
// Not a test: surefire's default includes (*Test, Test*, *Tests, *TestCase) leave it out of `mvn -B test`.
package com.galrarel.kys.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.GymEndpoints;
import com.galrarel.kys.server.User;
import com.galrarel.kys.stubs.devices.GymEquipmentDevice;
import com.galrarel.kys.stubs.devices.QrCodeCamera;
import com.galrarel.kys.training.MoPianScanActivity;
import com.galrarel.kys.training.MoPianTrainActivity;
import com.galrarel.kys.training.TrainingSelectActivity;
import com.yk.sport.machine.BussinessMap;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Logs in with the account (start.account, else a made-up one), opens the training choice and plays the user and
 * the devices: the equipment choice (ll_grip), the camera looking at the machine's QR code, the equipment page
 * loading, a plate chosen and ten repetitions, then the end of the training. Prints each screen, what the app hands
 * the page, and the group the server got; writes PNGs to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GymHost {

    private final File screens = new File(System.getProperty("basedir", "."), "target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.shared();
        String[] account = System.getProperty("start.account", "13800000000:123456").split(":", 3);
        User user = server.userByMobile(account[0]) != null ? server.userByMobile(account[0])
                : server.addUser(account[0], account[1], account.length > 2 ? account[2] : "用户" + account[0]);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        UserInfo.update(app, MyApi.service().login(user.mobile, account[1], "APP").blockingFirst().getD());
        System.out.println("[gym] server " + server.url() + ", logged in as " + user.mobile);

        QrCodeCamera camera = new QrCodeCamera();
        GymEquipmentDevice machine = new GymEquipmentDevice(app);
        Activity select = Robolectric.buildActivity(TrainingSelectActivity.class).setup().get();
        show(select, null);
        System.out.println("[gym] clicking the equipment training (ll_grip)");
        select.findViewById(R.id.ll_grip).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(select).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(MoPianScanActivity.class, scan.intent).setup().get();
        await(() -> camera.show(scanner, machine.qrText()));
        show(scanner, "camera on the QR code " + machine.qrText());
        shadowOf(select).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent next = shadowOf(select).getNextStartedActivity();
        ActivityController<MoPianTrainActivity> training =
                Robolectric.buildActivity(MoPianTrainActivity.class, next).setup();
        WebView web = training.get().findViewById(R.id.web);
        System.out.println("[gym] page " + shadowOf(web).getLastLoadedUrl() + " (loaded: the bridge starts)");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        try {
            if (!machine.waitForScan(20000)) {
                System.out.println("[gym] the app did not start scanning");
                return;
            }
            ShadowLooper.idleMainLooper();
            System.out.println("[gym] the app scans; page gets " + shadowOf(web).getLastLoadedUrl());
            System.out.println("[gym] plate 2, ten repetitions");
            machine.selectPlate(2);
            machine.lift(10);
            await(() -> shadowOf(web).getLastLoadedUrl().contains("\"totalValue\":10"));
            System.out.println("[gym] page gets " + shadowOf(web).getLastLoadedUrl());
            show(training.get(), "training");
            System.out.println("[gym] the training ends");
            training.pause().stop().destroy();
            String openId = server.<Map<String, String>>data("gym_open_ids", java.util.LinkedHashMap::new).get(user.uid);
            List<Map<String, String>> groups = GymEndpoints.groups(server, openId);
            await(() -> !groups.isEmpty());
            System.out.println("[gym] the server got the group " + groups.get(0));
        } finally {
            BussinessMap.getInstance().destroy();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) {
                throw new IllegalStateException("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void show(Activity activity, String note) {
        System.out.println("[screen] " + activity.getClass().getName() + (note == null ? "" : " (" + note + ")"));
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        StartHost.writePng(decor, new File(screens, String.format("gym-%02d-%s.png", ++shot, activity.getClass().getSimpleName())));
    }
}
