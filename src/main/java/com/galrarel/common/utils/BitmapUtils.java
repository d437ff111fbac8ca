package com.galrarel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmap helpers for the avatar: a round crop, and a badge drawn onto it.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square. The source is recycled
     * (as a Picasso transformation must do with its input).
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp) {
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bmp.getWidth() - size) / 2;
        int top = (bmp.getHeight() - size) / 2;
        canvas.drawBitmap(bmp, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        bmp.recycle();
        return output;
    }

    /**
     * The bitmap with the drawable resource (a level badge) drawn in its lower right corner;
     * resource 0 (or one that is not a bitmap) leaves the bitmap as it is.
     */
    public static Bitmap combineBitmap2(Context context, int res, Bitmap bitmap) {
        Bitmap badge = res == 0 ? null : BitmapFactory.decodeResource(context.getResources(), res);
        if (badge == null) {
            return bitmap;
        }
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        int w = output.getWidth();
        int h = output.getHeight();
        canvas.drawBitmap(badge, null, new Rect(w * 3 / 4, h * 3 / 4, w, h), null);
        badge.recycle();
        bitmap.recycle();
        return output;
    }
}
