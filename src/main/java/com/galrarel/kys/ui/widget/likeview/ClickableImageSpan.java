/*
 * An ImageSpan that can also act as a Picasso Target and be clicked. During a load, Picasso's
 * placeholder is stored in mDrawable and then replaced by the loaded bitmap or the error drawable.
 * getDrawable prefers that drawable over the one the span was built with. Subclasses supply
 * onClick, which MomentMovementMethod calls when a touch is released over the span.
 */
package com.galrarel.kys.ui.widget.likeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class ClickableImageSpan extends ImageSpan implements Target {

  /**
   * The latest drawable from a Picasso callback; it stays null until a callback arrives.
   */
  private Drawable mDrawable;

  public ClickableImageSpan(Context context, Bitmap bitmap) {
    super(context, bitmap);
  }

  public ClickableImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
    super(context, bitmap, verticalAlignment);
  }

  public ClickableImageSpan(Drawable drawable) {
    super(drawable);
  }

  public ClickableImageSpan(Drawable drawable, int verticalAlignment) {
    super(drawable, verticalAlignment);
  }

  public ClickableImageSpan(Drawable drawable, String source) {
    super(drawable, source);
  }

  public ClickableImageSpan(Drawable drawable, String source, int verticalAlignment) {
    super(drawable, source, verticalAlignment);
  }

  public abstract void onClick(View widget);

  public ClickableImageSpan(Context context, Uri uri) {
    super(context, uri);
  }

  public ClickableImageSpan(Context context, Uri uri, int verticalAlignment) {
    super(context, uri, verticalAlignment);
  }

  public ClickableImageSpan(Context context, int resourceId) {
    super(context, resourceId);
  }

  public ClickableImageSpan(Context context, int resourceId, int verticalAlignment) {
    super(context, resourceId, verticalAlignment);
  }

  @Override
  public String getSource() {
    return super.getSource();
  }

  /**
   * Falls back to the constructor's drawable whenever mDrawable is null, including when Picasso
   * passes a null placeholder or error drawable.
   */
  @Override
  public Drawable getDrawable() {
    Drawable drawable = null;
    if (mDrawable != null) {
      drawable = mDrawable;
    }
    if (drawable != null) {
      return drawable;
    } else {
      return super.getDrawable();
    }
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    mDrawable = new BitmapDrawable(bitmap);
    int imageWidth = mDrawable.getIntrinsicWidth();
    int imageHeight = mDrawable.getIntrinsicHeight();
    int left = 0;
    int top = 0;
    // Bounds start at 0,0 and use the intrinsic size, with an unknown (negative) size becoming 0;
    // for example, 120 by -1 gives bounds 0,0,120,0.
    mDrawable.setBounds(left, top, (left + (imageWidth > 0 ? imageWidth : 0)),
        top + (imageHeight > 0 ? imageHeight : 0));
  }

  @Override
  public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    mDrawable = errorDrawable;
  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {
    mDrawable = placeHolderDrawable;
  }
}
