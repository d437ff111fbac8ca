/*
 * Holds only a default speed constant of 60, the same value as HRhythmPlayer's default.
 */
package com.galrarel.kys.rhythm;

public class RhythmManager {


    public static final int DEFAULT_SPEED = 60;

}
