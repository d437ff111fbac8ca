/*
 * The constructor converts the day once and keeps the lunar year, 1-based month, day and leap
 * flag; toString spells them with the three tables. Before Android 7.0 the fields stay 0, and
 * month 0 is what toString checks.
 */
package com.galrarel.kys.utils;

import android.os.Build;

import java.util.Calendar;

/**
 * The Chinese lunar date of a Gregorian day, e.g. "农历二〇二四年二月廿七" (闰 before a leap month).
 * Worked out with the platform's ChineseCalendar (Android 7.0 and later); older systems give an
 * empty text.
 */
public class Lunar {

    private static final String[] DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

    private int year;
    private int month;
    private int day;
    private boolean leap;

    public Lunar(Calendar calendar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(calendar.getTime());
            // A Gregorian month index below the lunar one means the lunar new year has not come
            // yet: late January in lunar month 12 gives 0 < 11, so the year is one less.
            year = calendar.get(Calendar.YEAR) - (calendar.get(Calendar.MONTH) < lunar.get(android.icu.util.ChineseCalendar.MONTH) ? 1 : 0);
            month = lunar.get(android.icu.util.ChineseCalendar.MONTH) + 1;
            day = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
            leap = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
        }
    }

    @Override
    public String toString() {
        if (month == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder("农历");
        // Each decimal digit of the year maps to its own character from DIGITS.
        for (char c : String.valueOf(year).toCharArray()) {
            text.append(DIGITS[c - '0']);
        }
        text.append("年").append(leap ? "闰" : "").append(MONTHS[month - 1]).append("月");
        if (day == 10) {
            text.append("初十");
        } else if (day == 20) {
            text.append("二十");
        } else if (day == 30) {
            text.append("三十");
        } else {
            // Other days take a tens prefix and a units digit: 27 gives 廿七 and 5 gives 初五.
            text.append(DAY_TENS[day / 10]).append(DIGITS[day % 10]);
        }
        return text.toString();
    }
}
