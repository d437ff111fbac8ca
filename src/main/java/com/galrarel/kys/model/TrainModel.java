package com.galrarel.kys.model;

import java.util.List;

/**
 * Training totals of a period (kcal, count, time in s) and the rows of its days or months.
 */
public class TrainModel {
    private float kal;
    private int count;
    private int times;
    private List<TrainBean> list;

    public float getKal() {
        return kal;
    }

    public int getCount() {
        return count;
    }

    public int getTimes() {
        return times;
    }

    public List<TrainBean> getList() {
        return list;
    }

    /**
     * Training of one day ("yyyy-MM-dd") or month ("yyyy-MM"); time in s.
     */
    public static class TrainBean {
        private String date;
        private int count;
        private float kcal;
        private int time;

        public String getDate() {
            return date;
        }

        public int getCount() {
            return count;
        }

        public float getKcal() {
            return kcal;
        }

        public int getTime() {
            return time;
        }
    }
}
