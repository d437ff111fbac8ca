/*
 * Draws a half-circle blood pressure gauge with two concentric banded rings, the outer one for the
 * systolic value and the inner one for the diastolic value, each with a needle. The range lists
 * set each ring's segment spans, the boundary labels and the degrees per unit. onSizeChanged turns
 * the view size into the centre point and the oval rectangles that onDraw strokes into. setSysVal
 * and setDiaVal clamp a value to 0..MAX and store it as a target. A runnable posted on the view's
 * handler every 200 ms then moves the shown values toward the targets and redraws until both
 * match.
 */
package com.galrarel.kys.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.common.utils.ViewUtils;
import com.galrarel.kys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压表盘控件
 * <p>
 * 将最大值定为220
 */
public class BloodPressurePlate extends View {

    /**
     * Upper clamp for both setters; each default range list also sums to 220, so a value of 220
     * puts a needle at the far end of its ring.
     */
    private static final int MAX = 220;

    /**
     * 圆弧宽度
     */
    private float roundWidth;

    /**
     * 圆弧内侧小边框宽度
     */
    private float roundBorderWidth;

    /**
     * 第一个卡盘进度方向角度
     */
    private float offsetAngleSys;

    //第二个卡盘进度方向角度
    private float offsetAngleDia;

    /**
     * 外圆半径
     */
    private int outerRadius;

    /**
     * 内圆半径
     */
    private int innerRadius;

    /**
     * 外圆的正外切矩形
     */
    private RectF roundOvalSys, roundOvalDia;

    /**
     * 外圆的外切边框正方形
     */
    private RectF innerBorderOvalSys, innerBorderOvalDia, outerBorderOvalSys, outerBorderOvalDia;

    /**
     * 圆心坐标
     */
    private int circleX, circleY;

    /**
     * 画外圆用的Paint
     */
    private Paint roundPaint;

    /**
     * 画外圆框用的Paint
     */
    private Paint borderPaint;

    /**
     * 数字字体Paint
     */
    private Paint textPaint;

    /**
     * 画圆框端点填充用的Paint
     */
    private Paint internalPaint;
    /**
     * 文字高度
     */
    private int fontHeight;

    /**
     * 指针值
     */
    private int sysVal = 0;
    /**
     * Shown diastolic value, stepped toward targetDiaVal by the runnable; drawing always uses
     * this, never the target.
     */
    private int diaVal = 0;

    /**
     * 每一个过渡值的目标值
     */
    private int targetSysVal;
    /**
     * Already clamped to 0..MAX; the runnable stops posting once both shown values equal their
     * targets.
     */
    private int targetDiaVal;

    /**
     * Degrees per range unit, 180 divided by the list total, so each ring covers a half circle
     * whatever its total; with the default total of 220 this is about 0.818.
     */
    private float rateSys;
    private float rateDia;

    /**
     * One needle drawable serves both rings: onDraw resets its bounds before each of its two draws
     * per frame.
     */
    private Drawable mNeedleDrawable;
    private Drawable mHoleDrawable;

    /**
     * 判断颜色的个数显示对应个数的颜色
     */
    private List<Integer> roundColors;

    /**
     * Segments in drawing order, clockwise from the start angle; each value is a span in the same
     * units as sysVal and diaVal.
     */
    private List<RangeInfo> rangeInfoListSys;
    private List<RangeInfo> rangeInfoListDia;

    /**
     * One animation step. An upward gap larger than 5 moves by a fifth of the gap (integer
     * division), while a gap of 5 or less, or any downward gap, is applied whole. For a target of
     * 120 from 0 the shown value goes 24, 43, 58 and so on.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {


            int dValue = targetSysVal - sysVal;
            if (dValue > 5) {
                dValue /= 5;
            }
            sysVal += dValue;

            int dDiaValue = targetDiaVal - diaVal;
            if (dDiaValue > 5) {
                dDiaValue /= 5;
            }
            diaVal += dDiaValue;

            // Redraws on every step, including the one that lands exactly on the targets.
            postInvalidate();
            if (targetSysVal == sysVal && targetDiaVal == diaVal) {
                return;
            } else {
                // Schedules the next step 200 ms later, replacing any step still pending.
                refreshProgress();
            }
        }
    };

    public BloodPressurePlate(Context context) {
        this(context, null);
    }

    public BloodPressurePlate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes, builds the four paints and installs default colors and range
     * lists, so the gauge can draw without further setup.
     */
    public BloodPressurePlate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the styleable array, so each index is tied to that
        // array's attribute order; the fallback dimensions are raw pixels, not dp.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BloodPressurePlate);
        roundWidth = attributes.getDimension(3, 5);
        roundBorderWidth = attributes.getDimension(2, 1);
        Drawable needleDrawable = attributes.getDrawable(1);
        Drawable holeDrawable = attributes.getDrawable(0);
        int textColor = attributes.getColor(4, Color.BLACK);
        float textSize = attributes.getDimension(5, 15);
        attributes.recycle();
        roundPaint = new Paint();
        roundPaint.setStyle(Style.STROKE);
        roundPaint.setStrokeWidth(this.roundWidth);
        roundPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(this.roundBorderWidth);
        borderPaint.setAntiAlias(true);
        internalPaint = new Paint();
        internalPaint.setStyle(Style.FILL);
        internalPaint.setColor(Color.WHITE);
        internalPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full text height; onDraw uses it as
        // the gap between a ring border and its labels and to centre labels on their baseline.
        fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        setNeedleDrawable(needleDrawable);
        setHoleDrawable(holeDrawable);

