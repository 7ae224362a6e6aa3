// Stand-in for the IronSource mediation SDK (not served): no ad ever loads. Interstitial and
// banner loads report "no ads to show" to their listeners on the main thread; nothing is ever
// ready to show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static volatile InterstitialListener interstitialListener;

    private IronSource() {}

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {}

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        onMain(() -> {
            InterstitialListener l = interstitialListener;
            if (l != null) l.onInterstitialAdLoadFailed(noAds());
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        onMain(() -> {
            InterstitialListener l = interstitialListener;
            if (l != null) l.onInterstitialAdShowFailed(noAds());
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Reports the failure to the banner's listener, read when the report runs. */
    public static void loadBanner(IronSourceBannerLayout banner) {
        onMain(() -> {
            BannerListener l = banner.getBannerListener();
            if (l != null) l.onBannerAdLoadFailed(noAds());
        });
    }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    private static IronSourceError noAds() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
