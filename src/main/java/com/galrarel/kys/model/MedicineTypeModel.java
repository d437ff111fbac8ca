package com.galrarel.kys.model;

import java.util.List;

/**
 * A type of medicine (value = type id, label) with the medicines (drugs) of that type.
 */
public class MedicineTypeModel {
    private int value;
    private String label;
    private List<DrugBean> drugList;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public List<DrugBean> getDrugList() {
        return drugList;
    }

    /**
     * A medicine: value = its id, label = its name.
     */
    public static class DrugBean {
        private int value;
        private String label;

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }
}
