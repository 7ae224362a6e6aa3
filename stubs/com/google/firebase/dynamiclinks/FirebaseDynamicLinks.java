// Stand-in for Firebase Dynamic Links (firebase-dynamic-links, not served): reads the link from
// the intent itself, without a server: the extra "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA"
// (a String, or its UTF-8 bytes) or else the intent's data Uri. No link gives a successful task
// with a null result, as the real library does. Listeners run on the main thread.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class FirebaseDynamicLinks {
    static final String EXTRA_DYNAMIC_LINK_DATA = "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA";
    private static FirebaseDynamicLinks instance;

    protected FirebaseDynamicLinks() {}

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        String link = null;
        if (intent != null) {
            Object extra = intent.getExtras() != null ? intent.getExtras().get(EXTRA_DYNAMIC_LINK_DATA) : null;
            if (extra instanceof String) link = (String) extra;
            else if (extra instanceof byte[]) link = new String((byte[]) extra, StandardCharsets.UTF_8).trim();
            if (link == null || link.isEmpty()) link = intent.getDataString();
        }
        return getDynamicLinkFrom(link);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri) {
        return getDynamicLinkFrom(dynamicLinkUri == null ? null : dynamicLinkUri.toString());
    }

    private static Task<PendingDynamicLinkData> getDynamicLinkFrom(String link) {
        if (link == null || link.isEmpty()) return Tasks.forResult(null);
        // Minimum version 0 and click time now are fixed here; the real data carries the link's
        // own values.
        return Tasks.forResult(new PendingDynamicLinkData(link, 0, System.currentTimeMillis(), null));
    }
}
