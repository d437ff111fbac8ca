// Stand-in for the app's server: the training endpoints (training records, statistics, plans).
package com.galrarel.kys.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Training records: the user's rows(SportEndpoints.TRAIN), one row per type and date with the keys date
 * ("yyyy-MM-dd HH:mm:ss", the app's 2-minute record point), times, kcal, type ("1" dumbbell, kept by
 * SportEndpoints' set/dumbbell/value; "2" grip, kept here) and stamp. The app posts a slot's running total again
 * after every change, so a post replaces the row of its type and date. Each slot stands for
 * {@link #SLOT_SECONDS} of training.
 * Plans: the user's rows("training_plan") and rows("grip_plan"), newest last (see {@link #addPlan}).
 */
public class TrainingEndpoints {

    public static final int SLOT_SECONDS = 120;

    public static void register(AppServer server) {
        // set/grip/value(uid, date, times, kcal)
        server.post("set/grip/value", call -> {
            String date = call.param("date", "");
            if (date.length() < 16 || call.intParam("times", -1) < 0) {
                return Envelope.fail("参数错误");
            }
            List<Map<String, String>> rows = call.user().rows(SportEndpoints.TRAIN);
            rows.removeIf(r -> date.equals(r.get("date")) && "2".equals(r.get("type")));
            long[] last = server.data("sport.stamp", () -> new long[1]);
            last[0] = Math.max(last[0] + 1, System.currentTimeMillis());
            Map<String, String> row = new LinkedHashMap<>();
            row.put("date", date);
            row.put("times", String.valueOf(call.intParam("times", 0)));
            row.put("kcal", String.valueOf(call.floatParam("kcal", 0)));
            row.put("type", "2");
            row.put("stamp", String.valueOf(last[0]));
            rows.add(row);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("stamp", last[0]);
            return d;
        });
        server.get("api/trans/app", call -> statistic(call.user(), call.intParam("date_type", 1), Calendar.getInstance()));

        server.get("get/training/plan", call -> newestPlan(call.user(), "training_plan"));
        server.get("get/training/plan/list", call -> planPage(call, "training_plan"));
        server.get("get/grip/plan", call -> newestPlan(call.user(), "grip_plan"));
        server.get("get/grip/plan/list", call -> planPage(call, "grip_plan"));
    }

    /**
     * date_type 1: each day of the current week (Monday to Sunday); 2: the days of the current month with
     * training; 3: the months of the current year with training; 4: the totals of all records.
     * The list entries are {date, count, kcal, time (s)}; "kal", "count" and "times" (s) total the list.
     */
    static Map<String, Object> statistic(User user, int dateType, Calendar today) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        TreeMap<String, float[]> sums = new TreeMap<>();
        String from = null;
        String to = null;
        int keyLength = dateType == 3 ? 7 : 10;
        if (dateType == 1) {
            Calendar c = (Calendar) today.clone();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            from = day.format(c.getTime());
            for (int i = 0; i < 7; i++) {
                sums.put(day.format(c.getTime()), new float[3]);
                c.add(Calendar.DATE, 1);
            }
            to = day.format(c.getTime());
        } else if (dateType == 2) {
            from = day.format(today.getTime()).substring(0, 8);
            to = from + "~";
        } else if (dateType == 3) {
            from = day.format(today.getTime()).substring(0, 5);
            to = from + "~";
        }
        float kcal = 0;
        int count = 0;
        int time = 0;
        for (Map<String, String> row : user.rows(SportEndpoints.TRAIN)) {
            String date = row.get("date");
            int times = (int) Float.parseFloat(row.getOrDefault("times", "0"));
            float rowKcal = Float.parseFloat(row.getOrDefault("kcal", "0"));
            if (from != null && (date.compareTo(from) < 0 || date.compareTo(to) >= 0)) {
                continue;
            }
            float[] sum = sums.computeIfAbsent(date.substring(0, keyLength), k -> new float[3]);
            sum[0] += times;
            sum[1] += rowKcal;
            sum[2] += SLOT_SECONDS;
            count += times;
            kcal += rowKcal;
            time += SLOT_SECONDS;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        if (dateType != 4) {
            for (Map.Entry<String, float[]> e : sums.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("date", e.getKey());
                item.put("count", (int) e.getValue()[0]);
                item.put("kcal", e.getValue()[1]);
                item.put("time", (int) e.getValue()[2]);
                list.add(item);
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("kal", kcal);
        d.put("count", count);
        d.put("times", time);
        d.put("list", list);
        return d;
    }

    /**
     * Gives the user a plan (as a doctor sets it on the server): kind "training_plan" with the keys date,
     * training_mode, training_tip, training_group_number, training_times_group, training_day_times,
     * training_week_day, tips; or kind "grip_plan" with the same keys named grip_*.
     */
    public static void addPlan(User user, String kind, Map<String, String> plan) {
        user.rows(kind).add(new LinkedHashMap<>(plan));
    }

    /** The newest plan; an empty one when the user has none. */
    static Object newestPlan(User user, String kind) {
        List<Map<String, String>> rows = user.rows(kind);
        return rows.isEmpty() ? new LinkedHashMap<String, String>() : rows.get(rows.size() - 1);
    }

    /** The plans, newest first, page (from 1) of page_size. */
    static Object planPage(Call call, String kind) {
        List<Map<String, String>> rows = new ArrayList<>(call.user().rows(kind));
        java.util.Collections.reverse(rows);
        int size = Math.max(1, call.intParam("page_size", 20));
        int page = Math.max(1, call.intParam("page", 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        List<Map<String, String>> d = rows.subList(from, Math.min(rows.size(), from + size));
        return Envelope.ok(new ArrayList<>(d)).with("maxPage", (rows.size() + size - 1) / size);
    }
}
