package com.galrarel.kys.model;

import java.util.List;

/**
 * Sport totals of a period (kcal, valid kcal, steps, time in s, distance in m, stars) and the
 * rows of its days or months.
 */
public class SportModel {
    private float kal;
    private float valid_kal;
    private int steps;
    private int time;
    private float distance;
    private float star;
    private List<SportBean> list;

    public float getKal() {
        return kal;
    }

    public void setKal(float kal) {
        this.kal = kal;
    }

    public float getValid_kal() {
        return valid_kal;
    }

    public void setValid_kal(float valid_kal) {
        this.valid_kal = valid_kal;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public List<SportBean> getList() {
        return list;
    }

    public void setList(List<SportBean> list) {
        this.list = list;
    }

    /**
     * Sport of one day ("yyyy-MM-dd") or month ("yyyy-MM").
     */
    public static class SportBean {
        private String date;
        private int count;
        private float distance;
        private float kcal;
        private float validKcal;
        private int validTime;
        private float star;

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

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public float getKcal() {
            return kcal;
        }

        public void setKcal(float kcal) {
            this.kcal = kcal;
        }

        public float getValidKcal() {
            return validKcal;
        }

        public void setValidKcal(float validKcal) {
            this.validKcal = validKcal;
        }

        public int getValidTime() {
            return validTime;
        }

        public void setValidTime(int validTime) {
            this.validTime = validTime;
        }

        public float getStar() {
            return star;
        }

        public void setStar(float star) {
            this.star = star;
        }
    }
}
