/*
 * A mutable profile holder. Its values are stored exactly as given, with no check of the gender or
 * level ranges or of the birthday format described above.
 */
package com.galrarel.kys.model;

/**
 * The user's profile as the server gives it. gender: 0 man, 1 woman, 2 not told; level 0..4;
 * birthday "yyyy-MM-dd"; avatar a path on the server; heights in cm and weights in kg.
 */
public class UserModel {
    /**
     * uid is a String, not a number, so it must be compared with equals.
     */
    private String uid;
    private String name;
    private String mobile;
    private String email;
    private String avatar;
    /**
     * birthday stays a String here, and parsing it is left to whoever reads it.
     */
    private String birthday;
    private String groupName;
    /**
     * When unset, gender and level default to 0, which reads as a man at the lowest level. An
     * absent value therefore can't be told apart from a real 0.
     */
    private int gender;
    private int level;
    /**
     * Float fields default to 0f when unset. Dividing by a 0 height or weight gives Infinity or
     * NaN instead of throwing.
     */
    private float height;
    private float weight;
    /**
     * newHeight has only a getter, while newWeight also has a setter. Code can therefore change
     * the new weight through this class but not the new height.
     */
    private float newHeight;
    private float newWeight;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getNewHeight() {
        return newHeight;
    }

    public float getNewWeight() {
        return newWeight;
    }

    public void setNewWeight(float newWeight) {
        this.newWeight = newWeight;
    }
}
