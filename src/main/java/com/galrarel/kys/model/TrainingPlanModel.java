package com.galrarel.kys.model;

import java.io.Serializable;

/**
 * One training action of a plan (assets plan_dumbbell.json, plan_grip_strength.json): its id names
 * the action's video (id + ".mp4"), count is the repetitions to do. Serializable, as the plan list
 * travels in intents.
 */
public class TrainingPlanModel implements Serializable {

    private int id;
    private String name;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
