package com.galrarel.kys.model;

import java.util.List;

/**
 * A medicine plan of one date: its rows (medicine, how much, when), the total and a tip.
 */
public class MedicineSchemeModel {
    private String date;
    private String tip;
    private String total;
    private List<ListBean> list;

    public String getDate() {
        return date;
    }

    public String getTip() {
        return tip;
    }

    public String getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One row of the plan: medicine name, how much and when.
     */
    public static class ListBean {
        private String name;
        private String m_much;
        private String m_time;

        public String getName() {
            return name;
        }

        public String getM_much() {
            return m_much;
        }

        public String getM_time() {
            return m_time;
        }
    }
}
