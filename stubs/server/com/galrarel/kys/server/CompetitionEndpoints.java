// Stand-in for the app's server: the ranking endpoints (the ranking of all users or of the family,
// likes, a user's ranking details), computed from the step and training records the other endpoints keep.
package com.galrarel.kys.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The ranking covers the last {@link #DAYS} days (today and the days before). A user's score is the kcal of
 * that period's step records (rows "sport.step", set/sport/values: date, count, all_kcal) and training records
 * (rows "train": date, kcal); the stars are the days' stars by their steps (the app's rule, 0.5 from 1500 up to
 * 3.0 from 10000 steps). Ranked by score, highest first (then by uid). user_type "all" ranks every user,
 * "family" the users who share the asker's group (User.groupName, set through this API; a user without a group
 * is alone in it). Gender in the ranking: 1 man, 2 woman, 0 not told (the ranking rows read 1 as man).
 * Likes are kept per pair of users (who likes whom), in the order given.
 */
public class CompetitionEndpoints {

    public static final int DAYS = 7;

    public static void register(AppServer server) {
        // get/ranking/new?uid&user_type: the ranking, with the asker's number, percent (of the others ranked
        // below), star and score
        server.get("get/ranking/new", call -> {
            User me = call.user();
            List<Map<String, Object>> rows = ranking(server, me, call.param("user_type", "all"));
            Map<String, Object> mine = rowOf(rows, me.uid);
            int number = (Integer) mine.get("number");
            return Envelope.ok(rows)
                    .with("number", number)
                    .with("percent", rows.size() <= 1 ? 100.0 : 100.0 * (rows.size() - number) / (rows.size() - 1))
                    .with("star", Float.parseFloat((String) mine.get("star")))
                    .with("score", mine.get("value"));
        });
        // set/like/option(uid, bid, opt): the asker likes (opt 1) or no longer likes (opt 0) the user bid
        server.post("set/like/option", call -> {
            User other = server.user(call.param("bid"));
            if (other == null) {
                return Envelope.fail("用户不存在");
            }
            Set<String> likers = likers(server, other.uid);
            if (call.intParam("opt", -1) == 1) {
                likers.add(call.user().uid);
            } else if (call.intParam("opt", -1) == 0) {
                likers.remove(call.user().uid);
            } else {
                return Envelope.fail("参数错误");
            }
            return null;
        });
        // get/ranking/ditails?uid&type&user_type: the user uid in the asker's ranking (type: the ranking, here
        // always that of get/ranking/new): number, value, star, steps, likes
        server.get("get/ranking/ditails", call -> {
            User other = server.user(call.param("uid"));
            if (other == null) {
                return Envelope.fail("用户不存在");
            }
            List<Map<String, Object>> rows = ranking(server, call.user(), call.param("user_type", "all"));
            Map<String, Object> row = rowOf(rows, other.uid);
            if (row == null) {
                row = row(server, call.user(), other, 0);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("number", row.get("number"));
            d.put("value", row.get("value"));
            d.put("star", row.get("star"));
            d.put("steps", (int) totals(other)[0]);
            d.put("like_number", row.get("like_number"));
            d.put("like_vips", row.get("like_vips"));
            return d;
        });
    }

    /** The users of the asker's ranking (all, or the asker's family), as CompetitionModel rows, ranked. */
    static List<Map<String, Object>> ranking(AppServer server, User me, String userType) {
        List<User> users = new ArrayList<>();
        for (User user : server.users()) {
            boolean family = user == me || (!me.groupName.isEmpty() && me.groupName.equals(user.groupName));
            if (!"family".equals(userType) || family) {
                users.add(user);
            }
        }
        Map<String, float[]> totals = new HashMap<>();
        for (User user : users) {
            totals.put(user.uid, totals(user));
        }
        users.sort((a, b) -> {
            int byScore = Float.compare(totals.get(b.uid)[1], totals.get(a.uid)[1]);
            return byScore != 0 ? byScore : a.uid.compareTo(b.uid);
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User user : users) {
            rows.add(row(server, me, user, rows.size() + 1));
        }
        return rows;
    }

    private static Map<String, Object> row(AppServer server, User me, User user, int number) {
        float[] t = totals(user);
        Set<String> likers = likers(server, user.uid);
        List<Map<String, String>> vips = new ArrayList<>();
        for (String uid : likers) {
            User liker = server.user(uid);
            if (liker != null) {
                Map<String, String> vip = new LinkedHashMap<>();
                vip.put("uid", liker.uid);
                vip.put("truename", liker.name);
                vips.add(vip);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", user.uid);
        m.put("avatar", user.avatar);
        m.put("truename", user.name);
        m.put("gender", user.gender == 0 ? 1 : user.gender == 1 ? 2 : 0);
        m.put("level", MineEndpoints.levelOf(MineEndpoints.kValue(user)));
        m.put("number", number);
        m.put("value", t[1]);
        m.put("star", String.valueOf(t[2]));
        m.put("like_number", vips.size());
        m.put("is_like", likers.contains(me.uid));
        m.put("like_vips", vips);
        return m;
    }

    private static Map<String, Object> rowOf(List<Map<String, Object>> rows, String uid) {
        for (Map<String, Object> row : rows) {
            if (uid.equals(row.get("uid"))) {
                return row;
            }
        }
        return null;
    }

    /** {steps, kcal (score), stars} of the user's records in the period. */
    static float[] totals(User user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        String to = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
        String from = format.format(day.getTime());
        Map<String, Integer> steps = new HashMap<>();
        float[] t = new float[3];
        for (Map<String, String> row : user.rows("sport.step")) {
            String date = row.getOrDefault("date", "");
            if (date.length() >= 10 && date.substring(0, 10).compareTo(from) >= 0 && date.substring(0, 10).compareTo(to) <= 0) {
                int count = (int) number(row, "count");
                steps.merge(date.substring(0, 10), count, Integer::sum);
                t[0] += count;
                t[1] += number(row, "all_kcal");
            }
        }
        for (Map<String, String> row : user.rows("train")) {
            String date = row.getOrDefault("date", "");
            if (date.length() >= 10 && date.substring(0, 10).compareTo(from) >= 0 && date.substring(0, 10).compareTo(to) <= 0) {
                t[1] += number(row, "kcal");
            }
        }
        for (int count : steps.values()) {
            for (int bound : new int[]{1500, 3000, 5000, 7000, 8500, 10000}) {
                t[2] += count >= bound ? 0.5f : 0;
            }
        }
        return t;
    }

    private static float number(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.isEmpty() ? 0 : Float.parseFloat(v);
    }

    /** The uids of those who like the user, in the order they came. */
    private static Set<String> likers(AppServer server, String uid) {
        Map<String, Set<String>> likes = server.data("competition.likes", HashMap::new);
        return likes.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }
}
