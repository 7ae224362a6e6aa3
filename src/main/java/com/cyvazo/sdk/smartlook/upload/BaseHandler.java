/*
 * Reads check and init results from one of two stores, chosen per call by a useCache flag: true
 * reads the CacheHandler and false the SessionHandler. Both handlers are held in Lazy fields built
 * from their provider singletons and read through getValue in the two getters, which subclasses
 * use for every store access. The session-scoped variants, when not using the cache, look up a
 * memory-cached Session by name and read its results instead of the handler's.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.CacheHandler;
import com.cyvazo.sdk.smartlook.analytics.Session;
import com.cyvazo.sdk.smartlook.analytics.SessionHandler;
import com.cyvazo.sdk.smartlook.request.CheckResponse;
import com.cyvazo.sdk.smartlook.request.InitResponse;

import d.g.d.y.h;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class BaseHandler {
    // Property references of the lazily created handlers.
    public static final KProperty[] $$delegatedProperties;
    public final Lazy sessionHandler$delegate = h.T(SessionHandlerProvider.INSTANCE);
    public final Lazy cacheHandler$delegate = h.T(CacheHandlerProvider.INSTANCE);

    static {
        // Slot order follows the fields: index 0 is sessionHandler and index 1 is cacheHandler.
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl sessionHandlerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseHandler.class), "sessionHandler",
                "getSessionHandler()Lcom/cyvazo/sdk/smartlook/analytics/SessionHandler;");
        Reflection.property1(sessionHandlerProperty);
        properties[0] = sessionHandlerProperty;
        PropertyReference1Impl cacheHandlerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseHandler.class), "cacheHandler",
                "getCacheHandler()Lcom/cyvazo/sdk/smartlook/analytics/CacheHandler;");
        Reflection.property1(cacheHandlerProperty);
        properties[1] = cacheHandlerProperty;
        $$delegatedProperties = properties;
    }

    public final SessionHandler getSessionHandler() {
        return (SessionHandler) this.sessionHandler$delegate.getValue();
    }

    public final CacheHandler getCacheHandler() {
        return (CacheHandler) this.cacheHandler$delegate.getValue();
    }

    public final CheckResponse getCheckResult(boolean useCache) {
        if (useCache) {
            return getCacheHandler().getCheckResponse();
        }
        return getSessionHandler().getCheckResponse();
    }

    public final InitResponse getInitResult(boolean useCache, String recordingOrder) {
        if (useCache) {
            return getCacheHandler().getInitResponse(recordingOrder);
        }
        return getSessionHandler().getInitResponse(recordingOrder);
    }

    /**
     * With useCache true the sessionName is ignored and the result is the same as
     * getCheckResult(true).
     */
    public final CheckResponse getSessionCheckResult(boolean useCache, String sessionName) {
        if (useCache) {
            return getCacheHandler().getCheckResponse();
        }
        // The returned session is dereferenced directly, so a session with this name must be held
        // in memory.
        Session session = getSessionHandler().getMemoryCachedSession(sessionName);
        return session.getCheckResponse();
    }

    /**
     * On the cache path the sessionName is ignored and the cache's init response for
     * recordingOrder is returned.
     */
    public final InitResponse getInitResultForSession(boolean useCache, String recordingOrder, String sessionName) {
        if (useCache) {
            return getCacheHandler().getInitResponse(recordingOrder);
        }
        Session session = getSessionHandler().getMemoryCachedSession(sessionName);
        return session.getInitResponse(recordingOrder);
    }
}
