/*
 * Supplies the SdkConfig for RecordingUploader's server delegate: INSTANCE goes to h.T, and
 * invoke() returns get(), which reads the static NetworkClients.appConfig field at call time.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.api.SdkConfig;
import com.cyvazo.sdk.smartlook.network.NetworkClients;

import v.n.c.j;

public final class SdkConfigProvider extends j implements v.n.b.a<SdkConfig> {
    public static final SdkConfigProvider INSTANCE = new SdkConfigProvider();

    public final SdkConfig get() {
        return NetworkClients.appConfig;
    }

    @Override
    public final Object invoke() {
        return get();
    }

    public SdkConfigProvider() {
        super(0);
    }
}
