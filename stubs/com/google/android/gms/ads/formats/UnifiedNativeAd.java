// Stand-in for Google Mobile Ads (play-services-ads, not served): a loaded native ad (never
// created, since no ad loads).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getAdvertiser();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
