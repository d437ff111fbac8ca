package com.galrarel.kys.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Monitor jobs M1 to M3 against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private static final String MOBILE = "13900000008";

    private AppServer server;
    private User user;
    private final List<ActivityController<?>> started = new ArrayList<>();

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


    // M3: each screen's own range check refuses an out-of-range value; nothing is sent
    @Test
    public void rangeChecksRefuseOutOfRangeValues() throws Exception {
        Object[][] cases = {
                {BloodPressureManualActivity.class, R.string.toast_invalid_sys, R.id.et_sys, "49", R.id.et_dia, "80", R.id.et_pul, "70"},
                {BloodPressureManualActivity.class, R.string.toast_invalid_dia, R.id.et_sys, "120", R.id.et_dia, "201", R.id.et_pul, "70"},
                {BloodPressureManualActivity.class, R.string.toast_invalid_blood_pressure, R.id.et_sys, "80", R.id.et_dia, "90", R.id.et_pul, "70"},
                {BloodPressureManualActivity.class, R.string.toast_invalid_pul, R.id.et_sys, "120", R.id.et_dia, "80", R.id.et_pul, "201"},
                {BodyFatManualActivity.class, R.string.toast_input_fat, R.id.et_weight, "65", R.id.et_body_fat, "2"},
                {BodyFatManualActivity.class, R.string.toast_input_metabolize, R.id.et_weight, "65", R.id.et_body_fat, "20",
                        R.id.et_viscus, "5", R.id.et_muscle, "40", R.id.et_bone_mineral, "3", R.id.et_body_water, "55", R.id.et_metabolize, "499"},
                {BloodGlucoseManualActivity.class, "请选择血糖类型", R.id.et_blood_glucose, "5.6"},
                {BloodGlucoseManualActivity.class, R.string.toast_invalid_blood_glucose, R.id.et_blood_glucose, "30.1"},
                {WaistHeightManualActivity.class, R.string.toast_input_waist, R.id.et_height, "170", R.id.et_waist, "29"},
                {GripStrengthManualActivity.class, R.string.toast_input_grip, R.id.et_grip_strength_left, "30", R.id.et_grip_strength_right, "101"},
                {WaistHeightManualActivity.class, R.string.toast_input_height, R.id.et_height, "79", R.id.et_waist, "80"},
                {BalanceManualActivity.class, R.string.toast_input_balance, R.id.et_open_eyes, "3001", R.id.et_close_eyes, "10"},
                {UricAcidManualActivity.class, R.string.toast_input_uric_acid, R.id.et_uric_acid, "0.09"},
                {CholesterolManualActivity.class, R.string.toast_input_cholesterol, R.id.et_cholesterol, "20.1"},
        };
        for (Object[] c : cases) {
            Activity a = start(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) c[0]));
            setDateTime(a, -1);
            if (c[0] == BloodGlucoseManualActivity.class && c[1] instanceof Integer) {
                a.findViewById(R.id.ll_blood_glucose_type).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            }
            for (int i = 2; i < c.length; i += 2) {
                type(a, (Integer) c[i], (String) c[i + 1]);
            }
            clickText(a.getWindow().getDecorView(), "提交");
            shadowOf(Looper.getMainLooper()).idle();
            String expected = c[1] instanceof Integer ? a.getString((Integer) c[1]) : (String) c[1];
            assertEquals(c[0] + " " + c[1], expected, ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        for (String kind : new String[]{"blood", "body", "sugar", "basic", "grip", "capacity", "balance", "uricacid", "cholesterol"}) {
            assertTrue(kind, user.rows(kind).isEmpty());
        }
    }

    // M3: a reading dated in the future is refused; a refused answer shows its message, 2000001 goes to login
    @Test
    public void futureTimeAndServerRefusals() throws Exception {
        UricAcidManualActivity a = start(new Intent(RuntimeEnvironment.getApplication(), UricAcidManualActivity.class));
        setDateTime(a, 1);
        type(a, R.id.et_uric_acid, "0.4");
        clickText(a.getWindow().getDecorView(), "提交");
        assertEquals("不能选择未来时间", ShadowToast.getTextOfLatestToast());

        setDateTime(a, -1);
        server.post("set/uricacid", call -> Envelope.fail("数据异常"));
        clickText(a.getWindow().getDecorView(), "提交");
        waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        MonitorEndpoints.register(server);
        server.reset(); // the session is gone: the server answers 2000001
        clickText(a.getWindow().getDecorView(), "提交");
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(MLatestDaoHelper.getInstance().getAllData().isEmpty());
    }



    private <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(
                (Class<T>) classOf(intent), intent).setup();
        started.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls);
    }

    /** Fills the date and time fields as the pickers do, days away from today (an hour earlier). */
    private static void setDateTime(Activity a, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((TextView) a.findViewById(R.id.tv_date)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        ((TextView) a.findViewById(R.id.tv_time)).setText("00:00");
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view with text " + text);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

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

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the main looper until the condition holds (the app's requests run on Rx io threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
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
