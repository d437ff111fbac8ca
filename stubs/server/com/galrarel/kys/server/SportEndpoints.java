// Stand-in for the app's server: the sport endpoints (step records and dumbbell records posted per user, each
// given a stamp; the records newer than a stamp for sync; week, month, year and total statistics computed from the
// step records; sport plans kept per user). set/dumbbell/value is posted by the sync and by the dumbbell training;
// its records are kept as the training endpoints read them (rows "train", type "1").
package com.galrarel.kys.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SportEndpoints {

    /** Per-user rows: step records (the set/sport/values forms with "stamp"); a post replaces the row of its date. */
    public static final String STEP = "sport.step";
    /** Per-user rows of training records: date, times, kcal, type ("1" dumbbell), stamp; one row per type and date. */
    public static final String TRAIN = "train";

    public static void register(AppServer server) {
        // set/sport/values(uid, date "yyyy-MM-dd HH:mm:ss", all_kcal, is_valid 0/1, count, use_times s, distance m)
        server.post("set/sport/values", call -> {
            if (call.param("date", "").length() < 10) {
                return Envelope.fail("参数错误");
            }
            return stamped(server, call.user().rows(STEP), new LinkedHashMap<>(call.form()));
        });
        // set/dumbbell/value(uid, date, times, kcal): the dumbbell record of that 2-minute point
        server.post("set/dumbbell/value", call -> {
            if (call.param("date", "").length() < 16 || call.intParam("times", -1) < 0) {
                return Envelope.fail("参数错误");
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("date", call.param("date"));
            row.put("times", String.valueOf(call.intParam("times", 0)));
            row.put("kcal", String.valueOf(call.floatParam("kcal", 0)));
            row.put("type", "1");
            return stamped(server, call.user().rows(TRAIN), row);
        });
        // api/sports/synchro?stamp: the step records stamped after the given stamp (all without one), as StepBean
        server.get("api/sports/synchro", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> row : newer(call.user().rows(STEP), call.param("stamp"))) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("date", row.get("date"));
                bean.put("count", intOf(row, "count"));
                bean.put("kcal", floatOf(row, "all_kcal"));
                bean.put("distance", floatOf(row, "distance"));
                bean.put("validKcal", intOf(row, "is_valid"));
                bean.put("validTime", intOf(row, "use_times"));
                bean.put("anchor", Long.parseLong(row.get("stamp")));
                list.add(bean);
            }
            return list;
        });
        // api/trans/synchro?stamp: the dumbbell records stamped after the given stamp, as TrainBean
        server.get("api/trans/synchro", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> row : newer(call.user().rows(TRAIN), call.param("stamp"))) {
                if (!"1".equals(row.get("type"))) {
                    continue;
                }
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("date", row.get("date"));
                bean.put("count", intOf(row, "times"));
                bean.put("kcal", floatOf(row, "kcal"));
                bean.put("anchor", Long.parseLong(row.get("stamp")));
                list.add(bean);
            }
            return list;
        });
        // api/sport/app?date_type: 1 the 7 days to today (each day), 2 the days of this month and 3 the months of
        // this year that have records, 4 no list; with the totals of that period (4: of all records)
        server.get("api/sport/app", call -> statistics(call.user().rows(STEP), call.intParam("date_type", 1)));
        // get/sports/plan?uid: the newest plan (all fields empty when there is none)
        server.get("get/sports/plan", call -> {
            List<Map<String, Object>> plans = plans(call.user());
            return plans.isEmpty() ? plan("", "", "", "", "", "") : plans.get(0);
        });
        // get/sports/plan/list?uid&page&pageSize: the plans, newest first, a page at a time
        server.get("get/sports/plan/list", call -> {
            List<Map<String, Object>> plans = plans(call.user());
            int size = Math.max(1, call.intParam("pageSize", 20));
            int from = Math.min(plans.size(), (Math.max(1, call.intParam("page", 1)) - 1) * size);
            return Envelope.ok(new ArrayList<>(plans.subList(from, Math.min(plans.size(), from + size))))
                    .with("maxPage", (plans.size() + size - 1) / size);
        });
    }

    /** Adds a plan for the user (newest first). */
    public static void addPlan(User user, String date, String mode, String time, String intensity, String frequency,
                               String description) {
        plans(user).add(0, plan(date, mode, time, intensity, frequency, description));
    }

    /** Keeps the row with a new stamp in place of the row of the same date (and type); answers {stamp}. */
    private static Map<String, Object> stamped(AppServer server, List<Map<String, String>> rows, Map<String, String> row) {
        long stamp = nextStamp(server);
        rows.removeIf(r -> r.get("date").equals(row.get("date")) && String.valueOf(r.get("type")).equals(String.valueOf(row.get("type"))));
        row.put("stamp", String.valueOf(stamp));
        rows.add(row);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("stamp", stamp);
        return d;
    }

    /** Stamps rise with every record kept, across users (milliseconds, never repeated). */
    private static long nextStamp(AppServer server) {
        long[] last = server.data("sport.stamp", () -> new long[1]);
        last[0] = Math.max(last[0] + 1, System.currentTimeMillis());
        return last[0];
    }

    private static List<Map<String, String>> newer(List<Map<String, String>> rows, String stamp) {
        long after = stamp == null || stamp.isEmpty() ? Long.MIN_VALUE : Long.parseLong(stamp);
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (Long.parseLong(row.get("stamp")) > after) {
                list.add(row);
            }
        }
        return list;
    }

    private static Map<String, Object> statistics(List<Map<String, String>> rows, int dateType) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar today = Calendar.getInstance();
        String todayText = dayFormat.format(today.getTime());
        // the days of the period, each with its records' sums
        TreeMap<String, float[]> days = new TreeMap<>();
        if (dateType == 1) {
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DAY_OF_MONTH, -6);
            for (int i = 0; i < 7; i++) {
                days.put(dayFormat.format(day.getTime()), new float[5]);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        String from = dateType == 1 ? days.firstKey() : dateType == 2 ? todayText.substring(0, 8) + "01"
                : dateType == 3 ? todayText.substring(0, 5) + "01-01" : "";
        for (Map<String, String> row : rows) {
            String day = row.get("date").substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(todayText) > 0) {
                continue;
            }
            float[] sums = days.computeIfAbsent(day, d -> new float[5]);
            float kcal = floatOf(row, "all_kcal");
            sums[0] += intOf(row, "count");
            sums[1] += kcal;
            sums[2] += intOf(row, "is_valid") > 0 ? kcal : 0;
            sums[3] += intOf(row, "use_times");
            sums[4] += floatOf(row, "distance");
        }
        // the list: days (1, 2) or months (3); the totals over the period
        TreeMap<String, float[]> items = new TreeMap<>();
        float[] total = new float[6];
        for (Map.Entry<String, float[]> e : days.entrySet()) {
            float[] s = e.getValue();
            float star = starCount((int) s[0]);
            String key = dateType == 3 ? e.getKey().substring(0, 7) : e.getKey();
            float[] item = items.computeIfAbsent(key, k -> new float[6]);
            for (int i = 0; i < 5; i++) {
                item[i] += s[i];
                total[i] += s[i];
            }
            item[5] += star;
            total[5] += star;
        }
        List<Object> list = new ArrayList<>();
        if (dateType != 4) {
            for (Map.Entry<String, float[]> e : items.entrySet()) {
                float[] s = e.getValue();
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("date", e.getKey());
                bean.put("count", (int) s[0]);
                bean.put("kcal", s[1]);
                bean.put("validKcal", s[2]);
                bean.put("validTime", (int) s[3]);
                bean.put("distance", s[4]);
                bean.put("star", s[5]);
                list.add(bean);
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("steps", (int) total[0]);
        d.put("kal", total[1]);
        d.put("valid_kal", total[2]);
        d.put("time", (int) total[3]);
        d.put("distance", total[4]);
        d.put("star", total[5]);
        d.put("list", list);
        return d;
    }

    /** Stars of a day by its steps (the app's rule: 0.5 from 1500 up to 3.0 from 10000). */
    private static float starCount(int steps) {
        int[] bounds = {1500, 3000, 5000, 7000, 8500, 10000};
        float star = 0;
        for (int bound : bounds) {
            if (steps >= bound) {
                star += 0.5f;
            }
        }
        return star;
    }

    private static int intOf(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static float floatOf(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.isEmpty() ? 0 : Float.parseFloat(v);
    }

    private static List<Map<String, Object>> plans(User user) {
        return user.data("sport.plans", ArrayList::new);
    }

    private static Map<String, Object> plan(String date, String mode, String time, String intensity, String frequency,
                                            String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", date);
        m.put("sport_mode", mode);
        m.put("sport_time", time);
        m.put("sport_intensity", intensity);
        m.put("sport_frequency", frequency);
        m.put("description", description);
        return m;
    }
}
