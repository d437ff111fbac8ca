/*
 * Groups the latest record of each of nine measures, each an ItemBean that carries only a date
 * string. Two fields accept either of two JSON keys when read.
 */
package com.galrarel.kys.model;

import com.google.gson.annotations.SerializedName;

public class LatestModel {
    private ItemBean body;
    private ItemBean grip;
    private ItemBean capacity;
    private ItemBean height;
    private ItemBean blood;
    private ItemBean balanced;

    private ItemBean sugar;
    /**
     * Gson reads this field from "cholesterol" or "blood_fat" and writes it under "cholesterol";
     * if a payload holds both keys, the one read last wins.
     */
    @SerializedName(value = "cholesterol",alternate = "blood_fat")
    private ItemBean cholesterol;
    /**
     * The same rule applies here: the field is read from "uric_acid" or "uric" and written as
     * "uric_acid", while the Java field itself is named uricAcid.
     */
    @SerializedName(value = "uric_acid",alternate = "uric")
    private ItemBean uricAcid;

    public ItemBean getBody() {
        return body;
    }

    public void setBody(ItemBean body) {
        this.body = body;
    }

    public ItemBean getGrip() {
        return grip;
    }

    public void setGrip(ItemBean grip) {
        this.grip = grip;
    }

    public ItemBean getCapacity() {
        return capacity;
    }

    public void setCapacity(ItemBean capacity) {
        this.capacity = capacity;
    }

    public ItemBean getHeight() {
        return height;
    }

    public void setHeight(ItemBean height) {
        this.height = height;
    }

    public ItemBean getBlood() {
        return blood;
    }

    public void setBlood(ItemBean blood) {
        this.blood = blood;
    }

    public ItemBean getBalanced() {
        return balanced;
    }

    public void setBalanced(ItemBean balanced) {
        this.balanced = balanced;
    }

    public ItemBean getSugar() {
        return sugar;
    }

    public void setSugar(ItemBean sugar) {
        this.sugar = sugar;
    }

    public ItemBean getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(ItemBean cholesterol) {
        this.cholesterol = cholesterol;
    }

    public ItemBean getUricAcid() {
        return uricAcid;
    }

    public void setUricAcid(ItemBean uricAcid) {
        this.uricAcid = uricAcid;
    }

    /**
     * Holds only a date. A measure left out of the payload leaves its field null rather than
     * giving an ItemBean with a null date.
     */
    public static class ItemBean {
        private String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
