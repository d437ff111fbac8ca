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
 * (keys date, weight, ...): get/user/basic answers the newer, by date, of their latest height and weight and the
 * profile's own.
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
    /** the base height (cm) and weight (kg) of the profile */
    public float height = 170;
    public float weight = 65;
    /** When the profile's height and weight were last edited ("yyyy-MM-dd HH:mm:ss"; "" for never) */
    public String heightDate = "";
    public String weightDate = "";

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

    /** The row of rows(key) with the latest "date" that has field, else null. */
    public Map<String, String> latest(String key, String field) {
        Map<String, String> latest = null;
        for (Map<String, String> row : rows(key)) {
            if (row.get(field) != null && (latest == null
                    || row.getOrDefault("date", "").compareTo(latest.getOrDefault("date", "")) >= 0)) {
                latest = row;
            }
        }
        return latest;
    }

    /** The latest measured height (waist/height rows) if newer than the profile's edit, else the profile's. */
    public float newHeight() {
        return newer("basic", "height", height, heightDate);
    }

    /** The latest measured weight (body fat rows) if newer than the profile's edit, else the profile's. */
    public float newWeight() {
        return newer("body", "weight", weight, weightDate);
    }

    private float newer(String key, String field, float edited, String editedDate) {
        Map<String, String> row = latest(key, field);
        return row != null && row.getOrDefault("date", "").compareTo(editedDate) > 0
                ? Float.parseFloat(row.get(field)) : edited;
    }
}
