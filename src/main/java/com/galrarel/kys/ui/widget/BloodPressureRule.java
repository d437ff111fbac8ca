/*
 * Draws a horizontal bar split into four equal, labelled blood-pressure bands and places a pointer
 * drawable under the band that the current readings fall into. The constructor reads the styled
 * attributes, builds the paints and fills two parallel lists matched by index: band colors and
 * RangeInfo band definitions. setSysValue and setDiaValue each store one reading, then test every
 * band against both stored readings and leave the matching band index in mLevel. onDraw uses
 * mLevel to decide where the pointer goes. Bands are tested in list order, and a later match
 * overrides an earlier one.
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

/**
 * 血压范围
 */
public class BloodPressureRule extends View {

    /**
     * Index into mRangeInfoList of the band that holds the pointer; -1 means no band matched, so
     * no pointer is drawn.
     */
    private int mLevel = -1;
    private int mSysValue = -1;//收缩压
    /**
     * Diastolic reading. Like mSysValue it stays -1 until set, and because every band interval
     * starts at 0 or above, -1 never matches a band.
     */
    private int mDiaValue = -1;
    private List<RangeInfo> mRangeInfoList;
    /**
     * Fill color per band, looked up in onDraw by band index modulo this list's size.
     */
    private List<Integer> mRuleColors;
    private Paint mBorderPaint;
    private Paint mRulePaint;
    private Paint mTextPaint;
    private float mBorderWidth;
    private Drawable mPointerDrawable;
    /**
     * Text line height in pixels, rounded up; it serves both as the label baseline and to push the
     * coloured bar below the labels.
     */
    private int mFontHeight;
    /**
     * The right edge of every band but the last is trimmed by this width, and so is the left edge
     * of every band but the first. Adjacent band areas are therefore separated by twice this width
     * before the outline is added.
     */
    private int mIntervalWidth;

    public BloodPressureRule(Context context) {
        this(context,null);
    }

