// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/** Keeps the chart's zoom matrix; the chart shows 1/scaleX of its x range (no touch zooming in the stand-in). */
public class ViewPortHandler {

    private final Matrix mMatrix = new Matrix();

    /** Takes the given matrix as the chart's zoom; redraws the chart when invalidate is true. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrix.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return mMatrix;
    }

    public float getScaleX() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }
}
