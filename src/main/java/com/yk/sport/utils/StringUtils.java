/*
 * Formats doubles for display using the default locale's symbols and DecimalFormat's half-even
 * rounding, so 0.125 gives "0.12".
 */
package com.yk.sport.utils;

import java.text.DecimalFormat;

/**
 * 数值显示格式
 */
public class StringUtils {

    /**
     * 保留两位小数，如 1.5 得 "1.50"
     */
    public static String format2f(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 至多两位小数，去掉末尾的0，如 1.50 得 "1.5"
     */
    public static String format(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
