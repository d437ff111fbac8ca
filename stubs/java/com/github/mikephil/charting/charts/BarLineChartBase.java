// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Charts on x and y axes (line, bar, combined). Each x index has a slot of equal width; entries sit in the middle of
 * their slot. The shown x range is the data's, divided by the zoom of the view port handler, at most the visible
 * maximum, starting where moveViewToX put it. Both y axes share the range and labels of the left one. Drawn: y labels
 * and grid lines, x labels (skipped where they would overlap), limit lines, the data, the legend and the description.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground;
    private boolean mDrawBorders;
    private float mBorderWidth = 1f;
    private int mMaxVisibleCount = 100;
    private float mVisibleXRangeMaximum = Float.NaN;
    private float mMoveToX;
    protected boolean mDrawBarShadow;
    protected boolean mDrawValueAboveBar = true;

    /** Set for each drawing: the content area, the shown x window and the y range. */
    private final RectF mContent = new RectF();
    private float mLowX;
    private float mSlotWidth;
    private float mYMin;
    private float mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    /** Values are written beside the entries only while fewer than this many are shown. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** At most this many x slots are shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Shows the x window starting at this x index. */
    public void moveViewToX(float xIndex) {
        mMoveToX = xIndex;
        invalidate();
    }

    public void resetTracking() {
        // no touch tracking in the stand-in
    }

    public void setDragEnabled(boolean enabled) {
        // no gestures in the stand-in
    }

    public void setScaleEnabled(boolean enabled) {
        // no gestures in the stand-in
    }

    public void setScaleYEnabled(boolean enabled) {
        // no gestures in the stand-in
    }

    public void setPinchZoom(boolean enabled) {
        // no gestures in the stand-in
    }

    /** The number of x slots: the x labels, or more when entries go past them. */
    protected int xCount() {
        int count = mData.getXValCount();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                count = Math.max(count, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        return Math.max(count, 1);
    }

    protected float xPx(float xIndex) {
        return mContent.left + (xIndex + 0.5f - mLowX) * mSlotWidth;
    }

    protected float yPx(float value) {
        return mContent.bottom - (value - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float pad = dp(8f);
        mYMin = mAxisLeft.getAxisMinimum(mData.getYMin(), mData.getYMax());
        mYMax = mAxisLeft.getAxisMaximum(mData.getYMin(), mData.getYMax());
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
        float step = mAxisLeft.getLabelStep(mYMin, mYMax);
        double first = Math.ceil(mYMin / step - 1e-4) * step;
        int labelCount = Math.max(1, (int) Math.floor((mYMax - first) / step + 1e-4) + 1);
        float[] yValues = new float[labelCount];
        String[] yLabels = new String[labelCount];
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float yLabelWidth = 0f;
        for (int i = 0; i < labelCount; i++) {
            yValues[i] = (float) (first + step * i);
            yLabels[i] = mAxisLeft.getFormattedLabel(yValues[i], step);
            yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(yLabels[i]));
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mXAxis.isEnabled() ? mTextPaint.getFontSpacing() + dp(mXAxis.getYOffset()) : 0f;

        float legendWidth = legendWidth();
        mContent.left = legendWidth + pad + dp(mExtraOffsets[0])
                + (mAxisLeft.isEnabled() ? yLabelWidth + dp(5f) : 0f);
        mContent.right = getWidth() - pad - dp(mExtraOffsets[2])
                - (mAxisRight.isEnabled() ? yLabelWidth + dp(5f) : 0f);
        mContent.top = pad + dp(mExtraOffsets[1]) + (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabelHeight : 0f);
        mContent.bottom = getHeight() - pad - dp(mExtraOffsets[3]) - legendHeight() - descriptionHeight()
                - (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight : 0f);
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        int xCount = xCount();
        float range = xCount / getViewPortHandler().getScaleX();
        if (!Float.isNaN(mVisibleXRangeMaximum) && mVisibleXRangeMaximum > 0) {
            range = Math.min(range, mVisibleXRangeMaximum);
        }
        range = Math.max(1f, Math.min(range, xCount));
        mLowX = Math.max(0f, Math.min(mMoveToX, xCount - range));
        mSlotWidth = mContent.width() / range;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(mBorderWidth));
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(mContent, mPaint);
        }

        drawYAxis(canvas, mAxisLeft, yValues, yLabels, true);
        drawYAxis(canvas, mAxisRight, yValues, yLabels, false);
        drawXAxis(canvas, xCount, range);

        // Only the left axis's behind-data flag decides whether limit lines go under or over the
        // data. In MPAndroidChart each axis's own flag places that axis's lines.
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restore();
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        drawLegend(canvas, mContent.top);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, String[] labels, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mContent.left - dp(5f) : mContent.right + dp(5f);
        float textShift = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        for (int i = 0; i < labels.length; i++) {
            float y = yPx(values[i]);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.rgb(220, 220, 220));
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            canvas.drawText(labels[i], x, y + textShift, mTextPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            float ax = left ? mContent.left : mContent.right;
            canvas.drawLine(ax, mContent.top, ax, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, int xCount, float range) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        List<String> xVals = mData.getXVals();
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float longest = 0f;
        for (String label : xVals) {
            longest = Math.max(longest, mTextPaint.measureText(label));
        }
        float needed = longest + mXAxis.getSpaceBetweenLabels() * mTextPaint.measureText("0");
        int every = Math.max(1, (int) Math.ceil(needed / mSlotWidth));
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? mContent.bottom : mContent.top;
        float textY = bottom ? mContent.bottom + dp(mXAxis.getYOffset()) - mTextPaint.ascent()
                : mContent.top - dp(mXAxis.getYOffset()) - mTextPaint.descent();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        int first = (int) Math.floor(mLowX);
        int last = Math.min(xCount - 1, (int) Math.ceil(mLowX + range) - 1);
        for (int i = first; i <= last; i++) {
            if (i % every != 0) {
                continue;
            }
            float x = xPx(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.rgb(220, 220, 220));
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (i < xVals.size()) {
                canvas.drawText(xVals.get(i), x, textY, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mPaint);
        }
    }

    /**
     * Only the left axis's limit lines are drawn here, as plain solid lines without their labels.
     * MPAndroidChart also draws the limit lines of the right and x axes, and draws their labels.
     */
    private void drawLimitLines(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1.5f));
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = yPx(line.getLimit());
            if (y < mContent.top || y > mContent.bottom) {
                continue;
            }
            mPaint.setColor(line.getLineColor());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    /**
     * MPAndroidChart checks the value count against the maximum multiplied by the current x zoom,
     * so zooming in brings the values back. Here the zoom is left out, and the fixed maximum alone
     * decides.
     */
    private boolean valuesFit() {
        return mData.getYValCount() < mMaxVisibleCount;
    }

    private void drawValueText(Canvas canvas, IDataSet<? extends Entry> set, int setIndex, Entry e, float x, float y) {
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(formatValue(set.getValueFormatter(), e.getVal(), e, setIndex), x, y, mTextPaint);
    }

    /** A line through the set's points (straight or curved), filled below if asked, with circles and values. */
    protected void drawLineDataSet(Canvas canvas, ILineDataSet set, int setIndex) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        Path path = new Path();
        float prevX = 0f;
        float prevY = 0f;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPx(e.getXIndex());
            float y = yPx(e.getVal());
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.isDrawCubicEnabled()) {
                float mid = prevX + (x - prevX) / 2f;
                path.cubicTo(mid, prevY, mid, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        // The fill here always uses the line colour at a fixed alpha of 85. MPAndroidChart uses
        // the set's own fill colour and fill alpha, which are separate from the line colour.
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(prevX, mContent.bottom);
            fill.lineTo(xPx(set.getEntryForIndex(0).getXIndex()), mContent.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
            mPaint.setAlpha(255);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        canvas.drawPath(path, mPaint);

        float radius = dp(set.getCircleRadius());
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPx(e.getXIndex());
            float y = yPx(e.getVal());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, mPaint);
                }
            }
            if (set.isDrawValuesEnabled() && valuesFit()) {
                drawValueText(canvas, set, setIndex, e, x, y - radius - dp(3f));
            }
        }
    }

    /** The bars of every set of the bar data side by side in each x slot, from zero (or the axis minimum). */
    protected void drawBarData(Canvas canvas, BarData barData, int firstSetIndex) {
        List<IBarDataSet> sets = barData.getDataSets();
        int setCount = sets.size();
        float base = yPx(Math.max(mYMin, Math.min(0f, mYMax)));
        for (int s = 0; s < setCount; s++) {
            IBarDataSet set = sets.get(s);
            float space = mSlotWidth * set.getBarSpacePercent() / 100f;
            float barWidth = (mSlotWidth - space) / setCount;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float slotLeft = xPx(e.getXIndex()) - mSlotWidth / 2f;
                float left = slotLeft + space / 2f + s * barWidth;
                float top = yPx(e.getVal());
                if (mDrawBarShadow) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, mContent.top, left + barWidth, mContent.bottom, mPaint);
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), mPaint);
                if (set.isDrawValuesEnabled() && valuesFit()) {
                    float y = mDrawValueAboveBar ? Math.min(top, base) - dp(3f)
                            : Math.min(top, base) + dp(set.getValueTextSize()) + dp(2f);
                    drawValueText(canvas, set, firstSetIndex + s, e, left + barWidth / 2f, y);
                }
            }
        }
    }
}
