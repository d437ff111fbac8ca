// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour lists for data sets. */
public class ColorTemplate {

    /** Five light, clearly different colours (pie slices of the diet screens). */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(160, 210, 120), Color.rgb(250, 200, 110), Color.rgb(120, 180, 230),
            Color.rgb(240, 140, 130), Color.rgb(190, 150, 220)
    };
}
