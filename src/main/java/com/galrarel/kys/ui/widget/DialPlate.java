/*
 * Draws a circular gauge. It has a ring of coloured segments whose angular sizes come from
 * RangeInfo values, each labelled inside the ring, white tick marks every 20 degrees with numeric
 * labels outside, and a needle drawable turned by the current progress. setRangeInfoList and
 * setRoundColors supply the segments, and the total sweep determines offsetAngle, which rotates
 * the ring so any unused part of the circle is centred at the bottom. onSizeChanged caches the
 * radii, the centre and the three ovals that onDraw uses. setProgress stores a target, and a
 * Handler-driven runnable steps progress toward it, redrawing after each step.
 */
package com.galrarel.kys.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.kys.R;

import java.util.List;

public class DialPlate extends View {
    /**
     * Upper bound for setProgress; it defaults to 220 when the attribute is absent.
     */
    private int max;
    /**
     * progress is the angle currently drawn, in degrees from the start of the ring; tmpProgress is
     * the target that the animation runnable moves progress toward.
     */
    private int progress;
    private int tmpProgress;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private float roundBorderWidth;
    /**
     * Clockwise canvas rotation, in degrees, applied before drawing so that the ring starts where
     * setRangeInfoList placed it.
     */
    private float offsetAngle;

    private Paint roundPaint; //圆环画笔
    private Paint borderPaint; //边框画笔
    private Paint internalPaint; //内部画笔
    private Paint textPaint; //文字画笔

    private Drawable mNeedleDrawable;//针
    private Drawable mHoleDrawable;

    private List<Integer> roundColors;
    private List<RangeInfo> rangeInfoList;
    private RectF roundOval;
    private RectF innerBorderOval;
    private RectF outerBorderOval;

    /**
     * Geometry cached by updateAttributesValue on each size change; onDraw reads these fields
     * instead of recomputing them.
     */
    private int outerRadius;
    private int innerRadius;
    private int circleX;
    private int circleY;

    public DialPlate(Context context) {
        this(context, null);
    }

