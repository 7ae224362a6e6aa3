// Stand-in for the Adjust SDK (adjust-android, not served): tracking does nothing.
package com.adjust.sdk;

public class Adjust {
    private Adjust() {}

    public static void trackEvent(AdjustEvent event) {}
}
