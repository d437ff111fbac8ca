package com.galrarel.kys.model;

import java.util.List;

/**
 * A row of the ranking: the user (uid, truename, avatar, gender 1 man, level), rank number,
 * score value, stars, and the likes (count, whether the viewer likes it, who likes it).
 */
public class CompetitionModel {
    private String uid;
    private String avatar;
    private String truename;
    private int gender;
    private int level;
    private int number;
    private Float value;
    private String star;
    private int like_number;
    private List<LikeUserBean> like_vips;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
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

    public int getNumber() {
        return number;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public int getLike_number() {
        return like_number;
    }

    public void setLike_number(int like_number) {
        this.like_number = like_number;
    }

    public List<LikeUserBean> getLike_vips() {
        return like_vips;
    }

    public void setLike_vips(List<LikeUserBean> like_vips) {
        this.like_vips = like_vips;
    }

    private boolean is_like;

    public boolean is_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    /**
     * A user who likes the row.
     */
    public static class LikeUserBean {
        private String uid;
        private String truename;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTruename() {
            return truename;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }
    }

    /**
     * The ranking details of a user (get/ranking/ditails): rank number, score value, stars and
     * steps of the ranking's period, and the likes (count, who likes the user).
     */
    public static class RankingDetails {
        private int number;
        private Float value;
        private String star;
        private int steps;
        private int like_number;
        private List<LikeUserBean> like_vips;

        public int getNumber() {
            return number;
        }

        public Float getValue() {
            return value;
        }

        public String getStar() {
            return star;
        }

        public int getSteps() {
            return steps;
        }

        public int getLike_number() {
            return like_number;
        }

        public List<LikeUserBean> getLike_vips() {
            return like_vips;
        }
    }
}
