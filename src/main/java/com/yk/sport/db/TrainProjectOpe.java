/*
 * Stores TrainProject beans in the train_project table and reads them back for one indoor device,
 * using the database from YkSportDbHelper. insertData writes every field as a column; the table's
 * UNIQUE (locationid, action_id) ON CONFLICT REPLACE turns a repeated pair into a delete plus a
 * new row with a fresh _id. queryForId orders by _id, so a project stored again moves to the end
 * of the list, and any index taken from that list shifts with it.
 */
package com.yk.sport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.yk.sport.TrainProject;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练项目的存取；同一室内设备的同一动作只留最新一条
 */
public class TrainProjectOpe {

    public static void insertData(Context context, TrainProject project) {
        ContentValues values = new ContentValues();
        // Column names here must match those created in YkSportDbHelper.onCreate; note that this
        // table names its device column locationid, not location_device_id.
        values.put("locationid", project.getLocationid());
        values.put("action_id", project.getActionId());
        values.put("equitment_type", project.getEquitmentType());
        values.put("equipment_name", project.getEquipmentName());
        values.put("project_name", project.getProjectName());
        values.put("project_icon", project.getProjectIcon());
        values.put("kcal_formula", project.getKcal_formula());
        // countUnit is an int, so it is always written as a number, 0 when never set.
        values.put("count_unit", project.getCountUnit());
        values.put("formula_coefficient", project.getFormula_coefficient());
        values.put("circle_coefficient", project.getCircle_coefficient());
        // Without an explicit _id the row gets a new AUTOINCREMENT id, which is what places
        // replaced projects last.
        YkSportDbHelper.db(context).insert("train_project", null, values);
    }

    /**
     * 室内设备id下的全部项目，按存入顺序（切换项目的索引即此顺序）
     */
    public static List<TrainProject> queryForId(Context context, String locationId) {
        List<TrainProject> list = new ArrayList<>();
        // A null locationId becomes the text "null" through String.valueOf and would only match
        // rows holding that text.
        Cursor c = YkSportDbHelper.db(context).query("train_project", null, "locationid = ?",
                new String[]{String.valueOf(locationId)}, null, null, "_id");
        try {
            // Each row yields a new TrainProject; with no matching rows the method returns an
            // empty list.
            while (c.moveToNext()) {
                TrainProject project = new TrainProject();
                project.setLocationid(c.getString(c.getColumnIndexOrThrow("locationid")));
                project.setActionId(c.getString(c.getColumnIndexOrThrow("action_id")));
                project.setEquitmentType(c.getString(c.getColumnIndexOrThrow("equitment_type")));
                project.setEquipmentName(c.getString(c.getColumnIndexOrThrow("equipment_name")));
                project.setProjectName(c.getString(c.getColumnIndexOrThrow("project_name")));
                project.setProjectIcon(c.getString(c.getColumnIndexOrThrow("project_icon")));
                project.setKcal_formula(c.getString(c.getColumnIndexOrThrow("kcal_formula")));
                project.setCountUnit(c.getInt(c.getColumnIndexOrThrow("count_unit")));
                project.setFormula_coefficient(c.getDouble(c.getColumnIndexOrThrow("formula_coefficient")));
                project.setCircle_coefficient(c.getDouble(c.getColumnIndexOrThrow("circle_coefficient")));
                list.add(project);
            }
        } finally {
            // The cursor is closed in finally so a missing column that throws from
            // getColumnIndexOrThrow does not leave it open.
            c.close();
        }
        return list;
    }
}
