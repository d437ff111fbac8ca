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

    public float getValid_kal() {
        return valid_kal;
    }

    public int getSteps() {
        return steps;
    }

    public int getTime() {
        return time;
    }

    public float getDistance() {
        return distance;
    }

    public float getStar() {
        return star;
    }

    public List<SportBean> getList() {
        return list;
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

        public int getCount() {
            return count;
        }

        public float getDistance() {
            return distance;
        }

        public float getKcal() {
            return kcal;
        }

        public float getValidKcal() {
            return validKcal;
        }

        public int getValidTime() {
            return validTime;
        }

        public float getStar() {
            return star;
        }
    }
}
