/*
 * Zero-argument function singleton that returns the SessionHandler from RecorderApiLocator.
 * BaseHandler uses INSTANCE for its sessionHandler Lazy, so every subclass reaches the session
 * handler through it.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.SessionHandler;
import com.cyvazo.sdk.smartlook.di.RecorderApiLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionHandlerProvider extends Lambda<SessionHandler> implements Function0<SessionHandler> {
    public static final SessionHandlerProvider INSTANCE = new SessionHandlerProvider();

    public final SessionHandler createSessionHandler() {
        return RecorderApiLocator.INSTANCE.getSessionHandler();
    }

    @Override
    public final SessionHandler invoke() {
        return createSessionHandler();
    }

    public SessionHandlerProvider() {
        super(0);
    }
}
