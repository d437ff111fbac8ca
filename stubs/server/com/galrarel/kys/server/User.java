// Stand-in for the app's server: an account and everything the server keeps for it.
package com.galrarel.kys.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * A user of the stand-in. The profile fields are public; each area keeps its records with rows(key) (a list of
 * rows, e.g. the posted forms) or data(key, init) (any object). Conventions other areas read:
 * rows("basic") holds the set/basic/data forms (keys date, waist, height), rows("body") the set/body/data forms
 * (keys date, weight, ...): get/user/basic takes the latest height and weight from them.
 */
public class User {

    public final String uid;
    public String mobile;
    public String password;
    public String name;
    /** 0 man, 1 woman, 2 secret */
    public int gender;
    /** "yyyy-MM-dd" */
    public String birthday = "";
    /** a path on the server, e.g. /media/avatar/10001.png; "" for none */
    public String avatar = "";
    public String email = "";
    public String groupName = "";
    /** 0..4 */
    public int level;
    /** the base height (cm) and weight (kg) of the profile */
    public float height = 170;
    public float weight = 65;

    private final Map<String, Object> store = new ConcurrentHashMap<>();

    public User(String uid, String mobile, String password, String name) {
        this.uid = uid;
        this.mobile = mobile;
        this.password = password;
        this.name = name;
    }

    /** The user's list of rows kept under key (made empty on first use). */
    public List<Map<String, String>> rows(String key) {
        return data(key, ArrayList::new);
    }

    /** Any object the user keeps under key, made by init on first use. */
    @SuppressWarnings("unchecked")
    public <T> T data(String key, Supplier<T> init) {
        return (T) store.computeIfAbsent(key, k -> init.get());
    }

    /** The value of field in the row of rows(key) with the latest "date" that has it, else null. */
    public String latest(String key, String field) {
        String date = null;
        String value = null;
        for (Map<String, String> row : rows(key)) {
            String d = row.getOrDefault("date", "");
            if (row.get(field) != null && (date == null || d.compareTo(date) >= 0)) {
                date = d;
                value = row.get(field);
            }
        }
        return value;
    }

    /** The latest measured height (waist/height rows), else the base height. */
    public float newHeight() {
        String v = latest("basic", "height");
        return v != null ? Float.parseFloat(v) : height;
    }

    /** The latest measured weight (body fat rows), else the base weight. */
    public float newWeight() {
        String v = latest("body", "weight");
        return v != null ? Float.parseFloat(v) : weight;
    }
}
