/*
 * Supplies the RemoteSyncHandler for RecordingUploader's recorderApiHandler delegate: INSTANCE is
 * handed to h.T, and invoke() forwards to get(), which asks RecorderApiLocator on every call.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.network.recorder.RecorderApiLocator;

import v.n.c.j;

public final class RecorderApiHandlerProvider extends j implements v.n.b.a<RemoteSyncHandler> {
    public static final RecorderApiHandlerProvider INSTANCE = new RecorderApiHandlerProvider();

    public final RemoteSyncHandler get() {
        return RecorderApiLocator.getRecorderApiHandler();
    }

    @Override
    public final Object invoke() {
        return get();
    }

    public RecorderApiHandlerProvider() {
        super(0);
    }
}