    public DialPlate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialPlate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialPlate);
        roundWidth = a.getDimension(R.styleable.DialPlate_dp_round_width, 5);
        roundBorderWidth = a.getDimension(R.styleable.DialPlate_dp_round_border_width, 1);
        Drawable needle = a.getDrawable(R.styleable.DialPlate_dp_needle);
        Drawable hole = a.getDrawable(R.styleable.DialPlate_dp_hole);
        max = a.getInteger(R.styleable.DialPlate_dp_max, 220);
        textColor = a.getColor(R.styleable.DialPlate_dp_text_color, Color.BLACK);
        textSize = a.getDimension(R.styleable.DialPlate_dp_text_size, 15);
        a.recycle();

        roundPaint = new Paint();
        roundPaint.setStyle(Paint.Style.STROKE);
        roundPaint.setStrokeWidth(roundWidth);
        roundPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(roundBorderWidth);
        borderPaint.setAntiAlias(true);

        internalPaint = new Paint();
        internalPaint.setStyle(Paint.Style.FILL);
        internalPaint.setColor(Color.WHITE);
        internalPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // Both drawables go through the setters, so they get this view as callback and the
        // matching visibility.
        setNeedleDrawable(needle);
        setHoleDrawable(hole);
    }

    /**
     * Sets the needle drawable that points at the current progress.
     *
     * @param d The needle drawable.
     */
    public void setNeedle(Drawable d) {
        setNeedleDrawable(d);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateAttributesValue();
    }

    private void updateAttributesValue(){
        outerRadius = getOuterRadius();
        innerRadius = getInnerRadius();

        circleX = getCircleX();
        circleY = getCircleY();

        // Half the border width, falling back to 1 when the border width is zero or negative, so
        // the border ovals always sit at least one pixel off the ring.
        float newBorderWidth = roundBorderWidth/2 > 0? roundBorderWidth/2 : 1;

        //圆弧
        int value = (int) (innerRadius + roundWidth/2);
        // The ring oval's radius is the middle of the ring band, inner + roundWidth/2, because a
        // stroke is centred on its path. For example, outer 100 and roundWidth 5 give inner 95 and
        // an oval radius of 97 (cast to int), so the stroke spans roughly 95 to 100.
        roundOval = new RectF(circleX - value, circleY - value, circleX + value, circleY + value);

        //内边框
        value = (int) (innerRadius - newBorderWidth);
        // The inner border oval sits half a border width inside the inner radius, and the outer
        // one half a border width outside the outer radius.
        innerBorderOval = new RectF(circleX - value, circleY - value, circleX + value, circleY + value);

        //外边框
        value = (int) (outerRadius + newBorderWidth);
        outerBorderOval = new RectF(circleX - value, circleY - value, circleX + value, circleY + value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setRoundColors and setRangeInfoList have supplied non-empty
        // lists.
        if (roundColors == null || rangeInfoList == null || roundColors.size() == 0 || rangeInfoList.size() == 0) {
            return;
        }

        //边框宽度，防止为0
        float newBorderWidth = roundBorderWidth/2 > 0? roundBorderWidth/2 : 1;

        //固定像素
        int fixedPixel = 2;

        //偏移
        canvas.save();
        // Moves the whole drawing down. The ring's two ends lie sin(180 - offsetAngle) ×
        // outerRadius below the centre, and the shift is half of the space left below them, less
        // twice the border width. For example, offsetAngle 160, outerRadius 100 and border 1 give
        // (100 - 2 - 34.2) / 2 ≈ 31.9px.
        float offsetY = (outerRadius - roundBorderWidth * fixedPixel - (float)(Math.sin((180 - offsetAngle)/(float)180 * Math.PI)*outerRadius))/2;
        canvas.translate(0, offsetY);

        //画每一项弧线
        canvas.save();
        // Canvas rotations are clockwise, so afterwards the 0° direction (right of the centre)
        // points at the ring's start, and each segment continues clockwise from there.
        canvas.rotate(offsetAngle, circleX, circleY);
        int sumArcDegree = 0;
        for (int i = 0; i < rangeInfoList.size(); i++) {
            roundPaint.setColor(roundColors.get(i % roundColors.size()));

            RangeInfo range = rangeInfoList.get(i);

            // sumArcDegree ends as the total sweep, which is reused for the border arcs and the
            // tick count.
            sumArcDegree += range.value;
            canvas.drawArc(roundOval, 0, range.value, false, roundPaint);   // 画该项圆弧

            // A white bar drawn across the ring along the current 0° line separates this segment
            // from the previous one; the bar drawn after the loop closes off the last segment.
            canvas.drawRect(circleX + innerRadius - roundBorderWidth, circleY - newBorderWidth, circleX + outerRadius + roundBorderWidth, circleY + newBorderWidth, internalPaint);

            // The turn is split into two halves so the label sits at the middle of the segment.
            // value / 2f keeps the fractional half.
            canvas.rotate(range.value/2f, circleX, circleY);
            canvas.save();
            float textWidth = textPaint.measureText(range.getText());
            // Rotating 90° about the point in the middle of the ring band turns the label to run
            // along the ring's tangent; the save/restore keeps that turn from affecting later
            // segments.
            canvas.rotate(90, circleX + innerRadius + roundWidth/2, circleY);
            canvas.drawText(range.getText(), circleX + innerRadius + roundWidth/2 - textWidth/2, circleY + textSize/2, textPaint);
            canvas.restore();
            canvas.rotate(range.value/2f, circleX, circleY);
        }
        canvas.drawRect(circleX + innerRadius - roundBorderWidth, circleY - newBorderWidth, circleX + outerRadius + roundBorderWidth, circleY + newBorderWidth, internalPaint);

        // Undoes only the ring rotation; the vertical offset saved earlier is still in effect.
        canvas.restore();

        //画边框和指针
        canvas.save();
        canvas.rotate(offsetAngle, circleX, circleY);
        canvas.drawArc(innerBorderOval, 0, sumArcDegree, false, borderPaint);
        canvas.drawArc(outerBorderOval, 0, sumArcDegree, false, borderPaint);

        //按进度旋转
        canvas.rotate(progress, circleX, circleY);

        //指针
        if (mNeedleDrawable != null){
            //防止指针太长
            int w = mNeedleDrawable.getIntrinsicWidth() > getInnerRadius()? (int) (getInnerRadius() * 0.8f) : mNeedleDrawable.getIntrinsicWidth();

            // By now the canvas is turned by offsetAngle plus progress, so one progress unit is
            // one degree, and a progress of N points the needle N degrees clockwise from the
            // ring's start. The bounds start at the centre and extend to the right; the width is
            // capped at 80% of the inner radius when the drawable is wider than that radius.
            mNeedleDrawable.setBounds(
                    circleX,
                    circleY - mNeedleDrawable.getIntrinsicHeight()/2,
                    circleX + w,
                    circleY + mNeedleDrawable.getIntrinsicHeight()/2
            );
            mNeedleDrawable.draw(canvas);

            //中心
            if (mHoleDrawable != null){
                // The hub is centred on the needle's pivot, and it is drawn only when a needle is
                // set.
                mHoleDrawable.setBounds(
                        circleX - mHoleDrawable.getIntrinsicWidth()/2,
                        circleY - mHoleDrawable.getIntrinsicHeight()/2,
                        circleX + mHoleDrawable.getIntrinsicWidth()/2,
                        circleY + mHoleDrawable.getIntrinsicHeight()/2
                );
                mHoleDrawable.draw(canvas);
            }
        }
        canvas.restore();



        //外边框刻度
        canvas.save();
        // There is one tick every 20°, counting both ends: a 220° ring gives 11 intervals and 12
        // ticks, labelled 0 to 220.
        int markedcount = sumArcDegree / 20;
        // Tick length is twice the border width, truncated to whole pixels first.
        int markedLineHeight = ((int)roundBorderWidth)*fixedPixel;
        canvas.rotate(offsetAngle, circleX, circleY);

        for (int i=0;i<markedcount + 1;i++){
            // Each tick starts just outside the outer border and sticks out by markedLineHeight.
            canvas.drawRect(
                    circleX + outerRadius + roundBorderWidth,
                    circleY - newBorderWidth,
                    circleX + outerRadius + roundBorderWidth + markedLineHeight,
                    circleY + newBorderWidth,
                    internalPaint);
            canvas.rotate(20, circleX, circleY);
        }

        canvas.restore();

        //画刻度值
        int d = (int) (outerRadius + roundBorderWidth + markedLineHeight + textSize/2);
        // Labels are placed with plain trigonometry rather than canvas rotation, at distance d
        // just beyond the tick ends.
        for (int i=0;i<markedcount + 1;i++){
            String s = (20 * i)+"";
            float textWidth = textPaint.measureText(s);

            //反向
            int angle = (((int)(360 - offsetAngle) - (20 * i)) % 360 + 360)%360;
            // angle converts tick i's clockwise canvas angle into a counter-clockwise math angle
            // in 0..359, which is why y subtracts the sine. For example, offsetAngle 160 and i = 0
            // give 200°, which is left of and below the centre.
            int x = (int) (circleX + d * Math.cos(Math.toRadians(angle)));
            int y = (int) (circleY - d * Math.sin(Math.toRadians(angle)) + textSize/2);

            // Each quadrant branch nudges the anchor by up to half the text width and height.
            // Labels on the left half are also shifted left by their full width, so they end near
            // their tick instead of starting there.
            if( angle >=0 && angle < 90){
                x = (int) (x - (textWidth/2) * Math.sin(Math.toRadians(angle)));
                y = (int) (y - (textSize/2) * Math.sin(Math.toRadians(angle)));
            }else if (angle >=90 && angle < 180){
                x = (int) (x - textWidth + (textWidth/2) * Math.sin(Math.toRadians(angle)));
                y = (int) (y - (textSize/2) * Math.sin(Math.toRadians(angle)));
            }else if (angle >=180 && angle < 270){
                x = (int) (x - textWidth - (textWidth/2) * Math.sin(Math.toRadians(angle)));
                y = (int) (y + (textSize/2) * Math.sin(Math.toRadians(angle)));
            }else if (angle >= 270){
                x = (int) (x + (textWidth/2) * Math.sin(Math.toRadians(angle)));
                y = (int) (y + (textSize/2) * Math.sin(Math.toRadians(angle)));
            }

            Rect boundRect = new Rect(
                    x ,
                    y,
                    x + (int)textWidth,
                    y + (int)textWidth);

            // Only the rectangle's top-left corner is used, as the drawText origin.
            canvas.drawText(s, boundRect.left, boundRect.top, textPaint);
        }

        // Matches the save made before the vertical translate.
        canvas.restore();
    }

    private int getOuterRadius(){
        // Half the shorter side; for example, 300×200 gives 100.
        int size = getHeight() > getWidth()? getWidth():getHeight();

        int radius = size/2;

        return radius;
    }

    private int getInnerRadius(){
        // The ring width is measured inward from the outer edge.
        int radius = (int) (getOuterRadius() - roundWidth);

        return radius;
    }

    private int getCircleX(){
        return getWidth()/2;
    }

    private int getCircleY(){
        return getHeight()/2;
    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }

        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above max are clamped to max. The value becomes the
     * animation target; the displayed progress only changes when the runnable runs.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if (progress > max) {
            progress = max;
        }

        if (progress <= max) {
            this.tmpProgress = progress;

            refreshProgress();
        }
    }

    /**
     * Cancels any pending step and posts a new one 200ms later, so repeated calls keep a single
     * animation chain. Without a Handler, as when the view is detached, nothing is posted and
     * progress stays where it is.
     */
    private void refreshProgress() {
        if (getHandler() != null){
            getHandler().removeCallbacks(runnable);
            getHandler().postDelayed(runnable, 200);
        }
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // When moving up, each step covers a third of the remaining distance (integer
            // division) until 3 or less remains, which is then taken in one step. For example, 0 →
            // 90 goes 30, 50, 63, 72, 78, 82, 84, 86, 87, 90. A downward difference is never above
            // 3, so it is applied at once.
            int subId = tmpProgress - progress;
            if (subId > 3) {
                subId = subId / 3;
            }
            progress += subId;
            DialPlate.this.postInvalidate();

            if (tmpProgress != progress) {
                refreshProgress();
            }
        }

    };

    public List<Integer> getRoundColors() {
        return roundColors;
    }

    /**
     * Colors are applied by segment index modulo this list's size; the list itself is stored by
     * reference.
     */
    public void setRoundColors(List<Integer> roundColors) {
        this.roundColors = roundColors;
    }

    public List<RangeInfo> getRangeInfoList() {
        return rangeInfoList;
    }

    /**
     * Sums the segment angles and, when they leave part of the circle empty, rotates the ring so
     * the gap is centred at the bottom. A 220° total gives 140 / 2 + 90 = 160 (integer halving),
     * placing the ring from 160° to 380° clockwise from the right, with the gap between 20° and
     * 160°, centred on 90°. A total of 360 or more keeps the start at 0°.
     */
    public void setRangeInfoList(List<RangeInfo> rangeInfoList) {
        this.rangeInfoList = rangeInfoList;

        int sumDegree = 0;
        for (RangeInfo info : rangeInfoList){
            sumDegree += info.getValue();
        }

        offsetAngle = 0;
        if (sumDegree < 360){
            offsetAngle = (360 - sumDegree)/2;
            offsetAngle += 90;
        }
    }

    /**
     * A null argument removes the needle. A new drawable gets this view as callback, and layout is
     * requested when there was none before or the minimum size changes.
     */
    public void setNeedleDrawable(Drawable d) {
        if (d != mNeedleDrawable) {
            if (mNeedleDrawable != null) {
                mNeedleDrawable.setCallback(null);
                unscheduleDrawable(mNeedleDrawable);
            }

            boolean needUpdate = false;
            if (d != null) {
                needUpdate = !(mNeedleDrawable != null
                        && mNeedleDrawable.getMinimumHeight() == d.getMinimumHeight()
                        && mNeedleDrawable.getMinimumWidth() == d.getMinimumWidth());
                d.setVisible((getVisibility() == VISIBLE), false);
                d.setCallback(this);
            }
            mNeedleDrawable = d;

            if (needUpdate) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * Follows the same replacement rules as setNeedleDrawable, applied to the hub drawable.
     */
    public void setHoleDrawable(Drawable d) {
        if (d != mHoleDrawable) {
            if (mHoleDrawable != null) {
                mHoleDrawable.setCallback(null);
                unscheduleDrawable(mHoleDrawable);
            }

            boolean needUpdate = false;
            if (d != null) {
                needUpdate = !(mHoleDrawable != null
                        && mHoleDrawable.getMinimumHeight() == d.getMinimumHeight()
                        && mHoleDrawable.getMinimumWidth() == d.getMinimumWidth());
                d.setVisible((getVisibility() == VISIBLE), false);
                d.setCallback(this);
            }
            mHoleDrawable = d;

            if (needUpdate) {
                requestLayout();
            }
            invalidate();
        }
    }


    /**
     * A ring segment: value is its sweep in degrees and text is its label; a null label reads as
     * an empty string.
     */
    public static class RangeInfo{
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
            if (text == null){
                return "";
            }
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
