// Stand-in for the app's server: the monitor endpoints (the nine set/... readings, the nine
// api/.../app month lists, api/app/last).
package com.galrarel.kys.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MonitorEndpoints {

    /** Blood-pressure thresholds answered with the month list (mmHg, beats/min). */
    static final int LOW_SYSTOLIC = 90, LOW_DIASTOLIC = 60, LOW_HEART = 60;
    static final int HIGH_SYSTOLIC = 140, HIGH_DIASTOLIC = 90, HIGH_HEART = 100;

    /**
     * One measurement type: the rows key (the posted forms of the user), the set and list paths, the key
     * of api/app/last, and the posted form fields with the JSON names the app's entity reads
     * ("i:" an integer value, else a decimal one).
     */
    enum Kind {
        BLOOD("blood", "set/blood/data", "api/blood/app", "blood",
                "blood_systolic=i:sys", "blood_diastolic=i:dia", "heart_rate=i:pul"),
        BODY("body", "set/body/data", "api/body/app", "body",
                "weight=weight", "bmi=bmi", "fat=body_fat", "viafat=visceral_fat", "muscles=muscle",
                "bonemineral=bone_Mineral", "water=body_water", "metabolize=basal_metabolism"),
        SUGAR("sugar", "set/sugr/data", "api/sugar/app", "sugar", "sugrtype=i:type", "sugrvalue=value"),
        BASIC("basic", "set/basic/data", "api/height/app", "height", "height=height", "waist=waist"),
        GRIP("grip", "set/grip/data", "api/grip/app", "grip", "gleft=left", "gright=right"),
        CAPACITY("capacity", "set/capacity/data", "api/capacity/app", "capacity", "capacity=value"),
        BALANCE("balance", "set/balance/data", "api/balanced/app", "balanced", "openeay=open_eyes", "closeeay=close_eyes"),
        URIC("uricacid", "set/uricacid", "api/uricacid/app", "uric_acid", "value=value"),
        CHOLESTEROL("cholesterol", "set/cholestero", "api/cholesterin/app", "cholesterol", "value=value");

        final String rows, setPath, listPath, lastKey;
        final String[] fields;

        Kind(String rows, String setPath, String listPath, String lastKey, String... fields) {
            this.rows = rows;
            this.setPath = setPath;
            this.listPath = listPath;
            this.lastKey = lastKey;
            this.fields = fields;
        }
    }

    public static void register(AppServer server) {
        for (Kind kind : Kind.values()) {
            // keeps the posted form (date "yyyy-MM-dd HH:mm:ss" and the values) as a row of the user
            server.post(kind.setPath, call -> {
                Map<String, String> form = call.form();
                if (parseDate(form.get("date")) == null) {
                    return Envelope.fail("日期格式错误");
                }
                for (String field : kind.fields) {
                    String name = field.substring(0, field.indexOf('='));
                    if (number(form.get(name)) == null) {
                        return Envelope.fail("缺少或错误的数据：" + name);
                    }
                }
                call.user().rows(kind.rows).add(form);
                return null;
            });
            // the user's readings of the month date=Y-M (month not zero-padded), oldest first
            server.get(kind.listPath, call -> {
                int[] month = parseMonth(call.param("date", ""));
                if (month == null) {
                    return Envelope.fail("日期格式错误");
                }
                String sugrtype = call.param("sugrtype");
                List<Map<String, Object>> list = new ArrayList<>();
                List<Map<String, String>> rows = call.user().rows(kind.rows);
                for (int i = 0; i < rows.size(); i++) {
                    Map<String, String> row = rows.get(i);
                    int[] d = parseDate(row.get("date"));
                    if (d[0] == month[0] && d[1] == month[1]
                            && (sugrtype == null || sugrtype.equals(row.get("sugrtype")))) {
                        list.add(reading(kind, row, i + 1));
                    }
                }
                list.sort(Comparator.comparing(m -> (String) m.get("date")));
                Envelope answer = Envelope.ok(list);
                if (kind == Kind.BLOOD) {
                    answer.with("low_systolic", LOW_SYSTOLIC).with("low_diastolic", LOW_DIASTOLIC)
                            .with("low_heart", LOW_HEART).with("high_systolic", HIGH_SYSTOLIC)
                            .with("high_diastolic", HIGH_DIASTOLIC).with("high_heart", HIGH_HEART);
                }
                return answer;
            });
        }
        // the latest reading date of each type, null for a type with no reading
        server.get("api/app/last", call -> {
            Map<String, Object> last = new LinkedHashMap<>();
            for (Kind kind : Kind.values()) {
                String date = null;
                for (Map<String, String> row : call.user().rows(kind.rows)) {
                    if (date == null || row.get("date").compareTo(date) > 0) {
                        date = row.get("date");
                    }
                }
                Map<String, Object> item = null;
                if (date != null) {
                    item = new LinkedHashMap<>();
                    item.put("date", date);
                }
                last.put(kind.lastKey, item);
            }
            return last;
        });
    }

    /** A stored form as the app's entity reads it (id, date, values; blood pressure also dif). */
    static Map<String, Object> reading(Kind kind, Map<String, String> row, long id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("date", row.get("date"));
        for (String field : kind.fields) {
            String name = field.substring(0, field.indexOf('='));
            String json = field.substring(field.indexOf('=') + 1);
            Double value = number(row.get(name));
            if (json.startsWith("i:")) {
                m.put(json.substring(2), value.intValue());
            } else {
                m.put(json, value);
            }
        }
        if (kind == Kind.BLOOD) {
            m.put("dif", (Integer) m.get("sys") - (Integer) m.get("dia"));
        }
        return m;
    }

    static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd..." -> {year, month, day}, or null */
    static int[] parseDate(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return null;
        }
        return new int[]{Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5, 7)),
                Integer.parseInt(s.substring(8, 10))};
    }

    /** "Y-M" (month not zero-padded) -> {year, month}, or null */
    static int[] parseMonth(String s) {
        if (!s.matches("\\d{4}-\\d{1,2}")) {
            return null;
        }
        String[] p = s.split("-");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
    }
}
