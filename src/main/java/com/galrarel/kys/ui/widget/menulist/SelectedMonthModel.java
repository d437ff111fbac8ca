package com.galrarel.kys.ui.widget.menulist;

/**
 * A month picked from the year-month popup, posted on EventBus; type tells which screen it is
 * for, month is 1-based.
 */
public class SelectedMonthModel {
    private int type;
    private int year;
    private int month;

    public SelectedMonthModel(int type, int year, int month) {
        this.type = type;
        this.year = year;
        this.month = month;
    }

    public int getType() {
        return type;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
