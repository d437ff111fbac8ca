/*
 * Exercises the monitor screens with a logged-in user, a reset app server and a reset local
 * monitor database: the manual entry screens for each measurement, the overview list in
 * MonitorActivity, and the list and chart fragments inside MonitorDetailActivity. start builds
 * each activity from the intent another screen started, records its controller for tearDown and
 * idles the main looper. Requests finish on background threads, so waitFor polls with short sleeps
 * and main-looper idling. clickText finds buttons by their text, setDateTime fills the date and
 * time fields directly, and dialogRows reads a dialog's label=value pairs. Server answers are
 * changed per test by replacing one endpoint, re-registering the monitor endpoints, or resetting
 * the server so the session is gone.
 */
package com.galrarel.kys.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.account.LoginActivity;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.monitor.MBloodPressureDaoHelper;
import com.galrarel.kys.db.monitor.MDatabaseLoader;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.model.MonitorModel;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.Envelope;
import com.galrarel.kys.server.MonitorEndpoints;
import com.galrarel.kys.server.User;
import com.galrarel.kys.ui.widget.dialog.DataListDialog;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.FormUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Body measurements entered by hand, their lists and charts, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Must match the mobile used for login in setUp.
     */
    private static final String MOBILE = "13900000008";

    private AppServer server;
    private User user;
    /**
     * Every controller start creates, in creation order; tearDown pauses, stops and destroys each.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The server and user come first, then the local monitor database is reset, then the login
     * answer is stored with UserInfo.
     */
    @Before
    public void setUp() {
        server = AppServer.shared();
        server.reset();
        user = server.addUser(MOBILE, "123456", "Mon");
        MDatabaseLoader.reset();
        UserInfo.update(RuntimeEnvironment.getApplication(),
                MyApi.service().login(MOBILE, "123456", "1").blockingFirst().getD());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    // A blood pressure entered by hand is stored, listed for its month and shown as latest
    @Test
    public void manualEntryIsStoredListedAndLatest() throws Exception {
        MonitorActivity monitor = start(new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class));
        ListView overview = monitor.findViewById(R.id.list);
        // Position 0 is the header, so position 1 is type 1, blood pressure.
        overview.performItemClick(null, 1, 0); // header row first; type 1 is the first row
        MonitorDetailActivity detail = start(shadowOf(monitor).getNextStartedActivity());
        detail.findViewById(R.id.tv_manual_record).performClick();
        BloodPressureManualActivity manual = start(shadowOf(detail).getNextStartedActivity());

        // Each picker is opened and confirmed with its preset value, so the fields hold whatever
        // the pickers fill in.
        manual.findViewById(R.id.ll_date).performClick();
        clickOk();
        manual.findViewById(R.id.ll_time).performClick();
        clickOk();
        type(manual, R.id.et_sys, "130");
        type(manual, R.id.et_dia, "85");
        type(manual, R.id.et_pul, "72");
        // The submit button is found by its text.
        clickText(manual.getWindow().getDecorView(), "提交");
        waitFor(manual::isFinishing);

        // Rebuilds the date string from the fields with ":00" seconds; the server row, the local
        // row, the list row and the latest date are all compared with this value.
        String date = ((TextView) manual.findViewById(R.id.tv_date)).getText() + " "
                + ((TextView) manual.findViewById(R.id.tv_time)).getText() + ":00";
        assertEquals(1, user.rows("blood").size());
        List<BloodPressure> local = MBloodPressureDaoHelper.getInstance().getAllData();
        assertEquals(1, local.size());
        assertEquals(130, (int) local.get(0).getSys());
        // The overview item object is kept and polled, since its latest date is filled in after
        // the answer arrives.
        MonitorModel bp = (MonitorModel) overview.getItemAtPosition(1);
        waitFor(() -> date.equals(bp.getLatestDate()));

        ListView list = fragment(detail, BloodPressureListFragment.class).getView().findViewById(R.id.list);
        // Two items means the header plus the one reading.
        waitFor(() -> list.getCount() == 2);
        BloodPressure row = (BloodPressure) list.getItemAtPosition(1);
        assertEquals(date, row.getDate());
        list.performItemClick(null, 1, 0);
        // The dialog's difference row is 130 - 85 = 45.
        assertTrue(dialogRows().contains("脉压差=45"));
        TextView count = fragment(detail, BloodPressureChartFragment.class).getView().findViewById(R.id.tv_measure_count);
        // The chart's count text holds the number 1 with spaces round it.
        waitFor(() -> count.getText().toString().contains(" 1 "));
    }

    // Each screen's own range check refuses an out-of-range value; nothing is sent
    @Test
    public void rangeChecksRefuseOutOfRangeValues() throws Exception {
        // Each row holds the screen class, the expected message (a string resource id or literal
        // text), then pairs of field id and text to type.
        Object[][] cases = {
                {BloodPressureManualActivity.class, R.string.toast_invalid_sys, R.id.et_sys, "49", R.id.et_dia, "80", R.id.et_pul, "70"},
                {BloodPressureManualActivity.class, R.string.toast_invalid_dia, R.id.et_sys, "120", R.id.et_dia, "201", R.id.et_pul, "70"},
                {BloodPressureManualActivity.class, R.string.toast_invalid_blood_pressure, R.id.et_sys, "80", R.id.et_dia, "90", R.id.et_pul, "70"},
                {BloodPressureManualActivity.class, R.string.toast_invalid_pul, R.id.et_sys, "120", R.id.et_dia, "80", R.id.et_pul, "201"},
                {BodyFatManualActivity.class, R.string.toast_input_fat, R.id.et_weight, "65", R.id.et_body_fat, "2"},
                {BodyFatManualActivity.class, R.string.toast_input_weight, R.id.et_weight, "."},
                {BodyFatManualActivity.class, R.string.toast_input_metabolize, R.id.et_weight, "65", R.id.et_body_fat, "20",
                        R.id.et_viscus, "5", R.id.et_muscle, "40", R.id.et_bone_mineral, "3", R.id.et_body_water, "55", R.id.et_metabolize, "499"},
                {BloodGlucoseManualActivity.class, "请选择血糖类型", R.id.et_blood_glucose, "5.6"},
                {BloodGlucoseManualActivity.class, R.string.toast_invalid_blood_glucose, R.id.et_blood_glucose, "30.1"},
                {BloodGlucoseManualActivity.class, R.string.toast_invalid_blood_glucose, R.id.et_blood_glucose, "."},
                {WaistHeightManualActivity.class, R.string.toast_input_waist, R.id.et_height, "170", R.id.et_waist, "29"},
                {GripStrengthManualActivity.class, R.string.toast_input_grip, R.id.et_grip_strength_left, "30", R.id.et_grip_strength_right, "101"},
                {VitalCapacityManualActivity.class, R.string.toast_input_vital, R.id.et_vital_capacity, "99"},
                {BalanceManualActivity.class, R.string.toast_input_balance, R.id.et_open_eyes, "3001", R.id.et_close_eyes, "10"},
                {UricAcidManualActivity.class, R.string.toast_input_uric_acid, R.id.et_uric_acid, "0.09"},
                {CholesterolManualActivity.class, R.string.toast_input_cholesterol, R.id.et_cholesterol, "20.1"},
        };
        // Each case gets a fresh activity dated yesterday, so the date check passes and the value
        // check is what refuses.
        for (Object[] c : cases) {
            Activity a = start(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) c[0]));
            setDateTime(a, -1);
            // Blood glucose rows with a resource message choose the first type so the value check
            // is reached; the row with the literal message leaves the type unchosen to get the
            // type prompt.
            if (c[0] == BloodGlucoseManualActivity.class && c[1] instanceof Integer) {
                a.findViewById(R.id.ll_blood_glucose_type).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            }
            for (int i = 2; i < c.length; i += 2) {
                type(a, (Integer) c[i], (String) c[i + 1]);
            }
            clickText(a.getWindow().getDecorView(), "提交");
            shadowOf(Looper.getMainLooper()).idle();
            // Integer messages are resolved through the activity's resources before comparing with
            // the last toast; the class and message prefix the failure text.
            String expected = c[1] instanceof Integer ? a.getString((Integer) c[1]) : (String) c[1];
            assertEquals(c[0] + " " + c[1], expected, ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        // Every kind these screens post to stays empty on the server, so no refused value was
        // sent.
        for (String kind : new String[]{"blood", "body", "sugar", "basic", "grip", "capacity", "balance", "uricacid", "cholesterol"}) {
            assertTrue(kind, user.rows(kind).isEmpty());
        }
    }

    // A future time and a refused answer are not stored; an accepted uric acid refreshes its own list
    // (event type 8); an expired session (2000001) goes to login
    @Test
    public void futureTimeRefusalsAndSessionExpiry() throws Exception {
        // monitor_type 8 opens the uric acid detail, whose manual button starts
        // UricAcidManualActivity.
        MonitorDetailActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), MonitorDetailActivity.class)
                .putExtra("monitor_type", 8));
        detail.findViewById(R.id.tv_manual_record).performClick();
        UricAcidManualActivity a = start(shadowOf(detail).getNextStartedActivity());
        // One day ahead is refused at once, before any request.
        setDateTime(a, 1);
        type(a, R.id.et_uric_acid, "0.4");
        clickText(a.getWindow().getDecorView(), "提交");
        assertEquals("不能选择未来时间", ShadowToast.getTextOfLatestToast());

        setDateTime(a, 0);
        // Replaces only the uric acid endpoint with a failing answer; its message is shown as the
        // toast and nothing is stored locally.
        server.post("set/uricacid", call -> Envelope.fail("数据异常"));
        clickText(a.getWindow().getDecorView(), "提交");
        waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MLatestDaoHelper.getInstance().getAllData().isEmpty()); // nothing stored
        // Re-registering restores the usual endpoints, so the same entry now succeeds and the list
        // becomes the header plus one row.
        MonitorEndpoints.register(server);
        clickText(a.getWindow().getDecorView(), "提交");
        waitFor(a::isFinishing);
        ListView list = fragment(detail, UricAcidListFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);

        // Started on its own, not from the detail screen.
        UricAcidManualActivity b = start(new Intent(RuntimeEnvironment.getApplication(), UricAcidManualActivity.class));
        setDateTime(b, 0);
        type(b, R.id.et_uric_acid, "0.4");
        // The reset happens after the form is filled, so only the submit itself meets the expired
        // session.
        server.reset(); // the session is gone: the server answers 2000001
        clickText(b.getWindow().getDecorView(), "提交");
        waitFor(() -> {
            // The login screen is started on the application, so the application shadow is read;
            // each poll takes one started intent off its queue.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    // Offline: when the server does not answer success, the stored latest dates and readings show
    @Test
    public void offlineFallbackShowsStoredData() throws Exception {
        // A local reading of 118/76 at 07:30 today, plus a latest-date row for type 1 pointing at
        // it, with nothing on the server.
        BloodPressure stored = new BloodPressure(null);
        stored.setDate(DateUtils.getYYYY_MM_DD() + " 07:30:00");
        stored.setSys(118);
        stored.setDia(76);
        stored.setPul(66);
        MBloodPressureDaoHelper.getInstance().addData(stored);
        MLatestDaoHelper.getInstance().addData(new LatestBean(1L, stored.getDate()));
        server.reset(); // logged out on the server: every answer is 2000001

        MonitorActivity monitor = start(new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class));
        ListView overview = monitor.findViewById(R.id.list);
        waitFor(() -> stored.getDate().equals(((MonitorModel) overview.getItemAtPosition(1)).getLatestDate()));
        // Type 2 has no stored latest row, so its date stays null.
        assertNull(((MonitorModel) overview.getItemAtPosition(2)).getLatestDate());

        MonitorDetailActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), MonitorDetailActivity.class)
                .putExtra("monitor_type", 1));
        ListView list = fragment(detail, BloodPressureListFragment.class).getView().findViewById(R.id.list);
        ((ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(1); // the list tab
        waitFor(() -> list.getCount() == 2);
        // The dialog's difference is 118 - 76 = 42, from the stored sys and dia.
        list.performItemClick(null, 1, 0); // a stored reading has no dif: shown as sys - dia
        assertTrue(dialogRows().contains("脉压差=42"));
    }

    // The blood-pressure chart's statistics come from the month's readings and the answer's thresholds
    @Test
    public void bloodPressureStatistics() throws Exception {
        // Each row is sys, dia, pul; they are posted through the API for today at hours 00 to 03.
        int[][] readings = {{150, 95, 80}, {120, 80, 70}, {85, 55, 60}, {130, 85, 75}};
        for (int i = 0; i < readings.length; i++) {
            BloodPressure bp = new BloodPressure(null);
            // " 0" + i yields hours 00 to 03, which holds only while i stays below 10.
            bp.setDate(DateUtils.getYYYY_MM_DD() + " 0" + i + ":00:00");
            bp.setSys(readings[i][0]);
            bp.setDia(readings[i][1]);
            bp.setPul(readings[i][2]);
            assertTrue(MyApi.service().setBloodData(FormUtils.createBloodPressureForm(UserInfo.getUid(
                    RuntimeEnvironment.getApplication()), bp)).blockingFirst().isSuccess());
        }
        MonitorDetailActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), MonitorDetailActivity.class)
                .putExtra("monitor_type", 1));
        View chart = fragment(detail, BloodPressureChartFragment.class).getView();
        waitFor(() -> ((TextView) chart.findViewById(R.id.tv_measure_count)).getText().toString().contains(" 4 "));
        int[] ids = {R.id.tv_sys140_dia90_count, R.id.tv_sys90_dia60_count, R.id.tv_max_sys, R.id.tv_min_sys,
                R.id.tv_max_dia, R.id.tv_min_dia, R.id.tv_max_pul, R.id.tv_min_pul, R.id.tv_median_sys, R.id.tv_median_dia};
        // One reading each for the two threshold counts, matching 150/95 and 85/55; max and min
        // per column; with four values each median averages the middle two, (120 + 130) / 2 =
        // 125.0 for sys and (80 + 85) / 2 = 82.5 for dia.
        String[] expected = {"1", "1", "150", "85", "95", "55", "80", "60", "125.0", "82.5"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) chart.findViewById(ids[i])).getText().toString());
        }
        // External storage is marked mounted before the share click, as the home test also does
        // before its screenshot share.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(detail).clickMenuItem(R.id.action_share); // a screenshot sent with ACTION_SEND
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        shadowOf(detail).clickMenuItem(R.id.action_date); // the month before has no reading
        // The month choices sit in the latest popup window; position 1 is the month before, with
        // no readings, so the count drops to 0.
        ListView months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list);
        months.performItemClick(null, 1, 0);
        waitFor(() -> ((TextView) chart.findViewById(R.id.tv_measure_count)).getText().toString().contains(" 0 "));
    }

    /**
     * Builds the activity named by the intent's component with that same intent, records its
     * controller, and idles the main looper so posted start-up work runs before the activity is
     * returned.
     */
    private <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(
                (Class<T>) classOf(intent), intent).setup();
        started.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * The intent needs an explicit component; its class name is loaded by reflection, and a
     * missing class becomes an IllegalStateException.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches only the activity's top-level support fragments and returns the first instance of
     * cls, failing the test when none is found.
     */
    private static Fragment fragment(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls);
    }

    /** Fills the date and time fields as the pickers do: 00:00 of the day days away from today. */
    private static void setDateTime(Activity a, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((TextView) a.findViewById(R.id.tv_date)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        ((TextView) a.findViewById(R.id.tv_time)).setText("00:00");
    }

    /**
     * Confirms the latest dialog with its positive button, then runs the main-looper work it
     * posts.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the first TextView whose text equals text exactly, then runs pending main-looper
     * work; a missing view fails the test.
     */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view with text " + text);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches pre-order, the view itself and then each child by index; contentEquals compares
     * characters only, so styled text still matches, and null means no match in this subtree.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The label=value rows of the DataListDialog shown last. */
    private static List<String> dialogRows() {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each item is cast to DataListModel, so the latest dialog must hold those models.
            DataListDialog.DataListModel m = (DataListDialog.DataListModel) rows.getItemAtPosition(i);
            list.add(m.getLabel() + "=" + m.getValue());
        }
        return list;
    }

    /** Runs the main looper until the condition holds (the app's requests run on Rx io threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each wait, the 10 s deadline only after a failed check,
        // and each round sleeps 10 ms and then idles the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
