// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/** A bar chart: a bar per entry, the bars of several sets side by side. */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A grey bar the full height of the chart behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Values above the bars when true, inside their tops otherwise. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawBarData(canvas, mData, 0);
    }
}
