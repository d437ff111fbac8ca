/*
 * A text view that draws a circular progress indicator behind its centered text. The indicator has
 * a background ring, either a plain stroked circle or a ring cut from a drawable, plus a progress
 * arc that starts at twelve o'clock. Geometry that depends on size (center, radius, arc bounds and
 * background bitmap) is rebuilt in setup whenever the view is measured or resized, and onDraw only
 * reads those cached values. Progress and max go through synchronized setters that redraw with
 * postInvalidate. The style chooses between a stroked arc and a filled pie wedge.
 */
package com.galrarel.kys.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galrarel.kys.R;

public class RoundProgressBar extends AppCompatTextView {

    /**
     * Style values; with any other style, onDraw draws no progress arc.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    // 默认的最大进度
    public static final int DEFAULT_MAX = 100;

    // 默认的圆弧宽度
    public static final int DEFAULT_ROUND_WIDTH = 5;
    public static final int DEFAULT_ROUND_STYLE = STROKE;
    private int progress;
    /**
     * 圆弧的宽度
     */
    private float roundWidth;

    /**
     * 圆弧进度的颜色
     */
    private int roundProgressColor;

    /**
     * 中间的图片背景
     */
    private Bitmap roundBackgroundBitmap;
    /**
     * When set, setup renders it into roundBackgroundBitmap on each resize, and that bitmap
     * replaces the stroked default circle.
     */
    private Drawable roundBackgroundDrawable = null;

    /**
     * 没有背景图片时绘制背景圆环的画笔
     */
    private Paint defaultRoundBackgroundPaint;

    /**
     * 绘制进度圆弧的画笔
     */
    private Paint roundProgressPaint;

    // 控件中心点
    private int circleX;
    private int circleY;
    /**
     * 最大进度
     */
    private int max;

    /**
     * 大圆半径
     */
    private int ringRadius;
    /**
     * 用于定义的圆弧的形状和大小的界限
     */
    private RectF roundProgressRect;

    /**
     * 显示进度的样式,stroke 或 fill
     */

    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        roundProgressRect = new RectF();
        // Default thickness; a width attribute read below replaces it before the paints are built,
        // so the paints use the attribute's value.
        roundWidth = 5;  // 圆环粗细
        style = DEFAULT_ROUND_STYLE;
        max = DEFAULT_MAX;

        // set Attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Only attributes present in the layout are visited, so absent ones keep the defaults
        // above. By index: 0 max, 1 background drawable, 2 progress color, 3 ring width, 4 style.
        int attributeCount = typedArray.getIndexCount();

