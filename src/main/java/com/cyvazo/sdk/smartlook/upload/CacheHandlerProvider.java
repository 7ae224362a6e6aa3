/*
 * Zero-argument function singleton that returns the CacheHandler from RecorderApiLocator when
 * invoked. BaseHandler passes INSTANCE to build its cacheHandler Lazy.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.CacheHandler;
import com.cyvazo.sdk.smartlook.di.RecorderApiLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CacheHandlerProvider extends Lambda<CacheHandler> implements Function0<CacheHandler> {
    public static final CacheHandlerProvider INSTANCE = new CacheHandlerProvider();

    public final CacheHandler createCacheHandler() {
        return RecorderApiLocator.INSTANCE.getCacheHandler();
    }

    @Override
    public final CacheHandler invoke() {
        return createCacheHandler();
    }

    public CacheHandlerProvider() {
        // The 0 passed to the superclass is the arity of the function, matching Function0.
        super(0);
    }
}
