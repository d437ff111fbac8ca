/*
 * Converts dp sizes to whole device pixels using the display's density.
 */
package com.galrarel.common.utils;

import android.content.Context;

/**
 * Unit conversion for view sizes.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3.3dp at density
        // 1.5 is 4.95, giving 5.
        return (int) (dp * scale + 0.5f);
    }
}
