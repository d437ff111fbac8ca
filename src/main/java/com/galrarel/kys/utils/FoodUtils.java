/*
 * Turns a list of food models into a JSON array string, with one object per model holding its
 * service id as food_id and its count as food_much.
 */
package com.galrarel.kys.utils;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.galrarel.kys.model.FoodModel;

import java.util.ArrayList;
import java.util.List;

public class FoodUtils {

    @NonNull
    public static String covertFoodData(List<FoodModel> pros) {
        List<FoodData> items = new ArrayList<>();
        // A null or empty list skips the loop and yields "[]", never null.
        if (pros != null && pros.size() != 0) {
            for (FoodModel pro : pros) {
                // intValue() narrows the id to int, and a null id throws here.
                items.add(new FoodData(pro.getService_id().intValue(), pro.getCount()));
            }
        }
        Gson gson = new Gson();
        return gson.toJson(items);
    }

    /**
     * Gson writes these private fields by their names, so renaming one changes the JSON key.
     */
    private static class FoodData {
        private final int food_id;
        private final int food_much;

        FoodData(int food_id, int food_much) {
            this.food_id = food_id;
            this.food_much = food_much;
        }

        public int getFood_id() {
            return food_id;
        }

        public int getFood_much() {
            return food_much;
        }
    }
}
