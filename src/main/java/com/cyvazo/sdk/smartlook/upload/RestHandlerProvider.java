/*
 * Zero-argument function singleton that returns the RestHandler held by NetworkClients.
 * RemoteSyncHandler builds its restHandler Lazy from INSTANCE and reads the handler through that
 * Lazy.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.network.NetworkClients;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RestHandlerProvider extends Lambda<RestHandler> implements Function0<RestHandler> {
    public static final RestHandlerProvider INSTANCE = new RestHandlerProvider();

    public final RestHandler createRestHandler() {
        return NetworkClients.INSTANCE.getRestHandler();
    }

    @Override
    public final RestHandler invoke() {
        return createRestHandler();
    }

    public RestHandlerProvider() {
        super(0);
    }
}
