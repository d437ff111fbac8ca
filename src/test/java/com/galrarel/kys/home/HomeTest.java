/*
 * Drives MainActivity under Robolectric with a freshly reset app server, fresh local sport and
 * train databases and a logged-in user before each test. openHome builds and binds StepService
 * before the activity, so the service's sync statuses land in the shared status list, and then
 * waits until the function grid is visible. step and date seed local step rows a given number of
 * days back. The tests check the dashboard totals and the seven-day date navigation, the grid
 * targets and the upload menu, and the share, landscape and back buttons. tearDown closes whatever
 * controller and service a test started.
 */
package com.galrarel.kys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrarel.kys.MainActivity;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.competition.CompetitionActivity;
import com.galrarel.kys.db.sport.SportDatabaseLoader;
import com.galrarel.kys.db.sport.StepBeanDaoHelper;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.db.train.TrainDatabaseLoader;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.diet.DietActivity;
import com.galrarel.kys.medicine.MedicineActivity;
import com.galrarel.kys.monitor.MonitorActivity;
import com.galrarel.kys.sensor.Walker;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.SportEndpoints;
import com.galrarel.kys.server.User;
import com.galrarel.kys.service.StepService;
import com.galrarel.kys.sport.SportActivity;
import com.galrarel.kys.training.TrainingSelectActivity;
import com.galrarel.kys.ui.widget.dialog.HomeKcalDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The Home dashboard and its function grid, and the sync from the upload menu, in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Used both to register the user on the server and to log in, so the two always match.
     */
    private static final String MOBILE = "13900000016";

    private Application app;
    private User user;
    private ActivityController<MainActivity> controller;
    private ServiceController<StepService> service;
    private MainActivity main;
    /**
     * Sync statuses reported by the step service, in arrival order; the upload test waits on this
     * list for two zeros.
     */
    private final List<Integer> status = new ArrayList<>();

    /**
     * The server and both local databases are reset before the login, and the login answer is
     * stored with UserInfo so later requests run as this user.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppServer server = AppServer.shared();
        server.reset();
        user = server.addUser(MOBILE, "123456", "Home");
        SportDatabaseLoader.reset();
        TrainDatabaseLoader.reset();
        UserInfo.update(app, MyApi.service().login(MOBILE, "123456", "1").blockingFirst().getD());
        Walker.install();
    }

    @After
    public void tearDown() {
        // Both handles stay null when a test fails before openHome, hence the checks; the activity
        // is destroyed first, then the service it was bound to.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Polls for up to 15 s of wall time, each round advancing the main looper by 100 ms of
     * simulated time and sleeping 20 ms so background work can post its results; the assert fails
     * with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** MainActivity with the step service as the system runs it, once Home has loaded the day. */
    private void openHome() throws InterruptedException {
        // The service is created first and its binder registered with the application shadow, so
        // MainActivity's bindService receives this instance; the listener is added before the
        // activity starts, so the start-up sync is recorded.
        service = Robolectric.buildService(StepService.class).create();
        service.get().addSyncListener(status::add);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                service.get().onBind(new Intent(app, StepService.class)));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Home loads the day asynchronously, so the test waits until the grid shows.
        waitFor(() -> main.findViewById(R.id.gv_function).isShown());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Formats today minus daysBack days as yyyy-MM-dd followed by time, with Locale.US keeping the
     * digits ASCII; date(1, "09:00:00") gives yesterday at nine.
     */
    private static String date(int daysBack, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return String.format(Locale.US, "%1$tY-%1$tm-%1$td %2$s", c, time);
    }

    /**
     * Stores one step row with distance count * 0.7 and year, 1-based month and day taken from the
     * parsed date; the dashboard rows pass 1 as upload, while the upload test passes 0 for the row
     * it expects the menu to send.
     */
    private static void step(String date, int count, float kcal, int valid, int seconds, int upload) {
        Calendar c = Calendar.getInstance();
        c.setTime(com.galrarel.kys.utils.DateUtils.stringToDate(date));
        StepBean bean = new StepBean(null, date, count, kcal, valid, count * 0.7f, seconds, null, 0, upload,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        StepBeanDaoHelper.getInstance().addData(bean);
    }

    @Test
    public void dashboardShowsTheDayTotalsAndMovesToThePreviousDayWithinAWeek() throws Exception {
        // Today gets 3000 + 500 = 3500 steps and 120 + 0 valid seconds, shown below as 2.0;
        // yesterday gets 1600 steps, and the train record adds 6 kcal to today only.
        step(date(0, "00:10:00"), 3000, 12.4f, 1, 120, 1);
        step(date(0, "00:12:00"), 500, 3.3f, 0, 0, 1);
        step(date(1, "09:00:00"), 1600, 8f, 1, 60, 1);
        Calendar c = Calendar.getInstance();
        TrainBeanDaoHelper.getInstance().addData(new TrainBean(null, date(0, "00:14:00"), 20, 6f, 60, 1, null, 0, 1,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        openHome();

        assertEquals(String.format("%1$02d月%2$02d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                text(R.id.tv_date));
        assertEquals("3500", text(R.id.tv_step_count));
        assertEquals("16", text(R.id.tv_sport_kcal));
        assertEquals("2.0", text(R.id.tv_sport_time));
        assertEquals("15kcal", text(R.id.tv_landscape_total_kcal));
        assertEquals("12kcal", text(R.id.tv_landscape_valid_kcal));
        assertEquals("6kcal", text(R.id.tv_landscape_dumbbell_count));
        assertEquals(1.0f, ((RatingBar) main.findViewById(R.id.bar_star)).getRating(), 0f);
        // the total's dialog: the target against the day's kcal
        main.findViewById(R.id.ll_info_1).performClick();
        HomeKcalDialog dialog = (HomeKcalDialog) ShadowDialog.getLatestDialog();
        assertEquals("16Kcal", ((TextView) dialog.findViewById(R.id.tv_item_value2)).getText().toString());
        dialog.dismiss();

        // Next from today is refused with a toast, so the date stays on today before stepping back
        // one day.
        main.findViewById(R.id.iv_next_day).performClick();
        assertEquals("不能选择未来时间", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.iv_prev_day).performClick();
        assertEquals("1600", text(R.id.tv_step_count));
        assertEquals("8", text(R.id.tv_sport_kcal));
        assertEquals("0kcal", text(R.id.tv_landscape_dumbbell_count));
        assertEquals(0.5f, ((RatingBar) main.findViewById(R.id.bar_star)).getRating(), 0f);
        // Five more presses reach six days back, the oldest day allowed; the next press is
        // refused.
        for (int i = 2; i <= 6; i++) {
            main.findViewById(R.id.iv_prev_day).performClick();
        }
        c.add(Calendar.DAY_OF_MONTH, -6);
        assertEquals(String.format("%1$02d月%2$02d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                text(R.id.tv_date));
        main.findViewById(R.id.iv_prev_day).performClick();
        assertEquals("不能查看一周之前数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGridOpensEachAreaAndTheUploadMenuSendsNewRecords() throws Exception {
        openHome();
        // the service's own sync at its start (sport and train zipped) reports 0 twice
        waitFor(() -> status.indexOf(0) != status.lastIndexOf(0));
        GridView grid = main.findViewById(R.id.gv_function);
        Class<?>[] areas = {SportActivity.class, DietActivity.class, TrainingSelectActivity.class,
                MonitorActivity.class, MedicineActivity.class, CompetitionActivity.class};
        assertEquals(areas.length, grid.getAdapter().getCount());
        // Item i must start areas[i], so the array order is the grid order.
        for (int i = 0; i < areas.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(areas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The server row count before seeding, so the wait below checks for exactly one new row.
        int before = user.rows(SportEndpoints.STEP).size();
        step(date(0, "00:20:00"), 200, 2f, 0, 0, 0);
        // Clears earlier toasts so the success text can only come from this upload.
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.action_upload);
        waitFor(() -> user.rows(SportEndpoints.STEP).size() == before + 1);
        waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLandscapeButtonTurnsTheScreenAndBackTurnsItAgainAndShareSendsTheScreen() throws Exception {
        openHome();
        // External storage is marked mounted before the share click; the chooser's EXTRA_INTENT
        // carries a stream URI ending in .png.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.iv_share).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".png"));
        main.findViewById(R.id.iv_landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // Robolectric does not rotate on setRequestedOrientation, so the landscape qualifier and
        // the configuration change are applied by hand before the landscape layout is checked.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, main.findViewById(R.id.gv_function).getVisibility());
        assertTrue(main.findViewById(R.id.ll_landscape_sport_info).isShown());
        main.findViewById(R.id.iv_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }
}
