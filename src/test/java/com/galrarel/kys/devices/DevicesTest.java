/*
 * Drives each Bluetooth measuring screen end to end under Robolectric. setUp resets the shared
 * AppServer, adds and logs in one user, grants the Bluetooth and location permissions, installs an
 * Air and makes the two Bluetooth services bindable. Each test adds a device object to that air
 * and opens the Bluetooth screen with start. It then uses follow to catch and open the screen the
 * app launches next, and checks the user's server rows and the local DAO data. Time advances only
 * in waitFor, which idles the main looper and starts the unbound services the app asks for.
 * tearDown shuts down every activity recorded in started.
 */
package com.galrarel.kys.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dornenex.bluetoothauotpair.ScaneBluetoothService;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.monitor.MBloodGlucoseDaoHelper;
import com.galrarel.kys.db.monitor.MBloodPressureDaoHelper;
import com.galrarel.kys.db.monitor.MBodyFatDaoHelper;
import com.galrarel.kys.db.monitor.MDatabaseLoader;
import com.galrarel.kys.devices.bloodglucose.BluetoothLeService;
import com.galrarel.kys.monitor.BloodGlucoseBluetoothActivity;
import com.galrarel.kys.monitor.BloodGlucoseManualActivity;
import com.galrarel.kys.monitor.BloodPressureBluetoothActivity;
import com.galrarel.kys.monitor.BloodPressureMeasureActivity;
import com.galrarel.kys.monitor.BodyFatBluetooth2Activity;
import com.galrarel.kys.monitor.BodyFatManualActivity;
import com.galrarel.kys.monitor.BpBluetoothActivity;
import com.galrarel.kys.monitor.BpMeasureActivity;
import com.galrarel.kys.monitor.VitalCapacityBluetoothActivity;
import com.galrarel.kys.monitor.VitalCapacityManualActivity;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.User;
import com.galrarel.kys.standin.Air;
import com.galrarel.kys.standin.BodyFatScale;
import com.galrarel.kys.standin.BpCuff;
import com.galrarel.kys.standin.BpCuffClassic;
import com.galrarel.kys.standin.ElectronicScale;
import com.galrarel.kys.standin.GlucoseMeter;
import com.galrarel.kys.standin.Spirometer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Measuring with Bluetooth devices, each through its device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * setUp registers and logs in with this number and the password "123456", so the two calls
     * must agree.
     */
    private static final String MOBILE = "13900000009";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by start in opening order; tearDown walks it, and the glucose test reads entry 0 as
     * the first screen it opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Keyed by service class so that a second start intent for the same class reuses the created
     * instance and only delivers another startCommand.
     */
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Holds the class names passed to bindable, so waitFor never builds a second, started instance
     * of those services.
     */
    private final Set<String> bound = new HashSet<>();
    /**
     * Server-side user whose rows(table) list what the app submitted for it.
     */
    private User user;
    private Air air;

    @Before
    public void setUp() {
        AppServer server = AppServer.shared();
        // The reset must come before addUser so that rows from earlier tests never count toward
        // the size checks.
        server.reset();
        user = server.addUser(MOBILE, "123456", "Dev");
        MDatabaseLoader.reset();
        // Logs in through the app's own API against the server and stores the returned data with
        // UserInfo, so the screens submit as this user.
        UserInfo.update(app, MyApi.service().login(MOBILE, "123456", "1").blockingFirst().getD());
        // Granted up front so that permission checks in the Bluetooth screens pass without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        air = Air.install();
        // Both services must be registered before any activity starts, because binding is resolved
        // from these registrations.
        bindable(BluetoothService.class);
        bindable(BluetoothLeService.class);
    }

    /** Lets the app bind the service, as the system would. */
    private void bindable(Class<? extends Service> cls) {
        // The service is created once here and its binder is handed to the shadow application, so
        // every bindService with this intent connects to this single instance.
        Service service = Robolectric.buildService(cls).create().get();
        bound.add(cls.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
    }

    @After
    public void tearDown() {
        // Each started activity is walked back through pause, stop and destroy so that its
        // receivers and connections end with the test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    // The BLE cuff's reading reaches the result screen, is submitted and stored
    @Test
    public void bleCuffReadingIsShownSubmittedAndStored() {
        // The values 131/84 and pulse 69 must come back unchanged, both on the result screen and
        // in the server row.
        air.add(new BpCuff().reading(131, 84, 69));
        start(BpBluetoothActivity.class, null);
        BpMeasureActivity measure = (BpMeasureActivity) follow(BpMeasureActivity.class);
        // The post happens off the main thread, so the row count is polled rather than read at
        // once.
        waitFor(() -> user.rows("blood").size() == 1);
        assertTrue(text(measure, R.id.tv_sys).contains("131"));
        Map<String, String> row = user.rows("blood").get(0);
        assertEquals("131", row.get("blood_systolic"));
        assertEquals("84", row.get("blood_diastolic"));
        assertEquals("69", row.get("heart_rate"));
        // Local storage is written apart from the server post, hence a second wait; the stored
        // type must be 1.
        waitFor(() -> MBloodPressureDaoHelper.getInstance().getAllData().size() == 1);
        assertEquals(1, (int) MBloodPressureDaoHelper.getInstance().getAllData().get(0).getType());
    }

    // A cuff error code shows its dialog; confirming it closes the screen
    @Test
    public void cuffErrorShowsItsDialog() {
        // Error code 11 must produce the dialog message asserted below.
        air.add(new BpCuff().failing(11));
        start(BpBluetoothActivity.class, null);
        BpMeasureActivity measure = (BpMeasureActivity) follow(BpMeasureActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("电池电量低，请更换电池", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the button's listener run and finish the activity; a failed measurement
        // must leave no blood row.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(measure.isFinishing());
        assertTrue(user.rows("blood").isEmpty());
    }

    // The cuff over classic Bluetooth: pairing with PIN 1234, RFCOMM, the same frames
    @Test
    public void classicCuffReadingIsSubmitted() {
        air.add(new BpCuffClassic().reading(118, 76, 64));
        start(BloodPressureBluetoothActivity.class, null);
        BloodPressureMeasureActivity measure = (BloodPressureMeasureActivity) follow(BloodPressureMeasureActivity.class);
        waitFor(() -> user.rows("blood").size() == 1);
        assertTrue(text(measure, R.id.tv_dia).contains("76"));
        assertEquals("118", user.rows("blood").get(0).get("blood_systolic"));

        // a pairing request from another device nearby is left to the user
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(other).getPin());
    }

    // The scale's result reaches BodyFatManualActivity, which submits it
    @Test
    public void scaleResultIsSubmitted() {
        // No reading is set on the scale, so the 66.6 weight and 22.5 fat checked below are its
        // default values.
        air.add(new BodyFatScale());
        start(BodyFatBluetooth2Activity.class, null);
        Activity manual = follow(BodyFatManualActivity.class);
        waitFor(() -> user.rows("body").size() == 1);
        Map<String, String> row = user.rows("body").get(0);
        // Values are parsed and compared within 0.01, so the exact number format of the stored
        // text does not matter.
        assertEquals(66.6, Double.parseDouble(row.get("weight")), 0.01);
        assertEquals(22.5, Double.parseDouble(row.get("fat")), 0.01);
        assertEquals(1, MBodyFatDaoHelper.getInstance().getAllData().size());
        assertTrue(text(manual, R.id.et_weight).contains("66.6"));
    }

    // A meter reading, its period chosen, is saved in measured mode
    @Test
    public void meterReadingIsSavedInMeasuredMode() {
        GlucoseMeter meter = air.add(new GlucoseMeter());
        start(BloodGlucoseBluetoothActivity.class, null);
        // The test waits for the connected tip before calling meter.test, so the reading is sent
        // only after the screen reports a connection.
        waitFor(() -> "已连接".equals(text(started.get(0).get(), R.id.tv_tips2)));
        meter.test(5.6);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Picks item 1 of the period list; the posted sugrtype "2" checked below must follow from
        // that choice.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        follow(BloodGlucoseManualActivity.class);
        waitFor(() -> user.rows("sugar").size() == 1);
        assertEquals("2", user.rows("sugar").get(0).get("sugrtype"));
        assertEquals(5.6, Double.parseDouble(user.rows("sugar").get(0).get("sugrvalue")), 0.01);
        assertEquals(1, MBloodGlucoseDaoHelper.getInstance().getAllData().size());
    }

    // The spirometer's records are read (then deleted on it) and the last one submitted
    @Test
    public void spirometerLastRecordIsSubmitted() {
        // Two records are added; only the later one, 3120, may be submitted, and the device must
        // hold none afterwards.
        Spirometer pulmo = air.add(new Spirometer().record(2026, 3, 1, 8, 0, 0, 2950).record(2026, 3, 2, 8, 30, 0, 3120));
        start(VitalCapacityBluetoothActivity.class, null);
        follow(VitalCapacityManualActivity.class);
        waitFor(() -> user.rows("capacity").size() == 1);
        assertEquals(3120, Double.parseDouble(user.rows("capacity").get(0).get("capacity")), 0.5);
        assertEquals(0, pulmo.count());
    }

    // The auto-pair tool starts its periodic scan, connects to the scale, shows what it reads, and stops the scan
    @Test
    public void autoPairStartsAndStopsItsScan() {
        air.add(new ElectronicScale().weight(72.5f));
        com.dornenex.bluetoothauotpair.MainActivity tool = (com.dornenex.bluetoothauotpair.MainActivity)
                start(com.dornenex.bluetoothauotpair.MainActivity.class, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The fat button must schedule a repeating alarm every 10000 ms whose PendingIntent
        // targets ScaneBluetoothService.
        tool.findViewById(R.id.fat_btn).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(10000, alarm.interval);
        Intent scan = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ScaneBluetoothService.class.getName(), scan.getComponent().getClassName());
        // Robolectric does not fire the alarm, so the service is built from the alarm's saved
        // intent and given one start command.
        ScaneBluetoothService service = Robolectric.buildService(ScaneBluetoothService.class, scan).create().startCommand(0, 1).get();
        waitFor(() -> text(tool, R.id.clientChatEditText).startsWith("CF00000002D5")); // 725 tenths of a kg
        assertTrue(text(tool, R.id.title_tv).endsWith(":  Electronic Scale"));
        // Once the scale is read, the service must have stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The send button cancels the repeating scan, so no alarm is left scheduled.
        tool.findViewById(R.id.clientSendMsgBtn).performClick();
        assertNull(alarms.getNextScheduledAlarm());
    }

    private Activity start(Class<? extends Activity> cls, Intent intent) {
        // With a null intent, a plain explicit intent for cls is used; setup drives create, start
        // and resume.
        if (intent == null) {
            intent = new Intent(app, cls);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Waits for the app to start an activity of cls and starts it. */
    private Activity follow(Class<? extends Activity> cls) {
        // A one-element array lets the lambda keep the match, since it cannot assign a local
        // variable.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll pops one started intent, and a non-matching one is dropped, so a different
            // screen launched in between is consumed.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        // Robolectric only records the launch, so the activity is built here from the captured
        // intent, extras included.
        return start(cls, next[0]);
    }

    /**
     * Runs the main looper (and lets the app's threads run) until the condition holds; runs the services the app
     * starts, as the system would.
     */
    private void waitFor(BooleanSupplier condition) {
        // Allows 60 seconds of wall-clock time, after which the assertion below fails with "timed
        // out".
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // Drains every pending started-service intent in each round before the condition is
            // checked again.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (!bound.contains(i.getComponent().getClassName())) { // Robolectric lists bound ones too
                    startService(i);
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances 50 ms of looper time so delayed posts and timeouts fire; the 5
            // ms sleep lets the app's background threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            // The intent's component must be explicit; a class name that does not load fails the
            // test.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The first intent for a class creates the service; later ones reuse its controller
            // and only send a new startCommand carrying this intent.
            services.computeIfAbsent(cls, c -> Robolectric.buildService(c, intent).create()).withIntent(intent)
                    .startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        // The cast also accepts EditText views such as et_weight, since EditText extends TextView;
        // any other view type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
