// Stand-in for the app's server: the diet endpoints (food list with its version, meals posted per user and date,
// the day's and the month's answers computed from them and the foods' nutrients, diet plans kept per user).
package com.galrarel.kys.server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DietEndpoints {

    /** The stand-in's food table: a version and the foods, nutrients per 100 g of the edible part. */
    public static class Foods {
        public int version = 1;
        public final Map<Long, Map<String, Object>> byId = new LinkedHashMap<>();
    }

    /** Salt and oil among the foods (the app's assets salt_list.json and oil_list.json name the same ids). */
    static final List<Long> SALT = Arrays.asList(9L);
    static final List<Long> OIL = Arrays.asList(10L, 11L);

    static final String[] MEALS = {"breakfast", "lunch", "dinner", "add"};

    public static void register(AppServer server) {
        // get/foods/list?version_code: every food when the app's version is older, else none; always the version
        server.get("get/foods/list", call -> {
            Foods foods = foods(server);
            List<Object> list = call.intParam("version_code", 0) < foods.version
                    ? new ArrayList<>(foods.byId.values()) : new ArrayList<>();
            return Envelope.ok(list).with("version", foods.version);
        });
        // set/vip/eatdata(uid, date, food_type 1..4, data [{food_id, food_much}]): replaces that meal of that date
        server.post("set/vip/eatdata", call -> {
            String date = call.param("date", "");
            int type = call.intParam("food_type", 0);
            List<Map<String, Double>> data = AppServer.GSON.fromJson(call.param("data", "[]"),
                    new TypeToken<List<Map<String, Double>>>() { }.getType());
            if (date.isEmpty() || type < 1 || type > 4) {
                return Envelope.fail("参数错误");
            }
            Map<Long, Integer> foods = new LinkedHashMap<>();
            for (Map<String, Double> item : data) {
                if (item.get("food_much").intValue() > 0) {
                    foods.put(item.get("food_id").longValue(), item.get("food_much").intValue());
                }
            }
            meals(call.user()).computeIfAbsent(date, d -> new TreeMap<>()).put(type, foods);
            return null;
        });
        // api/meal/query?date=yyyy-MM-dd: the day's intake, nutrients and the foods of each meal
        server.get("api/meal/query", call -> {
            Map<Integer, Map<Long, Integer>> day = meals(call.user()).getOrDefault(call.param("date", ""), new TreeMap<>());
            Foods foods = foods(server);
            Map<String, Object> d = new LinkedHashMap<>();
            float in = 0, carbohydrate = 0, fat = 0, protein = 0, fibre = 0;
            for (int type = 1; type <= 4; type++) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<Long, Integer> e : day.getOrDefault(type, new LinkedHashMap<>()).entrySet()) {
                    Map<String, Object> food = foods.byId.get(e.getKey());
                    if (food == null) {
                        continue;
                    }
                    int number = e.getValue();
                    float kcal = grams(food, number, "kcal");
                    in += kcal;
                    carbohydrate += grams(food, number, "carbohydrate");
                    fat += grams(food, number, "fat");
                    protein += grams(food, number, "protein");
                    fibre += grams(food, number, "fibre");
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("id", e.getKey());
                    bean.put("name", food.get("name"));
                    bean.put("count", number);
                    bean.put("total_enery", kcal);
                    bean.put("number", number);
                    list.add(bean);
                }
                d.put(MEALS[type - 1], list);
            }
            d.put("in_cal", in);
            d.put("out_cal", burned(call.user(), call.param("date", "")));
            // the app draws "water" as its carbohydrate slice
            d.put("water", carbohydrate);
            d.put("fat", fat);
            d.put("protein", protein);
            d.put("other", fibre);
            return d;
        });
        // api/meal/month?date=yyyy-M: kcal per day, kcal and weight of breakfast, lunch and dinner, salt and oil
        server.get("api/meal/month", call -> {
            String[] ym = call.param("date", "").split("-");
            String prefix = String.format("%04d-%02d-", Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
            Foods foods = foods(server);
            float[] cal = new float[4];
            float[] weight = new float[4];
            float salt = 0, oil = 0;
            List<Map<String, Object>> days = new ArrayList<>();
            for (Map.Entry<String, Map<Integer, Map<Long, Integer>>> day : meals(call.user()).entrySet()) {
                if (!day.getKey().startsWith(prefix)) {
                    continue;
                }
                float dayCal = 0;
                for (Map.Entry<Integer, Map<Long, Integer>> meal : day.getValue().entrySet()) {
                    for (Map.Entry<Long, Integer> e : meal.getValue().entrySet()) {
                        Map<String, Object> food = foods.byId.get(e.getKey());
                        if (food == null) {
                            continue;
                        }
                        float kcal = grams(food, e.getValue(), "kcal");
                        float g = e.getValue() * ((Number) food.get("weight_of_one")).floatValue();
                        dayCal += kcal;
                        cal[meal.getKey() - 1] += kcal;
                        weight[meal.getKey() - 1] += g;
                        salt += SALT.contains(e.getKey()) ? g : 0;
                        oil += OIL.contains(e.getKey()) ? g : 0;
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("day", day.getKey());
                row.put("cal", dayCal);
                days.add(row);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("b_cal", cal[0]);
            d.put("l_cal", cal[1]);
            d.put("d_cal", cal[2]);
            d.put("b_weight", weight[0]);
            d.put("l_weight", weight[1]);
            d.put("d_weight", weight[2]);
            d.put("salt_weight", salt);
            d.put("oil_weight", oil);
            d.put("month_list", days);
            return d;
        });
        // get/food/plan?uid: the newest plan (date "" and no list when there is none)
        server.get("get/food/plan", call -> {
            List<Map<String, Object>> plans = plans(call.user());
            return plans.isEmpty() ? plan("", new ArrayList<>()) : plans.get(0);
        });
        // get/food/plan/list?uid&page&pageSize: the plans, newest first, a page at a time
        server.get("get/food/plan/list", call -> {
            List<Map<String, Object>> plans = plans(call.user());
            int size = Math.max(1, call.intParam("pageSize", 20));
            int from = Math.min(plans.size(), (Math.max(1, call.intParam("page", 1)) - 1) * size);
            return Envelope.ok(new ArrayList<>(plans.subList(from, Math.min(plans.size(), from + size))))
                    .with("maxPage", (plans.size() + size - 1) / size);
        });
    }

    /** Adds a plan for the user: its date and the foods of breakfast, lunch, dinner, the extra meal and others. */
    public static void addPlan(User user, String date, String... foods) {
        plans(user).add(0, plan(date, new ArrayList<>(Arrays.asList(foods))));
    }

    /** Adds (or replaces) a food of the table and makes the version newer. */
    public static void putFood(AppServer server, long id, String name, float kcal, float weightOfOne) {
        Foods foods = foods(server);
        foods.byId.put(id, food(id, name, kcal, 0, 0, 0, 0, weightOfOne, "g"));
        foods.version++;
    }

    public static Foods foods(AppServer server) {
        return server.data("diet.foods", () -> {
            Foods f = new Foods();
            // id, name, kcal, carbohydrate, fat, protein, fibre (per 100 g), grams of one portion, units
            Object[][] table = {
                    {1L, "米饭", 116f, 25.9f, 0.3f, 2.6f, 0.3f, 150f, "g"},
                    {2L, "馒头", 223f, 47.0f, 1.1f, 7.0f, 1.3f, 100f, "g"},
                    {3L, "鸡蛋", 144f, 2.8f, 8.8f, 13.3f, 0f, 50f, "g"},
                    {4L, "牛奶", 54f, 3.4f, 3.2f, 3.0f, 0f, 250f, "ml"},
                    {5L, "苹果", 52f, 13.5f, 0.2f, 0.2f, 1.2f, 200f, "g"},
                    {6L, "青菜", 15f, 2.7f, 0.3f, 1.5f, 1.1f, 200f, "g"},
                    {7L, "鸡胸肉", 133f, 2.5f, 5.0f, 19.4f, 0f, 100f, "g"},
                    {8L, "豆腐", 81f, 4.2f, 3.7f, 8.1f, 0.4f, 100f, "g"},
                    {9L, "食盐", 0f, 0f, 0f, 0f, 0f, 5f, "g"},
                    {10L, "花生油", 899f, 0f, 99.9f, 0f, 0f, 10f, "g"},
                    {11L, "菜籽油", 899f, 0f, 99.9f, 0f, 0f, 10f, "g"},
            };
            for (Object[] r : table) {
                f.byId.put((Long) r[0], food((Long) r[0], (String) r[1], (Float) r[2], (Float) r[3], (Float) r[4],
                        (Float) r[5], (Float) r[6], (Float) r[7], (String) r[8]));
            }
            return f;
        });
    }

    private static Map<String, Object> food(long id, String name, float kcal, float carbohydrate, float fat,
                                            float protein, float fibre, float weightOfOne, String units) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("edible", 100f);
        m.put("kcal", kcal);
        m.put("carbohydrate", carbohydrate);
        m.put("fat", fat);
        m.put("protein", protein);
        m.put("fibre", fibre);
        m.put("type", 1);
        m.put("service_id", id);
        m.put("weight_of_one", weightOfOne);
        m.put("units", units);
        m.put("picture", "");
        return m;
    }

    /** How much of a nutrient (or kcal) number portions of the food hold. */
    private static float grams(Map<String, Object> food, int number, String nutrient) {
        float per100 = ((Number) food.get(nutrient)).floatValue();
        float edible = ((Number) food.get("edible")).floatValue() / 100f;
        return per100 * ((Number) food.get("weight_of_one")).floatValue() / 100f * edible * number;
    }

    /** The kcal the user burned that day: the step records (set/sport/values all_kcal) and the training records (kcal). */
    private static float burned(User user, String date) {
        float kcal = 0;
        for (String[] source : new String[][]{{"sport.step", "all_kcal"}, {"train", "kcal"}}) {
            for (Map<String, String> row : user.rows(source[0])) {
                if (row.getOrDefault("date", "").startsWith(date) && row.get(source[1]) != null) {
                    kcal += Float.parseFloat(row.get(source[1]));
                }
            }
        }
        return kcal;
    }

    /** date -> meal type 1..4 -> food id -> portions */
    private static TreeMap<String, Map<Integer, Map<Long, Integer>>> meals(User user) {
        return user.data("diet.meals", TreeMap::new);
    }

    private static List<Map<String, Object>> plans(User user) {
        return user.data("diet.plans", ArrayList::new);
    }

    private static Map<String, Object> plan(String date, List<String> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", date);
        m.put("list", list);
        return m;
    }
}
