/*
 * Stores GymEquipment beans in the gym_equipment table and loads them back, using the database
 * that YkSportDbHelper hands out. insertData maps each bean field to one column; because the table
 * declares UNIQUE (location_device_id, sub_device_id) ON CONFLICT REPLACE, inserting the same pair
 * again deletes the old row and adds a new one with a fresh _id. queryForDeviceId therefore
 * returns a replaced equipment after the ones stored before it, since it orders by _id.
 */
package com.yk.sport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.yk.sport.GymEquipment;

import java.util.ArrayList;
import java.util.List;

/**
 * 器械（传感器）的存取；同一室内设备的同一子设备只留最新一条
 */
public class GymEquipmentDaoOpe {

    public static void insertData(Context context, GymEquipment equipment) {
        // Keys must match the column names created in YkSportDbHelper.onCreate; a null String
        // field is written as SQL NULL.
        ContentValues values = new ContentValues();
        values.put("location_device_id", equipment.getLocation_device_id());
        values.put("sub_device_id", equipment.getSub_device_id());
        values.put("equipment_id", equipment.getEquipment_id());
        values.put("equitment_type", equipment.getEquitmentType());
        values.put("equipment_name", equipment.getEquipmentName());
        values.put("circle_coefficient", equipment.getCircle_coefficient());
        values.put("formula_coefficient", equipment.getFormula_coefficient());
        values.put("weigth", equipment.getWeigth());
        // No _id is supplied, so AUTOINCREMENT assigns one that is higher than any used before,
        // including for a row that replaces an older one.
        YkSportDbHelper.db(context).insert("gym_equipment", null, values);
    }

    /**
     * 室内设备id下的全部器械，按存入顺序
     */
    public static List<GymEquipment> queryForDeviceId(Context context, String deviceId) {
        List<GymEquipment> list = new ArrayList<>();
        // String.valueOf turns a null deviceId into the text "null", so the query would then match
        // rows holding that text and not rows whose id is NULL.
        Cursor c = YkSportDbHelper.db(context).query("gym_equipment", null, "location_device_id = ?",
                new String[]{String.valueOf(deviceId)}, null, null, "_id");
        try {
            // On an empty result the loop never runs and an empty list is returned, never null.
            while (c.moveToNext()) {
                GymEquipment equipment = new GymEquipment();
                equipment.setLocation_device_id(c.getString(c.getColumnIndexOrThrow("location_device_id")));
                equipment.setSub_device_id(c.getString(c.getColumnIndexOrThrow("sub_device_id")));
                equipment.setEquipment_id(c.getString(c.getColumnIndexOrThrow("equipment_id")));
                equipment.setEquitmentType(c.getString(c.getColumnIndexOrThrow("equitment_type")));
                equipment.setEquipmentName(c.getString(c.getColumnIndexOrThrow("equipment_name")));
                equipment.setCircle_coefficient(c.getDouble(c.getColumnIndexOrThrow("circle_coefficient")));
                equipment.setFormula_coefficient(c.getDouble(c.getColumnIndexOrThrow("formula_coefficient")));
                equipment.setWeigth(c.getString(c.getColumnIndexOrThrow("weigth")));
                list.add(equipment);
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
            // because a column is missing.
            c.close();
        }
        return list;
    }
}