        for (int i = 0; i < attributeCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    this.max = typedArray.getInteger(attr, DEFAULT_MAX);
                    break;

                case 1:
                    this.roundBackgroundDrawable = typedArray.getDrawable(attr);
                    break;

                case 2:
                    this.roundProgressColor = typedArray.getColor(attr, Color.GREEN);
                    break;

                case 3:
                    this.roundWidth = typedArray.getDimension(attr, DEFAULT_ROUND_WIDTH);
                    break;

                case 4:
                    this.style = typedArray.getInt(attr, DEFAULT_ROUND_STYLE);
                    break;
            }
        }

        typedArray.recycle();

        defaultRoundBackgroundPaint = new Paint();
        defaultRoundBackgroundPaint.setStyle(Paint.Style.STROKE);
        defaultRoundBackgroundPaint.setStrokeWidth(roundWidth);
        defaultRoundBackgroundPaint.setAntiAlias(true);

        roundProgressPaint = new Paint();
        roundProgressPaint.setStrokeWidth(roundWidth);
        roundProgressPaint.setColor(roundProgressColor);
        roundProgressPaint.setAntiAlias(true);

        switch (style) {
            case STROKE:
                roundProgressPaint.setStyle(Paint.Style.STROKE);
                break;

            case FILL:
                // The wedge gets filled and is also outlined with a stroke of roundWidth.
                roundProgressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }

        // Centers the text inside the ring.
        setGravity(Gravity.CENTER);
    }

    /**
     * 进度条尺寸变化时的处理
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setup reads getWidth and getHeight, which are still zero during the first measure pass.
        // Setup returns early then, and this callback runs it again once the real size is known.
        setup();
    }

    /**
     * 对控件进行最终尺寸设置时的处理
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setup();
    }

    /**
     * 实现内圆和圆弧的绘制
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.roundBackgroundBitmap != null) {
            // The bitmap is size by size and centered on the ring: ringRadius plus half the stroke
            // equals halfSize, so its top-left corner lands on the square that bounds the ring.
            canvas.drawBitmap(this.roundBackgroundBitmap, circleX - ringRadius - roundWidth / 2, circleY - ringRadius - roundWidth / 2, null);
        } else {
            canvas.drawCircle(circleX, circleY, ringRadius, this.defaultRoundBackgroundPaint);
        }

        // Integer degrees, clockwise from the top: progress 25 of max 100 gives 25*360/100 = 90, a
        // quarter circle. A max of 0 gives 0 rather than dividing by zero.
        int sweepAngle = max == 0 ? 0 : (this.progress * 360 / max);
        switch (style) {
            case STROKE:
                // useCenter false draws the bare arc; in FILL, true closes the arc to the center
                // to form a wedge.
                canvas.drawArc(this.roundProgressRect, -90, sweepAngle, false, roundProgressPaint);
                break;

            case FILL:
                canvas.drawArc(this.roundProgressRect, -90, sweepAngle, true, roundProgressPaint);
                break;
        }
    }

    private void setup() {
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        // 取宽高中较小的一边作为圆的直径
        int size;
        // The smaller side is the diameter, so the circle fits in both directions.
        if (getHeight() > getWidth()) {
            size = getWidth();
        } else {
            size = getHeight();
        }

        // size / 2 is integer division done before widening, so a size of 101 gives 50.0.
        float halfSize = size / 2;
        // intraRadius is the inner edge of the ring and ringRadius is the stroke's centerline.
        // With size 100 and width 10, halfSize is 50, intraRadius 40 and ringRadius 45, so the
        // stroke spans 40 to 50 and stays inside the view.
        int intraRadius = (int) (halfSize - roundWidth);
        // 在计算半径时为线条粗细预留一半位置
        ringRadius = (int) (halfSize - roundWidth / 2);

        circleX = getWidth() / 2;
        circleY = getHeight() / 2;

        roundProgressRect.set(circleX - ringRadius, circleY - ringRadius, circleX + ringRadius, circleY + ringRadius);

        // The previous bitmap is recycled first, so each resize holds only one background bitmap.
        if (roundBackgroundBitmap != null) {
            roundBackgroundBitmap.recycle();
            roundBackgroundBitmap = null;
        }

        // If one side is zero, size is 0 and no bitmap is built.
        if (size > 0 && this.roundBackgroundDrawable != null) {
            roundBackgroundBitmap = initializeRoundBackgroundBitmap(size, size, intraRadius, roundBackgroundDrawable);
        }
    }

    /**
     * Builds a ring bitmap in three steps. First it draws an opaque disc of radius intraRadius +
     * roundWidth as a mask. Then it paints the drawable with SRC_IN, so the drawable shows only
     * inside the disc. Last it clears the inner disc with CLEAR, leaving just the ring. It returns
     * null when no drawable is given.
     */
    public Bitmap initializeRoundBackgroundBitmap(final int width, final int height, final int intraRadius, final Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Rect rect = new Rect(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Starts fully transparent so that SRC_IN keeps the drawable only where the disc was
        // drawn.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        int halfWidth = width / 2;
        int halfHeight = height / 2;
        canvas.drawCircle(halfWidth, halfHeight, intraRadius + roundWidth, paint);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        Bitmap bgBitmap = drawable2Bitmap(drawable, width, height);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bgBitmap, rect, rect, paint);

        // The temporary drawable bitmap is freed once it has been composited.
        bgBitmap.recycle();

        // 挖空内圆, 只保留圆环部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(halfWidth, halfHeight, intraRadius, paint);
        paint.setXfermode(null);
        return bitmap;
    }

    /**
     * Renders the drawable stretched to width by height on a transparent bitmap; as a side effect,
     * the drawable's bounds are changed.
     */
    private Bitmap drawable2Bitmap(Drawable drawable, final int width, final int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取最大进度,需要同步
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值,需要同步
     */
    public synchronized void setMax(int max) {
        // A max of 0 is allowed, and onDraw then draws no arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }

        this.max = max;
        postInvalidate();
    }

    /**
     * 获取当前进度, 需要同步
     */

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置当前进度,需要同步
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0, progress=" + progress);
        }

        // Values above max are clamped, so setProgress(150) with max 100 stores 100.
        if (progress > max) {
            progress = max;
        }

        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /*关于roundWidth的一系列方法使用*/
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * Updates both paints' stroke widths and reruns setup so the radii and background bitmap match
     * the new thickness. It calls invalidate directly, so it must run on the UI thread.
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        defaultRoundBackgroundPaint.setStrokeWidth(roundWidth);
        roundProgressPaint.setStrokeWidth(roundWidth);
        setup();
        invalidate();
    }
}
