// Stand-in for Firebase Dynamic Links (firebase-dynamic-links, not served): the deep link an
// app was opened with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final String deepLink;
    private final int minimumAppVersion;
    private final long clickTimestamp;

    protected PendingDynamicLinkData(String deepLink, int minimumAppVersion, long clickTimestamp, Uri redirectUrl) {
        this.deepLink = deepLink;
        this.minimumAppVersion = minimumAppVersion;
        this.clickTimestamp = clickTimestamp;
    }

    public Uri getLink() {
        return deepLink == null ? null : Uri.parse(deepLink);
    }

    public int getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }
}
