/*
 * Wraps training data in list items. MonthItem holds a TrainOfDayBean with itemType 2, and
 * YearItem holds a TrainOfMonthBean with itemType 3, so code holding a BaseItem can branch on the
 * type code.
 */
package com.galrarel.kys.model;

import com.galrarel.kys.db.train.dao.TrainOfDayBean;
import com.galrarel.kys.db.train.dao.TrainOfMonthBean;

public class TrainStatisticModel {


    public static abstract class BaseItem {
        /**
         * The constructor, the only one, always overwrites this initial 2, so each item's type is
         * whatever value its subclass passes.
         */
        private int itemType = 2;

        public BaseItem(int itemType) {
            this.itemType = itemType;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public abstract <T> T getData();

        public abstract <T> void setData(T t);
    }

    public static class MonthItem extends BaseItem {
        private TrainOfDayBean data;

        public MonthItem() {
            super(2);
        }

        @Override
        public TrainOfDayBean getData() {
            return this.data;
        }

        @Override
        public <T> void setData(T t) {
            this.data = (TrainOfDayBean) t;
        }
    }


    public static class YearItem extends BaseItem {
        private TrainOfMonthBean data;

        public YearItem() {
            super(3);
        }

        @Override
        public TrainOfMonthBean getData() {
            return this.data;
        }

        @Override
        public <T> void setData(T t) {
            // Only a TrainOfMonthBean or null may be passed; any other object makes this cast
            // throw ClassCastException.
            this.data = (TrainOfMonthBean) t;
        }
    }
}
