// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.components;

/** The x axis: the chart data's x labels, at the top or bottom. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mSpaceBetweenLabels = 4;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** The least space between two shown labels, in characters; labels that do not fit are skipped. */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }
}
