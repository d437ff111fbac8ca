/*
 * A plain mutable holder whose fields are stored without any check, so nulls and any int values
 * pass through unchanged. Every field except cover has both a getter and a setter. Because the
 * whole object is Serializable, each field type must stay serializable for it to travel as an
 * extra; the current Strings and ints all are.
 */
package com.galrarel.kys.model;

import java.io.Serializable;

/**
 * A medicine the user takes (passed between screens as an extra): type and name with their ids,
 * way of taking, start date, the user's own notes and the compliance.
 */
public class MedicineModel implements Serializable {
    private int id;
    private String name;
    private String cover;
    /**
     * type holds the display text and typeId its number. The setters do not tie them together, so
     * code that changes one must also set the other.
     */
    private String type;
    private int typeId;
    /**
     * drugId is kept apart from id, and nothing in this class relates the two values.
     */
    private int drugId;
    private String way;
    private String have_use;
    private String no_use;
    /**
     * compliance holds the label text and compliance_id its number. As with type, nothing here
     * keeps the pair consistent.
     */
    private String compliance;
    private int compliance_id;
    private String place;
    /**
     * start_time is a plain String, and no date format is checked on it.
     */
    private String start_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * cover has no setter, so code using this class can read it but never change it.
     */
    public String getCover() {
        return cover;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getDrugId() {
        return drugId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getHave_use() {
        return have_use;
    }

    public void setHave_use(String have_use) {
        this.have_use = have_use;
    }

    public String getNo_use() {
        return no_use;
    }

    public void setNo_use(String no_use) {
        this.no_use = no_use;
    }

    public String getCompliance() {
        return compliance;
    }

    public void setCompliance(String compliance) {
        this.compliance = compliance;
    }

    public int getCompliance_id() {
        return compliance_id;
    }

    public void setCompliance_id(int compliance_id) {
        this.compliance_id = compliance_id;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
