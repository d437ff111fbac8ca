package com.galrarel.kys.model;

/**
 * The user's level: score (K value) so far, upgrade_point the K value gained, and the levels
 * below (upgrade1) and above (upgrade2) with the scores they start at.
 */
public class LevelDetail {
    private float score;
    private float upgrade_point;
    private LevelBean upgrade1;
    private LevelBean upgrade2;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getUpgrade_point() {
        return upgrade_point;
    }

    public void setUpgrade_point(float upgrade_point) {
        this.upgrade_point = upgrade_point;
    }

    public LevelBean getUpgrade1() {
        return upgrade1;
    }

    public void setUpgrade1(LevelBean upgrade1) {
        this.upgrade1 = upgrade1;
    }

    public LevelBean getUpgrade2() {
        return upgrade2;
    }

    public void setUpgrade2(LevelBean upgrade2) {
        this.upgrade2 = upgrade2;
    }

    /**
     * A level: type 0..4 and the score it starts at.
     */
    public static class LevelBean {
        private int type;
        private float score;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }
    }
}
