/*
 * Reports screen dimensions, density and orientation. The first activity passed to cacheScreenSize
 * fixes the real display size for the rest of the process. Until then, the width and height
 * getters fall back to the system display metrics, and the diagonal is computed from whichever
 * values those getters return.
 */
package com.cyvazo.sdk.smartlook.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;

public final class ScreenSize {
  public static final ScreenSize INSTANCE = new ScreenSize();

  // -1 until the real size has been cached from an activity
  public static float screenWidth = -1;
  public static float screenHeight = -1;

  public static final void cacheScreenSize(Activity activity) {
    // Only the first call takes effect, so later calls and rotations do not update the cached
    // size.
    if (screenWidth == -1 && screenHeight == -1) {
      Point size = new Point();
      activity.getWindowManager().getDefaultDisplay().getRealSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    }
  }

  public static final float getScreenWidth() {
    return screenWidth != -1 ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static final float getScreenHeight() {
    return screenHeight != -1 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  public static final float getDiagonal() {
    // The result is in pixels: 1080 × 1920 gives sqrt(1080² + 1920²) ≈ 2202.9.
    return (float) Math.hypot(getScreenWidth(), getScreenHeight());
  }

  public static final float getXdpi() {
    return Resources.getSystem().getDisplayMetrics().xdpi;
  }

  public static final float getYdpi() {
    return Resources.getSystem().getDisplayMetrics().ydpi;
  }

  /**
   * Portrait maps to 0 and landscape to 1; any other value, such as undefined, yields null.
   */
  public static final Integer getOrientation() {
    switch (Resources.getSystem().getConfiguration().orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        return 0;
      case Configuration.ORIENTATION_LANDSCAPE:
        return 1;
      default:
        return null;
    }
  }
}
