/*
 * Tests the app's per-user greenDAO databases through its own helper singletons, on Robolectric's
 * SQLite. Every loader is reset before and after each test, and setUp logs in uid 1001. Resetting
 * the loaders and then setting the uid decides whose database files the next getInstance opens.
 * The tests cover month queries, the separation between users, the upload and anchor queries used
 * for syncing, concurrent first opens, reminders with their times, and upgrades from older schema
 * files written by hand with plain SQLiteDatabase.
 */
package com.galrarel.kys.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.diet.DietDatabaseLoader;
import com.galrarel.kys.db.diet.MealBeanDaoHelper;
import com.galrarel.kys.db.diet.dao.MealBean;
import com.galrarel.kys.db.monitor.*;
import com.galrarel.kys.db.monitor.dao.*;
import com.galrarel.kys.db.remind.RemindDaoHelper;
import com.galrarel.kys.db.remind.RemindDatabaseLoader;
import com.galrarel.kys.db.remind.dao.Remind;
import com.galrarel.kys.db.remind.dao.RemindTime;
import com.galrarel.kys.db.sport.SportDatabaseLoader;
import com.galrarel.kys.db.sport.StepBeanDaoHelper;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.db.train.TrainDatabaseLoader;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The per-user greenDAO databases through the app's own helpers, on Robolectric's real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    /**
     * A fixed timestamp whose year and month the queries below ask for.
     */
    private static final String MARCH = "2025-03-14 08:30:00";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // resetAll is also the @After method; calling it here as well keeps a failed earlier test
        // from leaving a session open for the wrong user.
        resetAll();
        login("1001");
    }

    @After
    public void resetAll() {
        // Each reset must come before the next helper access, so that the databases open again for
        // whichever uid is logged in then; eachUserHasItsOwnDatabases depends on this.
        MDatabaseLoader.reset();
        SportDatabaseLoader.reset();
        TrainDatabaseLoader.reset();
        DietDatabaseLoader.reset();
        RemindDatabaseLoader.reset();
    }

    private void login(String uid) {
        UserInfo.update(context).setUid(uid).build();
    }

    @Test
    public void readingsAddedThroughEachHelperAreFoundByYearAndMonth() {
        // A null id lets the database assign one.
        BloodPressure bp = new BloodPressure(null);
        bp.setDate(MARCH);
        bp.setSys(120);
        MBloodPressureDaoHelper.getInstance().addData(bp);
        BodyFat fat = new BodyFat();
        fat.setDate(MARCH);
        MBodyFatDaoHelper.getInstance().addData(fat);
        BloodGlucose glucose = new BloodGlucose();
        glucose.setDate(MARCH);
        // Type 2 is stored, so the type 1 query below must find nothing.
        glucose.setType(2);
        MBloodGlucoseDaoHelper.getInstance().addData(glucose);
        WaistHeight waist = new WaistHeight();
        waist.setDate(MARCH);
        MWaistHeightDaoHelper.getInstance().addData(waist);
        GripStrength grip = new GripStrength();
        grip.setDate(MARCH);
        MGripStrengthDaoHelper.getInstance().addData(grip);
        VitalCapacity capacity = new VitalCapacity();
        capacity.setDate(MARCH);
        MVitalCapacityDaoHelper.getInstance().addData(capacity);
        Balance balance = new Balance();
        balance.setDate(MARCH);
        MBalanceDaoHelper.getInstance().addData(balance);
        UricAcid acid = new UricAcid();
        acid.setDate(MARCH);
        MUricAcidDaoHelper.getInstance().addData(acid);
        Cholesterol cholesterol = new Cholesterol();
        cholesterol.setDate(MARCH);
        MCholesterolDaoHelper.getInstance().addData(cholesterol);

        // One month query per kind of reading; glucose is also filtered by type.
        List<?>[] march = {MBloodPressureDaoHelper.getInstance().getDataList(2025, 3),
                MBodyFatDaoHelper.getInstance().getDataList(2025, 3),
                MBloodGlucoseDaoHelper.getInstance().getDataList(2025, 3, 2),
                MWaistHeightDaoHelper.getInstance().getDataList(2025, 3),
                MGripStrengthDaoHelper.getInstance().getDataList(2025, 3),
                MVitalCapacityDaoHelper.getInstance().getDataList(2025, 3),
                MBalanceDaoHelper.getInstance().getDataList(2025, 3),
                MUricAcidDaoHelper.getInstance().getDataList(2025, 3),
                MCholesterolDaoHelper.getInstance().getDataList(2025, 3)};
        for (List<?> list : march) {
            assertEquals(1, list.size());
        }
        // The month filter excludes the next month.
        assertEquals(0, MBloodPressureDaoHelper.getInstance().getDataList(2025, 4).size());
        assertEquals(0, MBloodGlucoseDaoHelper.getInstance().getDataList(2025, 3, 1).size());
        // the trigger also stamps create_time
        Cursor c = MDatabaseLoader.getDaoSession().getDatabase()
                .rawQuery("SELECT create_time FROM blood_pressure", null);
        // moveToFirst fails when there is no row; a create_time above zero shows it was filled in
        // without the entity setting it.
        assertTrue(c.moveToFirst() && c.getLong(0) > 0);
        c.close();

        MealBean meal = new MealBean();
        meal.setDate("2025-03-14");
        meal.setType(1);
        // Upload 0 is what getNotUploadData picks up.
        meal.setUpload(0);
        MealBeanDaoHelper.getInstance().addData(meal);
        assertEquals(1, MealBeanDaoHelper.getInstance().getMealList(2025, 3).size());
        assertEquals(1, MealBeanDaoHelper.getInstance().getNotUploadData().size());

        MLatestDaoHelper latest = MLatestDaoHelper.getInstance();
        // The bean is stored under key 3, so hasKey finds 3 but not 4.
        latest.addData(new LatestBean(3L, MARCH));
        assertTrue(latest.hasKey(3));
        assertFalse(latest.hasKey(4));
    }

    @Test
    public void eachUserHasItsOwnDatabases() {
        // Written as user 1001, then looked for as another user.
        BloodPressure bp = new BloodPressure();
        bp.setDate(MARCH);
        bp.setSys(111);
        MBloodPressureDaoHelper.getInstance().addData(bp);

        // The loader is reset before the uid changes, so the next access opens user 1002's file.
        MDatabaseLoader.reset();
        login("1002");
        assertEquals(0, MBloodPressureDaoHelper.getInstance().getTotalCount());

        MDatabaseLoader.reset();
        login("1001");
        List<BloodPressure> list = MBloodPressureDaoHelper.getInstance().getAllData();
        assertEquals(1, list.size());
        assertEquals(111, list.get(0).getSys().intValue());
        // The stored row must also sit in a monitor.db file in 1001's directory.
        String dir = PathUtils.getUserDatabaseDir(context, "1001");
        assertTrue(new File(dir, "monitor.db").exists());
        // Only the monitor helper was used for 1002, so no sport.db was created there.
        assertFalse(new File(PathUtils.getUserDatabaseDir(context, "1002"), "sport.db").exists());
    }

    @Test
    public void stepAndTrainSyncSeeOnlyRowsNotUploadedAndTheLatestAnchor() {
        StepBeanDaoHelper steps = StepBeanDaoHelper.getInstance();
        // Four rows: two not uploaded (the 14th and the 16th) and two uploaded with anchors.
        steps.addData(step("2025-03-14 08:00:00", 0, null));
        steps.addData(step("2025-03-14 08:02:00", 1, 170L));
        steps.addData(step("2025-03-15 08:02:00", 1, 250L));
        steps.addData(step("2025-03-16 09:00:00", 0, null));
        // Only the 14th's row that has not been uploaded matches, while the uploaded row of the
        // same day is skipped.
        List<StepBean> notUploaded = steps.getNotUploadData(2025, 3, 14);
        assertEquals(1, notUploaded.size());
        assertEquals("2025-03-14 08:00:00", notUploaded.get(0).getDate());
        // Two days still have rows waiting for upload.
        assertEquals(2, steps.getNotUploadDate().size());
        // 250 comes from the uploaded row that has both the later date and the larger anchor.
        assertEquals(250L, steps.getLatestStamp().getAnchor().longValue());
        // The day's list returns both rows, whatever their upload state.
        assertEquals(2, steps.getDataList(2025, 3, 14).size());

        TrainBeanDaoHelper trains = TrainBeanDaoHelper.getInstance();
        // With no train rows there is no anchor, and the result is null.
        assertNull(trains.getLastestStamp());
        trains.addData(train("2025-03-14", 0, null));
        trains.addData(train("2025-03-13", 1, 90L));
        trains.addData(train("2025-03-12", 1, 30L));
        assertEquals(1, trains.getNotUploadData().size());
        assertEquals("2025-03-14", trains.getNotUploadData().get(0).getDate());
        // The anchor comes from the uploaded train row with the later date and larger anchor.
        assertEquals(90L, trains.getLastestStamp().getAnchor().longValue());
        // Filtered by day and by train type 1.
        assertEquals(1, trains.getDataList(2025, 3, 13, 1).size());
    }

    private static StepBean step(String date, int upload, Long anchor) {
        StepBean bean = new StepBean();
        bean.setDate(date);
        bean.setCount(30);
        bean.setUpload(upload);
        bean.setAnchor(anchor);
        return bean;
    }

    private static TrainBean train(String date, int upload, Long anchor) {
        TrainBean bean = new TrainBean();
        bean.setDate(date);
        bean.setTrainType(1);
        bean.setUpload(upload);
        bean.setAnchor(anchor);
        return bean;
    }

    @Test
    public void firstOpenOnSeveralThreadsAtOnceCreatesEachDatabaseOnce() throws Exception {
        // Each round uses a new uid, so every round opens new database files for the first time.
        for (int round = 0; round < 5; round++) {
            resetAll();
            login("race" + round);
            ExecutorService threads = Executors.newFixedThreadPool(6);
            // The barrier releases all six threads together, so their first getInstance calls
            // overlap.
            CyclicBarrier start = new CyclicBarrier(6);
            List<Future<Object>> opened = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                // Kinds 0, 1 and 2 each get two threads: step, train and blood pressure helpers.
                int kind = i % 3;
                opened.add(threads.submit(() -> {
                    start.await();
                    return kind == 0 ? StepBeanDaoHelper.getInstance() : kind == 1 ? TrainBeanDaoHelper.getInstance()
                            : MBloodPressureDaoHelper.getInstance();
                }));
            }
            for (Future<Object> helper : opened) {
                helper.get(); // throws if a table was created twice
            }
            // Each round stops its pool once all futures have finished.
            threads.shutdown();
        }
    }

    @Test
    public void reminderSavedWithItsTimesIsReadBackWithThem() {
        Remind remind = new Remind(null);
        remind.setType(1);
        remind.setName("pill");
        // 0x7f is the same repeat value the reminder screens save as daily.
        remind.setRepeat(0x7f);
        remind.setEnable(true);
        // addData fills in the id, which the times below link to.
        RemindDaoHelper.getInstance().addData(remind);
        // 20:00 is inserted before 08:00, but reads return 08:00 first, so times come back ordered
        // by time.
        for (String time : new String[]{"20:00", "08:00"}) {
            RemindTime remindTime = new RemindTime();
            remindTime.setTime(time);
            remindTime.setRemindId(remind.getId());
            RemindDaoHelper.getInstance().addRemindTime(remindTime);
        }
        // Resetting the loader makes the read below come from the database instead of an entity
        // already in memory.
        RemindDatabaseLoader.reset();

        Remind loaded = RemindDaoHelper.getInstance().getDataById(remind.getId());
        List<RemindTime> times = loaded.getTimes();
        assertEquals(2, times.size());
        assertEquals("08:00", times.get(0).getTime());
        // The first argument matches the reminder's type: type 1 finds it and type 0 does not.
        assertEquals(1, RemindDaoHelper.getInstance().getRemindList(1, 1, 20).size());
        assertEquals(0, RemindDaoHelper.getInstance().getRemindList(0, 1, 20).size());

        times.get(1).delete();
        loaded.setEnable(false);
        loaded.update();
        // resetTimes clears the loaded list, so the next getTimes reads again and sees the
        // deletion.
        loaded.resetTimes();
        loaded.refresh();
        assertEquals(1, loaded.getTimes().size());
        assertFalse(RemindDaoHelper.getInstance().getAllData().get(0).getEnable());
    }

    @Test
    public void upgradesFromThePreviousVersionKeepTheRows() {
        // The old files are written before any helper opens this directory, so the helpers find
        // them and upgrade them.
        String dir = PathUtils.getUserDatabaseDir(context, "1001");
        // monitor.db of version 4: blood_pressure without the later columns
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "monitor.db"), null);
        // Old blood_pressure table with only DATE and SYS.
        old.execSQL("CREATE TABLE BLOOD_PRESSURE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, SYS INTEGER)");
        old.execSQL("INSERT INTO BLOOD_PRESSURE (DATE, SYS) VALUES (?, ?)", new Object[]{"2024-12-01 10:00:00", 130});
        old.setVersion(4);
        old.close();
        // diet.db of version 2
        old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "diet.db"), null);
        // The old meal table has no upload column; the trigger fills in only the year, and the
        // insert gives the month.
        old.execSQL("CREATE TABLE meal (_id INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, TYPE INTEGER, YEAR_OF_DATE INTEGER, MONTH_OF_DATE INTEGER)");
        old.execSQL("CREATE TRIGGER meal_yOfDate AFTER INSERT ON meal FOR EACH ROW BEGIN "
                + "UPDATE meal SET year_of_date = strftime('%Y', new.date) WHERE _id=new._id; END");
        old.execSQL("CREATE TABLE food (_id INTEGER PRIMARY KEY AUTOINCREMENT, MEAL_ID INTEGER, UNITS TEXT)");
        old.execSQL("INSERT INTO meal (DATE, TYPE, MONTH_OF_DATE) VALUES (?, ?, ?)", new Object[]{"2024-12-01", 2, 12});
        old.setVersion(2);
        old.close();

        // The first helper access runs the upgrade; the old row must survive with its value.
        List<BloodPressure> kept = MBloodPressureDaoHelper.getInstance().getAllData();
        assertEquals(1, kept.size());
        assertEquals(130, kept.get(0).getSys().intValue());
        BloodPressure bp = new BloodPressure();
        bp.setDate(MARCH);
        MBloodPressureDaoHelper.getInstance().addData(bp);
        // A row added after the upgrade is found by month, so the upgraded table serves month
        // queries.
        assertEquals(1, MBloodPressureDaoHelper.getInstance().getDataList(2025, 3).size());
        // The uric acid table exists after the upgrade and is empty.
        assertEquals(0, MUricAcidDaoHelper.getInstance().getTotalCount());

        // The old meal is found by month: its year came from the trigger and its month from the
        // insert.
        assertEquals(1, MealBeanDaoHelper.getInstance().getMealList(2024, 12).size());

        // monitor.db of version 1, before uric acid: every later step runs
        MDatabaseLoader.reset();
        login("1002");
        old = SQLiteDatabase.openOrCreateDatabase(new File(PathUtils.getUserDatabaseDir(context, "1002"), "monitor.db"), null);
        old.execSQL("CREATE TABLE BLOOD_PRESSURE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, SYS INTEGER)");
        old.setVersion(1);
        old.close();
        // Opening the version 1 file runs every upgrade step, including the one that adds uric
        // acid.
        assertEquals(0, MUricAcidDaoHelper.getInstance().getTotalCount());
        MBloodPressureDaoHelper.getInstance().addData(bp);
        assertEquals(1, MBloodPressureDaoHelper.getInstance().getDataList(2025, 3).size());
    }
}
