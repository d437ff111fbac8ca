/*
 * Draws a horizontal ruler split into equal-width segments, one per RangeInfo. Each segment shows
 * its label above a colored bar. A pointer drawable is placed below the segment whose ranges
 * contain the current value. The constructor reads the styled attributes and builds the three
 * paints, and setColors, setRangeInfoList and setValue supply the data that onDraw reads on each
 * pass. Nothing is drawn until both the color list and the range list are non-empty.
 */
package com.galrarel.kys.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.common.utils.ViewUtils;
import com.galrarel.kys.R;

import java.util.ArrayList;
import java.util.List;

public class DividingRule extends View {

    /**
     * Bar fill colors, used in turn: segment i takes color i % size, so 2 colors over 5 segments
     * give 0,1,0,1,0.
     */
    private List<Integer> mRuleColors;
    private List<RangeInfo> mRangeInfoList;
    /**
     * Label line height rounded up from descent minus ascent; it serves as the text baseline and
     * as the offset that puts the bars below the labels.
     */
    private int mFontHeight;
    /**
     * Gap of 5dp trimmed from each inner edge of neighbouring segments.
     */
    private int mIntervalWidth;
    private float mBorderWidth;
    private Paint mRulePaint;
    private Paint mBorderPaint;
    private Paint mTextPaint;
    private Drawable mPointerDrawable;
    /**
     * Starts at -1, so the pointer stays hidden until the value falls inside some range.
     */
    private float mValue = -1;

    public DividingRule(Context context) {
        this(context, null);
    }

    public DividingRule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividingRule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index: 0 gives the border stroke width (default 1), 1 the pointer
        // drawable, 2 the text color (default black) and 3 the text size (default 15).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DividingRule);
        mBorderWidth = ta.getDimension(0, 1);
        Drawable drawable = ta.getDrawable(1);
        int color = ta.getColor(2, Color.BLACK);
        float textSize = ta.getDimension(3, 15);
        ta.recycle();

        mRulePaint = new Paint();
        mRulePaint.setStyle(Paint.Style.FILL);
        mRulePaint.setAntiAlias(true);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mFontHeight = (int) Math.ceil(fm.descent - fm.ascent);
        setPointerDrawable(drawable);

