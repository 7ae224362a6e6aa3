// Stand-in for Google Mobile Ads (play-services-ads, not served): native ad loader; loadAd never
// delivers an ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private AdLoader() {}

    public void loadAd(AdRequest request) {
        // no ad ever loads, so the native-ad listener is never called
    }

    /**
     * Always false; the real loader reports true while a request is pending.
     */
    public boolean isLoading() {
        return false;
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {}

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
