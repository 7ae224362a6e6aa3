/*
 * Listens to interstitial ad events from the IronSource SDK for the main activity. Only a click
 * acts: it calls IronSource.loadInterstitial to request the next interstitial. Readiness, load and
 * show failures, opening and closing all pass with no effect, so none of them retries.
 */
package app.receiver;

import com.example.savefromNew.activity.MainActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class InterstitialAdListener implements InterstitialListener {
    public final MainActivity activity;

    public InterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialAdReady() {
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
    }

    @Override
    public void onInterstitialAdOpened() {
    }

    @Override
    public void onInterstitialAdClosed() {
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
    }

    @Override
    public void onInterstitialAdClicked() {
        IronSource.loadInterstitial();
    }
}
