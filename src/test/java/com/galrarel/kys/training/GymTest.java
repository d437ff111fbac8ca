/*
 * Tests the gym training flow in three cases under Robolectric. First, the equipment's QR text
 * goes from the selection screen through the scanner into MoPianTrainActivity. Second, broadcasts
 * from a GymEquipmentDevice become a counted group shown in the WebView and uploaded to the shared
 * AppServer. Third, StateMachine2 opens, moves and times out sessions. logIn runs before each
 * test: it resets the server, adds a user, logs in through MyApi and grants the camera, Bluetooth
 * and location permissions. await polls a condition while advancing the main looper.
 */
package com.galrarel.kys.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.GymEndpoints;
import com.galrarel.kys.server.User;
import com.galrarel.kys.stubs.devices.GymEquipmentDevice;
import com.galrarel.kys.stubs.devices.QrCodeCamera;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.StateMachine2;
import com.talrovel.statemachine.StateTransition;
import com.talrovel.statemachine.TimeoutType;
import com.yk.sport.Bussiness;
import com.yk.sport.machine.BussinessMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The gym equipment's QR code scanned, its broadcasts counted in groups, shown in its page and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class GymTest {

    private Application app;
    private AppServer server;
    private User user;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.shared();
        server.reset();
        user = server.addUser("13900000013", "123456", "器械训练者");
        // Logs in with the new user's mobile and password; blockingFirst waits for the answer
        // before UserInfo stores it.
        UserInfo.update(app, MyApi.service().login(user.mobile, user.password, "APP").blockingFirst().getD());
        // Granting these up front means permission checks in the scanner and the equipment code
        // pass.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
    }

    // The way in: TrainingSelectActivity's ll_grip -> the scanner reads the code -> MoPianTrainActivity gets its text
    @Test
    public void scannedCodeReachesTheTrainingScreen() {
        QrCodeCamera camera = new QrCodeCamera();
        String code = new GymEquipmentDevice(app).qrText();
        Activity select = Robolectric.buildActivity(TrainingSelectActivity.class).setup().get();
        select.findViewById(R.id.ll_grip).performClick();
        // The click starts the scanner for a result; the captured intent is used both to build the
        // scanner and to route the answer back.
        ShadowActivity.IntentForResult scan = shadowOf(select).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(MoPianScanActivity.class, scan.intent).setup().get();
        // camera.show is retried until it returns true, that is until the scanner's camera is
        // open.
        await(() -> camera.show(scanner, code));                              // once the camera is open
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Delivers the scanner's result to the selection screen's onActivityResult, which then
        // starts the training screen with the code.
        shadowOf(select).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent train = shadowOf(select).getNextStartedActivity();
        assertEquals(MoPianTrainActivity.class.getName(), train.getComponent().getClassName());
        assertEquals(code, train.getStringExtra("result"));
        // The activity is destroyed right after setup, so the WebView page never reports that it
        // has loaded.
        Robolectric.buildActivity(MoPianTrainActivity.class, train).setup().destroy(); // left before the page loads
    }

    // The page loads, the app registers and reads the gym; the machine's repetitions with a plate become a
    // counted group shown in the page, uploaded when the training ends
    @Test
    public void equipmentBroadcastsBecomeAnUploadedGroup() throws Exception {
        GymEquipmentDevice machine = new GymEquipmentDevice(app);
        ActivityController<MoPianTrainActivity> training = Robolectric.buildActivity(MoPianTrainActivity.class,
                new Intent(app, MoPianTrainActivity.class).putExtra("result", machine.qrText())).setup();
        WebView web = training.get().findViewById(R.id.web);
        // The training page is the server's web app entry point.
        assertEquals(server.url() + "/assets/index.html#/", shadowOf(web).getLastLoadedUrl());
        // Reporting 100 % progress tells the activity the page has loaded, which starts the device
        // scan and the gym requests.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);          // the page has loaded
        try {
            assertTrue(machine.waitForScan(15000));
            // The server keeps the open id of each user under gym_open_ids, keyed by uid, creating
            // the map if it is missing.
            String openId = server.<Map<String, String>>data("gym_open_ids", LinkedHashMap::new).get(user.uid);
            assertEquals(openId, user.rows("gym_trans").get(0).get("openid"));
            // The first gym transaction row holds that open id and trans_type "0".
            assertEquals("0", user.rows("gym_trans").get(0).get("trans_type"));

            machine.selectPlate(2);
            machine.lift(5);
            await(() -> shadowOf(web).getLastLoadedUrl().contains("\"totalValue\":5"));
            String url = shadowOf(web).getLastLoadedUrl();
            // The last URL is a JavaScript call whose one argument is JSON between "('" and "')",
            // so the text between them is parsed.
            JSONObject shown = new JSONObject(url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")));
            // The five lifts with the plate form the first group.
            assertEquals(1, shown.getInt("groupValue"));
            assertEquals(20.0, shown.getDouble("weight_speed"), 0.001);
            assertEquals("0.60", shown.getString("kcalFormula"));               // formula C: 0.03 * 20 / 5 * 5

            // asked again (as at the next start): the version kept gets "not modified" and the kept projects show
            Bussiness.getInstance(training.get()).requestGymInfo(GymEndpoints.GYM_ADDR);
            await(() -> shadowOf(web).getLastLoadedUrl().contains("坐姿推胸"));
            // The first request sends version 0; the second sends the version kept from the first
            // answer.
            assertEquals(Arrays.asList(0, GymEndpoints.VERSION), GymEndpoints.versionsAsked(server));

            // Ending the training triggers the upload of the group.
            training.pause().stop().destroy();                                  // the training ends
            List<Map<String, String>> groups = GymEndpoints.groups(server, openId);
            // groups is fetched once and then polled, so the upload must add to that same list.
            await(() -> !groups.isEmpty());
            Map<String, String> group = groups.get(0);
            assertEquals(Arrays.asList("20.0", "5", "a1", GymEndpoints.GYM_ADDR, GymEndpoints.DEVICE_ID),
                    Arrays.asList(group.get("finishValue01"), group.get("finishValue02"),
                            group.get("trainingActionId"), group.get("gymAddr"), group.get("deviceId")));
            // finishValue03 must be at least 1.
            assertTrue(Integer.parseInt(group.get("finishValue03")) >= 1);
        } finally {
            // BussinessMap is a singleton, so it is destroyed even when an assertion fails,
            // leaving no state for other tests.
            BussinessMap.getInstance().destroy();
        }
    }

    // the state machine: a session opened by its first event (policy 1, not twice), moved by later ones (policy 0),
    // moved on by timeouts counted from entering each state, and removed on reaching the end state
    @Test
    public void stateMachineTransitionsAndTimeouts() {
        // Both lists are synchronized because the handler runs on the machine's thread while the
        // test reads them.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        List<Long> times = Collections.synchronizedList(new ArrayList<>());
        // Records the time and the session id joined with the event type, for example "a1".
        EventProcess note = (session, pair, event) -> {
            times.add(System.currentTimeMillis());
            return seen.add(session.getSessionID() + event.getEventType());
        };
        // As the expected sequence reads them, each row is from state, event type, to state,
        // policy, timeout in ms (-1 for none), handler and label; event type 9 is what a timeout
        // delivers; the machine starts in 0 and ends in 9.
        StateMachine2 machine = new StateMachine2(new StateTransition[]{
                new StateTransition(0, 1, 1, 1, 300, note, "open, 300 ms to go on"),
                new StateTransition(1, 2, 2, 0, -1, note, "go on, no timeout"),
                new StateTransition(1, 9, 3, 0, 200, note, "timed out in 1"),
                new StateTransition(3, 9, 0, 0, -1, note, "timed out in 3: end"),
                new StateTransition(0, 2, 2, 1, -1, note, "a session ended can open again"),
        }, 0, 9, TimeoutType.STATE_TIMEOUT, true);
        machine.startMachine();
        try {
            machine.pushEvent2StateMachine(new EventMsg("a", 1, true));
            machine.pushEvent2StateMachine(new EventMsg("a", 1, true));          // "a" exists: not opened again
            machine.pushEvent2StateMachine(new EventMsg("a", 2, true));
            machine.pushEvent2StateMachine(new EventMsg("b", 1, true));
            machine.pushEvent2StateMachine(new EventMsg("c", 9, true));          // no session "c": nothing
            // The five are a1, a2 and b1, plus b's two timeout events about 300 ms and 500 ms
            // after b1.
            await(() -> seen.size() >= 5);
            // Gives b time to reach the end state 9 and be removed before it gets another event.
            sleep(400);
            machine.pushEvent2StateMachine(new EventMsg("b", 2, true));          // "b" has ended: opens anew
            await(() -> seen.size() >= 6);
            // Lets any extra event arrive so the exact comparison below would catch it.
            sleep(100);
            assertEquals(Arrays.asList("a1", "a2", "b1", "b9", "b9", "b2"), seen);
            // Entries 2, 3 and 4 are b1 and b's two timeouts, so the gaps show each timeout
            // counted from entering its state.
            assertTrue(times.get(3) - times.get(2) >= 300 && times.get(4) - times.get(3) >= 200);
        } finally {
            // Stopped in finally so the machine's thread does not outlive a failing test.
            machine.stopMachine();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wraps the interruption as an assertion failure so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Fails after 500 rounds, which is at least 10 s of real sleep at 20 ms per round.
            assertTrue("timed out", i < 500);
            // Runs main-looper tasks due within the next 100 ms of looper time.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(20);
        }
    }
}
