package com.galrarel.kys.model;

/**
 * The food list answer; version is the version of the server's food list.
 */
public class FoodBase<T> extends ListModel<T> {
    private int version;

    public int getVersion() {
        return version;
    }
}
