/*
 * Creates a bitmap of a given size filled with a single color.
 */
package com.cyvazo.sdk.smartlook.util;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

public final class BitmapUtils {

  public static final BitmapUtils INSTANCE = new BitmapUtils();

  public final Bitmap createColorBitmap(int width, int height, @ColorInt int color) {
    Bitmap bmp;
    // ARGB_8888 uses 4 bytes per pixel, so a 100 × 50 bitmap takes 20,000 bytes.
    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmp.eraseColor(color);
    return bmp;
  }
}
