/*
 * Robolectric tests of the dumbbell and grip training screens, from plan choice through counting,
 * local storage and statistics. Before each test, logIn gives the shared AppServer a fresh user
 * and signs in through MyApi, so server calls and train.db belong to that user. Each test goes
 * screen to screen: it reads the next started intent from the shadow and builds the next activity
 * from it. The plan choice is handed back to TrainingActivity through receiveResult. Results are
 * checked in the three train DAO helpers or in the views, with await polling where answers arrive
 * on other threads.
 */
package com.galrarel.kys.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.github.mikephil.charting.charts.LineChart;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.db.train.TrainDatabaseLoader;
import com.galrarel.kys.db.train.TrainOfDayBeanDaoHelper;
import com.galrarel.kys.db.train.TrainOfMonthBeanDaoHelper;
import com.galrarel.kys.db.train.dao.TrainOfDayBean;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.model.TrainingPlanModel;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.TrainingEndpoints;
import com.galrarel.kys.server.User;
import com.galrarel.kys.stubs.devices.DumbbellDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Dumbbell training with the BLE dumbbell stand-in, grip training, plans, statistics. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * Set again by logIn before each test; app is the context for the dumbbell device and for the
     * intents built here.
     */
    private Application app;
    private AppServer server;
    private User user;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.shared();
        // Reset before addUser so each test has one user and starts from the server's reset state;
        // the totals in statisticsAddUpStoredRecords rely on only that test's posts.
        server.reset();
        user = server.addUser("13900000012", "123456", "训练者");
        TrainDatabaseLoader.reset();                           // as at log-out: this user's train.db opens anew
        // blockingFirst waits for the login response, and getD() is its payload, which
        // UserInfo.update keeps; this comes after TrainDatabaseLoader.reset so the database opens
        // for this user.
        UserInfo.update(app, MyApi.service().login(user.mobile, user.password, "APP").blockingFirst().getD());
        // Granted up front, so code that checks the Bluetooth and location permissions finds them
        // held.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.ACCESS_FINE_LOCATION");
        // Every media source reports a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // From TrainingSelectActivity, plan chosen in TrainingPlanActivity, then the dumbbell's repetitions are counted, kept and posted
    @Test
    public void dumbbellRepetitionsAreCountedAndStored() {
        // Created before the screens, with a name and address; the test brings it into play with
        // advertise() only after the scan has started.
        DumbbellDevice dumbbell = new DumbbellDevice(app, "PX-DB01", "0C:61:CF:00:00:12");
        Activity select = Robolectric.buildActivity(TrainingSelectActivity.class).setup().get();
        select.findViewById(R.id.ll_dumbbell).performClick();
        Intent trainingIntent = shadowOf(select).getNextStartedActivity();
        // train_type 1 is the dumbbell and 2 is grip (see gripTrainingIsRecorded); the default 0
        // makes a missing extra fail.
        assertEquals(1, trainingIntent.getIntExtra("train_type", 0));
        Activity training = Robolectric.buildActivity(TrainingActivity.class, trainingIntent).setup().get();
        training.findViewById(R.id.tv_plan).performClick();
        Intent planIntent = shadowOf(training).getNextStartedActivity();
        Activity plan = Robolectric.buildActivity(TrainingPlanActivity.class, planIntent).setup().get();
        // Ticks row 0; saveAndReturn passes the chosen list back as TrainingActivity's result, and
        // btn_start needs it (see startingWithoutPlanIsRefused).
        clickRow(plan, 0);
        saveAndReturn(plan, training, planIntent);

        training.findViewById(R.id.btn_start).performClick();
        Intent trainIntent = shadowOf(training).getNextStartedActivity();
        assertEquals(DumbbellTrainActivity.class.getName(), trainIntent.getComponent().getClassName());
        ActivityController<DumbbellTrainActivity> controller =
                Robolectric.buildActivity(DumbbellTrainActivity.class, trainIntent).setup();
        DumbbellTrainActivity activity = controller.get();
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);   // the helper scans 10 s after start
        assertTrue(dumbbell.advertise());
        idle();
        // The state text shows the connected label only after the connection is made, and
        // notifying() then confirms the app subscribed to the device's notifications.
        assertEquals("已连接", text(activity, R.id.tv_state));
        assertTrue(dumbbell.notifying());

        dumbbell.lift(1);                                      // warm-up: not counted
        assertEquals("0", text(activity, R.id.tv_train_count));
        activity.findViewById(R.id.iv_next).performClick();    // skip the warm-up (confirm)
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("哑铃弯举", text(activity, R.id.tv_train_action));
        dumbbell.lift(3);
        assertEquals("3", text(activity, R.id.tv_train_count));
        // The total 10 is the target of the plan row chosen above, shown next to the running
        // count.
        assertEquals("10", text(activity, R.id.tv_train_total));
        activity.findViewById(R.id.iv_pause).performClick();   // paused: repetitions are not counted
        AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
        dumbbell.lift(1);
        assertEquals("3", text(activity, R.id.tv_train_count));
        // The positive button of the pause dialog resumes; idle lets the resume take effect before
        // the next lift is counted.
        pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dumbbell.lift(1);
        assertEquals("4", text(activity, R.id.tv_train_count));

        controller.pause().stop().destroy();                   // the unsaved repetitions are kept
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled()); // on before the training, so left on
        @SuppressWarnings("unchecked") List<TrainBean> rows = TrainBeanDaoHelper.getInstance().getAllData();
        int count = 0;                                         // one row, or two if an even minute passed
        for (TrainBean row : rows) {
            count += row.getCount();
            // 0.5 kcal per repetition; with 4 repetitions this gives the 2 kcal checked for the
            // month.
            assertEquals(row.getCount() * 0.5f, row.getKcal(), 0.001f);
            assertEquals(1, (int) row.getTrainType());
            // Dates end in an even minute with zero seconds, so records fall into two-minute
            // slots; on failure the date itself is the assertion message.
            assertTrue(row.getDate(), row.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d[02468]:00"));
        }
        // 3 after the skip plus 1 after resuming; the warm-up lift and the lift made while paused
        // are not counted.
        assertEquals(4, count);
        TrainOfDayBean day = (TrainOfDayBean) TrainOfDayBeanDaoHelper.getInstance().getAllData().get(0);
        // The day row is keyed by the first ten characters of a record's date, yyyy-MM-dd.
        assertEquals(rows.get(0).getDate().substring(0, 10), day.getDate());
        assertEquals(4, (int) day.getCount());
        // Month kcal = 4 repetitions × 0.5 = 2.
        assertEquals(2f, TrainOfMonthBeanDaoHelper.getInstance().getAllData().get(0).getKcal(), 0.001f);
    }

    // A plan must be chosen first
    @Test
    public void startingWithoutPlanIsRefused() {
        // Built without an intent, so no plan_list extra reaches the screen.
        Activity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        training.findViewById(R.id.btn_start).performClick();
        assertEquals("请先选择训练计划", ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen.
        assertNull(shadowOf(training).getNextStartedActivity());
    }

    // The plan activity returns the ticked actions in list order; grip keeps one only
    @Test
    @SuppressWarnings("unchecked")
    public void planActivityReturnsChosenActions() {
        // A preset choice with id 3 goes in through plan_list, so the screen starts with it
        // ticked.
        TrainingPlanModel chosen = new TrainingPlanModel();
        chosen.setId(3);
        ArrayList<TrainingPlanModel> before = new ArrayList<>();
        before.add(chosen);
        Activity plan = Robolectric.buildActivity(TrainingPlanActivity.class, new Intent(app, TrainingPlanActivity.class)
                .putExtra("train_type", 1).putExtra("plan_list", before)).setup().get();
        clickRow(plan, 1);
        clickRow(plan, 0);
        clickRow(plan, 1);                                     // unticked again
        List<TrainingPlanModel> result = saveAndGet(plan);
        // Two remain: row 0 (id 1) and the preset id 3. Row 1 was ticked and then unticked, so the
        // two clicks cancel out.
        assertEquals(2, result.size());
        // id 1 comes before id 3, which shows that the result follows list order, not click order.
        assertEquals(1, result.get(0).getId());
        assertEquals(3, result.get(1).getId());

        Activity grip = Robolectric.buildActivity(TrainingPlanActivity.class, new Intent(app, TrainingPlanActivity.class)
                .putExtra("train_type", 2)).setup().get();
        clickRow(grip, 0);
        clickRow(grip, 1);
        result = saveAndGet(grip);
        assertEquals(1, result.size());
        // Row 0 is 30 (see the grip_count in gripTrainingIsRecorded) and row 1 is 60. The second
        // tick replaced the first, so grip keeps only the last choice.
        assertEquals(60, result.get(0).getCount());
    }

    // Grip training reached from TrainingActivity with train_type 2; its grips are kept and posted
    @Test
    public void gripTrainingIsRecorded() {
        Activity training = Robolectric.buildActivity(TrainingActivity.class,
                new Intent(app, TrainingActivity.class).putExtra("train_type", 2)).setup().get();
        training.findViewById(R.id.tv_plan).performClick();
        Intent planIntent = shadowOf(training).getNextStartedActivity();
        Activity plan = Robolectric.buildActivity(TrainingPlanActivity.class, planIntent).setup().get();
        clickRow(plan, 0);
        saveAndReturn(plan, training, planIntent);
        training.findViewById(R.id.btn_start).performClick();
        Intent gripIntent = shadowOf(training).getNextStartedActivity();
        // Row 0's count of 30 is passed on as the grip target.
        assertEquals(30, gripIntent.getIntExtra("grip_count", 0));
        ActivityController<GripTrainActivity> controller = Robolectric.buildActivity(GripTrainActivity.class, gripIntent).setup();
        // GripTrainActivity raises the count without any input from the test, so the test polls
        // until the first grip shows.
        await(() -> "1".equals(text(controller.get(), R.id.tv_count)));
        controller.pause().stop().destroy();
        TrainBean row = (TrainBean) TrainBeanDaoHelper.getInstance().getAllData().get(0);
        assertEquals(2, (int) row.getTrainType());
        // One grip at 0.5 kcal.
        assertEquals(0.5f, row.getKcal(), 0.001f);
    }

    // The statistics add up the stored records (a slot posted again counts once, with its latest total)
    @Test
    public void statisticsAddUpStoredRecords() {
        // Locale.US keeps the digits ASCII, matching the dates the server stores.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        MyApi.service().setDumbbellValue(user.uid, today + " 08:02:00", 4, 2f).blockingFirst();
        // Same slot as the previous post, so this 10 / 5 kcal replaces the 4 / 2 kcal.
        MyApi.service().setDumbbellValue(user.uid, today + " 08:02:00", 10, 5f).blockingFirst();
        MyApi.service().setDumbbellValue(user.uid, today + " 08:04:00", 6, 3f).blockingFirst();
        MyApi.service().setGripValue(user.uid, today + " 09:00:00", 2, 1f).blockingFirst();
        Activity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        ((android.widget.RadioButton) training.findViewById(R.id.rb_record)).setChecked(true);
        ((android.widget.RadioButton) training.findViewById(R.id.rb_total)).setChecked(true);
        // Checking rb_record and then rb_total starts the load. Kcal = 5 + 3 + 1 = 9.0 and count =
        // 10 + 6 + 2 = 18, from grip and dumbbell together.
        await(() -> text(training, R.id.tv_total_kcal).contains("9.0"));
        assertTrue(text(training, R.id.tv_train_count).contains("18"));
        LineChart week = training.findViewById(R.id.lc_chart1);  // counts of the days of this week
        await(() -> week.getData() != null);
        // One x value per day of the week. All records are dated today, so today's point, 18, is
        // the maximum.
        assertEquals(7, week.getData().getXValCount());
        assertEquals(18f, week.getData().getYMax(), 0.01f);
    }

    // The dumbbell plan and the grip plan (through the declared getGripPlan / getGripPlanList) show
    @Test
    public void plansShow() {
        // A LinkedHashMap keeps the plan fields in the order they are put.
        Map<String, String> plan = new LinkedHashMap<>();
        plan.put("date", "2026-12-01");
        plan.put("grip_tip", "握力器训练");
        plan.put("grip_group_number", "3组");
        plan.put("grip_times_group", "20次");
        plan.put("grip_day_times", "2");
        plan.put("grip_week_day", "5天");
        plan.put("tips", "量力而行");
        // Stored on the server under the key grip_plan for this user, which is what the grip plan
        // calls read.
        TrainingEndpoints.addPlan(user, "grip_plan", plan);
        Activity training = Robolectric.buildActivity(TrainingActivity.class,
                new Intent(app, TrainingActivity.class).putExtra("train_type", 2)).setup().get();
        ((android.widget.RadioButton) training.findViewById(R.id.rb_plan)).setChecked(true);
        await(() -> "3组".equals(text(training, R.id.tv_group_number)));
        assertEquals("量力而行", text(training, R.id.tv_tips));
        // Page 1 with a page size of 20 returns the single plan added above.
        assertEquals(1, MyApi.service().getGripPlanList(user.uid, 1, 20).blockingFirst().getD().size());
    }

    private static void clickRow(Activity plan, int index) {
        ListView list = plan.findViewById(R.id.list);
        // ListView positions include header views, so row index 0 is position
        // getHeaderViewsCount(); the adapter returned by a ListView with headers uses the same
        // numbering.
        int position = index + list.getHeaderViewsCount();
        // The row view comes from the adapter, and the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @SuppressWarnings("unchecked")
    private static List<TrainingPlanModel> saveAndGet(Activity plan) {
        // ib_action saves the choice; the screen must finish with RESULT_OK and return the list
        // under plan_list.
        plan.findViewById(R.id.ib_action).performClick();
        assertTrue(plan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        return (List<TrainingPlanModel>) shadowOf(plan).getResultIntent().getSerializableExtra("plan_list");
    }

    private static void saveAndReturn(Activity plan, Activity training, Intent planIntent) {
        List<TrainingPlanModel> chosen = saveAndGet(plan);
        // Delivers onActivityResult to TrainingActivity as though the plan screen started by
        // planIntent had returned the chosen list.
        shadowOf(training).receiveResult(planIntent, Activity.RESULT_OK,
                new Intent().putExtra("plan_list", (Serializable) chosen));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    private static void await(BooleanSupplier condition) {
        // At most 500 rounds: each one advances the main looper by 100 ms and sleeps 20 ms of real
        // time, so a condition that never holds fails after about 10 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives network threads time to post their answers to the looper
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
