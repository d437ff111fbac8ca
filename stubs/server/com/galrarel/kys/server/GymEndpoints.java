// Stand-in for the app's server: the gym-equipment service. The equipment page that
// MoPianTrainActivity shows, the sign-in service's registration (auth/regist: a plain stand-in giving an open id),
// the start and end of a training (api/suibian/trans), the gym's equipment (gymInfo/getInfo, with the version the
// app keeps) and the upload of finished groups (trainingRecord/group), kept per open id.
package com.galrarel.kys.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GymEndpoints {

    /** The gym this stand-in knows: its address, its one indoor device and that device's two sensors. */
    public static final String GYM_ADDR = "1001";
    public static final String DEVICE_ID = "2001";
    /** sensor counting the repetitions (its id as hex, as the app reads it from the advert) */
    public static final String COUNTER_STICK = "A1B2C3D4E5F6";
    /** sensor on the weight stack's pin: which plate (serial 1 or 2) is chosen */
    public static final String WEIGHT_STICK = "A1B2C3D4E5F7";
    public static final float[] WEIGHTS = {10f, 20f};
    /** version of the gym's equipment list; the app sends the one it keeps and gets 302 when it is current */
    public static final int VERSION = 3;

    public static void register(AppServer server) {
        server.page("assets/index.html", "text/html; charset=utf-8", PAGE);

        // the sign-in service: one open id per account id (sole); app id and secret are taken as given
        server.postOpen("auth/regist", call -> {
            String sole = call.param("sole", "");
            if (sole.isEmpty()) {
                return Raw.json(AppServer.GSON.toJson(answer(400, null, "sole is required")));
            }
            Map<String, String> openIds = server.data("gym_open_ids", LinkedHashMap::new);
            String openId = openIds.computeIfAbsent(sole, s -> "os" + String.format("%08d", openIds.size() + 1));
            return Raw.json(AppServer.GSON.toJson(answer(200, openId, "ok")));
        });

        // start (0) and end (1) of a training of the logged-in user
        server.post("api/suibian/trans", call -> {
            Map<String, String> row = call.form();
            row.put("time", String.valueOf(System.currentTimeMillis()));
            call.user().rows("gym_trans").add(row);
            return null;
        });

        server.getOpen("gymInfo/getInfo", call -> {
            server.<List<Integer>>data("gym_info_versions", ArrayList::new).add(call.intParam("version", 0));
            if (!GYM_ADDR.equals(call.param("gymAddr"))) {
                return Raw.json("{\"code\":404,\"message\":\"no such gym\"}");
            }
            if (call.intParam("version", 0) == VERSION) {
                return Raw.json("{\"code\":302,\"message\":\"not modified\",\"version\":" + VERSION + "}");
            }
            return Raw.json(AppServer.GSON.toJson(gymInfo()));
        });

        // one finished group: kept under its open id
        server.getOpen("trainingRecord/group", call -> {
            groups(server, call.param("openId", "")).add(new LinkedHashMap<>(call.query()));
            return Raw.json("{\"code\":200,\"message\":\"ok\"}");
        });
    }

    /** The versions the app sent when it asked for the gym's equipment, in order. */
    public static List<Integer> versionsAsked(AppServer server) {
        return server.data("gym_info_versions", ArrayList::new);
    }

    /** The groups uploaded for an open id, in order. */
    public static List<Map<String, String>> groups(AppServer server, String openId) {
        Map<String, List<Map<String, String>>> all = server.data("gym_groups", LinkedHashMap::new);
        return all.computeIfAbsent(openId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static Map<String, Object> answer(int code, String openId, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("openId", openId);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The gym's equipment as the app's GymEquipmentData reads it. */
    private static Map<String, Object> gymInfo() {
        List<Object> weights = new ArrayList<>();
        for (int i = 0; i < WEIGHTS.length; i++) {
            weights.add(map("serialNumber", i + 1, "weight", WEIGHTS[i]));
        }
        Object sticks = Arrays.asList(
                map("trainingMagicStickId", "s1", "deviceId", COUNTER_STICK, "equipmentType", "6",
                        "trainingMagicStickWs", new ArrayList<>()),
                map("trainingMagicStickId", "s2", "deviceId", WEIGHT_STICK, "equipmentType", "7",
                        "trainingMagicStickWs", weights));
        Object actions = Arrays.asList(
                map("trainingActionId", "a1", "trainingName", "坐姿推胸", "actionImage", "", "equipmentType", "6",
                        "kcalFormula", "C", "countUnit", 1),
                map("trainingActionId", "a2", "trainingName", "高位下拉", "actionImage", "", "equipmentType", "6",
                        "kcalFormula", "C", "countUnit", 1));
        Object equipment = map("trainingEquipmentId", "e1", "equipmentName", "综合训练器", "equipmentType", "6",
                "deviceId", DEVICE_ID, "formulaCoefficient", 1.0, "circleCoefficient", 0.0, "countFlag", 1,
                "countUnit", 1, "trainingMagicSticks", sticks, "trainingActions", actions);
        return map("code", 200, "message", "ok", "version", VERSION, "isBox", false, "isFather", false,
                "gymInfo", map("club", map("clubName", "示例健身房"), "trainingEquipments", Arrays.asList(equipment)));
    }

    /**
     * The equipment page: the app calls trainData(json) with the actions (trainingActions) and with each reading;
     * the page calls the app's "training" bridge: switchAction(index) and onDestroy() (end of the training).
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>器械训练</title></head><body>"
            + "<h3 id=\"club\">器械训练</h3><div id=\"actions\"></div>"
            + "<p>组数 <b id=\"group\">0</b> 次数 <b id=\"count\">0</b> 总次数 <b id=\"total\">0</b></p>"
            + "<p>重量 <b id=\"weight\">0</b> 时间 <b id=\"time\">00:00:00</b> 千卡 <b id=\"kcal\">0</b></p>"
            + "<button onclick=\"training.onDestroy()\">结束训练</button>"
            + "<script>"
            + "function show(id, v) { if (v !== undefined) document.getElementById(id).textContent = v; }"
            + "function trainData(text) { var d = JSON.parse(text);"
            + " if (d.trainingActions) { show('club', d.club_name); var box = document.getElementById('actions');"
            + "  box.innerHTML = ''; d.trainingActions.forEach(function (a, i) { var b = document.createElement('button');"
            + "  b.textContent = a.trainingName; b.onclick = function () { training.switchAction('' + i); };"
            + "  box.appendChild(b); }); return; }"
            + " show('group', d.groupValue); show('count', d.rtdValue); show('total', d.totalValue);"
            + " show('weight', d.weight_speed); show('time', d.time); show('kcal', d.kcalFormula); }"
            + "</script></body></html>";
}
