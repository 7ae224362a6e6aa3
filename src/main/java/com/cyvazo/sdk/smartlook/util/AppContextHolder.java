/*
 * Obtains the current Application once, when the class loads, by asking ReflectionHelper for the
 * currentApplication field of android.app.ActivityThread, and logs whether that worked.
 */
package com.cyvazo.sdk.smartlook.util;

import android.app.Application;
import android.content.Context;

public final class AppContextHolder {
  public static final AppContextHolder INSTANCE = new AppContextHolder();

  public static Application application;
  public static final String TAG = AppContextHolder.class.getSimpleName();

  static {
    try {
      application = ReflectionHelper.INSTANCE.getClassField("android.app.ActivityThread",
          "currentApplication", Application.class);
    } catch (Exception e) {
      // application stays null
    }
    if (application == null) {
      Logger.warn(TAG, "Cannot obtain application context!", new Object[0]);
    } else {
      Logger.debug(TAG, "Application context obtained", new Object[0]);
    }
  }

  public static final Context getContext() {
    // If the static lookup failed, application is null and this call throws NullPointerException.
    return application.getApplicationContext();
  }
}
