/*
 * Plain mutable pair with no logic; weight and number both start at 0 until set.
 */
package com.yk.sport.bean;

/**
 * 配重：重量（千克）和其序号
 */
public class WeightValue {
    private float weight;
    private int number;

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
