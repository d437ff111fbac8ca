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

    public void setDate(String date) {
        this.date = date;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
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

        public void setName(String name) {
            this.name = name;
        }

        public String getM_much() {
            return m_much;
        }

        public void setM_much(String m_much) {
            this.m_much = m_much;
        }

        public String getM_time() {
            return m_time;
        }

        public void setM_time(String m_time) {
            this.m_time = m_time;
        }
    }
}