        mIntervalWidth = ViewUtils.dip2px(getContext(), 5);
    }

    /**
     * Detaches the old drawable's callback and scheduled work, and requests a layout only when no
     * drawable was set before or the minimum size differs; a redraw is requested whenever a new
     * instance is passed. Passing the current instance returns at once.
     */
    public void setPointerDrawable(Drawable d) {
        if (d == mPointerDrawable) {
            return;
        }

        boolean needUpdate = false;
        if (mPointerDrawable != null) {
            mPointerDrawable.setCallback(null);
            unscheduleDrawable(mPointerDrawable);
        }

        if (d != null) {
            needUpdate = mPointerDrawable == null
                    || mPointerDrawable.getMinimumHeight() != d.getMinimumHeight()
                    || mPointerDrawable.getMinimumWidth() != d.getMinimumWidth();
            // Matches the drawable's visibility to the view's without restarting it.
            d.setVisible(getVisibility() == VISIBLE, false);
            mPointerDrawable = d;
        }

        if (needUpdate) {
            requestLayout();
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mRuleColors == null || mRangeInfoList == null) {
            return;
        }

        if (mRuleColors.size() == 0 || mRangeInfoList.size() == 0) {
            return;
        }

        Rect bounds = new Rect();
        // The pointer is centered on its position, so half its width is kept free at each end to
        // keep it inside the view.
        int pointerHalfWidth = mPointerDrawable == null ? 0 : mPointerDrawable.getIntrinsicWidth() / 2;
        bounds.left = pointerHalfWidth;
        bounds.top = 0;
        bounds.right = getWidth() - pointerHalfWidth;
        bounds.bottom = getHeight();

        Rect rect = new Rect();
        rect.top = 0;

        // Integer division leaves any remainder unused at the right: 305px over 3 segments gives
        // 101px each, with 2px spare.
        int width = bounds.width() / mRangeInfoList.size();
        int left = bounds.left;
        for (int i = 0; i < mRangeInfoList.size(); i++) {
            RangeInfo range = mRangeInfoList.get(i);

            rect.left = left;
            rect.top = 0;
            rect.right = rect.left + width;
            // The next segment starts at the untrimmed edge, so the gaps are cut out of the
            // segments rather than added between them.
            left = rect.right;

            // Only inner edges are trimmed, so a middle segment loses 5dp on both sides and two
            // bars end up 10dp apart.
            if (i + 1 < mRangeInfoList.size()) {
                rect.right -= mIntervalWidth;
            }

            if (i >= 1) {
                rect.left += mIntervalWidth;
            }

            float textWidth = mTextPaint.measureText(range.getText());
            canvas.drawText(range.getText(), rect.left + (rect.width() - textWidth) / 2, mFontHeight, mTextPaint);

            // The bar runs from 10dp below the labels down to two thirds of the view height.
            rect.top = mFontHeight + ViewUtils.dip2px(getContext(), 10);
            rect.bottom = getHeight() * 2 / 3;


            // Growing the rect by the border width gives the white stroke an outline around the
            // fill, which is then drawn over the same rect.
            rect.left -= mBorderWidth;
            rect.top -= mBorderWidth;
            rect.right += mBorderWidth;
            rect.bottom += mBorderWidth;

            canvas.drawRect(rect, mBorderPaint);

            mRulePaint.setColor(mRuleColors.get(i % mRuleColors.size()));
            canvas.drawRect(rect, mRulePaint);

            if (mPointerDrawable != null && range.isInterval(mValue)) {
                rect.top = getHeight() * 2 / 3;
                rect.bottom = getHeight();

                RangeValue value = range.getRange(mValue);
                // Linear interpolation across the bar. With range 20..40, value 25, and a bar at
                // x=100 that is 200px wide: 100 + 5*200/20 = 150.
                int pos = (int) (rect.left + (mValue - value.min) * rect.width() / value.getValue());

                mPointerDrawable.setBounds(pos - mPointerDrawable.getIntrinsicWidth() / 2, rect.top,
                        pos + mPointerDrawable.getIntrinsicWidth() / 2, rect.bottom);

                mPointerDrawable.draw(canvas);
            }
        }
    }

    public synchronized float getValue() {
        return mValue;
    }

    /**
     * Redraws through postInvalidate, so it can be called off the UI thread.
     */
    public synchronized void setValue(float value) {
        this.mValue = value;
        postInvalidate();
    }

    public List<Integer> getColors() {
        return mRuleColors;
    }

    /**
     * Requests no redraw; the new colors appear on the next draw.
     */
    public void setColors(List<Integer> colors) {
        this.mRuleColors = colors;
    }

    public List<RangeInfo> getRangeInfoList() {
        return mRangeInfoList;
    }

    public void setRangeInfoList(List<RangeInfo> rangeInfoList) {
        this.mRangeInfoList = rangeInfoList;
        postInvalidate();
    }

    /**
     * Half-open interval [min, max); getValue returns its span, which is the divisor used when
     * placing the pointer.
     */
    public static class RangeValue {
        public float min, max;

        public RangeValue(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public float getValue() {
            return max - min;
        }
    }

    /**
     * A labelled ruler segment that can cover several separate value intervals.
     */
    public static class RangeInfo {

        private String text;
        private List<RangeValue> ranges;

        public RangeInfo(String text) {
            this.text = text;
            ranges = new ArrayList<>();
        }

        public String getText() {
            if (text == null) {
                return "";
            }

            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Returns this for chaining, as in new RangeInfo(label).addRange(a).addRange(b).
         */
        public RangeInfo addRange(RangeValue range) {
            ranges.add(range);
            return this;
        }

        public boolean isInterval(float value) {
            return getRange(value) != null;
        }

        /**
         * Returns the first range, in insertion order, that contains the value, or null. Max is
         * excluded, so with ranges 0..10 and 10..20 the value 10 matches the second.
         */
        public RangeValue getRange(float value) {
            for (int i = 0; i < ranges.size(); i++) {
                RangeValue r = ranges.get(i);
                if (value >= r.min && value < r.max) {
                    return r;
                }
            }

            return null;
        }
    }
}
