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

    public void setValue(int value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<DrugBean> getDrugList() {
        return drugList;
    }

    public void setDrugList(List<DrugBean> drugList) {
        this.drugList = drugList;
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

        public void setValue(int value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