        // The six colors mirror each other and pair by index with the six segments; onDraw wraps
        // the index, so a shorter list repeats its colors.
        List<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.blood_pressure_bar0));
        colors.add(getResources().getColor(R.color.blood_pressure_bar1));
        colors.add(getResources().getColor(R.color.blood_pressure_bar2));
        colors.add(getResources().getColor(R.color.blood_pressure_bar3));
        colors.add(getResources().getColor(R.color.blood_pressure_bar1));
        colors.add(getResources().getColor(R.color.blood_pressure_bar0));
        setRoundColors(colors);

        // Systolic spans sum to 220, giving boundary labels 80, 90, 140, 160 and 180.
        List<RangeInfo> rangeInfoSys = new ArrayList<>();
        rangeInfoSys.add(new RangeInfo(80, "高危报警"));
        rangeInfoSys.add(new RangeInfo(10, "中危报警"));
        rangeInfoSys.add(new RangeInfo(50, "正常范围"));
        rangeInfoSys.add(new RangeInfo(20, "低危报警"));
        rangeInfoSys.add(new RangeInfo(20, "中危报警"));
        rangeInfoSys.add(new RangeInfo(40, "高危报警"));
        setRangeInfoListSys(rangeInfoSys);


        // Diastolic spans also sum to 220, with boundaries at 50, 60, 90, 100 and 110; onDraw
        // draws no label for 100.
        List<RangeInfo> rangeInfoDia = new ArrayList<>();
        rangeInfoDia.add(new RangeInfo(50, "高危报警"));
        rangeInfoDia.add(new RangeInfo(10, "中危报警"));
        rangeInfoDia.add(new RangeInfo(30, "正常范围"));
        rangeInfoDia.add(new RangeInfo(10, "低危报警"));
        rangeInfoDia.add(new RangeInfo(10, "中危报警"));
        rangeInfoDia.add(new RangeInfo(110, "高危报警"));
        setRangeInfoListDia(rangeInfoDia);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and rectangles depend on width and height, so they are rebuilt on every size
        // change.
        updateAttributesValue();// 初始化各个属性值
    }

    /**
     * 更新各个属性的值
     */
    private void updateAttributesValue() {
        outerRadius = getOuterRadius();// 外圆半径
        innerRadius = getInnerRadius();
        circleX = getCircleX();// 圆心的x坐标
        circleY = getCircleY();// 圆心的y坐标
        // Half the border stroke, at least 1; it offsets the border arcs so they sit just outside
        // the band edges, and it is the half-thickness of the end caps.
        float borderWidth = (roundBorderWidth / 2) <= 0 ? 1 : (roundBorderWidth / 2);
        // A stroke is centred on its path, so this radius puts the systolic band exactly between
        // innerRadius and outerRadius. The diastolic band is centred 1.5 band widths further in,
        // leaving a half-width gap: with roundWidth 20 the outer band covers inner..inner+20 and
        // the inner one inner-30..inner-10.
        int temp = (int) (innerRadius + roundWidth / 2);
        roundOvalSys = new RectF(circleX - temp, circleY - temp, circleX + temp, circleY + temp);
        int temp2 = (int) (temp - roundWidth * 3 / 2);
        roundOvalDia = new RectF(circleX - temp2, circleY - temp2, circleX + temp2, circleY + temp2);
        // The inner border is centred borderWidth inside the band's inner edge, and the outer one
        // borderWidth outside its outer edge; each Dia rectangle is moved inward by 1.5
        // roundWidth, like the band.
        int tt = (int) (innerRadius - borderWidth);
        innerBorderOvalSys = new RectF(circleX - tt, circleY - tt, circleX + tt, circleY + tt);
        int tt2 = (int) (tt - roundWidth * 3 / 2);
        innerBorderOvalDia = new RectF(circleX - tt2, circleY - tt2, circleX + tt2, circleY + tt2);
        int temp3 = (int) (outerRadius + borderWidth);
        outerBorderOvalSys = new RectF(circleX - temp3, circleY - temp3, circleX + temp3, circleY + temp3);
        int temp4 = (int) (temp3 - roundWidth * 3 / 2);
        outerBorderOvalDia = new RectF(circleX - temp4, circleY - temp4, circleX + temp4, circleY + temp4);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until colors and systolic ranges exist.
        if (roundColors == null || rangeInfoListSys == null
                || roundColors.size() == 0 || rangeInfoListSys.size() == 0) {
            return;
        }

        float borderWidth = (roundBorderWidth / 2) <= 0 ? 1 : (roundBorderWidth / 2);
        // Rotating by the start offset puts angle 0 at the ring's start; with the default lists
        // the offset is 180, so drawing starts at the left end and runs clockwise over the top.
        canvas.save();
        canvas.rotate(offsetAngleSys, circleX, circleY);
        int sum = 0;
        //先画圆
        for (int i = 0; i < rangeInfoListSys.size(); i++) {
            // Each segment sweeps from angle 0, then the canvas is rotated by that sweep so the
            // next segment also starts at 0; the rotations add up along the ring.
            roundPaint.setColor(roundColors.get(i % roundColors.size()));
            RangeInfo rangeInfo = rangeInfoListSys.get(i);
            sum += rangeInfo.value;
            canvas.drawArc(roundOvalSys, 0, rangeInfo.value * rateSys, false, roundPaint);
            canvas.rotate(rangeInfo.value * rateSys, circleX, circleY);
            // Every boundary except the ring's end gets its running total, placed one text height
            // outside the outer border. A 90 degree turn about that point lays the text along the
            // arc; restore undoes only that turn and keeps the segment rotation.
            if (i < rangeInfoListSys.size() - 1) {//不是最后一个
                canvas.save();
                float textLength = textPaint.measureText(sum + "");
                canvas.rotate(90, outerBorderOvalSys.right + fontHeight, circleY);
                canvas.drawText(sum + "", outerBorderOvalSys.right + fontHeight - textLength / 2, circleY + fontHeight / 2, textPaint);
                canvas.restore();//不影响下次画图
            }
        }
        canvas.restore();
        canvas.save();
        canvas.rotate(offsetAngleSys, circleX, circleY);
        //在画圆框
        canvas.drawArc(innerBorderOvalSys, 0, rateSys * sum, false, borderPaint);
        canvas.drawArc(outerBorderOvalSys, 0, rateSys * sum, false, borderPaint);
        canvas.drawRect(innerBorderOvalSys.right - borderWidth, circleY - borderWidth, outerBorderOvalSys.right + borderWidth, circleY + borderWidth, internalPaint);
        canvas.rotate(rateSys * sum, circleX, circleY);
        canvas.drawRect(innerBorderOvalSys.right - borderWidth, circleY - borderWidth, outerBorderOvalSys.right + borderWidth, circleY + borderWidth, internalPaint);
        canvas.restore();
        int sumDia = 0;
        canvas.save();
        canvas.rotate(offsetAngleSys, circleX, circleY);
        // Same scheme on the diastolic oval; its segments turn by offsetAngleSys and its borders
        // by offsetAngleDia, both 180 with the default lists.
        for (int i = 0; i < rangeInfoListDia.size(); i++) {
            roundPaint.setColor(roundColors.get(i % roundColors.size()));
            RangeInfo rangeInfo = rangeInfoListDia.get(i);
            sumDia += rangeInfo.value;
            canvas.drawArc(roundOvalDia, 0, rangeInfo.value * rateDia, false, roundPaint);
            canvas.rotate(rangeInfo.value * rateDia, circleX, circleY);
            // Diastolic labels go one text height inside the inner border, toward the centre, and
            // a running total of exactly 100 is not labelled.
            if (i < rangeInfoListDia.size() - 1 && sumDia != 100) {//不是最后一个
                canvas.save();
                float textLength = textPaint.measureText(sumDia + "");
                canvas.rotate(90, innerBorderOvalDia.right - fontHeight, circleY);
                canvas.drawText(sumDia + "", innerBorderOvalDia.right - fontHeight - textLength / 2, circleY + fontHeight / 2, textPaint);
                canvas.restore();//不影响下次画图
            }
        }
        canvas.restore();
        canvas.save();
        canvas.rotate(offsetAngleDia, circleX, circleY);
        canvas.drawArc(innerBorderOvalDia, 0, rateDia * sumDia, false, borderPaint);
        canvas.drawArc(outerBorderOvalDia, 0, rateDia * sumDia, false, borderPaint);
        canvas.drawRect(innerBorderOvalDia.right - borderWidth, circleY - borderWidth, outerBorderOvalDia.right + borderWidth, circleY + borderWidth, internalPaint);
        canvas.rotate(rateDia * sumDia, circleX, circleY);
        canvas.drawRect(innerBorderOvalDia.right - borderWidth, circleY - borderWidth, outerBorderOvalDia.right + borderWidth, circleY + borderWidth, internalPaint);
        canvas.restore();
        //画指针
        canvas.save();
        // The needle angle is the start offset plus value times rate, so 0 points at the start and
        // 220 at the end; sysVal 120 turns about 98.2 degrees from the left end, just past the
        // top. The drawable runs from the centre to the band's middle radius, centred vertically
        // on the axis.
        canvas.rotate(offsetAngleSys, circleX, circleY);
        canvas.rotate(sysVal * rateSys, circleX, circleY);
        if (mNeedleDrawable != null) {
            int intrinsicWidth = (int) (roundOvalSys.width() / 2);
            mNeedleDrawable.setBounds(circleX, circleY - mNeedleDrawable.getIntrinsicHeight() / 2, circleX + intrinsicWidth, circleY + mNeedleDrawable.getIntrinsicHeight() / 2);
            mNeedleDrawable.draw(canvas);
            // The hole, when set, is drawn after the needle so it covers the needle's root.
            if (mHoleDrawable != null) {
                mHoleDrawable.setBounds(circleX - mHoleDrawable.getIntrinsicWidth() / 2, circleY - mHoleDrawable.getIntrinsicHeight() / 2, circleX + mHoleDrawable.getIntrinsicWidth() / 2, circleY + mHoleDrawable.getIntrinsicHeight() / 2);
                mHoleDrawable.draw(canvas);
            }
        }
        canvas.restore();
        canvas.save();
        canvas.rotate(offsetAngleDia, circleX, circleY);
        canvas.rotate(diaVal * rateDia, circleX, circleY);
        // The same drawable is drawn shorter, reaching the diastolic band's middle radius; the
        // hole is only drawn when a needle is set, and it covers the needle's root.
        if (mNeedleDrawable != null) {
            int intrinsicWidth = (int) (roundOvalDia.width() / 2);
            mNeedleDrawable.setBounds(circleX, circleY - mNeedleDrawable.getIntrinsicHeight() / 2, circleX + intrinsicWidth, circleY + mNeedleDrawable.getIntrinsicHeight() / 2);
            mNeedleDrawable.draw(canvas);
            if (mHoleDrawable != null) {
                mHoleDrawable.setBounds(circleX - mHoleDrawable.getIntrinsicWidth() / 2, circleY - mHoleDrawable.getIntrinsicHeight() / 2, circleX + mHoleDrawable.getIntrinsicWidth() / 2, circleY + mHoleDrawable.getIntrinsicHeight() / 2);
                mHoleDrawable.draw(canvas);
            }
        }
        canvas.restore();

    }

    /**
     * 外圆的半径
     */
    private int getOuterRadius() {
        // A half circle needs width 2r and height r, so the radius is the smaller of height and
        // half the width, less a 20 dp margin; 400 by 300 px gives min(300, 200) = 200 minus 20
        // dp.
        int radius = getHeight() > (getWidth() / 2) ? (getWidth() / 2) : getHeight();
        radius -= ViewUtils.dip2px(getContext(), 20);
        return radius;
    }

    /**
     * 内圆的半径
     */
    private int getInnerRadius() {
        // Inner edge of the systolic band, one roundWidth inside the outer radius.
        int radius = (int) (getOuterRadius() - roundWidth);
        return radius;
    }

    /**
     * 圆心x坐标
     */
    private int getCircleX() {
        return getWidth() / 2;
    }

    /**
     * 圆心y坐标
     */
    private int getCircleY() {
        // The centre sits 15 dp above the bottom edge, so the half circle rises above it.
        return getHeight() - ViewUtils.dip2px(getContext(), 15);
    }

    /**
     * Returns the animated shown value, which can lag the last value passed to setSysVal until the
     * steps finish.
     */
    public synchronized int getSysVal() {
        return sysVal;
    }

    /**
     * Clamps to 0..MAX; passing the current target again does nothing, any other value schedules
     * animation.
     */
    public synchronized void setSysVal(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > MAX) {
            progress = MAX;
        }
        if (targetSysVal != progress) {
            targetSysVal = progress;
            refreshProgress();
        }

    }

    /**
     * Diastolic counterpart; it shares the runnable, so both needles move in the same steps.
     */
    public synchronized void setDiaVal(int diaValue) {
        if (diaValue < 0) {
            diaValue = 0;
        }

        if (diaValue > MAX) {
            diaValue = MAX;
        }
        if (targetDiaVal != diaValue) {
            targetDiaVal = diaValue;
            refreshProgress();
        }
    }

    /**
     * 刷新界面
     */
    private void refreshProgress() {
        // Without a handler, as when the view is not attached, no step is scheduled. Removing
        // before posting keeps at most one step of this runnable pending on the handler.
        if (getHandler() != null) {
            getHandler().removeCallbacks(runnable);
            getHandler().postDelayed(runnable, 200);
        }
    }

    /*
     *
     * 设置区域值控制颜色
     *
     */
    public void setRoundColors(List<Integer> roundColors) {
        // Stored as given, without a redraw; new colors show on the next draw.
        this.roundColors = roundColors;
    }

    /**
     * Scales the list total to 180 degrees. Since total times rate is about 180, a total under 360
     * gives an offset of (360 - 180) / 2 + 90 = 180, the left end; otherwise it stays 0. No redraw
     * is triggered.
     */
    public void setRangeInfoListSys(List<RangeInfo> list) {
        rangeInfoListSys = list;
        int sum = 0;
        for (RangeInfo rangeInfo : list) {
            sum += rangeInfo.getValue();
        }
        rateSys = (float) 180 / sum;
        offsetAngleSys = 0;
        if (sum < 360) {
            offsetAngleSys = (360 - sum * rateSys) / 2 + 90;
        }
    }

    /**
     * Same computation for the diastolic ring; rateDia scales its segments and needle,
     * offsetAngleDia its borders and needle.
     */
    public void setRangeInfoListDia(List<RangeInfo> list) {
        rangeInfoListDia = list;
        int sum = 0;
        for (RangeInfo rangeInfo : list) {
            sum += rangeInfo.getValue();
        }
        rateDia = (float) 180 / sum;
        offsetAngleDia = 0;
        if (sum < 360) {
            offsetAngleDia = (360 - sum * rateDia) / 2 + 90;
        }
    }

    /**
     * Passing the current drawable does nothing. The old one is detached by clearing its callback
     * and unscheduling it. Layout is requested when there was no needle before or the minimum size
     * differs, and the new drawable's visibility follows the view's without restarting; any change
     * ends with a redraw.
     */
    public void setNeedleDrawable(Drawable needleDrawable) {
        if (needleDrawable == mNeedleDrawable) {
            return;
        }
        if (mNeedleDrawable != null) {
            mNeedleDrawable.setCallback(null);
            unscheduleDrawable(mNeedleDrawable);
        }

        boolean needsLayout = false;

        if (needleDrawable != null) {
            needsLayout = mNeedleDrawable == null
                    || mNeedleDrawable.getMinimumHeight() != needleDrawable.getMinimumHeight()
                    || mNeedleDrawable.getMinimumWidth() != needleDrawable.getMinimumWidth();

            needleDrawable.setVisible(getVisibility() == VISIBLE, false);
        }
        mNeedleDrawable = needleDrawable;

        if (needsLayout) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Same replacement steps as setNeedleDrawable, for the drawable drawn over the needle's root.
     */
    public void setHoleDrawable(Drawable holeDrawable) {
        if (holeDrawable == mHoleDrawable) {
            return;
        }
        if (mHoleDrawable != null) {
            mHoleDrawable.setCallback(null);
            unscheduleDrawable(mHoleDrawable);
        }

        boolean needsLayout = false;

        if (holeDrawable != null) {
            needsLayout = mHoleDrawable == null
                    || mHoleDrawable.getMinimumHeight() != holeDrawable.getMinimumHeight()
                    || mHoleDrawable.getMinimumWidth() != holeDrawable.getMinimumWidth();

            holeDrawable.setVisible(getVisibility() == VISIBLE, false);
        }
        mHoleDrawable = holeDrawable;

        if (needsLayout) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * One segment: value is its span in gauge units and text its caption; getText returns an empty
     * string in place of null.
     */
    public static class RangeInfo {
        private int value;
        private String text;

        public RangeInfo(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getText() {
            return text == null ? "" : text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
