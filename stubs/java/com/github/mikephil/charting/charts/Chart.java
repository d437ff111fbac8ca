// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the charts: keeps the data, the description, the no-data texts and the legend, and draws the no-data text
 * (no data or no entries), the chart (subclasses), the legend and the description (bottom right). Touch, drag and
 * animation settings are accepted and have no effect.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private Highlight[] mIndicesToHighlight;
    /** Extra space around the chart, in dp: left, top, right, bottom. */
    protected final float[] mExtraOffsets = new float[4];

    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Call after changing the data the chart holds. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
        invalidate();
    }

    public String getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    /** A second line under the no-data text. */
    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
        invalidate();
    }

    /** Keeps the highlights (null clears them); the stand-in draws none. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public void setTouchEnabled(boolean enabled) {
        // no gestures in the stand-in
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // no gestures in the stand-in
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        // no gestures in the stand-in
    }

    /** No animation in the stand-in: the chart is drawn at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    protected boolean isEmpty() {
        return mData == null || mData.getYValCount() == 0;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float y = getHeight() / 2f;
            if (mNoDataText != null) {
                canvas.drawText(mNoDataText, getWidth() / 2f, y, mTextPaint);
            }
            if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, y + mTextPaint.getFontSpacing(), mTextPaint);
            }
            return;
        }
        drawChart(canvas);
        if (mDescription.length() > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(9f));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(10f), getHeight() - dp(10f), mTextPaint);
        }
    }

    /** Draws the chart (the data is not empty). */
    protected abstract void drawChart(Canvas canvas);

    /** The description's height at the bottom, 0 when there is none. */
    protected float descriptionHeight() {
        return mDescription.length() > 0 ? dp(9f) + dp(10f) : 0f;
    }

    /** Legend entries: labels and colours; by default one per data set. */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    private void prepareLegendText() {
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private float legendEntryWidth(String label) {
        return dp(mLegend.getFormSize()) + dp(4f) + (label == null ? 0f : mTextPaint.measureText(label));
    }

    /** The legend's width when left of the chart, 0 otherwise or when disabled. */
    protected float legendWidth() {
        if (!mLegend.isEnabled() || mLegend.getPosition() != Legend.LegendPosition.LEFT_OF_CHART) {
            return 0f;
        }
        List<String> labels = new ArrayList<>();
        collectLegend(labels, new ArrayList<Integer>());
        prepareLegendText();
        float width = 0f;
        for (String label : labels) {
            width = Math.max(width, legendEntryWidth(label));
        }
        return width + dp(mLegend.getXEntrySpace()) + dp(5f);
    }

    /** The legend's height when below the chart, 0 otherwise or when disabled. */
    protected float legendHeight() {
        if (!mLegend.isEnabled() || mLegend.getPosition() == Legend.LegendPosition.LEFT_OF_CHART) {
            return 0f;
        }
        return legendRows().size() * (mTextPaint.getFontSpacing() + dp(mLegend.getYEntrySpace()))
                + dp(mLegend.getYOffset());
    }

    /** Entry indexes per row for a legend below the chart, wrapped to the view's width. */
    private List<List<Integer>> legendRows() {
        List<String> labels = new ArrayList<>();
        collectLegend(labels, new ArrayList<Integer>());
        prepareLegendText();
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        float x = 0f;
        float max = getWidth() - dp(10f);
        for (int i = 0; i < labels.size(); i++) {
            float w = legendEntryWidth(labels.get(i)) + dp(mLegend.getXEntrySpace());
            if (!row.isEmpty() && x + w > max) {
                rows.add(row);
                row = new ArrayList<>();
                x = 0f;
            }
            row.add(i);
            x += w;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    /** Draws the legend: left of the chart (top at topY), or below it (in the legendHeight() above the description). */
    protected void drawLegend(Canvas canvas, float topY) {
        if (!mLegend.isEnabled()) {
            return;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        prepareLegendText();
        float lineHeight = mTextPaint.getFontSpacing() + dp(mLegend.getYEntrySpace());
        if (mLegend.getPosition() == Legend.LegendPosition.LEFT_OF_CHART) {
            float x = dp(5f);
            float y = topY + dp(mLegend.getYOffset());
            for (int i = 0; i < labels.size(); i++) {
                drawLegendEntry(canvas, x, y, labels.get(i), colors.get(i));
                y += lineHeight;
            }
            return;
        }
        List<List<Integer>> rows = legendRows();
        float y = getHeight() - descriptionHeight() - legendHeight() + dp(mLegend.getYOffset());
        for (List<Integer> row : rows) {
            float rowWidth = 0f;
            for (int i : row) {
                rowWidth += legendEntryWidth(labels.get(i)) + dp(mLegend.getXEntrySpace());
            }
            float x = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER
                    ? (getWidth() - rowWidth) / 2f : dp(5f);
            for (int i : row) {
                drawLegendEntry(canvas, x, y, labels.get(i), colors.get(i));
                x += legendEntryWidth(labels.get(i)) + dp(mLegend.getXEntrySpace());
            }
            y += lineHeight;
        }
    }

    private void drawLegendEntry(Canvas canvas, float x, float top, String label, int color) {
        float size = dp(mLegend.getFormSize());
        float cy = top + mTextPaint.getFontSpacing() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
            canvas.drawCircle(x + size / 2f, cy, size / 2f, mPaint);
        } else {
            canvas.drawRect(x, cy - size / 2f, x + size, cy + size / 2f, mPaint);
        }
        if (label != null) {
            canvas.drawText(label, x + size + dp(4f), cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
        }
    }

    /** A value's text: through the formatter if set, else whole numbers plain and others with one decimal. */
    protected static String formatValue(ValueFormatter formatter, float value, Entry entry, int dataSetIndex) {
        if (formatter != null) {
            return formatter.getFormattedValue(value, entry, dataSetIndex);
        }
        if (value == Math.rint(value)) {
            return String.format(Locale.US, "%.0f", value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
