package com.galrarel.kys.model;

import java.util.List;

/**
 * A diet plan of one date: the foods of breakfast, lunch, dinner, supper and other, in that
 * order.
 */
public class IntakeSchemeModel {
    private String date;
    private List<String> list;

    public String getDate() {
        return date;
    }

    public List<String> getList() {
        return list;
    }
}
