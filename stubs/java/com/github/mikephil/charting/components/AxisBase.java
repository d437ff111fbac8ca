// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** What the x and y axes share: grid lines, axis line and limit lines. */
public abstract class AxisBase extends ComponentBase {

    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean mDrawLimitLinesBehindData;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    /** Limit lines are drawn under the data when true, over it otherwise. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return mDrawLimitLinesBehindData;
    }
}
