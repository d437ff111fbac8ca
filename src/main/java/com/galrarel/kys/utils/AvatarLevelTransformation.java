/*
 * Implements a Picasso transformation that crops each loaded bitmap to a round shape and then
 * combines it with the drawable resource given at construction.
 */
package com.galrarel.kys.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import com.galrarel.common.utils.BitmapUtils;
import com.squareup.picasso.Transformation;

public class AvatarLevelTransformation implements Transformation {

    private Context context;
    private int levelRes = 0;

    public AvatarLevelTransformation(Context context, @DrawableRes int levelRes) {
        this.context = context;
        this.levelRes = levelRes;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The round crop runs first, and its result is handed to combineBitmap2 along with
        // levelRes; BitmapUtils decides how the two images are layered.
        return BitmapUtils.combineBitmap2(context, levelRes, BitmapUtils.getCroppedRoundBitmap(source));
    }

    /**
     * The key includes levelRes, so Picasso's cache tells instances with different levels apart.
     */
    @Override
    public String key() {
        return "avatar_level_" + levelRes;
    }
}
