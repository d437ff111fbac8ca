/*
 * Builds string-keyed parameter maps for health readings and daily step totals, with one static
 * builder per record type. Each measurement builder puts the uid, a fixed type of "APP" and the
 * record's own date, then adds its readings as text by joining each one with an empty string. The
 * sport builder instead takes the date as an argument, adds no type entry, and embeds its per-step
 * detail list as a JSON string under "value". Callers get a fresh HashMap each time and may add or
 * change entries.
 */
package com.galrarel.kys.utils;

import com.google.gson.GsonBuilder;
import com.galrarel.kys.db.monitor.dao.Balance;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
import com.galrarel.kys.db.monitor.dao.BodyFat;
import com.galrarel.kys.db.monitor.dao.Cholesterol;
import com.galrarel.kys.db.monitor.dao.GripStrength;
import com.galrarel.kys.db.monitor.dao.UricAcid;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;
import com.galrarel.kys.db.monitor.dao.WaistHeight;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.sport.dao.StepOfDayBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormUtils {

    public static Map<String, String> createBloodPressureForm(String uid, BloodPressure pressure) {
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns a null uid into the four-letter text "null" rather than a
        // null map value.
        params.put("uid", uid + "");
        params.put("type", "APP");
        // The date is stored as returned, so a null date stays a null value, which HashMap
        // accepts.
        params.put("date", pressure.getDate());
        // Each reading is rendered in Java's default string form, and a null boxed reading becomes
        // "null".
        params.put("blood_systolic", pressure.getSys() + "");
        params.put("blood_diastolic", pressure.getDia() + "");
        params.put("heart_rate", pressure.getPul() + "");
        return params;
    }

    public static Map<String, String> createBodyForm(String uid, BodyFat bodyFat) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", bodyFat.getDate());
        params.put("weight", bodyFat.getWeight() + "");
        params.put("bmi", bodyFat.getBmi() + "");
        // From here the map keys no longer match the getter names (muscle goes to muscles,
        // body_water to water, visceral_fat to viafat and so on), so renaming either side means
        // keeping this mapping in step.
        params.put("muscles", bodyFat.getMuscle() + "");
        params.put("water", bodyFat.getBody_water() + "");
        params.put("fat", bodyFat.getBody_fat() + "");
        params.put("viafat", bodyFat.getVisceral_fat() + "");
        params.put("bonemineral", bodyFat.getBone_Mineral() + "");
        params.put("metabolize", bodyFat.getBasal_metabolism() + "");
        return params;
    }

    public static Map<String, String> createSugrForm(String uid, BloodGlucose glucose) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", glucose.getDate());
        // sugrtype carries the glucose record's own type, separate from the fixed type entry set
        // above.
        params.put("sugrtype", glucose.getType() + "");
        params.put("sugrvalue", glucose.getValue() + "");
        return params;
    }

    public static Map<String, String> createWaistHeightForm(String uid, WaistHeight waistHeight) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", waistHeight.getDate());
        params.put("waist", waistHeight.getWaist() + "");
        params.put("height", waistHeight.getHeight() + "");
        return params;
    }

    public static Map<String, String> createGripForm(String uid, GripStrength strength) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", strength.getDate());
        params.put("gleft", strength.getLeft() + "");
        params.put("gright", strength.getRight() + "");
        return params;
    }

    public static Map<String, String> createCapacityForm(String uid, VitalCapacity capacity) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", capacity.getDate());
        params.put("capacity", capacity.getValue() + "");
        return params;
    }

    public static Map<String, String> createBalanceForm(String uid, Balance balance) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", balance.getDate());
        // The open-eyes and closed-eyes values go under the keys openeay and closeeay, spelled
        // exactly so.
        params.put("openeay", balance.getOpen_eyes() + "");
        params.put("closeeay", balance.getClose_eyes() + "");
        return params;
    }

    public static Map<String, String> createUricAcidForm(String uid, UricAcid acid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", acid.getDate());
        // Uric acid and cholesterol both send their reading under the same "value" key, so only
        // the builder called tells the two apart.
        params.put("value", acid.getValue() + "");
        return params;
    }

    public static Map<String, String> createCholesterolForm(String uid, Cholesterol cholesterol) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("type", "APP");
        params.put("date", cholesterol.getDate());
        params.put("value", cholesterol.getValue() + "");
        return params;
    }

    public static Map<String, String> createSportForm(String uid, String date, StepOfDayBean sport, List<StepBean> detail) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        // The date comes from the caller, not the step record, and a null date is sent as "null".
        params.put("date", date + "");
        params.put("all_kcal", sport.getKcal() + "");
        params.put("use_kcal", sport.getValidKcal() + "");
        params.put("all_steps", sport.getCount() + "");
        params.put("use_times", sport.getValidTime() + "");
        // Only StepBean fields marked with Gson's @Expose are written, so a new field shows up in
        // the JSON only once annotated; a null list serializes to "null".
        params.put("value", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(detail));
        return params;
    }
}
