// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data of a pie chart: one data set whose entry i is the slice labelled xVals[i]. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, new ArrayList<PieDataSet>());
        if (dataSet != null) {
            addDataSet(dataSet);
        }
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
