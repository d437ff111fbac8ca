// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which Maven Central does not serve (JitPack only).
// Written from the project's chart screens (home, monitor, diet, sport, training): only the members they call, plus
// what the plain drawing needs. Charts are plain Views that keep what they are given and draw it simply; no
// animation, gestures or styling beyond the calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * A pie chart: slice i is entry i of the data set, sized by its share of the total, coloured with colour i and
 * labelled with x value i (the slice texts and the legend). Slices start at the rotation angle (degrees, clockwise from
 * 3 o'clock). Optional: the hole with its ring, the centre text, slice texts, values (as percent when asked).
 */
public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private float mRotationAngle = 270f;
    private boolean mDrawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Values are shown as percent of the total when true. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Hole radius, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Text in the middle of the pie (styled text is kept; lines split at \n). */
    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // no gestures in the stand-in
    }

    /** The x value of each slice written on it. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        List<String> xVals = mData.getXVals();
        for (int i = 0; i < set.getEntryCount(); i++) {
            int x = set.getEntryForIndex(i).getXIndex();
            labels.add(x >= 0 && x < xVals.size() ? xVals.get(x) : null);
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float left = legendWidth() + dp(mExtraOffsets[0]);
        float top = dp(mExtraOffsets[1]);
        float right = getWidth() - dp(mExtraOffsets[2]);
        float bottom = getHeight() - dp(mExtraOffsets[3]) - legendHeight() - descriptionHeight();
        float radius = Math.min(right - left, bottom - top) / 2f - dp(5f);
        if (radius <= 0) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getVal());
        }
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        if (total > 0f) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = 360f * Math.abs(set.getEntryForIndex(i).getVal()) / total;
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, mPaint);
                angle += sweep;
            }
        }

        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setAlpha(255);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, holeRadius, mPaint);
        }

        if (total > 0f && (mDrawSliceText || set.isDrawValuesEnabled())) {
            drawSliceTexts(canvas, set, total, cx, cy, (radius + holeRadius) / 2f);
        }

        if (mDrawCenterText && mCenterText.length() > 0) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(dp(12f));
            paint.setColor(Color.BLACK);
            int width = (int) Math.max(dp(20f), (mDrawHole ? holeRadius : radius) * 2f * 0.9f);
            @SuppressWarnings("deprecation")
            StaticLayout layout = new StaticLayout(mCenterText, paint, width, Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        drawLegend(canvas, top + dp(5f));
    }

    private void drawSliceTexts(Canvas canvas, PieDataSet set, float total, float cx, float cy, float r) {
        List<String> xVals = mData.getXVals();
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = mTextPaint.getFontSpacing();
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float sweep = 360f * Math.abs(e.getVal()) / total;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (r * Math.cos(mid));
            float y = cy + (float) (r * Math.sin(mid));
            angle += sweep;
            boolean sliceText = mDrawSliceText && e.getXIndex() >= 0 && e.getXIndex() < xVals.size();
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
                String text = formatValue(set.getValueFormatter(), value, e, 0) + (mUsePercentValues ? " %" : "");
                canvas.drawText(text, x, sliceText ? y : y + lineHeight / 3f, mTextPaint);
                y += lineHeight;
            }
            if (sliceText) {
                canvas.drawText(xVals.get(e.getXIndex()), x, y, mTextPaint);
            }
        }
    }
}
