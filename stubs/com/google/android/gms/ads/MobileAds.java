// Stand-in for Google Mobile Ads (play-services-ads, not served): nothing to start; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}
}
