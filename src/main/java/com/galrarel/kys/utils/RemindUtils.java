/*
 * Schedules and cancels reminder alarms: each reminder becomes one RTC_WAKEUP alarm whose
 * PendingIntent broadcasts to RemindReceiver, with the reminder id as request code. The next fire
 * time is the earliest of the reminder's HH:mm times, computed in GMT+8 for today or tomorrow or,
 * when a weekday bitmask is set, for the nearest selected weekday. Each call sets a single
 * one-shot alarm, so a repeating reminder needs setRemind called again for later firings. Bulk
 * open and close walk all stored reminders and act only on enabled ones.
 */
package com.galrarel.kys.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.db.remind.RemindDaoHelper;
import com.galrarel.kys.db.remind.dao.Remind;
import com.galrarel.kys.db.remind.dao.RemindTime;
import com.galrarel.kys.receiver.RemindReceiver;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemindUtils {
    /**
     * Index i matches bit i of the repeat mask, and i + 1 is the matching Calendar.DAY_OF_WEEK
     * value, starting from Sunday.
     */
    private static String[] week = new String[] {"周日", "周一", "周二", "周三", "周四", "周五", "周六",};

    /**
     * 重复周期（按位表示星期）转为星期文字
     * @param t 重复周期
     * @return 星期文字
     */
    public static String convertString(int t) {
        String result = "";
        // Zero or negative masks give an empty string, and only the low seven bits are read.
        // Example: 3 yields the first two names, each followed by two spaces.
        if (t > 0) {
            for(int i=0; i<7; i++) {
                if ((t & (1 << i)) > 0) {
                    result += week[i] + "  ";
                }
            }
        }
        return result;
    }

    /**
     * 设置一个提醒
     * @param context 上下文
     * @param remind 提醒实体
     */
    public static void setRemind(Context context, Remind remind) {
        if (context == null || remind == null) {
            throw new NullPointerException();
        }
        // The id is narrowed with intValue and becomes the PendingIntent request code that cancel
        // must reuse.
        setRemind(context, remind.getId().intValue(), remind.getTimes(), remind.getRepeat());
    }

    /**
     * 设置一个提醒
     * @param context 上下文
     * @param id 提醒ID
     * @param times 提醒时间
     * @param repeat 重复周期
     */
    public static void setRemind(Context context, int id, List<RemindTime> times, int repeat) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.setAction("com.galrarel.kys.ACTION_REMIND");
        intent.putExtra("remind_id", id);
        // The time list and mask travel in the intent only for repeating reminders; one-shot
        // reminders carry just the id and the chosen time.
        if (repeat > 0) {
            intent.putExtra("remind_list", (Serializable) times);
            intent.putExtra("repeat", repeat);
        }

        // 得到最新时间
        NextTime nextAlarmTime = getNextAlarmTime(times, repeat);
        intent.putExtra("time", nextAlarmTime.time);
        LogUtils.i("next alarm=" + nextAlarmTime.alarm + ", next time=" + nextAlarmTime.time);

        // The request code id with FLAG_UPDATE_CURRENT reuses this reminder's PendingIntent and
        // replaces its extras, and AlarmManager.set replaces any alarm already set for an equal
        // intent, so calling again reschedules rather than duplicates.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, nextAlarmTime.alarm, pendingIntent);
    }

    /**
     * 获取最近的闹钟时间
     * @param timeList 时间集合
     * @param repeat 重复周期
     * @return 最近的闹钟时间
     */
    private static NextTime getNextAlarmTime(List<RemindTime> timeList, int repeat) {
        // Keeps the earliest candidate across all times. The string is updated only when the
        // minimum changes, so on a tie the earlier entry in the list is kept. An empty list
        // returns 0 and a null time.
        long alarm = 0, now = System.currentTimeMillis();
        String time = null;
        for (RemindTime remindTime : timeList) {
            long tmp = getNextAlarmTime(now, remindTime.getTime(), repeat);
            long previous = alarm;
            if (0 == alarm) {
                alarm = tmp;
            } else {
                alarm = Math.min(tmp, alarm);
            }
            if (alarm != previous) {
                time = remindTime.getTime();
            }
        }
        return new NextTime(alarm, time);
    }

    private static long getNextAlarmTime(long now, String time, int repeat) {
        Calendar calendar = Calendar.getInstance();
        String pattern = "HH:mm";
        try {
            SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
            // The text is parsed in the device's default zone and read back with getHours and
            // getMinutes, which use that same zone, so the hour and minute come out as written.
            Date date = df.parse(time);
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // set after the zone, so the date is also today's in GMT+8 (set before, it is the
            // device zone's date, a day off around midnight)
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.MINUTE, date.getMinutes());
            calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } catch (Exception e){
            e.printStackTrace();
        }

        long alarm = 0;
        if (repeat > 0) {
            // 存在重复日期
            int[] weeks = parseDateWeeks(repeat);
            if (weeks != null) {
                for (int week : weeks) {
                    if (week > 0) {
                        // DAY_OF_WEEK moves the date within the calendar's current week and may
                        // land in the past. A result at or before now is pushed one week later.
                        // Example: on a Wednesday at 10:00, with time 09:00 and bits for Monday
                        // and Friday, Monday moves to next week and this Friday 09:00 wins.
                        calendar.set(Calendar.DAY_OF_WEEK, week);
                        long tmp = calendar.getTimeInMillis();
                        if (tmp <= now) {
                            tmp += AlarmManager.INTERVAL_DAY * 7;
                        }
                        if (0 == alarm) {
                            alarm = tmp;
                        } else {
                            alarm = Math.min(tmp, alarm);
                        }
                    }
                }
            }
        } else {
            alarm = calendar.getTimeInMillis();
            // A time strictly earlier than now moves to tomorrow; unlike the weekly branch, a time
            // equal to now is kept.
            if (alarm < now) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                alarm = calendar.getTimeInMillis();
            }
        }
        return alarm;
    }

    /**
     * Returns seven entries: a set bit i gives i + 1, which equals the Calendar constants from
     * SUNDAY (1) to SATURDAY (7), and a clear bit gives 0, which the caller skips. A mask with
     * only bits above the seventh yields all zeros, so the alarm stays 0.
     */
    private static int[] parseDateWeeks(int repeat) {
        int[] weeks = null;
        try {
            weeks = new int[7];
            for (int i=0; i<weeks.length; i++) {
                if ((repeat & (1 << i)) > 0) {
                    weeks[i] = (i + 1);
                } else {
                    weeks[i] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weeks;
    }

    /**
     * 取消闹钟
     * @param context 上下文
     * @param id alarm id
     */
    public static void cancel(Context context, int id) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.setAction("com.galrarel.kys.ACTION_REMIND");
        // Matching uses the action, target component and request code, not the extras, so this
        // intent finds the PendingIntent created in setRemind.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pendingIntent);
        }
    }

    /**
     * 打开所有提醒
     * @param context 上下文
     */
    public static void openAllRemind(Context context){
        List<Remind> remindList = RemindDaoHelper.getInstance().getAllData();
        if(remindList != null){
            for (Remind remind : remindList) {
                if(remind.getEnable()){
                    RemindUtils.setRemind(context, remind);
                }
            }
        }
    }

    /**
     * 关闭所有提醒
     * @param context 上下文
     */
    public static void closeAllRemind(Context context){
        List<Remind> remindList = RemindDaoHelper.getInstance().getAllData();
        if(remindList != null){
            for (Remind remind : remindList) {
                // Only enabled reminders are cancelled, the same set that openAllRemind schedules.
                if(remind.getEnable()){
                    RemindUtils.cancel(context,remind.getId().intValue());
                }
            }
        }
    }

    /**
     * Pairs the chosen trigger time in epoch milliseconds with the HH:mm text that produced it.
     */
    private static class NextTime {
        long alarm;
        String time;
        NextTime(long alarm, String time) {
            this.alarm = alarm;
            this.time = time;
        }
    }
}
