/*
 * Mutable holder for one row of the gym_equipment table. GymEquipmentDaoOpe copies each field into
 * its column on insert and reads each column back into a new instance on query, with no checks or
 * conversion in between. String fields stay null and the coefficients stay 0.0 until they are set.
 */
package com.yk.sport;

/**
 * 健身房器械上的一个传感器（子设备），weigth为其配重列表的JSON：[{"weight":kg,"value":序号}]
 */
public class GymEquipment {
    /**
     * Both coefficients go into REAL columns and come back through getDouble; nothing in this
     * class derives or checks them.
     */
    private double circle_coefficient;
    private double formula_coefficient;
    private String location_device_id;
    private String equitmentType;
    private String equipmentName;
    private String equipment_id;
    /**
     * Together with location_device_id this forms the table's unique key, so storing another
     * equipment with the same pair replaces the older row.
     */
    private String sub_device_id;
    /**
     * Kept as raw JSON text; nothing here parses it, and it goes into a TEXT column as is.
     */
    private String weigth;

    public double getCircle_coefficient() {
        return circle_coefficient;
    }

    public void setCircle_coefficient(double circle_coefficient) {
        this.circle_coefficient = circle_coefficient;
    }

    public double getFormula_coefficient() {
        return formula_coefficient;
    }

    public void setFormula_coefficient(double formula_coefficient) {
        this.formula_coefficient = formula_coefficient;
    }

    public String getLocation_device_id() {
        return location_device_id;
    }

    public void setLocation_device_id(String location_device_id) {
        this.location_device_id = location_device_id;
    }

    public String getEquitmentType() {
        return equitmentType;
    }

    public void setEquitmentType(String equitmentType) {
        this.equitmentType = equitmentType;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getEquipment_id() {
        return equipment_id;
    }

    public void setEquipment_id(String equipment_id) {
        this.equipment_id = equipment_id;
    }

    public String getSub_device_id() {
        return sub_device_id;
    }

    public void setSub_device_id(String sub_device_id) {
        this.sub_device_id = sub_device_id;
    }

    public String getWeigth() {
        return weigth;
    }

    public void setWeigth(String weigth) {
        this.weigth = weigth;
    }
}