    public BloodPressureRule(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BloodPressureRule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.BloodPressureRule);
        mBorderWidth = a.getDimension(R.styleable.BloodPressureRule_border_width,1);
        Drawable pointer = a.getDrawable(R.styleable.BloodPressureRule_pointer);
        int textColor = a.getColor(R.styleable.BloodPressureRule_text_color,Color.BLACK);
        float textSize = a.getDimension(R.styleable.BloodPressureRule_text_size,15);
        a.recycle();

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
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);

        Paint.FontMetrics mFontMetrics = mTextPaint.getFontMetrics();
        mFontHeight = (int) Math.ceil(mFontMetrics.descent - mFontMetrics.ascent);


        //指针
        setPointerDrawable(pointer);

        //间隔
        mIntervalWidth = ViewUtils.dip2px(getContext(),5);

        //各个区间的颜色
        mRuleColors = new ArrayList<>();
        // The colors are added in the order of the four bands built below, so color i fills band
        // i; reordering either list changes which color a band gets.
        mRuleColors.add(getResources().getColor(R.color.blood_pressure_bar2));
        mRuleColors.add(getResources().getColor(R.color.blood_pressure_bar3));
        mRuleColors.add(getResources().getColor(R.color.blood_pressure_bar1));
        mRuleColors.add(getResources().getColor(R.color.blood_pressure_bar0));

        mRangeInfoList = new ArrayList<>();
        // Each RangeInfo holds half-open [min, max) intervals. The range1 intervals are tested
        // against the systolic reading and the range2 intervals against the diastolic one.
        RangeInfo info0 = new RangeInfo("正常范围")
                .addRange1(new RangeValue(90,140))
                .addRange2(new RangeValue(60,90));

        RangeInfo info1 = new RangeInfo("低危报警")
                .addRange1(new RangeValue(140,160))
                .addRange2(new RangeValue(90,100));

        RangeInfo info2 = new RangeInfo("中危报警")
                .addRange1(new RangeValue(80,90))
                .addRange1(new RangeValue(160,180))
                .addRange2(new RangeValue(50,60))
                .addRange2(new RangeValue(100,110));

        // The two upper bounds are exclusive, so 300 systolic and 200 diastolic are the highest
        // readings that still land in this band; anything higher matches no band.
        RangeInfo info3 = new RangeInfo("高危报警")
                .addRange1(new RangeValue(0,80))
                .addRange1(new RangeValue(180,301))
                .addRange2(new RangeValue(0,50))
                .addRange2(new RangeValue(110,201));


        // List order fixes both the left-to-right drawing order and the precedence in the value
        // setters, where the last matching band wins.
        mRangeInfoList.add(info0);
        mRangeInfoList.add(info1);
        mRangeInfoList.add(info2);
        mRangeInfoList.add(info3);
    }

    /**
     * Sets the drawable used as the pointer below the current range. A null drawable
     * keeps the current one.
     *
     * @param d The pointer drawable.
     */
    public void setPointerDrawable(Drawable d) {
        if (d != mPointerDrawable) {
            if (mPointerDrawable != null) {
                mPointerDrawable.setCallback(null);
                unscheduleDrawable(mPointerDrawable);
            }

            boolean needUpdate = false;
            if (d != null) {
                // Layout is requested when no drawable was set before, or when the new one's
                // minimum size differs from the old one's.
                needUpdate = !(mPointerDrawable != null
                        && mPointerDrawable.getMinimumHeight() == d.getMinimumHeight()
                        && mPointerDrawable.getMinimumWidth() == d.getMinimumWidth());
                // The new drawable starts out with the view's current visibility.
                d.setVisible((getVisibility() == VISIBLE), false);
                mPointerDrawable = d;
            }

            if (needUpdate) {
                requestLayout();
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until both band lists hold entries.
        if (mRuleColors == null || mRangeInfoList == null || mRuleColors.size() == 0 || mRangeInfoList.size() == 0){
            return;
        }

        //绘制区域
        Rect rect = new Rect();
        // The bar is inset by half the pointer's intrinsic width on each side. This keeps a
        // pointer centred under the first or last band inside the view.
        int pointerHalfWidth = mPointerDrawable == null ? 0 : mPointerDrawable.getIntrinsicWidth()/2;
        rect.left = pointerHalfWidth;
        rect.top = 0;
        rect.right = getWidth() - pointerHalfWidth;
        rect.bottom = getHeight();

        Rect itemRect = new Rect();
        itemRect.top = 0;

        // Each band gets an equal share, truncated by integer division. For example, a 400px view
        // with a 20px-wide pointer leaves 380px, so each of the four bands is 95px wide before the
        // gaps are cut out.
        int remindWidth = rect.width() / mRangeInfoList.size();
        int itemLeft = rect.left;

        for (int i=0;i<mRangeInfoList.size();i++){
            RangeInfo info = mRangeInfoList.get(i);

            itemRect.left = itemLeft;
            itemRect.top = 0;
            itemRect.right = itemRect.left + remindWidth;
            // itemLeft advances by the full share before the gap is trimmed, so trimming gaps does
            // not shift the bands that follow.
            itemLeft = itemRect.right;

            //间隔
            if (i+1 < mRangeInfoList.size()){
                itemRect.right -= mIntervalWidth;
            }
            if (i >= 1){
                itemRect.left += mIntervalWidth;
            }

            //绘制文本
            float textWidth = mTextPaint.measureText(info.getText());
            // The label is centred over the band's gap-trimmed width, with its baseline at
            // mFontHeight.
            canvas.drawText(info.getText(),
                    itemRect.left + (itemRect.width() - textWidth)/2,
                    mFontHeight,
                    mTextPaint);

            //绘制边框
            itemRect.top = mFontHeight + ViewUtils.dip2px(getContext(),10);
            // The coloured block runs from 10dp below the label line down to two thirds of the
            // view height, then grows by mBorderWidth on every side for the outline.
            itemRect.bottom = getHeight() * 2 / 3;
            itemRect.left = (int) (itemRect.left - mBorderWidth);
            itemRect.top = (int) (itemRect.top - mBorderWidth);
            itemRect.right = (int) (itemRect.right + mBorderWidth);
            itemRect.bottom = (int) (itemRect.bottom + mBorderWidth);
            // The white outline is stroked first, and the fill is then painted over the same
            // rectangle.
            canvas.drawRect(itemRect,mBorderPaint);

            //绘制
            mRulePaint.setColor(mRuleColors.get(i % mRuleColors.size()));
            canvas.drawRect(itemRect,mRulePaint);

            //绘制指针
            if (mLevel == i && mPointerDrawable != null){
                itemRect.top = getHeight() * 2 / 3;
                itemRect.bottom = getHeight();
                int x = itemRect.left + itemRect.width()/2;
                int y = itemRect.top;
                mPointerDrawable.setBounds(
                        x - mPointerDrawable.getIntrinsicWidth()/2,
                        y,
                        x + mPointerDrawable.getIntrinsicWidth()/2,
                        itemRect.bottom
                );
                mPointerDrawable.draw(canvas);
            }
        }

    }


    public int getSysValue() {
        return mSysValue;
    }

    /**
     * Recomputes mLevel from scratch using the new systolic value and the stored diastolic value.
     * A band matches when either reading falls into it, and the loop does not stop at the first
     * match, so the highest matching index wins. For example, systolic 150 matches band 1's range1
     * and diastolic 105 matches band 2's range2, which gives mLevel 2.
     */
    public void setSysValue(int sysValue) {
        mSysValue = sysValue;

        mLevel = -1;

        for (int i=0;i<mRangeInfoList.size();i++){
            RangeInfo rangeInfo = mRangeInfoList.get(i);
            if (rangeInfo.isInterval(mSysValue,mDiaValue)){
                mLevel = i;
            }
        }

        // postInvalidate schedules the redraw and may be called from a non-UI thread.
        postInvalidate();
    }

    public int getDiaValue() {
        return mDiaValue;
    }

    /**
     * Runs the same rescan as setSysValue, so calling the two setters in either order ends with
     * the same mLevel.
     */
    public void setDiaValue(int diaValue) {
        mDiaValue = diaValue;

        mLevel = -1;

        for (int i=0;i<mRangeInfoList.size();i++){
            RangeInfo rangeInfo = mRangeInfoList.get(i);
            if (rangeInfo.isInterval(mSysValue,mDiaValue)){
                mLevel = i;
            }
        }
        postInvalidate();
    }

    /**
     * A labelled band made of two independent interval lists, one per reading. Intervals within
     * one list are scanned in insertion order, and the first one containing the value is returned.
     */
    private static class RangeInfo{
        private List<RangeValue> ranges1;
        private List<RangeValue> ranges2;
        private String text;


        public RangeInfo(String text) {
            this.text = text;
            this.ranges1 = new ArrayList<>();
            this.ranges2 = new ArrayList<>();
        }

        public String getText() {
            if (text == null){
                return "";
            }
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public RangeInfo addRange1(RangeValue rangeValue){
            ranges1.add(rangeValue);
            return this;
        }

        public RangeInfo addRange2(RangeValue rangeValue){
            ranges2.add(rangeValue);
            return this;
        }

        /**
         * True when either reading lies inside one of its own intervals; the two readings do not
         * both have to match.
         */
        public boolean isInterval( float vleft, float vright){
            return getRange1(vleft) != null || getRange2(vright) != null;
        }

        public RangeValue getRange1(float vleft){
            for (int i=0;i<ranges1.size();i++){
                RangeValue rangeValue = ranges1.get(i);
                // Half-open test: min is included and max is not, so a value on a shared boundary
                // belongs to the upper interval. For example, 140 falls in [140,160), not in
                // [90,140).
                if (vleft >= rangeValue.min && vleft < rangeValue.max){
                    return rangeValue;
                }
            }
            return null;
        }

        public RangeValue getRange2(float vright){
            for (int i=0;i<ranges2.size();i++){
                RangeValue rangeValue = ranges2.get(i);
                if (vright >= rangeValue.min && vright < rangeValue.max){
                    return rangeValue;
                }
            }
            return null;
        }
    }

    /**
     * A numeric interval whose max bound is treated as exclusive by the RangeInfo lookups.
     */
    private static class RangeValue{

        public float min;
        public float max;

        public RangeValue(float min, float max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Width of the interval, max minus min.
         */
        public float getValue(){
            return max - min;
        }
    }


}
