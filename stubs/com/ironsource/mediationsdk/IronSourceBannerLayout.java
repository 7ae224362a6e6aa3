// Stand-in for the IronSource mediation SDK (not served): an empty banner placeholder.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stays empty here, unlike the IronSource layout, which shows the loaded banner ad.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public ISBannerSize getSize() { return size; }

    public BannerListener getBannerListener() { return bannerListener; }

    public void setBannerListener(BannerListener listener) { this.bannerListener = listener; }
}
