/*
 * Every formatter and Calendar is created per call in the default locale and time zone, and
 * helpers without an argument read the clock when called. The full-moment parser returns null on
 * bad text, while the day and month parsers below throw IllegalArgumentException, so callers must
 * pick the matching form.
 */
package com.galrarel.kys.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app writes them: "yyyy-MM-dd HH:mm:ss" for a moment, "yyyy-MM-dd" for a day and
 * "yyyy-MM" for a month. Months are 1-based (January = 1); weekdays follow Calendar (Sunday = 1 ..
 * Saturday = 7).
 */
public class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * A new SimpleDateFormat each time, because that class keeps mutable state and is not safe to
     * share between threads.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * The current moment as "yyyy-MM-dd HH:mm:ss".
     */
    public static String now() {
        return dateToString(new Date());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; text of another form gives null.
     */
    public static Date stringToDate(String text) {
        try {
            // Parsing is lenient and may stop before the end: "2024-13-01 00:00:00" rolls over to
            // 2025-01-01, and trailing text after the seconds is ignored.
            return format(DATE_TIME).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date) {
        return format(DATE_TIME).format(date);
    }

    /**
     * Whether the "yyyy-MM-dd HH:mm:ss" moment falls on today's date.
     */
    public static boolean isToday(String text) {
        Date date = stringToDate(text);
        // Compares day text, so any time on today's date matches; unparsable text gives false.
        return date != null && format("yyyy-MM-dd").format(date).equals(getYYYY_MM_DD());
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getYear() {
        return getYear(new Date());
    }

    public static int getMonth() {
        return getMonth(new Date());
    }

    public static int getDay() {
        return getDay(new Date());
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static String getYYYY_MM_DD() {
        return format("yyyy-MM-dd").format(new Date());
    }

    public static String getHH_MM_SS() {
        return format("HH:mm:ss").format(new Date());
    }

    public static String getHH_MM() {
        return format("HH:mm").format(new Date());
    }

    private static Date parse(String pattern, String text) {
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            // Wrapped as unchecked, with the pattern and text in the message, so callers need no
            // try block.
            throw new IllegalArgumentException("not a " + pattern + " date: " + text, e);
        }
    }

    public static int getYearFromYYYY_MM_dd(String text) {
        return getYear(parse("yyyy-MM-dd", text));
    }

    public static int getMonthFromYYYY_MM_dd(String text) {
        return getMonth(parse("yyyy-MM-dd", text));
    }

    public static int getDayFromYYYY_MM_dd(String text) {
        return getDay(parse("yyyy-MM-dd", text));
    }

    /**
     * A "yyyy-MM" text parses to the first day of that month, from which the year or month is
     * read.
     */
    public static int getYearFromYYYY_MM(String text) {
        return getYear(parse("yyyy-MM", text));
    }

    public static int getMonthFromYYYY_MM(String text) {
        return getMonth(parse("yyyy-MM", text));
    }

    /**
     * Calendar.DAY_OF_WEEK of the day: Sunday = 1 .. Saturday = 7.
     */
    public static int getWeekDayFromYYYY_MM_dd(String text) {
        // Example: "2024-03-05" is a Tuesday, so the result is 3.
        return calendar(parse("yyyy-MM-dd", text)).get(Calendar.DAY_OF_WEEK);
    }
}
