// Stand-in for the app's server: the medicine endpoints (the drug catalogue and the compliance list are the
// stand-in's own data; each user's medicines kept as posted, edited by service_id and deleted; plans kept per user).
package com.galrarel.kys.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MedicineEndpoints {

    /** The catalogue: type id, type name, then the drugs of that type as id, name pairs (drug ids unique). */
    static final Object[][] DRUGS = {
            {1, "降压药", 101, "硝苯地平", 102, "氨氯地平", 103, "缬沙坦"},
            {2, "降糖药", 201, "二甲双胍", 202, "格列齐特"},
            {3, "降脂药", 301, "阿托伐他汀", 302, "辛伐他汀"},
    };

    static final String[] COMPLIANCE = {"完全依从", "部分依从", "不依从"};

    public static void register(AppServer server) {
        // api/drug/name/detail: the types with their drugs (value = id, label = name)
        server.get("api/drug/name/detail", call -> {
            List<Object> types = new ArrayList<>();
            for (Object[] type : DRUGS) {
                List<Object> drugs = new ArrayList<>();
                for (int i = 2; i < type.length; i += 2) {
                    drugs.add(option(type[i], type[i + 1]));
                }
                Map<String, Object> m = option(type[0], type[1]);
                m.put("drugList", drugs);
                types.add(m);
            }
            return types;
        });
        // get/compliance/list: the degrees of compliance
        server.get("get/compliance/list", call -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < COMPLIANCE.length; i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", i + 1);
                m.put("name", COMPLIANCE[i]);
                list.add(m);
            }
            return list;
        });
        // api/medicines/list: the user's medicines, newest first
        server.get("api/medicines/list", call -> medicines(call.user()));
        // set/medicines/ditails(uid, service_id when editing, type_id = the drug's id, way, start_time, have_use,
        // no_use, place, compliance_id): a new record goes first; an edit replaces the record of that service_id
        server.post("set/medicines/ditails", call -> {
            Object[] type = typeOf(call.intParam("type_id", 0));
            int complianceId = call.intParam("compliance_id", 0);
            if (type == null) {
                return Envelope.fail("请选择药品");
            }
            if (call.param("way", "").isEmpty() || call.param("start_time", "").isEmpty()
                    || call.param("place", "").isEmpty() || complianceId < 1 || complianceId > COMPLIANCE.length) {
                return Envelope.fail("参数错误");
            }
            List<Map<String, Object>> medicines = medicines(call.user());
            int id;
            int at = 0;
            if (call.param("service_id") != null) {
                id = call.intParam("service_id", 0);
                at = indexOf(medicines, id);
                if (at < 0) {
                    return Envelope.fail("记录不存在");
                }
                medicines.remove(at);
            } else {
                id = call.user().data("medicine.next", () -> new int[]{1})[0]++;
            }
            int drugId = call.intParam("type_id", 0);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", type[Arrays.asList(type).indexOf(drugId) + 1]);
            m.put("cover", "");
            m.put("type", type[1]);
            m.put("typeId", type[0]);
            m.put("drugId", drugId);
            m.put("way", call.param("way"));
            m.put("have_use", call.param("have_use", ""));
            m.put("no_use", call.param("no_use", ""));
            m.put("compliance", COMPLIANCE[complianceId - 1]);
            m.put("compliance_id", complianceId);
            m.put("place", call.param("place"));
            m.put("start_time", call.param("start_time"));
            medicines.add(at, m);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("service_id", id);
            return d;
        });
        // del/medicines/ditails(service_id)
        server.post("del/medicines/ditails", call -> {
            List<Map<String, Object>> medicines = medicines(call.user());
            int at = indexOf(medicines, call.intParam("service_id", 0));
            if (at < 0) {
                return Envelope.fail("记录不存在");
            }
            medicines.remove(at);
            return null;
        });
        // get/medicines/plan?uid: the newest plan (date "" and no rows when there is none)
        server.get("get/medicines/plan", call -> {
            List<Map<String, Object>> plans = plans(call.user());
            return plans.isEmpty() ? plan("", "", new ArrayList<>()) : plans.get(0);
        });
        // get/medicines/plan/list?uid&page&page_size: the plans, newest first, a page at a time
        server.get("get/medicines/plan/list", call -> {
            List<Map<String, Object>> plans = plans(call.user());
            int size = Math.max(1, call.intParam("page_size", 20));
            int from = Math.min(plans.size(), (Math.max(1, call.intParam("page", 1)) - 1) * size);
            return Envelope.ok(new ArrayList<>(plans.subList(from, Math.min(plans.size(), from + size))))
                    .with("maxPage", (plans.size() + size - 1) / size);
        });
    }

    /**
     * Adds a plan for the user (as the doctor's side of the server would): its date, a tip and its rows, each
     * given as {medicine name, when, how much}; the total is the number of rows.
     */
    public static void addPlan(User user, String date, String tip, String[]... rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", row[0]);
            m.put("m_time", row[1]);
            m.put("m_much", row[2]);
            list.add(m);
        }
        plans(user).add(0, plan(date, tip, list));
    }

    private static Map<String, Object> plan(String date, String tip, List<Map<String, Object>> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", date);
        m.put("total", String.valueOf(list.size()));
        m.put("tip", tip);
        m.put("list", list);
        return m;
    }

    /** The catalogue row of the type that holds this drug, or null. */
    private static Object[] typeOf(int drugId) {
        for (Object[] type : DRUGS) {
            for (int i = 2; i < type.length; i += 2) {
                if (type[i].equals(drugId)) {
                    return type;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> option(Object value, Object label) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("value", value);
        m.put("label", label);
        return m;
    }

    private static int indexOf(List<Map<String, Object>> medicines, int id) {
        for (int i = 0; i < medicines.size(); i++) {
            if (medicines.get(i).get("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static List<Map<String, Object>> medicines(User user) {
        return user.data("medicine.list", ArrayList::new);
    }

    private static List<Map<String, Object>> plans(User user) {
        return user.data("medicine.plans", ArrayList::new);
    }
}
