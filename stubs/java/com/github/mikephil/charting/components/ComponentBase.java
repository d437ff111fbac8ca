// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What axes and the legend share: shown or not, text colour and size (dp), offset (dp). */
public abstract class ComponentBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.DKGRAY;
    private float mTextSize = 10f;
    private float mYOffset = 5f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
