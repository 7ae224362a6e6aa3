package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.network.NetworkClients;

import v.n.c.j;

/**
 * Supplies getRestHandler4() from the shared NetworkClients instance each time it is invoked.
 */
public final class RestHandlerProvider extends j implements v.n.b.a<ApiService> {
    public static final RestHandlerProvider INSTANCE = new RestHandlerProvider();

    public final ApiService get() {
        return NetworkClients.instance.getRestHandler4();
    }

    @Override
    public final Object invoke() {
        return get();
    }

    public RestHandlerProvider() {
        super(0);
    }
}
