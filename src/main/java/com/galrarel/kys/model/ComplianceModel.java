package com.galrarel.kys.model;

/**
 * A degree of compliance the user can pick for a medicine.
 */
public class ComplianceModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
