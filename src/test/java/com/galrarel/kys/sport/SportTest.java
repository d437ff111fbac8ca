/*
 * Tests step counting, syncing records with the server, the guided walk, the metronome, the
 * statistics and plan screens and the rhythm list, using Robolectric. setUp resets the shared
 * AppServer and the sport and train databases, creates a user, logs in through MyApi, stores the
 * result in UserInfo and calls Walker.install before each test. Helpers build StepService,
 * SportActivity and SportingActivity through Robolectric controllers and keep those controllers,
 * so tearDown can take each one to its end after the test. stepService also makes the created
 * service the one any later bindService call receives. Server-side records are read and seeded
 * through user.rows, as maps from column name to string value.
 */
package com.galrarel.kys.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.sport.SportDatabaseLoader;
import com.galrarel.kys.db.sport.StepBeanDaoHelper;
import com.galrarel.kys.db.sport.StepOfDayBeanDaoHelper;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.db.train.TrainDatabaseLoader;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.rhythm.RhythmListActivity;
import com.galrarel.kys.rhythm.SoundManager;
import com.galrarel.kys.sensor.Walker;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.Envelope;
import com.galrarel.kys.server.SportEndpoints;
import com.galrarel.kys.server.User;
import com.galrarel.kys.service.StepService;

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
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Step counting, sync, the guided walk, plan, statistics, rhythm list, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {
    /**
     * The same number is used to create the server user and to log in.
     */
    private static final String MOBILE = "13900000011";

    private Application app;
    private AppServer server;
    private User user;
    /**
     * Every activity built by sport, walk or the rhythm test is added here so tearDown can destroy
     * it.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Services made by stepService, destroyed in tearDown.
     */
    private final List<ServiceController<StepService>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.shared();
        server.reset();
        user = server.addUser(MOBILE, "123456", "Walker");
        // Both local databases are reset so each test sees only its own records.
        SportDatabaseLoader.reset();
        TrainDatabaseLoader.reset();
        // Logs in through the real API client against the server; blockingFirst makes setUp wait
        // for the response before storing the user data.
        UserInfo.update(app, MyApi.service().login(MOBILE, "123456", "1").blockingFirst().getD());
        // Runs before each test, ahead of the Walker.walk calls that feed steps.
        Walker.install();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : activities) {
            // setup left each activity resumed, so it is paused, stopped and destroyed in that
            // lifecycle order.
            c.pause().stop().destroy();
        }
        for (ServiceController<StepService> c : services) {
            c.destroy();
        }
    }

    /**
     * Polls for up to 15 s of wall time, running looper tasks in 100 ms steps with short real
     * sleeps between them.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The step service as the system runs it: created, and handed to whoever binds it. */
    private StepService stepService() {
        // create runs only onCreate; onBind is then called by hand, and its binder is registered
        // for the StepService component so a bindService call from an activity is connected to
        // this instance.
        ServiceController<StepService> c = Robolectric.buildService(StepService.class).create();
        services.add(c);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                c.get().onBind(new Intent(app, StepService.class)));
        return c.get();
    }

    private SportActivity sport() {
        // setup takes the activity through create, start and resume, so its tabs and fragments
        // exist on return.
        ActivityController<SportActivity> c = Robolectric.buildActivity(SportActivity.class).setup();
        activities.add(c);
        return c.get();
    }

    /** The fragment of the given type (and statistic_type, when not 0) anywhere under the activity. */
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type, int statisticType) {
        for (Fragment f : fm.getFragments()) {
            // A statisticType of 0 matches any fragment of the type; otherwise the fragment's
            // statistic_type argument must equal it.
            if (type.isInstance(f) && (statisticType == 0 || f.getArguments().getInt("statistic_type") == statisticType)) {
                return type.cast(f);
            }
            // Searches depth first into child fragment managers, but only of added fragments, and
            // returns the first match or null.
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type, statisticType) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private SportingActivity walk(Intent intent) {
        ActivityController<SportingActivity> c = Robolectric.buildActivity(SportingActivity.class, intent).setup();
        activities.add(c);
        // Runs the tasks setup posted, so the walk screen has its first state before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static String today(String time) {
        // Today's date as yyyy-MM-dd with the given time appended, for example today("10:02:00").
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()) + " " + time;
    }

    /**
     * Builds a local step record with fixed calorie, time and distance values; upload 0 marks it
     * as not yet sent, which is what sync looks for.
     */
    private static StepBean step(String date, int count) {
        StepBean bean = new StepBean();
        bean.setDate(date);
        bean.setCount(count);
        bean.setKcal(2f);
        bean.setValidKcal(1);
        bean.setValidTime(60);
        bean.setDistance(80f);
        bean.setUpload(0);
        bean.setStatus(0);
        return bean;
    }

    /**
     * Takes alternating keys and values, for example row("date", d, "count", "300"); LinkedHashMap
     * keeps the columns in the order given.
     */
    private static Map<String, String> row(String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put(kv[i], kv[i + 1]);
        }
        return row;
    }

    @Test
    public void stepsOfTheAccelerometerMakeARecordAtTheRecordPoint() throws Exception {
        StepService service = stepService();
        Walker.walk(20);
        // The service counts each of the 20 fed steps.
        assertEquals(20, service.getCount());
        // the 2 s slice task takes the steps in, then the record point comes
        Thread.sleep(2500);
        // The record point is triggered directly instead of waiting for its scheduled time.
        service.onRecord();
        List<StepBean> records = StepBeanDaoHelper.getInstance().getAllData();
        // One record holds all 20 steps, and the day's total holds them too.
        assertEquals(1, records.size());
        assertEquals(20, (int) records.get(0).getCount());
        assertEquals(0, (int) records.get(0).getUpload());
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to get the month the day table uses.
        assertEquals(20, (int) StepOfDayBeanDaoHelper.getInstance().getDataByDay(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)).getCount());
    }

    @Test
    public void syncUploadsTheUnsentRecordsOnceAndStoresTheServersNewerOnes() throws Exception {
        // Two local step records and one train record, all with upload 0, wait to be sent.
        StepBeanDaoHelper.getInstance().addData(step(today("10:02:00"), 100));
        StepBeanDaoHelper.getInstance().addData(step(today("10:04:00"), 200));
        TrainBean train = new TrainBean();
        train.setDate(today("10:06:00"));
        train.setCount(12);
        train.setKcal(6f);
        train.setTrainType(1);
        train.setUpload(0);
        TrainBeanDaoHelper.getInstance().addData(train);
        // records another phone of the user sent before
        user.rows(SportEndpoints.STEP).add(row("date", today("08:00:00"), "count", "300", "all_kcal", "5",
                "is_valid", "1", "use_times", "200", "distance", "210", "stamp", "1"));
        user.rows(SportEndpoints.TRAIN).add(row("date", today("08:02:00"), "times", "30", "kcal", "15", "type", "1",
                "stamp", "2"));

        List<Integer> status = new ArrayList<>();
        // Creating the service starts a sync, so the listener added next can only see the codes
        // reported after this line.
        StepService service = stepService();   // syncs when created
        service.addSyncListener(status::add);
        // the zip of sport and train sync reports 0 twice: after the fetches, then after the uploads
        waitFor(() -> status.indexOf(0) != status.lastIndexOf(0));

        // The server now holds its own step row plus the two uploaded, 3 in all, and one train row
        // plus the one uploaded, 2 in all.
        assertEquals(3, user.rows(SportEndpoints.STEP).size());
        assertEquals(2, user.rows(SportEndpoints.TRAIN).size());
        List<StepBean> steps = StepBeanDaoHelper.getInstance().getAllData();
        // Locally the two own records plus the one fetched make 3, and their counts add up to 100
        // + 200 + 300 = 600.
        assertEquals(3, steps.size());
        int total = 0;
        for (StepBean bean : steps) {
            assertEquals(1, (int) bean.getUpload());
            // Each record, sent or fetched, carries an anchor after sync.
            assertTrue(bean.getAnchor() != null);
            total += bean.getCount();
        }
        assertEquals(600, total);
        List<TrainBean> trains = TrainBeanDaoHelper.getInstance().getAllData();
        assertEquals(2, trains.size());
        // No train record is left unsent.
        assertEquals(0, TrainBeanDaoHelper.getInstance().getNotUploadData().size());

        // a second sync sends nothing again and fetches nothing twice
        List<String> stamps = new ArrayList<>();
        for (Map<String, String> r : user.rows(SportEndpoints.STEP)) {
            stamps.add(r.get("stamp"));
        }
        status.clear();
        service.sync();
        // indexOf and lastIndexOf differ only when the status 0 has been reported at least twice.
        waitFor(() -> status.indexOf(0) != status.lastIndexOf(0));
        List<String> after = new ArrayList<>();
        for (Map<String, String> r : user.rows(SportEndpoints.STEP)) {
            after.add(r.get("stamp"));
        }
        // Equal stamp lists show that no server row was added or replaced by the second sync.
        assertEquals(stamps, after);
        // Local counts stay at 3 and 2, so rows fetched before were not stored again.
        assertEquals(3, StepBeanDaoHelper.getInstance().getAllData().size());
        assertEquals(2, TrainBeanDaoHelper.getInstance().getAllData().size());
    }

    @Test
    public void theWalkCountsFedStepsToItsTargetAndEndsWithTheDoneDialog() throws Exception {
        stepService();
        SportActivity sport = sport();
        sport.findViewById(R.id.btn_start).performClick();
        Intent intent = shadowOf(sport).getNextStartedActivity();
        // With no choice made, the start button asks for a target of 1000 steps.
        assertEquals(1000, intent.getIntExtra("target_step_count", 0));
        SportingActivity activity = walk(intent);
        TextView left = (TextView) activity.findViewById(R.id.tv_step_count);
        // The text shows the steps still left, starting at the whole target.
        assertEquals("1000", left.getText().toString());
        Walker.walk(400);
        shadowOf(Looper.getMainLooper()).idle();
        // 1000 minus the 400 steps fed leaves 600.
        assertEquals("600", left.getText().toString());
        // Either no dialog has been made yet or it is not showing, since the target is not
        // reached.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Walker.walk(600);
        shadowOf(Looper.getMainLooper()).idle();
        // 400 + 600 reaches the target, so 0 steps are left and the done dialog shows.
        assertEquals("0", left.getText().toString());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("运动完成", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // steps after the target are not counted; Back does not leave the walk
        activity.onBackPressed();
        // Back does not finish the activity once the walk is done.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theMetronomePlaysTheBeatsSoundsInOrder() throws Exception {
        SoundManager.getInstance().init(app);
        // The SoundPool is private inside the SoundManager singleton, so reflection reads it to
        // reach its shadow.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(SoundManager.getInstance()));
        // clearPlayed drops playbacks from earlier tests that share the singleton.
        pool.clearPlayed();
        stepService();
        // 4/4: the high sound, then the low one three times; 500 ms a beat
        walk(new Intent(app, SportingActivity.class).putExtra("target_step_count", 1000).putExtra("beat", "4/4")
                .putExtra("beat_speed", 120));
        // what plays from now on, sound by sound
        List<String> heard = new ArrayList<>();
        // Counts at this point form the baseline; only playbacks after it are appended to heard.
        int ticks = pool.getResourcePlaybacks(R.raw.tick).size();
        int tocks = pool.getResourcePlaybacks(R.raw.tock).size();
        // At least one high sound has played already during the walk's setup.
        assertTrue(ticks > 0);
        long end = System.currentTimeMillis() + 12000;
        // Stops after 9 sounds or 12 s of wall time, whichever comes first.
        while (heard.size() < 9 && System.currentTimeMillis() < end) {
            try {
                // Reading the playback lists can throw while the beat thread adds to them; the
                // catch below retries on the next round.
                int t = pool.getResourcePlaybacks(R.raw.tick).size();
                int k = pool.getResourcePlaybacks(R.raw.tock).size();
                // Within one poll, new high sounds are appended before new low ones; with 500 ms
                // between beats and a 10 ms poll, one poll sees at most one new sound, so the
                // order in heard follows the order played.
                for (; ticks < t; ticks++) {
                    heard.add("tick");
                }
                for (; tocks < k; tocks++) {
                    heard.add("tock");
                }
            } catch (ConcurrentModificationException e) {
                // a beat was played while reading; read again
            }
            Thread.sleep(10);
        }
        // The bar pattern must appear somewhere in what was heard, so the starting point within
        // the bar does not matter.
        assertTrue(heard.toString(), heard.toString().contains("tick, tock, tock, tock, tick"));
    }

    @Test
    public void theWeekStatisticsAddUpTheStoredRecords() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        // Index i gives a record's age in days, its count of 100 × (i + 1), and is_valid 1 for
        // even i.
        int[] daysAgo = {0, 0, 1, 6, 7};
        for (int i = 0; i < daysAgo.length; i++) {
            Calendar c = (Calendar) day.clone();
            c.add(Calendar.DAY_OF_MONTH, -daysAgo[i]);
            // Minutes 2 × i give each record its own time, even for two records on the same day.
            c.set(Calendar.MINUTE, 2 * i);
            user.rows(SportEndpoints.STEP).add(row("date", format.format(c.getTime()), "count", String.valueOf(100 * (i + 1)),
                    "all_kcal", "3", "is_valid", i % 2 == 0 ? "1" : "0", "use_times", "60", "distance", "50",
                    "stamp", String.valueOf(i + 1)));
        }
        SportActivity activity = sport();
        ((android.widget.RadioGroup) activity.findViewById(R.id.rg_tab)).check(R.id.rb_statistic);
        // The chart fragment with statistic_type 1 is the one read here as the week.
        SportChartStatisticFragment week = fragment(activity.getSupportFragmentManager(), SportChartStatisticFragment.class, 1);
        LineChart steps = (LineChart) week.getView().findViewById(R.id.lc_chart3);
        LineChart valid = (LineChart) week.getView().findViewById(R.id.lc_chart2);
        // Chart data is set only after the records have been fetched.
        waitFor(() -> steps.getData() != null);
        // the 7 days to today; the record of 7 days ago is not in them
        assertEquals(7, steps.getData().getXValCount());
        // Records aged 0, 0, 1 and 6 days fall in the week: 100 + 200 + 300 + 400 = 1000; the one
        // aged 7 days is left out.
        assertEquals(1000f, sum(steps), 0.01f);
        // Within the week, only i = 0 and i = 2 are valid, each with all_kcal 3, which adds up to
        // the 6 expected.
        assertEquals(6f, sum(valid), 0.01f);

        // the list's totals page adds up every record
        ((ViewPager) fragment(activity.getSupportFragmentManager(), SportStatisticFragment.class, 0).getView()
                .findViewById(R.id.view_pager)).setCurrentItem(1);
        // The list fragment is looked up after the pager has moved to page 1.
        StatisticListFragment list = fragment(activity.getSupportFragmentManager(), StatisticListFragment.class, 0);
        ((android.widget.RadioGroup) list.getView().findViewById(R.id.rg_tab)).check(R.id.rb_total);
        TextView total = (TextView) fragment(activity.getSupportFragmentManager(), SportTotalStatisticFragment.class, 0)
                .getView().findViewById(R.id.tv_step_count);
        // The total covers all five records: 100 + 200 + 300 + 400 + 500 = 1500.
        waitFor(() -> total.getText().toString().contains("1500"));
    }

    /**
     * Adds up the y values of the chart's first data set.
     */
    private static float sum(LineChart chart) {
        float sum = 0;
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getVal();
        }
        return sum;
    }

    @Test
    public void thePlanShowsTheNewestAndAFailedHistoryShowsTheErrorPage() throws Exception {
        // Two plans, the later one dated later and the only one with tips.
        SportEndpoints.addPlan(user, "2026-11-01", "快走", "30分钟", "中等", "每周3次", "");
        SportEndpoints.addPlan(user, "2026-12-01", "慢跑", "40分钟", "中等", "每周5次", "循序渐进");
        // The history endpoint is made to fail with a message; the finally block restores it.
        server.get("get/sports/plan/list", call -> Envelope.fail("方案暂不可用"));
        try {
            SportActivity activity = sport();
            ((android.widget.RadioGroup) activity.findViewById(R.id.rg_tab)).check(R.id.rb_plan);
            SportSchemeNewestFragment newest = fragment(activity.getSupportFragmentManager(), SportSchemeNewestFragment.class, 0);
            TextView mode = (TextView) newest.getView().findViewById(R.id.tv_sport_mode);
            // The newest plan shown is the one with the later date.
            waitFor(() -> "慢跑".equals(mode.getText().toString()));
            assertEquals("循序渐进", ((TextView) newest.getView().findViewById(R.id.tv_tips)).getText().toString());

            SportSchemeHistoryFragment history = fragment(activity.getSupportFragmentManager(), SportSchemeHistoryFragment.class, 0);
            ((ViewPager) fragment(activity.getSupportFragmentManager(), SportSchemeFragment.class, 0).getView()
                    .findViewById(R.id.view_pager)).setCurrentItem(1);
            // Paging to history makes the request that fails, so the fragment enters its error
            // state and shows the server's message as a toast.
            waitFor(history::isError);
            assertEquals("方案暂不可用", ShadowToast.getTextOfLatestToast());
        } finally {
            // Registers the sport endpoints again, undoing the override on the shared server.
            SportEndpoints.register(server);
        }
    }

    @Test
    public void theRhythmListStarts() {
        ActivityController<RhythmListActivity> c = Robolectric.buildActivity(RhythmListActivity.class).setup();
        activities.add(c);
        // The window's decor view is shown once setup has run without throwing.
        assertTrue(c.get().getWindow().getDecorView().isShown());
    }
}
