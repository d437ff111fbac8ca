// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.animation;

/** Easing options of the chart animations; the stand-in does not animate, so they are only names. */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
