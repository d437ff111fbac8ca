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

    public void setKal(float kal) {
        this.kal = kal;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public List<TrainBean> getList() {
        return list;
    }

    public void setList(List<TrainBean> list) {
        this.list = list;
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

        public void setDate(String date) {
            this.date = date;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public float getKcal() {
            return kcal;
        }

        public void setKcal(float kcal) {
            this.kcal = kcal;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
