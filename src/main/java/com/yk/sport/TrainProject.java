/*
 * Mutable holder for one row of the train_project table. TrainProjectOpe writes every field to a
 * column and rebuilds instances from the rows in insertion order. No field is checked or derived
 * here, so an unset String is stored as NULL and an unset number as 0.
 */
package com.yk.sport;

/**
 * 健身房器械的一个训练项目（动作），按室内设备id（locationid）存储
 */
public class TrainProject {
    /**
     * With actionId this is the table's unique key; inserting a project with the same locationid
     * and actionId replaces the stored one.
     */
    private String locationid;
    private String equitmentType;
    private String equipmentName;
    private String actionId;
    private String projectName;
    private String projectIcon;
    /**
     * Stored as TEXT only; this class never evaluates the formula.
     */
    private String kcal_formula;
    /**
     * Stored in an INTEGER column, so it defaults to 0 when never set.
     */
    private int countUnit;
    /**
     * Both coefficients map to REAL columns of the same names, in the reverse order of the
     * equipment table.
     */
    private double formula_coefficient;
    private double circle_coefficient;

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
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

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectIcon() {
        return projectIcon;
    }

    public void setProjectIcon(String projectIcon) {
        this.projectIcon = projectIcon;
    }

    public String getKcal_formula() {
        return kcal_formula;
    }

    public void setKcal_formula(String kcal_formula) {
        this.kcal_formula = kcal_formula;
    }

    public int getCountUnit() {
        return countUnit;
    }

    public void setCountUnit(int countUnit) {
        this.countUnit = countUnit;
    }

    public double getFormula_coefficient() {
        return formula_coefficient;
    }

    public void setFormula_coefficient(double formula_coefficient) {
        this.formula_coefficient = formula_coefficient;
    }

    public double getCircle_coefficient() {
        return circle_coefficient;
    }

    public void setCircle_coefficient(double circle_coefficient) {
        this.circle_coefficient = circle_coefficient;
    }
}
