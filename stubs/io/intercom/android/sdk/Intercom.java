// Stand-in for the Intercom SDK (intercom-sdk-base, not served): messenger calls do nothing.
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    private Intercom() {}

    public static void initialize(Application application, String apiKey, String appId) {}

    public static Intercom client() {
        return CLIENT;
    }

    public void displayMessenger() {}

    public void setBottomPadding(int bottomPadding) {}

    public void registerUnidentifiedUser() {}

    public void logout() {}
}
