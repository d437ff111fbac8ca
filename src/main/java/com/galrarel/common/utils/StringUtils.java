package com.galrarel.common.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: emptiness, mobile numbers, formatting, hex dumps, digits, and lists kept as
 * Base64 text of their serialized form.
 */
public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private StringUtils() {
    }

    /**
     * Null, empty and blank (only whitespace) strings count as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * The first length bytes as upper-case hex pairs separated by spaces.
     */
    public static String bytesToHexString(byte[] bytes, int length) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < bytes.length; i++) {
            sb.append(String.format("%02X ", bytes[i] & 0xFF));
        }
        return sb.toString().trim();
    }

    /**
     * The digits and decimal points of the text, in order, as one string ("测试结果为：5.6 mmol/L" gives "5.6").
     */
    public static String getNumbers(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= '0' && c <= '9' || c == '.') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String list2String(List list) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(list);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static List string2List(String s) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(s.getBytes(), Base64.DEFAULT);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return (List) in.readObject();
        } finally {
            in.close();
        }
    }
}
