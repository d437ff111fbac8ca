// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.Locale;

/**
 * A y axis (left or right). Its range is the data's, from 0 when no value is negative, widened by spaceTop (and
 * spaceBottom below negative values) percent, unless a minimum or maximum is set. Its labels sit at round steps
 * (1, 2 or 5 times a power of ten), about labelCount of them.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mCustomMin = Float.NaN;
    private float mCustomMax = Float.NaN;
    private int mLabelCount = 6;
    private float mSpaceTop = 10f;
    private float mSpaceBottom = 10f;
    private YAxisValueFormatter mFormatter;

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setAxisMinValue(float min) {
        mCustomMin = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomMax = max;
    }

    /** The number of labels (2 to 25); force is accepted and the labels are always spread evenly. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        mFormatter = f;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }

    /** The axis minimum for data between dataMin and dataMax. */
    public float getAxisMinimum(float dataMin, float dataMax) {
        if (!Float.isNaN(mCustomMin)) {
            return mCustomMin;
        }
        if (dataMin >= 0f) {
            return 0f;
        }
        return dataMin - range(dataMin, dataMax) * mSpaceBottom / 100f;
    }

    /** The axis maximum for data between dataMin and dataMax. */
    public float getAxisMaximum(float dataMin, float dataMax) {
        if (!Float.isNaN(mCustomMax)) {
            return mCustomMax;
        }
        float min = Float.isNaN(mCustomMin) ? dataMin : Math.min(mCustomMin, dataMin);
        return dataMax + range(min, dataMax) * mSpaceTop / 100f;
    }

    private static float range(float min, float max) {
        float range = Math.abs(max - min);
        if (range == 0f) {
            range = Math.abs(max) > 0f ? Math.abs(max) : 1f;
        }
        return range;
    }

    /** The step between labels for the range: the round value nearest above range / (labelCount - 1). */
    public float getLabelStep(float min, float max) {
        double raw = (max - min) / (mLabelCount - 1);
        if (raw <= 0) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    /** The label text for a value: through the formatter if one is set, else with as many decimals as the step needs. */
    public String getFormattedLabel(float value, float step) {
        if (mFormatter != null) {
            return mFormatter.getFormattedValue(value, this);
        }
        int decimals = step >= 1f || step == 0f ? 0 : step >= 0.1f ? 1 : 2;
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
