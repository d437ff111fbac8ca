/*
 * Each instance wraps one named preferences file. Values are read synchronously, and each put
 * commits a single key with apply().
 */
package com.galrarel.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store over one SharedPreferences file; getDefault uses the app's default file.
 */
public class DataKeeper {

    private static final String DEFAULT_NAME = "data_keeper";

    private final SharedPreferences preferences;

    public DataKeeper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context so the instance does not hold on to an Activity; every call
     * returns a new wrapper over the same file.
     */
    public static DataKeeper getDefault(Context context) {
        return new DataKeeper(context.getApplicationContext(), DEFAULT_NAME);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to the next get
        // at once.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
