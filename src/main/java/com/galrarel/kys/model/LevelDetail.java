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

    public float getUpgrade_point() {
        return upgrade_point;
    }

    public LevelBean getUpgrade1() {
        return upgrade1;
    }

    public LevelBean getUpgrade2() {
        return upgrade2;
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

        public float getScore() {
            return score;
        }
    }
}
