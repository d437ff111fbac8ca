/*
 * Robolectric tests drive the reminder screens the way a user would and compare the results with
 * the alarms that the shadow AlarmManager holds. setUp logs in a uid, resets the reminder database
 * loader and opens the list screen. The add helper clicks the list's add menu and builds
 * AddRemindActivity from the intent it captures. It then answers each editor row with a canned
 * result, presses save and hands the result back to the list. Expected trigger times are computed
 * on their own by at and next in a fixed zone, then compared, sorted, with the scheduled alarms.
 */
package com.galrarel.kys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.kys.MainActivity;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.remind.RemindDaoHelper;
import com.galrarel.kys.db.remind.RemindDatabaseLoader;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.utils.RemindUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reminders: list, switch and delete; add (editors, save, alarm); the alarm fires; alarms back after a new start. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    /**
     * Expected trigger times are computed in this fixed zone, so they equal the scheduled alarms
     * only when the app schedules in the same zone.
     */
    private static final ZoneId ZONE = ZoneId.of("GMT+8");

    private Application app;
    /**
     * Shadow of the application's AlarmManager; every check on armed alarms reads its scheduled
     * list.
     */
    private ShadowAlarmManager alarms;
    /**
     * The reminder list screen, kept so that add can click its menu and pass saved results back to
     * it.
     */
    private MyRemindActivity list;

    @Before
    public void setUp() {
        AppServer.shared(); // MainActivity's Mine tab asks the server
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not start content providers by itself, so Picasso's provider is set up
        // by hand before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The uid is set before the loader reset, so the next open of the reminder database uses
        // this user's data.
        UserInfo.update(app).setUid("10001").build();
        RemindDatabaseLoader.reset();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        list = Robolectric.buildActivity(MyRemindActivity.class).setup().get();
        // Runs the work posted while the list screen was created, so the list is filled before a
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "HH:mm" in the app's zone, hours from now. */
    private static String at(int hours) {
        // Seconds and nanos are zeroed so that LocalTime.toString prints "HH:mm". For example, at
        // 14:37:25 at(1) gives "15:37" and at(-1) gives "13:37". Only the time of day is kept, so
        // an offset that crosses midnight wraps around.
        return ZonedDateTime.now(ZONE).plusHours(hours).toLocalTime().withSecond(0).withNano(0).toString();
    }

    /** When a time next comes (daily: strictly after now; one-shot: today unless already past). */
    private static long next(String time, boolean daily) {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        // Replaces the time of day, so the seconds of now are dropped: 13:37 against a now of
        // 14:37:25 becomes 13:37:00 today.
        ZonedDateTime t = now.with(LocalTime.parse(time));
        // Daily times use !isAfter, so a time equal to now rolls over to tomorrow; one-shot times
        // use isBefore, so an equal time stays today. With now at 14:37:25, "13:37" is tomorrow in
        // both modes and "15:37" is today in both.
        return (daily ? !t.isAfter(now) : t.isBefore(now)) ? t.plusDays(1).toInstant().toEpochMilli() : t.toInstant().toEpochMilli();
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // Sorting with a null comparator uses natural order, so the comparison does not depend on
        // the order the shadow returns alarms in.
        times.sort(null);
        return times;
    }

    /** Clicks a row of the add screen and answers its editor with data. */
    private static void answer(Activity screen, int row, Intent data) {
        screen.findViewById(row).performClick();
        // Takes the editor launch that the click just queued.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Answers with the same intent, so the shadow finds the request code that the screen used
        // and the screen's onActivityResult gets RESULT_OK with data.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    /** Menu "add" of the list -> AddRemindActivity filled in through its editors -> saved -> back to the list. */
    private AddRemindActivity add(String name, int repeat, String... times) {
        shadowOf(list).clickMenuItem(R.id.action_add);
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // The add menu must open AddRemindActivity; if it does not, the rest of the helper would
        // drive the wrong screen.
        assertEquals(AddRemindActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Built from the captured intent, so any extras the list put in reach the add screen.
        AddRemindActivity screen = Robolectric.buildActivity(AddRemindActivity.class, asked.intent).setup().get();
        // A null name skips the name editor, which lets addRefusesNoNameAndNoTime check the
        // refusal.
        if (name != null) {
            answer(screen, R.id.remind_name, new Intent().putExtra("remind_name", name));
        }
        // Each time goes through the time editor on its own; passing no times leaves the reminder
        // without any.
        for (String time : times) {
            answer(screen, R.id.remind_time, new Intent().putExtra("remind_time", time));
        }
        // 127 (0x7f, seven bits set) is the value these tests treat as daily and 0 as one-shot, as
        // the next(..., true/false) expectations show.
        answer(screen, R.id.remind_date, new Intent().putExtra("repeat", repeat));
        screen.findViewById(R.id.ib_action).performClick();
        // The result is forwarded only when saving finished the screen; when the input is refused,
        // the list gets nothing and the screen stays open.
        if (screen.isFinishing()) {
            shadowOf(list).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    private ListView listView() {
        return list.findViewById(R.id.list_view);
    }

    /**
     * Checks that the armed alarms follow each change: two adds, a switch off and on, then a
     * delete.
     */
    @Test
    public void addSwitchAndDeleteKeepTheAlarmsInStep() {
        String early = at(-1);
        String late = at(1);
        add("吃药", 127, late, early);
        add("喝水", 0, early);
        List<Long> expected = new ArrayList<>();
        // The daily reminder with two times is expected to arm a single alarm, at the nearer of
        // its next times. With now at 14:37, "15:37" today beats "13:37" tomorrow.
        expected.add(Math.min(next(late, true), next(early, true)));
        // The one-shot "13:37" has already passed today, so it is expected tomorrow.
        expected.add(next(early, false));
        expected.sort(null);
        assertEquals(expected, alarmTimes());
        ListView view = listView();
        assertEquals(3, view.getCount()); // header and two rows

        // the switch of the first row turns its alarm off, then on again
        view.getAdapter().getView(1, null, view).findViewById(R.id.sw_enable).performClick();
        // Row 1 is the first reminder, because position 0 is the header; with it off, only the
        // one-shot alarm is left.
        assertEquals(1, alarmTimes().size());
        // The switch also persists the enabled flag, not just the alarm.
        assertFalse(RemindDaoHelper.getInstance().getAllData().get(0).getEnable());
        // The row view is built again, so the click hits a switch that shows the stored state.
        view.getAdapter().getView(1, null, view).findViewById(R.id.sw_enable).performClick();
        // Switching back on restores the same trigger time as before.
        assertEquals(expected, alarmTimes());

        // a long press asks, then deletes the reminder and its alarm
        view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
        // The listener is called directly with position 1; the confirm dialog must name that
        // reminder.
        assertEquals("吃药", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // Header plus one row left.
        assertEquals(2, view.getCount());
        assertEquals(1, RemindDaoHelper.getInstance().getAllData().size());
        assertEquals(1, alarmTimes().size());
        // The survivor is the one-shot reminder's alarm.
        assertEquals(next(early, false), (long) alarmTimes().get(0));
    }

    @Test
    public void alarmsFiredAtOneMinuteEachRingAndAreArmedAgain() throws Exception {
        // Both reminders share one trigger time two hours ahead, so their alarms fire together.
        String time = at(2);
        add("量血压", 127, time);
        add("吃药", 127, time);
        // Iterates over a copy, because firing a repeating alarm arms it again and changes the
        // shadow's list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        // Runs the work that the fired alarms posted.
        shadowOf(Looper.getMainLooper()).idle();
        // each alarm's intent gets a screen of its own (a single instance would swallow the second one)
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, MyRemindingActivity.class), 0).launchMode);
        List<String> shown = new ArrayList<>();
        List<MyRemindingActivity> ringing = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Screens started from the application context are taken from its queue one at a time.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(MyRemindingActivity.class.getName(), intent.getComponent().getClassName());
            ringing.add(Robolectric.buildActivity(MyRemindingActivity.class, intent).setup().get());
            shown.add(((TextView) ringing.get(i).findViewById(R.id.tv_remind_content)).getText().toString());
            assertEquals(time, ((TextView) ringing.get(i).findViewById(R.id.tv_remind_time)).getText().toString());
        }
        // Sorted because the order in which the alarms fire is not fixed.
        shown.sort(null);
        assertEquals(Arrays.asList("吃药", "量血压"), shown);
        assertEquals(2, alarms.getScheduledAlarms().size()); // the repeating ones are armed again
        // Advances 61 seconds of main-looper time; by then both ringing screens must have closed
        // themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(ringing.get(0).isFinishing() && ringing.get(1).isFinishing());
    }

    @Test
    public void addRefusesNoNameAndNoTime() {
        // A time without a name must be refused with the empty-name toast.
        AddRemindActivity screen = add(null, 0, at(1));
        assertEquals(app.getString(R.string.toast_name_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A name without any time must be refused too.
        screen = add("散步", 0);
        assertEquals("请设置提醒时间", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Neither refused attempt may store a reminder or arm an alarm.
        assertTrue(RemindDaoHelper.getInstance().getAllData().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmsClosedAtLogoutComeBackWithMain() {
        add("吃药", 127, at(3));
        // closeAllRemind removes the armed alarms, while the stored reminder stays in the
        // database.
        RemindUtils.closeAllRemind(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Starting the main screen must arm the alarm again from the stored reminder.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
