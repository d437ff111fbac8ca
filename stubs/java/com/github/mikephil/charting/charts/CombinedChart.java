// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Bars and lines over the same x labels: the bars are drawn first, the lines over them. */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int lineSets = mData.getLineData() == null ? 0 : mData.getLineData().getDataSetCount();
        if (mData.getBarData() != null) {
            drawBarData(canvas, mData.getBarData(), lineSets);
        }
        if (mData.getLineData() != null) {
            int index = 0;
            for (ILineDataSet set : mData.getLineData().getDataSets()) {
                drawLineDataSet(canvas, set, index++);
            }
        }
    }
}
