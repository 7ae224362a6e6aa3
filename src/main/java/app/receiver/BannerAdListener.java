/*
 * Receives banner events from the IronSource mediation SDK for the main activity. Only a
 * successful load acts, by making the banner layout visible. Every other event, including a failed
 * load, is ignored, so the banner keeps whatever visibility it already had.
 */
package app.receiver;

import android.view.View;

import com.example.savefromNew.activity.MainActivity;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class BannerAdListener implements BannerListener {
    public final MainActivity activity;
    public final IronSourceBannerLayout banner;

    public BannerAdListener(MainActivity activity, IronSourceBannerLayout banner) {
        this.activity = activity;
        this.banner = banner;
    }

    @Override
    public void onBannerAdLoaded() {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
    }

    @Override
    public void onBannerAdClicked() {
    }

    @Override
    public void onBannerAdScreenPresented() {
    }

    @Override
    public void onBannerAdScreenDismissed() {
    }

    @Override
    public void onBannerAdLeftApplication() {
    }
}
